/*
 * Base model holding only a config data item ID, extended by payload models such as
 * WorkDataSecurityModel.
 */
package com.me.mdm.server.config.model;

public class BaseConfigDataItemModel {
    private Long configDataItemId;


    public Long getConfigDataItemId() {
        return configDataItemId;
    }

    public void setConfigDataItemId(Long configDataItemId) {
        this.configDataItemId = configDataItemId;
    }
}
