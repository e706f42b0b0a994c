/*
 * Holds the result of one status lookup for a tenant profile: when the last notice went out (the
 * epoch if never), how many were sent, the semicolon-joined recipients and the effective account
 * type, all read by NotificationManagerImpl.
 */
package com.syratec.notifications.model;

import java.time.Instant;

public class NotificationsStatus {
    private final Instant sentTime;
    private final int count;
    private final String email;
    private final MailAccountType mailAccountType;

    public NotificationsStatus(Instant sentTime, int count, String email,
                               MailAccountType mailAccountType) {
        this.sentTime = sentTime;
        this.count = count;
        this.email = email;
        this.mailAccountType = mailAccountType;
    }

    public Instant getSentTime() {
        return sentTime;
    }

    public int getCount() {
        return count;
    }

    public String getEmail() { return email; }

    public MailAccountType getMailAccountType() { return mailAccountType; }
}
