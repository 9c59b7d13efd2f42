package com.me.mdm.server.apps.ios.vpp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.mdm.util.MDMStringUtils;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.webclient.i18n.MDMI18N;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Checks the Apps and Books location's client configuration before licences are moved: the
 * location must be reachable with the token and must still be bound to this server, i.e. its
 * clientContext must be the one this server stored for the business store.
 */
public class VPPV2ClientConfigHandler {

    private static final Logger logger = Logger.getLogger("MDMVPPAppsMgmtLogger");

    public static final String CLIENT_CONFIG_SERVICE = "clientConfig";

    /** Local error number: the location's client context belongs to another MDM server. */
    public static final int VPP_OTHER_MDM_CLIENT_CONTEXT_ERROR = -507;

    public VPPV2ClientConfigHandler() {
    }

    /**
     * Returns status "success" with the location's client config, or status "error" with an
     * Integer errorNumber and an errorMessage.
     */
    public JSONObject checkVPPClientConfig(String sToken, Long businessStoreId) {
        JSONObject result = new JSONObject();
        try {
            JSONObject configResponse = VPPV2APIRequestHandler.processVPPRequestAndGetResponse(null, CLIENT_CONFIG_SERVICE, sToken, null, "GET");
            if (configResponse.has("errorNumber")) {
                result.put("status", "error");
                result.put("errorNumber", Integer.valueOf(configResponse.getInt("errorNumber")));
                result.put("errorMessage", configResponse.optString("errorMessage"));
                return result;
            }
            String clientContext = configResponse.optString("clientContext", null);
            String storedClientContext = getStoredClientContext(businessStoreId);
            if (!MDMStringUtils.isEmpty(storedClientContext) && !MDMStringUtils.isEmpty(clientContext) && !storedClientContext.equals(clientContext)) {
                logger.log(Level.WARNING, "Business store {0} is bound to another MDM server", businessStoreId);
                result.put("status", "error");
                result.put("errorNumber", Integer.valueOf(VPP_OTHER_MDM_CLIENT_CONTEXT_ERROR));
                result.put("errorMessage", MDMI18N.getI18Nmsg("mdm.vpp.token.used_by_other_mdm"));
                return result;
            }
            result.put("status", "success");
            result.put("clientContext", clientContext);
            result.put("clientConfig", configResponse);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while checking VPP client config of business store " + businessStoreId, ex);
            result.put("status", "error");
            result.put("errorNumber", Integer.valueOf(-506));
            result.put("errorMessage", MDMI18N.getI18Nmsg("mdm.vpp.sync.failureCommonMessage"));
        }
        return result;
    }

    private String getStoredClientContext(Long businessStoreId) throws Exception {
        if (businessStoreId == null) {
            return null;
        }
        DataObject tokenDO = MDMUtil.getPersistence().get("MdVPPTokenDetails", new Criteria(Column.getColumn("MdVPPTokenDetails", "BUSINESSSTORE_ID"), businessStoreId, QueryConstants.EQUAL));
        if (tokenDO.isEmpty()) {
            return null;
        }
        return (String) tokenDO.getFirstRow("MdVPPTokenDetails").get("CLIENT_CONTEXT");
    }
}
