/*
 * Lists the folders that contain images, each with its picture count and its newest image as a
 * thumbnail, and forwards back and folder-pick actions to the hosting activity. onCreateView
 * builds the list and, only when the dirs list is still empty, starts LoadImages. That task gets
 * each image folder once from the MediaStore, or from the subfolders of a fixed save path when the
 * query fails. It scans each folder on a background thread and publishes one ImageDirectory per
 * folder that has files. The adapter is backed by dirs, so rows appear as scanning proceeds. A
 * scroll listener keeps isTop current for the host's isTop and toTop calls.
 */
package com.zaldara.gundam.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.system.SystemConstants;
import com.zaldara.gundam.util.ImageUtil;
import com.zaldara.gundam.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoDirectoryFragment extends Fragment implements AdapterView.OnItemClickListener,IAddPostFragment{
	ListView dirList;
	LinearLayout goback;
	ImageDirectoryAdapter adapter;
	/**
	 * Backing list of the adapter; ArrayAdapter.addAll appends to it, so it keeps its entries when
	 * the view is recreated while the fragment instance lives.
	 */
	List<ImageDirectory> dirs = new ArrayList<ImageDirectory>();
	/**
	 * RGB_565 uses two bytes per pixel instead of four; thumbnails are cached only in memory
	 * because the sources are already local files.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.considerExifParams(true).resetViewBeforeLoading(true)
			.cacheInMemory(true).cacheOnDisk(false).build();
	/**
	 * True while row 0 sits at the list's top edge; recomputed only when scrolling settles and
	 * forced to true by toTop.
	 */
	boolean isTop = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_photo_directory, null);
		goback =(LinearLayout) root.findViewById(R.id.photo_directory_back);
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IAddPhotoFragment apf = (IAddPhotoFragment) getActivity();
				apf.directory2quick();
			}
		});
		dirList = (ListView) root.findViewById(R.id.photo_directory_list);
		dirList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Checked only on idle, so flings do not update the flag on every frame.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					int position = dirList.getFirstVisiblePosition();
					if(position ==0){
						View item = dirList.getChildAt(0);
						if( item.getTop() == 0 ){
							isTop =true;
						}else{
							isTop =false;
						}
					}else{
						isTop =false;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		adapter = new ImageDirectoryAdapter(getActivity(),
				R.layout.photo_directory_list_item, dirs);
		dirList.setAdapter(adapter);
		// LoadImages appends, so reloading a non-empty list would add every folder a second time.
		if(dirs.size()==0){
			LoadImages loadImages = new LoadImages();
			loadImages.execute("");
		}

		dirList.setOnItemClickListener(this);
		return root;
	}
	
	/**
	 * Folder paths come from a MediaStore query whose selection closes the WHERE parenthesis and
	 * appends a GROUP BY on the folder prefix, so each folder is returned once. The prefix length
	 * is length(_data) minus length(_display_name); for /sdcard/DCIM/Camera/a.jpg that is 25 - 5 =
	 * 20.
	 */
	protected File[] getRootFiles(){
		File[] files = null;
		try{
			// groups all images by their parent directory
			String[] projection = new String[] { "substr(_data,0,length(_data)-length(_display_name)) as path"};
			Context context =getActivity();
			Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, " 1=1) group by (substr(_data,0,length(_data)-length(_display_name))" , null , "" );
			if(cursor!=null){
				try{
				int size = cursor.getCount();
				ArrayList<File> fsFiles =  new ArrayList<File>(size);
				for(int i=0;i<size;i++){
					cursor.moveToPosition(i);
					String data = cursor.getString(0);
					File pic = new File(data);
					// Drops rows that are not existing directories and hidden folders whose name
					// starts with a dot.
					if(pic.isDirectory() && !pic.getName().startsWith(".")){
						fsFiles.add(pic);
					}
				}
				Collections.sort(fsFiles, new PhotoAlbumFragment.FileComparator());
				files = fsFiles.toArray(new File[]{});
				}finally{
					cursor.close();
				}
			}

		}catch(Exception e){
		}
		// Reached when the query threw or gave no cursor; an empty cursor yields an empty array
		// instead and skips this. listFiles can still return null, which doInBackground treats as
		// nothing to load.
		if(files == null){
			FileFilter dirFilter = ImageUtil.getDirectoryFileFilter();
			File root = new File(SystemConstants.SAVE_FILE_PATH);
			files = root.listFiles(dirFilter);
		}
		return files;
	}

	/**
	 * doInBackground runs off the UI thread; publishProgress hands each folder to onProgressUpdate
	 * on the UI thread, where the adapter can be touched.
	 */
	protected class LoadImages extends AsyncTask<String, ImageDirectory, String> {
		@Override
		protected String doInBackground(String... strings) {
			FileFilter filter = ImageUtil.getImageAndDirectoryFileFilter();
			File[] files = getRootFiles();
			if (files == null) {
				return null;
			}
			for (int i = 0; i < files.length; i++) {
				List<File> pairs = new ArrayList<File>();
				getPhotosFromDirectory(files[i], filter);

			}
			return null;
		}

		/**
		 * Looks only at direct children passing the filter; subdirectories are neither counted nor
		 * entered. tmp keeps the latest lastModified, ties keeping the earlier file: a(100),
		 * b(300), c(300) gives b with count 3.
		 */
		protected void getPhotosFromDirectory(File f, FileFilter filter) {
			if (f.exists()) {
				int count = 0;
				File[] images = f.listFiles(filter);
				File tmp = null;
				if (images != null && images.length > 0) {
					for (int i = 0; i < images.length; i++) {
						File file = images[i];
						if (!file.isDirectory()) {
							count++;
							if (tmp == null) {
								tmp = file;
							} else {
								if (tmp.lastModified() < file.lastModified()) {
									tmp = file;
								}
							}
						}
					}
					// A folder whose filtered entries are all directories produces no row.
					if(count>0){
						ImageDirectory id = new ImageDirectory();
						id.path = f.getAbsolutePath();
						id.image = tmp.getAbsolutePath();
						id.count = count;
						publishProgress(id);
					}
				}

			}
		}

		@Override
		protected void onProgressUpdate(ImageDirectory... values) {
			if (adapter != null) {
				adapter.addAll(values);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPostExecute(String s) {

		}

	}


	@Override
	public boolean isTop() {
		return isTop;
	}


	@Override
	public void toTop() {
		// setSelection is skipped on an empty list, but the flag is still set.
		if(dirList!=null && adapter!=null && adapter.getCount()>0){
			dirList.setSelection(0);
		}
		isTop = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The host must implement IAddPhotoFragment; it receives the folder's name and its
		// absolute path.
		IAddPhotoFragment apf = (IAddPhotoFragment) getActivity();
		ImageDirectory idir = adapter.getItem(position);
		apf.directory2detail(new File(idir.path).getName(), idir.path);
	}

	/**
	 * path is the folder's absolute path, image the newest file in it, count its non-directory
	 * entries.
	 */
	public class ImageDirectory{
		public String path;
		public String image;
		public int count;
	}

	public static class ImageDirectoryHolder {
		public ImageView image;
		public TextView title;
		public TextView detail;
	}

	public class ImageDirectoryAdapter extends  ArrayAdapter<ImageDirectory>{
		private int size ;
		public ImageDirectoryAdapter(Context context, int resource,
									 List<ImageDirectory> data) {
			super(context, resource, data);
			this.size = Utils.dip2px(80);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageDirectoryHolder holder = null;
			// Recycled rows reuse the holder in the view tag, so findViewById runs once per row
			// view.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.photo_directory_list_item, null);
				holder = new ImageDirectoryHolder();
				holder.image =(ImageView) convertView.findViewById(R.id.item_image);
				holder.title=(TextView) convertView.findViewById(R.id.item_title);
				holder.detail=(TextView) convertView.findViewById(R.id.item_detail);
				convertView.setTag(holder);
			} else {
				holder = (ImageDirectoryHolder) convertView.getTag();
			}
			ImageDirectory id = getItem(position);
			ImageLoader.getInstance().displayImage("file://" + id.image,
					holder.image, options);
			holder.title.setText(new File(id.path).getName());
			// The count is followed by a fixed suffix, for example 12 becomes 12张.
			holder.detail.setText(id.count+"张");
			return convertView;
		}
	}

	@Override
	public void unselectImage(String deletePath) {
		
	}

}
