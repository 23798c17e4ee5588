/*
 * Renders each User as a list row with avatar, nickname, an optional signature, like rate,
 * follower count and a relationship button, and also acts as the callback for the follow, unfollow
 * and unblock requests that the button starts. A click calls RelationshipBusiness with this
 * adapter as listener. The callbacks then update the affected User, redraw the list with
 * notifyDataSetChanged, adjust the current user's following count in EntityMap and show a result
 * toast. The from code chosen at construction only selects the analytics label sent with a follow.
 */
package com.zaldara.gundam.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.EntityMap.EntityMap;
import com.zaldara.gundam.R;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.RelationshipBusiness;
import com.zaldara.gundam.business.interfaces.IFollowingListener;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.CountUtil;
import com.zaldara.gundam.util.Utils;
import com.zaldara.gundam.view.AvatarImageView;
import com.zaldara.gundam.view.LikeRateTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UserListAdapter extends ArrayAdapter<User> implements IFollowingListener {
	
	
	/**
	 * Codes for the screen hosting the list, used only to label the follow analytics event; the
	 * default 0 means no event is sent.
	 */
	public static final int FROM_HOT_USER = 1;
	public static final int FROM_DIMENSION_USER = 2;
	public static final int FROM_FOLLOWERS = 3;
	public static final int FROM_FOLLOWING = 4;
	public static final int FROM_NUDGERS = 5;
	public static final int FROM_SEARCH_USER = 6;
	
	private final Context context;
	private int resource;
	/**
	 * Starts true; when set false the relationship button is hidden on every row.
	 */
	private boolean showRelactionship;
	private int from=0;
	/**
	 * Passes from as 0, so follows made through this adapter log no analytics event.
	 */
	public UserListAdapter(Context context, int textViewResourceId) {
		this(context, textViewResourceId, 0);
	}	
	
	public UserListAdapter(Context context, int textViewResourceId, int from) {
		super(context, textViewResourceId);
		this.context = context;
		this.resource = textViewResourceId;
		this.from = from;
		this.showRelactionship=true;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view;
		if(convertView!=null){
			view = convertView;
		}else{
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(resource, null);// 实例化view对象
		}
		final User user = getItem(position);
		AvatarImageView iconImage = (AvatarImageView) view.findViewById(R.id.item_image);
		// Rank badge and star count are both derived from the same user level.
		iconImage.setRank(Utils.rankOfLevel(user.getLevel()));
		iconImage.setStar(Utils.starOfLevel(user.getLevel()));
		iconImage.setAvatarImageByIconKey(user.getUserIcon());
		
		TextView userName = (TextView) view.findViewById(R.id.item_title);
		userName.setText(user.getNickName());
		TextView sign = (TextView) view.findViewById(R.id.sign);		
		String signStr = user.getSign();
		// A missing signature uses GONE, so the row collapses instead of keeping an empty line;
		// the visibility is set in both branches because recycled rows keep the previous state.
		if(CheckUtil.isNotNull(signStr)){
			sign.setText(signStr);
			sign.setVisibility(View.VISIBLE);
		}else{
			sign.setVisibility(View.GONE);
		}
		LikeRateTextView likeRateTextView = (LikeRateTextView)view.findViewById(R.id.like_rate);
		likeRateTextView.setLikeRate(user.getLikeRate());
		TextView followersCount = (TextView)view.findViewById(R.id.followers_count);
		followersCount.setText("粉丝："+CountUtil.getCountText(user.getFollowersCount()));
		final User currentUser = CurrentUser.getCurrentUser();
		ImageView followBt = (ImageView)view.findViewById(R.id.following_image);
		// Assumes a logged-in current user, since its id is read unconditionally; the button is
		// hidden on the current user's own row.
		if(showRelactionship&&!currentUser.getUserId().equals(user.getUserId())){
			followBt.setVisibility(View.VISIBLE);
			// These Boolean values are unboxed by the && below, so they must be non-null when the
			// row is not blocked.
			Boolean isFollowingHe = user.getFollowHe();
			Boolean isFollowedByHe = user.getFollowMe();
			boolean isBlackHe = user.isBlackHe();
			// The checks run in priority order: blocked wins, then mutual follow, then one-way
			// follow. For example, followHe true and followMe false shows icon_attention and a
			// click asks to unfollow.
			if (isBlackHe){
				followBt.setImageResource(R.drawable.icon_unblock);
				bindUnBlackSomeOne(followBt,user);
			}else if (isFollowingHe && isFollowedByHe) {
				followBt.setImageResource(R.drawable.icon_arrow);
				bindUnfollowingSomeOne(followBt,user);
			} else if (isFollowingHe) {
				followBt.setImageResource(R.drawable.icon_attention);
				bindUnfollowingSomeOne(followBt,user);
			} else {
				followBt.setImageResource(R.drawable.icon_addattention);
				// Every branch installs its own listener, replacing the one left on a recycled
				// view by a different row.
				followBt.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try{
							// The user is marked followed before the request, so the next redraw
							// after the callback shows the followed icon.
							user.setFollowHe(true);
							RelationshipBusiness.followingSomeOne(UserListAdapter.this, 
									currentUser.getUserId(), user);
							// A nonzero code outside the listed constants still sends the event,
							// with an empty map.
							if (from != 0) {
								Map<String, String> map = new HashMap<String, String>();
								if (from == FROM_HOT_USER) {
									map.put("from", "热门用户页面");
								} else if (from == FROM_DIMENSION_USER) {
									map.put("from", "次元用户页面");
								} else if (from == FROM_FOLLOWERS) {
									map.put("from", "粉丝页面");
								} else if (from == FROM_FOLLOWING) {
									map.put("from", "关注页面");
								} else if (from == FROM_NUDGERS) {
									map.put("from", "助推者页面");
								} else if (from == FROM_SEARCH_USER) {
									map.put("from", "搜索用户页面");
								}
								MobclickAgent.onEvent(
										N13Application.getContext(),
										"followingSomeOne", map);
							}
						}catch(Exception ex){
							Log.e("activityLog", "SearchUserListAdapter following request exception "+ex.getMessage(),ex);
						}

					}
				});
			}
		}else{
			followBt.setVisibility(View.GONE);
		}

		return view;
	}
	/**
	 * The click opens a confirmation dialog first. Confirming marks the user unfollowed at once; a
	 * synchronous exception restores the flag here, and a failed response restores it in
	 * unfollowSomeone.
	 */
	private void bindUnfollowingSomeOne(ImageView followBt,final User user){
		followBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context)
				.setTitle("")
				.setMessage(R.string.message_unfollowing)
				.setPositiveButton(R.string.unfollowing,
						new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								final User currentUser = CurrentUser.getCurrentUser();
								try{
									user.setFollowHe(false);
									RelationshipBusiness.unFollowingSomeOne(UserListAdapter.this,
											currentUser.getUserId(), user);

								}catch(Exception ex){
									user.setFollowHe(true);
									Log.e("activityLog", "SearchUserListAdapter unfollowing request exception "+ex.getMessage(),ex);									
								}							
							}
						}).setNegativeButton(R.string.no, null).show();
			}
		});
	}
	
	/**
	 * Unblocks without confirmation; the blocked flag is cleared only when unBlackSomeOne reports
	 * success.
	 */
	private void bindUnBlackSomeOne(ImageView followBt,final User user){
			followBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
               try{
            	   RelationshipBusiness.unBlackSomeOne(UserListAdapter.this, CurrentUser.getUserId(),user);
               }catch(Exception ex){
            	   Log.e("activityLog", "解除黑名单发生异常",ex);	
               }
			}
		});
	}

	/**
	 * Left empty because this adapter starts no block request.
	 */
	@Override
	public void onBlackSomeOne(BusinessResult businessResult, User blackedUser) {
		
	}

	@Override
	public void unBlackSomeOne(BusinessResult businessResult,
			User unBlackedUser) {
		// Clearing the flag and redrawing switches the row from the unblock icon to the follow
		// states.
		if(businessResult.isSuccess()){
			unBlackedUser.setBlackHe(false);
			this.notifyDataSetChanged();
		}
		Toast.makeText(context,
				"解除黑名单"+(businessResult.isSuccess()?"成功":"失败"),
				Toast.LENGTH_SHORT).show();
	}
	

	@Override
	public void onErrorResponse(VolleyError error) {
		// The toast is shown only when a context is present.
		if (context != null) {
			Toast.makeText(context, "网络链接异常", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onFollowingSomeOne(BusinessResult businessResult, User followingUser) {
		// On success the current user's cached following count goes up by one, for example 10
		// becomes 11, and is stored back through EntityMap.putUser.
		if(businessResult.isSuccess()){
			this.notifyDataSetChanged();
			User user = CurrentUser.getCurrentUser();
			user.setFollowingCount(user.getFollowingCount()+1);
			EntityMap.putUser(user);
		}
		Toast.makeText(context, 
				"关注"+(businessResult.isSuccess()?"成功":"失败"),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void unfollowSomeone(BusinessResult businessResult, User followingUser) {
		if(businessResult.isSuccess()){
			this.notifyDataSetChanged();
			User user = CurrentUser.getCurrentUser();
			user.setFollowingCount(user.getFollowingCount()-1);
			EntityMap.putUser(user);
		}else if(followingUser!=null){
			followingUser.setFollowHe(true);
			this.notifyDataSetChanged();
		}
		Toast.makeText(context, 
				"取消关注"+(businessResult.isSuccess()?"成功":"失败"),
				Toast.LENGTH_SHORT).show();
	}		
	
	@Override
	public void onTokenError(BusinessResult businessResult) {
		// A rejected token ends the session and sends the user to the login screen.
		CurrentUser.logoutAndStartLogin(getContext());	
	}

	public boolean isShowRelactionship() {
		return showRelactionship;
	}

	public void setShowRelactionship(boolean showRelactionship) {
		this.showRelactionship = showRelactionship;
	}

}
