/*
 * Registration step for the nickname: CheckUtil.checkNick validates it locally and a rule message
 * is shown on failure; AccountBusiness then checks the name remotely and replies through onCheck.
 */
package com.zaldara.gundam.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zaldara.gundam.R;
import com.zaldara.gundam.business.AccountBusiness;
import com.zaldara.gundam.util.CheckUtil;

public class RegisterNicknameFragment extends RegisterBaseFragment {

	EditText editor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.fragment_register_nickname, null);

		editor = (EditText) rootView.findViewById(R.id.register_nickname);
		bindListener(rootView);

		return rootView;
	}

	@Override
	public EditText getEditor() {
		return editor;
	}

	@Override
	protected boolean checkFieldData(String data) {
		// The accepted form is decided by CheckUtil.checkNick; the message only describes it to
		// the user.
		if (!CheckUtil.checkNick(data)) {
			showError("昵称的长度为2-30个汉字，2个字母算一个汉字");
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void serviceCheck(String data) throws Exception {
		// This fragment is the listener for the remote answer.
		AccountBusiness.checkNickname(this, data);
	}

}
