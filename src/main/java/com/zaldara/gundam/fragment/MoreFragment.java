/*
 * Builds the account page: it shows the signed-in user's profile and counts from CurrentUser,
 * opens other screens on taps, checks for app updates through Umeng and signs the user out. One
 * ProgressDialog field is shared by the update check and sign-out; each shows it and the matching
 * callback cancels it. Sign-out asks for confirmation, then calls AccountBusiness.logout with this
 * fragment as listener. A server reply, a server error and a thrown exception all end in the same
 * local logout, which clears CurrentUser and restarts at LoginActivity. onResume redraws the
 * profile and asks MainActivity to refresh its badge counts, so the fragment assumes a
 * MainActivity host.
 */
package com.zaldara.gundam.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.BaseActivity;
import com.zaldara.gundam.activity.LoginActivity;
import com.zaldara.gundam.activity.MainActivity;
import com.zaldara.gundam.activity.PushNoticeSettingActivity;
import com.zaldara.gundam.activity.StartActivityManager;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.business.AccountBusiness;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.interfaces.ILogoutListener;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.text.SpanFactory;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.CountUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.util.Utils;
import com.zaldara.gundam.view.AvatarImageView;
import com.zaldara.gundam.view.NumberNotifyView;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class MoreFragment extends Fragment implements	ILogoutListener {
	/**
	 * Kept so initView and initListener can look up child views after inflation.
	 */
	private View rootView;
	private AvatarImageView avatar;
	private TextView nickName;
	private TextView sign;
	private TextView postCount;
	private TextView followingCount;
	private TextView followersCount;
	private RelativeLayout followersCountLayout;
	private RelativeLayout userInfo;
	private LinearLayout dailyTask;
	private LinearLayout hotPost;
	private LinearLayout searchFriends;
	private LinearLayout searchDimensions;
	private LinearLayout updatePassword;
	private LinearLayout pushNoticeSetting;
	private LinearLayout checkUpdate;
	private LinearLayout invitationcode;
	private LinearLayout suggest;
	private LinearLayout logout;
	private NumberNotifyView tabFollowersNotify;
	private NumberNotifyView dailyTaskNotify;
	private ProgressDialog loading;
	/**
	 * Ensures the Umeng listener and auto-popup setting are registered only once per fragment
	 * instance, however often the update row is tapped.
	 */
	private boolean isSetUmengUpdateAgent = false;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_more, container, false);
		
		initView();	
		initListener();
		return rootView;
	}

	private void initView() {

		userInfo = (RelativeLayout) rootView.findViewById(R.id.user_info);
		
		
		// Profile values are read here at creation and again in onResume, so edits made elsewhere
		// show up when the page returns.
		User user = CurrentUser.getCurrentUser();
		avatar = (AvatarImageView) rootView.findViewById(R.id.avatar);
		nickName = (TextView) rootView.findViewById(R.id.nick_name);
		nickName.setText(user.getNickName());
		sign = (TextView) rootView.findViewById(R.id.sign);
		String signStr = user.getSign();
		// A null sign leaves the field blank instead of showing stale text.
		if(CheckUtil.isNotNull(signStr)){
			sign.setText(signStr);
		}else{
			sign.setText("");
		}
		
		postCount = (TextView) rootView.findViewById(R.id.post_count);
		// Each count is formatted and put on a line above its label, then styled by SpanFactory;
		// refreshCount repeats the same three calls.
		SpanFactory.setCountSpan4Userinfo(CountUtil.getCountText(user.getPostsCount())+"\n动态",postCount);
		followingCount = (TextView) rootView.findViewById(R.id.following_count);
		SpanFactory.setCountSpan4Userinfo(CountUtil.getCountText(user.getFollowingCount())+"\n关注",followingCount);
		followersCount = (TextView) rootView.findViewById(R.id.followers_count);
		followersCountLayout = (RelativeLayout) rootView.findViewById(R.id.followers_count_layout);
		SpanFactory.setCountSpan4Userinfo(CountUtil.getCountText(user.getFollowersCount())+"\n粉丝",followersCount);
		dailyTask = (LinearLayout) rootView.findViewById(R.id.daily_task);
		hotPost = (LinearLayout) rootView.findViewById(R.id.hot_post);
		searchFriends = (LinearLayout) rootView.findViewById(R.id.search_friends);
		searchDimensions = (LinearLayout) rootView.findViewById(R.id.search_dimension);
		updatePassword = (LinearLayout) rootView.findViewById(R.id.update_password);
		pushNoticeSetting = (LinearLayout) rootView.findViewById(R.id.push_notice_setting);
		checkUpdate = (LinearLayout) rootView.findViewById(R.id.check_update);
		suggest = (LinearLayout) rootView.findViewById(R.id.suggest);
		logout = (LinearLayout) rootView.findViewById(R.id.logout);
		tabFollowersNotify = (NumberNotifyView) rootView.findViewById(R.id.tab_followers_notify);
		// Both badge views get the same maximum of 9.
		tabFollowersNotify.setMax(9);
		dailyTaskNotify = (NumberNotifyView) rootView.findViewById(R.id.daily_task_notify);
		dailyTaskNotify.setMax(9);
		
		invitationcode = (LinearLayout) rootView.findViewById(R.id.invitationcode);

	}
	
	private void initListener() {
		userInfo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				StartActivityManager.startUserDetailActivity(getActivity(),CurrentUser.getUserId());

			}
			
		});

		dailyTask.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				StartActivityManager.startDailyTask(getActivity());
			}
		});
		
		hotPost.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				StartActivityManager.startHotPost(getActivity());
			}
		});
		
		searchFriends.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				StartActivityManager.startHotUserActivity(getActivity());
			}
		});
		
		searchDimensions.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				StartActivityManager.startHotDimensionActivity(getActivity());
			}
		});
		updatePassword.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				StartActivityManager.startUpdatePasswordActivity(getActivity());
			}
		});
		
		pushNoticeSetting.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), PushNoticeSettingActivity.class));
				// The transition is applied right after startActivity so it affects the screen
				// just launched.
				PendingTransitionUtil.doPendingTransition(getActivity(), PendingTransitionUtil.TRANSITION_RIGHT_IN);
			}
		});
		
		checkUpdate.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(!isSetUmengUpdateAgent){
					isSetUmengUpdateAgent = true;
					// Auto-popup is off so the listener below decides whether to show the dialog
					// or a toast.
					UmengUpdateAgent.setUpdateAutoPopup(false);
					UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
						@Override  
				        public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
				            // The dialog was shown before forceUpdate, so every returned status
				            // cancels it; statuses other than 0, 1 and 3 do nothing else.
				            loading.cancel();
				            switch (updateStatus) {
					           	case 0: // has update
					           		// The application context is used because the callback may run
					           		// after this fragment is gone.
					           		UmengUpdateAgent.showUpdateDialog(N13Application.getContext(), updateInfo);
						            break;
					           case 1: // has no update
					           		Toast.makeText(N13Application.getContext(), "当前已是最新版本", Toast.LENGTH_LONG).show();
					           		break;
					           case 3: // time out
					        	   	Toast.makeText(N13Application.getContext(), "网络链接异常", Toast.LENGTH_LONG).show();
						           	break;
				            }
				        }    
					});
				}
				// The shared dialog is created on first use and reused afterwards; the message is
				// reset each time because sign-out may have changed it.
				if(CheckUtil.isNull(loading)){
					loading = ProgressDialog.show(getContext(), "", "检查更新...");
				}else{
					loading.setMessage("检查更新...");
					loading.show();
				}
				// Starts the check; the result arrives later through the listener registered
				// above.
				UmengUpdateAgent.forceUpdate(N13Application.getContext());
			}
		});
		
		suggest.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				StartActivityManager.startSuggestActivity(getActivity());
			}
		});
		
		logout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity())
								.setTitle("")
								.setMessage("确定退出此账号？")
								.setPositiveButton("是",
													new DialogInterface.OnClickListener(){
														@Override
														public void onClick(DialogInterface dialog,
																			int which) {
															// Same reuse rule as the update check, with the
															// sign-out message.
															if(CheckUtil.isNull(loading)){
																loading = ProgressDialog.show(getContext(), "", "正在退出...");
															}else{
																loading.setMessage("正在退出...");
																loading.show();
															}
															User user = CurrentUser.getCurrentUser();
															try{

															
																// Success and server error both come back through
																// logoutListener or onErrorResponse, and both lead
																// to logout().
																AccountBusiness.logout(MoreFragment.this, user.getUserId());

																
															}catch(Exception e){
																
																Log.e("activityLog", "注销登录调用服务器发生异常，采取离线注销",e);
																// If the call itself throws, the user is signed out
																// locally without waiting for the server.
																logout();
															}
															
														}})
														.setNegativeButton("否", null).show();
														
																											
			}
		});
		
		followersCountLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Resets the new-follower counter and badge before opening the followers list.
				clearFollowersNotifyNum();
				StartActivityManager.startFollowersActivity(getActivity(),CurrentUser.getUserId());
				
			}
			
		});
		
		followingCount.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				StartActivityManager.startFollowingActivity(getActivity(),CurrentUser.getUserId());

			}
			
		});
		
		postCount.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				StartActivityManager.startUserPostActivity(getActivity(), CurrentUser.getUserId());
				
			}
			
		});
		invitationcode.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				StartActivityManager.startInvitationCodeActivity(getActivity());
			}
			
		});
	}

	public Context getContext() {
		return getActivity();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if(loading!=null){
			loading.cancel();
		}
		// A server error still signs the user out locally.
		Log.e("activityLog", "onErrorResponse注销登录调用服务器发生异常，采取离线注销");
		logout();
	}

	@Override
	public void logoutListener(BusinessResult result) {
		// The result is not examined: any reply counts as signed out.
		logout();
	
	}

	private void logout(){
		loading.cancel();
		User user = CurrentUser.getCurrentUser();
		// With no current user, nothing happens and the page stays open.
		if(user!=null){
			CurrentUser.logout();
			Intent intent = new Intent(getActivity(), LoginActivity.class);
		    // NEW_TASK with CLEAR_TASK drops the whole back stack, so the login screen becomes the
		    // only activity.
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    // The signed-out user's email goes to LoginActivity under this extra key.
		    intent.putExtra("com.zaldara.android.login.extra.EMAIL", user.getEmail());
			startActivity(intent);
			getActivity().finish();
		}
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		refreshCount();
		// The cast requires a MainActivity host; any other host throws ClassCastException here.
		MainActivity mainActivity = (MainActivity)getActivity();
		mainActivity.refreshMoreNum();
		
		User user = CurrentUser.getCurrentUser();
		// Rank and star are both derived from the same user level.
		avatar.setRank(Utils.rankOfLevel(user.getLevel()));
		avatar.setStar(Utils.starOfLevel(user.getLevel()));
		avatar.setAvatarImageByIconKey(user.getUserIcon());
		avatar.invalidate();
		nickName.setText(user.getNickName());
		String signStr = user.getSign();
		if(CheckUtil.isNotNull(signStr)){
			sign.setText(signStr);
		}else{
			sign.setText("");
		}
	}

	public void refreshCount(){
		User user = CurrentUser.getCurrentUser();
		SpanFactory.setCountSpan4Userinfo(CountUtil.getCountText(user.getPostsCount())+"\n动态",postCount);
		SpanFactory.setCountSpan4Userinfo(CountUtil.getCountText(user.getFollowingCount())+"\n关注",followingCount);
		SpanFactory.setCountSpan4Userinfo(CountUtil.getCountText(user.getFollowersCount())+"\n粉丝",followersCount);
	}
	
	/**
	 * Sets the follower badge and redraws the counts in the same call.
	 */
	public void refreshFollowersNotifyNum(int num){
		tabFollowersNotify.setNum(num);
		refreshCount();
	}
	
	public void refreshTaskCount(){
		// Reads the task count from the static field on CurrentUser.
		dailyTaskNotify.setNum(CurrentUser.tasksCount);
	}
	
	public void clearFollowersNotifyNum(){
		MainActivity mainActivity = (MainActivity)getActivity();
		// The static counter is zeroed first so MainActivity's refresh reads 0.
		CurrentUser.followerCount = 0;
		mainActivity.refreshMoreNum();
	}

	@Override
	public void onTokenError(BusinessResult result) {

		loading.cancel();
		// A token error signs out through the hosting BaseActivity rather than this fragment's own
		// logout; nothing happens if the fragment is detached.
		BaseActivity activity = (BaseActivity)getActivity();
		if(activity!=null){
			activity.logout();
		}
		
	}

}
