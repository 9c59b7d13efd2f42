package com.me.devicemanagement.framework.server.util;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.JdbcPersistence;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.utils.XMLUtils;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Framework helpers: the persistence handle, the server home, and the SyM parameters (a
 * name/value store in the table SyMParameter).
 */
public class SyMUtil {

    private static final Logger LOGGER = Logger.getLogger(SyMUtil.class.getName());
    private static final Persistence PERSISTENCE = new JdbcPersistence();

    /** SyM parameter that switches agent payload validation off when set to "false". */
    public static final String PAYLOAD_VALIDATION_PARAM = "payloadValidation";

    /** The persistence handle for all database work. */
    public static Persistence getPersistence() {
        return PERSISTENCE;
    }

    /** The light persistence handle; this server has one database, so it is the same handle. */
    public static Persistence getPersistenceLite() {
        return PERSISTENCE;
    }

    /** A connection for reads. This server has no read replica, so it is a connection to the database. */
    public static Connection getReadOnlyConnection() throws Exception {
        Connection connection = DBUtil.getConnection();
        connection.setReadOnly(true);
        return connection;
    }

    /** The server home folder (the system property server.home). */
    public static String getInstallationDir() {
        return System.getProperty("server.home");
    }

    public static long getCurrentTimeInMillis() {
        return System.currentTimeMillis();
    }

    /** The value of a SyM parameter, or null when it is not set. */
    public static String getSyMParameter(String paramName) {
        return getSyMParameterFromDB(paramName);
    }

    /** The value of a SyM parameter read from the table, or null when it is not set. */
    public static String getSyMParameterFromDB(String paramName) {
        try (Connection connection = DBUtil.getConnection();
             PreparedStatement ps = connection.prepareStatement("SELECT PARAM_VALUE FROM SyMParameter WHERE PARAM_NAME = ?")) {
            ps.setString(1, paramName);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while reading the SyM parameter " + paramName, ex);
            return null;
        }
    }

    /** Sets a SyM parameter, adding it when it is not there yet. */
    public static void updateSyMParameter(String paramName, String paramValue) {
        try (Connection connection = DBUtil.getConnection()) {
            int updated;
            try (PreparedStatement ps = connection.prepareStatement("UPDATE SyMParameter SET PARAM_VALUE = ? WHERE PARAM_NAME = ?")) {
                ps.setString(1, paramValue);
                ps.setString(2, paramName);
                updated = ps.executeUpdate();
            }
            if (updated == 0) {
                try (PreparedStatement ps = connection.prepareStatement("INSERT INTO SyMParameter (PARAM_NAME, PARAM_VALUE) VALUES (?, ?)")) {
                    ps.setString(1, paramName);
                    ps.setString(2, paramValue);
                    ps.executeUpdate();
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while updating the SyM parameter " + paramName, ex);
        }
    }

    public static void deleteSyMParameter(String paramName) {
        try (Connection connection = DBUtil.getConnection();
             PreparedStatement ps = connection.prepareStatement("DELETE FROM SyMParameter WHERE PARAM_NAME = ?")) {
            ps.setString(1, paramName);
            ps.executeUpdate();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while deleting the SyM parameter " + paramName, ex);
        }
    }

    /** Agent payload validation is on unless the SyM parameter payloadValidation is "false". */
    public static boolean getPayloadValidationFlag() {
        String value = getSyMParameter(PAYLOAD_VALIDATION_PARAM);
        return value == null || !value.equalsIgnoreCase("false");
    }

    /** True when the server runs in CSEZ developer mode (system property csez.devmode). */
    public static boolean isCsezDevMode() {
        return Boolean.getBoolean("csez.devmode");
    }

    /** True when this server is a probe of a summary server (system property probe.server). */
    public static boolean isProbeAppAccount() {
        return Boolean.getBoolean("probe.server");
    }

    public static org.json.JSONObject convertStringToJSONObject(String jsonString) {
        return new org.json.JSONObject(jsonString);
    }

    /**
     * Reads agent XML into rows: every element below the root is a row of the table named by the
     * element, its attributes (or child elements with text) the columns. Returns null when the
     * XML cannot be read.
     */
    public static DataObject convertXMLToDO(byte[] xmlBytes) {
        try {
            Document document = XMLUtils.getDocumentBuilderInstance().parse(new ByteArrayInputStream(xmlBytes));
            DataObject dataObject = new WritableDataObject();
            NodeList rowNodes = document.getDocumentElement().getChildNodes();
            for (int i = 0; i < rowNodes.getLength(); i++) {
                Node rowNode = rowNodes.item(i);
                if (rowNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element rowElement = (Element) rowNode;
                Row row = new Row(rowElement.getTagName());
                NamedNodeMap attributes = rowElement.getAttributes();
                for (int j = 0; j < attributes.getLength(); j++) {
                    Node attribute = attributes.item(j);
                    row.set(attribute.getNodeName(), attribute.getNodeValue());
                }
                NodeList columnNodes = rowElement.getChildNodes();
                for (int j = 0; j < columnNodes.getLength(); j++) {
                    Node columnNode = columnNodes.item(j);
                    if (columnNode.getNodeType() == Node.ELEMENT_NODE) {
                        row.set(columnNode.getNodeName(), columnNode.getTextContent());
                    }
                }
                dataObject.addRow(row);
            }
            return dataObject;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while converting XML to a data object", ex);
            return null;
        }
    }
}
