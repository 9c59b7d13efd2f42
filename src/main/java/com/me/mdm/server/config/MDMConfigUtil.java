/*
 * Loads each configuration of a collection together with all its payload data. The configuration
 * ids come from CfgDataToCollection. Then one query per configuration joins ConfigData to
 * ConfigDataItem, to every table in PAYLOAD_TABLES, and to the certificate, app and account rows
 * those payloads refer to. Data access failures are rethrown as SyMException with code 1002.
 */
package com.me.mdm.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Profile configuration (payload) data of collections.
 */
public class MDMConfigUtil {

    /**
     * Payload tables of Android configurations, joined to ConfigDataItem by CONFIG_DATA_ITEM_ID.
     */
    private static final String[] PAYLOAD_TABLES = {"AndroidPasscodePolicy", "AndroidRestrictionsPolicy", "CertificatePolicy",
            "AndroidWifiPolicy", "AndroidVPNPolicy", "AndroidEFRPPolicy", "AndroidWorkDataSecurityPolicy", "MDConfigToApps"};

    /**
     * One DataObject per configuration of the collection, holding its ConfigData row and its
     * payload rows (with the certificates, apps and accounts they refer to).
     */
    public static List getConfigurationDataItems(Long collectionID) throws SyMException {
        List configDOList = new ArrayList();
        try {
            // One row per configuration of the collection; when there is none, the loop is skipped
            // and an empty list is returned.
            DataObject collectionDO = DataAccess.get("CfgDataToCollection", new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionID, 0));
            Iterator rows = collectionDO.getRows("CfgDataToCollection");
            while (rows.hasNext()) {
                Long configDataId = (Long) ((com.adventnet.persistence.Row) rows.next()).get("CONFIG_DATA_ID");
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ConfigData"));
                selectQuery.addJoin(new Join("ConfigData", "ConfigDataItem", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 1));
                selectQuery.addSelectColumn(Column.getColumn("ConfigData", "*"));
                selectQuery.addSelectColumn(Column.getColumn("ConfigDataItem", "*"));
                // Every payload table is joined for every configuration, so the result carries
                // rows from whichever tables hold data for its items; a new payload table must be
                // added to PAYLOAD_TABLES to be read.
                for (String payloadTable : PAYLOAD_TABLES) {
                    selectQuery.addJoin(new Join("ConfigDataItem", payloadTable, new String[]{"CONFIG_DATA_ITEM_ID"}, new String[]{"CONFIG_DATA_ITEM_ID"}, 1));
                    selectQuery.addSelectColumn(Column.getColumn(payloadTable, "*"));
                }
                // These joins start from CertificatePolicy, MDConfigToApps and AndroidEFRPPolicy,
                // which the loop above adds to the query.
                selectQuery.addJoin(new Join("CertificatePolicy", "CredentialCertificateInfo", new String[]{"CERTIFICATE_ID"}, new String[]{"CERTIFICATE_ID"}, 1));
                selectQuery.addSelectColumn(Column.getColumn("CredentialCertificateInfo", "*"));
                selectQuery.addJoin(new Join("MDConfigToApps", "MdAppGroupDetails", new String[]{"APP_GROUP_ID"}, new String[]{"APP_GROUP_ID"}, 1));
                selectQuery.addSelectColumn(Column.getColumn("MdAppGroupDetails", "*"));
                selectQuery.addJoin(new Join("AndroidEFRPPolicy", "EFRPAccDetails", new String[]{"EFRP_ACC_ID"}, new String[]{"EFRP_ACC_ID"}, 1));
                selectQuery.addSelectColumn(Column.getColumn("EFRPAccDetails", "*"));
                // One query per configuration id, so a collection with 3 configurations costs 4
                // queries in all, counting the first read.
                selectQuery.setCriteria(new Criteria(Column.getColumn("ConfigData", "CONFIG_DATA_ID"), configDataId, 0));
                DataObject configDO = DataAccess.get(selectQuery);
                // Empty results are dropped, so the list can be shorter than the number of
                // CfgDataToCollection rows.
                if (!configDO.isEmpty()) {
                    configDOList.add(configDO);
                }
            }
        } catch (DataAccessException ex) {
            throw new SyMException(1002, ex);
        }
        return configDOList;
    }
}
