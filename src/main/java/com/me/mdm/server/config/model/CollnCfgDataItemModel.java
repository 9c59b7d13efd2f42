/*
 * Groups the config data items of one collection as a list of their IDs and a map from each ID to
 * its model. The list and map are set separately, and nothing here keeps them in step.
 */
package com.me.mdm.server.config.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollnCfgDataItemModel {
    private Long collectionId;
    private List<Long> configDataItemIds;
    /**
     * Starts empty, so the per-ID setter works without a map being supplied first.
     */
    private Map<Long, BaseConfigDataItemModel> configDataItemModel = new HashMap<>();

    public Long getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(Long collectionId) {
        this.collectionId = collectionId;
    }

    public List<Long> getConfigDataItemIds() {
        return configDataItemIds;
    }

    public void setConfigDataItemIds(List<Long> configDataItemIds) {
        this.configDataItemIds = configDataItemIds;
    }

    public Map<Long, BaseConfigDataItemModel> getConfigDataItemModel() {
        return configDataItemModel;
    }

    public void setConfigDataItemModel(Map<Long, BaseConfigDataItemModel> configDataItemModel) {
        this.configDataItemModel = configDataItemModel;
    }
    /**
     * Returns null for an ID with no model.
     */
    public BaseConfigDataItemModel getConfigDataItemModel(Long configDataItemId) {
        return this.configDataItemModel.get(configDataItemId);
    }
    /**
     * A second call with the same ID replaces the earlier model.
     */
    public void setConfigDataItemModel(Long configDataItemId, BaseConfigDataItemModel configDataItemModel) {
        this.configDataItemModel.put(configDataItemId,configDataItemModel);
    }
}
