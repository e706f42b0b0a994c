-- Tables of the stand-ins SccTenantInfoManager and ProfilesNameCache in stubs/java.
CREATE TABLE IF NOT EXISTS tenants (
    tenantId BIGINT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    notificationEnabled TINYINT NOT NULL
);

CREATE TABLE IF NOT EXISTS profiles (
    tenantId BIGINT NOT NULL,
    profileId BIGINT NOT NULL,
    name VARCHAR(255) NOT NULL,
    PRIMARY KEY (tenantId, profileId)
);
