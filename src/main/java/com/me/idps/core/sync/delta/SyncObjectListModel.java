package com.me.idps.core.sync.delta;

import java.util.ArrayList;
import java.util.List;

/**
 * The object types to sync for a domain.
 */
public class SyncObjectListModel {

    private final List<SyncObjectModel> syncObjectModels = new ArrayList<>();

    public List<SyncObjectModel> getSyncObjectModels() {
        return syncObjectModels;
    }
}
