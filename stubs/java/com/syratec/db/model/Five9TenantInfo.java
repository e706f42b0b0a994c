// Stand-in for the maker's database library, which can't be had: a tenant's row of the table tenants.
package com.syratec.db.model;

public class Five9TenantInfo {
    private final String name;
    private final boolean notificationEnabled;

    public Five9TenantInfo(String name, boolean notificationEnabled) {
        this.name = name;
        this.notificationEnabled = notificationEnabled;
    }

    public String getName() { return name; }

    public boolean isNotificationEnabled() { return notificationEnabled; }
}
