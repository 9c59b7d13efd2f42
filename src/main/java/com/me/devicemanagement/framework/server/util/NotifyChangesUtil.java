package com.me.devicemanagement.framework.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tracks, per login and functionality, which sub-functionalities are unvisited or skipped. The
 * status is one int read as base-3 digits, one digit per sub-functionality index: 0 none, 1
 * unvisited, 2 skipped. For example 14 = 2 + 1*3 + 1*9 means index 0 is skipped and indexes 1 and
 * 2 are unvisited. An int holds at most 19 such digits (3^19 - 1 = 1,162,261,466).
 */
public class NotifyChangesUtil {

    /**
     * SKIP_VIEW and REMOVE_VIEW equal the digit values they leave behind. Any other op leaves the
     * status unchanged in modifyAView.
     */
    public static final int SKIP_VIEW = 2;
    public static final int REMOVE_VIEW = 0;
    public static final int UNSKIP_VALUES = 3;
    public static final int CURRRENT_VALUE = 4;
    /**
     * Caches sub-functionality names per functionality, where list position is the digit index.
     * Empty lists are not cached, so those names are queried again on every call, and nothing in
     * this class refreshes an entry.
     */
    static Map<String, List<String>> featureMap = new HashMap<>();

    private NotifyChangesUtil() {
    }

    /**
     * The read runs first because it may reset expired skips and save them. The op is then applied
     * to that result and written again.
     */
    public static void notifyChangesModify(String functionality, Object subFunctionality, int op) throws DataAccessException {

        int decimalVal = getFunctionalityStatus(functionality, op);
        decimalVal = modifyAView(decimalVal, getIndex(functionality, subFunctionality), op);
        updateFunctionalityStatus(functionality, decimalVal);
    }

    /**
     * Returns -1 when the functionality has no sub-functionalities or the value is not among them.
     */
    private static int getIndex(String functionality, Object value) throws DataAccessException {
        if (!featureMap.containsKey(functionality)) {
            List<String> subFuncList = getSubFunc(functionality);
            if (subFuncList.size() == 0) {
                return -1;
            }
            featureMap.put(functionality, subFuncList);
        }
        if (featureMap.containsKey(functionality)) {
            List<String> values = featureMap.get(functionality);
            if (values != null) {
                return values.indexOf(value);
            }
        }
        return -1;
    }

    private static List getSubFunc(String functionality) throws DataAccessException {
        List<String> subFuncList = new ArrayList<>();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("UserNotificationSubFunc"));
        selectQuery.addSelectColumn(new Column("UserNotificationSubFunc", "SUBFUNCTIONALITY_NAME"));
        selectQuery.addSelectColumn(new Column("UserNotificationSubFunc", "SUBFUNCTIONALITY_ID"));
        selectQuery.addJoin(new Join("UserNotificationSubFunc", "UserNotificationFunc", new String[]{"FUNCTIONALITY_ID"}, new String[]{"FUNCTIONALITY_ID"}, 2));
        Criteria functionalityCri = new Criteria(Column.getColumn("UserNotificationFunc", "FUNCTIONALITY_NAME"), functionality, 0);
        selectQuery.setCriteria(functionalityCri);
        DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        Iterator itr = dataObject.getRows("UserNotificationSubFunc");
        while (itr.hasNext()) {
            Row row = (Row) itr.next();
            String subFunc = (String) row.get("SUBFUNCTIONALITY_NAME");
            subFuncList.add(subFunc);
        }
        return subFuncList;
    }

    private static String getValue(String functionality, int index) throws DataAccessException {
        if (!featureMap.containsKey(functionality)) {
            List<String> subFuncList = getSubFunc(functionality);
            if (subFuncList.size() == 0) {
                return null;
            }
            featureMap.put(functionality, subFuncList);
        }
        List<String> values = featureMap.get(functionality);
        if ((values != null) && (index >= 0) && (index < values.size())) {
            return values.get(index);
        }
        return null;
    }

    private static int getFunctionalitySize(String functionality) {
        if (featureMap.containsKey(functionality)) {
            if (featureMap.get(functionality) != null) {
                return featureMap.get(functionality).size();
            }
        }
        return 0;
    }

    /**
     * Returns -1 when this login has no status row. TIMESTAMP holds the skip state: -1 means never
     * stamped, a value below -1 is the negated time of the last skip, and a positive value is the
     * time of the last reset.
     */
    private static int getFunctionalityStatus(String functionality, int op) throws DataAccessException {
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("UserNotificationFuncStatus"));
            selectQuery.addSelectColumn(new Column("UserNotificationFuncStatus", "FUNCTIONALITY_STATUS"));
            selectQuery.addSelectColumn(new Column("UserNotificationFuncStatus", "FUNCTIONALITY_ID"));
            selectQuery.addSelectColumn(new Column("UserNotificationFuncStatus", "LOGIN_ID"));
            selectQuery.addSelectColumn(new Column("UserNotificationFuncStatus", "TIMESTAMP"));
            selectQuery.addJoin(new Join("UserNotificationFuncStatus", "UserNotificationFunc", new String[]{"FUNCTIONALITY_ID"}, new String[]{"FUNCTIONALITY_ID"}, 2));
            Criteria loginCri = new Criteria(Column.getColumn("UserNotificationFuncStatus", "LOGIN_ID"), DMUserHandler.getLoginId(), 0);
            Criteria functionalityCri = new Criteria(Column.getColumn("UserNotificationFunc", "FUNCTIONALITY_NAME"), functionality, 0);
            selectQuery.setCriteria(loginCri.and(functionalityCri));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject.isEmpty()) {
                return -1;
            }
            Row row = dataObject.getRow("UserNotificationFuncStatus");
            long time = (Long) row.get("TIMESTAMP");
            int decimalVal = row != null ? (Integer) row.get("FUNCTIONALITY_STATUS") : -1;
            // The first skip stores the negated current time, which starts the 6 hour window.
            if (time == -1l) {
                if (op == SKIP_VIEW) {
                    dataObject.set("UserNotificationFuncStatus", "TIMESTAMP", (-1l * SyMUtil.getCurrentTimeInMillis()));
                    SyMUtil.getPersistence().update(dataObject);
                }
                return decimalVal;
            } else if (time < -1l) {
                long timeDiff = java.lang.Math.abs(SyMUtil.getCurrentTimeInMillis() - (-1l * time));
                long TIME_LIMIT = 60 * 60 * 1000 * 6l;//6 hrs
                if (timeDiff < TIME_LIMIT) {
                    return decimalVal;
                }
            }else{
                // After a reset, skips are kept until 24 hours (86,400,000 ms) have passed.
                long timeDiff = java.lang.Math.abs(SyMUtil.getCurrentTimeInMillis() - time);
                long TIME_LIMIT = 60 * 60 * 1000 * 24l;//24 hrs
                if (timeDiff < TIME_LIMIT) {
                    return decimalVal;
                }
            }
            // Once expired, the current time is stored as a positive stamp and skipped digits go
            // back to unvisited. A CURRRENT_VALUE read also writes here.
            dataObject.set("UserNotificationFuncStatus", "TIMESTAMP", SyMUtil.getCurrentTimeInMillis());
            SyMUtil.getPersistence().update(dataObject);
            // The size comes only from the cache. If the list is not loaded yet, the size is 0 and
            // no digit changes, although the new stamp is already saved.
            decimalVal = unSkipValues(decimalVal, getFunctionalitySize(functionality));
            updateFunctionalityStatus(functionality, decimalVal);                        
            return decimalVal;
        } catch (Exception ex) {
            throw ex;
        }

    }

    private static void updateFunctionalityStatus(String functionality, int value) throws DataAccessException {
        UpdateQuery updateQuery = new UpdateQueryImpl("UserNotificationFuncStatus");
        updateQuery.setUpdateColumn("FUNCTIONALITY_STATUS", value);
        updateQuery.addJoin(new Join("UserNotificationFuncStatus", "UserNotificationFunc", new String[]{"FUNCTIONALITY_ID"}, new String[]{"FUNCTIONALITY_ID"}, 2));
        Criteria loginCri = new Criteria(Column.getColumn("UserNotificationFuncStatus", "LOGIN_ID"), DMUserHandler.getLoginId(), 0);
        Criteria functionalityCri = new Criteria(Column.getColumn("UserNotificationFunc", "FUNCTIONALITY_NAME"), functionality, 0);
        updateQuery.setCriteria(loginCri.and(functionalityCri));
        SyMUtil.getPersistence().update(updateQuery);
    }

    /**
     * Returns -1 when no functionality has this name.
     */
    public static Long getFunctionalityId(String functionality) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("UserNotificationFunc"));
        selectQuery.addSelectColumn(new Column("UserNotificationFunc", "FUNCTIONALITY_ID"));
        Criteria criteria = new Criteria(Column.getColumn("UserNotificationFunc", "FUNCTIONALITY_NAME"), functionality, 0);
        selectQuery.setCriteria(criteria);
        DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        if (!dataObject.isEmpty()) {
            Row row = dataObject.getRow("UserNotificationFunc");
            return row != null ? (Long) row.get("FUNCTIONALITY_ID") : -1l;
        }
        return -1l;
    }

    private static int unSkipValues(int decimal, int len) {
        return unSkipViews(decimal, len);
    }

    private static int modifyAView(final int decimal, int index, int type) {
        int total = decimal;
        if (index < 0) {
            return total;// not a sub-functionality of this functionality
        }
        if (type == SKIP_VIEW) {
            total = skipAView(decimal, index);
        } else if (type == REMOVE_VIEW) {
            total = deleteAView(decimal, index);
        }
        return total;
    }

    /**
     * Clears the digit at index, whether it is 1 or 2. For example deleteAView(17, 0) reads digit
     * 2 and returns 15.
     */
    private static int deleteAView(int decimalValue, int index) {
        int val = (int) (decimalValue / (int) java.lang.Math.pow(3, index)) % 3;
        if (val == 2) {
            return decimalValue - (2 * (int) java.lang.Math.pow(3, index));
        }
        if (val == 1) {
            return decimalValue - (int) java.lang.Math.pow(3, index);
        }
        return decimalValue;
    }

    /**
     * Moves a digit from 1 to 2 only, so 0 and 2 stay as they are. For example skipAView(14, 1)
     * returns 17.
     */
    private static int skipAView(int decimalValue, int index) {
        int val = (int) (decimalValue / (int) java.lang.Math.pow(3, index)) % 3;
        if (val == 1) {
            return decimalValue + (int) java.lang.Math.pow(3, index);
        }
        return decimalValue;
    }

    /**
     * Turns every 2 into 1 among the first len digits. For example unSkipViews(17, 3) returns 13.
     */
    private static int unSkipViews(int decimalValue, int len) {
        for (int i = 0; i < len; i++) {
            int val = (int) (decimalValue / (int) java.lang.Math.pow(3, i)) % 3;
            if (val == 2) {
                decimalValue = (int) (decimalValue - (int) java.lang.Math.pow(3, i));
            }
        }
        return decimalValue;
    }

    /**
     * isNotifyReq is false only when there is no status row, and both sets are then empty.
     */
    public static HashMap<String, Object> getSubFuncStatus(String functionality) throws DataAccessException {
        HashMap<String, Object> result = new HashMap<>();
        HashSet skipped = new HashSet();
        HashSet unvisited = new HashSet();

        int decimalValue = getFunctionalityStatus(functionality, CURRRENT_VALUE);
        if (decimalValue != -1) {
            int ind = 0;
            // Stops once the remaining value is 0, so higher zero digits are never visited. A
            // digit beyond the cached list adds null to its set.
            while (decimalValue > 0) {
                int remainder = decimalValue % 3;
                if (remainder == 2) {
                    skipped.add(getValue(functionality, ind));
                }
                if (remainder == 1) {
                    unvisited.add(getValue(functionality, ind));
                }
                decimalValue = decimalValue / 3;
                ind++;
            }
            result.put("isNotifyReq", true);
        } else {
            result.put("isNotifyReq", false);
        }
        result.put("unvisited", unvisited);
        result.put("skipped", skipped);
        return result;
    }

    public static void setFuntionalities(String functionality, List<String> tableUserEduSubFunctionalities) throws Exception {
        try {
            // The parent row is inserted first and its id is read back by name because the sub
            // rows need it. Sub rows are not inserted if no id is found. featureMap is not updated
            // here.
            InsertQueryImpl insertFunc = new InsertQueryImpl("UserNotificationFunc", 1);
            Row row = new Row("UserNotificationFunc");
            row.set("FUNCTIONALITY_NAME", functionality);
            insertFunc.addRow(row);
            DataAccess.add(insertFunc);

            InsertQueryImpl insertSubFunc = new InsertQueryImpl("UserNotificationSubFunc", tableUserEduSubFunctionalities.size());
            Long funcId = getFunctionalityId(functionality);
            if (funcId != -1) {
                for (String subFunctionality : tableUserEduSubFunctionalities) {
                    row = new Row("UserNotificationSubFunc");
                    row.set("SUBFUNCTIONALITY_NAME", subFunctionality);
                    row.set("FUNCTIONALITY_ID", funcId);
                    insertSubFunc.addRow(row);
                }
                DataAccess.add(insertSubFunc);
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Inserts a status row for the given login without setting TIMESTAMP.
     */
    public static void setFuncStatus(Long loginId, Long funcId, int functionalityStatus) throws DataAccessException {
        DataObject dataObj = new WritableDataObject();
        Row row = new Row("UserNotificationFuncStatus");
        row.set("FUNCTIONALITY_ID", funcId);
        row.set("FUNCTIONALITY_STATUS", functionalityStatus);
        row.set("LOGIN_ID", loginId);
        dataObj.addRow(row);
        SyMUtil.getPersistence().add(dataObj);
    }
}
