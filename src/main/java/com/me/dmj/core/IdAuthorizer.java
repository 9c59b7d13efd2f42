package com.me.dmj.core;

import java.util.List;

/**
 * Checks that the ids given in a REST path parameter belong to the caller's customer.
 */
public interface IdAuthorizer {

    void authorize(String customerID, Long userID, String pathParam, List<Object> idList) throws Exception;

    default Long[] convertStringListToLongAr(List<Object> idList) {
        Long[] ids = new Long[idList.size()];
        for (int i = 0; i < idList.size(); i++) {
            ids[i] = Long.valueOf(String.valueOf(idList.get(i)).trim());
        }
        return ids;
    }
}
