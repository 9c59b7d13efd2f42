/*
 * Finds which of the given resources have a deployment policy that forces installation of an app
 * profile. It joins resource-to-config links to AppDeploymentPolicy, filters on profile, the force
 * flag and an optional config source, and collects the distinct resource ids in row order.
 */
package com.me.mdm.server.deployment.policy;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * App deployment policies (silent install, end-user mail, ...) applied per resource and profile.
 */
public class AppDeploymentPolicyImpl {

    public AppDeploymentPolicyImpl() {
    }

    /**
     * The resources (devices or groups) among the given ones whose deployment policy for the app
     * profile forces the install (silent install). When deploymentConfigSource is given, only
     * policies from that source count. The returned list is new and mutable.
     */
    public List<Long> getSilentInstallDeployedResources(List resourceIds, Long profileId, Integer deploymentConfigSource) throws DataAccessException {
        List<Long> silentResources = new ArrayList<>();
        // Null or empty input returns the empty list without running a query.
        if (resourceIds == null || resourceIds.isEmpty()) {
            return silentResources;
        }
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("MDMResourceToDeploymentConfigs"));
        // The inner join matches DEPLOYMENT_CONFIG_ID to DEPLOYMENT_POLICY_ID, so links without a
        // matching policy row are dropped.
        selectQuery.addJoin(new Join("MDMResourceToDeploymentConfigs", "AppDeploymentPolicy", new String[]{"DEPLOYMENT_CONFIG_ID"}, new String[]{"DEPLOYMENT_POLICY_ID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("MDMResourceToDeploymentConfigs", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MDMResourceToDeploymentConfigs", "PROFILE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MDMResourceToDeploymentConfigs", "DEPLOYMENT_CONFIG_ID"));
        Criteria criteria = new Criteria(Column.getColumn("MDMResourceToDeploymentConfigs", "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn("MDMResourceToDeploymentConfigs", "PROFILE_ID"), profileId, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("AppDeploymentPolicy", "FORCE_APP_INSTALL"), true, QueryConstants.EQUAL));
        // A null source leaves policies from any source counted.
        if (deploymentConfigSource != null) {
            criteria = criteria.and(new Criteria(Column.getColumn("MDMResourceToDeploymentConfigs", "DEPLOYMENT_CONFIG_SOURCE"), deploymentConfigSource, QueryConstants.EQUAL));
        }
        selectQuery.setCriteria(criteria);
        DataObject dataObject = DataAccess.get(selectQuery);
        Iterator rows = dataObject.getRows("MDMResourceToDeploymentConfigs");
        while (rows.hasNext()) {
            Long resourceId = (Long) ((Row) rows.next()).get("RESOURCE_ID");
            // The contains check keeps each resource once, in first-seen order; e.g. resource 7
            // linked through two forcing policies appears a single time.
            if (!silentResources.contains(resourceId)) {
                silentResources.add(resourceId);
            }
        }
        return silentResources;
    }
}
