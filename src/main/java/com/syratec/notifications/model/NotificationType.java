/*
 * Which notice in the series is due; NONE when none is.
 */
package com.syratec.notifications.model;

public enum NotificationType {
    NONE,
    INITIAL,
    SECOND,
    THIRD,
    FINAL,
}
