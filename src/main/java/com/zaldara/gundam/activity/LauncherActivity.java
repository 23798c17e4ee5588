/*
 * Splash screen that waits two seconds and then sends the user to the login or main screen,
 * depending on the cached session. onCreate stores the optional eventId and businessId extras and
 * creates the handler. Each onPostResume reads the first-launch flag and schedules a GO_HOME
 * message. The handler then calls goHome, which reads the cached user, starts the chosen activity
 * with the extras and finishes. onDestroy drops any message still queued.
 */
package com.zaldara.gundam.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zaldara.gundam.R;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.domain.UserAccountInfo;
import com.zaldara.gundam.util.CheckUtil;

import java.lang.ref.WeakReference;

public class LauncherActivity extends Activity {

    private static final String SHAREDPREFERENCES_NAME = "first_pref";
    private static final long SPLASH_DELAY_MILLIS = 2 * 1000;//2s
    private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;

    /**
     * Set in readyGo from preferences; it defaults to true when the key was never written.
     */
    boolean isFirstIn = false;

    private String eventId;
    private String businessId;
    private Handler mHandler;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        N13Application.launch();

        eventId = getIntent().getStringExtra("eventId");
        businessId = getIntent().getStringExtra("businessId");

        mHandler = new MyHandler(LauncherActivity.this);

    }

    /**
     * A static class holding only a weak reference, so a delayed message does not keep a finished
     * activity alive; if the activity is gone, the message is ignored.
     */
    static class MyHandler extends Handler {
        private WeakReference<LauncherActivity> mOuter;

        public MyHandler(LauncherActivity activity) {
            super();
            mOuter = new WeakReference<LauncherActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LauncherActivity outer = mOuter.get();
            if (null != outer) {
                switch (msg.what) {
                    case GO_HOME:
                        outer.goHome();
                        break;
                    case GO_GUIDE:
                        outer.goGuide();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        readyGo();
    }

    /**
     * 读取是否首次启动，并延迟跳转
     */
    private void readyGo() {
        SharedPreferences preferences = getSharedPreferences
                (SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        // 取得相应的值，如果没有该值，说明还未写入，用true作为默认值
        isFirstIn = preferences.getBoolean("isFirstIn", true);
        // Removing any pending GO_HOME first keeps a single timer when the activity is resumed
        // more than once.
        mHandler.removeMessages(GO_HOME);
        if (!isFirstIn) {
            mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
        } else {
            mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
        }

    }

    private void goGuide() {
        Intent intent = new Intent(LauncherActivity.this, GuideActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * A missing user, token or account leads to a plain login. An account marked logged out leads
     * to a login prefilled with the user's email. A like rate of 0 or NaN also leads to login, and
     * only the remaining case opens the main screen. In every case the extras are passed on.
     */
    private void goHome() {
        CurrentUser.readUserFromCache();
        User currentUser = CurrentUser.getCurrentUser();
        UserAccountInfo userAccount = CurrentUser.getUserAccountInfo();
        String token = CurrentUser.getToken();
        if (currentUser == null
            || CheckUtil.isNull(token)
            || CheckUtil.isNull(userAccount)) {
            StartActivityManager.startLoginActivity(this, eventId, businessId);
        } else if(userAccount.isLogout()){
            StartActivityManager.startLoginActivity(this, currentUser.getEmail(), eventId, businessId);
        } else {
            if(currentUser.getLikeRate() == 0 || Float.isNaN(currentUser.getLikeRate())){
                StartActivityManager.startLoginActivity(this, eventId, businessId);
            }else {
                StartActivityManager.startMainActivity(this, eventId, businessId);
            }
        }
        // Finishing here means the back button does not return to the splash screen.
        finish();
    }

    @Override
    protected void onDestroy() {

        // 如果Handler还有未发送的消息,则清空message
        mHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }
}
