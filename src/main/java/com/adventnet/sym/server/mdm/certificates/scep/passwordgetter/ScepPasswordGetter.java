package com.adventnet.sym.server.mdm.certificates.scep.passwordgetter;

import com.adventnet.sym.server.mdm.certificates.scep.PasswordResponse;
import com.adventnet.sym.server.mdm.certificates.scepserver.ScepServer;

import java.util.List;
import java.util.Map;

/**
 * Obtains SCEP challenge passwords for devices from a SCEP server.
 */
public interface ScepPasswordGetter {

    Map<Long, PasswordResponse> getPasswordsFromScepServer(ScepServer scepServer, List<Long> resourceList);
}
