package com.norsato.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.norsato.R;
import com.norsato.tern.ext.JsonNode;
import com.norsato.zuoche.traffic.Awoke;
import com.norsato.zuoche.ui.AwokeActivity;

/**
 * Handles AwokeService messages: 1 rings for the Awoke in obj, 8 releases the wake lock. Every
 * other message first wakes the device if the screen is off and the lock is not already held.
 */
class AwokeHandler extends Handler {

    final AwokeService awokeService;

    AwokeHandler(AwokeService service) {
        awokeService = service;
    }


    public void handleMessage(Message message) {
        // Messages still queued after onDestroy are ignored.
        if (awokeService.destroyed) {
            return;
        }
        boolean screenInteractive = false;
        if (awokeService.powerManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                screenInteractive = awokeService.powerManager.isInteractive();
            } else {
                screenInteractive = awokeService.powerManager.isScreenOn();
            }
        }
        // With the screen off and no lock held, the lock is acquired and message 8 is queued to
        // release it 300000 ms (5 min) later.
        if (!screenInteractive && message.what != 8
                && (awokeService.wakeLock == null || !awokeService.wakeLock.isHeld())) {
            awokeService.wakeLock = awokeService.getWakeLock();
            if (awokeService.wakeLock != null) {
                awokeService.wakeLock.acquire();
            }
            awokeService.handler.sendEmptyMessageDelayed(8, 300000);
        }

        if (message.what == 8) {
            if (awokeService.wakeLock != null && awokeService.wakeLock.isHeld()) {
                awokeService.wakeLock.release();
                // Cleared so getWakeLock creates a new lock next time.
                awokeService.wakeLock = null;
            }
        } else if (message.what == 1) {
            // obj must be a non-null Awoke; its state is updated and flushed before serialising,
            // so the broadcast JSON is built from the updated object.
            Awoke awoke = (Awoke) message.obj;
            awoke.startRinging();
            awoke.refresh();
            awoke.flush();

            Intent intent = new Intent("awoke_notice_action");
            String content = "您即将到达" + awoke.getName() + "，请提前做好准备";
            String json = JsonNode.toJson(awoke, awokeService.appComponent.getEventBus().find(Awoke.class));

            intent.putExtra("content", content);
            intent.putExtra("json", json);

            awokeService.localBroadcastManager.sendBroadcast(intent);

            // The alarm starts before the notification is built, so a failure there does not stop
            // the ringing.
            awokeService.startAlarm(awoke);

            Intent noticeIntent = null;
            try {
                noticeIntent = new Intent(awokeService.app, AwokeActivity.class);
                noticeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Fixed request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
                // alarm.
                PendingIntent noticePendingIntent = PendingIntent.getActivity(awokeService.app, 1, noticeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification noticeNotification;
                // 8.0开始 需要心智渠道，否则无法让通知正常显示
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // id –The id of the channel. Must be unique per package.
                    // The value may be truncated if it's too long.
                    // name –The user visible name of the channel.
                    // The recommended maximum length is 40 characters;
                    // the value may be truncated if it is too long.
                    // importance –The importance of the channel.
                    @SuppressLint("WrongConstant")
                    NotificationChannel notificationChannel = new NotificationChannel("channel_zc_awoke", "name", NotificationManager.IMPORTANCE_LOW);
                    // Creating a channel with an existing id does not add a second one, so this
                    // can run on every alarm.
                    awokeService.notificationManager.createNotificationChannel(notificationChannel);
                    noticeNotification = new NotificationCompat.Builder(awokeService.app, null)
                            .setChannelId("channel_zc_awoke")
                            .setContentTitle("闹铃通知").setContentText(content).setContentIntent(noticePendingIntent).setWhen(System.currentTimeMillis())
                            .setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true).setVibrate(new long[]{300, 100, 300, 100, 300}).setDefaults(Notification.DEFAULT_VIBRATE)
                            .setSmallIcon(R.drawable.app_icon)
                            .setChannelId("channel_zc_awoke")
                            .build();

                } else {
                    noticeNotification = new NotificationCompat.Builder(awokeService.app, null)
                            .setContentTitle("闹铃通知").setContentText(content).setContentIntent(noticePendingIntent).setWhen(System.currentTimeMillis())
                            .setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true).setVibrate(new long[]{300, 100, 300, 100, 300}).setDefaults(Notification.DEFAULT_VIBRATE)
                            .setSmallIcon(R.drawable.app_icon)
                            .setChannelId("channel_zc_awoke")
                            .build();
                }
                // Fixed id 1: a new alarm replaces the previous notification instead of adding
                // one.
                awokeService.notificationManager.notify(1, noticeNotification);
            } catch (Throwable t) {
                AwokeService.LOG.info(t.getMessage());
            }
        }
    }
}
