/*
 * Receives incoming advertisement messages, stores each new one, and passes it either to
 * registered handlers or to a system notification. hasMessage first asks ContactDetailHelper
 * whether the current user already has the message id. Only unseen messages are stamped, saved
 * through AdvertisiterDBOperator and flagged in AdvertiseSetting for the current user. Where the
 * message goes next depends on two things: the handlers list kept by addHandler and removeHandler,
 * and whether this app's package owns the top task.
 */
package com.jh.market.callback;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.NotificationUtilAdviews;
import com.jh.market.db.AdvertisiterDBOperator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageManager implements AdvertiseMessageHandler {
	private Context context;
	/**
	 * Created eagerly when the class is initialised, so AppSystem must already hold a context by
	 * the first call to getInstance.
	 */
	private static MessageManager instance = new MessageManager();
	private List<AdvertiseMessageHandler> handlers = new ArrayList<AdvertiseMessageHandler>();
	/**
	 * Fallback used when no handler is registered or the app is not in front; it always shows a
	 * notification and reports true.
	 */
	private AdvertiseMessageHandler defHandler = new AdvertiseMessageHandler() {
		@Override
		public boolean hasMessage(AdvertiseMessageDto message) {
			NotificationUtilAdviews.getInstance().showNotification(message);
			return true;
		}
	};
	private AdvertiseSetting setting;

	private MessageManager() {
		context = AppSystem.getInstance().getContext();
		setting = AdvertiseSetting.getInstance(context);
	}

	public void addHandler(AdvertiseMessageHandler messageHandler) {
		this.handlers.add(messageHandler);
	}

	public void removeHandler(AdvertiseMessageHandler messageHandler) {
		this.handlers.remove(messageHandler);
	}

	@Override
	public boolean hasMessage(AdvertiseMessageDto message) {
		System.out.println("----------" + message.getMsgid());
		// Duplicate check keyed on the current user id plus msgid; a message already stored is
		// neither saved again nor delivered.
		boolean hasMessage = ContactDetailHelper.getInstance(context)
				.hasMessage(ContextDTO.getCurrentUserId(), message.getMsgid());
		if (!hasMessage) {

			if (message.getDate() == null) {
				message.setDate(new Date());
			}
			
			// Date and status are set before the insert so the stored rows carry them.
			message.setStatus(1);
			AdvertisiterDBOperator.getInstance().insertAdvertMessage(message);
			setting.newMessage(ContextDTO.getCurrentUserId());
			setting.setListRefresh(ContextDTO.getCurrentUserId());

			// Without registered handlers or when the app is in the background, fall back to a notification
			if (handlers.size() == 0 || !isRunningForeground(context)) {
				defHandler.hasMessage(message);
			} else {

				for (AdvertiseMessageHandler observer : handlers) {
					// Every registered handler receives the message in registration order, and
					// their boolean results are ignored.
					observer.hasMessage(message);
				}
			}

		}
		// Returns true whether the message was new or a duplicate.
		return true;
	}

	public static MessageManager getInstance() {
		return instance;
	}

	private boolean isRunningForeground(Context con) {
		ActivityManager am = (ActivityManager) con
				.getSystemService(Context.ACTIVITY_SERVICE);
		// With no task (a push to the process alone) the app is not in front. Only the package of
		// the top task is compared with this app's package.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks.isEmpty()) {
			return false;
		}
		ComponentName cn = tasks.get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals(con.getPackageName())) {
			return true;
		}
		return false;
	}

}
