/*
 * Declares conditional Exchange access hooks: query customizing, queueing a command task, paired
 * increment and decrement calls per collection ID, opening and closing sessions, and a
 * per-customer PSS state.
 */
package com.me.mdm.server.factory;

import com.adventnet.ds.query.SelectQuery;
import com.me.mdm.server.easmanagement.pss.PSSException;

import org.json.simple.JSONObject;

public interface ConditionalExchangeAccessAPI {
    void customizeQuery(SelectQuery selectQuery, Long customerId);
    void addTaskToQueue(JSONObject commandDetails);
    void incrementTaskList(Long collectionId);
    /**
     * Session JSON here is json-simple's JSONObject, not org.json's.
     */
    void initiateSession(JSONObject sessionJSON, JSONObject existingSessionJSON) throws PSSException;
    void closeSession(Long customerId);
    void decrementTaskList(Long collectionId);
    void closeAllSessions();
    int getPSSstate(Long customerId);
    boolean getReadFromFile();
}
