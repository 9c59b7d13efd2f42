package com.me.mdm.server.factory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.mdm.uem.actionconstants.DeviceAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.KeyStore;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.ssl.SSLContexts;
import org.json.JSONObject;

/**
 * Hands out the MDM implementations that differ by edition. Each is created once, by the class
 * name configured under its key (MDMFactoryConstants) in conf/mdm-api-factory.properties of the
 * server home.
 */
public class MDMApiFactoryProvider {

    private static final Logger logger = Logger.getLogger("MDMLogger");

    public static final String CONF_FILE = "conf" + File.separator + "mdm-api-factory.properties";

    private static final Map<String, Object> INSTANCES = new HashMap<>();

    /** iOS enrollment SCEP server that MdmIosEnrollmentScepHttpRequester hands requests to. */
    public interface IosScepEnrollmentAPI {
        String getServerURL();

        /** Null keeps the HTTP client's default SSL socket factory. */
        SSLConnectionSocketFactory getSSLConnectionSocketFactory();
    }

    public interface MDMUtilAPI {
        boolean isModernMgmtCapable();

        boolean isFeatureAllowedForUser(String featureName);

        String getProperty(String key);
    }

    public interface MDMQueueAPI {
        void addToQueue(DCQueueData queueData, String requestType, DCQueue queue) throws Exception;
    }

    public interface MDMPurposeAPIKeyGenerator {
        String getPurposeTokenForTemplateId(Long templateId, Long customerId) throws Exception;
    }

    /** RPC bridge to the endpoint management (UEM) server for modern managed devices. */
    public interface MDMModernMgmtAPI {
        JSONObject deviceListener(DeviceAction action, JSONObject requestJSON);
    }

    public static IosScepEnrollmentAPI getIosScepEnrollmentAPI() {
        return getImplementation(MDMFactoryConstants.MDM_IOS_SCEP_ENROLLMENT_IMPL, IosScepEnrollmentAPI.class);
    }

    public static MDMUtilAPI getMDMUtilAPI() {
        return getImplementation(MDMFactoryConstants.MDM_UTIL_API_CLASS, MDMUtilAPI.class);
    }

    public static MDMQueueAPI getMdmQueueImpl() {
        return getImplementation(MDMFactoryConstants.MDM_QUEUE_IMPL, MDMQueueAPI.class);
    }

    public static MDMPurposeAPIKeyGenerator getMdmPurposeAPIKeyGenerator() {
        return getImplementation(MDMFactoryConstants.MDM_PURPOSE_KEY_GENERATOR_CLASS, MDMPurposeAPIKeyGenerator.class);
    }

    public static MDMModernMgmtAPI getMDMModernMgmtAPI() {
        return getImplementation(MDMFactoryConstants.MODERNMGMT_API_IMPL, MDMModernMgmtAPI.class);
    }

    /**
     * Null (logged) when the key has no class or the class cannot be created.
     */
    private static synchronized <T> T getImplementation(String key, Class<T> type) {
        Object instance = INSTANCES.get(key);
        if (instance == null) {
            String className = getConfiguration().getProperty(key);
            if (className == null || className.trim().isEmpty()) {
                logger.log(Level.SEVERE, "No implementation configured for {0} in {1}", new Object[]{key, CONF_FILE});
                return null;
            }
            try {
                Object created = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
                instance = type.cast(created);
                INSTANCES.put(key, instance);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Cannot create " + className + " for " + key, e);
                return null;
            }
        }
        return type.cast(instance);
    }

    private static Properties getConfiguration() {
        Properties properties = new Properties();
        File file = new File(System.getProperty("server.home", "."), CONF_FILE);
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Cannot read " + file, e);
        }
        return properties;
    }

    /**
     * MDM settings and edition checks read from the MDM application properties:
     * modern.mgmt.capable (true on a setup that works with the endpoint management server) and
     * features.allowed.for.user (comma separated feature names); any other key is returned as
     * stored.
     */
    public static class MDMUtilImpl implements MDMUtilAPI {

        @Override
        public boolean isModernMgmtCapable() {
            return Boolean.parseBoolean(getProperty("modern.mgmt.capable"));
        }

        @Override
        public boolean isFeatureAllowedForUser(String featureName) {
            String allowed = getProperty("features.allowed.for.user");
            return allowed != null && Arrays.stream(allowed.split(",")).map(String::trim).anyMatch(featureName::equals);
        }

        @Override
        public String getProperty(String key) {
            return MDMUtil.getInstance().getMDMApplicationProperties().getProperty(key);
        }
    }

    /**
     * The SCEP servlet at ios.scep.server.url (MDM application properties). When
     * ios.scep.server.truststore is set, its certificates (a PKCS12 file under the server home,
     * password ios.scep.server.truststore.password) are the ones trusted for that connection.
     */
    public static class IosScepEnrollmentImpl implements IosScepEnrollmentAPI {

        @Override
        public String getServerURL() {
            return MDMUtil.getInstance().getMDMApplicationProperties().getProperty("ios.scep.server.url");
        }

        @Override
        public SSLConnectionSocketFactory getSSLConnectionSocketFactory() {
            Properties properties = MDMUtil.getInstance().getMDMApplicationProperties();
            String trustStore = properties.getProperty("ios.scep.server.truststore");
            if (trustStore == null || trustStore.trim().isEmpty()) {
                return null;
            }
            try (InputStream in = new FileInputStream(new File(System.getProperty("server.home", "."), trustStore.trim()))) {
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                keyStore.load(in, properties.getProperty("ios.scep.server.truststore.password", "").toCharArray());
                SSLContext sslContext = SSLContexts.custom().loadTrustMaterial(keyStore, null).build();
                return new SSLConnectionSocketFactory(sslContext);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Cannot load the SCEP server trust store " + trustStore, e);
            }
            return null;
        }
    }

    /**
     * Puts the item on the given queue.
     */
    public static class MDMQueueImpl implements MDMQueueAPI {

        @Override
        public void addToQueue(DCQueueData queueData, String requestType, DCQueue queue) throws Exception {
            queue.addToQueue(queueData);
            logger.log(Level.INFO, "{0} request {1} added to queue {2}", new Object[]{requestType, queueData.fileName, queue.getQueueName()});
        }
    }

    /**
     * The key that a device enrolling through an enrollment template presents for that purpose
     * only, kept in MdPurposeAPIKey (TEMPLATE_ID, CUSTOMER_ID, PURPOSE_KEY, CREATED_TIME): made
     * once per template and then reused.
     */
    public static class PurposeAPIKeyGenerator implements MDMPurposeAPIKeyGenerator {

        @Override
        public synchronized String getPurposeTokenForTemplateId(Long templateId, Long customerId) throws Exception {
            Criteria criteria = new Criteria(Column.getColumn("MdPurposeAPIKey", "TEMPLATE_ID"), templateId, 0)
                    .and(new Criteria(Column.getColumn("MdPurposeAPIKey", "CUSTOMER_ID"), customerId, 0));
            DataObject dataObject = MDMUtil.getPersistence().get("MdPurposeAPIKey", criteria);
            if (!dataObject.isEmpty()) {
                return (String) dataObject.getFirstValue("MdPurposeAPIKey", "PURPOSE_KEY");
            }
            String purposeKey = MDMUtil.generateDeviceSecretToken();
            Row row = new Row("MdPurposeAPIKey");
            row.set("TEMPLATE_ID", templateId);
            row.set("CUSTOMER_ID", customerId);
            row.set("PURPOSE_KEY", purposeKey);
            row.set("CREATED_TIME", System.currentTimeMillis());
            dataObject.addRow(row);
            MDMUtil.getPersistence().add(dataObject);
            return purposeKey;
        }
    }

    /**
     * Posts {className, methodName, data} as JSON to the endpoint management server's RPC URL
     * (modern.mgmt.rpc.url in the MDM application properties) and returns its JSON answer. Without
     * that server the call fails: the answer has isSuccessfull false and the reason.
     */
    public static class ModernMgmtRPCImpl implements MDMModernMgmtAPI {

        @Override
        public JSONObject deviceListener(DeviceAction action, JSONObject requestJSON) {
            JSONObject response = new JSONObject();
            String rpcUrl = MDMUtil.getInstance().getMDMApplicationProperties().getProperty("modern.mgmt.rpc.url");
            if (rpcUrl == null || rpcUrl.trim().isEmpty()) {
                logger.log(Level.WARNING, "No endpoint management server configured for {0}", action);
                response.put("isSuccessfull", false);
                response.put("reason", "modern.mgmt.rpc.url is not configured");
                return response;
            }
            try {
                JSONObject body = new JSONObject();
                body.put("className", DeviceAction.CLASS_NAME);
                body.put("methodName", action.getMethodName());
                body.put("data", requestJSON);
                HttpRequest request = HttpRequest.newBuilder(URI.create(rpcUrl.trim()))
                        .header("Content-Type", "application/json")
                        .timeout(Duration.ofSeconds(60))
                        .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                        .build();
                HttpResponse<String> httpResponse = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build()
                        .send(request, HttpResponse.BodyHandlers.ofString());
                if (httpResponse.statusCode() == 200) {
                    return new JSONObject(httpResponse.body());
                }
                response.put("isSuccessfull", false);
                response.put("reason", "HTTP " + httpResponse.statusCode());
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception in modern management RPC " + action, e);
                response.put("isSuccessfull", false);
                response.put("reason", String.valueOf(e.getMessage()));
            }
            return response;
        }
    }
}
