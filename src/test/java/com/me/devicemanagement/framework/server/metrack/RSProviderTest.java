package com.me.devicemanagement.framework.server.metrack;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import java.sql.Connection;
import java.sql.Statement;
import java.sql.Types;
import java.util.Map;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class RSProviderTest {

    private static SelectQuery query(Column... columns) {
        SelectQuery query = new SelectQueryImpl(new Table("MdNotificationStatus"));
        for (Column column : columns) {
            query.addSelectColumn(column);
        }
        query.setCriteria(new Criteria(new Column("MdNotificationStatus", "RESOURCE_ID"), new Long[]{2101L, 2102L, 2103L}, QueryConstants.IN));
        return query;
    }

    @Test
    void propertiesKeepEveryModuleSumNumbersAndTakeDecimalsAsTheyAre() throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("DELETE FROM MdNotificationStatus WHERE RESOURCE_ID IN (2101, 2102, 2103)");
            statement.executeUpdate("INSERT INTO MdNotificationStatus (RESOURCE_ID, PRIORITY, STATUS, REMARKS) VALUES (2101, 2, 'SENT', '1.5'), (2102, 5, 'SENT', '2.5'), (2103, 1, 'FAILED', '0.5')");
            try {
                RSProvider provider = RSProvider.getInstance();
                SelectQuery first = query(new Column("MdNotificationStatus", "PRIORITY", "push_count"));
                DMModuleTrackerResultSet rs = provider.getResultSet(first, DMDataSetWrapper.executeQuery(first), "java.util.Properties", "g2Push", null);

                Column rating = new Column("MdNotificationStatus", "REMARKS", "RATING");
                rating.setType(Types.DECIMAL);
                SelectQuery second = query(new Column("MdNotificationStatus", "PRIORITY", "status_count"), rating);
                rs = provider.getResultSet(second, DMDataSetWrapper.executeQuery(second), "java.util.Properties", "g2Status", rs);

                SelectQuery empty = query(new Column("MdNotificationStatus", "PRIORITY", "late_count"), new Column("MdNotificationStatus", "NOTIFIED_TIME", "LAST_TIME"));
                empty.setCriteria(new Criteria(new Column("MdNotificationStatus", "RESOURCE_ID"), -2101L, QueryConstants.EQUAL));
                rs = provider.getResultSet(empty, DMDataSetWrapper.executeQuery(empty), "java.util.Properties", "g2Push", rs);

                Properties data = (Properties) rs.getData();
                JSONObject push = new JSONObject(data.getProperty("g2Push"));
                assertEquals(8, push.getInt("push_count"));
                assertEquals("0", push.getString("late_count"));
                assertEquals("01-01-2000", push.getString("LAST_TIME"));
                JSONObject status = new JSONObject(data.getProperty("g2Status"));
                assertEquals(8, status.getInt("status_count"));
                assertEquals("0.5", status.getString("RATING"));
            } finally {
                statement.executeUpdate("DELETE FROM MdNotificationStatus WHERE RESOURCE_ID IN (2101, 2102, 2103)");
            }
        }
    }

    @Test
    void hashMapKeepsRowsPerCustomerAndGivesEveryCustomerZerosWhenNothingIsFound() throws Exception {
        SelectQuery names = new SelectQueryImpl(new Table("CustomerInfo"));
        names.addSelectColumn(new Column("CustomerInfo", "CUSTOMER_ID"));
        names.addSelectColumn(new Column("CustomerInfo", "CUSTOMER_NAME", "name"));
        names.setCriteria(new Criteria(new Column("CustomerInfo", "CUSTOMER_ID"), 1L, QueryConstants.EQUAL));
        DMModuleTrackerResultSet rs = RSProvider.getInstance().getResultSet(names, DMDataSetWrapper.executeQuery(names), "java.util.HashMap", "g2Names", null);
        assertEquals("{1=[Default]}", ((Map) ((Map) rs.getData()).get("moduleVsResult")).get("g2Names").toString());

        names.setCriteria(new Criteria(new Column("CustomerInfo", "CUSTOMER_ID"), -1L, QueryConstants.EQUAL));
        rs = RSProvider.getInstance().getResultSet(names, DMDataSetWrapper.executeQuery(names), "java.util.HashMap", "g2None", null);
        assertEquals("[0]", ((Map) ((Map) ((Map) rs.getData()).get("moduleVsResult")).get("g2None")).get("1").toString());
    }
}
