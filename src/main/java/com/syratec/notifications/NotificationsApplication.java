/*
 * main checks the argument count, builds the Spring context from this class and hands one
 * Notification, built from the six arguments in order, to the NotificationManager bean.
 */
package com.syratec.notifications;

import com.syratec.notifications.model.EmailErrorType;
import com.syratec.notifications.model.MailAccountType;
import com.syratec.notifications.model.Notification;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * Joins the program's beans and the stand-ins in stubs/, and handles one failing mail account given
 * on the command line.
 */
@Configuration
@ComponentScan("com.syratec")
@PropertySource("classpath:application.properties")
public class NotificationsApplication {

    public static void main(String[] args) {
        // A wrong count prints the usage and exits with status 1 before any bean is created.
        if (args.length != 6) {
            System.err.println("Usage: domainId tenantId profileId INBOUND|OUTBOUND|BOTH AUTHENTICATION|CONNECTION mailAccountUserName");
            System.exit(1);
        }
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(NotificationsApplication.class)) {
            // Long.valueOf and the enum valueOf calls throw on a bad argument, for example inbound
            // in lower case; try-with-resources still closes the context.
            context.getBean(NotificationManager.class).handleNotification(new Notification(Long.valueOf(args[0]),
                    Long.valueOf(args[1]), Long.valueOf(args[2]), MailAccountType.valueOf(args[3]),
                    EmailErrorType.valueOf(args[4]), args[5]));
        }
    }
}
