/*
 * Loads a collection's configuration data items through MDMConfigUtil and turns them into a Policy
 * with AndroidDO2PolicyHandler. This object's updateMask and dbProps are handed to that handler,
 * so after getAndroidPayLoad the touched field names can be read through getUpdateMask.
 */
package com.me.mdm.googlemgmt.transform.android;

import com.google.api.services.androidmanagement.v1.model.Policy;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.mdm.server.config.MDMConfigUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class AndroidProfilePolicyHandler {

    public Policy getAndroidPayLoad(Long collectionID, boolean isRemoval) throws SyMException {
        List configDataItemDOList = MDMConfigUtil.getConfigurationDataItems(collectionID);
        AndroidDO2PolicyHandler handler = new AndroidDO2PolicyHandler();
        Policy cfgPayload = handler.createPayload(configDataItemDOList,isRemoval ,getUpdateMask(),getDbProps());
        return cfgPayload;
    }
    /**
     * One set per instance: each getAndroidPayLoad adds to it, so names from an earlier collection
     * stay unless setUpdateMask replaces it.
     */
    private Set<String> updateMask = new HashSet<>();

    public Set<String> getUpdateMask() {
        return updateMask;
    }

    public void setUpdateMask(Set<String> updateMask) {
        this.updateMask = updateMask;
    }

    public Properties getDbProps() {
        return dbProps;
    }

    public void setDbProps(Properties dbProps) {
        this.dbProps = dbProps;
    }

    private Properties dbProps =  new Properties();

    public void updatePolicy(Map<String, Policy> policyIdToPolicyMap, Policy newPolicy) {
        AndroidDO2PolicyHandler handler = new AndroidDO2PolicyHandler();
        handler.updatePolicy(policyIdToPolicyMap,newPolicy,getDbProps());

    }
}
