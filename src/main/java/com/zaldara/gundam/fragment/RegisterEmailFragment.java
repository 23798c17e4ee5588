/*
 * Registration step for the email address: it inflates the email layout and sets an HTML detail
 * label that opens a protocol page in a web view when tapped. The base class handles the continue
 * flow. Locally, blank addresses, addresses over 100 characters and malformed addresses are
 * rejected; then AccountBusiness checks the address remotely and reports back through onCheck.
 */
package com.zaldara.gundam.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.StartActivityManager;
import com.zaldara.gundam.business.AccountBusiness;
import com.zaldara.gundam.util.CheckUtil;

public class RegisterEmailFragment extends RegisterBaseFragment {

	EditText editor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_register_email, null);

		editor = (EditText) rootView.findViewById(R.id.register_email);

		TextView detail = (TextView) rootView.findViewById(R.id.register_detail);
		// Set before bindListener so the base class records this HTML text as the original detail.
		detail.setText(Html.fromHtml(getActivity().getResources().getString(R.string.register_label_email_detail)));
		detail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StartActivityManager.startWebViewActivity(getActivity(), "http://www.app-site.example/protocol");
			}
		});
		
		bindListener(rootView);

		return rootView;
	}

	@Override
	public EditText getEditor() {
		return editor;
	}

	@Override
	protected boolean checkFieldData(String data) {
		// email check immediately
		boolean isOk = true;;
		String EMAIL_REGEX = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		
		String email = editor.getText().toString().trim();
		// Checked in order: blank, longer than 100 characters, then pattern mismatch.
		if(CheckUtil.isNull(email) || email.length() > 100 || !email.matches(EMAIL_REGEX)) {
			showError("电子邮箱地址格式有误");
			isOk = false;
		}
		
		return isOk;
	}

	@Override
	protected void serviceCheck(String data) throws Exception {
		// Passes this fragment as the listener, so the result arrives at onCheck or
		// onErrorResponse.
		AccountBusiness.checkEmail(this, data);
	}

}
