/*
 * Shows the images of one folder in a four-column grid with selection badges, reusing
 * PhotoAlbumFragment's comparator and click toggle. loadDetail must be called before the fragment
 * resumes, because onResume reads name and path to set the title and list the folder. Each resume
 * lists the folder again without recursing, sorts it newest first and refills the adapter.
 * Selection state lives in the host activity, and the back button asks the host to switch to the
 * directory view.
 */
package com.zaldara.gundam.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.util.ImageUtil;
import com.zaldara.gundam.util.Utils;
import com.zaldara.gundam.view.NumberImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PhotoDirectoryDetailFragment extends Fragment implements AdapterView.OnItemClickListener, IAddPostFragment {
	LinearLayout goback;
	GridView grid;
	PhotoDirectoryDetailAdapter adapter;
	TextView title;
	IAddPhotoFragment addPhotoActivity;
	/**
	 * Set by loadDetail; onResume needs a non-null path to build its File.
	 */
	String name;
	String path;

	/**
	 * True while the grid rests at its very top, as tracked by the scroll listener in
	 * onCreateView.
	 */
	boolean isTop = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPhotoActivity = (IAddPhotoFragment) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_photo_directory_detail, null);
		goback = (LinearLayout) root.findViewById(R.id.photo_directory_detail_back);
		goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IAddPhotoFragment apf = (IAddPhotoFragment) getActivity();
				apf.detail2directory();
			}
		});
		title = (TextView) root.findViewById(R.id.photo_directory_detail_title);
		grid = (GridView) root.findViewById(R.id.photo_directory_detail_grid);
		grid.setOnItemClickListener(this);
		grid.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same rule as the album grid: true only when stopped with item 0 flush at the
				// top.
				if (scrollState == SCROLL_STATE_IDLE) {
					int firstVisablePosition = grid.getFirstVisiblePosition();
					if (firstVisablePosition == 0) {
						View firstVisibleChild = grid.getChildAt(0);
						if (firstVisibleChild.getTop() == 0) {
							isTop = true;
							return;
						}
					}
					isTop = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		// Starts empty and is filled on each onResume.
		adapter = new PhotoDirectoryDetailAdapter(getActivity(), 0);
		grid.setAdapter(adapter);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		title.setText(name);
		FileFilter filter = ImageUtil.getImageFileFilter();
		// listFiles returns null for a missing or unreadable folder, which is treated as an empty
		// one.
		File[] files = new File(path).listFiles(filter);
		if (files == null) {
			files = new File[0];
		}
		// Arrays.asList wraps the array, so Collections.sort reorders it in place, newest first.
		List<File> fileList = Arrays.asList(files);
		Collections.sort(fileList, new PhotoAlbumFragment.FileComparator());
		// Cleared before refilling, so repeated resumes don't duplicate entries.
		adapter.clear();
		for (File file : fileList) {
			adapter.add(file.getAbsolutePath());
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only stores the values; they take effect on the next onResume.
	 */
	public void loadDetail(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public class PhotoDirectoryDetailAdapter extends ArrayAdapter<String> {
		DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true).resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisk(false).build();

		/**
		 * Same square sizing as the album grid: a quarter of the screen width minus 5dp.
		 */
		private int imageSize = (N13Application.screenWidth - Utils.dip2px(5)) / 4;

		private int imageBackgroundColor;

		public PhotoDirectoryDetailAdapter(Context context, int resource) {
			super(context, resource);
			imageBackgroundColor = context.getResources().getColor(R.color.image_background);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NumberImageView image;
			if (convertView != null) {
				image = (NumberImageView) convertView;
			} else {
				image = new NumberImageView(parent.getContext());
				setParams(image);
			}
			String photo = getItem(position);
			// Same badge rule as the album grid: hidden when unselected, otherwise numbered by
			// selection index + 1.
			int thePosition = addPhotoActivity.getSelectedIndex(photo);
			if (thePosition == -1) {
				image.setShowNum(0);
			} else {
				image.setShowNum(addPhotoActivity.getSelectMode() != PhotoAlbumFragment.SELECT_SINGLE ? 2 : 1);
				image.setNum(thePosition + 1);
			}
			ImageLoader.getInstance().displayImage("file://" + photo, image, options);
			return image;
		}

		private void setParams(ImageView view) {
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(imageSize, imageSize);
			view.setLayoutParams(params);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setBackgroundColor(imageBackgroundColor);
		}
	}

	@Override
	public boolean isTop() {
		return isTop;
	}

	@Override
	public void toTop() {
		if (grid != null && adapter != null && adapter.getCount() > 0)
			grid.setSelection(0);
		isTop = true;
	}

	@Override
	public void unselectImage(String deletePath) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// There are no tiles here, so every position is a photo and goes to the shared toggle.
		PhotoAlbumFragment.onImageClick(adapter, position, addPhotoActivity);
	}

}
