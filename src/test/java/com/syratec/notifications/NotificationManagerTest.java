/*
 * Drives NotificationManagerImpl and SCCDataService inside the program's own Spring context: each
 * test seeds rows through a separate JdbcTemplate, calls the code, then checks the requests the
 * local server recorded and the rows left behind. start() sets db.url and discovery.SES.url as
 * system properties before it builds the context, and it runs the schema scripts once. reset()
 * empties the tables and reseeds them before every test, and the server answers each request with
 * the status held in answer.
 */
package com.syratec.notifications;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.syratec.notifications.model.EmailErrorType;
import com.syratec.notifications.model.MailAccountType;
import com.syratec.notifications.model.Notification;
import com.syratec.notifications.model.NotificationType;
import com.syratec.notifications.model.NotificationsStatus;
import com.syratec.notifications.services.SCCDataService;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * Runs the program's own configuration against the database notifications_test and a local HTTP
 * server in the place of the outbound email service.
 */
class NotificationManagerTest {

    private static final String DB_URL = "jdbc:mariadb://localhost:3306/notifications_test?createDatabaseIfNotExist=true";
    /**
     * Each entry is the path and the body of one request. The handler runs on the server's own
     * thread, so this list is thread-safe and answer is volatile.
     */
    private static final List<String[]> posts = new CopyOnWriteArrayList<>();
    private static volatile int answer;
    private static HttpServer server;
    private static AnnotationConfigApplicationContext context;
    private static JdbcTemplate db;
    private static NotificationManagerImpl manager;
    private static SCCDataService dataService;

    @BeforeAll
    static void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            posts.add(new String[] { exchange.getRequestURI().getPath(),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) });
            exchange.sendResponseHeaders(answer, -1);
            exchange.close();
        });
        server.start();
        // These must be set before the context is built: DBAccessService takes db.url in its
        // constructor, and system properties win over application.properties in Spring's
        // environment.
        System.setProperty("discovery.SES.url", "http://localhost:" + server.getAddress().getPort());
        System.setProperty("db.url", DB_URL);
        context = new AnnotationConfigApplicationContext(NotificationsApplication.class);
        DriverManagerDataSource dataSource = new DriverManagerDataSource(DB_URL, "root", "");
        // FileSystemResource paths are relative to the working directory, so the test must run
        // from the project root.
        new ResourceDatabasePopulator(new FileSystemResource("src/main/resources/schema.sql"),
                new FileSystemResource("stubs/schema.sql")).execute(dataSource);
        db = new JdbcTemplate(dataSource);
        manager = context.getBean(NotificationManagerImpl.class);
        dataService = context.getBean(SCCDataService.class);
    }

    @AfterAll
    static void stop() {
        context.close();
        server.stop(0);
        System.clearProperty("discovery.SES.url");
        System.clearProperty("db.url");
    }

    @BeforeEach
    void reset() {
        posts.clear();
        answer = 200;
        for (String table : List.of("mailaccounts", "notifications_status", "tenant_notifications", "tenants", "profiles")) {
            db.update("DELETE FROM " + table);
        }
        db.update("INSERT INTO tenants VALUES (1, 'Acme', 1)");
        db.update("INSERT INTO profiles VALUES (1, 7, 'Sales')");
        db.update("INSERT INTO tenant_notifications VALUES (1, 'admin@acme.example'), (1, 'it@acme.example')");
    }

    /**
     * enableEmail is not given here, so it takes the column default.
     */
    private void account(int accountType, int smtpOutbound) {
        db.update("INSERT INTO mailaccounts (tenantid, profileid, accountType, smtpOutbound) VALUES (1, 7, ?, ?)",
                accountType, smtpOutbound);
    }

    /**
     * The arguments follow column order, not parameter order: daysAgo feeds sentTime ahead of
     * count. For example, NOW() - INTERVAL 4 DAY dates the last notice four days back.
     */
    private void status(String direction, String state, int count, int daysAgo) {
        db.update("INSERT INTO notifications_status VALUES (1, 7, ?, ?, NOW() - INTERVAL ? DAY, ?)",
                direction, state, daysAgo, count);
    }

    private void handle(MailAccountType mailAccountType) {
        manager.handleNotification(new Notification(5L, 1L, 7L, mailAccountType, EmailErrorType.AUTHENTICATION,
                "sales@acme.example"));
    }

    /**
     * Fails unless exactly one POST arrived, then reads its JSON body into a map keyed by field
     * name.
     */
    private Map<?, ?> sent() throws Exception {
        assertEquals(1, posts.size());
        return new ObjectMapper().readValue(posts.get(0)[1], Map.class);
    }

    /**
     * queryForObject throws unless mailaccounts holds exactly one row, so each test inserts a
     * single account before reading it.
     */
    private int enableEmail() {
        return db.queryForObject("SELECT enableEmail FROM mailaccounts", Integer.class);
    }

    @Test
    void firstNoticeIsPostedAndSeedsTheStatus() throws Exception {
        account(1, 1);
        handle(MailAccountType.INBOUND);
        Map<?, ?> notice = sent();
        assertEquals("/outbound-email/v1/email/notifications/domains/5/profiles/7", posts.get(0)[0]);
        assertEquals("admin@acme.example;it@acme.example", notice.get("toAddresses"));
        assertEquals("Acme: inbound mail sign-in fails for profile Sales", notice.get("subject"));
        assertEquals("This is the first notice. The inbound mail account sales@acme.example of profile Sales"
                + " can not sign in. Please check its user name and password.", notice.get("body"));
        assertEquals("INITIAL", notice.get("notificationType"));
        // With no status row beforehand, the first notice leaves an INBOUND row with count 0, the
        // count that maps to INITIAL.
        assertEquals(0, db.queryForObject("SELECT count FROM notifications_status WHERE direction = 'INBOUND'", Integer.class));
    }

    @Test
    void laterNoticeIsSentOnlyWhenDue() throws Exception {
        account(1, 1);
        status("INBOUND", "SUCCESS", 1, 4);
        handle(MailAccountType.INBOUND);
        assertEquals("SECOND", sent().get("notificationType"));
        posts.clear();
        // Moves the last notice to one day ago; the same call must then post nothing.
        db.update("UPDATE notifications_status SET sentTime = NOW() - INTERVAL 1 DAY");
        handle(MailAccountType.INBOUND);
        assertTrue(posts.isEmpty());
    }

    @Test
    void finalNoticeSwitchesOffOnlyASharedAccount() throws Exception {
        account(8, 0);
        status("BOTH", "SUCCESS", 3, 26);
        // The call is handled as INBOUND, yet the result is FINAL, which needs count 3, so the
        // BOTH row is the status read here.
        handle(MailAccountType.INBOUND);
        Map<?, ?> notice = sent();
        assertEquals("FINAL", notice.get("notificationType"));
        assertEquals("Acme: mail account of profile Sales switched off", notice.get("subject"));
        assertEquals(0, enableEmail());

        reset();
        account(1, 1);
        status("INBOUND", "SUCCESS", 3, 26);
        handle(MailAccountType.INBOUND);
        assertEquals("FINAL", sent().get("notificationType"));
        // Same count and age on an INBOUND row with account(1, 1): FINAL still goes out, but
        // enableEmail stays 1.
        assertEquals(1, enableEmail());
    }

    @Test
    void nothingIsSentWithNotificationsOffOrNoProfileName() {
        account(1, 1);
        db.update("UPDATE tenants SET notificationEnabled = 0");
        handle(MailAccountType.INBOUND);
        // Notices are back on, but the profile row is gone; posts is checked only once at the end,
        // so a post from either call fails the test.
        db.update("UPDATE tenants SET notificationEnabled = 1");
        db.update("DELETE FROM profiles");
        handle(MailAccountType.INBOUND);
        assertTrue(posts.isEmpty());
    }

    @Test
    void failedFinalSendStillSwitchesTheSharedAccountOff() {
        answer = 500;
        account(8, 0);
        status("BOTH", "SUCCESS", 3, 26);
        handle(MailAccountType.BOTH);
        // The 500 brings no second POST, and the account is switched off all the same.
        assertEquals(1, posts.size());
        assertEquals(0, enableEmail());
    }

    private void assertType(NotificationType expected, int count, Duration ago) {
        // sentTime is taken before getNotificationType runs, so the age it sees is at least ago;
        // that is why the exact day counts below pass.
        NotificationsStatus status = new NotificationsStatus(Instant.now().minus(ago), count, null, MailAccountType.INBOUND);
        assertEquals(expected, manager.getNotificationType(status, 30));
    }

    @Test
    void notificationTypeFollowsCountAndWholeDays() {
        // Adding minus one minute puts sentTime a minute later: 3 days minus a minute is 2 days
        // and 23:59, so count 1 gives NONE where 3 full days give SECOND.
        Duration justUnder = Duration.ofMinutes(-1);
        // Count 0 gives INITIAL both right now and after 20000 days.
        assertType(NotificationType.INITIAL, 0, Duration.ZERO);
        assertType(NotificationType.INITIAL, 0, Duration.ofDays(20000));
        assertType(NotificationType.SECOND, 1, Duration.ofDays(3));
        assertType(NotificationType.NONE, 1, Duration.ofDays(3).plus(justUnder));
        assertType(NotificationType.THIRD, 2, Duration.ofDays(2));
        assertType(NotificationType.NONE, 2, Duration.ofDays(2).plus(justUnder));
        assertType(NotificationType.FINAL, 3, Duration.ofDays(25));
        assertType(NotificationType.NONE, 3, Duration.ofDays(25).plus(justUnder));
        // Counts 4 and 5 give NONE even after 20000 days.
        assertType(NotificationType.NONE, 4, Duration.ofDays(20000));
        assertType(NotificationType.NONE, 5, Duration.ofDays(20000));
    }

    @Test
    void statusHidesOldNoticesAfterAnAccountChangeAndDeletedAccounts() {
        account(1, 1);
        db.update("UPDATE mailaccounts SET modificationTime = UNIX_TIMESTAMP()");
        status("INBOUND", "SUCCESS", 2, 1);
        // A SUCCESS row from before the account's last change reads as count 0.
        assertEquals(0, dataService.getNotificationsStatus(1L, 7L, MailAccountType.INBOUND).getCount());
        db.update("UPDATE notifications_status SET status = 'PENDING'");
        assertEquals(2, dataService.getNotificationsStatus(1L, 7L, MailAccountType.INBOUND).getCount());
        db.update("UPDATE mailaccounts SET deletionTime = 1");
        // Once deletionTime is set, here to 1, the lookup gives null.
        assertNull(dataService.getNotificationsStatus(1L, 7L, MailAccountType.INBOUND));
    }

    @Test
    void resetReplacesOnlyAStatusWithNoticesSent() {
        String row = "SELECT CONCAT(status, ' ', count, ' ', UNIX_TIMESTAMP(sentTime)) FROM notifications_status";
        status("INBOUND", "SUCCESS", 2, 1);
        dataService.resetNotificationStatus(1L, 7L, MailAccountType.INBOUND);
        // Count 2 is replaced by PENDING, count 0 and a sentTime one second past the epoch.
        assertEquals("PENDING 0 1", db.queryForObject(row, String.class));
        db.update("UPDATE notifications_status SET status = 'SUCCESS'");
        dataService.resetNotificationStatus(1L, 7L, MailAccountType.INBOUND);
        // Now at count 0, the SUCCESS row is left as it stands.
        assertEquals("SUCCESS 0 1", db.queryForObject(row, String.class));
    }
}
