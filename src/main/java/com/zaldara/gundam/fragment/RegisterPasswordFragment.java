/*
 * Registration step for the password, with no remote check. checkData is overridden to validate
 * locally and, on success, hide the keyboard and advance directly. The base class's isWorking
 * guard and serviceCheck are never used here.
 */
package com.zaldara.gundam.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zaldara.gundam.R;
import com.zaldara.gundam.util.CheckUtil;

public class RegisterPasswordFragment extends RegisterBaseFragment {

	EditText editor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_register_password, null);

		editor = (EditText) rootView.findViewById(R.id.register_password);
		
		bindListener(rootView);

		return rootView;
	}

	@Override
	public EditText getEditor() {
		return editor;
	}

	/**
	 * Replaces the base flow: the trimmed text is validated, and on success the step advances at
	 * once because there is no server round trip to wait for.
	 */
	@Override
	protected void checkData() {
		
		String data = getEditor().getText().toString().trim();
		
		if (checkFieldData(data)) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
			toNext();
		}
	}

	@Override
	protected boolean checkFieldData(String data) {
		// CheckUtil.checkPassword decides what is valid; the error text is shown only on
		// rejection.
		if (CheckUtil.checkPassword(data)) {
			return true;
		} else {
			showError("密码要输入6-20字符");
			return false;
		}
	}

	/**
	 * Left empty because this class's checkData never calls it.
	 */
	@Override
	protected void serviceCheck(String data) throws Exception {
		
	}

}
