/*
 * Builds an Android Management API Policy from a profile's configuration DataObjects. The public
 * createPayload starts from a policy holding every handler's defaults, then sends each DataObject,
 * by its CONFIG_ID, to one DO2PolicyHandler that writes into that same Policy and adds its field
 * names to the caller's updateMask. updatePolicy passes a map of existing policies and a new
 * policy to the same seven handler types in a fixed order.
 */
package com.me.mdm.googlemgmt.transform.android;

import com.adventnet.persistence.DataObject;
import com.google.api.services.androidmanagement.v1.model.Policy;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AndroidDO2PolicyHandler {
    private Logger logger = Logger.getLogger("MDMConfigLogger");


    /**
     * Threads one Policy through the private overload, which returns the instance it was given.
     * For example, DataObjects with IDs 185 then 186 go to the passcode handler then the
     * restrictions handler, and updateMask gains both handlers' field names.
     */
    public Policy createPayload(List configDOList, boolean isRemoval, Set<String> updateMask, Properties properties) {
        Policy policy = getDefaultPolicy(updateMask,properties);
        int configSize = configDOList.size();
        try {
            for (int k=0;k<configSize;k++) {
                DataObject configDO = (DataObject)configDOList.get(k);
                Integer configId = (Integer) configDO.getFirstValue("ConfigData", "CONFIG_ID");
                policy = createPayload(configId,configDO, policy, isRemoval,updateMask,properties);
            }

        }catch (Exception e) {
            logger.log(Level.SEVERE, "Cannot create payload", e);
        }
        return policy;
    }

    private Policy createPayload(int configId, DataObject configDO, Policy policy, boolean isRemoval,Set<String> updateMask,Properties properties) throws Exception {
        DO2PolicyHandler policyHandler ;
        // The chosen handler's field names join updateMask before any settings are written, so the
        // mask widens on removal too.
        switch (configId){
            case 185:
                policyHandler = new DO2PasscodePolicyHandler();
                updateMask.addAll(policyHandler.getUpdateMask());
                break;
            case 186:
                policyHandler = new DO2RestrictionsPolicyHandler();
                updateMask.addAll(policyHandler.getUpdateMask());
                break;
            case 555:
                policyHandler = new DO2CertificatePolicyHandler();
                updateMask.addAll(policyHandler.getUpdateMask());
                break;
            case 556:
                policyHandler = new DO2WifiPolicyHandler();
                updateMask.addAll(policyHandler.getUpdateMask());
                break;
            case 564:
                policyHandler = new DO2VPNPolicyHandler();
                updateMask.addAll(policyHandler.getUpdateMask());
                break;
            case 565:
                policyHandler = new DO2EfrpPolicyHandler();
                updateMask.addAll(policyHandler.getUpdateMask());
                break;
            case 568:
                policyHandler = new DO2WorkDataSecurityPolicyHandler();
                updateMask.addAll(policyHandler.getUpdateMask());
                break;
            default:
                logger.log(Level.WARNING,"Invalid profile config");
                // No handler was chosen, so nothing reaches the policy or the mask for this ID.
                throw new Exception();
        }
        // Only outside removal does the chosen handler write its settings into the shared policy.
        if (!isRemoval) {
            policyHandler.addPolicy(policy,configDO ,properties);
        } else {
            getDefaultPolicy(updateMask,properties);
        }
        return policy;
    }

    /**
     * Each handler applies its defaults to one fresh Policy; for instance the EFRP handler sets an
     * empty admin email list and the certificate handler leaves the policy unchanged.
     */
    private Policy getDefaultPolicy(Set<String> updateMask, Properties properties) {
        Policy policy = new Policy();

        new DO2PasscodePolicyHandler().getDefaultPolicy(policy,updateMask, properties);
        new DO2RestrictionsPolicyHandler().getDefaultPolicy(policy,updateMask,properties);
        new DO2VPNPolicyHandler().getDefaultPolicy(policy,updateMask, properties);
        new DO2WorkDataSecurityPolicyHandler().getDefaultPolicy(policy,updateMask,properties);
        new DO2WifiPolicyHandler().getDefaultPolicy(policy,updateMask, properties);
        new DO2CertificatePolicyHandler().getDefaultPolicy(policy,updateMask, properties);
        new DO2EfrpPolicyHandler().getDefaultPolicy(policy,updateMask, properties);

        return policy;
    }

    public void updatePolicy(Map<String, Policy> policyIdToPolicyMap, Policy newPolicy,Properties dbProps){
        new DO2PasscodePolicyHandler().updatePolicy(policyIdToPolicyMap,newPolicy,dbProps);
        new DO2RestrictionsPolicyHandler().updatePolicy(policyIdToPolicyMap,newPolicy,dbProps);
        new DO2VPNPolicyHandler().updatePolicy(policyIdToPolicyMap,newPolicy,dbProps);
        new DO2WorkDataSecurityPolicyHandler().updatePolicy(policyIdToPolicyMap,newPolicy,dbProps);
        new DO2WifiPolicyHandler().updatePolicy(policyIdToPolicyMap,newPolicy,dbProps);
        new DO2CertificatePolicyHandler().updatePolicy(policyIdToPolicyMap,newPolicy,dbProps);
        new DO2EfrpPolicyHandler().updatePolicy(policyIdToPolicyMap,newPolicy,dbProps);
    }
}
