package com.me.mdm.server.location;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.inv.MDMMailNotificationHandler;
import com.adventnet.sym.server.mdm.util.MDMDBUtil;
import com.adventnet.sym.server.mdm.util.MDMEventLogHandler;
import com.adventnet.sym.server.mdm.util.MDMStringUtils;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.mdm.api.command.schedule.ScheduledActionsUtils;
import com.me.mdm.server.deploy.MDMMetaDataUtil;
import com.me.mdm.server.export.ExportRequestDetailsHandler;
import com.me.mdm.server.factory.MDMApiFactoryProvider;
import com.me.mdm.server.role.RBDAUtil;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.client.utils.URIBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs in three phases chosen by taskProps. The first run writes the CSV with a batch-ID
 * placeholder in each address cell and submits the coordinates to Zmaps. The rescheduled run
 * (isRescheduled) fetches the addresses, rewrites the file and mails it. The delete run
 * (isDeleteTask) removes the file 30 minutes after the second run finishes.
 */
public class LocationReportWithAddressTask implements SchedulerExecutionInterface
{
    public static final Logger LOGGER = Logger.getLogger("MDMLocationLogger");
    public Boolean sendGMapURL;
    private final String GMAPS_BASE_URL = "https://www.google.com/maps";
    private final String ZMAPS_BASE_URL = MDMApiFactoryProvider.getMDMUtilAPI().getProperty("zmaps.url");
    
    // Number of devices whose locations are sent in one Zmaps batch request
    private final int CHUNK_SIZE = 500;

    @Override
    public void executeTask(final Properties taskProps)
    {
        final Long currentTime = System.currentTimeMillis();
        // The flag may arrive as a Boolean (rescheduleTask puts Boolean.TRUE) or as a String, so
        // it is parsed from its string form. If it is missing, the default "false" applies.
        final Boolean isRescheduled = Boolean.valueOf(String.valueOf(taskProps.getOrDefault("isRescheduled", Boolean.FALSE.toString())));
        final Boolean isDeleteTask = Boolean.valueOf(String.valueOf(taskProps.getOrDefault("isDeleteTask", Boolean.FALSE.toString())));

        if (!isDeleteTask)
        {
            LOGGER.log(Level.INFO, "Location Report With Address Task Initiated at {0} | isRescheduled : {1}", new Object[]{currentTime, isRescheduled});

            if (!isRescheduled)
            {
                // It will run for the first time
                newTask(taskProps);
            }
            else
            {
                // It will run when the task is rescheduled to obtain the Address from Zmaps
                rescheduledTask(taskProps);
            }

            LOGGER.log(Level.INFO, "Location Report With Address Task Completed at {0} | isRescheduled : {1}", new Object[]{System.currentTimeMillis() - currentTime, isRescheduled});
        }
        else
        {
            // It will Delete the Location Report File when the filePath is passed
            deleteTask(taskProps);
            LOGGER.log(Level.INFO, "Location Report File Should have been Deleted now");
        }
    }

    private void newTask(final Properties taskProps)
    {
        final Long customerID = (Long) taskProps.get("CUSTOMER_ID");
        final Long userID = (Long) taskProps.get("USER_ID");
        final Long exportRequestID = (Long) taskProps.get("EXPORT_REQ_ID");
        final Long loginID = (Long) taskProps.get("login_id");

        int exportStatus = 103;

        Long waitTime = 0L;
        final String filePath = MDMMetaDataUtil.getLocationHistoryExportFilePath(exportRequestID, customerID) + File.separator + "ManagedDeviceLocationData.csv";
        final List<String> zMapBatchIDList = new ArrayList<>();

        sendGMapURL = MDMFeatureParamsHandler.getInstance().isFeatureEnabled("SendGMapURLInReport");
        try
        {
            SelectQuery selectQuery = (SelectQuery) taskProps.get("select_query");
            final List<Long> groupIDList = (List<Long>) taskProps.get("group_ids");

            final Criteria customerIDCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0);

            // Device IDs are limited by customer and login, then split into sublists of at most
            // CHUNK_SIZE. For example, 1,203 devices give three batches, MBID_1 to MBID_3, with
            // 500, 500 and 203 devices.
            final List<List> managedDeviceList = MDMUtil.getInstance().splitListIntoSubLists(ManagedDeviceHandler.getInstance().getManagedDeviceResourceIDs(customerIDCriteria, loginID), CHUNK_SIZE);

            final StringBuilder stringBuilder = new StringBuilder();

            Long batchSize = 1L;

            if (groupIDList != null && !groupIDList.isEmpty())
            {
                // Group filtering is added before RBDA is applied, so RBDA wraps the
                // group-restricted query.
                selectQuery.setCriteria(MDMDBUtil.andCriteria(selectQuery.getCriteria(), new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groupIDList.toArray(), 8)));
                selectQuery.addJoin(new Join("ManagedDevice", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, 2));
                selectQuery.addJoin(new Join("CustomGroupMemberRel", "CustomGroup", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            }

            // applying RBDA
            selectQuery = RBDAUtil.getRBDAQuery(selectQuery, loginID);

            final List<LocationReportColumns> locationColumns = (List<LocationReportColumns>) taskProps.get("columns_list");

            // The header row is written first, so the CSV parser in writeFileContent can read it
            // as the header record.
            buildFileContent(stringBuilder, locationColumns, true, null);

            // The base criteria is captured once so that each chunk replaces the previous
            // DEVICE_ID criteria instead of ANDing onto it. Reusing selectQuery.getCriteria()
            // inside the loop would narrow every later chunk to nothing.
            final Criteria baseCriteria = selectQuery.getCriteria();

            // Here each list inside managedDeviceList is a list of managed device with size lesser or equal to CHUNK SIZE
            // This will be converted to a single Batch Request of Zmaps API with a Batch ID uniquely identifying this request
            for (List managedDeviceSubList : managedDeviceList)
            {
                selectQuery.setCriteria(MDMDBUtil.andCriteria(baseCriteria, new Criteria(Column.getColumn("MdDeviceLocationDetails", "DEVICE_ID"), managedDeviceSubList.toArray(), 8)));
                final DMDataSetWrapper locationObject = DMDataSetWrapper.executeQuery(selectQuery);

                final JSONArray latLongJsonArray = new JSONArray();

                // This will be the Batch ID
                final String batchID = "MBID_" + batchSize;
                // One device can have several location rows, so a chunk can produce more rows than
                // its device count.
                while (locationObject.next())
                {
                    // Here batchID is suffixed for uniqueness and to map the location ackId response
                    final String tempBatchID = batchID + "_" + locationObject.getValue("LOCATION_DETAIL_ID");
                    buildFileContent(stringBuilder, locationColumns, false, locationObject,  tempBatchID, (String.valueOf(userID)));

                    JSONObject latLongJSON = new JSONObject();

                    final String tempLatitude = (String) locationObject.getValue("LATITUDE");
                    final String tempLongitude = (String) locationObject.getValue("LONGITUDE");

                    // Entries without latitude or longitude are not sent to Zmaps, but they stay in the file
                    // so that the final file entry count remains the same
                    if (tempLatitude != null && tempLongitude != null)
                    {
                        latLongJSON.put("lat", tempLatitude);
                        latLongJSON.put("lon", tempLongitude);
                        latLongJSON.put("id", tempBatchID);
                        
                        // Put the Lat and Long in the latLongJsonArray
                        latLongJsonArray.put(latLongJSON);
                    }
                }

                LOGGER.log(Level.INFO, "Fetching Address for Batch {0}", batchID);
                // To obtain the Address for a particular Lat, Long Array Or Batch
                // The Zmaps API will be called internally in this method
                waitTime = Math.max(handleBatchRequest(latLongJsonArray, zMapBatchIDList), waitTime);
                batchSize++;
            }

            ApiFactoryProvider.getFileAccessAPI().writeFile(filePath, stringBuilder.toString().getBytes());
            // Reschedule the task after waitTime to fetch the addresses for the Zmaps Batch IDs
            rescheduleTask(taskProps, filePath, zMapBatchIDList, waitTime);
        }
        catch (Exception exception)
        {
            LOGGER.log(Level.INFO, "Exception Occurred at processing Location Report in new Task. Marking Export Status as Failed", exception);
            // 115 is the status set on failure. On success the status stays at its initial 103
            // here, and the rescheduled run sets the final value.
            exportStatus = 115;
            try
            {
                MDMEventLogHandler.getInstance().addEvent(72902, ScheduledActionsUtils.getUserNameForUserID(userID), I18N.getMsg("mdm.inv.geoLocation.with.address.export_failed"), Arrays.asList(""), customerID, System.currentTimeMillis());
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.INFO, "Exception Occurred while Fetching UsernameForUserID", ex);
            }

        }
        finally
        {
            try
            {
                ExportRequestDetailsHandler.updateExportRequestStatus(customerID, userID, exportStatus, 2, exportRequestID);
            }
            catch (Exception exception)
            {
                LOGGER.log(Level.INFO, "Exception Occurred While Updating Status in LocationReportWithAddressTask", exception);
            }
        }
    }

    /**
     * Schedules this same class again with isRescheduled set. taskProps is changed in place, so
     * the caller's Properties no longer holds select_query, EMAIL_IDS or zMapBatchIDList under
     * their plain keys.
     */
    private void rescheduleTask(final Properties taskProps, final String filePath, final List<String> zMapBatchIDList, final Long waitTime) throws Exception
    {
        final HashMap taskInfoMap = new HashMap();
        taskInfoMap.put("taskName", "LocationReportWithAddressTask");
        // Delay is waitTime seconds plus a fixed 3 minutes. For example, waitTime 45 means the
        // task runs 225 seconds from now.
        taskInfoMap.put("schedulerTime", System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(waitTime) + TimeUnit.MINUTES.toMillis(3));

        taskInfoMap.put("poolName", "asynchThreadPool");

        // Setting this isRescheduled to true so that we know this is the second time running the task
        taskProps.put("isRescheduled", Boolean.TRUE);
        // Setting the file path and the corresponding batch id list
        taskProps.put("filePath", filePath);
        // Both lists are chunked by modifyPropertiesBeforeReschedule and rebuilt by
        // proceesStringList on the next run. The key names must match in both places.
        taskProps.put("zMapBatchIDList", zMapBatchIDList);

        // Removing the select query and splitting the list properties before rescheduling
        modifyPropertiesBeforeReschedule(taskProps);

        LOGGER.log(Level.INFO, "Task Will be Rescheduled to {0}", new Object[]{taskInfoMap.get("schedulerTime")});
        // Executing the same task by setting rescheduled to true
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronousWithDelay("com.me.mdm.server.location.LocationReportWithAddressTask", taskInfoMap, taskProps);
    }

    /**
     * Uses a separate Properties object holding only filePath, so the delete run does not depend
     * on any export state.
     */
    private void triggerDeleteTask(final Properties taskProps)
    {
        final HashMap taskInfoMap = new HashMap();
        taskInfoMap.put("taskName", "LocationReportWithAddressTask");
        taskInfoMap.put("schedulerTime", System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(30));

        taskInfoMap.put("poolName", "asynchThreadPool");

        // Setting this isDeleteTask to true so that we know to delete file when we reach 30 minutes
        taskProps.put("isDeleteTask", Boolean.TRUE);
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronousWithDelay("com.me.mdm.server.location.LocationReportWithAddressTask", taskInfoMap, taskProps);
    }

    private void deleteTask(final Properties taskProps)
    {
        // Once 30 minutes is completed this will run to delete the Location Report
        final String filePathToDelete = String.valueOf(taskProps.get("filePath"));
        try
        {
            ApiFactoryProvider.getFileAccessAPI().deleteFile(filePathToDelete);
        }
        catch (Exception exception)
        {
            LOGGER.log(Level.INFO, "Exception Occurred at Delete Task for Location File Delete", exception);
        }
    }

    private void modifyPropertiesBeforeReschedule(final Properties taskProps)
    {
        if (taskProps.containsKey("select_query"))
        {
            taskProps.remove("select_query");
        }
        
        // List properties are split into chunks of limited length
        if (taskProps.containsKey("EMAIL_IDS"))
        {
            modifyStringListProperty(taskProps, "EMAIL_IDS");
        }

        if (taskProps.containsKey("zMapBatchIDList"))
        {
            modifyStringListProperty(taskProps, "zMapBatchIDList");
        }

    }

    private void modifyStringListProperty(final Properties taskProps, final String keyName)
    {
        // Maximum combined length of the strings in one chunk
        final int valueLimit = 4500;
        final List<String> propertyListVal = (List<String>) taskProps.get(keyName);

        int countList = 0;

        Long lenSoFar = 0L;

        List<String> chunkedList = new ArrayList<>();

        // The list is split into chunks stored as keyName_0, keyName_1, ... with the number of chunks in keyName_COUNT
        // Sample => List ["aaaaa", "bbbbb", "ccccc"], keyName = "List"
        // Result => List_0, List_1, ... each holding consecutive elements whose combined length stays within valueLimit

        // On the receiving end all these string will be clubbed together into a List showing in the order of the keySuffix numbers
        for (String s : propertyListVal)
        {
            // Only string lengths are counted, not the ", " separators that appear when the chunk
            // is later read back as text.
            lenSoFar += s.length();
            
            // If Current List Length is more than the limit start a new chunk
            if (lenSoFar > valueLimit)
            {
                // Setting the chunkedList to property back and incrementing the count by 1
                String modifiedKey = keyName + "_" + (String.valueOf(countList));

                taskProps.put(modifiedKey, chunkedList);
                chunkedList = new ArrayList<>();

                // Adding here will make sure the chunkedList wont be an empty one on the final entry
                chunkedList.add(s);

                // Updating the length so far to the string length
                lenSoFar = Long.valueOf(s.length());
                countList++;
            }
            else
            {
               chunkedList.add(s);
            }
        }

        // Remaining chunkedList to be added to taskProps
        if (!chunkedList.isEmpty())
        {
            String modifiedKey = keyName + "_" + (String.valueOf(countList));

            taskProps.put(modifiedKey, chunkedList);
            countList++;
        }

        // proceesStringList reads exactly keyName_0 through keyName_(COUNT-1). A chunk key not
        // covered by COUNT is ignored.
        taskProps.put(keyName + "_COUNT", countList);

        // removing the original key
        taskProps.remove(keyName);

    }
    

    private Long handleBatchRequest(JSONArray latLongJsonArray, List<String> zMapBatchIDList) throws Exception
    {
        Long waitTime = 0L;
        // A chunk with no usable coordinates is not sent, and it adds no wait time.
        if (!latLongJsonArray.isEmpty())
        {
            LocationDataHandler locationDataHandler = new LocationDataHandler();
            JSONObject zMapResponse = locationDataHandler.sendBatchReqToZMapsForRGeocode(latLongJsonArray);
            final int status = zMapResponse.getInt("Status");
            // This is for Fetching the Result Later
            if (status == 200)
            {
                // If Successful response
                final JSONObject zMapMsgBody = zMapResponse.getJSONObject("MsgResponse");
                final String zMapBatchID = zMapMsgBody.getString("batch_id");
                // A batch whose submission returns a non-200 status is not recorded. Its rows
                // later receive the failed-to-fetch message instead of an address.
                zMapBatchIDList.add(zMapBatchID);
                waitTime += zMapMsgBody.getInt("approx_time_in_sec");
            }
            else
            {
                LOGGER.log(Level.INFO, "Zmaps Api Failed unable To Fetch Address Returned Status {0}", status);
            }

            LOGGER.log(Level.FINE, "JSONObject is {0}", new Object[]{zMapResponse});
        }
        else
        {
            LOGGER.log(Level.INFO, "Empty LatLong Array Passed to Zmaps Api");
        }
        return waitTime;
    }

    private void buildFileContent(final StringBuilder stringBuilder, final List<LocationReportColumns> locationReportColumns, final Boolean isHeader, final DMDataSetWrapper locObj, final String... args) throws Exception
    {
        for (LocationReportColumns locationReportColumn : locationReportColumns)
        {
            if (locObj == null && isHeader && locationReportColumn.showInHeader)
            {
                //Adding Header
                stringBuilder.append(locationReportColumn.columnAlias);
            }
            else
            {
                if (locationReportColumn.isTableColumn)
                {
                    // Values are CSV-escaped here. A table column that joins several fields with
                    // commas ends up quoted as a single cell.
                    stringBuilder.append(StringEscapeUtils.escapeCsv(handleTableColumns(locationReportColumn, locObj, args)));
                }
                else
                {
                    stringBuilder.append(StringEscapeUtils.escapeCsv(handleSpecificColumns(locObj, locationReportColumn.columnName, args)));
                }

            }
            stringBuilder.append(",");
        }

        // Removes the separator appended after the last column. The separator is always the last
        // comma, because it is added after each escaped value.
        stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
        stringBuilder.append("\n");
    }

    private String handleTableColumns(final LocationReportColumns locationReportColumns, final DMDataSetWrapper locObj, final String... args) throws Exception
    {
        final String tempColString = locationReportColumns.columnName;
        List<String> columnsNames = new ArrayList<>();
        // For multiple columns that are delimited by |
        if (tempColString.contains("|"))
        {
            // A column name such as "CITY|STATE" yields the non-null values joined by commas, for
            // example "Chennai,TN". If every part is null, the data-missing message is returned.
            columnsNames = Arrays.asList(tempColString.split("\\|"));
        }
        else
        {
            columnsNames.add(tempColString);
        }

        final StringBuilder tempBuilder = new StringBuilder();
        Boolean isValPresent = Boolean.FALSE;
        for (String col : columnsNames)
        {
            Object val = handleSpecificColumns(locObj, col, args);
            // The literal string "null" is treated the same as a missing value.
            if (val != null && !String.valueOf(val).equalsIgnoreCase("null"))
            {
                tempBuilder.append(val);
                tempBuilder.append(",");
                isValPresent = Boolean.TRUE;
            }
        }
        if (!isValPresent)
        {
            // If value is not present, show the data missing message instead
            tempBuilder.append(I18N.getMsg("mdm.inv.geoLocation.with_address.report.data_missing"));
        }
        // Strips the trailing comma added after the last present value. When no value was present,
        // nothing is cut from the message.
        int lastIndex = tempBuilder.lastIndexOf(",");
        if (lastIndex == -1)
        {
            lastIndex = tempBuilder.length();
        }
        return tempBuilder.substring(0, lastIndex);
    }

    private String handleSpecificColumns(final DMDataSetWrapper locObj, final String columnName, final String... args) throws Exception
    {
        String objString = null;
        try
        {
            String batchID = null;
            Long userID = null;
            // Row calls pass exactly two extra args: the batch ID and the user ID as a string,
            // also through handleTableColumns.
            if (args.length != 0)
            {
                // Batch ID and user ID will be passed in args
                batchID = args[0];
                userID = Long.valueOf(args[1]);
            }
            if (!columnName.equalsIgnoreCase("LOCATED_TIME") && !columnName.equalsIgnoreCase("LAST_CONTACT_TIME"))
            {
                if (columnName.equalsIgnoreCase("LOCATION_ADDRESS"))
                {
                    // Here we will set objString to batchID temporarily because we will change it later to address after fetching from ZMaps API.
                    objString = batchID;
                }
                else if (columnName.equalsIgnoreCase("MAPS_URL"))
                {
                    final String tempLat = (String) locObj.getValue("LATITUDE");
                    final String tempLong = (String) locObj.getValue("LONGITUDE");
                    // Zmaps URL is used unless sending the Google Maps URL is enabled
                    if (!sendGMapURL)
                    {
                        // With lat 12.9 and lon 80.2, the path becomes
                        // "/#17.0z/12.9/80.2/?{lat:12.9,lon:80.2}". It is URL-decoded after
                        // building so that the braces, colons and '#' appear literally in the
                        // report.
                        final String pathParams = String.format("/#17.0z/%s/%s/?{lat:%s,lon:%s}", tempLat, tempLong, tempLat, tempLong);
                        final URIBuilder uriBuilder = new URIBuilder(ZMAPS_BASE_URL).setPath(pathParams);
                            
                        objString = URLDecoder.decode(uriBuilder.build().toString(), "UTF-8");
                    }
                    else
                    {
                        // The Google Maps link carries the coordinates as the single query
                        // parameter q="lat,lon".
                        final URIBuilder uriBuilder = new URIBuilder(GMAPS_BASE_URL).addParameter("q", (tempLat + "," + tempLong));
                        objString = uriBuilder.build().toString();
                    }
                }
                else if (columnName.equalsIgnoreCase("PLATFORM_TYPE"))
                {
                    objString = MDMUtil.getInstance().getPlatformName(((Integer) locObj.getValue(columnName)));
                }
                else
                {
                    final String tempVal = String.valueOf(locObj.getValue(columnName));
                    objString = !"--".equals(tempVal) && !MDMStringUtils.isEmpty(tempVal) ? tempVal : null;
                }
            }
            else
            {
                final Long tempTime = (Long) locObj.getValue(columnName);
                // Times are rendered in the report owner's stored time format, locale and time
                // zone. This needs the user ID from args.
                final String dateFormat = DMUserHandler.getUserDateTimeFormat("TIMEFORMAT", userID);
                final Locale locale = DMUserHandler.getUserLocaleFromDB(userID);
                final TimeZone timeZone = TimeZone.getTimeZone(DMUserHandler.getUserTimeZoneIDFromDB(userID));
                objString = Utils.getTime(tempTime, dateFormat, locale, timeZone);
            }
            return objString;
        }
        catch (Exception exception)
        {
            LOGGER.log(Level.INFO, "Exception Occurred at handleSpecificColumns in LocationReportWithAddressTask", exception);
            throw exception;
        }
    }

    private void proceesStringList(final Properties taskProps, final String keyName, final List<String> outputList)
    {
        // To fetch the combined String List Sent to Task

        final String keyCount = keyName + "_COUNT";

        if (taskProps.containsKey(keyCount))
        {
            // The count may be stored as an Integer or a String, so it is parsed from its string
            // form.
            final Long size = Long.valueOf(String.valueOf(taskProps.get(keyCount)));

            for (int i = 0; i < size; i++)
            {
                // From 0 to size-1 fetch the keys
                String keyItem = keyName + "_" + i;
                String val = String.valueOf(taskProps.get(keyItem));
                // This is the string interpretation of a list
                // Trimming the [ and ] from it
                val = val.replaceAll("[\\[|\\]]", "");

                // splitting every elements by ,
                outputList.addAll(new ArrayList<>(Arrays.asList(val.split(", "))));
            }
        }
    }

    private void rescheduledTask(final Properties taskProps)
    {
        // IDs are parsed from their string form, so both Long and String values are accepted on
        // the rescheduled run.
        final Long customerID = Long.valueOf(String.valueOf(taskProps.get("CUSTOMER_ID")));
        final Long userID = Long.valueOf(String.valueOf(taskProps.get("USER_ID")));
        final Long exportRequestID = Long.valueOf(String.valueOf(taskProps.get("EXPORT_REQ_ID")));
        final String filePath = String.valueOf(taskProps.get("filePath"));
        // retry_count is stored as an Integer (boxed from int by the retry path), so this cast
        // holds for values this class puts.
        int retry = (Integer) taskProps.getOrDefault("retry_count", 0);
        int exportStatus = 103;

        List<String> emailIDList = new ArrayList<>();
        List<String> zMapBatchIDList = new ArrayList<>();

        proceesStringList(taskProps, "EMAIL_IDS", emailIDList);
        proceesStringList(taskProps, "zMapBatchIDList", zMapBatchIDList);

        // Storing BatchID to Address in this Hashmap
        final HashMap<String, String> batchIDToAddressMap = new HashMap<>();

        // Creating a properties to be used for the delete task
        final Properties deleteProperties = new Properties();
        // adding the filepath here to delete later
        deleteProperties.put("filePath", filePath);
        try
        {

            // Once Rescheduled Fetch the Address using the Batch ID
            for (String batchID : zMapBatchIDList)
            {
                try
                {

                    LocationDataHandler locationDataHandler = new LocationDataHandler();
                    JSONObject zMapsResultJSON = locationDataHandler.sendBatchResultReqToZMaps(batchID);
                    JSONObject zMapsInnerJSON = zMapsResultJSON.getJSONObject("MsgResponse");
                    JSONObject zMapsInnerResultJSON = zMapsInnerJSON.optJSONObject("result");
                    String msgResponseReason = zMapsInnerJSON.optString("reason");
                    int msgResponseStatusCode = zMapsInnerJSON.optInt("status_code");
                    
                    final int status = zMapsResultJSON.getInt("Status");
                    
                    // An address result is accepted only when both the outer Status and the inner
                    // status_code are 200 and the reason is not "batch in progress".
                    if (status == 200 && msgResponseStatusCode == 200 
                            && !msgResponseReason.equalsIgnoreCase("batch in progress"))
                    {
                        // Getting the Set of Keys like which ID mapped to a Set of Address
                        Set<String> keySet = zMapsInnerResultJSON.keySet();

                        for (String s : keySet)
                        {
                            // Each row ID maps to an array of candidate places. Only the first
                            // entry's label is used as the address.
                            JSONObject labelJSON = zMapsInnerResultJSON.getJSONArray(s).getJSONObject(0);
                            batchIDToAddressMap.put(s, labelJSON.getString("label"));
                        }
                        continue;
                    }
                    else if(msgResponseStatusCode == 154)
                    {
                        // Batch data is expired
                        throw new Exception("Zmaps Api Batch ID Data Expired. Batch ID -> " + batchID);
                    }
                    else if(msgResponseStatusCode == 400)
                    {
                        // API key is not valid
                        throw new Exception("Zmaps Api Key is not valid for the batchID " + batchID);
                    }
                    else if(msgResponseStatusCode == 200 && msgResponseReason.equalsIgnoreCase("batch in progress"))
                    {
                        // Batch still in progress, reschedule with an extra wait of 2 minutes
                        if(retry >= 3)
                        {
                            // If Exceeded retry attempts fail the whole task
                            throw new Exception("Zmaps Batch Api Failed and Exceeded Retry, Failed Batch Id : " + batchID);
                        }
                        
                        taskProps.put("retry_count", retry+1);
                        // The full batch ID list is passed again, so every batch is fetched again
                        // on the next run. EMAIL_IDS chunks from the earlier run stay in
                        // taskProps, since the plain EMAIL_IDS key was already removed. They are
                        // read again as they are.
                        rescheduleTask(taskProps, filePath, zMapBatchIDList, TimeUnit.MINUTES.toSeconds(2));
                    }
                    else
                    {
                        // Any other reply fails the whole task
                        throw new Exception("Zmaps Batch Result Api Failed with Status " + status + " and status_code " + msgResponseStatusCode + " for Batch ID " + batchID);
                    }
                    // A batch still in progress ends this run here. The file is not rewritten and
                    // no mail is sent.
                    return;
                }

                catch (Exception exception)
                {
                    // Logged here and rethrown so that the export status is marked as failed
                    LOGGER.log(Level.INFO, "Exception Occurred while Fetching Batch Request Result", exception);
                    throw exception;
                }
            }

            // Now after fetching the results we have to iterate over the File and write it again with the address
            final StringBuilder fileStringBuilder = new StringBuilder();

            // This is reached only when every batch ID returned a result. Rows whose batch was
            // never submitted keep their placeholder, and writeFileContent turns it into the
            // failure message.
            writeFileContent(fileStringBuilder, filePath, batchIDToAddressMap);

            final JSONObject mailJSON = new JSONObject();
            mailJSON.put("filePath", filePath);
            mailJSON.put("mailIDList", emailIDList);
            mailJSON.put("reportGeneratedUser", ApiFactoryProvider.getAuthUtilAccessAPI().getEmailForUser(userID));

            // Sending Mail with file Attached here
            MDMMailNotificationHandler.sendLocationReportWithAddressMail(mailJSON);
            // 104 is the status set once the mail has been sent.
            exportStatus = 104;
            // Reason for success in Event
            try
            {
                MDMEventLogHandler.getInstance().addEvent(72901, ScheduledActionsUtils.getUserNameForUserID(userID), I18N.getMsg("mdm.inv.geoLocation.with.address.export_success"), Arrays.asList(""), customerID, System.currentTimeMillis());
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.WARNING, "Exception Occurred While Updating Audit Log for LocationReportWithAddressTask", ex);
            }
        }
        catch (Exception exception)
        {
            LOGGER.log(Level.INFO, "Exception Occurred at Rescheduled Task Marking Export Report Status as Failed", exception);
            exportStatus = 115;
            // Reason for failure in Event
            try
            {
                MDMEventLogHandler.getInstance().addEvent(72902, ScheduledActionsUtils.getUserNameForUserID(userID), I18N.getMsg("mdm.inv.geoLocation.with.address.export_failed"), Arrays.asList(""), customerID, System.currentTimeMillis());
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.WARNING, "Exception Occurred while Fetching UsernameForUserID", ex);
            }
        }
        finally
        {
            try
            {
                ExportRequestDetailsHandler.updateExportRequestStatus(customerID, userID, exportStatus, 2, exportRequestID);
                // On Completion or failure trigger a delete Task to delete the file after 30 minutes
                triggerDeleteTask(deleteProperties);
            }
            catch (Exception exception)
            {
                LOGGER.log(Level.INFO, "Exception Occurred While Updating Status for LocationReportWithAddressTask", exception);
            }
        }
    }

    private void writeFileContent(final StringBuilder fileStringBuilder, final String filePath, final HashMap<String, String> batchIDToAddressMap) throws Exception
    {
        try
        {
            // The whole file is read back through a CSV parser and rebuilt in memory. Parsing
            // removes the quoting, and every value is escaped again when appended.
            try (final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(ApiFactoryProvider.getFileAccessAPI().readFile(filePath)));
                final CSVParser csvParser = new CSVParser(bufferedReader, CSVFormat.DEFAULT.withFirstRecordAsHeader());)
            {
                // First Record is to be read as Header
                fileStringBuilder.append(String.join(",", csvParser.getHeaderNames()));

                for (CSVRecord csvRecord : csvParser)
                {
                    // Starting from next line
                    fileStringBuilder.append("\n");

                    // List of Strings
                    final List<String> csvRecordList = csvRecord.toList();

                    final int csvRecordListSize = csvRecordList.size();

                    for (int i = 0; i < csvRecordListSize; i++)
                    {
                        String tempString = csvRecordList.get(i);

                        // Values holding a BatchID are replaced by the fetched address, or by the failure message if none was fetched
                        if (tempString.contains("MBID_"))
                        {
                            // Any cell containing "MBID_" is looked up by its full text. IDs Zmaps
                            // did not return, including rows without coordinates, get the failure
                            // message.
                            tempString = batchIDToAddressMap.getOrDefault(tempString, I18N.getMsg("mdm.inv.geoLocation.with_addreess.report.failed_tp_fetch_addrees"));
                        }

                        fileStringBuilder.append(StringEscapeUtils.escapeCsv(tempString));

                        if (i != csvRecordListSize - 1)
                        {
                            // Appending comma if not last element of the list
                            fileStringBuilder.append(",");
                        }
                    }
                }

                // Now after appending all the content we will finally write through file API
                ApiFactoryProvider.getFileAccessAPI().writeFile(filePath, fileStringBuilder.toString().getBytes());

            }
        }
        catch (Exception exception)
        {
            LOGGER.log(Level.INFO, "Exception Occurred While Writing File Content in LocationReportWithAddressTask", exception);
            throw exception;
        }
    }
}
