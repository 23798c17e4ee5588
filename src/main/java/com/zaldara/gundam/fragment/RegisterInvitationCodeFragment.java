/*
 * Registration step for an invitation code. Tapping the detail label fires a generic VIEW intent
 * for an invite page, and the system picks the app that opens it. Locally, a code must be exactly
 * six characters after trimming; AccountBusiness then checks it remotely and replies through
 * onCheck.
 */
package com.zaldara.gundam.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.business.AccountBusiness;
import com.zaldara.gundam.util.CheckUtil;

public class RegisterInvitationCodeFragment extends RegisterBaseFragment {

	EditText editor;
	LinearLayout rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = (LinearLayout) inflater.inflate(
				R.layout.fragment_register_invitative_code, null);

		editor = (EditText) rootView.findViewById(R.id.register_invitationcode);
		
		TextView detail = (TextView) rootView.findViewById(R.id.register_detail);
		// Set before bindListener so the base class records this HTML text as the original detail.
		detail.setText(Html.fromHtml(getActivity().getResources().getString(R.string.register_label_invitation_code_detail)));
		detail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A generic VIEW intent with the page's URI; the system resolves which app handles
				// it.
				Intent localIntent = new Intent();
                localIntent.setAction("android.intent.action.VIEW");
                localIntent.setData(Uri.parse("http://www.app-site.example/invite.html"));
                startActivity(localIntent);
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
		String code = editor.getText().toString().trim();
		// Only the length is checked locally: "abc123" passes, while "abc12" and "abc1234" fail;
		// which characters are allowed is left to the remote check.
		if (CheckUtil.isNull(code) || code.length() != 6) {
			showError("邀请码格式不正确");
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void serviceCheck(String data) throws Exception {
		// The result comes back to this fragment's onCheck.
		AccountBusiness.checkInvitationCode(this, data);
	}

}
