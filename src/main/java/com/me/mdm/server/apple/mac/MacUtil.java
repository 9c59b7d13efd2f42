/*
 * Mac helpers: one reports whether the processor type stored for a device is in the Apple silicon
 * alias list, the other checks that a wipe/lock PIN is exactly six digits.
 */
package com.me.mdm.server.apple.mac;

import com.adventnet.sym.server.mdm.inv.ProcessorType;
import com.adventnet.sym.server.mdm.util.MDMDBUtil;
import com.adventnet.sym.server.mdm.util.MDMStringUtils;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MacUtil extends MDMUtil {
    /**
     * The list holds one alias; isAppleSilicon matches only values listed here.
     */
    private static final String[] APPLE_SILICON_PROCESSOR_TYPES = new String[]{ProcessorType.SILICON_M1_MAC.alias};

    public static Boolean isAppleSilicon(Long resourceID) {
        Boolean isAppleSilicon = Boolean.FALSE;
        try {
            // Reads the first MdDeviceInfo row for the resource; any exception is logged and the
            // result stays FALSE.
            String processorType = (String) MDMDBUtil.getFirstRow("MdDeviceInfo", new Object[][]{{"RESOURCE_ID", resourceID}}).get("PROCESSOR_TYPE");
            if (Arrays.asList(APPLE_SILICON_PROCESSOR_TYPES).contains(processorType)) {
                isAppleSilicon = Boolean.TRUE;
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to fetch the processor type of the mac device", e);
        }
        return isAppleSilicon;
    }

    public static Boolean isValidWipeLockPin(String wipeLockPin) {
        // Input that isEmpty rejects returns FALSE before the regex runs.
        if(MDMStringUtils.isEmpty(wipeLockPin)){
            return Boolean.FALSE;
        }
        // "123456" matches; "12345", "1234567" and "12a456" do not.
        String regex = "^[0-9]{6}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(wipeLockPin);
        return matcher.matches();
    }
}
