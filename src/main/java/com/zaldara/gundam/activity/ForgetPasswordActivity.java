/*
 * Asks the server to send a password-reset mail for an email address that is checked locally
 * together with a picture code from CodeUtil. The confirm button runs check(), which stores the
 * email and code fields. It then shows a reusable progress dialog and calls
 * AccountBusiness.repasswordApply. The outcome arrives in onRepassword or onErrorResponse, both of
 * which close the dialog. A success shows a confirmation dialog whose button finishes the screen,
 * and two known failure codes get toasts.
 */
package com.zaldara.gundam.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.business.AccountBusiness;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.interfaces.IRepasswordApplyListener;
import com.zaldara.gundam.request.RepasswordApplyRequest;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.CodeUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;

public class ForgetPasswordActivity extends BaseActivity implements IRepasswordApplyListener {
    
    private EditText emailEdit;
    private EditText codeEdit;
    private ImageView codeImage;
    private TextView changeCode;
    private TextView confirm;
    
    /**
     * Starts as the email passed in by the caller and is overwritten by check() with the typed
     * text, which the request and the success message then use.
     */
    private String email;
    private String code;
    /**
     * Created on the first confirm and shown again on later ones rather than rebuilt.
     */
    private ProgressDialog loading;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData runs before initView so any email passed in is ready to prefill the field.
        setContentView(R.layout.activity_forget_password);
        super.onCreate(savedInstanceState);
        initData();
        initView();
    }
    
    private void initView() {
        codeImage = (ImageView) findViewById(R.id.code_image);
        // check() compares the typed code with CodeUtil's current code, ignoring case. The text
        // link, the image tap and a wrong entry all redraw this picture.
        codeImage.setImageBitmap(CodeUtil.getInstance().getBitmap());
        emailEdit = (EditText) findViewById(R.id.email);
        if(CheckUtil.isNotNull(email)) {
            emailEdit.setText(email);
        }
        changeCode = (TextView) findViewById(R.id.change_code);
        changeCode.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                codeImage.setImageBitmap(CodeUtil.getInstance().getBitmap());
            }
        });
        codeImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                codeImage.setImageBitmap(CodeUtil.getInstance().getBitmap());
            }
        });
        confirm = (TextView) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Validation runs outside the try, so only dialog or request failures reach the
                // catch, which cancels the dialog and shows a failure toast.
                boolean check = check();
                try {
                    if(check) {
                        if(CheckUtil.isNull(loading)) {
                            loading = ProgressDialog.show(ForgetPasswordActivity.this, "", "正在发送重置密码邮件,请稍后...");
                        }else {
                            loading.show();
                        }
                        RepasswordApplyRequest request = new RepasswordApplyRequest();
                        request.setEmail(email);
                        AccountBusiness.repasswordApply(ForgetPasswordActivity.this, request);
                    }
                }catch(Exception e) {
                    loading.cancel();
                    Toast.makeText(ForgetPasswordActivity.this, "邮件发送失败", Toast.LENGTH_LONG).show();
                    Log.e("activityLog", "找回密码发生异常", e);
                }
            }
        });
        codeEdit = (EditText) findViewById(R.id.code);
    }
    
    private void initData() {
        email = getIntent().getStringExtra("com.zaldara.android.login.extra.EMAIL");
    }
    
    /**
     * Tests run in order, stopping at the first failure: email empty, email format, code empty,
     * code mismatch. Each failure shows a centered toast and focuses the field concerned. True is
     * returned only when every test passes, so typing "ab12" against a stored "AB12" passes.
     */
    private boolean check() {
        boolean result = false;
        email = emailEdit.getText().toString();
        if(CheckUtil.isNull(email)) {
            showToast2Center("邮箱不能为空");
            focus(emailEdit);
        }else if(!CheckUtil.checkEmail(email)){
            showToast2Center("邮箱格式不正确");
            focus(emailEdit);
        }else{
            emailEdit.setError(null);
            code = codeEdit.getText().toString();
            if(CheckUtil.isNull(code)) {
                showToast2Center("验证码不能为空");
                focus(codeEdit);
            }else if(!code.equalsIgnoreCase(CodeUtil.getInstance().getCode())) {
                showToast2Center("验证码有误");
                // A wrong code gets a fresh picture, so the next try must match the new code.
                codeImage.setImageBitmap(CodeUtil.getInstance().getBitmap());
                focus(codeEdit);
            }else{
                codeEdit.setError(null);
                result = true;
            }
        }
        return result;
    }
    
    private void focus(EditText editText) {
        editText.requestFocus();
    }
    
    @Override
    public void onRepassword(BusinessResult result) {
        // The dialog is closed before the result is read. Only the two listed failure codes
        // produce a toast, and any other failure code shows nothing.
        loading.cancel();
        if(result.isSuccess()) {
            new AlertDialog.Builder(this).setTitle("").setMessage("重置密码链接已发送到"+email+ "邮箱,请查收！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ForgetPasswordActivity.this.finish();
                }
            }).show();
        }else {
            int code = result.getCode();
            switch (code) {
            case -20015:
                showToast2Center("不存在对应的账号");
                break;
            case -20007:
                showToast2Center("邮件发送失败");
                break;
            default:
                break;
            }
        }
        
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        // loading may be null if the error arrives before the dialog was ever created.
        if(loading!=null) {
            loading.cancel();
        }
        super.onErrorResponse(error);
    }
    
    @Override
    public void finish() {
        // The soft keyboard is hidden through the email field's window token before the screen
        // closes.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(emailEdit.getWindowToken(),0); 
        super.finish();
        PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
    }

}
