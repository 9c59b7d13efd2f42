/*
 * Sends requests to the VPP v2 web service and turns most failures into JSON objects carrying
 * errorNumber and errorMessage, using -503 for a busy or unreachable server and -506 for anything
 * else. Service URLs and size limits live in the MdVPPServiceDetails table, which is seeded once
 * from the service configuration response and cached in a static map that getServiceMap reloads
 * whenever it is empty. processVPPRequestAndGetResponse performs one call, and
 * processAndGetResponseForPaginatedGetRequest repeats GET calls across pages. The user and asset
 * methods split their input into chunks sized by the cached limits and send one request per chunk
 * through the single-call method.
 */
package com.me.mdm.server.apps.ios.vpp;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.apps.vpp.VPPAppConstants;
import com.adventnet.sym.server.mdm.apps.vpp.VPPV2RequestUserModel;
import com.adventnet.sym.server.mdm.util.MDMStringUtils;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.httpclient.DMHttpClient;
import com.me.devicemanagement.framework.server.httpclient.DMHttpRequest;
import com.me.devicemanagement.framework.server.httpclient.DMHttpResponse;
import com.me.mdm.server.util.MDMSecurityLogger;
import com.me.mdm.webclient.i18n.MDMI18N;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static state; an instance does nothing beyond reloading the shared service map when
 * it is constructed.
 */
public class VPPV2APIRequestHandler
{
    public static final Logger logger = Logger.getLogger("MDMVPPAppsMgmtLogger");
    /**
     * Maps each service name to its URL and each limit name to its value, both kept as strings; it
     * is replaced as a whole rather than edited, so the volatile write publishes a fully built
     * map.
     */
    private static volatile HashMap<String, String> serviceMap = new HashMap<String, String>();

   /**
    * Each new instance reloads the shared map from the table, so constructing one also picks up
    * rows changed since the last load.
    */
   public VPPV2APIRequestHandler() {
       setServiceUrlMap();
   }

   /**
    * Loads the service table into serviceMap, first filling an empty table from the service
    * configuration response.
    */
   public static void setServiceUrlMap(){
       DataObject serviceUrlDO ;
       try {
           serviceUrlDO = MDMUtil.getPersistence().get("MdVPPServiceDetails", (Criteria) null);
           if (serviceUrlDO.isEmpty()) {
               // A fresh server keeps the service configuration's URLs and limits, by name.
               JSONObject serviceConfig = processVPPRequestAndGetResponse(null, VPPAppConstants.VPP_V2_SERVICE_CONFIG, null, null, "GET");
               // Values go through String.valueOf, so numeric limits such as maxAssets are stored
               // as text and later read back with Integer.parseInt.
               for (String part : new String[]{"urls", "limits"}) {
                   JSONObject values = serviceConfig.getJSONObject(part);
                   for (String name : values.keySet()) {
                       Row serviceRow = new Row("MdVPPServiceDetails");
                       serviceRow.set("SERVICE_NAME", name);
                       serviceRow.set("SERVICE_URL", String.valueOf(values.get(name)));
                       serviceUrlDO.addRow(serviceRow);
                   }
               }
               // The rows are saved only after both sections have been read; if the configuration
               // call returned an error object, getJSONObject throws before this point, nothing is
               // stored, and the next load tries again.
               MDMUtil.getPersistence().add(serviceUrlDO);
           }
           // Filling a local map and assigning it at the end means readers of the volatile field
           // see either the old map or the complete new one, not a partly filled one.
           HashMap<String, String> loadedMap = new HashMap<String, String>();
           Iterator serviceItem = serviceUrlDO.getRows("MdVPPServiceDetails");
           while (serviceItem.hasNext()) {
               Row serviceRow = (Row) serviceItem.next();
               String service = (String) serviceRow.get("SERVICE_NAME");
               String url = (String) serviceRow.get("SERVICE_URL");
               loadedMap.put(service, url);
           }
           serviceMap = loadedMap;
       }catch (Exception ex)
       {
          // On any failure serviceMap keeps its previous content; if that was empty, the next
          // getServiceMap call repeats the whole load.
          logger.log(Level.SEVERE,null,ex);
       }
    }


    /**
     * Returns the shared map itself rather than a copy, reloading first when it is null or empty
     * so early callers still get URLs.
     */
    public static HashMap<String, String> getServiceMap()
    {
        if(serviceMap == null || serviceMap.isEmpty())
        {
        	setServiceUrlMap();
        }
        return serviceMap;
    }
    
    /**
     * Performs one HTTP call and returns the parsed body on status 200, the server's own error
     * body on other statuses, or a -503/-506 error object; callers tell failure apart by the
     * presence of errorNumber or errorMessage.
     */
    public static JSONObject processVPPRequestAndGetResponse(String requestCommand, String service, String sToken, JSONObject queryParams, String method) throws Exception {
    	JSONObject vppResponse = new JSONObject();
		logger.log(Level.INFO, "Beginning to process VPP App Request for service: {0}", service);
		if (requestCommand != null) {
			MDMSecurityLogger.info(logger, "VPPV2APIRequestHandler", "processVPPRequestAndGetResponse", "Request to VPP - {0}", requestCommand);
		}
		try {
			DMHttpClient dmHttpClient = new DMHttpClient();
			dmHttpClient.setUseProxyIfConfigured(true);
			DMHttpRequest request = new DMHttpRequest();
			// A serviceConfig request uses a fixed URL and bypasses getServiceMap, so the
			// configuration can be fetched before any service URLs have been loaded.
			if(service.equals("serviceConfig")){
				request.url = "https://vpp.itunes.apple.com/mdm/v2/service/config";
			}
			else{
			request.url = getServiceMap().get(service);
			}
			JSONObject requestHeaders = new JSONObject();
			// The Authorization header is added only for a non-empty token, which lets the
			// configuration fetch pass null.
			if (!MDMStringUtils.isEmpty(sToken)) {
				requestHeaders.put("Authorization", "Bearer {" + sToken + "}");
			}
			if (queryParams != null) {
				request.parameters = queryParams;
			}
			String requestCommandString = null;
			if (requestCommand != null) {
				requestCommandString = requestCommand;
			}
			request.method = method;
			// A body is attached only for POST with a non-empty command; GET calls and empty POSTs
			// go out without body or content headers.
			if (method.equalsIgnoreCase("POST") && !MDMStringUtils.isEmpty(requestCommandString)) {
				request.data = requestCommand.getBytes();
				// Content-Length is taken from the same getBytes conversion as the body, so the
				// declared length matches the bytes sent.
				requestHeaders.put("Content-Length", requestCommand.getBytes().length);
				requestHeaders.put("Content-Type", "application/json;charset=UTF8");
			}
			request.headers = requestHeaders;
			DMHttpResponse dmHttpResponse = dmHttpClient.execute(request);
			if (dmHttpResponse.status == 200) {
				vppResponse = new JSONObject(dmHttpResponse.responseBodyAsString);
			} else {
				try {
					JSONObject responseHeaders = dmHttpResponse.responseHeaders;
					// A 5xx status with Retry-After becomes a -503 error naming the retry time;
					// for example, Retry-After 30 gives the current time plus 30000 ms. A 5xx
					// status without the header falls to the else branch and its body is returned
					// as is.
					if ((dmHttpResponse.status >= 500) && responseHeaders.has("Retry-After")) {
						Long secondsAfter = responseHeaders.getLong("Retry-After");
						Date retryTime = new Date(MDMUtil.getCurrentTimeInMillis() + (secondsAfter * 1000));
						vppResponse.put("errorNumber", -503);
						vppResponse.put("errorMessage", "Unable to distribute Apps at the moment. Apple Server is busy, try again after " + retryTime);
						logger.log(Level.INFO, "VPP Server is sending response in 5XX Status Code. Kindly retry after {0}", retryTime);
					}  else {
						// The server's error body is returned unchanged, so its own error fields
						// reach the caller rather than the -503/-506 codes used here.
						vppResponse = new JSONObject(dmHttpResponse.responseBodyAsString);
						logger.log(Level.WARNING, "Getting error message from the vpp server error message - {0}", vppResponse);
					}
				} catch (Exception e) {
					// The rethrown exception lands in the outer catch, which turns it into a -506
					// object, so the caller receives an error object instead of an exception.
					logger.log(Level.SEVERE, "VPP Error is not a JSONObject. {0}", dmHttpResponse.responseBodyAsString);
					throw e;
				}
			}
			MDMSecurityLogger.info(logger, "VPPV2APIRequestHandler", "processVPPRequestAndGetResponse", "Response received from VPP - {0}", vppResponse.toString());
		} catch (Exception e) {
			// Name-resolution failure means the server could not be reached and maps to -503;
			// every other exception maps to -506.
			if (e instanceof UnknownHostException) {
				vppResponse.put("errorNumber", -503);
				vppResponse.put("errorMessage", MDMI18N.getI18Nmsg("mdm.api.error.vpp_not_reachable"));
			} else {
				vppResponse.put("errorNumber", -506);
				vppResponse.put("errorMessage", MDMI18N.getI18Nmsg("mdm.vpp.sync.failureCommonMessage"));
			}
		}
		return vppResponse;
	}
    
    /**
     * Fetches every page of a GET service and returns one array element per page, with an error
     * object appended as the last element when a page or the call fails.
     */
    public static JSONArray processAndGetResponseForPaginatedGetRequest(String service, String sToken, String method, JSONObject queryParams) throws Exception {
		logger.log(Level.INFO, "Beginning to process VPP App Request for service: {0}", service);
		if (queryParams != null) {
			MDMSecurityLogger.info(logger, "VPPV2APIRequestHandler", "processAndGetResponseForPaginatedGetRequest", "Request to VPP - {0}", queryParams);
		}
		JSONArray responseArray = new JSONArray();
		try {
			int nextPageIndex = 0;
			int totalPages = 1;
			DMHttpClient dmHttpClient = new DMHttpClient();
			dmHttpClient.setUseProxyIfConfigured(true);
			DMHttpRequest request = new DMHttpRequest();
			// Unlike the single-call method, the URL always comes from the map; there is no
			// fixed-URL case here.
			request.url = getServiceMap().get(service);
			request.method = method;
			if (queryParams == null) {
				queryParams = new JSONObject();
			}
			JSONObject requestHeaders = new JSONObject();
			// The header is set even when the token is empty, unlike
			// processVPPRequestAndGetResponse.
			requestHeaders.put("Authorization", "Bearer {" + sToken + "}");
			request.headers = requestHeaders;
			while (true) {
				JSONObject vppResponse = null;
				// The first request carries no pageIndex; later ones write it into the caller's
				// queryParams object, which still holds it after this method returns.
				if (nextPageIndex != 0) {
					queryParams.put("pageIndex", nextPageIndex);
				}
				request.parameters = queryParams;
				DMHttpResponse dmHttpResponse = dmHttpClient.execute(request);
				if (dmHttpResponse.status == 200) {
					vppResponse = new JSONObject(dmHttpResponse.responseBodyAsString);
					responseArray.put(vppResponse);
					// totalPages must be present; if it is missing, get throws and the outer catch
					// appends a -506 object after the pages already gathered.
					totalPages = (int) vppResponse.get("totalPages");
					nextPageIndex = vppResponse.optInt("nextPageIndex");
					if(responseArray != null){
						MDMSecurityLogger.info(logger, "VPPV2APIRequestHandler", "processAndGetResponseForPaginatedGetRequest", "Response received from VPP - {0}", responseArray.toString());
					}
					// Paging stops when the response has no nextPageIndex (optInt yields 0) or
					// when it equals totalPages; with totalPages 3, nextPageIndex 2 requests
					// pageIndex 2 next, while 3 or an absent value ends the loop.
					if (nextPageIndex == 0 || nextPageIndex == totalPages) {
						break;
					}
				} else {
					try {
						JSONObject responseHeaders = dmHttpResponse.responseHeaders;
						if ((dmHttpResponse.status >= 500) && responseHeaders.has("Retry-After")) {
							// The Retry-After header value must be numeric here. Anything else
							// throws, gets logged as a non-JSON error and ends as a -506
							// entry.
							Long secondsAfter = responseHeaders.getLong("Retry-After");
							Date retryTime = new Date(MDMUtil.getCurrentTimeInMillis() + (secondsAfter * 1000));
							vppResponse = new JSONObject();
							vppResponse.put("errorNumber", -503);
							vppResponse.put("errorMessage", "Unable to distribute Apps at the moment. Apple Server is busy, try again after " + retryTime);
							logger.log(Level.INFO, "VPP Server is sending response in 5XX. Kindly retry after {0}", retryTime);
						} else {
							vppResponse = new JSONObject(dmHttpResponse.responseBodyAsString);
							logger.log(Level.WARNING, "Getting error message from the vpp server error message - {0}", vppResponse);
						}
						logger.log(Level.SEVERE, "Unsuccessful VPP Response: {0}", dmHttpResponse.responseBodyAsString);
						// Pages received before the failure stay in the array and the error object
						// follows them, so callers should check the last element.
						responseArray.put(vppResponse);
						break;
					} catch (Exception e) {
						logger.log(Level.SEVERE, "VPP Error is not a JSONObject. {0}", dmHttpResponse.responseBodyAsString);
						throw e;
					}
				}
			}
		} catch (Exception e) {
    		// The failure object is appended after any pages already collected, matching the shape
    		// of the in-loop error case.
    		JSONObject vppResponse = new JSONObject();
			if (e instanceof UnknownHostException) {
				vppResponse.put("errorNumber", -503);
				vppResponse.put("errorMessage", MDMI18N.getI18Nmsg("mdm.api.error.vpp_not_reachable"));
			} else {
				vppResponse.put("errorNumber", -506);
				vppResponse.put("errorMessage", MDMI18N.getI18Nmsg("mdm.vpp.sync.failureCommonMessage"));
			}
			responseArray.put(vppResponse);
		}
		return responseArray;
	}
	   
	    /**
	     * Sends the user models in chunks and sorts each chunk's response into SUCCESS_MAP or
	     * FAILURE_MAP; unlike the asset method, setup errors are rethrown to the caller after
	     * being logged.
	     */
	    public static HashMap<String, List<JSONObject>> processVPPUsersRequestAndGetResponse(Set<VPPV2RequestUserModel> requestUserModelsSet,String sToken,String service,  String limitationKey , String httpMethod) throws Exception {
		HashMap<String,List<JSONObject>> vppRegisterUsersResponse = new HashMap<String, List<JSONObject>>();
		List<JSONObject> vppRegisterUsersSuccessList = new ArrayList<>();
		List<JSONObject> vppRegisterUsersFailureList = new ArrayList<>();
       // The set is copied to a list so it can be split; chunk order follows the set's iteration
       // order.
       List<VPPV2RequestUserModel> requestUserModelsList = new ArrayList<>(requestUserModelsSet);
		try {
			// An unknown service is rejected before any request is sent, and the catch below logs
			// every client user id and rethrows.
			if( !getServiceMap().containsKey(service)){
				throw new Exception("The service Requested cannot be Accessed As they dont appear in ServiceConfiguration Results");
			}
            // limitationKey names the limit entry in the same map; if it is absent, parseInt
            // receives null and throws NumberFormatException, which is rethrown.
            int maxChunkSize = Integer.parseInt(getServiceMap().get(limitationKey));
            List<List> requestUserModelsSplitList = MDMUtil.getInstance().splitListIntoSubLists(requestUserModelsList, maxChunkSize);

			for(List currentChunk : requestUserModelsSplitList) {
				List<VPPV2RequestUserModel> currentRequestModelsChunk = (List<VPPV2RequestUserModel>) currentChunk;
				String vppUsersCreationCommand = VPPV2APIRequestGenerator.getVPPUserDataCommand(currentRequestModelsChunk);
				JSONObject loggerJSON = new JSONObject();
				loggerJSON.put("data",currentChunk);
				MDMSecurityLogger.info(logger,VPPV2APIRequestHandler.class.toString(),"processVPPUsersRequestAndGetResponse","Going to Perform Service VPPUsers with Data {0}",loggerJSON);
				JSONObject responseForCurrentChunk = processVPPRequestAndGetResponse(vppUsersCreationCommand, service, sToken, null, httpMethod);
				// A chunk counts as failed when its response has errorMessage; a failed chunk does
				// not stop the later ones.
				if (responseForCurrentChunk.has("errorMessage")){
					logger.log(Level.SEVERE, "--------------------------------");
					logger.log(Level.SEVERE, "Error Occured During Performing Request for VPP Users For Current Chunk of ClientUserIds :{0} for Service : {1}", new Object[]{currentRequestModelsChunk.stream().map(each -> each.getClientUserId()).collect(Collectors.toList()),service});
					logger.log(Level.SEVERE, "--------------------------------");
					vppRegisterUsersFailureList.add(responseForCurrentChunk);
				}else {
					vppRegisterUsersSuccessList.add(responseForCurrentChunk);
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "--------------------------------");
			logger.log(Level.SEVERE, "Error Occured During Request for VPP Users for ClientUserIds : {0} for Service : {1}", new Object[]{requestUserModelsList.stream().map(each -> each.getClientUserId()).collect(Collectors.toList()),service});
			logger.log(Level.SEVERE, "--------------------------------");
			throw e;
		}
        // Both keys are always present on a normal return, each holding one raw response per chunk
        // and possibly empty.
        vppRegisterUsersResponse.put("SUCCESS_MAP",vppRegisterUsersSuccessList);
        vppRegisterUsersResponse.put("FAILURE_MAP",vppRegisterUsersFailureList);
		return vppRegisterUsersResponse;
	}
    
    /**
     * Associates or disassociates assets for devices (typeOfAssignment 2) or users
     * (typeOfAssignment 1) and returns SUCCESS_MAP keyed by eventId and FAILURE_MAP keyed by error
     * number.
     */
    public static HashMap<String, Object> processVPPAssetManagementsAndGetResponse(List adamIDList, List serialNumbers, List clientUserIdList, String sToken, String service, int typeOfAssignment, Long businessStoreId) {
		HashMap<String, Object> vppAssignmentsResponse = new HashMap<String, Object>();
    	try {
			// Any other service name sends no request and returns an empty map.
			if (service.contains("associateAssets") || service.contains("disassociateAssets")) {
				HashMap<String, Object> associationSuccessMap = new HashMap<>();
				HashMap<Integer, Object> associationFailureMap = new HashMap<>();
				// The client configuration is checked first; on error a single failure entry lists
				// all inputs under that error number and no asset request is sent.
				JSONObject jsonObject = new  VPPV2ClientConfigHandler().checkVPPClientConfig(sToken,businessStoreId);
				if (jsonObject.has("status") && jsonObject.get("status").equals("error")) {
					HashMap<String, Object> errorToassociationDetailsMap = new HashMap<>();
					errorToassociationDetailsMap.put("clientUserIds", clientUserIdList);
					errorToassociationDetailsMap.put("serialNumbers", serialNumbers);
					errorToassociationDetailsMap.put("adamIds", adamIDList);
					errorToassociationDetailsMap.put("errorMessage", jsonObject.get("errorMessage"));
					associationFailureMap.put((Integer) jsonObject.get("errorNumber"), errorToassociationDetailsMap);
					associationSuccessMap.clear();
				} else if(typeOfAssignment == 2){
					logger.log(Level.INFO, "{0} - for serialNumbers: {1}, adamIDList: {2}", new Object[]{service, serialNumbers, adamIDList});
					int maxAssetsLength = Integer.parseInt(getServiceMap().get("maxAssets"));
					int maxSerialNumberLength = Integer.parseInt(getServiceMap().get("maxSerialNumbers"));
					// Every asset chunk is paired with every serial-number chunk, so 2 asset
					// chunks and 3 serial chunks produce 6 POST calls; the serial split is
					// recomputed inside the outer loop each time.
					List<List> adamIDsListSplit = MDMUtil.getInstance().splitListIntoSubLists(adamIDList, maxAssetsLength);
					for (List adamIDSubList : adamIDsListSplit ) {
						List<List> serialNumbersListSplit = MDMUtil.getInstance().splitListIntoSubLists(serialNumbers,maxSerialNumberLength);
						for (List serialNumbersSubList : serialNumbersListSplit) {
							logger.log(Level.INFO, "API called for {0} - for serialNumbers: {1}, adamIDList: {2}", new Object[]{service, serialNumbers, adamIDList});
							JSONObject responseJSON;
							String associationCommand = VPPV2APIRequestGenerator.getVPPAssociationCommandData(adamIDSubList, serialNumbersSubList, null);
							responseJSON = VPPV2APIRequestHandler.processVPPRequestAndGetResponse(associationCommand, service, sToken, null, "POST");
							logger.log(Level.INFO, "VPP Response for - {0} => {1}", new Object[]{service, responseJSON});
							// Each successful call is recorded under its eventId together with the
							// exact serial numbers and asset ids it covered.
							if (!responseJSON.has("errorNumber")) {
								HashMap<String, Object> associationDetailsMap = new HashMap<>();
								associationDetailsMap.put("serialNumbers", serialNumbersSubList);
								associationDetailsMap.put("adamIds", adamIDSubList);
								associationSuccessMap.put(responseJSON.getString("eventId"), associationDetailsMap);
							} else {
								// Failures with the same error number are merged across chunks;
								// Sets drop repeated serials and asset ids, and the errorMessage
								// stored is the one from the last failing chunk.
								Integer errorNumber = Integer.parseInt(responseJSON.get("errorNumber").toString());
								HashMap<String, Object> errorToassociationDetailsMap = (HashMap<String, Object>) associationFailureMap.get(errorNumber);
								if (errorToassociationDetailsMap == null) {
									errorToassociationDetailsMap = new HashMap<>();
								}
								Set<String> tempSerialNumbers = (errorToassociationDetailsMap.get("serialNumbers") == null) ? new HashSet<>() : (Set<String>) errorToassociationDetailsMap.get("serialNumbers");
								Set<String> tempadamIds = (errorToassociationDetailsMap.get("adamIds") == null) ? new HashSet<>() : (Set<String>) errorToassociationDetailsMap.get("adamIds");
								tempSerialNumbers.addAll(serialNumbersSubList);
								tempadamIds.addAll(adamIDSubList);
								errorToassociationDetailsMap.put("serialNumbers", tempSerialNumbers);
								errorToassociationDetailsMap.put("adamIds", tempadamIds);
								errorToassociationDetailsMap.put("errorMessage", responseJSON.get("errorMessage"));
								associationFailureMap.put(errorNumber, errorToassociationDetailsMap);
							}
						}
					}
				} else if (typeOfAssignment == 1){
					logger.log(Level.INFO, "{0} - for clientUserIdList: {1}, adamIDList: {2}", new Object[]{service, clientUserIdList, adamIDList});
					int maxAdamIDListLength = Integer.parseInt(getServiceMap().get("maxAssets"));
					int maxClientUserIdListLength = Integer.parseInt(getServiceMap().get("maxClientUserIds"));
					List<List> adamIDListSplit = MDMUtil.getInstance().splitListIntoSubLists(adamIDList, maxAdamIDListLength);
					for (List subAdamIDList : adamIDListSplit  ) {
						List<List> subClientUserIdListSlit = MDMUtil.getInstance().splitListIntoSubLists(clientUserIdList, maxClientUserIdListLength);
						for (List clientUserIdSubList : subClientUserIdListSlit) {
							logger.log(Level.INFO, "API called for {0} - for clientUserIdList: {1}, adamIDList: {2}", new Object[]{service, clientUserIdList, adamIDList});
							JSONObject responseJSON;
							String associationCommand = VPPV2APIRequestGenerator.getVPPAssociationCommandData(subAdamIDList, null, clientUserIdSubList);
							responseJSON = VPPV2APIRequestHandler.processVPPRequestAndGetResponse(associationCommand, service, sToken, null, "POST");
							logger.log(Level.INFO, "VPP Response for - {0} => {1}", new Object[]{service, responseJSON});
							if (!responseJSON.has("errorNumber")) {
								HashMap<String, Object> associationDetailsMap = new HashMap<>();
								associationDetailsMap.put("clientUserIds", clientUserIdSubList);
								associationDetailsMap.put("adamIds", subAdamIDList);
								associationSuccessMap.put(responseJSON.getString("eventId"), associationDetailsMap);
							} else {
								Integer errorNumber = Integer.parseInt(responseJSON.get("errorNumber").toString());
								HashMap<String, Object> errorToassociationDetailsMap = (HashMap<String, Object>) associationFailureMap.get(errorNumber);
								if (errorToassociationDetailsMap == null) {
									errorToassociationDetailsMap = new HashMap<>();
								}
								// These are lists, so unlike the device branch, repeated client
								// user ids or asset ids across failing chunks are kept.
								List<String> tempSerialNumbers = (errorToassociationDetailsMap.get("clientUserIds") == null) ? new ArrayList<>() : (List<String>) errorToassociationDetailsMap.get("clientUserIds");
								List<String> tempadamIds = (errorToassociationDetailsMap.get("adamIds") == null) ? new ArrayList<>() : (List<String>) errorToassociationDetailsMap.get("adamIds");
								tempSerialNumbers.addAll(clientUserIdSubList);
								tempadamIds.addAll(subAdamIDList);
								errorToassociationDetailsMap.put("clientUserIds", tempSerialNumbers);
								errorToassociationDetailsMap.put("adamIds", tempadamIds);
								errorToassociationDetailsMap.put("errorMessage", responseJSON.get("errorMessage"));
								associationFailureMap.put(errorNumber, errorToassociationDetailsMap);
							}
						}
					}
				}
				// Each map is added only when non-empty, so callers must test for the key. The
				// maps are added only after all loops finish, so an exception midway leaves the
				// returned map empty.
				if (!associationSuccessMap.isEmpty()) {
					vppAssignmentsResponse.put("SUCCESS_MAP", associationSuccessMap);
				}
				if (!associationFailureMap.isEmpty()) {
					vppAssignmentsResponse.put("FAILURE_MAP", associationFailureMap);
				}
				logger.log(Level.INFO, "associationSuccessMap : {0}", associationSuccessMap);
				logger.log(Level.INFO, "associationFailureMap : {0}", associationFailureMap);
			}
		} catch (Exception e) {
			// Exceptions are logged and swallowed; the caller sees whatever the returned map
			// holds, which is empty if the failure came before this point.
			logger.log(Level.SEVERE, "Exception in processVPPAssetManagements", e);
		}
		return vppAssignmentsResponse;
	}
}
