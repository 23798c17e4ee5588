/*
 * Shows a user's profile header above a pull-to-refresh list of that user's posts, and lets the
 * avatar be replaced through a pick-or-shoot, crop and upload flow. Posts load through
 * TimelineBusiness with this activity as the listener, and a Timeline object backs the
 * PostListAdapter. The status field tracks whether the header and first posts are on screen. It
 * decides when the header is added and when the full-screen loading bar and the footer spinner are
 * removed. Avatar results come back in onActivityResult and are uploaded by getImageToView, which
 * redraws the header on success.
 */
package com.zaldara.gundam.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.EntityMap.EntityMap;
import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.interfaces.IListRemovePostInterface;
import com.zaldara.gundam.adapter.PostListAdapter;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.TimelineBusiness;
import com.zaldara.gundam.business.interfaces.ITimelineListener;
import com.zaldara.gundam.domain.Timeline;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.network.ImageUploader;
import com.zaldara.gundam.system.SystemConstants;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.ImageUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.view.UserInfoView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

//用户详情界面
public class UserInfoActivity extends BaseActivity implements
		ITimelineListener, PullToRefreshBase.OnRefreshListener2<ListView>, ICreateTempImage,IListRemovePostInterface {

	private UserInfoView userInfoView;
	private Long homeUserId = null;
	private Timeline timeline;
	private PostListAdapter adapter;
	private PullToRefreshListView pullView;
	private ProgressDialog loading;
	private String tempImagePath;
	private ListView refreshableView;
	FrameLayout rootView;
	private View footer;
	ProgressBar loadingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views and the timeline are built before BaseActivity's onCreate. The first load comes
		// last because it needs the timeline made in initMyselfView.
		setContentView(R.layout.activity_user_info);
		initMyselfData();
		initMyselfView();
		super.onCreate(savedInstanceState);
		getLatestPosts();
	}

	protected void initMyselfData() {
		// -1 marks a missing extra; homeUserId then stays null.
		long tmp = getIntent().getLongExtra("UserId", -1);
		if (tmp != -1) {
			homeUserId = tmp;
		}
	}

	/**
	 * Progress states: 0 means neither header nor posts are shown yet. 1 means the header came
	 * from the EntityMap cache but posts are still loading. 2 means both are on screen and the
	 * loading views are gone.
	 */
	final int STATUS_HAVE_NOT_POST=0;
	final int STATUS_HAVE_NOT_COMMENT=1;
	final int STATUS_HAVE_BOTH=2;
	int status=0;
	protected void initMyselfView() {
		rootView = (FrameLayout) findViewById(R.id.post_info_root);
		pullView = (PullToRefreshListView) findViewById(R.id.userInfo_pullRefreshScrollview);
		pullView.setOnRefreshListener(this);
		loadingBar=(ProgressBar) rootView.findViewById(R.id.loading_bar);
		refreshableView=pullView.getRefreshableView();
		refreshableView.setDivider(null);
		LayoutInflater inflater = LayoutInflater.from(this);
		userInfoView = (UserInfoView) inflater.inflate(R.layout.user_info_top, null);
		// When the user is already cached, the header is shown at once, the full-screen bar is
		// hidden and a small spinner footer stands in for the pending posts. Otherwise the header
		// waits for the first successful load.
		if(homeUserId != null && EntityMap.getUser(homeUserId)!=null){
			status=STATUS_HAVE_NOT_COMMENT;
			userInfoView.reload(EntityMap.getUser(homeUserId));
			refreshableView.addHeaderView(userInfoView);
		}
		if(status==STATUS_HAVE_NOT_COMMENT){
			loadingBar.setVisibility(View.INVISIBLE);
			View loading=inflater.inflate(R.layout.progress_bar_round_loading_small, null);
			refreshableView.addFooterView(loading);
			footer=loading;
		}
		// The timeline key is "UserId" plus the id, e.g. id 42 gives "UserId42".
		timeline = new Timeline("UserId"+homeUserId,false);
		adapter = new PostListAdapter(this, R.layout.post_list_item,
				timeline);
		pullView.setAdapter(adapter);
	}
	@Override
	public void
	onErrorResponse(VolleyError error){
		// The catch blocks below call this with null when a request cannot be built or sent. The
		// dialog, the refresh indicator and the loading views are cleared before the error is
		// passed on to BaseActivity.
		if(loading != null){
			loading.cancel();
		}
		if(pullView!=null){
			pullView.onRefreshComplete();
			loadingComplete();
		}
		super.onErrorResponse(error);
	}

	@Override
	public void getLatestPostsListener(BusinessResult result, List<Long> posts) {
		loadingComplete();
		if (result.isSuccess()) {
			// Status 0 means initMyselfView added no cached header, so the header is added on the
			// first success. A failed first load leaves status 0, and the next success adds it.
			if(status==STATUS_HAVE_NOT_POST){
				userInfoView.reload(EntityMap.getUser(homeUserId));
				refreshableView.addHeaderView(userInfoView);
				status=STATUS_HAVE_BOTH;
			}
			if (CheckUtil.isNotNull(posts)) {
				timeline.addLastestPosts(posts);
				adapter.notifyDataSetChanged();
			}
			userInfoView.reload(EntityMap.getUser(homeUserId));
		} else {
			Toast.makeText(this, result.getFullMessage(), Toast.LENGTH_SHORT).show();
		}
		if(refreshableView.getFooterViewsCount()>0){
			refreshableView.removeFooterView(footer);
			footer = null;
		}
		pullView.onRefreshComplete();
	}
	private void loadingComplete(){
		// The removals run only until both header and posts are shown. From status 1 the state
		// moves to 2. Status 0 is left for getLatestPostsListener to advance after it adds the
		// header.
		if(status!=STATUS_HAVE_BOTH){
			if(refreshableView.getFooterViewsCount()>0){
				refreshableView.removeFooterView(footer);
				footer = null;
			}
			rootView.removeView(loadingBar);
			if(status==STATUS_HAVE_NOT_COMMENT){
				status=STATUS_HAVE_BOTH;
			}
		}
	}
	private void getLatestPosts(){
		try {
			User user = CurrentUser.getCurrentUser();

			TimelineBusiness.getLatestHomePosts(this,
					timeline.getLatestHomeRequest(user.getUserId(), homeUserId));
		} catch (Exception e) {
			onErrorResponse(null);
		}
	}

	@Override
	public void getOrderPostsListener(BusinessResult result, List<Long> posts) {
		if (result.isSuccess()) {
			timeline.addOlderPosts(posts);
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, result.getFullMessage(), Toast.LENGTH_SHORT).show();
		}
		pullView.onRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getLatestPosts();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		try {
			User user = CurrentUser.getCurrentUser();
			TimelineBusiness.getOlderHomePosts(this,
					timeline.getOlderHomeRequest(user.getUserId(), homeUserId));
		} catch (Exception e) {
			onErrorResponse(null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A resultCode of 0 is Activity.RESULT_CANCELED, so cancelled picks, crops and camera
		// shots are ignored. Codes 1 (photo picker) and 3 (camera) both forward the image to the
		// crop screen under request code 2, and the result of code 2 is uploaded.
		if (resultCode != 0) {
			switch (requestCode) {
			case 1:// photo
				StartActivityManager.startImageCutActivity(this,
						2,
						data.getStringArrayListExtra("photos").get(0),1);
				break;
			case 2:// image cut
				if (data != null) {
					if(CheckUtil.isNull(loading)){
						// The progress dialog is created once and reused for later uploads; the
						// upload callbacks cancel it.
						loading= ProgressDialog.show(this,"","修改中,请稍后...");
					}else{
						loading.show();
					}
					getImageToView(data);
				}
				break;
			case 3:// camera
				// This uses the path stored by createTempImagePath, so that method must have run
				// before the camera was launched.
				StartActivityManager.startImageCutActivity(this,
						2,
						tempImagePath,1);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();

		if (extras != null) {
			// The cropped image arrives as bytes under the "data" extra and is decoded to a Bitmap
			// for upload.
			byte[] bytes = extras.getByteArray("data");
			final Bitmap avatarBitmap = ImageUtil.backgroundFromBytes(bytes);
			User user=CurrentUser.getCurrentUser();
			try {
				ImageUploader.uploadAvatar(user,avatarBitmap, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// The response is parsed as JSON. On success its "data" field is the
							// new icon key, which is stored on the current user and saved to the
							// cache before the header and list are redrawn.
							avatarBitmap.recycle();
							JSONTokener jsonParser = new JSONTokener(
									responseInfo.result);
							JSONObject resultJson = (JSONObject) jsonParser.nextValue();
							BusinessResult result = new BusinessResult(resultJson);
							if (result.isSuccess()) {
								String imageKey = resultJson.getString("data");
								User user = CurrentUser.getCurrentUser();
								user.setUserIcon(imageKey);
								CurrentUser.changeCurrentUser(user);
								CurrentUser.saveUser2Cache();
								userInfoView.reload(user);
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(UserInfoActivity.this, "修改头像失败", Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							Log.e("serviceLog", "uploadPic.onSuccess exception " + e.getMessage(), e);
						}
						// Cancelled after the try block, so the dialog closes even when parsing
						// throws.
						loading.cancel();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						loading.cancel();
					}
				});
			} catch (Exception ex) {
				Log.e("ServiceLog", "上传头像发生异常", ex);
				Toast.makeText(this, "网络链接异常", Toast.LENGTH_LONG).show();
				loading.cancel();
			}
		}
	}

	@Override
	public String createTempImagePath() {
		// Creates the camera cache directory if needed and names the file by the current time in
		// milliseconds. The full path is kept in the field for the camera result in
		// onActivityResult.
		String tempImagePath=SystemConstants.SAVE_FILE_PATH+"/9dii/cache/images"+"/camera";
		File file = new File(tempImagePath);
		file.mkdirs();
		this.tempImagePath=tempImagePath+"/"+new Date().getTime();
		return this.tempImagePath;
	}

	public Context getContext() {
		return this;
	}
@Override
protected void onDestroy() {
	super.onDestroy();
	adapter.clear();
}
	@Override
	public void onResume() {
		// The header is redrawn from CurrentUser only on the user's own profile. This way changes
		// made on other screens, such as a new avatar, show on return.
		if(homeUserId != null && homeUserId.equals(CurrentUser.getUserId())){
			userInfoView.reload(CurrentUser.getCurrentUser());
			adapter.notifyDataSetChanged();
		}
		super.onResume();
		
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void finish() {
		super.finish();
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}

	@Override
	public void removePost(Long postId) {
		timeline.removePost(postId);
		User user=CurrentUser.getCurrentUser();
		// The current user's post count is lowered by one before the header is redrawn from
		// EntityMap.
		user.setPostsCount(user.getPostsCount()-1);
		userInfoView.reload(EntityMap.getUser(homeUserId));
		adapter.notifyDataSetChanged();
	}
}
