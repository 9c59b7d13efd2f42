/*
 * Hands out SCEP challenge passwords without contacting any server: every resource in the list
 * gets a freshly generated device secret token marked SUCCESS, keyed by its resource id in the
 * returned map.
 */
package com.adventnet.sym.server.mdm.certificates.integrations.certificateauthority.mdmscep;

import com.adventnet.sym.server.mdm.certificates.scep.PasswordRequestStatus;
import com.adventnet.sym.server.mdm.certificates.scep.PasswordResponse;
import com.adventnet.sym.server.mdm.certificates.scep.passwordgetter.ScepPasswordGetter;
import com.adventnet.sym.server.mdm.certificates.scepserver.ScepServer;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MdmScepServerPasswordGetter implements ScepPasswordGetter {

    @Override
    public Map<Long, PasswordResponse> getPasswordsFromScepServer(ScepServer scepServer, List<Long> resourceList){
        Map<Long,PasswordResponse> passwordResponseMap = new HashMap<>();
        for(Long resource:resourceList){
            // A duplicate resource id overwrites its earlier entry, so the map holds one response
            // per distinct id; an empty list yields an empty map.
            passwordResponseMap.put(resource, new PasswordResponse(PasswordRequestStatus.SUCCESS, MDMUtil.generateDeviceSecretToken()));
        }
        return passwordResponseMap;
    }
}
