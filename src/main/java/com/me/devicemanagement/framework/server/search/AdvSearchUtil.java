package com.me.devicemanagement.framework.server.search;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The advanced-search promotion shown to each user until the user dismisses it. A dismissal is a
 * row of AdvSearchPromotion with IS_ADV_SEARCH_PROMOTION_ENABLE false; a user without a row still
 * gets the promotion.
 */
public class AdvSearchUtil {

    private static final Logger LOGGER = Logger.getLogger("AdvSearchLogger");
    private static AdvSearchUtil advSearchUtil = null;

    public static synchronized AdvSearchUtil getInstance() {
        if (advSearchUtil == null) {
            advSearchUtil = new AdvSearchUtil();
        }
        return advSearchUtil;
    }

    /**
     * Whether the promotion is still to be shown to the logged-in user.
     */
    public boolean getAdvSearchPromotionEnable() throws Exception {
        Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        return checkAdvSearchPromotion(loginId, false);
    }

    /**
     * With remove false: whether the promotion is still enabled for the login. With remove true:
     * turns the promotion off for the login and returns true once it is stored as off.
     */
    public boolean checkAdvSearchPromotion(Long loginId, boolean remove) throws Exception {
        Criteria loginCriteria = new Criteria(new Column("AdvSearchPromotion", "LOGIN_ID"), loginId, 0);
        DataObject dataObject = DataAccess.get("AdvSearchPromotion", loginCriteria);
        Row row = dataObject.getRow("AdvSearchPromotion");
        if (!remove) {
            return row == null || Boolean.TRUE.equals(row.getBoolean("IS_ADV_SEARCH_PROMOTION_ENABLE"));
        }
        if (row == null) {
            row = new Row("AdvSearchPromotion");
            row.set("LOGIN_ID", loginId);
            row.set("IS_ADV_SEARCH_PROMOTION_ENABLE", false);
            dataObject.addRow(row);
            DataAccess.add(dataObject);
        } else {
            row.set("IS_ADV_SEARCH_PROMOTION_ENABLE", false);
            dataObject.updateRow(row);
            DataAccess.update(dataObject);
        }
        LOGGER.log(Level.INFO, "Advanced search promotion turned off for login {0}", loginId);
        return true;
    }
}
