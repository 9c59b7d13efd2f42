package com.me.idps.core.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMDBUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.idps.core.model.DomainModel;
import com.me.idps.core.sync.delta.SyncObjectListModel;
import com.me.idps.core.sync.delta.SyncObjectModel;

import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Per-domain directory sync settings: which object types (users, groups, devices, ... and 1001,
 * the conditional-access device registration) are synced, kept in DirectorySyncObject.
 */
public class DMDomainSyncDetailsDataHandler {

    private static final Logger logger = Logger.getLogger("IDPSLogger");

    /** Object type of the conditional access (Entra device registration) setting. */
    public static final int CONDITIONAL_ACCESS_OBJECT_TYPE = 1001;

    public static boolean isCAFeatureEnabled(Long domainId) {
        try {
            for (SyncObjectModel model : getObjectTypesToBeSynced(domainId).getSyncObjectModels()) {
                if (model.getResourceType() == CONDITIONAL_ACCESS_OBJECT_TYPE) {
                    return true;
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while checking conditional access of domain " + domainId, ex);
        }
        return false;
    }

    /** The object types with sync enabled for the domain. */
    public static SyncObjectListModel getObjectTypesToBeSynced(Long domainId) throws DataAccessException {
        SyncObjectListModel listModel = new SyncObjectListModel();
        Criteria criteria = new Criteria(Column.getColumn("DirectorySyncObject", "DM_DOMAIN_ID"), domainId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("DirectorySyncObject", "SYNC_ENABLED"), true, QueryConstants.EQUAL));
        DataObject dataObject = DataAccess.get("DirectorySyncObject", criteria);
        Iterator rows = dataObject.getRows("DirectorySyncObject");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            SyncObjectModel model = new SyncObjectModel();
            model.setResourceType((Integer) row.get("RESOURCE_TYPE"));
            model.setSyncEnabled(true);
            model.setModifiedUserID((Long) row.get("MODIFIED_USER_ID"));
            listModel.getSyncObjectModels().add(model);
        }
        return listModel;
    }

    /**
     * Turns sync of the given object types on or off for the domain, recording the user making
     * the change. With fullSyncRequired the next sync of those types starts from scratch. A domain
     * that does not exist (null) is refused.
     */
    public static void addOrUpdateDirectorySyncSettings(DomainModel domainModel, Set<Integer> objectTypes, boolean enabled, boolean fullSyncRequired) throws Exception {
        if (domainModel == null) {
            throw new DataAccessException("No such directory domain");
        }
        Long domainId = domainModel.getDomainId();
        Long userId = DMUserHandler.getUserIdForLoginId(DMUserHandler.getLoginId());
        long now = System.currentTimeMillis();
        // A full sync clears the last sync time, so the next sync starts from scratch.
        Object[][] columnValues = fullSyncRequired
                ? new Object[][]{{"SYNC_ENABLED", enabled}, {"MODIFIED_USER_ID", userId}, {"MODIFIED_TIME", now}, {"LAST_SYNC_TIME", null}}
                : new Object[][]{{"SYNC_ENABLED", enabled}, {"MODIFIED_USER_ID", userId}, {"MODIFIED_TIME", now}};
        for (Integer objectType : objectTypes) {
            MDMDBUtil.addOrUpdateRow("DirectorySyncObject", new Object[][]{{"DM_DOMAIN_ID", domainId}, {"RESOURCE_TYPE", objectType}}, columnValues);
        }
        logger.log(Level.INFO, "Directory sync of types {0} set to {1} for domain {2}", new Object[]{objectTypes, enabled, domainId});
    }
}
