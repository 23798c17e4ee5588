/*
 * Application subclass that, on creation, chooses a storage root, records screen metrics and
 * configures the shared image loader, then offers static helpers for the context, device state and
 * status bar height. It also runs a periodic heartbeat. A Timer task fires every 120 s and posts a
 * message to a Handler, which fills one reused HeartbeatRequest from CurrentUser and calls
 * AccountBusiness.heartbeat. The isHearting and isPause flags gate each tick, so at most one
 * heartbeat is outstanding and none is sent while paused; the listener clears isHearting and
 * either broadcasts the response JSON or logs out on a token error.
 */
package com.zaldara.gundam.application;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.volley.VolleyError;
import com.zaldara.gundam.activity.LoginActivity;
import com.zaldara.gundam.business.AccountBusiness;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.interfaces.IHeartbeatListener;
import com.zaldara.gundam.cache.CacheConstants;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.request.HeartbeatRequest;
import com.zaldara.gundam.system.SystemConstants;
import com.zaldara.gundam.util.DateUtil;
import com.zaldara.gundam.util.ImageUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Gundam13 应用程序
 * 可以进行全局数据
 */
public class N13Application extends Application {
	
	private static int TIMELINE_IMAGE_LEVEL;

	private static DisplayMetrics displayMetrics;
	private static Context context;
	
	public static float screenDensity;
	public static int screenWidth;
	public static int screenHeight;
	
	/**
	 * 100 * 1024 * 1024 = 104,857,600 bytes, the disk cache limit given to the image loader.
	 */
	public static final int diskMaxCacheSize = 100 * 1024 * 1024;
	private static final Timer timer = new Timer();
	private static TimerTask heartbeatTask;
	//2分钟心跳一次
	private static final int heartbeatTime = 2*60;
	/**
	 * True from onCreate until launch() is called; isRun returns its negation.
	 */
	private static boolean justCreate = true;
	
	public static boolean isBind=false;
	
	/**
	 * A single request object is mutated and reused for every heartbeat.
	 */
	static HeartbeatRequest request = new HeartbeatRequest();
	
	private static Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	// On an exception isHearting is cleared here, otherwise every later tick would be
	    	// skipped.
	    	try {
	    		request.setUserId(CurrentUser.getUserId());
	    		request.setLastPostId(CurrentUser.getLastPostId());
	    		request.setLastMessageId(CurrentUser.getLastMessageId());
	    		request.setLastFollowersBusinessId(CurrentUser.getLastFollowersBusinessId());
	    		AccountBusiness.heartbeat(heartbeatListener, request);
	    	} catch (Exception ex) {
	    		isHearting = false;
	    		Log.e("activityLog", "心跳发生异常", ex);
	    	}        
	    }
	};
	protected static final IHeartbeatListener heartbeatListener = new HeartbeatListener();
	private static boolean isHearting = false;
	private static boolean isPause = false;
	/**
	 * Time in milliseconds when the timer last triggered a heartbeat; used to decide whether a
	 * resume should fire one at once.
	 */
	private static long lastRunTime=0;
	
	@Override
	public void onCreate() {		
		super.onCreate();
		justCreate = true;
		String filePath = null;
		// External storage is used when it is mounted, otherwise the app's private files
		// directory.
		boolean sdCardExist = Environment.getExternalStorageState()   
		                  .equals(android.os.Environment.MEDIA_MOUNTED);//判断sd卡是否存在   
		if   (sdCardExist)   
		{                               
		  filePath = Environment.getExternalStorageDirectory().getPath();
		}else{
		  filePath = getFilesDir().getAbsolutePath();
		}
		SystemConstants.SAVE_FILE_PATH = filePath;
		context = getApplicationContext();
		// Image cache lives in an "image" subfolder of the app cache directory, with a trailing
		// slash.
		CacheConstants.IMAGE_CACHE_URL = context.getCacheDir().getAbsolutePath()+"/"+"image"+"/";
		displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
		screenDensity = displayMetrics.density;
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		
		if(screenDensity<2.0f){	
			TIMELINE_IMAGE_LEVEL = 0;
		}else if(screenDensity<3.0f){
			TIMELINE_IMAGE_LEVEL = 1;
		}else{
			TIMELINE_IMAGE_LEVEL = 2;
		}
		TIMELINE_IMAGE_LEVEL=1;
		
		DisplayImageOptions options = ImageUtil.getImageDisplayOptions(true, true);
		// The ImageLoader singleton must be initialised here, before any screen loads an image
		// through it.
		ImageLoaderConfiguration.Builder localBuilder = new ImageLoaderConfiguration.Builder(context);
        localBuilder.defaultDisplayImageOptions(options);
        localBuilder.diskCacheSize(diskMaxCacheSize);//100mb
        localBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        localBuilder.memoryCache(new WeakMemoryCache());
        ImageLoaderConfiguration localImageLoaderConfiguration = localBuilder.build();
        ImageLoader.getInstance().init(localImageLoaderConfiguration);
	}
	
	public static void startOrContinueHeartbeatTask(){
		// The first call creates the task and schedules it with no delay and a period of 120 *
		// 1000 = 120,000 ms.
		if(heartbeatTask==null){
			heartbeatTask = new TimerTask() {
			@Override
			public void run() {
					// A tick is skipped while a heartbeat is outstanding or while paused;
					// lastRunTime is set only when a beat is actually triggered.
					if(!isHearting&&!isPause){
						isHearting=true;
						lastRunTime =new Date().getTime();
						Message message = new Message();
						// The timer thread only posts a message; the request itself is built in
						// the Handler.
						handler.sendMessage(message);
					}
				}
			};

			timer.schedule(heartbeatTask, 0, heartbeatTime*1000L);
		}else{
			// Later calls resume, and send a beat at once if at least 120 s have passed since
			// lastRunTime; after a 5-minute pause, for example, the beat goes out now instead of
			// at the next tick.
			isPause = false;
			Date nowDate = new java.util.Date();
			if(DateUtil.compareDate4Second(DateUtil.getDateByTime(lastRunTime), nowDate)>=heartbeatTime){
				if(!isHearting){
					isHearting = true;
					Message message = new Message();
					handler.sendMessage(message);
				}
			}													
		}
	}
	
	/**
	 * The task is nulled so the next start schedules a fresh one on the same shared Timer.
	 */
	public static void stopHeartbeatTask() {
		if (heartbeatTask != null) {
			heartbeatTask.cancel();
			heartbeatTask = null;
		}
	}
	/**
	 * 
	 * @comment 暂停但是不停止
	 */
	public static void pauseHeartbeatTask(){
		// Only sets a flag: the timer keeps firing, but ticks skip sending until a start call
		// clears it.
		isPause = true;
	}
	
	public static Context getContext() {
		return context;
	}

	public static boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is fetched; the app counts as foreground when that task's top activity
		// belongs to this package.
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null when no running process has the package name.
	 */
	public static RunningAppProcessInfo getAppProcessInfo() {
		RunningAppProcessInfo procInfo = null;		  
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);		  
		String packageName = context.getPackageName();		  
		List<RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();		  
		if(procInfos != null) {		   
			for(RunningAppProcessInfo appProcess : procInfos) {		    
				if(appProcess.processName.equals(packageName)) {		     
					procInfo = appProcess;
					break;
				}		   
			}		  
		}		  
		return procInfo;		 
	}
	
	public static boolean isScreenOn(){
		PowerManager pm = (PowerManager) context.getSystemService(android.content.Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		return isScreenOn;
	}
	
	public static boolean isRun(){
		return !justCreate;
	}
	
	/**
	 * launch tag
	 */
	public static void launch(){
		justCreate = false;
	}

	public static int getTimelineImageLevel() {
		return TIMELINE_IMAGE_LEVEL;
	}
	
	/**
	 * 获取状态栏高度
	 */
	public static int getStatesBarHeight(){
		int statusBarHeight = 0;
		// Looks up the platform's status_bar_height dimension; the result stays 0 when it is not
		// found.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		}
		return statusBarHeight;
	}
	
	/**
	 * Every callback clears isHearting so that the next tick may send again.
	 */
	static class HeartbeatListener implements IHeartbeatListener{

		@Override
		public void onHeartbeatListener(BusinessResult businessResult, String json) {
			isHearting = false;
				Intent intent = new Intent();
				// The broadcast is limited to this app's package and carries the response JSON
				// along with a fixed source code.
				intent.setAction("com.zaldara.gundam.broadcast.on.message");
				intent.setPackage(context.getPackageName());
				intent.putExtra("intentCustom", json);
				intent.putExtra("intentFrom", 901103);
				context.sendBroadcast(intent);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			isHearting = false;
			Log.e("activityLog", "心跳发生异常");
		}

		@Override
		public void onTokenError(BusinessResult businessResult) {
			isHearting = false;
			User user = CurrentUser.getCurrentUser();
			// Only when a user is logged in: logs out, clears the task stack and opens login with
			// the email prefilled and a flag to show the logout alert.
			if(user!=null){
				CurrentUser.logout();
				Intent intent = new Intent(context,LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK); 
				intent.putExtra("com.zaldara.android.login.extra.EMAIL", user.getEmail());
				intent.putExtra("com.zaldara.android.login.show.logout.ALERT", true);
				context.startActivity(intent);
			}
		}
	}
}
