/*
 * Carries one notice through handling: the ids, error type and account user name are fixed at
 * construction, while mailAccountType and the five text fields have setters.
 */
package com.syratec.notifications.model;

/**
 * A failing mail account of one profile. The caller gives the ids, the account and the error; the
 * names, recipients, subject and body are filled in while it is handled.
 */
public class Notification {
    private final Long domainId;
    private final Long tenantId;
    private final Long profileId;
    /**
     * The only constructor value that is not final; setMailAccountType can replace it after
     * construction.
     */
    private MailAccountType mailAccountType;
    private final EmailErrorType emailErrorType;
    private final String mailAccountUserName;
    /**
     * This field and the four after it stay null until their setters are called, since the
     * constructor leaves them unset.
     */
    private String tenantName;
    private String profileName;
    private String toAddresses;
    private String subject;
    private String body;

    /**
     * Takes the six values in the same order as main passes its command-line arguments.
     */
    public Notification(Long domainId, Long tenantId, Long profileId, MailAccountType mailAccountType,
                        EmailErrorType emailErrorType, String mailAccountUserName) {
        this.domainId = domainId;
        this.tenantId = tenantId;
        this.profileId = profileId;
        this.mailAccountType = mailAccountType;
        this.emailErrorType = emailErrorType;
        this.mailAccountUserName = mailAccountUserName;
    }

    public Long getDomainId() { return domainId; }

    public Long getTenantId() { return tenantId; }

    public Long getProfileId() { return profileId; }

    public MailAccountType getMailAccountType() { return mailAccountType; }

    public void setMailAccountType(MailAccountType mailAccountType) { this.mailAccountType = mailAccountType; }

    public EmailErrorType getEmailErrorType() { return emailErrorType; }

    public String getMailAccountUserName() { return mailAccountUserName; }

    public String getTenantName() { return tenantName; }

    public void setTenantName(String tenantName) { this.tenantName = tenantName; }

    public String getProfileName() { return profileName; }

    public void setProfileName(String profileName) { this.profileName = profileName; }

    public String getToAddresses() { return toAddresses; }

    public void setToAddresses(String toAddresses) { this.toAddresses = toAddresses; }

    public String getSubject() { return subject; }

    public void setSubject(String subject) { this.subject = subject; }

    public String getBody() { return body; }

    public void setBody(String body) { this.body = body; }
}
