/*
 * Work data security payload model that adds to the inherited config data item ID an
 * allow-connected-apps value held as an Integer, a list of app group IDs and a list of string
 * identifiers, with no checks on any of them.
 */
package com.me.mdm.server.config.model;

import java.util.List;

public class WorkDataSecurityModel extends BaseConfigDataItemModel {
    private Integer  allowConnectedApps;
    private List<Long> appGroupIds;
    private List<String> identifiers;

    public Integer getAllowConnectedApps() {
        return allowConnectedApps;
    }

    public void setAllowConnectedApps(Integer allowConnectedApps) {
        this.allowConnectedApps = allowConnectedApps;
    }

    public List<Long> getAppGroupIds() {
        return appGroupIds;
    }

    public void setAppGroupIds(List<Long> appGroupIds) {
        this.appGroupIds = appGroupIds;
    }

    public List<String> getIdentifiers() {
        return identifiers;
    }

    public void setIdentifiers(List<String> identifiers) {
        this.identifiers = identifiers;
    }
}
