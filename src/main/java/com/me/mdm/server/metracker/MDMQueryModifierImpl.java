package com.me.mdm.server.metracker;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.metrack.DMQueryModifierAPI;

import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * The MDM hook of the usage tracking (ApiFactoryProvider.getModifyQueryAPI()): results kept per
 * key are kept per customer, and every customer gets a row, with zero values when a query finds
 * nothing for it.
 */
public class MDMQueryModifierImpl implements DMQueryModifierAPI {

    public String getDefaultDateFormat() {
        return "dd-MM-yyyy";
    }

    public String getDefaultDate() {
        return "01-01-2000";
    }

    public LinkedHashSet<String> getPrimaryKeyDetails() {
        LinkedHashSet<String> keys = new LinkedHashSet<String>();
        keys.add("CUSTOMER_ID");
        return keys;
    }

    public HashMap getQueryDetails() {
        return new HashMap();
    }

    public SelectQuery getPrimaryKeyQuery() {
        SelectQuery query = new SelectQueryImpl(new Table("CustomerInfo"));
        query.addSelectColumn(new Column("CustomerInfo", "CUSTOMER_ID"));
        return query;
    }
}
