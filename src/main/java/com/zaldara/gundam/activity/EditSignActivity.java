/*
 * Lets the user edit their signature, starting from the text passed in the "introduce" extra, and
 * saves it as a user-info update. The MTextView check result decides whether the "确定" menu action
 * is enabled. Tapping that action hides the keyboard, strips newlines and calls
 * AccountBusiness.updateUserInfo with this activity as the listener. On a successful answer the
 * cached current user's sign is updated, result code 1 is set and the page closes; a failed answer
 * goes to onErrorResponse.
 */
package com.zaldara.gundam.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.zaldara.gundam.R;
import com.zaldara.gundam.business.AccountBusiness;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.interfaces.IUpdateUserInfoListener;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.request.UpdateUserInfoRequest;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.view.MTextView;

/**
 * 编辑签名备注页面
 */
public class EditSignActivity extends BaseActivity implements IUpdateUserInfoListener{

    private MTextView introduceEditText;
    /**
     * Newline-stripped text of the last request; onUpdateUserInfoListener copies it into the
     * cached user on success.
     */
    private String text;
    /**
     * Created once in onCreateOptionsMenu; the check listener toggles its enabled state as the
     * text changes.
     */
    private MenuItem choose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_introduce);
        String introduce = getIntent().getStringExtra("introduce");

        introduceEditText = (MTextView) findViewById(R.id.edit_text_introduce);
        introduceEditText.setText(introduce);
        introduceEditText.selectAll();

        introduceEditText.setOnCheckTextListener(new MTextView.OnCheckTextListener() {
            @Override
            public void onCheck() {
                boolean check = EditSignActivity.this.introduceEditText.check();
                // The enabled state is set only when it differs from the new check result.
                if(EditSignActivity.this.choose.isEnabled() != check){
                    EditSignActivity.this.choose.setEnabled(check);
                }
            }
        });

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The null test keeps a second "确定" item from being added if the menu is built again.
        if (choose == null) {
            choose = menu.add(
                    0,
                    0,
                    0,"确定");
            choose.setEnabled(introduceEditText.check());
            choose.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            choose.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    text = introduceEditText.getContent();
                    // Newlines are removed before sending, so "ab\ncd" is sent as "abcd"; if
                    // CheckUtil.isNotNull rejects the result, nothing is sent and the page stays
                    // open.
                    text = text.replaceAll("\n", "");
                    if(CheckUtil.isNotNull(text)){
                        User user = CurrentUser.getCurrentUser();
                        UpdateUserInfoRequest request = new UpdateUserInfoRequest(user.getUserId()+"");
                        request.setSign(text);
                        try {
                            AccountBusiness.updateUserInfo(EditSignActivity.this, request);
                        }catch (Exception e){
                            Log.e("activityLog","更新用户签名发生异常",e);
                            // An exception thrown while sending is reported the same way as a
                            // failed server answer.
                            onErrorResponse(null);
                        }
                    }
                    return true;
                }
            });
        }

        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so that closing uses the right-out transition.
        PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
    }

    @Override
    public void onUpdateUserInfoListener(BusinessResult result) {
        if(result.isSuccess()){
            User user = CurrentUser.getCurrentUser();
            user.setSign(text);
            // EditUserInfoActivity handles any result code other than RESULT_CANCELED for request
            // 9, and then rereads the sign from the cached user set just above.
            setResult(1);
            this.finish();
        }else{
            onErrorResponse(null);
        }
    }
}
