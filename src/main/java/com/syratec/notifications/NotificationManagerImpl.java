/*
 * Drives a sequence of reminder emails about a failing mail account for one tenant profile.
 * handleNotification checks the tenant flag and reads the profile's stored progress through
 * SCCDataService. getNotificationType then turns the sent count and the days since the last send
 * into INITIAL, SECOND, THIRD, FINAL or NONE. sendNotification fills the recipients, profile name
 * and a localized subject and body from TemplateManager into the same Notification object.
 * sendNotifications then POSTs it as JSON to the outbound email service found by service
 * discovery. After a FINAL notice the account is disabled, but only when it serves both
 * directions.
 */
package com.syratec.notifications;

import com.syratec.db.model.Five9TenantInfo;
import com.syratec.db.scc.SccTenantInfoManager;
import com.syratec.foundation.SccAppContextUtil;
import com.syratec.foundation.cache.ProfilesNameCache;
import com.syratec.foundation.discovery.SccServiceDiscoveryManager;
import com.syratec.foundation.httpclient.HttpConfig;
import com.syratec.foundation.httpclient.HttpService;
import com.syratec.notifications.model.MailAccountType;
import com.syratec.notifications.model.Notification;
import com.syratec.notifications.model.NotificationRequest;
import com.syratec.notifications.model.NotificationTemplateType;
import com.syratec.notifications.model.NotificationType;
import com.syratec.notifications.model.NotificationsStatus;
import com.syratec.notifications.services.SCCDataService;
import com.syratec.notifications.services.TemplateManager;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.util.UriComponentsBuilder;

@Service("sccNotificationManager")
public class NotificationManagerImpl implements NotificationManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(NotificationManagerImpl.class);

    /**
     * Builds the per-domain, per-profile notifications endpoint. The cluster base URL comes from
     * service discovery under the "SES" key, the path template is appended, and the placeholders
     * are expanded and then encoded. For domainId 12 and profileId 7 the path ends in
     * /domains/12/profiles/7. fromHttpUrl needs an http or https URL, so the discovered base must
     * carry a scheme.
     */
    public static String getOutboundEmailServiceUrl(Long domainId, Long profileId) {
        SccServiceDiscoveryManager sccSvcDiscoveryMgr =
                SccAppContextUtil.getService(SccServiceDiscoveryManager.class);
        String clusterLB = sccSvcDiscoveryMgr.getClusterEndpointUrlByDomainId(domainId, "SES")
                + "/outbound-email/v1/email/notifications/domains/{domainId}/profiles/{profileId}";

        Map<String, Object> params = new HashMap<>();
        params.put("domainId", domainId);
        params.put("profileId", profileId);
        return UriComponentsBuilder.fromHttpUrl(clusterLB).buildAndExpand(params).encode().toUriString();
    }

    public void sendNotifications(Notification notification, NotificationType notificationType) {

        // The notification must already hold recipients, subject and body; sendNotification sets
        // them just before calling this method.
        String serviceUrl = getOutboundEmailServiceUrl(notification.getDomainId(), notification.getProfileId());

        HttpService httpSvc = SccAppContextUtil.getHttpService();
        NotificationRequest notificationRequest = new NotificationRequest(notification.getToAddresses(), notification.getSubject(),
                notification.getBody(), notification.getMailAccountType(), notificationType);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<NotificationRequest> requestEntity = new HttpEntity<>(notificationRequest, headers);

        LOGGER.debug("Invoking outboundemail-service notifications POST REST for url[{}]", serviceUrl);
        // No URI variables are passed because the URL is already fully expanded. A null or non-2xx
        // response is only logged and nothing is returned, so a failed send shows up only in the
        // log.
        ResponseEntity<String> respEntity = httpSvc.invokePost(new HttpConfig(serviceUrl, null, null), String.class,
                requestEntity, (Object[]) null);

        if (respEntity != null && respEntity.getStatusCode().is2xxSuccessful()) {
            LOGGER.debug("Success outboundemail-service notifications response result status [{}] body [{}]", respEntity.getStatusCode(),
                    respEntity.getBody());
        } else {
            LOGGER.error("Failure outboundemail-service notifications response result status [{}]", respEntity);
        }

    }

    /**
     * Chooses the next notice from the sent count and the whole days since the last send (toDays
     * truncates). A count of 0 gives INITIAL whatever the elapsed time. With
     * numberOfDaysToDisableEmailAccount 30, count 3 needs at least 25 days for FINAL, count 2
     * needs 2 days for THIRD and count 1 needs 3 days for SECOND. Every other combination returns
     * NONE, including count 4 or more and a count whose waiting period has not yet passed.
     */
    public NotificationType getNotificationType(NotificationsStatus status, int numberOfDaysToDisableEmailAccount) {
        int numberOfNotificationsSent = status.getCount();
        // When no status row matched, SCCDataService maps the missing sentTime to the epoch, so
        // this difference becomes very large.
        long differenceBetweenLastEmailSentToCurrentDate = Duration.between(status.getSentTime(), Instant.now())
                .toDays();

        if (numberOfNotificationsSent == 0) {
            LOGGER.debug("Initial notice : Either notification not sent or email account settings updated");

            return NotificationType.INITIAL;
        }
        if (numberOfNotificationsSent == 3
                && differenceBetweenLastEmailSentToCurrentDate >= (numberOfDaysToDisableEmailAccount - 5)) {
            LOGGER.debug(
                    "Final notice : numberOfDaysToDisableEmailAccount {} differenceBetweenLastEmailSentToCurrentDate {}",
                    numberOfDaysToDisableEmailAccount, differenceBetweenLastEmailSentToCurrentDate);
            return NotificationType.FINAL;
        } else if (numberOfNotificationsSent == 2 && differenceBetweenLastEmailSentToCurrentDate >= 2) {
            LOGGER.debug("Third notice : differenceBetweenLastEmailSentToCurrentDate {}",
                    differenceBetweenLastEmailSentToCurrentDate);
            return NotificationType.THIRD;
        } else if (numberOfNotificationsSent == 1 && differenceBetweenLastEmailSentToCurrentDate >= 3) {
            LOGGER.debug("Second notice : differenceBetweenLastEmailSentToCurrentDate {}",
                    differenceBetweenLastEmailSentToCurrentDate);
            return NotificationType.SECOND;
        } else if (numberOfNotificationsSent == 4) {
            LOGGER.debug("All the notifications has been sent count={}", numberOfNotificationsSent);
            return NotificationType.NONE;
        }

        return NotificationType.NONE;
    }

    /**
     * Disables the account only when its type is BOTH. For a single-direction account the other
     * direction is still in use, so nothing is changed. The boolean result of the disable call is
     * not read.
     */
    public void updateMailAccountsSettings(Long tenantId, Long profileId, MailAccountType mailAccountType) {
        if (MailAccountType.BOTH == mailAccountType) {
            LOGGER.debug("Disabling the email account after final notice sent...");
            SCCDataService sccService = SccAppContextUtil.getService(SCCDataService.class);
            sccService.disableMailAccountSettingsForProfile(tenantId, profileId);
        } else {
            LOGGER.debug("Can not disable the email account either inbound or outbound is in use");
        }
    }

    /**
     * Loads the translations for the notification's domain and tenant. The subject is built from
     * the tenant and profile names, and the body from the profile name, the mail account user name
     * and the notice type. If no translations are found, the request comes back with whatever
     * subject and body the no-arg constructor left, and sendNotification copies those values into
     * the notification.
     */
    public NotificationRequest getNotificationsTemplate(NotificationTemplateType templateType, NotificationType notificationType, Notification notification) {
        NotificationRequest notificationRequest = new NotificationRequest();

        Map<String, String> templateResource = TemplateManager.getTemplateTranslationsFromLocalResources(
                notification.getDomainId(), notification.getTenantId());

        if(templateResource != null) {
            notificationRequest.setSubject(TemplateManager.getEmailSubject(templateResource, templateType,
                    notification.getTenantName(), notification.getProfileName()));

            notificationRequest.setBody(TemplateManager.getEmailBody(templateResource, templateType,
                    notification.getProfileName(), notification.getMailAccountUserName(), notificationType));
        }

        return notificationRequest;
    }

    @Override
    public void handleNotification(Notification notification) {

        // A tenant unknown to SccTenantInfoManager is skipped without a log line, unlike the
        // disabled case below.
        Five9TenantInfo tenantInfo = SccTenantInfoManager.getInstance().getTenantInfo(notification.getTenantId());
        if (tenantInfo == null) {
            return;
        }

        if (!tenantInfo.isNotificationEnabled()) {
            LOGGER.debug("Notifications not enabled...");
            return;
        }

        SCCDataService sccService = SccAppContextUtil.getService(SCCDataService.class);

        NotificationsStatus notificationsStatus = sccService.getNotificationsStatus(notification.getTenantId(),
                notification.getProfileId(), notification.getMailAccountType());

        // Null covers both a missing mail account and any query error, because
        // getNotificationsStatus returns null on any exception.
        if (notificationsStatus == null) {
            LOGGER.debug("No e-mail profile...");
            return;
        }

        notification.setTenantName(tenantInfo.getName());
        // Replaces the requested type with the stored one, which is BOTH when the account matched
        // the identical condition. Template choice and account disabling below depend on this
        // value.
        notification.setMailAccountType(notificationsStatus.getMailAccountType());

        NotificationsConfigurations notificationsConfiguration = SccAppContextUtil.getService(NotificationsConfigurations.class);

        NotificationType notificationType = getNotificationType(notificationsStatus,
                notificationsConfiguration.getNumberOfDaysToDisableEmailAccount());

        if (notificationType == NotificationType.NONE) {
            LOGGER.debug("Do nothing, total emails sent count : {}", notificationsStatus.getCount());
            return;
        } else if (notificationType == NotificationType.INITIAL) {
            sccService.resetNotificationStatus(notification.getTenantId(), notification.getProfileId(),
                    notificationsStatus.getMailAccountType());
        }

        LOGGER.debug("Sending {} notification, total emails sent count : {}", notificationType, notificationsStatus.getCount());

        sendNotification(notification, notificationType, notificationsStatus);

        // Runs after sendNotification whatever the send outcome, and only for FINAL.
        if (notificationType == NotificationType.FINAL) {
            updateMailAccountsSettings(notification.getTenantId(), notification.getProfileId(),
                    notificationsStatus.getMailAccountType());
        }


    }

    /**
     * A missing profile name or recipient list ends the send without logging. Otherwise the method
     * fills the notification, picks the template and hands off to sendNotifications.
     */
    public void sendNotification(Notification notification, NotificationType notificationType, NotificationsStatus status) {
        String profileName = ProfilesNameCache.getInstance()
                .getProfileName(notification.getTenantId(), notification.getProfileId());
        if (profileName == null) {
            return;
        }

        String recipients = status.getEmail();
        if (recipients == null) {
            return;
        }

        notification.setProfileName(profileName);
        // The recipient string is the semicolon-joined list from tenant_notifications, passed on
        // unchanged.
        notification.setToAddresses(recipients);

        // The template name joins the error type and the account type. A FINAL notice on a BOTH
        // account gets an extra _FINAL suffix, so error type X gives X_BOTH_FINAL.
        String notificationTemplateType = notification.getEmailErrorType().toString() + "_" + notification.getMailAccountType();

        if (notificationType == NotificationType.FINAL && notification.getMailAccountType() == MailAccountType.BOTH) {
            notificationTemplateType = notificationTemplateType + "_FINAL";
        }

        // valueOf throws IllegalArgumentException when no NotificationTemplateType constant has
        // exactly this name.
        NotificationRequest notificationRequest = getNotificationsTemplate(NotificationTemplateType.valueOf(notificationTemplateType), notificationType, notification);

        if(notificationRequest != null) {
            notification.setSubject(notificationRequest.getSubject());
            notification.setBody(notificationRequest.getBody());
        }

        sendNotifications(notification, notificationType);
    }
}
