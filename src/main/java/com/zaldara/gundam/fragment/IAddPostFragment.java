package com.zaldara.gundam.fragment;

import com.zaldara.gundam.activity.AddPostActivity;

/**
 * AddPostActivity交互接口
 * 
 */
public interface IAddPostFragment extends AddPostActivity.ScrollY {

	/** 取消选择图片 */
	public void unselectImage(String imageKey);

}
