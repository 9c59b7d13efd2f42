/*
 * Declares a per-customer Mac agent app data lookup and adding a package from JSON.
 */
package com.me.mdm.server.factory;

import org.json.JSONObject;

public interface LegacyAgentMDMDetailsAPI {
    JSONObject getMacAgentAppData(Long customerID);
    void addPackageInRepository(JSONObject jsonObject) throws Exception;

}
