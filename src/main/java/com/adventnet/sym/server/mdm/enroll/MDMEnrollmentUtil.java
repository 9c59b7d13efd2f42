package com.adventnet.sym.server.mdm.enroll;

import com.me.devicemanagement.framework.server.util.DMIAMEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Enrollment URLs of this server.
 */
public class MDMEnrollmentUtil {

    public static final String SETTINGS_FILE = "conf" + File.separator + "mdm" + File.separator + "enrollment-settings.properties";
    public static final String GOOGLE_SIGNIN_PATH = "/mdm/enroll/google/signin";

    /**
     * The server's external base URL (server.base.url in the enrollment settings).
     */
    public static String getServerBaseURL() throws Exception {
        Properties props = new Properties();
        File settingsFile = new File(System.getProperty("server.home", "."), SETTINGS_FILE);
        try (InputStream in = new FileInputStream(settingsFile)) {
            props.load(in);
        }
        String baseUrl = props.getProperty("server.base.url");
        if (baseUrl == null || baseUrl.trim().isEmpty()) {
            throw new Exception("server.base.url is not set in " + settingsFile);
        }
        baseUrl = baseUrl.trim();
        return baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    /**
     * The URL Google's sign-in enrollment opens on the device. It carries the request type the
     * device will send, the template and the template's purpose key.
     */
    public static String getGoogleAgentSigninURL(String action, String templateToken, String purposeKey) throws Exception {
        return getServerBaseURL() + GOOGLE_SIGNIN_PATH + "?action=" + DMIAMEncoder.encodeURL(action)
                + "&templateToken=" + DMIAMEncoder.encodeURL(templateToken)
                + "&encapiKey=" + DMIAMEncoder.encodeURL(purposeKey);
    }
}
