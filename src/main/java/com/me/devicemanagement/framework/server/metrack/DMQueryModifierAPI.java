package com.me.devicemanagement.framework.server.metrack;

import com.adventnet.ds.query.SelectQuery;

import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * Product hook of the usage tracking: default dates, and the per-customer key columns and query
 * used when results are kept per key.
 */
public interface DMQueryModifierAPI {

    String getDefaultDateFormat();

    String getDefaultDate();

    LinkedHashSet<String> getPrimaryKeyDetails();

    HashMap getQueryDetails();

    SelectQuery getPrimaryKeyQuery();
}
