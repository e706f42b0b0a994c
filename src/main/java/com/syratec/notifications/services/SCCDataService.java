/*
 * Reads and writes notification progress and mail account settings in a tenant's customer
 * database. getNotificationsStatus joins mailaccounts with notifications_status into a
 * NotificationsStatus. resetNotificationStatus clears progress before a first notice, and
 * disableMailAccountSettingsForProfile turns off email for a profile. Each method opens its DAO in
 * try-with-resources so the connection is closed. Each also catches every exception: the read
 * returns null, and the writes log or return false instead of throwing.
 */
package com.syratec.notifications.services;

import com.syratec.db.dao.F9JdbcDao;
import com.syratec.db.interfaces.IDBAccessService;
import com.syratec.db.util.DBConnType;
import com.syratec.notifications.ProfileTimer;
import com.syratec.notifications.model.MailAccountType;
import com.syratec.notifications.model.NotificationsStatus;
import com.syratec.notifications.model.OutboundState;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

@Service("notificationDataService")
public class SCCDataService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SCCDataService.class);

    @Autowired
    IDBAccessService dbAccessSvc;

    /**
     * A failure here is only logged, so the bean still starts when the main database cannot be
     * reached.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug("Initializing SCCDataService...");
        try (F9JdbcDao sysMainDAO = dbAccessSvc.getSccMainDao(F9JdbcDao.UNKNOWN_TENANT, DBConnType.READ_CONN)) {
            // only opens and closes a main DB connection
        } catch (Exception ex) {
            LOGGER.error("Error initializing SCCDataService", ex);
        }
    }

    /**
     * Zero or negative values map to the epoch. This includes a NULL sentTime, which getLong reads
     * as 0 when no status row joined.
     */
    private Instant toInstant(long unixTimestamp) {
        return unixTimestamp > 0 ? Instant.ofEpochSecond(unixTimestamp) : Instant.EPOCH;
    }

    public NotificationsStatus getNotificationsStatus(Long tenantId, Long profileId, MailAccountType mailAccountType) {

        try (F9JdbcDao sccDao = dbAccessSvc.getSccCustomerDao(tenantId, DBConnType.READ_CONN)) {
            // Status rows join only if they were sent after the account's last modification or are
            // not yet SUCCESS. Editing the account therefore hides earlier successful notices, the
            // NULL count reads as 0, and the result is INITIAL. Accounts with accountType 8 and
            // smtpOutbound 0 are flagged identical and match direction BOTH; others match the
            // requested direction. Parameters follow placeholder order: direction, tenant,
            // profile. A deleted account (deletionTime not 0) yields no row.
            return sccDao.queryForObject("SELECT ns.`count`, UNIX_TIMESTAMP(ns.sentTime) as sentTime," +
                    "        (ma.accountType = 8 and ma.smtpOutbound = 0) as identical," +
                    "        (select group_concat(email separator ';') from tenant_notifications tn where ma.tenantId = tn.tenantId) as email" +
                    " FROM mailaccounts ma" +
                    " LEFT JOIN notifications_status ns" +
                    " ON ns.tenantid = ma.tenantid AND ns.profileid = ma.profileid" +
                    " AND (UNIX_TIMESTAMP(ns.sentTime) > ma.modificationTime OR ns.status != 'SUCCESS')" +
                    "          and CASE WHEN (ma.accountType = 8 and ma.smtpOutbound = 0) THEN ns.direction = 'BOTH' else ns.direction = ? END" +
                    "    WHERE ma.tenantid = ? and ma.profileid = ? and ma.deletionTime = 0", new Object[] { mailAccountType.toString(), tenantId,
                    profileId }, new RowMapper<NotificationsStatus>() {
                @Override
                public NotificationsStatus mapRow(ResultSet rs, int rowNum) throws SQLException {
                    // A true identical flag makes the returned type BOTH, which drives the _BOTH
                    // template name and allows disabling after FINAL.
                    boolean isConfigurationIdentical = rs.getBoolean("identical");
                    Instant sentTime = toInstant(rs.getLong("sentTime"));
                        int count = rs.getInt("count");
                        String email = rs.getString("email");
                        return new NotificationsStatus(sentTime, count, email,
                                isConfigurationIdentical ? MailAccountType.BOTH : mailAccountType);
                        }
            });
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), tenantId, profileId, e);
            return null;
        }
    }

    /**
     * Sets enableEmail to 0 on every mailaccounts row for the tenant and profile over a write
     * connection. True means the update ran without error, not that any row changed.
     */
    public boolean disableMailAccountSettingsForProfile(Long tenantId, Long profileId) {

        ProfileTimer profileTimer = new ProfileTimer();

        try (F9JdbcDao sccDao = dbAccessSvc.getSccCustomerDao(tenantId, DBConnType.WRITE_CONN)) {
            sccDao.update("UPDATE mailaccounts SET enableEmail=0 " + "WHERE tenantid = ? and profileid = ?",
                    new Object[] { tenantId, profileId });
            LOGGER.debug("ET:{}  Updated mailaccounts", profileTimer.getElapsedTime());

            return true;
        } catch (Exception e) {
            LOGGER.error("Failed to update the mailaccountsettings for tenantId {} prfileId {}", tenantId, profileId, e);
            return false;
        }
    }

    public void resetNotificationStatus(Long tenantId, Long profileId, MailAccountType mailAccountType) {
        try (F9JdbcDao sccDao = dbAccessSvc.getSccCustomerDao(tenantId, DBConnType.WRITE_CONN)) {
            // Selecting from a one-row derived table yields a row even when no status exists.
            // COALESCE turns a missing count into 1, so the reset runs when there is no row or the
            // count is above 0. It is skipped only when a count-0 row already exists.
            Boolean shouldResetStatus = sccDao.queryForObject(
                    "SELECT COALESCE(ns.`count`, 1) > 0 as reset" +
                            " FROM (SELECT 1) as d" +
                            " LEFT JOIN notifications_status ns" +
                            " ON ns.tenantid = ? AND ns.profileid = ? AND ns.direction = ?",
                    new Object[] { tenantId, profileId, mailAccountType.toString() },
                    (rs, index) -> { return rs.getBoolean("reset"); });
            if (Boolean.TRUE.equals(shouldResetStatus)) {
                LOGGER.debug("Deleting old notifications for this profile before sending the first notification");

                // Only rows with a count above 0 are removed; a count-0 row stays. INSERT IGNORE
                // below then turns a duplicate-key error into a skipped insert.
                sccDao.update("DELETE from notifications_status" +
                        " where tenantid = ? and profileid = ? and direction = ?" +
                        " AND count > 0", new Object[] { tenantId, profileId, mailAccountType.toString() });

                // The new row is PENDING with count 0 and sentTime one second after the epoch.
                // Because its status is not SUCCESS, getNotificationsStatus still joins it and
                // reads count 0, so the profile stays at INITIAL until the row is updated.
                sccDao.update("INSERT IGNORE INTO notifications_status(tenantid, profileid, direction, status, sentTime, count)" +
                                " VALUES(?, ?, ?, ?, FROM_UNIXTIME(1), 0)",
                        new Object[] { tenantId, profileId, mailAccountType.toString(), OutboundState.PENDING.toString() });
            }

        } catch (Exception e) {
            // Errors are logged and swallowed, so handleNotification still sends the INITIAL
            // notice when the reset failed.
            LOGGER.error(e.getMessage(), e);
        }
    }

}
