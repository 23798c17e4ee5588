/*
 * Final registration step: creating its view at once asks the hosting RegisterActivity to submit
 * the registration. It has no input field, so getEditor returns null and only the buttons are
 * wired.
 */
package com.zaldara.gundam.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.RegisterActivity;

public class RegisterSubmitFragment extends RegisterBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_register_submit, null);

		bindListener(rootView);
		
		RegisterActivity ra = (RegisterActivity)getActivity();
		// Called from onCreateView, so a submit is triggered each time this view is created.
		ra.register();

		return rootView;
	}

	@Override
	public EditText getEditor() {
		return null;
	}

	@Override
	protected boolean checkFieldData(String data) {
		// Returning false makes checkData stop before any serviceCheck call.
		return false;
	}

	@Override
	protected void serviceCheck(String data) throws Exception {
	}

}
