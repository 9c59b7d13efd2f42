/*
 * Reads and modifies notify-changes status through NotifyChangesUtil, turning any failure into
 * APIException GENERIC0005 after logging it.
 */
package com.me.ems.framework.common.api.v1.service;

import com.me.devicemanagement.framework.server.util.NotifyChangesUtil;
import com.me.ems.framework.common.api.utils.APIException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserNotificationService {

  private static Logger logger = Logger.getLogger(UserNotificationService.class.getName());

  public HashMap<String, HashSet> getNotifyUsers(String functionality) throws APIException {
    try {
      // The returned map has one entry: the functionality mapped to its sub-functionality status
      // from NotifyChangesUtil.
      HashMap map = new HashMap<>();
      HashMap<String, Object> result = NotifyChangesUtil.getSubFuncStatus(functionality);
      map.put(functionality, result);
      return map;
    } catch (Exception exception) {
      logger.log(Level.SEVERE, "Exception occured while fetching the Notify User data", exception);
      throw new APIException("GENERIC0005");
    }
  }

  public void updateNotifyUsers(String path, Map<String, HashSet> notifyChangesToUserMap)
      throws APIException {
    // Case-insensitive match: "skip" gives 2, "remove" gives 0, anything else keeps 1 and is
    // rejected below.
    int type = 1;
    if (path.equalsIgnoreCase("skip")) {
      type = 2;
    } else if (path.equalsIgnoreCase("remove")) {
      type = 0;
    }

    if (type == 1) {
      throw new APIException("GENERIC0005");
    } else {
      try {
        for (Map.Entry<String, HashSet> m : notifyChangesToUserMap.entrySet()) {
          String functionality = m.getKey();
          HashSet subFunctionalities = m.getValue();

          // Each sub-functionality gets its own call with the same type, so {"f": [a, b]} with
          // "remove" makes two calls with type 0; earlier calls are not undone if a later one
          // throws.
          for (Object subFunctionality : subFunctionalities) {
            NotifyChangesUtil.notifyChangesModify(functionality, subFunctionality, type);

          }
        }
      } catch (Exception exception) {
        logger
            .log(Level.SEVERE, "Exception occured while updating the Notify User data", exception);
        throw new APIException("GENERIC0005");
      }
    }

  }

}
