/*
 * Builds a database select query and a matching list of report column descriptors for a device
 * location report. LocationReportBuilder starts from ManagedDevice rows joined to their most
 * recent location details. parseAndBuildObject then adds a platform filter and, for each requested
 * column name, the select columns, joins and header entries it needs. The finished LocationReport
 * keeps the query and the header list, and its column getter sorts that list by column index on
 * every call.
 */
package com.me.mdm.server.location;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.mdm.util.MDMDBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Instances come only from the builder, through the private constructor, and neither field is
 * reassigned after construction.
 */
public class LocationReport
{
    private SelectQuery locationReportQuery;
    /**
     * Entries stay in the order the builder added them until getLocationReportColumnList sorts the
     * list in place.
     */
    private List<LocationReportColumns> csvHeader;

    private LocationReport(LocationReportBuilder locationReportBuilder)
    {
        this.locationReportQuery = locationReportBuilder.locationReportQuery;
        this.csvHeader = locationReportBuilder.csvHeader;
    }

    /**
     * The join flags make each guarded join helper run once, so columns from the same table share
     * one join. For example, IMEI and serial number both call addMDDeviceInfoJoin, but
     * MdDeviceInfo is joined only once.
     */
    static public class LocationReportBuilder
    {
        /**
         * Stays -1 unless setPlatformType changes it; -1 expands to the three platform values 3, 2
         * and 1 in setPlatformType.
         */
        public int platformType = -1;
        public SelectQuery locationReportQuery;
        public List<LocationReportColumns> csvHeader = new ArrayList();
        private Boolean isMDDeviceInfoJoined = false;
        private Boolean isManagedDeviceExtnJoined = false;
        private Boolean isManagedUserJoined = false;
        private Boolean isDeviceLocationDetailsJoined = false;

        /**
         * Every report selects the distinct device id, latitude, longitude and location detail id.
         * The coordinates are therefore in the query even when the latLong header is not
         * requested.
         */
        public LocationReportBuilder()
        {
            locationReportQuery = new SelectQueryImpl(Table.getTable("ManagedDevice"));
            // The distinct column is aliased back to RESOURCE_ID so the selected column keeps its
            // plain name.
            Column tempColObj = Column.getColumn("ManagedDevice","RESOURCE_ID").distinct();
            tempColObj.setColumnAlias("RESOURCE_ID");
            locationReportQuery.addSelectColumn(tempColObj);
            locationReportQuery.addSelectColumn(Column.getColumn("MdDeviceLocationDetails","LATITUDE"));
            locationReportQuery.addSelectColumn(Column.getColumn("MdDeviceLocationDetails","LONGITUDE"));
            locationReportQuery.addSelectColumn(Column.getColumn("MdDeviceLocationDetails","LOCATION_DETAIL_ID"));
            // ANDs a MANAGED_STATUS condition onto the criteria the query already holds, and every
            // later criterion is ANDed on top of it.
            locationReportQuery.setCriteria(MDMDBUtil.andCriteria(locationReportQuery.getCriteria(),new Criteria(Column.getColumn("ManagedDevice","MANAGED_STATUS"), Integer.valueOf(2), 0)));
            // Joined here because the selected coordinates come from MdDeviceLocationDetails. This
            // also sets the flag, so the call in setShowAddressURL adds nothing.
            addDeviceLocationDetailsJoin();
        }

        private void addMDDeviceInfoJoin()
        {
            if (!isMDDeviceInfoJoined)
            {
                // This is an inner join, so devices without an MdDeviceInfo row drop out of the
                // report once this join is added.
                locationReportQuery.addJoin(new Join("ManagedDevice", "MdDeviceInfo", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                isMDDeviceInfoJoined = true;
            }
        }

        private void addManagedDeviceExtnJoin()
        {
            if (!isManagedDeviceExtnJoined)
            {
                locationReportQuery.addJoin(new Join("ManagedDevice", "ManagedDeviceExtn", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_DEVICE_ID"}, Join.INNER_JOIN));
                isManagedDeviceExtnJoined = true;
            }
        }

        private void addDeviceLocationDetailsJoin()
        {
            if (!isDeviceLocationDetailsJoined)
            {
                // Two-step inner join: the device to its DeviceRecentLocation row, then that row's
                // LOCATION_DETAIL_ID to the detail record. A device lacking either row is left
                // out.
                locationReportQuery.addJoin(new Join("ManagedDevice", "DeviceRecentLocation", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                locationReportQuery.addJoin(new Join("DeviceRecentLocation","MdDeviceLocationDetails",new String[]{"LOCATION_DETAIL_ID"},new String[]{"LOCATION_DETAIL_ID"},Join.INNER_JOIN));
                isDeviceLocationDetailsJoined = true;
            }
        }

        private void addManagedUserJoin()
        {
            if (!isManagedUserJoined)
            {
                // Devices reach ManagedUser through the ManagedUserToDevice link table, and both
                // joins are inner, so devices with no linked user are dropped.
                locationReportQuery.addJoin(new Join("ManagedDevice", "ManagedUserToDevice", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_DEVICE_ID"}, Join.INNER_JOIN));
                locationReportQuery.addJoin(new Join("ManagedUserToDevice", "ManagedUser", new String[]{"MANAGED_USER_ID"}, new String[]{"MANAGED_USER_ID"}, Join.INNER_JOIN));
                isManagedUserJoined = true;
            }
        }

        /**
         * Adds PLATFORM_TYPE to the header at index 2 and to the select list, then limits rows to
         * platformTypeList. For example, platformType 1 gives [1], while -1 gives [3, 2, 1].
         */
        private LocationReportBuilder setPlatformType(final int platformType,Boolean showPlatformTypeInReport){
            this.platformType = platformType;
            List<Integer> platformTypeList;
            if(this.platformType == -1){
                platformTypeList = new ArrayList<Integer>(){{
                    add(Integer.valueOf(3));
                    add(Integer.valueOf(2));
                    add(Integer.valueOf(1));
                } };
            }
            else {
                platformTypeList = new ArrayList<Integer>(){{
                    add(platformType);
                } };
            }
            this.csvHeader.add(new LocationReportColumns("PLATFORM_TYPE","", Integer.valueOf(2), Boolean.valueOf(true),showPlatformTypeInReport));
            locationReportQuery.addSelectColumn(Column.getColumn("ManagedDevice","PLATFORM_TYPE"));
            // The platform list is passed as an array and ANDed onto the MANAGED_STATUS condition
            // set in the constructor.
            locationReportQuery.setCriteria(MDMDBUtil.andCriteria(locationReportQuery.getCriteria(),new Criteria(Column.getColumn("ManagedDevice","PLATFORM_TYPE"), platformTypeList.toArray(), 8)));
            return this;
        }

        private LocationReportBuilder setDeviceName()
        {
            // Alias DEVICE_NAME at index 0 makes this the first column after sorting whenever it
            // is requested.
            this.csvHeader.add(new LocationReportColumns("NAME", "DEVICE_NAME", Integer.valueOf(0), Boolean.valueOf(true), Boolean.valueOf(true)));
            locationReportQuery.addSelectColumn(Column.getColumn("ManagedDeviceExtn","NAME"));
            addManagedDeviceExtnJoin();
            return this;
        }

        private LocationReportBuilder setSerialNumber()
        {
            this.csvHeader.add(new LocationReportColumns("SERIAL_NUMBER", "", Integer.valueOf(4), Boolean.valueOf(true), Boolean.valueOf(true)));
            locationReportQuery.addSelectColumn(Column.getColumn("MdDeviceInfo","SERIAL_NUMBER"));
            addMDDeviceInfoJoin();
            return this;
        }

        /**
         * Adds header entries only, because both coordinates are already selected in the
         * constructor.
         */
        private LocationReportBuilder setShowLatLongInReport()
        {
            this.csvHeader.add(new LocationReportColumns("LATITUDE", "", Integer.valueOf(11), Boolean.valueOf(true), Boolean.valueOf(true)));
            this.csvHeader.add(new LocationReportColumns("LONGITUDE", "", Integer.valueOf(12), Boolean.valueOf(true), Boolean.valueOf(true)));
            return this;
        }

        /**
         * Flagged as not a table column, and nothing is added to the query, so this header's value
         * does not come from the query result.
         */
        private LocationReportBuilder setShowAddress()
        {
            this.csvHeader.add(new LocationReportColumns("LOCATION_ADDRESS", "", Integer.valueOf(5), Boolean.valueOf(false), Boolean.valueOf(true)));
            return this;
        }

        private LocationReportBuilder setShowAddressURL()
        {
            this.csvHeader.add(new LocationReportColumns("MAPS_URL", "", Integer.valueOf(7), Boolean.valueOf(false), Boolean.valueOf(true)));
            // No-op here, because the constructor already set isDeviceLocationDetailsJoined.
            addDeviceLocationDetailsJoin();
            return this;
        }

        private LocationReportBuilder setShowLastContactTime()
        {
            this.locationReportQuery.addSelectColumn(Column.getColumn("AgentContact","LAST_CONTACT_TIME"));
            this.csvHeader.add(new LocationReportColumns("LAST_CONTACT_TIME", "", Integer.valueOf(3), Boolean.valueOf(true), Boolean.valueOf(true)));
            // This inner join to AgentContact has no guard flag and drops devices without a
            // contact row.
            this.locationReportQuery.addJoin(new Join("ManagedDevice", "AgentContact", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            return this;
        }

        private LocationReportBuilder setShowLastLocatedTime()
        {
            // LOCATED_TIME comes from the detail table already joined in the constructor, so no
            // join is needed.
            this.locationReportQuery.addSelectColumn(Column.getColumn("MdDeviceLocationDetails","LOCATED_TIME"));
            this.csvHeader.add(new LocationReportColumns("LOCATED_TIME", "LAST_LOCATED_TIME", Integer.valueOf(6), Boolean.valueOf(true), Boolean.valueOf(true)));
            return this;
        }

        private LocationReportBuilder setShowIP()
        {
            this.locationReportQuery.addSelectColumn(Column.getColumn("MdNetworkInfo","WIFI_IP"));
            this.locationReportQuery.addSelectColumn(Column.getColumn("MdNetworkInfo","ETHERNET_IP"));
            // Both addresses are selected but share one header entry, whose column name joins them
            // with a pipe under the alias IP_ADDRESS.
            this.csvHeader.add(new LocationReportColumns("ETHERNET_IP|WIFI_IP", "IP_ADDRESS", Integer.valueOf(9), Boolean.valueOf(true), Boolean.valueOf(true)));
            // Unguarded inner join; devices without an MdNetworkInfo row are excluded.
            this.locationReportQuery.addJoin(new Join("ManagedDevice", "MdNetworkInfo", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            return this;
        }

        private LocationReportBuilder setShowUDID()
        {
            // UDID lives on the base ManagedDevice table, so no join is added.
            this.locationReportQuery.addSelectColumn(Column.getColumn("ManagedDevice","UDID"));
            this.csvHeader.add(new LocationReportColumns("UDID", "", Integer.valueOf(10), Boolean.valueOf(true), Boolean.valueOf(true)));
            return this;
        }

        private LocationReportBuilder setShowIMEI()
        {
            this.locationReportQuery.addSelectColumn(Column.getColumn("MdDeviceInfo","IMEI"));
            this.csvHeader.add(new LocationReportColumns("IMEI", "", Integer.valueOf(8), Boolean.valueOf(true), Boolean.valueOf(true)));
            addMDDeviceInfoJoin();
            return this;
        }

        private LocationReportBuilder setShowAssetOwner()
        {
            this.locationReportQuery.addSelectColumn(Column.getColumn("ManagedDeviceExtn","ASSET_OWNER"));
            this.csvHeader.add(new LocationReportColumns("ASSET_OWNER", "", Integer.valueOf(15), Boolean.valueOf(true), Boolean.valueOf(true)));
            // Shares the guarded ManagedDeviceExtn join with setDeviceName and setShowAreaManager.
            addManagedDeviceExtnJoin();
            return this;
        }

        private LocationReportBuilder setShowAreaManager()
        {
            this.locationReportQuery.addSelectColumn(Column.getColumn("ManagedDeviceExtn","AREA_MANAGER"));
            this.csvHeader.add(new LocationReportColumns("AREA_MANAGER", "", Integer.valueOf(16), Boolean.valueOf(true), Boolean.valueOf(true)));
            addManagedDeviceExtnJoin();
            return this;
        }

        private LocationReportBuilder setShowUserName()
        {
            // The user column is EMAIL_ADDRESS, shown under the alias USER_NAME at index 1.
            this.locationReportQuery.addSelectColumn(Column.getColumn("ManagedUser","EMAIL_ADDRESS"));
            this.csvHeader.add(new LocationReportColumns("EMAIL_ADDRESS", "USER_NAME", Integer.valueOf(1), Boolean.valueOf(true), Boolean.valueOf(true)));
            addManagedUserJoin();
            return this;
        }

        private LocationReportBuilder setLostMode(){
            this.locationReportQuery.addSelectColumn(Column.getColumn("LostModeTrackInfo","TRACKING_STATUS"));
            // A left join, unlike the others, so devices without a LostModeTrackInfo row stay in
            // the report with an empty TRACKING_STATUS.
            this.locationReportQuery.addJoin(new Join("ManagedDevice","LostModeTrackInfo",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.LEFT_JOIN));
            csvHeader.add(new LocationReportColumns("TRACKING_STATUS", "LOST_MODE_STATUS", Integer.valueOf(14), Boolean.valueOf(true), Boolean.valueOf(true)));
            return this;
        }

        /**
         * The platform filter is always applied first, with its header shown. Each requested name
         * is then compared case-insensitively with the LocationReportApiConstants values, and the
         * first match's setter runs. Unmatched names are skipped, an empty list yields only the
         * base columns, and a name given twice adds its header entry twice. Example: ["IMEI",
         * "name"] with platformType -1 adds the PLATFORM_TYPE, IMEI and NAME headers and joins
         * MdDeviceInfo and ManagedDeviceExtn once each.
         */
        public LocationReport parseAndBuildObject(List<String> requiredColumns, int platformType)
        {
            setPlatformType(platformType,true);
            for (String columnName : requiredColumns)
            {
                if (columnName.equalsIgnoreCase(LocationReportApiConstants.LAT_AND_LONG))
                {
                    setShowLatLongInReport();
                }
                else if (columnName.equalsIgnoreCase(LocationReportApiConstants.IP_ADDRESS))
                {
                    setShowIP();
                }
                else if (columnName.equalsIgnoreCase(LocationReportApiConstants.MAP_URL))
                {
                    setShowAddressURL();
                }
                else if (columnName.equalsIgnoreCase(LocationReportApiConstants.LAST_CONTACT_TIME))
                {
                    setShowLastContactTime();
                }
                else if (columnName.equalsIgnoreCase(LocationReportApiConstants.IMEI))
                {
                    setShowIMEI();
                }
                else if (columnName.equalsIgnoreCase(LocationReportApiConstants.ASSET_OWNER))
                {
                    setShowAssetOwner();
                }
                else if (columnName.equalsIgnoreCase(LocationReportApiConstants.AREA_MANAGER))
                {
                    setShowAreaManager();
                }
                else if (columnName.equalsIgnoreCase(LocationReportApiConstants.UDID))
                {
                    setShowUDID();
                }
                else if (columnName.equalsIgnoreCase(LocationReportApiConstants.SERIAL_NUMBER))
                {
                    setSerialNumber();
                }
                else if (columnName.equalsIgnoreCase(LocationReportApiConstants.DEVICE_NAME))
                {
                    setDeviceName();
                }
                else if (columnName.equalsIgnoreCase(LocationReportApiConstants.USER_NAME))
                {
                    setShowUserName();
                }
                else if (columnName.equalsIgnoreCase(LocationReportApiConstants.LOC_ADDRESS))
                {
                    setShowAddress();
                }
                else if (columnName.equalsIgnoreCase(LocationReportApiConstants.LAST_LOCATED_TIME))
                {
                    setShowLastLocatedTime();
                }
                else if(columnName.equalsIgnoreCase(LocationReportApiConstants.LOST_MODE_STATUS)){
                    setLostMode();
                }
            }
            // The report receives the builder's query and header list objects themselves, not
            // copies.
            return new LocationReport(this);
        }
    }

    public SelectQuery getLocationReportQuery()
    {
        return this.locationReportQuery;
    }

    /**
     * Sorts the shared list in place by columnsIndex, so order follows the fixed indexes, not
     * request order. For example, requesting latLong then name yields NAME 0, PLATFORM_TYPE 2,
     * LATITUDE 11, LONGITUDE 12.
     */
    public List<LocationReportColumns> getLocationReportColumnList()
    {
        Collections.sort(csvHeader);
        return this.csvHeader;
    }
}
