/*
 * Handles Notice intents carried in the "intentCustom" extra, typically from a notification tap.
 * doNotice clears all notifications and both MessageReceiver counters. It then launches the app's
 * launcher activity with the notice if the app is not running, or rebroadcasts the notice in-app
 * if it is. sendBroadcastNotice is also the path MessageReceiver uses to reach in-app listeners.
 */
package com.zaldara.gundam.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.domain.Notice;
import com.zaldara.gundam.util.CheckUtil;

public class NoticeReceiver extends BroadcastReceiver {

    private static final String packageName = "com.zaldara.gundam";
    public final static String TAG = NoticeReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            // A wrong extra type throws ClassCastException here, which the catch below logs.
            Notice notice = (Notice) intent.getSerializableExtra("intentCustom");
            if (!CheckUtil.isNull(notice)) {
                doNotice(context, notice);
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("NoticeReceiver.onReceive exception %s", e.getMessage()), e);
        }
    }

    /**
     * setPackage keeps the broadcast inside this app. The from value tells receivers which path
     * sent the notice: MessageReceiver passes 901101 and doNotice passes 901102.
     */
    public static void sendBroadcastNotice(Context context, Notice notice, int from) {
        Intent sendIntent = new Intent();
        sendIntent.setAction("com.zaldara.gundam.broadcast.on.message");
        sendIntent.setPackage(context.getPackageName());
        sendIntent.putExtra("intentCustom", notice);
        sendIntent.putExtra("intentFrom", from);
        context.sendBroadcast(sendIntent);
    }

    public static void doNotice(Context context, Notice notice) {
        try {
            // Clearing first resets the counters, so the next notification's ticker counts again
            // from 1.
            cancelAllNotification(context);
            if (!N13Application.isRun()) {//应用没有在运行
                Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                // FLAG_ACTIVITY_NEW_TASK is needed because this starts an activity from a receiver
                // context rather than from an activity.
                LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LaunchIntent.putExtra("intentCustom", notice);
                LaunchIntent.putExtra("intentFrom", 901102);
                context.startActivity(LaunchIntent);
            } else {
                NoticeReceiver.sendBroadcastNotice(context, notice, 901102);
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("处理消息时异常了 %s", e.getMessage()), e);
        }
    }

    public static void cancelAllNotification(Context context) {
        NotificationManager notifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 取消notification
        notifyMgr.cancelAll();
        MessageReceiver.newFollower = 0;
        MessageReceiver.newMessage = 0;
    }

}
