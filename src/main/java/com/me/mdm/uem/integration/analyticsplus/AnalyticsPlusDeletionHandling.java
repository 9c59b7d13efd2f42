/*
 * Supplies the MDM settings for the inherited Analytics Plus deletion handling. A static block
 * registers, for each base table name, the report names tied to it, and sets the path of a JSON
 * file of column aliases under the server's conf directory. The two overrides decide integration
 * from a feature flag and turn deletion notification off.
 */
package com.me.mdm.uem.integration.analyticsplus;

import com.me.devicemanagement.framework.server.integration.AnalyticsPlusDeletionHandlingImpl;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.io.File;
import java.util.Arrays;
import java.util.logging.Logger;

public class AnalyticsPlusDeletionHandling extends AnalyticsPlusDeletionHandlingImpl {

    private static final Logger LOGGER = Logger.getLogger(AnalyticsPlusDeletionHandling.class.getName());

    static {
        // Each key is a base table name and its value lists the reports kept against that table.
        // ManagedDevice alone feeds four reports: the three platform restriction reports and
        // Managed Devices.
        reportBIBaseTable.put("ManagedDevice",
                Arrays.asList("Android Restriction", "iOS Restriction", "Windows Restriction", "Managed Devices"));
        reportBIBaseTable.put("MdDeviceLocationDetails", Arrays.asList("Device Location"));
        reportBIBaseTable.put("Resource", Arrays.asList("Group"));
        reportBIBaseTable.put("CustomGroupMemberRel", Arrays.asList("Group and Device Relation"));
        reportBIBaseTable.put("Profile", Arrays.asList("Profiles"));
        reportBIBaseTable.put("MdAppDetails", Arrays.asList("Apps"));
        reportBIBaseTable.put("MdPackage", Arrays.asList("Repository Apps"));
        reportBIBaseTable.put("DocumentDetails", Arrays.asList("Document"));

        // one to many relation
        reportBIBaseTable.put("RecentProfileForResource",
                Arrays.asList("Profile and Device Relation", "Repository App and Device Relation"));
        reportBIBaseTable.put("MdInstalledAppResourceRel", Arrays.asList("Scanned App and Device Relation"));
        reportBIBaseTable.put("DocumentManagedDeviceRel", Arrays.asList("Document and Device Relation"));
        // Like RecentProfileForResource above, this group-side relation table maps to two reports,
        // one for profiles and one for repository apps.
        reportBIBaseTable.put("RecentProfileForGroup",
                Arrays.asList("Profile and Group Relation", "Repository App and Group Relation"));
        reportBIBaseTable.put("DocumentToDeviceGroup", Arrays.asList("Document and Group Relation"));

        // Built once at class load from the server.home system property. It resolves to
        // conf/MDM/analyticsinteg/deletion_basetable_columnalias.json under that directory.
        tableColumnAliasFilePath = System.getProperty("server.home") + File.separator + "conf" + File.separator + "MDM"
                + File.separator + "analyticsinteg" + File.separator + "deletion_basetable_columnalias.json";
    }

    /**
     * This method is used to check Whether the Analyticsplus is integrated or not
     *
     * @return true If Analyticsplus is integrated
     */
    @Override
    public boolean isAnalyticsPlusIntegrated() {

        // Integration is judged only by the IsUEMAnalyticsPlusEnabled feature flag; no other check
        // is made here.
        return MDMFeatureParamsHandler.getInstance().isFeatureEnabled("IsUEMAnalyticsPlusEnabled");
    }

    /**
     * This method is used to check whether the deletion notification should be
     * handled or not
     *
     * @return always false
     */
    @Override
    public boolean isDeletionNotificationNeeded() {

        return false;
    }
}
