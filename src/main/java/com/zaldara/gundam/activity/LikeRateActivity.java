/*
 * Compares the current user with a target user. It shows both avatars and names, the like rate as
 * a percentage, and one balance bar per interest tag with the two users' weights on either side.
 * initMyData reads the target user and two tag lists from the intent and merges them into tagDict.
 * initMyView binds the header, and initBalanceBars turns each merged entry into a row. The bars
 * animate on a thread pool created on each resume; finish and onDestroy stop the animations and
 * shut the pool down.
 */
package com.zaldara.gundam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.domain.InterestTag;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.util.Utils;
import com.zaldara.gundam.view.AvatarImageView;
import com.zaldara.gundam.view.BalanceBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LikeRateActivity extends BaseActivity{
	public static final String USER_TAGS = "userTags";
	public static final String TARGET_TAGS = "targetTags";
	public static final String TARGET_USER_KEY = "targetUser";
	User targetUser;
	/**
	 * Keyed by tag id as a string; each value is "name,userWeight,targetWeight", with 0 for a side
	 * that lacks the tag.
	 */
	Map<String,String> tagDict;
	List<BalanceBarView> bars = new ArrayList<BalanceBarView>();
	ExecutorService pool = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMyself();
	}

	protected void initMyData()
	{
		Intent intent = this.getIntent();
		targetUser = (User)intent.getSerializableExtra(TARGET_USER_KEY);
		tagDict = new HashMap<String,String>();
		@SuppressWarnings("unchecked")
		List<InterestTag> userTags = (List<InterestTag>)intent.getSerializableExtra("userTags");
		@SuppressWarnings("unchecked")
		List<InterestTag> targetTags = (List<InterestTag>)intent.getSerializableExtra("targetTags");
		// fillTags2 must run after fillTags1, because it updates the entries fillTags1 created.
		fillTags1(userTags);
		fillTags2(targetTags);
	}
	
	protected void fillTags1(List<InterestTag> tags)
	{
		if(tags != null)
		{
			for(InterestTag tag : tags)
			{
				// For example, tag id 7 named Music with weight 3 becomes key "7" with value
				// "Music,3,0". A repeated id in the same list overwrites the earlier one.
				tagDict.put(""+tag.getId(), String.format("%s,%d,0",tag.getName(),tag.getWeight()));
			}
		}
	}
	
	protected void fillTags2(List<InterestTag> tags)
	{
		if(tags != null)
		{
			for(InterestTag tag : tags)
			{
				String key = ""+tag.getId();
				// A tag present in both lists keeps the text up to the last comma and replaces the
				// target weight: "Music,3,0" with weight 5 becomes "Music,3,5". A tag found only
				// in the target list gets "Music,0,5".
				if(tagDict.containsKey(key))
				{
					String value = tagDict.get(key);
					value = value.substring(0,value.lastIndexOf(",") + 1)+tag.getWeight();
					tagDict.put(key, value);
				}
				else
				{
					tagDict.put(""+tag.getId(), String.format("%s,0,%d",tag.getName(),tag.getWeight()));
				}
			}
		}
	}
	
	protected void initMyView()
	{
		this.setContentView(R.layout.activity_like_rate);
		User user = CurrentUser.getCurrentUser();
		AvatarImageView avatarView = (AvatarImageView)this.findViewById(R.id.avatar);
		avatarView.setRank(Utils.rankOfLevel(user.getLevel()));
		avatarView.setStar(Utils.starOfLevel(user.getLevel()));
		avatarView.setAvatarImageByIconKey(user.getUserIcon());
		
		avatarView = (AvatarImageView)this.findViewById(R.id.target_avatar);
		avatarView.setRank(Utils.rankOfLevel(targetUser.getLevel()));
		avatarView.setStar(Utils.starOfLevel(targetUser.getLevel()));
		avatarView.setAvatarImageByIconKey(targetUser.getUserIcon());
		
		TextView likeRateV = (TextView)this.findViewById(R.id.like_rate);
		TextView likeRateText = (TextView)this.findViewById(R.id.like_rate_text);
		TextView avatarName = (TextView)this.findViewById(R.id.avatar_name);
		avatarName.setText(user.getNickName());
		avatarName = (TextView)this.findViewById(R.id.target_avatar_name);
		avatarName.setText(targetUser.getNickName());
		float likeRate = targetUser.getLikeRate();
		// The sign of the rate picks the color and label: zero or above uses the red tone with one
		// label, below zero uses the blue tone with the other.
		if(likeRate >= 0)
		{
			likeRateV.setTextColor(0xFFFD5057);
			likeRateText.setText("同步率");
		}
		else
		{
			likeRateV.setTextColor(0xFF29CCF1);
			likeRateText.setText("异步率");
		}
		
		// The rate is truncated to a whole percent and padded to two digits: 0.789 gives "78%",
		// 0.07 gives "07%" and -0.3 gives "-30%".
		likeRateV.setText((String.format("%02d", (int)(likeRate * 100)))+"%");
	}
	
	protected void initMyself()
	{
		initMyData();
		initMyView();
		initBalanceBars();
	}
	
	protected void initBalanceBars()
	{
		// HashMap iteration order decides the row order, so rows do not follow the order of either
		// tag list.
		Iterator<String> keys = tagDict.keySet().iterator();
		LinearLayout main = (LinearLayout)this.findViewById(R.id.main);
		while(keys.hasNext())
		{
			LinearLayout linear = getOneBalance(tagDict.get(keys.next()));
			main.addView(linear);
		}
	}
	
	protected LinearLayout getOneBalance(String value)
	{
		LinearLayout layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.like_rate_item, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = Utils.dip2px(10);
		layout.setLayoutParams(layoutParams);
		// Splitting at the last two commas keeps tag names that contain commas intact: "a,b,3,5"
		// gives the name "a,b" and the weights 3 and 5.
		int last = value.lastIndexOf(',');
		int mid = value.lastIndexOf(',', last - 1);
		String[] values = {value.substring(0, mid), value.substring(mid + 1, last), value.substring(last + 1)};
		TextView left = (TextView)layout.findViewById(R.id.left_text);
		left.setText(values[0]);
		TextView right = (TextView)layout.findViewById(R.id.right_text);
		right.setText(values[0]);
		BalanceBarView balanceBar = (BalanceBarView)layout.findViewById(R.id.balance_bar);
		balanceBar.setLeftValue(Integer.parseInt(values[1]));
		balanceBar.setRightValue(Integer.parseInt(values[2]));
		// Kept so that the resume, destroy and finish paths can start or stop every bar together.
		bars.add(balanceBar);
		return layout;
	}
	
	protected void clearPool()
	{
		if(pool != null)
		{
			pool.shutdown();
			pool = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		for(BalanceBarView bar : bars)
		{
			bar.stopAnimation();
		}
		clearPool();
		super.onDestroy();
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Any pool from an earlier resume is shut down first, then a fixed pool with one thread
		// per bar is created, so that each bar's animation can run on its own thread.
		clearPool();
		// a fixed pool needs at least one thread, even with no bars
		pool = Executors.newFixedThreadPool(Math.max(1, bars.size()));
		for(BalanceBarView bar : bars)
		{
			bar.startAnimation(pool);
		}
	}

	/**
	 * Stops the animations and the pool before finishing, then applies the right-out exit
	 * transition.
	 */
	public void finish() 
	{
		for(BalanceBarView bar : bars)
		{
			bar.stopAnimation();
		}
		clearPool();
		super.finish();
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	} 
}
