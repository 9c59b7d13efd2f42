package com.adventnet.sym.server.mdm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.server.apple.mac.MacUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * General MDM helpers: persistence, time, platform and model lookups of managed devices, and the
 * MDM application properties (conf/mdm/mdm-application.properties under the server home).
 */
public class MDMUtil {

    protected static Logger logger = Logger.getLogger("MDMLogger");

    public static final String MDM_APPLICATION_PROPERTIES_FILE = "conf" + File.separator + "mdm" + File.separator + "mdm-application.properties";

    /** ManagedDevice.PLATFORM_TYPE values. */
    public static final int PLATFORM_IOS = 1;
    public static final int PLATFORM_ANDROID = 2;
    public static final int PLATFORM_WINDOWS = 3;
    public static final int PLATFORM_CHROME = 4;

    /** MdModelInfo.MODEL_TYPE values of Apple devices. */
    public static final int MODEL_TYPE_IPHONE = 1;
    public static final int MODEL_TYPE_IPAD = 2;
    public static final int MODEL_TYPE_MAC = 3;
    public static final int MODEL_TYPE_IPOD = 4;
    public static final int MODEL_TYPE_APPLE_TV = 5;

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    private static MDMUtil mdmUtil = null;

    public MDMUtil() {
    }

    public static synchronized MDMUtil getInstance() {
        if (mdmUtil == null) {
            mdmUtil = new MDMUtil();
        }
        return mdmUtil;
    }

    public static Persistence getPersistence() {
        return SyMUtil.getPersistence();
    }

    public static Long getCurrentTimeInMillis() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static boolean isStringEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isCollectionEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * A random secret (32 bytes, URL-safe Base64 without padding), used e.g. as a device's SCEP
     * challenge password.
     */
    public static String generateDeviceSecretToken() {
        byte[] bytes = new byte[32];
        SECURE_RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /**
     * Folder of the customer's uploaded credential certificates:
     * &lt;server home&gt;/mdm/credentials/&lt;customerId&gt;.
     */
    public static String getCredentialCertificateFolder(Long customerId) {
        return System.getProperty("server.home", ".") + File.separator + "mdm" + File.separator + "credentials" + File.separator + customerId;
    }

    /**
     * Read from the server home on every call, so edits apply without a restart. A missing file
     * gives empty properties.
     */
    public Properties getMDMApplicationProperties() {
        Properties properties = new Properties();
        File file = new File(System.getProperty("server.home", "."), MDM_APPLICATION_PROPERTIES_FILE);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception while reading " + file, e);
            }
        }
        return properties;
    }

    /**
     * ManagedDevice.PLATFORM_TYPE of the device, or -1 when the device is unknown or the lookup
     * fails.
     */
    public int getPlatformType(Long resourceId) {
        try {
            Object platform = MDMDBUtil.getValueFromDB("ManagedDevice", "RESOURCE_ID", resourceId, "PLATFORM_TYPE");
            if (platform != null) {
                return ((Number) platform).intValue();
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while getting platform type of " + resourceId, e);
        }
        return -1;
    }

    public String getPlatformName(Integer platformType) {
        if (platformType == null) {
            return "--";
        }
        switch (platformType) {
            case PLATFORM_IOS:
                return "iOS";
            case PLATFORM_ANDROID:
                return "Android";
            case PLATFORM_WINDOWS:
                return "Windows";
            case PLATFORM_CHROME:
                return "Chrome";
            default:
                return "--";
        }
    }

    /**
     * Consecutive sub lists of at most subListSize elements each, in order.
     */
    public List<List> splitListIntoSubLists(List list, int subListSize) {
        List<List> subLists = new ArrayList<>();
        for (int i = 0; i < list.size(); i += subListSize) {
            subLists.add(new ArrayList(list.subList(i, Math.min(list.size(), i + subListSize))));
        }
        return subLists;
    }

    public Boolean isIosPlatformPresentInResList(List<Long> resourceIds) {
        return isPlatformPresentInResList(resourceIds, PLATFORM_IOS);
    }

    public Boolean isWindowsPlatformPresentInResList(List<Long> resourceIds) {
        return isPlatformPresentInResList(resourceIds, PLATFORM_WINDOWS);
    }

    private Boolean isPlatformPresentInResList(List<Long> resourceIds, int platformType) {
        if (resourceIds == null || resourceIds.isEmpty()) {
            return Boolean.FALSE;
        }
        try {
            Criteria criteria = new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), resourceIds.toArray(), 8)
                    .and(new Criteria(Column.getColumn("ManagedDevice", "PLATFORM_TYPE"), platformType, 0));
            return !getPersistence().get("ManagedDevice", criteria).isEmpty();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while checking platform " + platformType + " in " + resourceIds, e);
        }
        return Boolean.FALSE;
    }

    /**
     * MdModelInfo.MODEL_TYPE of the device (through MdDeviceInfo.MODEL_ID), or null.
     */
    private Integer getModelType(Long resourceId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("MdDeviceInfo"));
        query.addJoin(new Join("MdDeviceInfo", "MdModelInfo", new String[]{"MODEL_ID"}, new String[]{"MODEL_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("MdModelInfo", "MODEL_ID"));
        query.addSelectColumn(Column.getColumn("MdModelInfo", "MODEL_TYPE"));
        query.setCriteria(new Criteria(Column.getColumn("MdDeviceInfo", "RESOURCE_ID"), resourceId, 0));
        DataObject dataObject = getPersistence().get(query);
        if (dataObject.isEmpty()) {
            return null;
        }
        Object modelType = dataObject.getFirstValue("MdModelInfo", "MODEL_TYPE");
        return modelType == null ? null : ((Number) modelType).intValue();
    }

    public boolean isMacDevice(Long resourceId) {
        try {
            Integer modelType = getModelType(resourceId);
            return modelType != null && modelType == MODEL_TYPE_MAC;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while checking whether " + resourceId + " is a mac", e);
        }
        return false;
    }

    /**
     * Maps MdModelInfo.MODEL_TYPE to its bit in MdPackageToAppData.SUPPORTED_DEVICES: iPhone 1,
     * iPad 2, iPod 4, Mac 8, Apple TV 16; 0 for any other type.
     */
    public Integer getIOSDeviceModelType(Integer modelType) {
        if (modelType == null) {
            return 0;
        }
        switch (modelType) {
            case MODEL_TYPE_IPHONE:
                return 1;
            case MODEL_TYPE_IPAD:
                return 2;
            case MODEL_TYPE_IPOD:
                return 4;
            case MODEL_TYPE_MAC:
                return 8;
            case MODEL_TYPE_APPLE_TV:
                return 16;
            default:
                return 0;
        }
    }

    /**
     * A wipe lock PIN is needed for a mac that is not Apple silicon: such a mac is erased and
     * locked with a Find My PIN instead of erasing all content and settings.
     */
    public Boolean isPinRequiredForDeviceWipe(Long resourceId) {
        return isMacDevice(resourceId) && !MacUtil.isAppleSilicon(resourceId);
    }

    /**
     * True when any of the devices needs a wipe lock PIN.
     */
    public Boolean isPinRequiredForDeviceWipe(List<Long> resourceIds) {
        for (Long resourceId : resourceIds) {
            if (isPinRequiredForDeviceWipe(resourceId)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
}
