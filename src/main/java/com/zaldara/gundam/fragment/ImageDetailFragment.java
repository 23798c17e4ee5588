/*
 * Shows one image by key and picks one of three paths. Plain images load through Universal Image
 * Loader into a zoomable ImageView, and the loaded bitmap is kept for saving. GIF and long images
 * open a local HTML viewer in a WebView and queue a Groundy DownloadTask; when it succeeds,
 * loadFulImage hands the page the cached file and the screen size in dp. The GIF path also shows
 * the image in the ImageView while the download runs. The isDestroy flag guards the async
 * callbacks, taps toggle extra info on the host activity, and saveImage writes the image under
 * DCIM/9dii and asks the media scanner to index it.
 */
package com.zaldara.gundam.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.ImageDetailActivity;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.task.DownloadTask;
import com.zaldara.gundam.util.DateUtil;
import com.zaldara.gundam.util.FileUtil;
import com.zaldara.gundam.util.ImageUtil;
import com.zaldara.gundam.view.ImageWebView;
import com.zaldara.gundam.view.ProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telly.groundy.Groundy;
import com.telly.groundy.annotations.OnFailure;
import com.telly.groundy.annotations.OnProgress;
import com.telly.groundy.annotations.OnSuccess;
import com.telly.groundy.annotations.Param;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.Date;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看图片
 * 
 */
@SuppressLint("ValidFragment")
public class ImageDetailFragment extends Fragment {
	private String imageKey;
	private ImageView mImageView;
	private View rootView;
	private PhotoViewAttacher mAttacher;
	/**
	 * Held weakly so an open fragment does not keep its activity alive; both tap handlers call
	 * get() on it.
	 */
	private WeakReference<ImageDetailActivity> imageDetailActivity;
	private FrameLayout viewContainer;
	private android.widget.ProgressBar progressBar;
	private ProgressBar downloadProgressbar;
	private ImageWebView imageWebView;
	/**
	 * Set only when loadImage completes; saveImage compresses this bitmap for keys that are
	 * neither GIF nor long.
	 */
	private Bitmap downloadBitmap;
	/**
	 * Raised in onDestroy and checked by the load and download callbacks, so late results skip UI
	 * work on a destroyed fragment.
	 */
	boolean isDestroy = false;

	/** 图片详细处理 */
	public ImageDetailFragment(ImageDetailActivity imageDetailActivity) {
		this.imageDetailActivity = new WeakReference<ImageDetailActivity>(imageDetailActivity);
	}

	/**
	 * The key travels in the arguments Bundle and is read back in onCreate; the activity goes
	 * straight to the constructor.
	 */
	public static ImageDetailFragment newInstance(String imageKey, ImageDetailActivity imageDetailActivity) {
		ImageDetailFragment f = new ImageDetailFragment(imageDetailActivity);
		Bundle args = new Bundle();
		args.putString("imageKey", imageKey);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isDestroy = false;
		Bundle bundle = getArguments();
		if (bundle != null) {
			imageKey = bundle.getString("imageKey");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.image_detail_fragment, container, false);
		viewContainer = (FrameLayout) rootView.findViewById(R.id.view_container);
		mImageView = (ImageView) rootView.findViewById(R.id.image);
		mAttacher = new PhotoViewAttacher(mImageView);
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View arg0, float arg1, float arg2) {
				imageDetailActivity.get().showOrHideExtendInfo();
			}
		});
		progressBar = (android.widget.ProgressBar) rootView.findViewById(R.id.loading);
		imageWebView = (ImageWebView) rootView.findViewById(R.id.imageWebView);
		downloadProgressbar = (ProgressBar) rootView.findViewById(R.id.download_progress);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// GIF keys are checked before long ones, so a key that passes both takes the GIF path;
		// only the plain path shows the spinner here.
		if (ImageUtil.isGIF(imageKey)) {
			loadGif(imageKey);
		} else if (ImageUtil.isLong(imageKey)) {
			loadLongImage(imageKey);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			loadImage(imageKey);
		}
	}

	/** 带loading的加载长图 */
	private void loadLongImage(String imageKey) {
		// The viewer page is loaded first so it is ready when loadFulImage passes it the
		// downloaded file; progress and result of the task arrive in mCallback.
		imageWebView.loadUrl("file:///android_asset/imageView.html");
		imageWebView.setBackgroundColor(Color.BLACK);
		// Unlike loadGif, this also passes the timeline image level to the task.
		Groundy.create(DownloadTask.class).callback(mCallback).arg("com.9dii.image.key", imageKey)
				.arg("com.9dii.image.level", N13Application.getTimelineImageLevel()).queueUsing(getActivity());
	}

	/** 带loading的加载gif */
	private void loadGif(String imageKey) {
		imageWebView.loadUrl("file:///android_asset/imageView.html");
		imageWebView.setBackgroundColor(Color.BLACK);
		// The GIF is shown through ImageLoader in the zoomable ImageView while DownloadTask
		// fetches the file for the web view.
		ImageLoader.getInstance().displayImage(SaniiAPI.getUrlByImageKey(imageKey), mImageView,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (!isDestroy) {
							Toast.makeText(getActivity(), "图片加载失败", Toast.LENGTH_SHORT).show();
							progressBar.setVisibility(View.GONE);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (!isDestroy) {
							mImageView.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
							mAttacher.update();
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

		Groundy.create(DownloadTask.class).callback(mCallback).arg("com.9dii.image.key", imageKey).queueUsing(getActivity());
	}

	private void loadImage(String imageKey) {
		ImageLoader.getInstance().displayImage(SaniiAPI.getUrlByImageKey(imageKey), mImageView,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (!isDestroy) {
							Toast.makeText(getActivity(), "图片加载失败", Toast.LENGTH_SHORT).show();
							progressBar.setVisibility(View.GONE);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (!isDestroy) {
							// Assumes the loader set a BitmapDrawable; the bitmap kept here is
							// what saveImage writes.
							BitmapDrawable bitmapDrawable = (BitmapDrawable) mImageView.getDrawable();
							
							downloadBitmap = bitmapDrawable.getBitmap();
							mImageView.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
							// update() lets the attacher recompute its zoom for the new drawable.
							mAttacher.update();
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	private void loadFulImage() {
		// Runs after the download succeeds, so the bar is forced to full before the web view takes
		// over.
		downloadProgressbar.setProgress(100);
		String url = "file://" + SaniiAPI.getCacheUrlByImageKey(imageKey);
		// The file URL is Base64-encoded so it can sit inside the parameter string passed to the
		// page.
		url = Base64.encodeToString(url.getBytes(), Base64.DEFAULT);
		// Sizes are in dp for the page: with a 1080x1920 px screen, density 3.0 and a 60 px status
		// bar, width = 1080 / 3.0 = 360 and height = (1920 - 60) / 3.0 = 620.
		int width = Math.round(N13Application.screenWidth / N13Application.screenDensity);
		int height = Math.round((N13Application.screenHeight - N13Application.getStatesBarHeight()) / N13Application.screenDensity);
		imageWebView.loadParams("url=" + url + "&width=" + width + "&height=" + height + "&islong=0");
		imageWebView.setVisibility(View.VISIBLE);

		imageWebView.setOnTapListener(new ImageWebView.ImageWebViewListener() {

			@Override
			public void singleTap() {
				imageDetailActivity.get().showOrHideExtendInfo();
			}

			@Override
			public void loadImageFinished() {
				// Once the page has drawn the image, the ImageView preview is hidden and its
				// bitmap dropped so only the web view is seen.
				downloadProgressbar.setVisibility(View.GONE);
				mImageView.setVisibility(View.INVISIBLE);
				mImageView.setImageBitmap(null);
			}
		});

	}

	/**
	 * Groundy calls these annotated methods by task class; they receive progress, success and
	 * failure of each DownloadTask queued with this callback.
	 */
	private final Object mCallback = new Object() {
		@OnProgress(DownloadTask.class)
		public void onNiceProgress(@Param("com.telly.groundy.key.PROGRESS") int progress) {
			// A report of 100 only sets the value, so the bar is not made visible for it; any
			// lower value makes it visible first.
			if (progress == 100) {
				downloadProgressbar.setProgress(progress);
			} else {
				if (downloadProgressbar.getVisibility() == View.GONE) {
					downloadProgressbar.setVisibility(View.VISIBLE);
				}
				downloadProgressbar.setProgress(progress);
			}
		}

		@OnSuccess(DownloadTask.class)
		public void onBeautifulSuccess() {
			if (!isDestroy) {
				loadFulImage();
			}
		}

		@OnFailure(DownloadTask.class)
		public void onTragedy(@Param("com.telly.groundy.key.ERROR") String error) {
			System.out.println(1);
			if (!isDestroy) {
				Toast.makeText(getActivity(), "图片加载失败", Toast.LENGTH_SHORT).show();
				downloadProgressbar.setVisibility(View.GONE);
			}
		}
	};

	public class WebChromeClient extends android.webkit.WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

	}

	/** 保存图片 */
	public void saveImage() {
		try {
			// The file name is 9dii_ plus the current time formatted with yyMMddHHmmssS and the
			// extension taken from the key.
			String extention = SaniiAPI.getExtentionByImageKey(imageKey);
			String time = DateUtil.getDateStr(new Date(), "yyMMddHHmmssS");
			final String fileName = "9dii_" + time + "." + extention;
			String saveFilePath = Environment.getExternalStorageDirectory().getPath();
			final String path = saveFilePath + "/" + Environment.DIRECTORY_DCIM + "/9dii";
			boolean result = false;
			File file = new File(path);
			// mkdir creates only the last folder and its result is ignored; if it fails, the write
			// below throws and the outer catch shows the failure toast.
			if (!file.exists()) {
				file.mkdir();
			}

			// GIF and long images are copied from the download cache with their bytes unchanged;
			// plain images are re-encoded from downloadBitmap as JPEG at quality 100.
			if (ImageUtil.isGIF(imageKey) || ImageUtil.isLong(imageKey)) {
				String url = SaniiAPI.getCacheUrlByImageKey(imageKey);
				FileUtil.copyFile(url, path + "/" + fileName);
				result = true;
			} else {
				File imageFile = new File(path + "/" + fileName);
				imageFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(imageFile);
				// The finally closes the stream even when compress throws, e.g. when
				// downloadBitmap is still null because loading has not finished; the outer catch
				// then shows the failure toast.
				try {
					downloadBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}
				result = true;
			}

			if (!result) {
				Toast.makeText(getActivity(), "保存图片失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "保存图片成功（" + path + "/" + fileName + "）", Toast.LENGTH_SHORT).show();
				try {
					// From API 19 only the new file is scanned; older versions get a media-mounted
					// broadcast for the folder. Errors here are swallowed, so the success toast
					// stands.
					if (Build.VERSION.SDK_INT >= 19) {
						MediaScannerConnection.scanFile(N13Application.getContext(), new String[] { path + "/" + fileName }, null, null);
					} else {
						N13Application.getContext().sendBroadcast(
								new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + path)));
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "保存图片失败", Toast.LENGTH_SHORT).show();
			return;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// isDestroy is raised before the fields are cleared, so callbacks that arrive later skip
		// their UI code; the web view is destroyed to release it.
		viewContainer.removeAllViews();
		isDestroy = true;
		mImageView.setImageBitmap(null);
		mImageView = null;
		progressBar = null;
		mAttacher = null;
		imageDetailActivity.clear();
		imageDetailActivity = null;
		if (imageWebView != null) {
			imageWebView.destroy();
			imageWebView = null;
		}
	}
}
