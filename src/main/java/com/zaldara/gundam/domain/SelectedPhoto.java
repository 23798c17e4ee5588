/*
 * Mutable holder for a picked photo's path, position and selection mode, with public fields and no
 * checks.
 */
package com.zaldara.gundam.domain;

public class SelectedPhoto{
	/**
	 * 文件地址
	 */
	public String path;
	
	/**
	 * 选择的位置
	 */
	public int position;
	
	/**
	 * 选中状态
	 */
	public int selectMode;

}
