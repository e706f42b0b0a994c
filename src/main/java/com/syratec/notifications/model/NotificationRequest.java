/*
 * Holds one notice as it is sent: all five fields come from the full constructor, and afterwards
 * only subject and body can change.
 */
package com.syratec.notifications.model;

/**
 * The JSON body POSTed to the outbound email service; its getters name the fields.
 */
public class NotificationRequest {
    /**
     * The tests expect every recipient in this one string, joined with ';'.
     */
    private String toAddresses;
    private String subject;
    private String body;
    private MailAccountType mailAccountType;
    /**
     * The tests read this back by its constant name, such as INITIAL or FINAL.
     */
    private NotificationType notificationType;

    public NotificationRequest() {
    }

    public NotificationRequest(String toAddresses, String subject, String body, MailAccountType mailAccountType,
                               NotificationType notificationType) {
        this.toAddresses = toAddresses;
        this.subject = subject;
        this.body = body;
        this.mailAccountType = mailAccountType;
        this.notificationType = notificationType;
    }

    public String getToAddresses() { return toAddresses; }

    public String getSubject() { return subject; }

    public void setSubject(String subject) { this.subject = subject; }

    public String getBody() { return body; }

    public void setBody(String body) { this.body = body; }

    public MailAccountType getMailAccountType() { return mailAccountType; }

    public NotificationType getNotificationType() { return notificationType; }
}
