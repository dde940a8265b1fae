/*
 * Returns the system NotificationManager for a context, cast from the generic service lookup.
 */
package com.bd.utils;

import android.app.NotificationManager;
import android.content.Context;

public class SystemServiceUtils {

	public static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
