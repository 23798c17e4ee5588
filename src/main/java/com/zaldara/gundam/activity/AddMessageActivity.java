/*
 * Screen for sending a private message to the user whose id arrives in the intent. The send button
 * starts disabled and dimmed, and the text view's check listener enables it only while the content
 * passes check. Pressing send shows a reusable progress dialog and passes a SendMessageRequest to
 * NoticeBusiness with this activity as listener; onAddMessageListener then either closes the
 * screen on success or shows the returned message centered.
 */
package com.zaldara.gundam.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.NoticeBusiness;
import com.zaldara.gundam.business.interfaces.IAddMessageListener;
import com.zaldara.gundam.request.SendMessageRequest;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.view.MTextView;

public class AddMessageActivity extends BaseActivity implements IAddMessageListener{
	
	private TextView send;
	private MTextView textView;
	
	private ProgressDialog loading;
	private long targetUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_message);
		initView();
		initData();
		initListener();
	}
	
	private void initView() {
		textView = (MTextView) findViewById(R.id.text);
		send = (TextView) findViewById(R.id.send);
		send.setEnabled(false);
		send.setTextColor(0x66FFFFFF);
	}

	private void initListener(){
		textView.setOnCheckTextListener(new MTextView.OnCheckTextListener() {
			
			@Override
			public void onCheck() {
				boolean check = textView.check();
				// True only when the enabled state differs from check, so the button changes just
				// on transitions; e.g. disabled with check true gives true == true, enabling it.
				if (!send.isEnabled() == check) {
					send.setEnabled(check);
					if (check) {
						send.setTextColor(0xFFFFFFFF);
					}else{
						send.setTextColor(0x66FFFFFF);
					}
				}
			}
		});
		
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When check fails the click does nothing and no dialog appears.
				boolean check = textView.check();
				
				try {
					if (check) {
						if(CheckUtil.isNull(loading)){
							loading = ProgressDialog.show(AddMessageActivity.this,"","请稍后...");
						} else {
							loading.show();
						}
						
						SendMessageRequest request = new SendMessageRequest();
						request.setUserId(CurrentUser.getUserId());
						request.setTargetUserId(targetUserId);
						request.setContent(textView.getContent());
						NoticeBusiness.sendMessage(AddMessageActivity.this, request);
					}
				} catch (Exception e) {
					loading.cancel();
					AddMessageActivity.this.onErrorResponse(null);
					Log.e(ActivityConstants.LOG_TAG,"发私信发生异常",e);
					return;
				}
			}
		});
	}
	
	private void initData(){
		// Defaults to 0 when the extra is missing; a request is still built with that id.
		targetUserId = getIntent().getLongExtra("com.zaldara.android.extra.user.id", 0);
	}


	@Override
	public void onAddMessageListener(BusinessResult result) {
		loading.cancel();
		if(result.isSuccess()){
			Toast.makeText(this,"发送成功",Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}
		
		showToast2Center(result.getMessage());
	}
	
	/**
	 * Cancels the dialog before the base class handles the error; the click handler's catch calls
	 * this with null.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		if (loading != null)
			loading.cancel();
		super.onErrorResponse(error);
	}

	@Override
	public void finish(){
		super.finish();
		PendingTransitionUtil.doPendingTransition(this,PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}
}
