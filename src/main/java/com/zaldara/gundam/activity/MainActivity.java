/*
 * Runs the app's main screen. It hosts four fragments in a pager that only changes page through
 * the bottom tabs or code, keeps each tab's badge count in step with CurrentUser, and drives a
 * floating add menu that also shows a barrage overlay. The launch intent and a registered
 * broadcast both feed onReceive, which updates user counters, notices, urgent-post tabs and level
 * or strength from incoming messages. A bound PostService reports upload progress through the
 * listener callbacks. A static timer task keeps retrying push registration every ten seconds until
 * the application reports it is bound.
 */
package com.zaldara.gundam.activity;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.interfaces.IListRemovePostInterface;
import com.zaldara.gundam.adapter.MainViewPagerAdapter;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.TimelineBusiness;
import com.zaldara.gundam.domain.AddPostStatus;
import com.zaldara.gundam.domain.Barrage;
import com.zaldara.gundam.domain.Heartbeat;
import com.zaldara.gundam.domain.Notice;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.domain.UserLevel;
import com.zaldara.gundam.domain.UserStrength;
import com.zaldara.gundam.fragment.HomeFragment;
import com.zaldara.gundam.fragment.MoreFragment;
import com.zaldara.gundam.fragment.NoticeFragment;
import com.zaldara.gundam.fragment.ProductFragment;
import com.zaldara.gundam.service.PostService;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.Json2BeanUtil;
import com.zaldara.gundam.util.Utils;
import com.zaldara.gundam.view.ArrowTextView;
import com.zaldara.gundam.view.CustomViewPager;
import com.zaldara.gundam.view.FlowerView;
import com.zaldara.gundam.view.Gallery;
import com.zaldara.gundam.view.NumberNotifyView;
import com.zaldara.gundam.view.ProgressBar;
import com.zaldara.gundam.view.UltTabView;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.umeng.update.UmengUpdateAgent;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements PostService.PostStatusListener,NoticeFragment.OnNoticeReadListener, IListRemovePostInterface{

	/**
	 * Hidden in onCreate, but onPageSelected and initViewPager still set its title from tabTitle.
	 */
	private ActionBar 		actionBar;

	private FrameLayout 	rootView;//根视图
	private LinearLayout 	ultLayout;//紧急贴子提醒
	private RelativeLayout 	addLayout;//加号按钮
	private CustomViewPager 	viewPager;//分页
	private MainViewPagerAdapter 	mainViewPagerAdapter;//分页适配器

	private HomeFragment 		homeFragment;//首页
	private ProductFragment     productFragment;//观物
	private NoticeFragment  	noticeFragment;//消息通知
	private MoreFragment   		moreFragment;//更多,个人中心
	private PostService         postService;
	private ProgressBar			progressBar;//添加贴子进度条
	private DanmakuSurfaceView mDanmakuView;//弹幕视图
	private FrameLayout barrageLayout;//弹幕布局
	private RelativeLayout tabHome,tabProduction, tabNotice,tabMore;
	private NumberNotifyView tabHomeNotify,tabProductionNotify,tabNoticeNotify,tabMoreNotify;
	/**
	 * Indexed by page number 0 to 3, the same order as the pager pages and the
	 * ViewPagerItemClickListener indices; initTextView fills it, so it is null until then.
	 */
	private RelativeLayout[] tabs;
	/**
	 * Guide config key. A stored 1 means the guide is still to be shown; showGuide writes 0 after
	 * playing it.
	 */
	private final String GUIDE_KEY = "guide_key_main";
	private String[] tabTitle = new String[] { "首页", "观物", "消息", "个人" };
	/**
	 * Page whose tab is highlighted; onPageSelected clears this tab's background before
	 * highlighting the new one, so it must always match the shown page.
	 */
	private int currIndex = 0;
	private FlowerView flower;
	private View addPost,addProduct,addQuestion,reivewQuestion;
	private BaseDanmakuParser mParser;
	private TextView debugInfoView;

	private BroadcastReceiver receiver;
	/**
	 * Counts every urgent-post tab added by this activity and is never decreased, so
	 * (ultPostCount-1)%3 cycles 0, 1, 2, 0 across additions.
	 */
	private int ultPostCount = 0;
	/**
	 * Maps a post id to its urgent-post tab so a click or an expiry can remove the right view.
	 */
	private Map<Long,UltTabView> ultViewMap = new HashMap<Long,UltTabView>();
	private Gallery currentGallery;
	/**
	 * Starts true so a missing config entry still shows the guide; initMyData may overwrite it
	 * from the stored value.
	 */
	private boolean showGuide =true;
	/**
	 * True while the add menu is open; the flower, the backdrop and the back key all read it to
	 * decide between opening and closing.
	 */
	boolean isOpen=false;
	/**
	 * Pixel size of one add-menu button; half of it shifts a slot's left/top corner to its centre
	 * in the fly-in offsets.
	 */
	final int add_button_edge=Utils.dip2px(50);
	int top = 0;
	private float downY = 0;
	/**
	 * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
	 * leaves.
	 */
	private long exitTime = 0;


    /**
     * Static, so the one timer is shared by every instance of this activity; pushBindTask is
     * static too so a recreated activity does not schedule a second task while one is pending.
     */
    private static final Timer timer= new Timer();
	private static TimerTask pushBindTask;
	/**
	 * Once bound, registers this activity as the service's status listener; until that
	 * asynchronous callback runs, postService stays null.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name,  IBinder service) {
			PostService.PostServiceBinder psb = (PostService.PostServiceBinder) service;
			postService = psb.getService();
			postService.setPostStatusListener(MainActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		hideBack();
		super.onCreate(savedInstanceState);
		actionBar = getActionBar();
		actionBar.hide();
		setContentView(R.layout.activity_main);
		// Binds the service, registers the receiver, reads the guide flag and builds every view;
		// everything below relies on those views existing.
		initMySelf();
		debugInfoView =  (TextView) findViewById(R.id.debug_info);
		// Tapping the debug label hides it for the rest of this activity's life.
		debugInfoView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
			}

		});
		Log.d("--debug",getAvailMemory());
		// The launching intent goes through the same handling as a broadcast, so a notification
		// that started the activity updates badges or switches pages just as it would if the
		// screen were already open.
		onReceive(getIntent());
		goActivity(getIntent());
		UmengUpdateAgent.update(N13Application.getContext());
		// Schedules only when no task is pending; the task clears the static field itself once
		// binding succeeds.
		if(pushBindTask==null){
			pushBindTask= new  TimerTask(){
				public void run(){
					// When the application reports a push binding, the flag is persisted and the
					// task stops itself; otherwise each run re-registers the push account and
					// starts the push service again. The first run happens immediately (delay 0).
					if(N13Application.isBind){
						CurrentUser.saveUserPushBind(true);
						cancel();
						pushBindTask = null;
					}else{
						Context context=getApplicationContext();
						XGPushManager.registerPush(getApplicationContext(), CurrentUser.getPushAccount());
						Intent serviceIntent = new Intent(context, XGPushService.class);
						context.startService(serviceIntent);
					}
				}
			};
			//每隔10秒检查下注册
		    timer.schedule(pushBindTask, 0, 1000*10);
		}
		
	}

	/**
	 * Only eventId "141012" is handled, opening the dimension info screen for businessId parsed as
	 * a long; other event ids do nothing.
	 */
	public void goActivity(Intent intent){
		String eventId=intent.getStringExtra("eventId");
		String businessId=intent.getStringExtra("businessId");
		if("141012".equals(eventId)){
			//维度
			try {
				StartActivityManager.startDimensionInfoActivity(this, Long.parseLong(businessId));
			} catch (NumberFormatException e) {
				// Missing or non-numeric id: stay on the main screen.
			}
		}
	}

	/**
	 * Rotates the view 45 degrees anticlockwise about its centre and keeps that pose after the
	 * animation ends. The pivot is read from the current size, so before layout it is (0,0), the
	 * top-left corner.
	 */
	public void showAnimation(View mView) {
		RotateAnimation rotateAnimation = null;
		float centerX = mView.getWidth()/2.0f;
		float centerY = mView.getHeight()/2.0f;
		
		rotateAnimation = new RotateAnimation(0f,-45f, centerX, centerY);
		rotateAnimation.setFillAfter(true);
		mView.startAnimation(rotateAnimation);
	}
	@Override
	protected void onStart() {
		// Starts the heartbeat, or resumes it after a pause, on every start.
		N13Application.startOrContinueHeartbeatTask();//开启心跳
		super.onStart();
	}
	@Override
	protected void onStop() {
		// Pauses only when the screen is off or the whole app is in the background; another
		// activity of this app covering this one keeps the heartbeat going.
		if(!N13Application.isScreenOn() || !N13Application.isAppOnForeground()){
			N13Application.pauseHeartbeatTask();//暂停心跳
		}
		super.onStop();
		// When the app has gone to the background, the home timeline is saved so it can be
		// restored later.
		if(!N13Application.isAppOnForeground()){
			long currentTime=System.currentTimeMillis();
			homeFragment.saveTimeline();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the static push task so it does not keep running for a dead activity; the next
		// onCreate schedules a fresh one.
		if(pushBindTask != null){
			pushBindTask.cancel();
			pushBindTask = null;
		}
		N13Application.stopHeartbeatTask();
		if(mDanmakuView != null){
			// dont forget release!
			mDanmakuView.release();
		}

		// Unbinding and unregistering pair with bindPostService and initMyData, which onCreate
		// always runs, so both registrations exist here.
		unbindPostService();
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	private void initMySelf() {
		bindPostService();
		initMyData();
		initMyView();
	}

	private void initMyData() {

		// Forwards each broadcast to the private onReceive(Intent), the same path the launch
		// intent takes.
		receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				MainActivity.this.onReceive(intent);
			}
		};
		IntentFilter intentFilter = new IntentFilter("com.zaldara.gundam.broadcast.on.message");
		registerReceiver(receiver, intentFilter);
		// A stored 1 keeps the guide on, any other stored value turns it off, and a missing key
		// leaves the default true.
		Map<String,Integer> map =readGuideConfig();
		if(map.containsKey(GUIDE_KEY)){
			showGuide = (1==map.get(GUIDE_KEY));
		}

	}
	/**
	 * Builds a four-line report of system available memory and this process's free, maximum and
	 * total heap, each made readable by Formatter.formatFileSize; onCreate only logs it.
	 */
	private String getAvailMemory() {// 获取android当前可用内存大小

		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return"系统剩余内存" + Formatter.formatFileSize(getBaseContext(), mi.availMem)
				+"\n剩余内存:" + Formatter.formatFileSize(getBaseContext(), Runtime.getRuntime().freeMemory())
				+"\n分配最大内存:"+ Formatter.formatFileSize(getBaseContext(), Runtime.getRuntime().maxMemory())
				+"\n应用使用内存:"+ Formatter.formatFileSize(getBaseContext(), Runtime.getRuntime().totalMemory());
	}
	/**
	 * Dispatches on the intentFrom extra; the default -1 and any unknown value match no case. Any
	 * exception in a branch, such as a non-numeric count or bad heartbeat JSON, is caught and
	 * logged, so updates made before the failure stay applied and the rest of that branch is
	 * skipped.
	 */
	private void onReceive(Intent intent) {
		if( intent != null){
			int intentFrom = intent.getIntExtra("intentFrom", -1);

			try{
				switch(intentFrom){
					case 901101:

						Notice notice1 = (Notice) intent.getSerializableExtra("intentCustom");
						if(CheckUtil.isNull(notice1)){
							return;
						}
						int type1 = notice1.getType();
						if(13 == type1){//新增粉丝数
							String content = notice1.getContent();
							if(CheckUtil.isNotNull(content)){
								// Example: stored followerCount 3 and content "5" give addNum 2,
								// so the user's follower count and followerCount each rise by 2.
								// Content "2" gives -1, so nothing changes, but the badges are
								// still refreshed.
								int oldNum = CurrentUser.followerCount;
								int newNum = Integer.parseInt(content );
								int addNum = newNum - oldNum;
								if(addNum > 0){//有新增粉丝数
									User user = CurrentUser.getCurrentUser();
									user.setFollowersCount( user.getFollowersCount() + addNum);
									CurrentUser.followerCount += addNum;
								}
								refreshMoreNum();
							}
						}else if(17 == type1){//新增任务数
								CurrentUser.tasksCount = Integer.parseInt(notice1.getContent());
								refreshMoreNum();
						}else{
							// Any other notice type goes to the notice page, and the badge rises
							// only when the fragment reports that it took the notice.
							if(noticeFragment.addNoticeFromMessage(notice1)){
								incrNoticeNum(1);
							}
						}
						break;
					case 901102:

						Notice notice2 = (Notice) intent.getSerializableExtra("intentCustom");

						if(CheckUtil.isNull(notice2)){
							return;
						}
						int type2 = notice2.getType();

						// In the background, MainActivity is relaunched with a currentItem extra;
						// NEW_TASK is needed because the application context, not an activity,
						// starts it. The pager is switched here as well, so the page is right if
						// this instance is the one brought forward.
						if( !N13Application.isAppOnForeground()){//退到后台

							Intent backToFront = new Intent(N13Application.getContext(), MainActivity.class);
							backToFront.setAction(Intent.ACTION_MAIN);
							backToFront.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);

							if(13 == type2){//跳转到我的粉丝
								// The currentItem extra is read only in initViewPager, that is,
								// when a new instance is created.
								backToFront.putExtra("currentItem", 3);
								viewPager.setCurrentItem(3,false);//我 页面
							}else{//跳转到消息页面
								backToFront.putExtra("currentItem", 2);
								viewPager.setCurrentItem(2,false);//消息 页面
							}
							N13Application.getContext().startActivity(backToFront);
						}else{
							if(13 == type2){//跳转到我的粉丝
								viewPager.setCurrentItem(3, false);//我 页面
							}
							else{//跳转到消息页面
								viewPager.setCurrentItem(2,false);//消息 页面
							}
						}
						break;
					case 901103:
						String heartbeatStr = intent.getStringExtra("intentCustom");
						// Parses the heartbeat payload once; the same JSONObject later supplies
						// the ultPosts section.
						JSONObject heartbeatJsonObject = new JSONObject(heartbeatStr);

						Heartbeat heartbeat = Json2BeanUtil.getHeartbeat(heartbeatJsonObject);

                        /***************更新用户基本信息*****************/
						updateUserCount(heartbeat);
                        /***************更新首页每日任务数****************/
						CurrentUser.tasksCount = heartbeat.getDailyTaskDoneCount();
						//首页贴子
						if(CurrentUser.getLastPostId()==heartbeat.getLastPostId())
							CurrentUser.newsFeedCount = (int)heartbeat.getNewPostCount();
						refreshHomeNum();
						/*****************更新通知新消息       start***************/
						List<Notice> notices = heartbeat.getNotices();
						// Notices the fragment accepts increase the badge, and the id of the first
						// notice in the heartbeat list is stored as the last message id. That
						// happens only when at least one was added, so the list is not empty
						// there.
						int addedCount = noticeFragment.addNoticeFromMessages(notices);
						if(addedCount>0){
							incrNoticeNum(addedCount);
							CurrentUser.setLastMessageId(notices.get(0).getNoticeId());
						}
						/******************更新通知新消息       end****************/
						CurrentUser.tasksCount = heartbeat.getDailyTaskDoneCount();
						long newFollowerCount=heartbeat.getNewFollowersCount();
						long oldFollowerCount =CurrentUser.followerCount;
						// Followers only ever go up here: stored 5 and heartbeat 4 keep 5;
						// heartbeat 7 sets 7.
						if(newFollowerCount>oldFollowerCount){
							CurrentUser.followerCount =(int)newFollowerCount ;
						}
						refreshMoreNum();
						/*****************紧急贴子提醒*******************/
						List<Long> ultPostIds=TimelineBusiness.getPostsAndUpdateUserMapByJson(heartbeatJsonObject.optJSONObject("ultPosts"));
						showUltTab(ultPostIds);
						/************** 用户等级和体力处理 *****************/
						dealUserLevelAndStrength(heartbeat);


						break;
				}
			}catch(Exception e){
				Log.e("activityLog", "onReceive exception " +  e.getMessage(),e);
			}
		}
	}
	/**
	 * Sets the badge to an absolute number, while incrNoticeNum adds to whatever it shows.
	 */
	private void refreshNoticeNum(int num) {
		tabNoticeNotify.setNum(num);
	}

	private void incrNoticeNum(int num) {
		tabNoticeNotify.incrNum(num);
	}

	/**
	 * The personal tab badge shows followers plus finished tasks, e.g. 4 followers and 2 tasks
	 * show 6; the page's own counters are refreshed from the same CurrentUser values.
	 */
	public void refreshMoreNum() {
		tabMoreNotify.setNum(CurrentUser.followerCount+CurrentUser.tasksCount);
		moreFragment.refreshFollowersNotifyNum(CurrentUser.followerCount);
		moreFragment.refreshTaskCount();
	}
	public void refreshHomeNum() {
		tabHomeNotify.setNum(CurrentUser.newsFeedCount);
		homeFragment.refreshNewNum();
	}



	/**
	 * initTextView must run before initViewPager, which indexes the tabs array when the intent
	 * asks for a non-home start page.
	 */
	private  void initMyView(){
		initTextView();
		initViewPager();//初始化分页
		progressBar = (ProgressBar) findViewById(R.id.main_progress_bar);

		rootView = (FrameLayout) findViewById(R.id.activity_main_framelayout);
		ultLayout = (LinearLayout) findViewById(R.id.ult_layout);
		// Each tap opens the first post in CurrentUser's list of shown urgent posts, then removes
		// its tab and list entry, so repeated taps walk through the list in order. An empty or
		// null list makes the tap do nothing.
		ultLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				List<Long> showUltPosts =CurrentUser.getShowUltPosts();
				if(showUltPosts != null&&showUltPosts.size()>0){
					Long postId =showUltPosts.get(0);
					StartActivityManager.startUltPostInfoActivityForResult(MainActivity.this, postId);
					UltTabView ultTabView=ultViewMap.get(postId);
					ultLayout.removeView(ultTabView);
					ultViewMap.remove(postId);
					CurrentUser.removeShowUltPost(postId);
				}
			}

		});
		addLayout = (RelativeLayout) findViewById(R.id.add_layout);
		// Tapping the backdrop while the menu is open closes it.
		addLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isOpen){
					closeAddLayout();
				}
			}

		});

		addPost = findViewById(R.id.add_post);
		addProduct = findViewById(R.id.add_product);
		addQuestion = findViewById(R.id.add_question);
		reivewQuestion = findViewById(R.id.review_question);
		flower = (FlowerView) findViewById(R.id.flower);
		// The flower button toggles the menu according to isOpen.
		flower.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(isOpen){
					closeAddLayout();
				}else{
					openAddLayout();
				}

			}

		});
		// Each menu item opens its screen and then closes the menu, so the menu is shut when the
		// user returns.
		addPost.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				StartActivityManager.startAddPostActivity(MainActivity.this);
				closeAddLayout();
			}

		});
		addProduct.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				StartActivityManager.startAddProductionActivity(MainActivity.this);
				closeAddLayout();
			}

		});
		addQuestion.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				StartActivityManager.startAddQuestionListActivity(MainActivity.this);
				closeAddLayout();
			}

		});
		reivewQuestion.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				StartActivityManager.startReviewQuestionListActivity(MainActivity.this);
				closeAddLayout();
			}

		});
		barrageLayout = (FrameLayout) findViewById(R.id.barrage_layout);
		// Sets up the barrage surface before any menu opening can call showBarrage.
		initBarrage();

	}



	/**
	 * The backdrop fades in after a 200 ms delay and becomes visible only when that animation
	 * starts. Each of the four items, after the same delay, flies from the flower's centre to its
	 * slot while growing from 10% to full size, becoming visible as its animation starts. The
	 * barrage is shown last.
	 */
	private void openAddLayout(){
		flower.open();
		AlphaAnimation alpha=new AlphaAnimation(0 ,1);
		alpha.setDuration(200);
		final View v=addLayout;
		alpha.setInterpolator(new AccelerateInterpolator());
		alpha.setAnimationListener( new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

		});
		alpha.setStartOffset(200);
		AnimationSet as =new AnimationSet(false);
		as.addAnimation(alpha);
		v.clearAnimation();
		v.startAnimation(as);//开启透明度动画
		//调整子控件位置
		View[] views=new View[]{addPost,addProduct,addQuestion,reivewQuestion};
		int[] xy =new int[2];

		flower.getLocationOnScreen(xy);
		int cx=xy[0]+flower.getWidth()/2;
		int cy=xy[1]+flower.getHeight()/2;
		int cellW=Utils.dip2px(90);
		int xs=(N13Application.screenWidth-views.length*cellW+Utils.dip2px(40))/2;
		for(int i=0;i<views.length;i++){
			final View child=views[i];
			int x=xs+i*cellW;
			int y= N13Application.screenHeight-Utils.dip2px(100) - add_button_edge;

			// Offset from the centre of slot i to the flower's centre. Animating from (dx,dy) to 0
			// makes the item start over the flower and end at its own place.
			float dx=(cx-x-add_button_edge/2)*1.0f;
			float dy= (cy-y-add_button_edge/2)*1.0f;
			TranslateAnimation ta= new TranslateAnimation(dx,0,dy,0);
			ta.setDuration(200);
			ta.setInterpolator(new AccelerateInterpolator());
			ta.setAnimationListener( new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
					child.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

			});
			ta.setStartOffset(200);


			// Scales around the item's own centre so it grows in place rather than from a corner.
			ScaleAnimation sa= new ScaleAnimation(.1f,1,.1f,1,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
			sa.setStartOffset(200);
			sa.setDuration(200);
			sa.setInterpolator(new AccelerateInterpolator());

			AnimationSet asChild =new AnimationSet(true);
			asChild.addAnimation(sa);
			asChild.addAnimation(ta);
			child.clearAnimation();
			child.startAnimation(asChild);
		}
		isOpen=true;
		showBarrage();
	}
	/**
	 * Reverse of openAddLayout with no start delay: the backdrop fades out and becomes GONE when
	 * done, and each item shrinks back toward the flower, becoming INVISIBLE when done. Barrage
	 * items are cleared and the view hidden right away.
	 */
	private void closeAddLayout() {
		flower.close();
		AlphaAnimation alpha=new AlphaAnimation(1 ,0);
		alpha.setDuration(200);
		final View v=addLayout;
		alpha.setInterpolator(new DecelerateInterpolator());
		alpha.setAnimationListener( new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

		});
		v.clearAnimation();
		v.startAnimation(alpha);//开启透明度动画
		//调整子控件位置
		View[] views=new View[]{addPost,addProduct,addQuestion,reivewQuestion};
		int[] xy =new int[2];

		flower.getLocationOnScreen(xy);
		int cx=xy[0]+flower.getWidth()/2;
		int cy=xy[1]+flower.getHeight()/2;
		int cellW=Utils.dip2px(90);
		int xs=(N13Application.screenWidth-views.length*cellW+Utils.dip2px(40))/2;
		for(int i=0;i<views.length;i++){
			final View child=views[i];
			int x=xs+i*cellW;
			int y= N13Application.screenHeight-Utils.dip2px(100) - add_button_edge;

			float dx=(cx-x-add_button_edge/2)*1.0f;
			float dy= (cy-y-add_button_edge/2)*1.0f;
			TranslateAnimation ta= new TranslateAnimation(0,dx,0,dy);
			ta.setInterpolator(new DecelerateInterpolator());
			ta.setDuration(200);
			ta.setAnimationListener( new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					child.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

			});

			ScaleAnimation sa= new ScaleAnimation(1,.1f,1,.1f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
			sa.setInterpolator(new DecelerateInterpolator());
			sa.setDuration(200);


			AnimationSet asChild =new AnimationSet(true);
			asChild.addAnimation(sa);
			asChild.addAnimation(ta);
			child.clearAnimation();
			child.startAnimation(asChild);
		}
		isOpen=false;
		if(mDanmakuView != null){
			mDanmakuView.removeAllDanmakus();
			mDanmakuView.setVisibility(View.GONE);
		}
	}
	/**
	 * BIND_AUTO_CREATE creates the service if it is not running; the listener is hooked up later
	 * in onServiceConnected.
	 */
	private  void bindPostService(){
		Intent intent = new Intent(this,PostService.class);
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}
	private void unbindPostService(){
		unbindService(serviceConnection);
	}


	/**
	 * 初始化分页视图
	 * setPagingEnabled 不支持左右切换
	 */
	private  void initViewPager(){
		// A limit of 3 with four pages keeps every page alive, so the fragment references taken
		// from the adapter below stay in use while switching tabs.
		viewPager = (CustomViewPager) findViewById(R.id.vPager);

		viewPager.setOffscreenPageLimit(3);
		viewPager.setPagingEnabled(false);
		mainViewPagerAdapter =new MainViewPagerAdapter(getSupportFragmentManager(),this);
		// Fragments come from the adapter so the activity can call them directly for badges,
		// reloads and removals.
		homeFragment = mainViewPagerAdapter.getHomeFragment();
		productFragment = mainViewPagerAdapter.getProductFragment();
		noticeFragment = mainViewPagerAdapter.getNoticeFragment();
		moreFragment = mainViewPagerAdapter.getMoreFragment();

		viewPager.setAdapter(mainViewPagerAdapter);
		//主页选择
		int currentItem=getIntent().getIntExtra("currentItem", 0);
		if(currentItem!=0){
			tabs[0].setBackgroundResource(R.color.action_bar_color);
			tabs[currentItem].setBackgroundResource(R.color.tab_selected);
			currIndex=currentItem;
		}
		viewPager.setCurrentItem(currentItem);
		if(currentItem==1){//观物 opened from an intent loads as a click on its tab does, once the pager has made it
			viewPager.post(new Runnable(){
				public void run(){
					productFragment.reload();
				}
			});
		}
		actionBar.setTitle(tabTitle[currentItem]);
		viewPager.setOnPageChangeListener(new ViewPagerChangeListener());

	}
	/**
	 *  主页下面tab
	 */
	private  void initTextView(){

		tabHome = (RelativeLayout) findViewById(R.id.tabHome);
		tabHomeNotify =(NumberNotifyView) findViewById(R.id.tab_home_notify);
		// Each badge is given a maximum of 9.
		tabHomeNotify.setMax(9);
		tabProduction = (RelativeLayout) findViewById(R.id.tabProduction);
		tabProductionNotify =(NumberNotifyView) findViewById(R.id.tab_production_notify);
		tabProductionNotify.setMax(9);
		tabNotice = (RelativeLayout) findViewById(R.id.tabNotice);
		tabNoticeNotify = (NumberNotifyView) findViewById(R.id.tab_notices_notify);
		tabNoticeNotify.setMax(9);
		tabMore = (RelativeLayout) findViewById(R.id.tabMore);
		tabMoreNotify =(NumberNotifyView) findViewById(R.id.tab_more_notify);
		tabMoreNotify.setMax(9);
		tabHome.setOnClickListener(new ViewPagerItemClickListener(0));
		tabProduction.setOnClickListener(new ViewPagerItemClickListener(1));
		tabNotice.setOnClickListener(new ViewPagerItemClickListener(2));
		tabMore.setOnClickListener(new ViewPagerItemClickListener(3));

		// Order here must match the page numbers given to each ViewPagerItemClickListener.
		tabs = new RelativeLayout[4];
		tabs[0] = tabHome;
		tabs[1] = tabProduction;
		tabs[2] = tabNotice;
		tabs[3] = tabMore;
	}


	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}


	/**
	 * On the home page, tracks the finger's raw Y and resets downY after each move of more than 20
	 * px up or down. The event is always passed on, so touches reach the views normally.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(currIndex==0){
			float dy;
			float y = ev.getRawY();
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				downY = y;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:

				break;
			case MotionEvent.ACTION_MOVE:
				dy = y - downY;
				if (dy < -20) {//手指上移
					downY = y;
				} else if (dy > 20) {//手指下移
					downY = y;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if(isOpen){
				closeAddLayout();
			}else{
				if (System.currentTimeMillis() - exitTime > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次返回到桌面",
							Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					if (!moveTaskToBack(false)) {
						finish();
					}
				}
			}
			// A back key-down is always consumed here, so the base class never handles it.
			flag=true;
		}else{
			flag= super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 主页分页监听
	 */
	public class ViewPagerChangeListener implements  ViewPager.OnPageChangeListener{

		public ViewPagerChangeListener(){
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {


		}

		@Override
		public void onPageSelected(int index) {
			tabs[currIndex].setBackgroundResource(R.color.action_bar_color);
			tabs[index].setBackgroundResource(R.color.tab_selected);
			currIndex = index;
			actionBar.setTitle(tabTitle[currIndex]);
		}
	}
	/**
	 * 主页下面tab点击监听
	 */
	private class  ViewPagerItemClickListener implements View.OnClickListener{

		private int index = 0;

		public ViewPagerItemClickListener(int tabIndex) {
			index = tabIndex;
		}

		@Override
		public void onClick(View v) {
			if(index==0&&currIndex==index){
				homeFragment.backTopAndRefresh();//首页点击时,返回顶部，并且请求数据
	}
			viewPager.setCurrentItem(index,false);
			if(index ==1){//观物
				productFragment.reload();
			}
		}
	}


	@Override
	public void onStatusChangeListener(int current,int total) {
		// Max is set before progress so the current value is measured against the new total.
		progressBar.setMax(total);
		progressBar.setProgress(current);
	}

	@Override
	public void onPostBegin(AddPostStatus status) {
		// The bar appears only for posts with pictures, but onPostEnd hides it either way.
		if(status.picNum>0){
			progressBar.setProgress(0);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPostEnd(AddPostStatus status) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onNoticeReadNumChange(int unreadNum) {
		refreshNoticeNum(unreadNum);
	}
	/**
	 * Unless CurrentUser reports the shown list is full, each id newly accepted by addShowUltPost
	 * gets a tab inserted at the top of the layout. Ids already shown are refused, so repeated
	 * heartbeats do not duplicate tabs. Then the overdue post's tab, if any, blinks and is
	 * removed.
	 */
	private void showUltTab(List<Long> postIds) {

		if(!CurrentUser.isShowFullUltPost()){
			for(Long postId:postIds){
				if(CurrentUser.addShowUltPost(postId)){
					ultPostCount++;
					int ultCount=CurrentUser.getShowUltPostCount();
					// The third argument cycles 0, 1, 2 across tabs in order of addition.
					UltTabView ultTabView = new UltTabView(this,postId,(ultPostCount-1)%3);
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							N13Application.screenWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.topMargin = (ultCount-1) * Utils.dip2px(25)+Utils.dip2px(100);
					layoutParams.leftMargin = N13Application.screenWidth-Utils.dip2px(16);
					ultLayout.addView(ultTabView, 0);
					ultViewMap.put(postId, ultTabView);
				}
			}
		}

		final Long overduePostId = CurrentUser.getOverdueUltPost();

		if(null != overduePostId){
			// Fades 1 to 0 over one second, repeated 10 times with REVERSE, so the tab blinks for
			// 11 runs, about 11 seconds, before onAnimationEnd removes it together with its map
			// and CurrentUser entries.
			Animation animation= new AlphaAnimation(1,0);//透明度动画
			animation.setDuration( 1000 );
			animation.setInterpolator(new LinearInterpolator());
			animation.setRepeatCount(10);
			animation.setRepeatMode(Animation.REVERSE);
			animation.setAnimationListener( new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					UltTabView ultTabView = ultViewMap.get(overduePostId);
					if(null != ultTabView){
						ultLayout.removeView(ultTabView);
						ultViewMap.remove(overduePostId);
						CurrentUser.removeShowUltPost(overduePostId);
					}
				}

			});

			UltTabView tab=ultViewMap.get(overduePostId);
			if(null != tab){
				// setAnimation does not start the animation at once; the invalidate below requests
				// the redraw on which it begins.
				tab.setAnimation(animation);
			}
			ultLayout.invalidate();
		}
	}

	public void setCurrentGallery(Gallery currentGallery){
		this.currentGallery = currentGallery;
	}

	/**
	 * 处理用户等级和体力
	 * 提示恭喜升级
	 */
	private void dealUserLevelAndStrength(Heartbeat heartbeat) {
		// Toasts a congratulation only when both the stored and the new level exist and differ.
		// The new strength and level are then stored and the user saved to cache, which also
		// persists the counts updateUserCount set earlier in the heartbeat path.
		UserLevel userLevel = heartbeat.getUserLevel();
		UserLevel oldUserLevel=CurrentUser.getCurrentUser().getUserLevel();
		if(CheckUtil.isNotNull(oldUserLevel)&&CheckUtil.isNotNull(userLevel)&&!oldUserLevel.getLevel().equals(userLevel.getLevel())){
			Toast.makeText(this, "恭喜你升到"+userLevel.getLevel()+"级\n当前体力上限：" + userLevel.getMaxStrenth()+"\n体力自动增长间隔时间："+userLevel.getStepTime()+"小时", Toast.LENGTH_LONG).show();
		}
		UserStrength newStrength = heartbeat.getUserStrength();
		CurrentUser.changeCurrentUserStrength(newStrength);
		CurrentUser.changeCurrentUserLevel(userLevel);
		CurrentUser.saveUser2Cache();
	}

	/**
	 *更新用户基本信息
	 */
	public void updateUserCount(Heartbeat heartbeat){

		// Changes only the in-memory user; in the heartbeat branch, dealUserLevelAndStrength saves
		// it to cache afterwards.
		User user=CurrentUser.getCurrentUser();
		user.setFollowersCount(heartbeat.getFollowersCount());
		user.setFollowingCount(heartbeat.getFollowingCount());
		user.setPostsCount(heartbeat.getPostsCount());
	}

	@Override
	public void removePost(Long postId) {
		homeFragment.removePost(postId);
	}

	public void refreshMoreUserInfoCount() {

	}

	public HomeFragment getHomeFragment(){
		return homeFragment;
	}
	public ProductFragment getProductFragment(){
		return productFragment;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus && showGuide){
			showGuide();
		}
	}

	public void showGuide(){
		// Builds the guide script as segments joined by '|', each a view id, then text, then a
		// trailing none, up or down; getArrowTextSteps turns it into steps played over the root
		// layout.
		String data = String.format("%s,如此严格的注册流程都被你突破了",R.id.tabHome);
		data = String.format("%s\n看来你也是满拼的(*\u2022\u0300\u3142\u2022\u0301)\u0648,none",data);
		data = String.format("%s|%s,为了防止二次元被破坏",data,R.id.tabHome);
		data = String.format("%s\n为了保护二次元的和平",data);
		data = String.format("%s\n贯彻爱与真实的邪恶",data);
		data = String.format("%s\n可爱又迷人的小九在此 (●′ω`●)",data);
		data = String.format("%s\n希望你在第九次元玩的开心",data);
		data = String.format("%s\n嗯，嗯，握抓拉钩 (\u0e05\u00b4\u03c9`\u0e05),none",data);
		data = String.format("%s|%s,如果有想吐槽或者建议的话\n请在这里面的意见反馈告知小九\n帮助我们进步",data,R.id.tabMore);
		data = String.format("%s\n(\uff61\u25d5\u0e3a\u02c7\u03b5 \u02c7\u25d5\u0e3a\uff61\uff09,down",data);
		data = String.format("%s|%s,这里有很多兴趣组成的次元\n看到感兴趣的要加入进去呀\n(..•˘_˘•..),up",data, R.id.tab_dimension);
		data = String.format("%s|%s,最后来这里发个帖子\n与小伙伴们打声招呼吧\n๑乛◡乛๑ ,down", data, R.id.flower);

		List<ArrowTextView.ArrowText[]> steps = getArrowTextSteps(data);

		FrameLayout root = (FrameLayout) findViewById(R.id.activity_main_framelayout);
		playArrowTextSteps(steps, root);
		// Clearing the flag and storing 0 stops the guide from showing again, here and in later
		// launches.
		showGuide = false;
		saveGuideConfig(GUIDE_KEY,0);
	}

	public void showBarrage(){

		// The view is shown at once, and 500 ms later its items are rebuilt from CurrentUser's
		// barrage list; a null or empty list leaves it empty.
		mDanmakuView.setVisibility(View.VISIBLE);
		mDanmakuView.postDelayed(new Runnable(){
			@Override
			public void run() {
				List<Barrage> barrageList = CurrentUser.getBarrageList();

				if(barrageList != null && barrageList.size() > 0){
					mDanmakuView.removeAllDanmakus();
					BaseDanmaku danmu;
					for(Barrage barrage:barrageList){
						// Entries whose type the factory cannot create, or which have neither text
						// nor lines, are skipped. Text takes priority over lines.
						danmu = DanmakuFactory.createDanmaku(barrage.getType());
						if(danmu == null){
							continue;
						}

						String text = barrage.getText();
						if(CheckUtil.isNotNull(text)){
							danmu.text = barrage.getText();
						}else{
							String[] lines = barrage.getLines();
							if(lines == null || lines.length <= 0){
								continue;
							}
							danmu.lines = lines;
						}

						danmu.padding = 5;
						danmu.priority = 0;
						// Each item is timed relative to the view's current time so it appears
						// barrage.getTime() after now.
						danmu.time = mDanmakuView.getCurrentTime() + barrage.getTime();
						// Scales text size by display density minus 0.6, e.g. size 20 at density 3
						// becomes 20 × 2.4 = 48.
						danmu.textSize = barrage.getTextSize() * (mParser.getDisplayer().getDensity() - 0.6f);
						danmu.textColor = barrage.getTextColor();
						mDanmakuView.addDanmaku(danmu);
					}

				}
			}
		},500);
	}


	/**
	 * Putting the surface on top with a translucent format lets items draw over the UI with a
	 * see-through background. It is prepared with an empty parser and starts playing as soon as it
	 * is ready.
	 */
	private void initBarrage() {
		mDanmakuView =(DanmakuSurfaceView) findViewById(R.id.sv_danmaku);
		mDanmakuView.setZOrderOnTop(true);
		mDanmakuView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(-1, 3);
		if (mDanmakuView != null) {
			mParser = createParser(null);

			mDanmakuView.setCallback(new DrawHandler.Callback() {
				@Override
				public void updateTimer(DanmakuTimer timer) {
				}

				@Override
				public void prepared() {
					mDanmakuView.start();
				}
			});
			mDanmakuView.prepare(mParser);
			mDanmakuView.enableDanmakuDrawingCache(true);
		}
	}

	/**
	 * With no stream, returns a parser that yields an empty Danmakus, so the view starts blank and
	 * showBarrage adds items later. With a stream, loads it with the Bili loader; a data error is
	 * only printed, and whatever the loader holds is still parsed.
	 */
	private BaseDanmakuParser createParser(InputStream stream) {

		if (stream == null) {
			BaseDanmakuParser parser =  new BaseDanmakuParser() {

				@Override
				protected Danmakus parse() {
					return new Danmakus();
				}
			};
			return parser;
		}

		ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

		try {
			loader.load(stream);
		} catch (IllegalDataException e) {
			e.printStackTrace();
		}
		BaseDanmakuParser parser = new BiliDanmukuParser();
		IDataSource<?> dataSource = loader.getDataSource();
		parser.load(dataSource);
		return parser;

	}
}
