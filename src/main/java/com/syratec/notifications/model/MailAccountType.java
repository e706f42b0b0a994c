package com.syratec.notifications.model;

/**
 * Direction of a mail account; its name is stored in notifications_status.direction.
 */
public enum MailAccountType {
    /**
     * Renaming a constant leaves status rows stored under the old name unmatched, and these names
     * are also command-line arguments.
     */
    INBOUND,
    OUTBOUND,
    BOTH,
}
