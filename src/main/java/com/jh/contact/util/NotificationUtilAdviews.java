package com.jh.contact.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.R;
import com.jh.contact.domain.AdvertiseMessageDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Status-bar notification for ads that no open screen takes. The notified ads are kept until the
 * ad list takes them, or until a screen that shows them from the store cancels the notification;
 * tapping the notification opens MarketMainActivity on its sessions page ("isMessage").
 */
public class NotificationUtilAdviews {
	private static final int NOTIFICATION_ID = 0x2d;
	private static final String CHANNEL_ID = "adviews";
	private static NotificationUtilAdviews instance = new NotificationUtilAdviews();
	private List<AdvertiseMessageDto> messages = new ArrayList<AdvertiseMessageDto>();

	public static NotificationUtilAdviews getInstance() {
		return instance;
	}

	public void showNotification(AdvertiseMessageDto message) {
		messages.add(message);
		Context context = AppSystem.getInstance().getContext();
		NotificationManager manager = getManager(context);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "广告消息",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// by name: the contact module does not build against the marketing one
		Intent intent = new Intent().setClassName(context, "com.jh.market.activity.MarketMainActivity");
		intent.putExtra("isMessage", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
		builder.setSmallIcon(R.drawable.ad_icon)
				.setContentTitle(message.getUserName())
				.setContentText(message.getContent().get(0).getText())
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, flags));
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	public boolean isNotificationChatMsg() {
		return !messages.isEmpty();
	}

	/** Hands over the kept ads; those notified later start a new list. */
	public List<AdvertiseMessageDto> getNotificationChatMsgList() {
		List<AdvertiseMessageDto> list = messages;
		messages = new ArrayList<AdvertiseMessageDto>();
		return list;
	}

	/**
	 * Takes the notification off the status bar. The screen that cancels it shows the ads from the
	 * store (they are stored before they are notified), so the kept ones are dropped.
	 */
	public void cancelNotification() {
		messages = new ArrayList<AdvertiseMessageDto>();
		getManager(AppSystem.getInstance().getContext()).cancel(NOTIFICATION_ID);
	}

	private NotificationManager getManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
