/*
 * Declares one lookup that returns a raw HashMap of API user details.
 */
package com.me.mdm.server.factory;

import java.util.HashMap;

public interface APIUserDetailsUtil {
    public HashMap getAPIUserDetails(String zipPath, Long customerId)
            throws Exception;
}
