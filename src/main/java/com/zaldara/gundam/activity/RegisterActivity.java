/*
 * Runs sign-up as a sequence of five form fragments shown one at a time in the register_root
 * frame, with current as the index of the fragment on screen. toNext and toPrev swap fragments
 * with slide animations. Back steps backwards or closes the activity. register gathers each
 * fragment's input into a RegisterRequest sent through AccountBusiness. Because initData sets
 * isPassCode, the flow opens on the email page and a fixed invitation code is sent, unless an
 * error has sent the user to the code page. Every failure returns to that invitation code page
 * with the message shown there.
 */
package com.zaldara.gundam.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.business.AccountBusiness;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.interfaces.IRegisterListener;
import com.zaldara.gundam.domain.PushBind;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.fragment.RegisterBaseFragment;
import com.zaldara.gundam.fragment.RegisterEmailFragment;
import com.zaldara.gundam.fragment.RegisterInvitationCodeFragment;
import com.zaldara.gundam.fragment.RegisterNicknameFragment;
import com.zaldara.gundam.fragment.RegisterPasswordFragment;
import com.zaldara.gundam.fragment.RegisterSubmitFragment;
import com.zaldara.gundam.request.RegisterRequest;
import com.zaldara.gundam.util.PushMessageUtils;
import com.zaldara.gundam.util.SecurityUtil;
import com.zaldara.gundam.util.Tools;

public class RegisterActivity extends BaseActivity implements IRegisterListener {
    FrameLayout rootView;
    RegisterBaseFragment[] fragments;

    /**
     * Index into fragments of the page on screen; toNext and toPrev move it by one before
     * swapping.
     */
    int current;
    /**
     * isPassCode skips the invitation code page; codePageShown records that error2First has sent
     * the user to that page, after which the code typed there is used.
     */
    boolean isPassCode = false;
    boolean codePageShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false, false);
        setContentView(R.layout.activity_register);
        initData();
        initMySelf();
    }

    /**
     * Sets isPassCode before initMyView picks the first page, so the flow opens on the email page.
     */
    private void initData() {
        Context context = N13Application.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("register_answer", Context.MODE_PRIVATE);
        String result = sharedPreferences.getString("register_answer", "");
        isPassCode = true;
    }

    /**
     * register reads fields by these positions and onKeyDown treats the last entry as the submit
     * page, so the order must not change.
     */
    protected void initMyData() {
        // 构建表单Fragment
        fragments = new RegisterBaseFragment[]{
                new RegisterInvitationCodeFragment(),// 邀请码
                new RegisterEmailFragment(),         //E-mail
                new RegisterNicknameFragment(),      //NickName
                new RegisterPasswordFragment(),      //Password
                new RegisterSubmitFragment()         //Submit
        };
    }

    protected void initMySelf() {
        initMyData();
        initMyView();
    }

    protected void initMyView() {
        // 已通过答题时跳过邀请码页
        current = 0;
        if (isPassCode) {
            current = 1;
        }

        rootView = (FrameLayout) this.findViewById(R.id.register_root);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // add is used rather than replace because the frame holds no fragment yet on first show.
        transaction.add(R.id.register_root, fragments[current]);
        transaction.commit();
    }

    public void register() {
        try {
            // 取得邀请码
            String passCode;
            // When isPassCode is set and the invitation code page has not been shown, a fixed code is
            // sent instead.
            if (isPassCode && !codePageShown) {
                passCode = "YOUR_INVITATION_CODE";
            } else {
                passCode = fragments[0].getEditor().getText().toString().trim();
            }

            // 统一收集数据后提交
            String account = fragments[1].getEditor().getText().toString().trim();
            String nickName = fragments[2].getEditor().getText().toString().trim();
            String password = fragments[3].getEditor().getText().toString().trim();
            // The password is trimmed and then passed through SecurityUtil.encrypt, so only the
            // encrypted form goes into the request.
            password = SecurityUtil.encrypt(password);

            // The device UUID is sent as sno, and source is fixed at 1.0; both travel with the
            // push binding in the request.
            String sno = Tools.deviceUUID();
            String source = "1.0";

            PushBind pushBind = PushMessageUtils.getBind(N13Application.getContext());

            RegisterRequest request = new RegisterRequest(account, nickName, password,
                    passCode, source, sno, pushBind);

            AccountBusiness.register(this, request);
        } catch (Exception e) {
            // Any exception while collecting or sending goes to onErrorResponse(null), which
            // returns to the code page with the network message.
            Log.e("ServiceLog", String.format("service.register exception exception = %s", e.getMessage()), e);
            this.onErrorResponse(null);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error2First("网络链接异常");
    }

    @Override
    public void registerListener(BusinessResult result, User user) {
        if (result.isSuccess()) {
            // After a registration that skipped the code page, register_answer is set to 0 with a
            // synchronous commit before the tag selection screen opens.
            if (isPassCode) {
                SharedPreferences sharedPreferences = N13Application.getContext().getSharedPreferences("register_answer", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("register_answer", "0");
                editor.commit();
            }
            StartActivityManager.startSelectTagsActivity(this);
            this.finish();
        } else {
            error2First(result.getMessage());
        }
    }

    /**
     * Sets current to 1 so that toPrev's decrement lands on 0. The invitation code fragment gets
     * the message and becomes the page shown, and codePageShown makes the next register read the
     * code typed there.
     */
    protected void error2First(String message) {
        current = 1;
        codePageShown = true;
        fragments[0].setInitError(message);
        this.toPrev();
    }

    public void toNext() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
        // The pre-increment picks the next fragment and updates current in one step, so current
        // always names the page on screen.
        transaction.replace(R.id.register_root, fragments[++current]);
        transaction.commit();
    }

    public void toPrev() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.left_in, R.anim.right_out);
        transaction.replace(R.id.register_root, fragments[--current]);
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Back closes the activity on the first reachable page: index 0, or index 1 when the
            // code page was skipped. On the submit page (index 4) back is swallowed, and on other
            // pages it steps back one page. true is returned in all these cases, so the default
            // back handling never runs.
            if (current == 0 || (isPassCode && (current == 1))) {
                this.finish();
            } else {
                if (current != (fragments.length - 1)) {
                    this.toPrev();
                }
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void finish() {
        // Hides the soft keyboard from the current page's editor before closing; a page that
        // returns no editor is skipped.
        EditText editText = fragments[current].getEditor();
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        super.finish();
    }
}
