package com.me.mdm.server.deploy;

import com.me.devicemanagement.framework.server.util.DCMetaDataUtil;

import java.io.File;

/**
 * Locations of MDM data files.
 */
public class MDMMetaDataUtil {

    /**
     * Folder of one location-history export of a customer:
     * {client data}/mdm/export/{customerId}/locationhistory/{exportRequestId}.
     */
    public static String getLocationHistoryExportFilePath(Long exportRequestId, Long customerId) {
        return DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + "mdm" + File.separator + "export"
                + File.separator + customerId + File.separator + "locationhistory" + File.separator + exportRequestId;
    }
}
