package com.me.mdm.uem.cdm;

import com.adventnet.persistence.DataAccessException;
import com.me.mdm.server.factory.MDMApiFactoryProvider;
import com.me.mdm.uem.ModernDeviceUtil;
import com.me.mdm.uem.actionconstants.DeviceAction;
import com.me.mdm.uem.model.MdmModernMgmtDevice;

import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class includes the steps to perform Syncing operations from UEM to EC.
 * Constitutes APIs to make RPC calls from UEM to EC.
 * 
 */
public class MdmModernMgmtDeviceDataSyncer
{

    private static final Logger LOGGER = Logger.getLogger("MDMModernMgmtLogger");

    private MdmModernMgmtDeviceDataSyncer()
    {
    }

    /**
     * Sync the MDM unmanaged device details to EC
     *
     * @param resources List of resource IDs
     * @param deviceApprovalStatus Device approval status
     * @return true if the sync is successful else false
     * @throws DataAccessException
     */
    public static boolean syncCoreDeviceDataWithEc(List<Long> resources, boolean deviceApprovalStatus) throws DataAccessException
    {
        Set<MdmModernMgmtDevice> mdmModernMgmtDevices = MdmModernMgmtDeviceDataUtil.getModernMgmtDeviceDataForResources(resources);
        // When no device data is found, false is returned without any RPC call, so callers cannot
        // tell "nothing to sync" from a failed sync.
        if (!mdmModernMgmtDevices.isEmpty())
        {
            // One JSON entry per device, in the set's iteration order.
            JSONArray deviceDetails = new JSONArray(mdmModernMgmtDevices.stream().map(MdmModernMgmtDevice::asJson).collect(Collectors.toList()));

            LOGGER.log(Level.INFO, "devices are present to be updated to EC with device details {0}", deviceDetails);

            JSONObject requestJson = new JSONObject();
            requestJson.put("ModernDeviceDetails", deviceDetails);
            // One approval flag applies to every device in this batch.
            requestJson.put("approvalStatus", deviceApprovalStatus);
            LOGGER.log(Level.INFO, "Going to Make UEM RPC Call from syncCoreDeviceDataWithEc with RequestJSON {0}", requestJson);
            JSONObject responseJson = MDMApiFactoryProvider.getMDMModernMgmtAPI().deviceListener(DeviceAction.SYNC_CDM_AND_MODERN_APP_DETAILS, requestJson);

            // A null response, or a missing or false "isSuccessfull" key, counts as failure. The
            // key is read exactly as spelled.
            if (responseJson != null && responseJson.optBoolean("isSuccessfull", false))
            {
                LOGGER.log(Level.INFO, "Successfully updated MDM devices to EC for resourceIds : {0}", resources);
                return true;
            }
            LOGGER.log(Level.INFO, "Failed to update MDM unmanaged devices to EC for resourceIds: {0}", resources);
            return false;
        }
        LOGGER.log(Level.INFO, "Returning False since Resource List is Empty in Method : syncCoreDeviceDataWithEc");
        return false;
    }

    /**
     * Sync the last contact time data to EC
     * @param resourceId Resource ID
     * @param lastContactTime Last contact time
     * @return true if the sync is successful else false
     */
    public static boolean syncLastContactTime(long resourceId, long lastContactTime)
    {
        JSONObject requestJson = new JSONObject();
        requestJson.put("DEVICE_ID", resourceId);
        requestJson.put("LAST_CONTACT_TIME", lastContactTime);
        LOGGER.log(Level.INFO,"Going to Make UEM RPC Call from syncLastContactTime with RequestJSON {0}", requestJson);
        // Same success rule as the device sync: only a true "isSuccessfull" in a non-null response
        // counts.
        JSONObject responseJson = MDMApiFactoryProvider.getMDMModernMgmtAPI().deviceListener(DeviceAction.SYNC_LAST_CONTACT_TIME,requestJson);
        if(responseJson != null && responseJson.optBoolean("isSuccessfull",false))
        {
            LOGGER.log(Level.INFO, "Successfully updated Last contact time for device: {0} - {1}", new Object[] {resourceId, lastContactTime});
            return true;
        }
        LOGGER.log(Level.INFO, "Failed to update Last contact time for device: {0} - {1}", new Object[] {resourceId, lastContactTime});
        return false;
    }

    /**
     * Checks if device related Data Sync to EC is required.
     * 
     * @param resourceID Resource ID
     * @return true if syncing required else false.
     */
    public static boolean isDeviceRelatedDataSyncToEcRequired(long resourceID) throws Exception
    {
        boolean isModernMgmtCapableSetup = MDMApiFactoryProvider.getMDMUtilAPI().isModernMgmtCapable();
        // Short-circuit: the per-resource check runs only on a capable setup, so it cannot throw
        // on other setups.
        boolean isModernMgmtResource = (isModernMgmtCapableSetup) && ModernDeviceUtil.isModernManagementCapableResource(resourceID);
        LOGGER.log(
                Level.INFO, "Modern Mgmt Capable: Setup - {0} | Resource - {1}",
                new Object[] { isModernMgmtCapableSetup, isModernMgmtResource });

        // isModernMgmtResource is already false unless the setup is capable, so this AND adds no
        // further condition.
        return (isModernMgmtCapableSetup) && isModernMgmtResource;
    }
}
