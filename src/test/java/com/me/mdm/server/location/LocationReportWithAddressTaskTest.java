package com.me.mdm.server.location;

import com.me.mdm.server.start.TestServerHome;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.me.mdm.server.deploy.MDMMetaDataUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.local.GeocodeServer;
import standin.local.SmtpServer;

/**
 * The location report with addresses over its runs, with the geocoding and SMTP stand-ins started
 * here and the server home's settings (zmaps.url, mail.smtp.port) pointed at them.
 */
class LocationReportWithAddressTaskTest {

    private static final long CUSTOMER = 6001L;
    private static final long USER = 6002L;
    private static final long EXPORT_REQ = 6003L;
    private static final long DEV_A = 6011L;
    private static final long DEV_B = 6012L;
    private static final long DEV_OTHER = 6013L;

    private static GeocodeServer geocode;
    private static SmtpServer smtp;
    private static String oldHome;
    private static Path home;

    @BeforeAll
    static void setUp() throws Exception {
        geocode = new GeocodeServer(0, "localhost", null, 1, 3600);
        geocode.start();
        smtp = new SmtpServer(0, "localhost", Files.createTempDirectory("g6mail"), 1 << 20);
        smtp.start();
        oldHome = System.getProperty("server.home");
        home = Files.createTempDirectory("g6home");
        TestServerHome.copyConf(home);
        Path appProps = home.resolve("conf/mdm/mdm-application.properties");
        String props = Files.readString(appProps)
                .replaceAll("(?m)^zmaps.url=.*$", "zmaps.url=http://localhost:" + geocode.getPort())
                .replaceAll("(?m)^mail.smtp.port=.*$", "mail.smtp.port=" + smtp.getPort());
        Files.writeString(appProps, props);
        System.setProperty("server.home", home.toString());

        sql("DELETE FROM ManagedDevice WHERE RESOURCE_ID IN (6011,6012,6013)",
                "DELETE FROM Resource WHERE RESOURCE_ID IN (6011,6012,6013)",
                "DELETE FROM ManagedDeviceExtn WHERE MANAGED_DEVICE_ID IN (6011,6012,6013)",
                "DELETE FROM DeviceRecentLocation WHERE RESOURCE_ID IN (6011,6012,6013)",
                "DELETE FROM MdDeviceLocationDetails WHERE LOCATION_DETAIL_ID IN (6021,6022,6023)",
                "DELETE FROM AgentContact WHERE RESOURCE_ID IN (6011,6012,6013)",
                "DELETE FROM LostModeTrackInfo WHERE RESOURCE_ID IN (6011,6012,6013)",
                "DELETE FROM MDMExportRequestDetails WHERE EXPORT_REQ_ID = 6003",
                "DELETE FROM AaaUserContactInfo WHERE USER_ID = 6002",
                "DELETE FROM AaaContactInfo WHERE CONTACTINFO_ID = 6002",
                "INSERT INTO Resource (RESOURCE_ID, CUSTOMER_ID, NAME) VALUES (6011, 6001, 'dev-a'), (6012, 6001, 'dev-b'), (6013, 6999, 'dev-other')",
                "INSERT INTO ManagedDevice (RESOURCE_ID, UDID, MANAGED_STATUS, PLATFORM_TYPE) VALUES (6011, 'g6-udid-a', 2, 1), (6012, 'g6-udid-b', 2, 2), (6013, 'g6-udid-o', 2, 2)",
                "INSERT INTO ManagedDeviceExtn (MANAGED_DEVICE_ID, NAME) VALUES (6011, 'Alpha'), (6012, 'Beta'), (6013, 'Other')",
                "INSERT INTO MdDeviceLocationDetails (LOCATION_DETAIL_ID, DEVICE_ID, LATITUDE, LONGITUDE, LOCATED_TIME) VALUES "
                        + "(6021, 6011, '12.9716', '77.5946', 1700000000000), (6022, 6012, '48.8566', '2.3522', 1700000100000), (6023, 6013, '40.0', '-74.0', 1700000200000)",
                "INSERT INTO DeviceRecentLocation (RESOURCE_ID, LOCATION_DETAIL_ID) VALUES (6011, 6021), (6012, 6022), (6013, 6023)",
                "INSERT INTO AgentContact (RESOURCE_ID, LAST_CONTACT_TIME) VALUES (6011, 1600000000000), (6012, 1600000000000), (6013, 1600000000000)",
                "INSERT INTO LostModeTrackInfo (RESOURCE_ID, TRACKING_STATUS) VALUES (6012, 2)",
                "INSERT INTO MDMExportRequestDetails (EXPORT_REQ_ID, CUSTOMER_ID, EXPORT_TYPE, STATUS) VALUES (6003, 6001, 2, 101)",
                "INSERT INTO AaaContactInfo (CONTACTINFO_ID, EMAILID) VALUES (6002, 'owner6@example.test')",
                "INSERT INTO AaaUserContactInfo (USER_ID, CONTACTINFO_ID) VALUES (6002, 6002)");
    }

    @AfterAll
    static void tearDown() throws Exception {
        System.setProperty("server.home", oldHome);
        geocode.stop();
        smtp.stop();
        sql("DELETE FROM ManagedDevice WHERE RESOURCE_ID IN (6011,6012,6013)",
                "DELETE FROM Resource WHERE RESOURCE_ID IN (6011,6012,6013)",
                "DELETE FROM ManagedDeviceExtn WHERE MANAGED_DEVICE_ID IN (6011,6012,6013)",
                "DELETE FROM DeviceRecentLocation WHERE RESOURCE_ID IN (6011,6012,6013)",
                "DELETE FROM MdDeviceLocationDetails WHERE LOCATION_DETAIL_ID IN (6021,6022,6023)",
                "DELETE FROM AgentContact WHERE RESOURCE_ID IN (6011,6012,6013)",
                "DELETE FROM LostModeTrackInfo WHERE RESOURCE_ID IN (6011,6012,6013)",
                "DELETE FROM MDMExportRequestDetails WHERE EXPORT_REQ_ID = 6003");
    }

    static void sql(String... statements) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            for (String statement : statements) {
                s.execute(statement);
            }
        }
    }

    static int exportStatus() throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT STATUS FROM MDMExportRequestDetails WHERE EXPORT_REQ_ID = 6003")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    private static Properties firstRunProps(List<String> columns) {
        LocationReport report = new LocationReport.LocationReportBuilder().parseAndBuildObject(columns, -1);
        Properties props = new Properties();
        props.put("CUSTOMER_ID", CUSTOMER);
        props.put("USER_ID", USER);
        props.put("EXPORT_REQ_ID", EXPORT_REQ);
        props.put("select_query", report.getLocationReportQuery());
        props.put("columns_list", report.getLocationReportColumnList());
        props.put("EMAIL_IDS", Arrays.asList("admin6@example.test", "ops6@example.test"));
        return props;
    }

    @Test
    void reportIsGeocodedRewrittenMailedAndDeleted() throws Exception {
        Properties props = firstRunProps(Arrays.asList("name", "address", "last_contact", "lost_mode_status"));
        LocationReportWithAddressTask task = new LocationReportWithAddressTask();
        task.executeTask(props);
        String file = MDMMetaDataUtil.getLocationHistoryExportFilePath(EXPORT_REQ, CUSTOMER) + File.separator + "ManagedDeviceLocationData.csv";
        String first = Files.readString(Path.of(file));
        assertTrue(first.contains("MBID_1_6021") && first.contains("MBID_1_6022"), first);
        assertFalse(first.contains("Other"), first);
        assertEquals(Boolean.TRUE, props.get("isRescheduled"));

        Thread.sleep(1500);
        new LocationReportWithAddressTask().executeTask(props);
        List<String> lines = Files.readAllLines(Path.of(file));
        assertEquals("DEVICE_NAME,PLATFORM_TYPE,LAST_CONTACT_TIME,LOCATION_ADDRESS,LOST_MODE_STATUS", lines.get(0));
        String beta = lines.stream().filter(l -> l.startsWith("Beta")).findFirst().orElseThrow();
        assertTrue(beta.contains("France") && beta.endsWith(",2"), beta);
        assertTrue(beta.contains("2020"), "last contact time, not the located time: " + beta);
        assertFalse(String.join("\n", lines).contains("MBID_"));
        assertEquals(104, exportStatus());

        SmtpServer.Message mail = smtp.getMessages().get(smtp.getMessages().size() - 1);
        assertEquals(Arrays.asList("admin6@example.test", "ops6@example.test"), mail.recipients);
        String eml = Files.readString(mail.file);
        String attachment = eml.substring(eml.lastIndexOf("base64\r\n\r\n") + 10, eml.lastIndexOf("\r\n------"));
        assertTrue(new String(Base64.getMimeDecoder().decode(attachment), StandardCharsets.UTF_8).contains("France"));

        Properties delete = new Properties();
        delete.put("isDeleteTask", "true");
        delete.put("filePath", file);
        new LocationReportWithAddressTask().executeTask(delete);
        assertFalse(new File(file).exists());
    }

    @Test
    void unknownBatchFailsTheExportAndSendsNoMail() throws Exception {
        int mails = smtp.getMessages().size();
        Properties props = new Properties();
        props.put("isRescheduled", "true");
        props.put("CUSTOMER_ID", "6001");
        props.put("USER_ID", "6002");
        props.put("EXPORT_REQ_ID", "6003");
        props.put("filePath", home.resolve("none.csv").toString());
        props.put("zMapBatchIDList_0", Collections.singletonList("no-such-batch"));
        props.put("zMapBatchIDList_COUNT", 1);
        new LocationReportWithAddressTask().executeTask(props);
        assertEquals(115, exportStatus());
        assertEquals(mails, smtp.getMessages().size());
    }
}
