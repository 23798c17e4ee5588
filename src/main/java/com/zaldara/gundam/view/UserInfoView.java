/*
 * Fills a profile header from a User and keeps its follow button in step with the network. The
 * first call to reload looks up the child views from the inflated layout and caches them in a
 * UserInfoHolder, along with click listeners that open related screens for the shown user. Each
 * later reload only rebinds text, icons and visibility. Tapping the relation label flips the local
 * follow flag and sends a request to RelationshipBusiness with this view as listener. The result
 * callbacks then refresh the label and follower count on success, or restore the flag on failure.
 */
package com.zaldara.gundam.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.EntityMap.EntityMap;
import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.StartActivityManager;
import com.zaldara.gundam.activity.UserInfoActivity;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.RelationshipBusiness;
import com.zaldara.gundam.business.interfaces.IFollowingListener;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.domain.UserLevel;
import com.zaldara.gundam.enums.SexEnum;
import com.zaldara.gundam.text.SpanFactory;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.CountUtil;
import com.zaldara.gundam.util.Utils;

/**
 * @职责 view 用户信息
 ***/
public class UserInfoView extends LinearLayout implements IFollowingListener {
	private Context context;
	/**
	 * Null until the first reload; the callbacks and reloadFollowing dereference it, so reload
	 * must run before any follow request is sent.
	 */
	private UserInfoHolder holder;
	/**
	 * Replaced on every reload; the click listeners read it when clicked, not when created, so
	 * they always act on the most recently shown user.
	 */
	private User homeUser;
	private ImageView cover;

	public UserInfoView(Context context) {
		super(context);
		this.context = context;
	}

	public UserInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public UserInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Must be called after the layout's children exist, since findViewById runs here on the first
	 * call only.
	 */
	public void reload(User homeUser) {
		if (holder == null) {
			holder = new UserInfoHolder();
			holder.nickName = (TextView) findViewById(R.id.nick_name);
			holder.sexView = (ImageView) findViewById(R.id.sex);
			holder.sign = (TextView) findViewById(R.id.sign);
			holder.level = (TextView) findViewById(R.id.level_text);
			holder.avatar = (AvatarImageView) findViewById(R.id.user_icon);
			holder.avatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The cast requires the hosting context to be a UserInfoActivity; the album
					// screen opens only when the shown user is the signed-in user.
					UserInfoActivity userInfoActivity = (UserInfoActivity) context;
					if (CurrentUser.getUserId().equals(
							UserInfoView.this.homeUser.getUserId())) {
						StartActivityManager.startAlubmActivityForResult(
								userInfoActivity, 2, 1, 1);
					}

				}
			});
			holder.postCount = (TextView) findViewById(R.id.post_count);
			holder.followingCount = (TextView) findViewById(R.id.following_count);
			holder.followingCount.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					StartActivityManager.startFollowingActivity(
							(Activity) context, UserInfoView.this.homeUser.getUserId());
				}
			});
			holder.followersCount = (TextView) findViewById(R.id.followers_count);
			holder.followersCount.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					StartActivityManager.startFollowersActivity(context, UserInfoView.this.homeUser.getUserId());
				}
			});
			holder.dimensionsCount = (TextView) findViewById(R.id.dimensions_count);
			holder.dimensionsCount.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					StartActivityManager
							.startUserDimensionActivity(context, UserInfoView.this.homeUser.getUserId());
				}
			});
			holder.editUserInfo = (TextView) findViewById(R.id.edit_user_info);
			holder.editUserInfo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					StartActivityManager.startEditUserInfoActivity(context, UserInfoView.this.homeUser.getUserId());
				}
			});
			holder.sendMessage = (TextView) findViewById(R.id.send_message);
			holder.sendMessage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					StartActivityManager.startAddMessageActivity(context, UserInfoView.this.homeUser.getUserId());
				}
			});
			holder.relation = (TextView) findViewById(R.id.relation);
			holder.relation.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag is flipped before the request so the callbacks can restore it if
					// the server reports failure; onFollowingSomeOne resets it to false and
					// unfollowSomeone resets it to true.
					try {
						// Flip the local follow state first, then send the matching request
						final User targetUser = UserInfoView.this.homeUser;
						// A true flag means the signed-in user already follows the shown user, so
						// a tap on the label sends an unfollow request.
						boolean followHe = targetUser.getFollowHe();
						User user = CurrentUser.getCurrentUser();
						if (followHe) {
							targetUser.setFollowHe(false);
							RelationshipBusiness.unFollowingSomeOne(
									UserInfoView.this,
									user.getUserId(), targetUser);
						} else {
							targetUser.setFollowHe(true);
							RelationshipBusiness.followingSomeOne(
									UserInfoView.this, user.getUserId(),
									targetUser);
						}
					} catch (Exception e) {
						Log.e("activityLog", (homeUser.getFollowHe() ? "unfollowing"
								: "following")
								+ " request exception " + e.getMessage(), e);
					}
				}
			});
			holder.userLevel = (LevelView) findViewById(R.id.user_level);
		}
		// Stored before any binding, so listeners created on the first pass already see a non-null
		// user.
		this.homeUser = homeUser;
		holder.nickName.setText(homeUser.getNickName());
		Integer sex = homeUser.getSex();
		// A null or NOT_SET value hides the icon, FEMALE shows the female icon, and every other
		// value shows the male icon.
		if (sex == null || SexEnum.NOT_SET.getValue() == sex) {
			holder.sexView.setVisibility(View.GONE);
		} else {
			if (SexEnum.FEMALE.getValue() == sex) {
				holder.sexView.setImageResource(R.drawable.profile_icon_female);
				holder.sexView.setVisibility(View.VISIBLE);
			} else {
				holder.sexView.setImageResource(R.drawable.profile_icon_male);
				holder.sexView.setVisibility(View.VISIBLE);
			}
		}

		String signStr = homeUser.getSign();
		if (CheckUtil.isNotNull(signStr)) {
			holder.sign.setText(signStr);
		} else {
			holder.sign.setText("");
		}
		// Without level data, both the number and the experience bar are hidden; otherwise the
		// bar's maximum is the level's needed experience and a null experience counts as 0.
		UserLevel userLevel = homeUser.getUserLevel();
		if (CheckUtil.isNotNull(userLevel)) {
			holder.level.setText(userLevel.getLevel() + "");
			holder.level.setVisibility(View.VISIBLE);
			holder.userLevel.setMaxExperience(userLevel.getNeedExperience());
			holder.userLevel
					.setCurrentExperience(homeUser.getExperience() == null ? 0
							: homeUser.getExperience());
			holder.userLevel.setStars(Utils.starOfLevel(homeUser.getLevel()));
			holder.userLevel.setVisibility(View.VISIBLE);
			holder.userLevel.invalidate();
		} else {
			holder.level.setVisibility(View.GONE);
			holder.userLevel.setVisibility(View.GONE);
		}
		holder.avatar.setRank(Utils.rankOfLevel(homeUser.getLevel()));
		holder.avatar.setStar(Utils.starOfLevel(homeUser.getLevel()));
		holder.avatar.setAvatarImageByIconKey(homeUser.getUserIcon());
		holder.avatar.invalidate();
		// Each count is written only when non-null, so a null count leaves whatever text an
		// earlier reload put in that view.
		Long postsCountValue = homeUser.getPostsCount();
		if (CheckUtil.isNotNull(postsCountValue)) {
			SpanFactory.setCountSpan4Userinfo(
					CountUtil.getCountText(postsCountValue) + "\n帖子",
					holder.postCount);
		}
		Long followingCountValue = homeUser.getFollowingCount();
		if (CheckUtil.isNotNull(followingCountValue)) {
			SpanFactory.setCountSpan4Userinfo(
					CountUtil.getCountText(followingCountValue) + "\n关注",
					holder.followingCount);
		}
		Long followersCountValue = homeUser.getFollowersCount();
		if (CheckUtil.isNotNull(followersCountValue)) {
			SpanFactory.setCountSpan4Userinfo(
					CountUtil.getCountText(followersCountValue) + "\n粉丝",
					holder.followersCount);
		}
		Long dimensionsCountValue = homeUser.getDimensionsCount();
		if (CheckUtil.isNotNull(dimensionsCountValue)) {
			SpanFactory.setCountSpan4Userinfo(
					CountUtil.getCountText(dimensionsCountValue) + "\n次元",
					holder.dimensionsCount);
		}
		// For another user, editing is hidden and messaging shown; for the signed-in user the
		// reverse, and the relation label is hidden.
		if (!(CurrentUser.getCurrentUser().getUserId())
				.equals(homeUser.getUserId())) {
			holder.editUserInfo.setVisibility(View.GONE);
			holder.sendMessage.setVisibility(View.VISIBLE);
			Boolean followHe = homeUser.getFollowHe();
			Boolean followMe = homeUser.getFollowMe();
			// When either flag is null the relation label's visibility is left untouched. Both
			// true gives each_follow, only followHe gives followed, and anything else gives
			// following; for example followHe false with followMe true still reads following.
			if (CheckUtil.isNotNull(followHe) && CheckUtil.isNotNull(followMe)) {
				holder.relation.setVisibility(View.VISIBLE);
				if (followHe && followMe) {
					holder.relation.setText(R.string.each_follow);
				} else if (followHe) {
					holder.relation.setText(R.string.followed);
				} else {
					holder.relation.setText(R.string.following);
				}
			}
		}else{
			holder.sendMessage.setVisibility(View.GONE);
			holder.relation.setVisibility(View.GONE);
			holder.editUserInfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Repeats the relation-label logic of reload for one user without touching the other views; it
	 * does nothing when the user is the signed-in user.
	 */
	private void reloadFollowing(User homeUser) {
		if (!(CurrentUser.getCurrentUser().getUserId())
				.equals(homeUser.getUserId())) {
			Boolean followHe = homeUser.getFollowHe();
			Boolean followMe = homeUser.getFollowMe();
			if (CheckUtil.isNotNull(followHe) && CheckUtil.isNotNull(followMe)) {
				holder.relation.setVisibility(View.VISIBLE);
				if (followHe && followMe) {
					holder.relation.setText(R.string.each_follow);
				} else if (followHe) {
					holder.relation.setText(R.string.followed);
				} else {
					holder.relation.setText(R.string.following);
				}
			}
		}
	}

	/**
	 * Cached child views, so the findViewById lookups run once per view instance.
	 */
	class UserInfoHolder {
		TextView nickName;
		ImageView sexView;
		TextView sign;
		TextView level;
		TextView postCount;
		TextView followingCount;
		TextView followersCount;
		TextView dimensionsCount;
		TextView editUserInfo;
		TextView relation;
		TextView sendMessage;
		LevelView userLevel;
		AvatarImageView avatar;
	}

	/**
	 * Network failures only show a short toast.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();

	}

	/**
	 * On success the follower count is read from EntityMap for that user id and not from the
	 * passed object. On failure the flag set by the click is put back to false. Either way a toast
	 * reports the outcome.
	 */
	@Override
	public void onFollowingSomeOne(BusinessResult result, User followingUser) {
		User user;
		if (result.isSuccess()) {
			reloadFollowing(followingUser);
			user = EntityMap.getUser(followingUser.getUserId());
			SpanFactory.setCountSpan4Userinfo(
					CountUtil.getCountText(user.getFollowersCount()) + "\n粉丝",
					holder.followersCount);
		} else {
			followingUser.setFollowHe(false);
		}
		Toast.makeText(context,
				"关注" + (result.isSuccess() ? "成功" : "失败"), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Mirrors onFollowingSomeOne; on failure the flag is restored to true because the click had
	 * cleared it.
	 */
	@Override
	public void unfollowSomeone(BusinessResult result, User followingUser) {
		User user;
		if (result.isSuccess()) {
			reloadFollowing(followingUser);
			user = EntityMap.getUser(followingUser.getUserId());
			SpanFactory.setCountSpan4Userinfo(
					CountUtil.getCountText(user.getFollowersCount()) + "\n粉丝",
					holder.followersCount);
		} else {
			followingUser.setFollowHe(true);
		}
		Toast.makeText(context,
				"取消关注" + (result.isSuccess() ? "成功" : "失败"),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Block events are ignored by this view.
	 */
	@Override
	public void onBlackSomeOne(BusinessResult result, User blackUser) {
	}

	@Override
	public void unBlackSomeOne(BusinessResult result, User unBlackUser) {
	}

	/**
	 * A token error signs the user out and starts the login screen from this view's context.
	 */
	@Override
	public void onTokenError(BusinessResult result) {
		CurrentUser.logoutAndStartLogin(getContext());
	}
}
