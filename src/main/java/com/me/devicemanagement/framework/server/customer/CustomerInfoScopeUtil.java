package com.me.devicemanagement.framework.server.customer;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The customers a technician may work on: the LoginUserCustomerMapping rows of the user.
 */
public class CustomerInfoScopeUtil {

    private static final Logger LOGGER = Logger.getLogger(CustomerInfoScopeUtil.class.getName());
    private static CustomerInfoScopeUtil customerInfoScopeUtil = null;

    public static synchronized CustomerInfoScopeUtil getInstance() {
        if (customerInfoScopeUtil == null) {
            customerInfoScopeUtil = new CustomerInfoScopeUtil();
        }
        return customerInfoScopeUtil;
    }

    /**
     * The customers mapped to the user (DC_USER_ID), ordered by name, one map per customer with
     * the keys CUSTOMER_ID (Long) and CUSTOMER_NAME. maxCount limits the number of customers
     * returned; 0 returns all of them. An empty list when the user has none or the lookup fails.
     */
    public List<HashMap> getCusIdsForUserIdScope(Long userID, int maxCount) {
        List<HashMap> customers = new ArrayList<>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("LoginUserCustomerMapping"));
            selectQuery.addJoin(new Join("LoginUserCustomerMapping", "CustomerInfo", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, 2));
            selectQuery.addSelectColumn(Column.getColumn("CustomerInfo", "CUSTOMER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("CustomerInfo", "CUSTOMER_NAME"));
            selectQuery.setCriteria(new Criteria(Column.getColumn("LoginUserCustomerMapping", "DC_USER_ID"), userID, 0));
            selectQuery.addSortColumn(new SortColumn(Column.getColumn("CustomerInfo", "CUSTOMER_NAME"), true));
            if (maxCount > 0) {
                selectQuery.setRange(new Range(0, maxCount));
            }
            DataObject dataObject = DataAccess.get(selectQuery);
            Iterator rows = dataObject.getRows("CustomerInfo");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                HashMap customer = new HashMap();
                customer.put("CUSTOMER_ID", row.getLong("CUSTOMER_ID"));
                customer.put("CUSTOMER_NAME", row.getString("CUSTOMER_NAME"));
                customers.add(customer);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while getting the customers of user " + userID, ex);
        }
        return customers;
    }
}
