/*
 * Entry point that takes one failing mail account's notification for handling.
 */
package com.syratec.notifications;

import com.syratec.notifications.model.Notification;

public interface NotificationManager {

    void handleNotification(Notification notification);
}
