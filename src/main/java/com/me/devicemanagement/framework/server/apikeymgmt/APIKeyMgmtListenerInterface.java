/*
 * Declares a hook that updates API key scopes for a login ID and user name; its default does
 * nothing.
 */
package com.me.devicemanagement.framework.server.apikeymgmt;

public interface APIKeyMgmtListenerInterface {

    
    default public void updateAPIKeyScopes(Long loginID,String userName){
        
    }
    

}
