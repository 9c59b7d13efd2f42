/*
 * Decides which devices of a profile collection cannot receive its SCEP identity certificates and
 * records why. getNotApplicableDeviceList filters the given resources down to Android devices and
 * flags all of them as soon as any SCEP configuration in the collection points to a non-MDM server
 * whose URL does not start with https. setNotApplicableStatus then writes the HTTP-for-Android
 * failure remark for the resources it receives.
 */
package com.adventnet.sym.server.mdm.certificates.scep;

import com.adventnet.sym.server.mdm.certificates.scepserver.ScepServer;
import com.adventnet.sym.server.mdm.certificates.scepserver.ScepServerType;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.me.mdm.server.profiles.MDMCollectionNotApplicableListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AndroidScepNotApplicableHandler implements MDMCollectionNotApplicableListener {

    Logger logger = Logger.getLogger("MdmCertificateIntegLogger");

    @Override
    public List<Long> getNotApplicableDeviceList(List resources, Long collectionId, List configIds, long customerId) {
        List<Long> notApplicableResources = new ArrayList<>();
        try {
            // Platform type 2 selects the Android devices
            Set<Long> androidDevices = ManagedDeviceHandler.filterDevicesBasedOnGivenPlatform(resources, 2);
            // With no Android devices nothing can be excluded, so the collection and SCEP lookups
            // are skipped.
            if(androidDevices.isEmpty()){
                return new ArrayList<>();
            }
            Set<Long> identityCerts = IdentityCertificateDBHandler.getIdentityCertsBelongingToCollection(collectionId);
            Set<Long> scepIds = IdentityCertificateDBHandler.filterScepIds(identityCerts);
            for(Long scepId: scepIds){
                ScepServer scepServer = DynamicScepServer.getScepServerForScepId(scepId);
                // A missing server is skipped, and servers of MDM type pass whatever their URL;
                // one offending server excludes every Android device, hence the break.
                if(scepServer != null && !scepServer.getServerType().equals(ScepServerType.MDM) && !scepServer.getServerUrl().startsWith("https")){
                    notApplicableResources.addAll(androidDevices);
                    break;
                }
            }
            return notApplicableResources;
        } catch (Exception e) {
            String exMessage = "Exception while getting scep ids for the collection: " + collectionId;
            logger.log(Level.SEVERE, exMessage, e);
        }
        return new ArrayList<>();
    }

    @Override
    public void setNotApplicableStatus(List resourceList, Long collectionId) {
        DynamicScepRemarks.updateFailureRemarks(resourceList, collectionId, PasswordRequestStatus.HTTP_FOR_ANDROID_NOT_ALLOWED);
    }
}
