/*
 * Declares chat info built from a JSON payload and a lookup of the user's email.
 */
package com.me.mdm.server.factory;

import org.json.JSONObject;

public interface MDMChatAPI {
	
	public JSONObject getBasicChatInfo(JSONObject jsonToSend);
    public String getUserEmail();

}
