package com.me.mdm.server.apps.ios.vpp;

import com.adventnet.sym.server.mdm.apps.vpp.VPPAppConstants;
import com.adventnet.sym.server.mdm.apps.vpp.VPPV2RequestUserModel;
import com.adventnet.sym.server.mdm.util.MDMStringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the JSON bodies of the Apps and Books (VPP v2) POST requests sent by
 * VPPV2APIRequestHandler.
 */
public class VPPV2APIRequestGenerator
{
    /**
     * Body of the users services (createUsers, updateUsers, retireUsers):
     * {"users":[{"clientUserId":..,"email":..,"managedAppleId":..}]}. Email and managed Apple ID
     * are sent only when the model has them.
     */
    public static String getVPPUserDataCommand(List<VPPV2RequestUserModel> requestUserModels) throws Exception {
        JSONArray users = new JSONArray();
        for (VPPV2RequestUserModel userModel : requestUserModels) {
            JSONObject user = new JSONObject();
            user.put(VPPAppConstants.CLIENT_USER_ID, userModel.getClientUserId());
            if (!MDMStringUtils.isEmpty(userModel.getEmail())) {
                user.put("email", userModel.getEmail());
            }
            if (!MDMStringUtils.isEmpty(userModel.getManagedAppleId())) {
                user.put(VPPAppConstants.MANAGED_APPLE_ID, userModel.getManagedAppleId());
            }
            users.put(user);
        }
        JSONObject command = new JSONObject();
        command.put(VPPAppConstants.USERS, users);
        return command.toString();
    }

    /**
     * Body of associateAssets / disassociateAssets:
     * {"assets":[{"adamId":..,"pricingParam":"STDQ"}],"serialNumbers":[..]} for device assignment,
     * or with "clientUserIds":[..] for user assignment. A null list is left out of the body.
     */
    public static String getVPPAssociationCommandData(List adamIds, List serialNumbers, List clientUserIds) throws Exception {
        JSONArray assets = new JSONArray();
        for (Object adamId : adamIds) {
            JSONObject asset = new JSONObject();
            asset.put(VPPAppConstants.ADAM_ID, String.valueOf(adamId));
            asset.put(VPPAppConstants.PRICING_PARAM, VPPAppConstants.PRICING_PARAM_STDQ);
            assets.put(asset);
        }
        JSONObject command = new JSONObject();
        command.put(VPPAppConstants.ASSETS, assets);
        if (serialNumbers != null) {
            JSONArray serials = new JSONArray();
            for (Object serialNumber : serialNumbers) {
                serials.put(String.valueOf(serialNumber));
            }
            command.put("serialNumbers", serials);
        }
        if (clientUserIds != null) {
            JSONArray userIds = new JSONArray();
            for (Object clientUserId : clientUserIds) {
                userIds.put(String.valueOf(clientUserId));
            }
            command.put("clientUserIds", userIds);
        }
        return command.toString();
    }
}
