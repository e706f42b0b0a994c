CREATE TABLE IF NOT EXISTS mailaccounts (
    tenantid BIGINT NOT NULL,
    profileid BIGINT NOT NULL,
    accountType INT NOT NULL,
    smtpOutbound TINYINT NOT NULL,
    modificationTime BIGINT NOT NULL DEFAULT 0,
    deletionTime BIGINT NOT NULL DEFAULT 0,
    enableEmail TINYINT NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS notifications_status (
    tenantid BIGINT NOT NULL,
    profileid BIGINT NOT NULL,
    direction VARCHAR(16) NOT NULL,
    status VARCHAR(16) NOT NULL,
    sentTime DATETIME NOT NULL,
    count INT NOT NULL,
    UNIQUE (tenantid, profileid, direction)
);

CREATE TABLE IF NOT EXISTS tenant_notifications (
    tenantId BIGINT NOT NULL,
    email VARCHAR(255) NOT NULL
);
