/*
 * Contract for supplying a file path where a temporary image is stored.
 */
package com.zaldara.gundam.activity;

/**
 * 创建临时图片的接口<br>
 * 使用此接口者能创建一个临时图片存放的路径<br>
 */
public interface ICreateTempImage {
    public String createTempImagePath();
}
