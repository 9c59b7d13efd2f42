/*
 * Reads and updates how many days alert history is kept, stored as the
 * NO_OF_DAYS_TO_MAINTAIN_ALERTS parameter. An update writes the value, then records who changed it
 * in the security one-line log. Both methods return a Hashtable for the API response.
 */
package com.me.ems.framework.common.api.v1.service;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.common.factory.AlertsInterface;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONObject;

public class AlertsService implements AlertsInterface {

    private static String sourceClass    = AlertsService.class.getName();
    Logger logger           = Logger.getLogger(sourceClass);

    @Override
    public Hashtable getAlertHistoryDuration() throws APIException {
        Hashtable hashtable = new Hashtable();
        hashtable.put("historyDuration",SyMUtil.getSyMParameter("NO_OF_DAYS_TO_MAINTAIN_ALERTS"));
        return hashtable;
    }

    @Override
    public Hashtable updateAlertHistoryDuration(String noOfDays,HttpServletRequest servletRequest) throws APIException {
        Hashtable hashtable = new Hashtable();
        // Exactly "0" is refused with status failure before anything is written, and no other
        // range check is made here.
        if("0".equalsIgnoreCase(noOfDays)){
            hashtable.put("status","failure");
            return hashtable;
        }

        // A null or empty value writes nothing but still falls through to status success.
        if(noOfDays!=null && !noOfDays.equals("")){
            SyMUtil.updateSyMParameter("NO_OF_DAYS_TO_MAINTAIN_ALERTS", noOfDays);

            try {
                String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("REMARK","Duration for maintaining alerts history has been changed to ".concat(noOfDays)
                        .concat(" by ").concat(String.valueOf(loginName).split("@")[0]));
                SecurityOneLineLogger.log("DC_Integration","DC_Alerts_Viewer",jsonObject, Level.INFO);
            } catch (Exception ex) {
                logger.log(Level.SEVERE,"Exception while logging Integration One Line Logger - " + ex.getMessage(),ex);
            }
            
        }
        hashtable.put("status","success");
        return hashtable;
    }
}
