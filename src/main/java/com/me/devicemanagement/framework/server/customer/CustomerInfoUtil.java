package com.me.devicemanagement.framework.server.customer;

import com.me.devicemanagement.framework.server.util.CustomerProduct;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.EMSProductUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Customers (table CustomerInfo) and the customer of the current request. An on-premise server
 * that is not an MSP edition has one customer, the default one; an MSP edition (product code
 * ending in MSP) serves many, and the request code sets the current one with
 * setCurrentCustomerId.
 */
public class CustomerInfoUtil {

    private static final Logger LOGGER = Logger.getLogger(CustomerInfoUtil.class.getName());
    private static CustomerInfoUtil customerInfoUtil = null;
    private static final ThreadLocal<Long> CURRENT_CUSTOMER = new ThreadLocal<>();

    public static synchronized CustomerInfoUtil getInstance() {
        if (customerInfoUtil == null) {
            customerInfoUtil = new CustomerInfoUtil();
        }
        return customerInfoUtil;
    }

    /** Sets the customer the current thread (request) works for. */
    public void setCurrentCustomerId(Long customerId) {
        CURRENT_CUSTOMER.set(customerId);
    }

    public void clearCurrentCustomerId() {
        CURRENT_CUSTOMER.remove();
    }

    /** The product is an MSP edition when one of its product codes ends in MSP. */
    public boolean isMSP() {
        for (String code : EMSProductUtil.getEMSProductCode()) {
            if (code.endsWith("MSP")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPMP() {
        return CustomerProduct.isPMP();
    }

    /**
     * The customer of the current request; when none is set on a server that is not MSP, the
     * default customer.
     */
    public Long getCustomerId() {
        Long customerId = CURRENT_CUSTOMER.get();
        if (customerId == null && !isMSP()) {
            customerId = getDefaultCustomer();
        }
        return customerId;
    }

    /** The first customer added (the only one on a server that is not MSP), or null when there is none. */
    public Long getDefaultCustomer() {
        try (Connection connection = DBUtil.getConnection();
             PreparedStatement ps = connection.prepareStatement("SELECT CUSTOMER_ID FROM CustomerInfo ORDER BY CUSTOMER_ID")) {
            ps.setMaxRows(1);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getLong(1) : null;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while reading the default customer", ex);
            return null;
        }
    }

    public Long[] getCustomerIdsFromDB() throws Exception {
        List<Long> customerIds = new ArrayList<>();
        try (Connection connection = DBUtil.getConnection();
             PreparedStatement ps = connection.prepareStatement("SELECT CUSTOMER_ID FROM CustomerInfo ORDER BY CUSTOMER_ID");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                customerIds.add(rs.getLong(1));
            }
        }
        return customerIds.toArray(new Long[0]);
    }

    /** The customer's row as properties keyed by column name (CUSTOMER_ID, CUSTOMER_NAME, ADDED_TIME, ...); empty when there is no such customer. */
    public Properties getCustomerInfo(Long customerId) throws Exception {
        Properties customerInfo = new Properties();
        try (Connection connection = DBUtil.getConnection();
             PreparedStatement ps = connection.prepareStatement("SELECT * FROM CustomerInfo WHERE CUSTOMER_ID = ?")) {
            ps.setLong(1, customerId);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    ResultSetMetaData metaData = rs.getMetaData();
                    for (int i = 1; i <= metaData.getColumnCount(); i++) {
                        Object value = rs.getObject(i);
                        if (value != null) {
                            customerInfo.put(metaData.getColumnLabel(i).toUpperCase(), value);
                        }
                    }
                }
            }
        }
        return customerInfo;
    }

    public String getCustomerNameFromID(Long customerId) throws Exception {
        try (Connection connection = DBUtil.getConnection();
             PreparedStatement ps = connection.prepareStatement("SELECT CUSTOMER_NAME FROM CustomerInfo WHERE CUSTOMER_ID = ?")) {
            ps.setLong(1, customerId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** The customer that owns the resource (Resource.CUSTOMER_ID), or null. */
    public Long getCustomerIDForResID(Long resourceId) throws Exception {
        try (Connection connection = DBUtil.getConnection();
             PreparedStatement ps = connection.prepareStatement("SELECT CUSTOMER_ID FROM Resource WHERE RESOURCE_ID = ?")) {
            ps.setLong(1, resourceId);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    long customerId = rs.getLong(1);
                    return rs.wasNull() ? null : customerId;
                }
                return null;
            }
        }
    }

    /**
     * The web path, below the client-data parent folder, of the logo shown for the customer:
     * the customer's own uploaded logo when rebranded, else the product logo.
     */
    public String getCustomerLogoPathforWbCl(boolean customLogo, Long customerId) {
        if (customLogo) {
            return "/client-data/" + customerId + "/rebranding/customer-logo.png";
        }
        return "/images/product-logo.png";
    }
}
