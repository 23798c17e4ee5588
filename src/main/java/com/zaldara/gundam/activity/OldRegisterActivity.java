/*
 * Registration form that collects account, nickname, password, confirmation and invitation code,
 * and sends them to AccountBusiness. attemptRegister validates the fields and marks each invalid
 * one with an error. When all pass, it encrypts the password, adds the device UUID and push
 * binding, and sends a RegisterRequest with this activity as the IRegisterListener. The outcome
 * arrives in registerListener or onErrorResponse. Both of these hide the progress view and clear
 * the isRun flag that blocks overlapping attempts.
 */
package com.zaldara.gundam.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.business.AccountBusiness;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.interfaces.IRegisterListener;
import com.zaldara.gundam.domain.PushBind;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.request.RegisterRequest;
import com.zaldara.gundam.util.PushMessageUtils;
import com.zaldara.gundam.util.SecurityUtil;
import com.zaldara.gundam.util.Tools;

/**
 * A register screen that offers registration via email, nickname, password and invitation code.
 */
public class OldRegisterActivity extends BaseActivity implements IRegisterListener {

    // UI references.
    private EditText mEmailView; //账号
    private EditText mNickNameView; //昵称
    private EditText mPasswordView; //密码
    private EditText mRepasswordView; //确认密码
    private EditText mInvitationCodeView; //邀请码
    private View mRegisterFormView;
    private View mRegisterStatusView;
    private TextView mRegisterStatusMessageView;
    private String mEmail; //账号
    private String mNickName; //昵称
    private String mPassword; //密码
    private String mRepassword; //确认密码
    private String mInvitationCode; //邀请码
    public static final String EXTRA_EMAIL = "com.zaldara.android.register.extra.EMAIL";

    /**
     * Set at the start of an attempt and cleared on validation failure, on error and on any
     * register result. While it is true, further taps on the button are ignored.
     */
    private boolean isRun = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_register);

        // Set up the register form.
        mEmail = getIntent().getStringExtra(EXTRA_EMAIL);
        mEmailView = (EditText) findViewById(R.id.register_account);
        mEmailView.setText(mEmail);
        mNickNameView = (EditText) findViewById(R.id.register_nickname);
        mPasswordView = (EditText) findViewById(R.id.register_password);
        mRepasswordView = (EditText) findViewById(R.id.register_repassword);
        mInvitationCodeView = (EditText) findViewById(R.id.register_invitationcode);
        mRegisterFormView = findViewById(R.id.register_form);
        mRegisterStatusView = findViewById(R.id.register_status);
        mRegisterStatusMessageView = (TextView) findViewById(R.id.register_status_message);

        findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the menu be shown, but no items are inflated into it.
        super.onCreateOptionsMenu(menu);
        //隐藏右上角 设置
        return true;
    }


    public void attemptRegister() {
        if (!this.isRun) {
            this.isRun = true;

            // Reset errors.
            mEmailView.setError(null);
            mNickNameView.setError(null);
            mPasswordView.setError(null);
            mRepasswordView.setError(null);
            mInvitationCodeView.setError(null);

            // Store values at the time of the register attempt.
            mEmail = mEmailView.getText().toString();
            mNickName = mNickNameView.getText().toString();
            mPassword = mPasswordView.getText().toString();
            mRepassword = mRepasswordView.getText().toString();
            mInvitationCode = mInvitationCodeView.getText().toString();

            boolean cancel = false;
            // Each failing check overwrites focusView, so focus goes to the last invalid field in
            // the order account, nickname, password or confirmation, invitation code.
            View focusView = null;

            // Check for a valid account.
            if (TextUtils.isEmpty(mEmail)) {
                mEmailView.setError(getString(R.string.error_field_required));
                focusView = mEmailView;
                cancel = true;
            }

            if (TextUtils.isEmpty(mNickName)) {
                mNickNameView.setError(getString(R.string.error_field_required));
                focusView = mNickNameView;
                cancel = true;
            }

            // Check for a valid password, if the user entered one.
            if (TextUtils.isEmpty(mPassword)) {
                mPasswordView.setError(getString(R.string.error_field_required));
                focusView = mPasswordView;
                cancel = true;
            } else if (mPassword.length() < 6) {
                mPasswordView.setError(getString(R.string.error_invalid_password));
                focusView = mPasswordView;
                cancel = true;
            } else if (!mPassword.equals(mRepassword)) {
                mRepasswordView.setError(getString(R.string.error_invalid_repassword));
                focusView = mRepasswordView;
                cancel = true;
            }


            if (TextUtils.isEmpty(mInvitationCode)) {
                mInvitationCodeView.setError(getString(R.string.error_field_required));
                focusView = mInvitationCodeView;
                cancel = true;
            }

            if (cancel) {
                // There was an error; don't attempt register and focus the
                // last form field with an error.
                focusView.requestFocus();
                // Clearing the flag here lets the user correct the fields and submit again.
                isRun = false;
            } else {
                // Show a progress spinner and send the register request.
                mRegisterStatusMessageView.setText(R.string.register_progress_registing);

                showProgress(true);
                try {
                    // The field is overwritten with the encrypted value, and only that form goes
                    // into the request.
                    mPassword = SecurityUtil.encrypt(mPassword);
                    // uuid
                    String sno = Tools.deviceUUID();
                    // push
                    PushBind pb =  PushMessageUtils.getBind(getContext());
                    // 注册
                    RegisterRequest request = new RegisterRequest(mEmail, mNickName,mPassword, mInvitationCode, "1.0", sno, pb);
                    AccountBusiness.register(this, request);

                } catch (Exception ex) {
                    // Any failure in encryption, device id, push binding or dispatch is logged
                    // with the email. It then goes through onErrorResponse(null), which hides the
                    // progress, shows a toast and clears isRun. That method never reads its
                    // argument, so null is accepted.
                    Log.e("ServiceLog", String.format("service.register exception email = %s exception = %s", mEmail, ex.getMessage()), ex);
                    this.onErrorResponse(null);
                }
            }
        }
    }


    /**
     * Shows the progress UI and hides the register form.
     */

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On API 13 and above, both views are first made visible so the fade can be seen. The end
        // listeners then set the final visibility. For example, show=true fades the status view to
        // alpha 1 and leaves it visible, while the form fades to 0 and becomes GONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mRegisterStatusView.setVisibility(View.VISIBLE);
            mRegisterStatusView.animate()
                    .setDuration(shortAnimTime)
                    .alpha(show ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mRegisterStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });

            mRegisterFormView.setVisibility(View.VISIBLE);
            mRegisterFormView.animate()
                    .setDuration(shortAnimTime)
                    .alpha(show ? 0 : 1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mRegisterFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                        }
                    });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mRegisterStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            mRegisterFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Returns the activity itself, which is passed to PushMessageUtils when binding push.
     */
    public Context getContext() {
        return this;
    }


    @Override
    public void onErrorResponse(VolleyError volleyError) {
        showProgress(false);
        if (getContext() != null) {
            // Shows a fixed network error message for the long toast duration.
            Toast.makeText(this, "网络链接异常", Toast.LENGTH_LONG).show();
        }
        isRun = false;
    }


    @Override
    public void registerListener(BusinessResult result, User user) {
        showProgress(false);
        // The flag is cleared before branching, so a rejected registration can be retried.
        isRun = false;
        if (result.isSuccess()) {
            // On success MainActivity is opened and this screen is finished, so Back does not
            // return to the form.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, result.getFullMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finish() {
        // The soft keyboard is hidden using the account field's window token before the activity
        // closes.
        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEmailView.getWindowToken(), 0);
        super.finish();
    }
}
