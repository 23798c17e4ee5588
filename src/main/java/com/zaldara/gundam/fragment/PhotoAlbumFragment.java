/*
 * Shows device photos in a four-column grid and lets the user pick them for a post, passing every
 * pick to the hosting activity through IAddPhotoFragment, which holds the selection. In quick mode
 * the list is built synchronously in onCreate from the media store, capped at 200 and falling back
 * to a recursive folder scan, with two fixed tiles at positions 0 and 1 that open the camera and
 * the directory view. In all mode the list starts empty and the LoadImages task appends
 * media-store paths in batches of 50, refreshing the adapter after each batch. setMode must be
 * called before onCreate, because the list and adapter are built once from the mode. Results from
 * the camera or a second album screen come back through onActivityResult and are forwarded as
 * selections.
 */
package com.zaldara.gundam.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.PhotoAlbumActivity;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.system.SystemConstants;
import com.zaldara.gundam.util.ImageUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.util.Utils;
import com.zaldara.gundam.view.NumberImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 
 * 相册选择界面
 * 
 */
public class PhotoAlbumFragment extends Fragment implements AdapterView.OnItemClickListener, IAddPostFragment {

	/**
	 * Values for mode: quick shows recent photos plus the camera and album tiles, all streams the
	 * whole media store in the background.
	 */
	public final static int MODE_QUICK = 1;
	public final static int MODE_ALL = 2;

	/**
	 * Selection modes read back from the host via getSelectMode; single replaces the current pick,
	 * multiple caps picks at getMaxSelect.
	 */
	public final static int SELECT_SINGLE = 1;
	public final static int SELECT_MULTIPLE = 2;

	/**
	 * Origin tags passed with each selectPhoto call so the host can tell where a path came from.
	 */
	public final static int FROM_CAMERA = 1;
	public final static int FROM_QUICK = 2;
	public final static int FROM_ALBUM = 3;

	/**
	 * Read when photos is first built and when the view is first created; changing it later
	 * rebuilds neither the list nor the adapter.
	 */
	protected int mode = MODE_QUICK;

	protected PhotoAlbumAdapter adapter;

	protected GridView gridView;

	/**
	 * The hosting activity, cast in onCreate; it holds the selected paths and their order, which
	 * the adapters read to draw badge numbers.
	 */
	IAddPhotoFragment addPhotoActivity;

	protected FrameLayout rootLayout;

	/**
	 * File handed to the camera as its output; read back in onActivityResult when the camera
	 * returns RESULT_OK.
	 */
	protected String tempImagePath;

	/**
	 * Passed by reference to the adapter, so LoadImages can append to it and the adapter sees the
	 * new rows after notifyDataSetChanged.
	 */
	protected List<String> photos;

	protected LoadImages loadImages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws ClassCastException if the host activity does not implement IAddPhotoFragment.
		addPhotoActivity = (IAddPhotoFragment)getActivity();
		// Kept across view recreation, so the list is built only the first time.
		if (photos == null) {
			if (mode == MODE_QUICK) {
				// Runs the media-store query on the calling thread, so quick mode has its paths
				// and the two tiles before the view exists.
				photos = getCameraPhotos();
			} else if (mode == MODE_ALL) {
				photos = new ArrayList<String>();
			}else{
				photos = new ArrayList<String>();
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached and returned on later calls, so the grid, adapter, listeners
		// and loader are set up only once per fragment instance.
		if (rootLayout == null) {
			rootLayout = (FrameLayout) inflater.inflate(R.layout.fragment_photo_album, null);
			gridView = (GridView) rootLayout.findViewById(R.id.photo_album_grid);
			adapter = new PhotoAlbumAdapter(getActivity(), 0, photos, mode);
			gridView.setAdapter(adapter);
			// A transparent selector hides the default press highlight; selection is shown by
			// NumberImageView badges instead.
			gridView.setSelector(new ColorDrawable(0));
			gridView.setOnItemClickListener(this);
			gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// isTop becomes true only when scrolling stops with item 0 flush against the
					// grid's top edge; any other resting position clears it.
					if (scrollState == SCROLL_STATE_IDLE) {
						int firstVisablePosition = gridView.getFirstVisiblePosition();
						if (firstVisablePosition == 0) {
							View firstVisibleChild = gridView.getChildAt(0);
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
			//如果是加载所有照片
			if(mode == MODE_ALL){
				loadImages = new LoadImages();
				loadImages.execute("");
			}
		}
		return rootLayout;
	}
	
	@Override
	public void onDetach() {
		// Cancels the loader so no further batches are published after the fragment leaves its
		// activity.
		if(loadImages!=null&&!loadImages.isCancelled()){
			loadImages.cancel(true);
		}
		super.onDetach();
	}

	public int getMode() {
		return mode;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Redraws so the badges reflect any selection change the host made while this fragment was
		// not showing.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void setMode(int mode) {
		// Only the two list modes are accepted; any other value throws.
		if (mode != MODE_QUICK && mode != MODE_ALL) {
			throw new IllegalArgumentException("mode must be MODE_ALL or MODE_QUICK");
		} else {
			this.mode = mode;
		}
	}

	/**
	 * In quick mode, puts two placeholder entries first so that positions 0 and 1 line up with the
	 * camera and album tiles in getItemViewType, getView and onItemClick; it must run before any
	 * photo path is added.
	 */
	private void addTiles(List<String> result) {
		if (mode == MODE_QUICK) {
			//加入一个空，为相机准备位置
			result.add("android.resource://com.zaldara.gundam/2130837746");
			//加入一个空，为相册准备位置
			result.add("android.resource://com.zaldara.gundam/2130837745");
		}
	}

	/**
	 * Fallback when the media store cannot be read: recursively collects image files under four
	 * fixed folders of SAVE_FILE_PATH, sorts them newest first with FileComparator and returns
	 * them after the quick-mode tiles, with no 200-item cap; folders that don't exist add nothing.
	 */
	protected List<String> getCameraPhotosBackup() {
		FileFilter FileFilter = ImageUtil.getImageAndDirectoryFileFilter();
		String path = SystemConstants.SAVE_FILE_PATH + "/DCIM";
		List<File> list = new ArrayList<File>();
		File dcimFile = new File(path);
		getPhotosFromDirectory(list, dcimFile, FileFilter);
		File downloadDCIMFile = new File(SystemConstants.SAVE_FILE_PATH + "/Download");
		getPhotosFromDirectory(list, downloadDCIMFile, FileFilter);
		File screenshotDCIMFile = new File(SystemConstants.SAVE_FILE_PATH + "/Pictures/Screenshots");
		getPhotosFromDirectory(list, screenshotDCIMFile, FileFilter);
		File cameraDCIMFile = new File(SystemConstants.SAVE_FILE_PATH + "/Camera");
		getPhotosFromDirectory(list, cameraDCIMFile, FileFilter);
		File[] files = list.toArray(new File[0]);
		Arrays.sort(files, new FileComparator());
		List<String> result = new ArrayList<String>(files.length);
		addTiles(result);
		for (int i = 0; i < files.length; i++) {
			result.add(files[i].getAbsolutePath());
		}

		return result;
	}

	/**
	 * 从媒体库读取图片路径（最多200张），以修改时间倒序返回；失败时扫描SD卡目录
	 */
	public List<String> getCameraPhotos() {
		List<String> result;
		Cursor cursor = null;
		try {
			String[] projection = { MediaColumns._ID, MediaColumns.DATA, MediaColumns.DISPLAY_NAME };
			Context context = getActivity();
			ContentResolver contentResolver = context.getContentResolver();
			// Rows ordered by modification date, newest first.
			cursor = contentResolver.query(Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaColumns.DATE_MODIFIED + " COLLATE LOCALIZED DESC");
			// A null cursor means the media store gave no result, so the folder scan is used
			// instead.
			if (cursor == null) {
				result = getCameraPhotosBackup();
			} else {
				int cursorSize = cursor.getCount();
				// Only the first 200 rows are read; for example 350 rows gives 200 candidates, and
				// fewer paths may be kept because missing files and dot-prefixed names are
				// skipped.
				int size = Math.min(cursorSize, 200);
				int dataIndex = cursor.getColumnIndex(MediaColumns.DATA);
				result = new ArrayList<String>(size);
				addTiles(result);
				for (int i = 0; i < size; i++) {
					cursor.moveToPosition(i);
					String file = cursor.getString(dataIndex);
					File pic = new File(file);
					// Skips rows whose file no longer exists as a regular file, and hidden names.
					if(pic.isFile()&&!pic.getName().startsWith("."))
						result.add(file);
				}
			}
		} catch (Exception e) {
			// Any exception while querying or reading rows falls back to the folder scan.
			result = getCameraPhotosBackup();
		} finally {
			// The cursor is closed on every path, including after a fallback.
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * SD卡图片目录，以修改时间排序返回图片路径
	 */
	public List<String> getPicturePhotos() {
		FileFilter FileFilter = ImageUtil.getImageAndDirectoryFileFilter();
		String path = SystemConstants.SAVE_FILE_PATH + "/Pictures";
		List<File> list = new ArrayList<File>();
		File dcimFile = new File(path);
		getPhotosFromDirectory(list, dcimFile, FileFilter);
		File[] files = list.toArray(new File[0]);
		Arrays.sort(files, new FileComparator());
		// Unlike getCameraPhotosBackup, adds no quick-mode tiles.
		List<String> result = new ArrayList<String>(files.length);
		for (int i = 0; i < files.length; i++) {
			result.add(files[i].getAbsolutePath());
		}
		return result;
	}

	/**
	 * Depth-first walk: entries passing the filter that are not directories are appended to list,
	 * and directories returned by the filter are descended into; a missing root, or a listing that
	 * returns null, adds nothing.
	 */
	protected void getPhotosFromDirectory(List<File> list, File file, FileFilter fileFilter) {
		if (file.exists()) {
			File[] files = file.listFiles(fileFilter);
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					File f = files[i];
					if (!f.isDirectory()) {
						list.add(files[i]);
					} else {
						getPhotosFromDirectory(list, f, fileFilter);
					}
				}
			}
		}
	}

	/**
	 * Background loader for all mode: walks the full media store newest first and publishes paths
	 * in batches, and onProgressUpdate runs on the UI thread, appending each batch to the shared
	 * photos list.
	 */
	protected class LoadImages extends AsyncTask<String, List<String>, List<String>> {

		@Override
		protected List<String> doInBackground(String... params) {
			String[] projection = { MediaColumns._ID, MediaColumns.DATA, MediaColumns.DISPLAY_NAME };
			Context context = getActivity();
			ContentResolver contentResolver = context.getContentResolver();
			Cursor cursor = contentResolver.query(Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaColumns.DATE_MODIFIED + " COLLATE LOCALIZED DESC");
			if (cursor != null) {
				try {
				int size = cursor.getCount();
				int dataIndex = cursor.getColumnIndex(MediaColumns.DATA);
				// Batch size; for example 120 valid rows publish batches of 50, 50 and then 20.
				int onceSize = 50;
				List<String> pics = new ArrayList<String>(onceSize);
				for (int i = 0; i < size; i++) {
					cursor.moveToPosition(i);
					String file = cursor.getString(dataIndex);
					File pic = new File(file);
					if(pic.isFile()&&!pic.getName().startsWith(".")){
						pics.add(file);
						if(pics.size() >= onceSize){
							// A fresh list is started before publishing, so the batch handed to
							// the UI thread is not changed by later rows.
							List<String> sendPics = pics;
							pics = new ArrayList<String>(onceSize);
							publishProgress(sendPics);
						}
					}
				}
				if(pics.size()>0){
					publishProgress(pics);
				}
				} finally {
					cursor.close();
				}
				
			}
			// All paths are delivered through progress updates, so the final result is null and
			// onPostExecute does nothing.
			return null;
		}

		@Override
		protected void onProgressUpdate(List<String>... values) {
			photos.addAll(values[0]);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPostExecute(List<String> result) {
		}
	}

	/**
	 * Orders files newest first by lastModified, with plain files before directories and a null
	 * left-hand side last. It returns 1 by default, which places lhs after rhs when lhs is null,
	 * when lhs is a directory and rhs is not, or when lhs is older.
	 */
	public static class FileComparator implements Comparator<File> {

		@Override
		public int compare(File lhs, File rhs) {
			int result = 1;
			if (lhs == null) {
				// 空值排在最后
			} else if (rhs == null) {
				result = -1;
			} else if (lhs == rhs) {
				result = 0;
			} else {
				Boolean lhsIsDir = lhs.isDirectory();
				Boolean rhsIsDir = rhs.isDirectory();
				if (lhsIsDir && !rhsIsDir) {
					// 目录排在文件之后
				} else if (!lhsIsDir && rhsIsDir) {
					result = -1;
				} else {
					long lhsDate = lhs.lastModified();
					long rhsDate = rhs.lastModified();
					// A larger lastModified is newer; for example 2000 against 1000 returns -1, so
					// the newer file sorts first.
					if (lhsDate > rhsDate) {
						result = -1;
					} else if (lhsDate == rhsDate) {
						result = 0;
					}
				}
			}
			return result;
		}
	}

	/**
	 * 界面上的提交按钮点击事件
	 */
	protected void onSubmitClick() {
		addPhotoActivity.selectPhotoSubmit();
	}

	/**
	 * 界面上重选按钮的点击事件
	 */
	protected void clearSelected() {
		// Only redraws the grid; the selection itself lives in the host.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Request codes tell onActivityResult which launched screen has returned.
	 */
	private final int REQUEST_CODE_ALUBM = 1;
	private final int REQUEST_CODE_CAMERA = 2;

	/**
	 * 打开相册选择窗口
	 */
	protected void openAlubmActivity() {
		Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
		// Opens a second album screen in all mode with multiple selection; its picked paths come
		// back through onActivityResult.
		intent.putExtra("mode", MODE_ALL);
		intent.putExtra("selectMode", SELECT_MULTIPLE);
		startActivityForResult(intent, REQUEST_CODE_ALUBM);
		PendingTransitionUtil.doPendingTransition(getActivity(), PendingTransitionUtil.TRANSITION_PRESENT_UP);
	}

	/**
	 * 相册选择窗口或者相机选择窗口返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1 carries a "photos" string list; each path goes to the host tagged
		// with an origin taken from requestCode, defaulting to FROM_QUICK for any other code.
		if (resultCode == 1) {
			List<String> photos = data.getStringArrayListExtra("photos");
			int from = FROM_QUICK;
			switch(requestCode){
			case REQUEST_CODE_ALUBM:
				from = FROM_ALBUM;
				break;
			case REQUEST_CODE_CAMERA:
				from = FROM_CAMERA;
			}
			for(String p : photos){
				addPhotoActivity.selectPhoto(p,from);
			}
		}
		// The camera returns RESULT_OK without a path list, so the file created in
		// openCameraActivity is selected instead.
		if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CAMERA ){
			addPhotoActivity.selectPhoto(tempImagePath,FROM_CAMERA);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 打开相机选择窗口
	 */
	protected void openCameraActivity() {
		try{
			Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 存储照片文件
			tempImagePath = SystemConstants.SAVE_FILE_PATH + "/9dii/cache/images"
					+ "/camera";
			// Creates the cache folder and an empty file, and passes its Uri as EXTRA_OUTPUT so
			// the camera writes the picture there.
			File fileDir = new File(tempImagePath);
			fileDir.mkdirs();
			// The file name is the current time in milliseconds.
			tempImagePath = tempImagePath + File.separator + (new Date()).getTime();
			File file = new File(tempImagePath);
			file.createNewFile();
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,  Uri.fromFile(file));
			startActivityForResult(intentFromCapture, REQUEST_CODE_CAMERA);
		}catch(Exception ex){
			Log.e("activityLog","openCameraActivity exception "+ex.getMessage(),ex);
			Toast.makeText(getActivity(), "启动相机时出错", Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Shared toggle for both grids: a path that is not selected is selected after the checks
	 * below, a selected one is unselected, and the adapter is then redrawn so the badges renumber.
	 */
	public static void onImageClick(ArrayAdapter<String> ada, int position,IAddPhotoFragment apf){
		String photo = ada.getItem(position);
		int thePosition = apf.getSelectedIndex(photo);
		int size = apf.getSelectedSize();
		if (thePosition == -1) {
			// GIFs that fail the size check are refused before any selection change.
			if(ImageUtil.isGIF(photo)&&!ImageUtil.checkImageFileSize(photo)){
				Toast.makeText(N13Application.getContext(), "文件太大了，不能上传", Toast.LENGTH_SHORT).show();
				return ;
			}
			// In single mode a new pick replaces the existing one; in multiple mode a new pick is
			// refused once getMaxSelect paths are held, for example a maximum of 9 with 9 already
			// selected shows a toast and returns.
			if (apf.getSelectMode() == SELECT_SINGLE) {
				if (size >= SELECT_SINGLE) {
					apf.clearSelected();
				}
			} else {
				int selectMax = apf.getMaxSelect();
				if (size >= selectMax) {
					Toast.makeText(N13Application.getContext(), selectMax + "张都不够你用呀，好厉害的家伙，可是不能再多啦。", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Tagged FROM_QUICK for both grids, including the directory detail screen.
			apf.selectPhoto(photo,FROM_QUICK);

		} else {
			apf.unselectPhoto(photo);
		}
		ada.notifyDataSetChanged();
	}
	/**
	 * 图片及照相事件
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In quick mode positions 0 and 1 are the tiles added by addTiles; every other position,
		// and every position in all mode, toggles a photo.
		if (mode == MODE_QUICK) {
			if (position == 0) {
				openCameraActivity();
				return;
			}else if(position == 1){
				addPhotoActivity.quick2directory();
				return;
			}
		}
		onImageClick(adapter,position,addPhotoActivity);

	}

	/**
	 * Shared image options: RGB_565 uses half the bitmap memory of ARGB_8888, the EXIF orientation
	 * is applied, and images are cached in memory only.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true).resetViewBeforeLoading(true)
			.cacheInMemory(true).cacheOnDisk(false).build();

	/**
	 * 图片及照相事件适配器
	 * 
	 * 
	 */
	public class PhotoAlbumAdapter extends ArrayAdapter<String> {

		/**
		 * Each cell is a square a quarter of the screen width minus 5dp; for example 1080px wide
		 * with 5dp at 3x density (15px) gives (1080 - 15) / 4 = 266px.
		 */
		private int imageSize = (N13Application.screenWidth - Utils.dip2px(5)) / 4;

		private List<String> photos;

		private int mode;

		private int imageBackgroundColor;

		public PhotoAlbumAdapter(Context context, int resource, List<String> objects, int mode) {
			super(context, resource, objects);
			photos = objects;
			imageBackgroundColor = context.getResources().getColor(R.color.image_background);
			this.mode = mode;
		}

		private void setParams(ImageView view) {
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(imageSize, imageSize);
			view.setLayoutParams(params);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setBackgroundColor(imageBackgroundColor);
		}

		/**
		 * Tile views are kept once inflated, so a recycled tile slot returns the same instances.
		 */
		private View album;
		private View camera;

		@Override
		public int getItemViewType(int position) {
			// Type 1 is the two tiles in quick mode and type 0 is a photo cell; keeping them
			// separate stops the grid from recycling a tile view as a photo cell.
			if (mode == MODE_QUICK && position <= 1) {
				return 1;
			} else {
				return 0;
			}
		}
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NumberImageView image = null;
			int type = getItemViewType(position);
			if (convertView != null) {
				if(type == 0){
					image = (NumberImageView) convertView;
				}else{
					// For a recycled tile slot the cached camera or album view is returned, not
					// convertView.
					if(position == 0){
						return camera;
					}else if(position == 1){
						return album;
					}
				}
			} else {
				if(type == 0){
					image = new NumberImageView(parent.getContext());
					setParams(image);
				}else{
					if(position == 0){
						camera = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_photo_album_item, null);
						((ImageView)camera.findViewById(R.id.photo_album_item_icon)).setImageResource(R.drawable.photo_album_camera);
						((TextView)camera.findViewById(R.id.photo_album_item_text)).setText("相机");
						return camera;
					}else if(position == 1){
						album = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_photo_album_item, null);
						((ImageView)album.findViewById(R.id.photo_album_item_icon)).setImageResource(R.drawable.photo_album_album);
						((TextView)album.findViewById(R.id.photo_album_item_text)).setText("图片");
						return album;
					}
				}
				
			}
			// Unselected photos get setShowNum(0); selected ones get 1 in single mode or 2
			// otherwise, with number index + 1, so the third selected photo, at index 2, shows 3.
			String photo = getItem(position);
			int theposition = addPhotoActivity.getSelectedIndex(photo);
			if (theposition == -1) {
				image.setShowNum(0);
			} else {
				image.setShowNum(addPhotoActivity.getSelectMode()!=SELECT_SINGLE?2:1);
				image.setNum(theposition + 1);
			}
			ImageLoader.getInstance().displayImage("file://" + photo, image, options);
			return image;
		}

	}

	boolean isTop = true;

	@Override
	public boolean isTop() {
		return isTop;
	}

	@Override
	public void toTop() {
		// Jumps to the first item only when the grid has content; isTop is set true either way.
		if(gridView!=null&&adapter!=null&&adapter.getCount()>0)
			gridView.setSelection(0);
		isTop = true;
	}

	@Override
	public void unselectImage(String deletePath) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

}
