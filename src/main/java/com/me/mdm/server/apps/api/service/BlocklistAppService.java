/*
 * Passes a model's app group ids and customer id to a new BlacklistAppHandler's critical-app
 * check, and returns the list of strings that check produces.
 */
package com.me.mdm.server.apps.api.service;

import com.me.mdm.server.apps.api.model.BlockListAppsModel;
import com.me.mdm.server.apps.blacklist.BlacklistAppHandler;

import java.util.List;

public class BlocklistAppService {
    public List<String> getCriticalApps(BlockListAppsModel blockListAppsModel) {
        BlacklistAppHandler blacklistAppHandler = new BlacklistAppHandler();
        return blacklistAppHandler.verifyCriticalApps(blockListAppsModel.getAppGroupIds(),blockListAppsModel.getCustomerId());
    }
}
