/*
 * Gives the enrollment passcode lifetime in milliseconds. The value is read on every call from a
 * properties file under the server.home directory, or the working directory when that property is
 * unset, and falls back to 336 hours.
 */
package com.me.mdm.server.enrollment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One-time passcodes of enrollment requests.
 */
public class MDMEnrollmentOTPHandler {

    private static final Logger logger = Logger.getLogger("MDMEnrollment");
    private static MDMEnrollmentOTPHandler otpHandler = null;

    public static final String SETTINGS_FILE = "conf" + File.separator + "mdm" + File.separator + "enrollment-settings.properties";
    public static final long DEFAULT_OTP_EXPIRE_HOURS = 336L;

    public static MDMEnrollmentOTPHandler getInstance() {
        if (otpHandler == null) {
            otpHandler = new MDMEnrollmentOTPHandler();
        }
        return otpHandler;
    }

    /**
     * How long an enrollment OTP (and the Google enrollment token made for the same request)
     * stays valid, in milliseconds. Read from otp.expire.hours in the enrollment settings.
     */
    public Long getOTPExpireTime() {
        // Stays at the default unless the value parses. A missing file, a missing key or a
        // non-number all leave 336 hours, and the failure is only logged.
        long hours = DEFAULT_OTP_EXPIRE_HOURS;
        File settingsFile = new File(System.getProperty("server.home", "."), SETTINGS_FILE);
        if (settingsFile.exists()) {
            try (InputStream in = new FileInputStream(settingsFile)) {
                Properties props = new Properties();
                props.load(in);
                hours = Long.parseLong(props.getProperty("otp.expire.hours", String.valueOf(DEFAULT_OTP_EXPIRE_HOURS)).trim());
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Cannot read OTP expiry from " + settingsFile, ex);
            }
        }
        // Converts hours to milliseconds. The default 336 gives 336 × 3,600,000 = 1,209,600,000
        // ms, which is 14 days.
        return hours * 60L * 60L * 1000L;
    }
}
