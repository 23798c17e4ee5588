/*
 * Collects a feedback text and an optional contact, sends them through SuggestBusiness and closes
 * the screen once the result reports success. The send button starts disabled and is switched on
 * and off by the MTextView check callback. A click builds an AddSuggestRequest from the current
 * user's id and nickname and shows a progress dialog that is reused across clicks. The outcome
 * arrives through onAddSuggestListener or onErrorResponse, and both of them cancel the dialog.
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
import com.zaldara.gundam.business.SuggestBusiness;
import com.zaldara.gundam.business.interfaces.IAddSuggestListener;
import com.zaldara.gundam.request.AddSuggestRequest;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.view.MTextView;

public class SuggestActivity extends BaseActivity implements IAddSuggestListener {
    private TextView send;
    private MTextView textView;
    private TextView contact;
    /**
     * Created on the first send and reused after that, so it is null until the user has pressed
     * send once.
     */
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_suggest);
        this.initView();
        this.initListener();
    }

    private void initView() {
        this.send = (TextView) super.findViewById(R.id.send);
        this.textView = (MTextView) super.findViewById(R.id.text);
        this.contact = (TextView) super.findViewById(R.id.contact);
        // The button stays disabled, with its text in white at alpha 0x66 (partly transparent),
        // until the entered text passes MTextView.check().
        this.send.setEnabled(false);
        this.send.setTextColor(0x66FFFFFF);
    }

    private void initListener() {
        this.textView.setOnCheckTextListener(new MTextView.OnCheckTextListener() {
            public void onCheck() {
                boolean result = SuggestActivity.this.textView.check();
                // The button is only touched when the check result differs from its current state,
                // so repeated checks with the same result leave it alone.
                if (SuggestActivity.this.send.isEnabled() != result) {
                    SuggestActivity.this.send.setEnabled(result);
                    if (result) {
                        SuggestActivity.this.send.setTextColor(0xFFFFFFFF);
                    } else {
                        SuggestActivity.this.send.setTextColor(0x66FFFFFF);
                    }
                }
            }
        });
        this.send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contact = SuggestActivity.this.contact.getText().toString();
                String text = SuggestActivity.this.textView.getContent();
                // A non-empty contact is appended with a label: text "bug" with contact "abc" is
                // sent as "bug 联系方式：abc".
                if (CheckUtil.isNotNull(contact)) {
                    text += " 联系方式：" + contact;
                }
                try {
                    if (CheckUtil.isNull(loading)) {
                        loading = ProgressDialog.show(SuggestActivity.this, "", "请稍后...");
                    } else {
                        loading.show();
                    }
                    AddSuggestRequest request = new AddSuggestRequest();
                    request.setUserId(CurrentUser.getUserId());
                    request.setContent(text);
                    request.setUserName(CurrentUser.getCurrentUser().getNickName());
                    SuggestBusiness.addSuggestion(SuggestActivity.this, request);
                } catch (Exception e) {
                    Log.e("activityLog", "提交建议发生异常", e);
                    // A failure while building or sending the request takes the same path as a
                    // network error, so the base class error handling runs with a null error.
                    loading.cancel();
                    onErrorResponse(null);
                }
            }
        });
    }

    @Override
    public void onAddSuggestListener(BusinessResult result) {
        // The dialog is dismissed for every result, but only a successful one shows the thank-you
        // toast and closes the screen. On failure the typed text stays for another try.
        loading.cancel();
        if (result.isSuccess()) {
            Toast.makeText(this, "提交成功,感谢支持 XD", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
    }

    /**
     * The dialog exists only after the first send, so it is null-checked before it is cancelled.
     */
    public void onErrorResponse(VolleyError error) {
        if (loading != null) {
            loading.cancel();
        }
        super.onErrorResponse(error);
    }
}
