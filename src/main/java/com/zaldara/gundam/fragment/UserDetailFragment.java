/*
 * Shows the current user's avatar and nickname. The avatar's rank and star are derived from the
 * user's level through Utils. The user is read from CurrentUser once, when the view is built, so
 * later changes appear only when the view is recreated.
 */
package com.zaldara.gundam.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.util.Utils;
import com.zaldara.gundam.view.AvatarImageView;

public class UserDetailFragment extends Fragment {

	private View rootView;
	private AvatarImageView avatar;
	private TextView nickName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_user_detail, container,
				false);
		initView();
		initListener();
		return rootView;
	}
	
	private void initView() {
		User user = CurrentUser.getCurrentUser();
		avatar = (AvatarImageView) rootView.findViewById(R.id.avatar);
		avatar.setRank(Utils.rankOfLevel(user.getLevel()));
		avatar.setStar(Utils.starOfLevel(user.getLevel()));
		avatar.setAvatarImageByIconKey(user.getUserIcon());
		// invalidate is called after rank, star and icon are set, so the avatar is redrawn with
		// all three.
		avatar.invalidate();
		
		nickName = (TextView) rootView.findViewById(R.id.nick_name);
		nickName.setText(user.getNickName());
	}
	
	private void initListener() {

	}
	
	public Context getContext() {
		return getActivity();
	}

}
