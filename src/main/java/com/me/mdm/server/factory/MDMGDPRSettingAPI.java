/*
 * Declares tracking switches, automatic upload control with its default, and integrated app
 * protocols.
 */
package com.me.mdm.server.factory;

import org.json.JSONArray;

public interface MDMGDPRSettingAPI {
    public void disableTracking();

    public void enableTracking();
    
    public boolean getDefaultDblocksUploadSettings();
    
    public void setAutomaticUpload(boolean enable);
    
    public JSONArray getIntegratedAppsProtocol();
    
}
