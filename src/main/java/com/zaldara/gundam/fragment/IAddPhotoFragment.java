/*
 * Declares the calls a photo picker host offers: selecting and querying photos by path, selection
 * limit and mode, moving between directory, quick and detail views, and clearing or submitting.
 */
package com.zaldara.gundam.fragment;

/**
 * 选择照片的交互接口
 * 
 */
public interface IAddPhotoFragment {

	public void selectPhoto(String photoPath, int selectNum);

	public void unselectPhoto(String photoPath);

	public int getSelectedIndex(String photoPath);

	public int getSelectedSize();

	public void directory2quick();

	public void directory2detail(String filePath, String dirName);

	public void detail2directory();

	public void quick2directory();

	public int getMaxSelect();

	public int getSelectMode();
	
	public void clearSelected();

	public void selectPhotoSubmit();
}
