/*
 * Runs one SQL statement looked up by its query ID and returns the requested columns of the first
 * result row as strings, keyed by column name. The caller supplies the logger, and the finally
 * block closes the data set and the connection.
 */
package com.me.devicemanagement.onpremise.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.me.devicemanagement.framework.server.sql.SQLProvider;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NativeSQLQueryUtil {

    public static Map<String,String>  getQueryResults(int queryID, List<String> properyList,Logger logger){
        Map<String,String> resultMap = new HashMap<>();
        Connection conn= null;
        DataSet ds = null;
        try{
            conn = RelationalAPI.getInstance().getConnection();
            String query = SQLProvider.getInstance().getSQLString(queryID,null);
            ds = RelationalAPI.getInstance().executeQuery(query,conn);
            // Only the first row is read. No row, a null data set or an earlier exception gives an
            // empty map.
            if(ds != null && ds.next()) {
                for(String property : properyList) {
                    // Putting null first keeps the key present even when reading the column
                    // throws, so a null marks a failed read.
                    resultMap.put(property,null);
                    try{
                        // String.valueOf turns a null column value into the text "null", not a
                        // null entry.
                        String value =  String.valueOf(ds.getValue(property));
                        resultMap.put(property,value);
                        logger.log(Level.INFO,"Property : {0} , Value : {1}" ,new Object[]{property,value});
                    }catch(Exception e){
                        logger.log(Level.INFO,"Property : {0}",property);
                        logger.log(Level.SEVERE,"Exception in getting property in  NativeSQLQueryUtil.getQueryResults()..:",e);
                    }

                }

            }

        }
        catch(Exception e){
            logger.log(Level.SEVERE, "Exception in getQueryResults..", e);
        }
        finally{
            // The data set is closed before its connection, and each close has its own try so that
            // one failure does not skip the other.
            if (ds !=null){
                try{
                    ds.close();
                }catch(Exception e){
                    logger.log(Level.SEVERE, "Exception in closing ds in finally block", e);
                }
            }
            if(conn != null ){
                try{
                    conn.close();
                }catch(Exception e) {
                    logger.log(Level.SEVERE, "Exception in closing connection in finally block", e);
                }
            }
        }
        return resultMap;
    }
}
