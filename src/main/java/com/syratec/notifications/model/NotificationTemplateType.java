package com.syratec.notifications.model;

/**
 * Named ERRORTYPE_ACCOUNTTYPE, with _FINAL for the final notice on a BOTH account.
 */
public enum NotificationTemplateType {
    /**
     * TemplateManager looks up the name plus ".subject" or ".body", e.g.
     * AUTHENTICATION_INBOUND.subject.
     */
    AUTHENTICATION_INBOUND,
    AUTHENTICATION_OUTBOUND,
    AUTHENTICATION_BOTH,
    AUTHENTICATION_BOTH_FINAL,
    CONNECTION_INBOUND,
    CONNECTION_OUTBOUND,
    CONNECTION_BOTH,
    CONNECTION_BOTH_FINAL,
}
