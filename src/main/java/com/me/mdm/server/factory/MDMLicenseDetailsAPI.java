/*
 * Declares storing and reading license details, each from and to JSON.
 */
package com.me.mdm.server.factory;

import org.json.JSONObject;

public interface MDMLicenseDetailsAPI {

    public JSONObject storeLicense(JSONObject jsonDetails) throws Exception;

    public JSONObject getLicenseDetails(JSONObject jsonDetails) throws Exception;
}
