/*
 * Posts form records to the Creator REST API, either as one JSON body holding several records or
 * as a multipart request with fields and files, and reports the outcome as a numeric return code
 * plus the raw reply. A caller first sets the data with setMultiRecordFormData or
 * setMultipartFormData, then calls creatorDataPost, then reads getReturnCode and getResponse. All
 * of this lives in instance fields of the shared getInstance object, so data set for one post
 * stays set for the next. creatorDataPost chooses between published-form access with a private
 * link and OAuth access with a cached, refreshed token, opens the request through
 * getCreatorConnection with optional proxy settings, reads the reply in processConnectionResult
 * and maps its JSON code field to a return code.
 */
package com.me.devicemanagement.framework.server.util;

import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.zoho.security.agent.MultipartFile;
import com.zoho.security.api.wrapper.URLWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatorUtil {
    public static final Logger LOGGER = Logger.getLogger(CreatorUtil.class.getName());

    /**
     * Created by getInstance on its first call; nothing in this class resets it.
     */
    private static CreatorUtil instance = null;

    /**
     * Outcome of the last post: 3000 on success, 0 when the reply was empty, -1 token failure, -2
     * private link rejected, -3 any other error, -4 no data set, -5 unknown API type.
     */
    private int returnCode = 0;

    /**
     * Raw body of the last reply, or an exception text or a local error message;
     * processConnectionResult writes it and parseResponseCode reads it right after.
     */
    private String postResponse;

    /**
     * Cached OAuth token, reused by getOauthAccessToken until accessTokenExpTime passes; setting
     * it to null forces a refresh.
     */
    private String oauthAccessToken = null;

    /**
     * Expiry of the cached token as epoch milliseconds, set by refreshAccessToken.
     */
    private long accessTokenExpTime;

    /**
     * Files for a multipart post, keyed by form field name; each inner map holds file_path and
     * optionally content_type and file_data, as read by generateFileList.
     */
    private Map<String, Map<String, Object>> multipartFileData = null;

    /**
     * Plain multipart fields; multipartDataPost may add a privatelink entry here, and that entry
     * stays for later posts.
     */
    private Map<String, Object> multipartFieldData = null;

    /**
     * Records for a multi-record post; multiRecordPost wraps them in a data array.
     */
    private List<JSONObject> formData = null;

    public static CreatorUtil getInstance() {
        if (instance == null) {
            instance = new CreatorUtil();
        }
        return instance;
    }

    /**
     * Returns true on code 3000 or an empty reply and false otherwise; apiType 1 sends formData as
     * a multi-record JSON body, 2 sends the multipart maps. apiProps must be mutable: a code 1030
     * reply puts retry=true into it and calls this method once more with the cached token cleared,
     * and a second 1030 then stops with returnCode -1.
     */
    public boolean creatorDataPost(Map<String, String> apiProps, int apiType) {
        if (!checkPrerequisites(apiType)) {
            returnCode = -4;
            postResponse = "Data to be posted not set.";
            return false;
        }

        Map<String, String> headers = new HashMap<>();

        // Holds either a private link with access_token na, an OAuth token, or -1 when no token
        // could be had, in which case processApiType has already set returnCode -1 and
        // postResponse.
        Map<String, String> tokenMap = processApiType(apiProps);
        String apiUrl = tokenMap.get("api_url");
        String accessToken = tokenMap.get("access_token");
        if (accessToken.equals(String.valueOf(-1))) {
            return false;
        }
        else if (!accessToken.equals("na")) {
            headers.put("Authorization", "Zoho-oauthtoken " + accessToken);
        }
        String privateLink = tokenMap.get("privatelink");

        HttpURLConnection connection;
        if (apiType == 1) {
            LOGGER.info("Creator data post of type: multi-record"); //No I18N
            connection = multiRecordPost(apiUrl, privateLink, headers);
        } else if (apiType == 2) {
            LOGGER.info("Creator data post of type: multipart"); //No I18N
            connection = multipartDataPost(apiUrl, privateLink, headers);
        } else {
            LOGGER.log(Level.SEVERE, "Invalid API type passed: {0}", apiType);
            returnCode = -5;
			postResponse = "Invalid API type passed: " + apiType;
            return false;
        }

        // A connection that failed to open arrives here as null; processConnectionResult then
        // returns -3 with the exception text in postResponse, which parses to -3 and lands in the
        // default branch.
        int status = processConnectionResult(connection);
        // Example: a reply whose JSON code is 3000 gives 3000, an empty reply gives 0, and text
        // that is not JSON or lacks code gives -3.
        int code = parseResponseCode(postResponse);
        switch (code) {
            case 2899:
                returnCode = -2;
                LOGGER.log(Level.SEVERE, "Invalid private link passed for the published form.");
                break;
            case 1030:
                returnCode = -1;
                LOGGER.log(Level.SEVERE, "Failed to generate a valid access token.");
                // a retry has already been made for this request
                if(String.valueOf(Boolean.TRUE).equals(apiProps.get("retry"))) {
                    break;
                }
                apiProps.put("retry", String.valueOf(Boolean.TRUE));
                oauthAccessToken = null;// the cached token was refused: the retry fetches a new one
                return creatorDataPost(apiProps, apiType);
            case 0:
                LOGGER.log(Level.INFO, "No data to post for form: {0}", apiProps.get("formLinkName"));
                return true;
            case 3000:
                returnCode = code;
                LOGGER.log(Level.INFO, "Data POST successful for form, {0} !", apiProps.get("formLinkName"));
                return true;
            default:
                returnCode = -3;
                String[] logDetails = {String.valueOf(status), apiUrl, postResponse};
                LOGGER.log(Level.SEVERE, "Creator Data Post Error Occurred.\nResponse Code: {0}\nreqUrl: {1}\nCreator response: {2}", logDetails);
                break;
        }
        return false;
    }

    /**
     * apiType 1 needs formData; apiType 2 needs at least one of the field or file maps. Other
     * types pass here and are rejected later with -5.
     */
    private boolean checkPrerequisites(int apiType) {
        boolean prerequisitesMet = true;
        if (apiType == 1 && formData == null) {
            prerequisitesMet = false;
            LOGGER.log(Level.SEVERE, "Form data not set for multi-record Creator data post.");
        }
        if (apiType == 2 && multipartFieldData == null && multipartFileData == null) {
            prerequisitesMet = false;
            LOGGER.log(Level.SEVERE, "Neither form data nor file data set for multipart Creator data post.");
        }
        return prerequisitesMet;
    }

    /**
     * The private link, when present, goes into the query string; na means there is none.
     */
    public HttpURLConnection multiRecordPost(String apiUrl, String privateLink, Map<String, String> headers) {
        Map<String, Object> urlParams = new HashMap<>();
        if (!privateLink.equals("na")) {
            urlParams.put("privatelink", privateLink);
        }
        // Example: two records r1 and r2 become the body {"data":[r1,r2]}.
        JSONArray dataList = new JSONArray(formData);
		JSONObject data = new JSONObject();
		data.put("data", dataList);
        return getCreatorConnection(apiUrl, "POST", true, urlParams, headers, data.toString(), null);
    }

    /**
     * Unlike multiRecordPost, the private link travels as a multipart field, and the request is
     * built here, so getCreatorConnection only adds proxy settings and opens it.
     */
    public HttpURLConnection multipartDataPost(String apiUrl, String privateLink, Map<String, String> headers) {
        if (!privateLink.equals("na")) {
            if (multipartFieldData == null) {
                multipartFieldData = new HashMap<>();
            }
            multipartFieldData.put("privatelink", privateLink);
        }
        URLWrapper urlWrapper = processConnectionSettings(apiUrl, "POST", headers);
        
        if (multipartFieldData != null) {
            // Values become strings through String.valueOf, so a null value is sent as the text
            // null.
            Map<String, String> multipartParams = convertToStringMap(multipartFieldData);
            urlWrapper.setMultipartParams(multipartParams);
        }
        if (multipartFileData != null) {
            List<MultipartFile> fileList = generateFileList(multipartFileData);
            urlWrapper.setMultipartFiles(fileList);
        }
        return getCreatorConnection(apiUrl, "POST", true, null, null, null, urlWrapper);
    }

    /**
     * With privatelink in apiProps, the published API URL is used and the link may be replaced
     * from the CRS config; otherwise the private API URL is used with an OAuth token.
     */
    private Map<String,String> processApiType(Map<String, String> apiProps) {
        Map<String, String> tokenMap = new HashMap<>();

        if (apiProps.containsKey("privatelink")) {
            tokenMap.put("api_url", getCreatorApi(apiProps, true));
            String privateLink = updatePrivateKeyFromCRS(apiProps);
            tokenMap.put("privatelink", privateLink);
            tokenMap.put("access_token", "na");
        } else {
			tokenMap.put("api_url", getCreatorApi(apiProps, false));
            
            Map<String, Object> params = new HashMap<>();
            if (apiProps.containsKey("oauthProps")) {
				JSONObject oauthProps = new JSONObject(apiProps.get("oauthProps"));
				// The JSON object's keys become the token request's query parameters.
				params = oauthProps.toMap();
			} else {
                params.put("refresh_token", "YOUR_REFRESH_TOKEN"); //No I18N
                params.put("client_id", "YOUR_CLIENT_ID"); //No I18N
                params.put("client_secret", "YOUR_CLIENT_SECRET"); //No I18N
            }
            // grant_type is always forced to refresh_token, overriding any value taken from
            // oauthProps.
            params.put("grant_type", "refresh_token"); //No I18N
            
            // Served from the cache while it has not expired, so params only matter when a refresh
            // is needed.
            String accessToken = getOauthAccessToken(params);
            if(accessToken == null){
                returnCode = -1;
                postResponse = "Failed to generate a valid access token";
                tokenMap.put("access_token",  String.valueOf(-1));
            } else {
                 tokenMap.put("access_token", accessToken);
            }
            tokenMap.put("privatelink", "na");
            if(apiProps.containsKey("retry") && apiProps.get("retry").equals(String.valueOf(Boolean.TRUE))) {
                tokenMap.put("retry", String.valueOf(Boolean.FALSE));
            }
        }
        return tokenMap;
    }

    public String updatePrivateKeyFromCRS(Map<String, String> apiProps) {
        // A missing formLinkName becomes the text null through String.valueOf.
        String formName = String.valueOf(apiProps.get("formLinkName"));
        return updatePrivateKeyFromCRS(formName, String.valueOf(apiProps.get("privatelink")));
    }

    /**
     * Reads the CreatorFormPrivateLinks property, a JSON object mapping form names to private
     * links, from metrack_config.properties under the server home. It returns the mapped link when
     * it differs from privateKey, and privateKey in every other case: missing or unreadable file,
     * empty property, or unknown form.
     */
    public String updatePrivateKeyFromCRS(String formName, String privateKey) {
        Properties crsProperties;
        try {
            String meTrackConfPath = ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "conf" + File.separator +"METracking" + File.separator + "metrack_config.properties";
            if (new File(meTrackConfPath).exists()) {
                crsProperties = FileAccessUtil.readProperties(meTrackConfPath);
            } else {
                LOGGER.warning("CRS props file does not exist!"); //No I18N
                return privateKey;
            }
        } catch (Exception e) {
            LOGGER.warning("Unable to read CRS props file."); //No I18N
            return privateKey;
        }

        // This parsing is outside the try block, so a property value that is not a JSON object
        // throws JSONException out of this method.
        if (crsProperties.containsKey("CreatorFormPrivateLinks") && !crsProperties.getProperty("CreatorFormPrivateLinks").equals("")) {
            JSONObject creatorFormPrivateLinkDetailsCrs = new JSONObject(crsProperties.getProperty("CreatorFormPrivateLinks"));
            if (creatorFormPrivateLinkDetailsCrs.has(formName)) {
                String privateKeyFromCrs = creatorFormPrivateLinkDetailsCrs.getString(formName);
                if (!privateKeyFromCrs.equals(privateKey)) {
                    return privateKeyFromCrs;
                }
            }
        }
        return privateKey;
    }

    /**
     * file_path is needed in both branches because the upload name is its last segment. Example
     * with / as separator: /tmp/a/report.csv gives report.csv and, without content_type, a type
     * guessed from the .csv extension, which is null when the extension is unknown.
     */
    public List<MultipartFile> generateFileList(Map<String, Map<String, Object>> fileData) {
        List<MultipartFile> fileList = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> fileEntry : fileData.entrySet()) {
            Map<String, Object> fileDetail = fileEntry.getValue();
            String filePath = (String) fileDetail.get("file_path"); //No I18N
            String fileName = filePath.substring(filePath.lastIndexOf(File.separator)+1);

            String contentType;
            if (!fileDetail.containsKey("content_type")) {
                contentType = URLConnection.guessContentTypeFromName(fileName);
            } else {
                contentType = String.valueOf(fileDetail.get("content_type"));
            }
                        
            // With file_data, its text is sent as UTF-8 bytes under the file name instead of
            // reading the file at file_path.
            if (!fileDetail.containsKey("file_data")) {
                File fileToBeUploaded = new File(filePath);
                fileList.add(new MultipartFile(fileEntry.getKey(), fileToBeUploaded, contentType));
            } else {
                String fileToBeUploaded = (String) fileDetail.get("file_data");
                fileList.add(new MultipartFile(fileEntry.getKey(), fileToBeUploaded.getBytes(StandardCharsets.UTF_8), fileName, contentType));
            }
        }
        return fileList;
    }

    /**
     * Pairs keys and values by position, taking the count from keys. A shorter values list throws
     * NoSuchElementException and a repeated key makes Collectors.toMap throw
     * IllegalStateException. Example: [a, b] and [1, 2] give {a=1, b=2}.
     */
    public static <T, E> Map<T, E> zipListsToMap(List<T> keys, List<E> values) {
        Iterator<T> keyIter = keys.iterator();
        Iterator<E> valIter = values.iterator();
        return IntStream.range(0, keys.size()).boxed().
            collect(Collectors.toMap(i -> keyIter.next(), i -> valIter.next()));
    }
    
    /**
     * Keys that share a string form, such as the Integer 1 and the String 1, collide and make
     * Collectors.toMap throw IllegalStateException.
     */
    public static <T, E> Map<String, String> convertToStringMap(Map<T, E> map){
        return map.entrySet().stream().collect(Collectors.toMap(entry -> String.valueOf((Object) entry.getKey()), entry -> String.valueOf((Object) entry.getValue())));
    }

    /**
     * Also sets returnCode to 0 for an empty reply; any other code is only returned, and
     * creatorDataPost decides the returnCode.
     */
    public int parseResponseCode(String postResponse) {
        int code = -3;
        if(postResponse.equals("")){ //No I18N
            returnCode = 0;
            return 0;
        }
        try {
            JSONObject responseJson = new JSONObject(postResponse);
            code = responseJson.getInt("code");
        } catch (JSONException e) {
            LOGGER.log(Level.SEVERE, "Invalid API response: {0}", postResponse);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
        return code;
    }

    /**
     * Example: owner o, app a and form f give the chosen base followed by o/a/form/f; published
     * picks the publishapi base used with private links. A missing key puts the text null into the
     * path.
     */
    public String getCreatorApi(Map<String, String> apiProps, boolean published) {
        StringBuilder url;
        if (published) {
            url = new StringBuilder("https://creator.zoho.com/publishapi/v2/"); //No I18N
        } else {
            url = new StringBuilder("https://creator.zoho.com/api/v2/"); //No I18N
        }
		url.append(apiProps.get("zcOwnerName")).append("/"); //No I18N
		url.append(apiProps.get("appLinkName")).append("/"); //No I18N
		url.append("form/").append(apiProps.get("formLinkName")); //No I18N
        return url.toString();
    }

    /**
     * Returns the opened connection, or null on any exception, including a null proxy
     * configuration when proxySettings is true. When urlWrapper is passed in, method and headers
     * are not applied here, and the params only affect the proxy lookup, so the caller must have
     * set them on the wrapper.
     */
    public HttpURLConnection getCreatorConnection(String api, String method, boolean proxySettings, Map<String, Object> params, Map<String, String> headers, String body, URLWrapper urlWrapper) {
        try {
            String url = appendUrlParams(api, params);
            if (urlWrapper == null) {
                urlWrapper = processConnectionSettings(url, method, headers);
            }
            // A null or empty body leaves post data unset, as for the multipart and token
            // requests.
            if (body != null && !body.equals("")) {
                urlWrapper.setPostData(body);
            }
            Proxy proxy = null;
            if (proxySettings) {
                Properties proxyProps = getProxyProps(url);
                proxy = getProxy(proxyProps);
                String proxyUser = (String) proxyProps.get("proxyUser"); //No I18N
                String proxyPass = (String) proxyProps.get("proxyPass"); //No I18N
                // The header is only sent when both user and password are configured; they are
                // joined with a colon before encoding.
                if(proxyUser!=null && proxyPass != null){
                    String encodedUserPwd = Base64.getEncoder().encodeToString((proxyUser+":"+proxyPass).getBytes()); //Base64-encoded proxy credentials
                    urlWrapper.setRequestProperty("Proxy-Authorization", "Basic "+encodedUserPwd); //No I18N
                }
            }
            HttpURLConnection connection;
            if(proxy != null){
                connection = urlWrapper.openURLConnection(proxy);
            } else {
                connection = urlWrapper.openURLConnection();
            }
            return connection;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to create connection to Creator", e);
            return null;
        }
    }

    /**
     * Example: {a=1, b=2} gives api?a=1&b=2 in the map's iteration order, with values appended as
     * given. Null params return api unchanged, and an empty map leaves a trailing question mark.
     */
    public String appendUrlParams(String api, Map<String, Object> params) {
        StringBuilder url = new StringBuilder(api);
        if (params != null) {
            url.append("?"); //No I18N
            Iterator<String> iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                String key = String.valueOf(iterator.next());
                url.append(key).append("=").append(params.get(key)); //No I18N
                if (iterator.hasNext()) {
                    url.append("&"); //No I18N
                }
            }
        }
        return url.toString();
    }

    /**
     * Output is enabled only for POST so that a body can be written; the connect timeout is 30
     * seconds and the method is sent upper-cased.
     */
    public URLWrapper processConnectionSettings(String url, String method, Map<String, String> headers) {
        URLWrapper urlWrapper = new URLWrapper(url);
        urlWrapper.setDoInput(true);
        if (method.equalsIgnoreCase("POST")) { //No I18N
            urlWrapper.setDoOutput(true);
        }
        urlWrapper.setConnectTimeout(30000);
        urlWrapper.setRequestMethod(method.toUpperCase());
        urlWrapper.setUseCaches(false);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                urlWrapper.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        return urlWrapper;
    }

    /**
     * Returns the HTTP status and stores the body in postResponse, or returns -3 and stores the
     * exception text when anything fails; the connection is disconnected in every case.
     */
    public int processConnectionResult(HttpURLConnection connection) {
        try {
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                LOGGER.log(Level.INFO, "Creator data post succeeded!");
            } else {
                LOGGER.log(Level.SEVERE, "Creator Data Post Error Occurred\nHTTP Response Code: {0}\nreqUrl: {1}", new String[]{String.valueOf(status), String.valueOf(connection.getURL())});
            }

            // Statuses of 400 and above carry their body on the error stream; lines are joined
            // without separators, which JSON parsing does not need.
            BufferedReader reader = new BufferedReader(new InputStreamReader(status < 400 ? connection.getInputStream() : connection.getErrorStream()));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            postResponse = response.toString();
            return status;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            postResponse = String.valueOf(e);// not the reply of an earlier post
            return -3;
        } finally {
            try {
                connection.disconnect();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }
    
    /**
     * Returns an HTTP proxy only when the proxy_defined parameter is true in any case and both
     * host and port are present; a non-numeric port or any other failure yields null, which means
     * a direct connection.
     */
    public Proxy getProxy(Properties proxyProps) {
        try {
            String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
            if (proxyDefined == null || (!proxyDefined.equalsIgnoreCase("true"))) {
                return null;
            }
            String proxyHost = (String) proxyProps.get("proxyHost"); //No I18N
            String proxyPort = (String) proxyProps.get("proxyPort"); //No I18N

            if(proxyHost==null || proxyPort == null){
                return null;
            }

            return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer.parseInt(proxyPort)));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to set proxy props for the connection."); //No I18N
            return null;
        }
    }

    /**
     * Returns null when the settings lookup throws; getCreatorConnection then fails on it and
     * returns null.
     */
    public Properties getProxyProps(String url) {
        Properties proxyProps = null;
        try {
             proxyProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();//Fetching proxy details for subsequent network operations
             int proxyType = DownloadManager.proxyType;
             // For proxy type 4 the configuration is resolved again for this URL, starting from
             // the general one.
             if(proxyType == 4){
               proxyProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration(url,proxyProps);
             }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to get proxy props.", e);
        }
        return proxyProps;
    }

    /**
     * Example: a token fetched with expires_in 3600 is reused for 3,600,000 ms; after that, or
     * while it is null, a refresh is made.
     */
    private String getOauthAccessToken(Map<String, Object> oauthProps) {
        if (oauthAccessToken != null && System.currentTimeMillis() <= accessTokenExpTime) {
            LOGGER.log(Level.INFO, "Access token is valid.");
			return oauthAccessToken;
        }
        LOGGER.log(Level.INFO, "Access token has expired or is invalid. Going to refresh."); //No I18N
		return refreshAccessToken(oauthProps);
    }

    /**
     * The OAuth properties go into the token endpoint's query string through getCreatorConnection,
     * and the reply's first line is parsed as JSON. A non-200 status changes nothing and returns
     * whatever token was cached, or null if none; an exception returns null.
     */
    private String refreshAccessToken(Map<String, Object> oauthProps) {

        HttpURLConnection connection = null;
        try {
            connection = getInstance().getCreatorConnection("https://accounts.zoho.com/oauth/v2/token", "POST", true, oauthProps, null, null, null);//No I18N
            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
				JSONObject responseJson = new JSONObject(br.readLine());
				oauthAccessToken = responseJson.getString("access_token"); //No I18N
				long expiresIn = responseJson.getLong("expires_in") * 1000L;  //Converting to milli second //No I18N	
				accessTokenExpTime = expiresIn + System.currentTimeMillis();
				}
			}	
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to refresh access token.", e);
            return null;
		} finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
		return oauthAccessToken;
	} 

    /**
     * Must be called before a type 1 post; the list stays set for later posts.
     */
    public void setMultiRecordFormData(List<JSONObject> formData) {
        this.formData = formData;
    }

    /**
     * For a type 2 post either map may be null, but not both.
     */
    public void setMultipartFormData(Map<String, Object> multipartFormData, Map<String, Map<String, Object>> multipartFileData) {
        this.multipartFieldData = multipartFormData;
        this.multipartFileData = multipartFileData;
    }
    
    public int getReturnCode() {
        return this.returnCode;
    }

    public String getResponse() {
        return this.postResponse;
    }
}
