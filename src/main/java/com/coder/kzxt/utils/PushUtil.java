/*
 * Posts a system notification for an incoming chat message unless this user sent it. The text is
 * taken from the first element when that element is a text element, and otherwise from a fixed
 * string resource. The sender is put in front of the text. Tapping the notification opens the main
 * tab activity.
 */
package com.coder.kzxt.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.coder.kzxt.activity.MainBottomTabPagerActivity;
import com.gk.women.R;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

/**
 * 收到聊天消息时发出系统通知
 */
public class PushUtil {

	private static final String CHANNEL_ID = "chat_message";
	/**
	 * Every call notifies with this same id, so a newer message replaces the shown notification
	 * instead of adding another.
	 */
	private static final int NOTIFY_ID = 1;

	public static void PushNotify(TIMMessage msg, Context context) {
		// Null input and the user's own messages post nothing.
		if (msg == null || context == null || msg.isSelf()) {
			return;
		}
		String text = context.getString(R.string.push_new_message);
		if (msg.getElementCount() > 0) {
			TIMElem elem = msg.getElement(0);
			if (elem instanceof TIMTextElem) {
				text = ((TIMTextElem) elem).getText();
			}
		}
		if (msg.getSender() != null) {
			// Example: sender "u1" with text "hi" gives "u1: hi".
			text = msg.getSender() + ": " + text;
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Android 8.0 (O) and later show a notification only through a channel. Repeated calls
			// with the same id keep one channel.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent intent = new Intent(context, MainBottomTabPagerActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing instance forward and closes the activities
		// above it, instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with UPDATE_CURRENT reuses one pending intent on every call.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		manager.notify(NOTIFY_ID, notification);
	}
}
