/*
 * Exposes one integer setting from the property source to other beans.
 */
package com.syratec.notifications;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class NotificationsConfigurations {

    /**
     * An unset or non-integer property stops the context from starting.
     */
    @Value("${notifications.numberOfDaysToDisableEmailAccount}")
    private int numberOfDaysToDisableEmailAccount;

    public int getNumberOfDaysToDisableEmailAccount() {
        return numberOfDaysToDisableEmailAccount;
    }
}
