/*
 * Declares a callback for removing a post, by its id, from a list.
 */
package com.zaldara.gundam.activity.interfaces;

/**
 * 删除List中的贴子
 */
public interface IListRemovePostInterface {

    void removePost(Long postId);
}
