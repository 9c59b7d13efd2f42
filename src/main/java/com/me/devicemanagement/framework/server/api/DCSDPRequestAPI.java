/*
 * Declares asset-state and user or customer mapping operations for SDP integration; only
 * addHiddenRoles and changeSDPUser must be implemented, and every other method has a default.
 */
package com.me.devicemanagement.framework.server.api;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public interface DCSDPRequestAPI {
    /**
     * Returns a new empty list by default, so callers see no asset states unless an implementation
     * overrides this.
     */
    default ArrayList getAssetState(String assetStatusName, String startIndex, String limit) {
        return new ArrayList();
    }
    
    /**
     * Reports false by default, meaning no asset states were fetched.
     */
    default boolean getAssetStateFromSDP(int startIndex, int rowCount) {
        return false;
    }
    
    /**
     * Returns an empty Hashtable by default, so any lookup on the result finds no entry.
     */
    default Hashtable isAssetStateActive(String assetState) {
        return new Hashtable();
    }
   
    public JSONObject addHiddenRoles(JSONObject json);

    public void changeSDPUser(Long sdpauthtokenId, String technicianName, boolean isEdit, Properties properties);

    /**
     * Returns an empty string by default rather than the given JSON, so callers of a
     * non-overriding implementation lose that input.
     */
    public default String appendIntegrationManagedCustomers(Long loginID, String json) {
        return "";
    }

    public default void resetCustomersForSDPRoleUser(Long loginID) {
        
    }
    
    public default void unmappingCustomersForIntegrationUsers(List<Long> customerIDList) {
        
    }
    
    public default void helpDeskAdminCustomerMapping(Long[] loginIdArr) {
        
    }
    
    /**
     * Returns null by default, so callers must handle a missing remote office ID.
     */
    public default Long getIntegratedRemoteOfficeID(long realmID, long paramLong) {
        return null;
    }

	/**
	 * Does nothing by default; the given states are ignored.
	 */
	public default void updateAssetStates(ArrayList<Hashtable> assetStatesFromSDP) {
		return;	
	}
}
