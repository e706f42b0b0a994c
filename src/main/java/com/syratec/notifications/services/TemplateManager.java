package com.syratec.notifications.services;

import com.syratec.notifications.model.NotificationTemplateType;
import com.syratec.notifications.model.NotificationType;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fills the notice templates of notification-templates.properties. A template type's subject is
 * TYPE.subject and its body TYPE.body; the line that says which notice it is stands under the
 * NotificationType's name.
 */
public class TemplateManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(TemplateManager.class);

    /**
     * The leading slash makes getResourceAsStream look at the classpath root, not in this class's
     * package.
     */
    private static final String TEMPLATES = "/notification-templates.properties";

    /**
     * Every domain and tenant gets the templates shipped with the program. Returns null when they
     * can't be read.
     */
    public static Map<String, String> getTemplateTranslationsFromLocalResources(Long domainId, Long tenantId) {
        // domainId and tenantId only go into the log messages; every caller gets the same map.
        try (InputStream in = TemplateManager.class.getResourceAsStream(TEMPLATES)) {
            // getResourceAsStream returns null, rather than throwing, when the file is not on the
            // classpath.
            if (in == null) {
                LOGGER.error("Missing {} for domainId {} tenantId {}", TEMPLATES, domainId, tenantId);
                return null;
            }
            Properties templates = new Properties();
            templates.load(in);
            // Every key is copied into a plain map; when a key appears twice in the file, the
            // later value wins.
            return templates.stringPropertyNames().stream().collect(Collectors.toMap(name -> name, templates::getProperty));
        } catch (IOException e) {
            LOGGER.error("Failed to read {} for domainId {} tenantId {}", TEMPLATES, domainId, tenantId, e);
            return null;
        }
    }

    /**
     * {0} is tenantName and {1} is profileName. A missing key gives MessageFormat a null pattern,
     * which throws NullPointerException, and so does a null map.
     */
    public static String getEmailSubject(Map<String, String> templates, NotificationTemplateType templateType,
                                         String tenantName, String profileName) {
        // A single quote in a template starts quoted text, so an apostrophe must be written as two
        // quotes ('').
        return MessageFormat.format(templates.get(templateType + ".subject"), tenantName, profileName);
    }

    public static String getEmailBody(Map<String, String> templates, NotificationTemplateType templateType,
                                      String profileName, String mailAccountUserName, NotificationType notificationType) {
        // {0} is profileName, {1} is mailAccountUserName and {2} is the text under the notice
        // type's own key, e.g. "SECOND". A missing {2} text prints as "null" rather than failing.
        return MessageFormat.format(templates.get(templateType + ".body"), profileName, mailAccountUserName,
                templates.get(notificationType.toString()));
    }
}
