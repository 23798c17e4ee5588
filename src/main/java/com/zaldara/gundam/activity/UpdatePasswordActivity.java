/*
 * Lets the signed-in user change their password. check() validates the three fields and stores the
 * old and new passwords in fields that the confirm handler then reads, so it has to run before a
 * request is built. Both passwords are passed through SecurityUtil.encrypt into an
 * UpdatePasswordRequest sent by AccountBusiness.updatePassword. onUpdatePassword turns the result
 * into a toast, and code -20005 points the user back to the old password field.
 */
package com.zaldara.gundam.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.business.AccountBusiness;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.interfaces.IUpdatePasswordListener;
import com.zaldara.gundam.request.UpdatePasswordRequest;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.util.SecurityUtil;

public class UpdatePasswordActivity extends BaseActivity implements IUpdatePasswordListener {

    private TextView confirm;
    private ProgressDialog loading;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText repeatPasswordEdit;
    /**
     * Filled in by check(), which newPassword is only written once the old password has passed.
     */
    private String oldPassword;
    private String newPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_update_password);
        super.onCreate(savedInstanceState);
        this.initView();
    }

    public void initView() {
        this.confirm = (TextView) super.findViewById(R.id.confirm);
        this.oldPasswordEdit = (EditText) super.findViewById(R.id.old_password);
        this.newPasswordEdit = (EditText) super.findViewById(R.id.new_password);
        this.repeatPasswordEdit = (EditText) super.findViewById(R.id.repeat_password);
        this.confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before the dialog, so a failed check shows only its own toast
                // and sends nothing.
                boolean pass = check();
                try {
                    if (pass) {
                        if (CheckUtil.isNull(loading)) {
                            loading = ProgressDialog.show(UpdatePasswordActivity.this, "", "正在修改密码,请稍后...");
                        } else {
                            loading.show();
                        }
                        UpdatePasswordRequest request = new UpdatePasswordRequest(
                                CurrentUser.getUserId());
                        // The request receives only the encrypted values of both passwords.
                        request.setOldPassword(SecurityUtil.encrypt(oldPassword));
                        request.setNewPassword(SecurityUtil.encrypt(newPassword));
                        AccountBusiness.updatePassword(UpdatePasswordActivity.this, request);
                    }
                } catch (Exception e) {
                    loading.cancel();
                    showToast2Center("修改密码失败");
                    Log.e("activityLog", "修改密码发生异常", e);
                }
            }
        });
    }

    /**
     * Fields are checked in this order: old password, new password, new differs from old, repeat
     * equals new. Only the first failure is reported, and focus moves to its field. For example,
     * old "abc123" with new "abc123" gives the "same as original" toast and focuses the new field.
     */
    private boolean check() {
        boolean result = false;
        this.oldPassword = this.oldPasswordEdit.getText().toString();
        if (!CheckUtil.checkPassword(this.oldPassword)) {
            this.showToast2Center("请输入6-20位原密码");
            this.focus(this.oldPasswordEdit);
        } else {
            this.newPassword = this.newPasswordEdit.getText().toString();
            if (!CheckUtil.checkPassword(this.newPassword)) {
                this.showToast2Center("请输入6-20位新密码");
                this.focus(this.newPasswordEdit);
            } else if (newPassword.equals(oldPassword)) {
                this.showToast2Center("新密码与原密码相同");
                this.focus(this.newPasswordEdit);
            } else {
                String repeatPassword = this.repeatPasswordEdit.getText().toString();
                if (!repeatPassword.equals(this.newPassword)) {
                    this.showToast2Center("两次输入密码不一致");
                    this.focus(repeatPasswordEdit);
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    private void focus(EditText editText) {
        editText.requestFocus();
    }

    @Override
    public void onUpdatePassword(BusinessResult result) {
        // The dialog is dismissed before the result is examined, so it closes on success and on
        // failure alike.
        this.loading.cancel();
        if (result.isSuccess()) {
            // The screen finishes and plays its exit transition before the success toast is
            // requested from the base class.
            this.finish();
            this.showToast2Center("修改密码成功");
        } else {
            int code = result.getCode();
            switch (code) {
                // This code gets the dedicated wrong-original-password message and refocuses the
                // old field. Every other failure code gets the generic failure toast.
                case -20005:
                    this.showToast2Center("原密码错误");
                    this.focus(this.oldPasswordEdit);
                    break;
                default:
                    this.showToast2Center("修改密码失败");
                    break;
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The dialog exists only after the first successful check, so it is null-checked before it
        // is cancelled.
        if (loading != null) {
            loading.cancel();
        }
        super.onErrorResponse(error);
    }

    @Override
    public void finish() {
        super.finish();
        PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
    }
}
