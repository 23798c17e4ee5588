/*
 * Handles callbacks from the Tencent XG push service and turns incoming text messages into either
 * in-app broadcasts or system notifications. A successful registration sets the application's
 * bound flag. Each text message is parsed from JSON into a Notice and acted on only when a
 * logged-in user whose id matches the notice's receiver id is present. Modes 1 and 4 are always
 * broadcast. Other modes post a notification when the screen is off or the app is in the
 * background, and are broadcast otherwise. The static counters are shared with NoticeReceiver,
 * which resets them whenever it clears the notifications.
 */
package com.zaldara.gundam.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zaldara.gundam.R;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.domain.Notice;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.domain.UserAccountInfo;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.Json2BeanUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {

    public final static String TAG = MessageReceiver.class.getSimpleName();
    /**
     * Each notice kind uses one fixed notification id, so a new notice replaces the earlier system
     * notification of that kind instead of stacking. The counters carry the running total.
     */
    public static int COMMON_NOTIFICATION_ID = 901152111;
    public static int FOLLOWER_NOTIFICATION_ID = 901152222;
    /**
     * Counts non-follower notices posted since the last reset in
     * NoticeReceiver.cancelAllNotification. newFollower does the same for type 13 notices.
     */
    public static int newMessage = 0;
    public static int newFollower = 0;

    private final String packageName = "com.zaldara.gundam";


    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagToken) {
    }

    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult clickedResult) {
        System.out.println(1);
    }

    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult showedResult) {
        System.out.println(2);
    }

    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult registerMessage) {
        // Zero is the success code. On failure the bound flag is left unchanged.
        if (errorCode == 0) {
            N13Application.isBind = true;
        }
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        if (!CheckUtil.isNull(message)) {
            try {
                // Malformed JSON or a missing field throws here, and the catch below logs it and
                // drops the message.
                Notice notice = Json2BeanUtil.getNotice(new JSONObject(message.getContent()));
                User user = CurrentUser.getCurrentUser();
                if(user == null){
                    // Loading the cache fills CurrentUser, which is why the user is read again on
                    // the next line.
                    CurrentUser.readUserFromCache();
                }
                user = CurrentUser.getCurrentUser();
                UserAccountInfo userAccountInfo = CurrentUser.getUserAccountInfo();
                // If any of these checks fails, for example a logged-out account or a notice meant
                // for another user id, the message is silently ignored.
                if (user != null && userAccountInfo !=null && user.getUserId().equals(notice.getReceiverId()) && !userAccountInfo.isLogout()) {
                    if (notice.getMode().intValue() == 1 || notice.getMode().intValue() == 4) {
                        NoticeReceiver.sendBroadcastNotice(context, notice, 901101);
                    } else {
                        // Posts a notification only when isRunning is false, meaning the screen is
                        // off or the app is not in the foreground.
                        if (!isRunning(context, packageName)) {//应用不在前台运行
                            // The builder must be created first, because createNoticeBuilder sets
                            // the notification id that addNotice reads from the notice.
                            NotificationCompat.Builder builder = createNoticeBuilder(context, notice);
                            addNotice(context, builder, notice.getNotificationId());
                            if (N13Application.isRun()){//应用活动正在运行
                                NoticeReceiver.sendBroadcastNotice(context, notice, 901101);
                            }
                        }else{
                            NoticeReceiver.sendBroadcastNotice(context, notice, 901101);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, String.format("收到消息处理时异常了 message=%s", message), e);
            }
        }

    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }


    /**
     * Returns true only when the screen is on and the application reports being in the foreground.
     * A dark screen always counts as not running.
     */
    public boolean isRunning(Context context, String packageName) {
        boolean on_top = N13Application.isScreenOn();
        if (on_top) {//屏幕亮着时再看应用是否在前台
            return N13Application.isAppOnForeground();
        } else {
            return false;
        }
    }


    /**
     * Type 13 notices go to the follower id with request code 11, and all others go to the common
     * id with request code 10. Each call increments the matching counter. For messages, the ticker
     * tier depends on the count: below 10, 10 to 19, 20 to 99, and 100 or more. For example, the
     * fifth message since a reset gives newMessage 5, which falls in the first tier.
     */
    private NotificationCompat.Builder createNoticeBuilder(Context context, Notice notice) {
        Intent intent = new Intent();
        String title = null;
        String tikerText = null;
        int requestCode = 10;
        if (notice.getType() == 13) {
            notice.setNotificationId(FOLLOWER_NOTIFICATION_ID);
            newFollower += 1;
            tikerText = "你有" + newFollower + "个新粉丝 ＼( ^▽^ )／";
            requestCode = 11;
        } else {
            notice.setNotificationId(COMMON_NOTIFICATION_ID);
            newMessage += 1;
            if (newMessage < 10) {
                tikerText = "收到" + newMessage + "条新消息，进来看看啵 (●'v'●)";
            } else if (newMessage < 20) {
                tikerText = "已有" + newMessage + "条消息未看，小九快记不住啦 (๑•́ ₃ •̀)";
            } else if (newMessage < 100) {
                tikerText = "你有" + newMessage + "条消息已发霉，快来处理掉 ( •̀д•́)";
            } else {
                tikerText = "都攒了" + newMessage + "条消息了，快滚进来 <(｀^′)>";
            }

        }
        intent.setAction("com.zaldara.gundam.notification.click");
        intent.setPackage(context.getPackageName());
        intent.putExtra("intentCustom", notice);
        // The two request codes keep separate PendingIntents for follower and common notices.
        // FLAG_UPDATE_CURRENT replaces the extras with the latest notice, so a tap delivers the
        // most recent one.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context,
                requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        title = getTtitleByNotice(notice);
        builder.setContentIntent(contentIntent)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(tikerText)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(tikerText)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_launcher));
        return builder;
    }

    protected String getTtitleByNotice(Notice notice) {
        return "第九次元";
    }

    /**
     * Sound and vibration are each added only when the matching user setting equals 0. Posting
     * with the same id updates any existing notification of that kind.
     */
    protected void addNotice(Context context, NotificationCompat.Builder builder, int noticeId) {
        // 获取NotificationManager实例
        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 声音

        if (CurrentUser.getUserSettingByType("USER_NEW_MESSAGE_SOUND_TYPE") == 0) {
            Uri uri = Uri.parse(
                    new StringBuilder()
                            .append(ContentResolver.SCHEME_ANDROID_RESOURCE)
                            .append("://")
                            .append(packageName)
                            .append("/")
                            .append(R.raw.notice)
                            .toString());
            builder.setSound(uri);
        }
        //震动
        if (CurrentUser.getUserSettingByType("USER_NEW_MESSAGE_SHAKE_TYPE") == 0) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        notifyMgr.notify(noticeId, builder.build());
    }
}
