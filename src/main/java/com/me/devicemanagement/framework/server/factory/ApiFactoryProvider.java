/*
 * Central lookup for service implementations. Built-in services are single instances created when
 * the class loads; the exceptions are the scheduler, taken from its provider on each call, and the
 * server settings, created on first request. Pluggable services are resolved through
 * getImplClassInstance. It reads the properties file once, instantiates the class named under the
 * key through its no-argument constructor, and caches that instance per key for all later calls.
 */
package com.me.devicemanagement.framework.server.factory;

import com.me.devicemanagement.framework.server.api.AnalyticsPlusDeletionHandlingAPI;
import com.me.devicemanagement.framework.server.general.UtilAccessAPI;
import com.me.devicemanagement.framework.server.metrack.DMQueryModifierAPI;
import com.me.devicemanagement.framework.server.scheduler.SchedulerProviderImpl;
import com.me.devicemanagement.framework.server.scheduler.SchedulerProviderInterface;
import com.me.devicemanagement.framework.server.util.PersistenceDBHandler;
import com.me.ems.framework.common.core.utils.CustomerUtilInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands out the implementations of the framework's interfaces. The framework's own services
 * (scheduler, files, caches, zip, current user, proxy settings, database handler) are created
 * here; implementations that other parts of the product provide are named by key in
 * ${server.home}/conf/api-factory.properties (see FactoryConstants) and created once by class
 * name.
 */
public class ApiFactoryProvider {

    private static final Logger LOGGER = Logger.getLogger(ApiFactoryProvider.class.getName());

    /**
     * Loaded lazily and kept for the life of the process, including an empty set when the read
     * fails.
     */
    private static Properties factoryProperties = null;
    /**
     * Holds only successfully created instances, so a key whose class failed to load is tried
     * again on the next call.
     */
    private static final Map<String, Object> IMPL_INSTANCES = new ConcurrentHashMap<>();

    private static final FileAccessAPI FILE_ACCESS_API = new FileAccessImpl();
    private static final CacheAccessAPI CACHE_ACCESS_API = new CacheAccessImpl();
    private static final ZipUtilAPI ZIP_UTIL_API = new ZipUtilImpl();
    private static final AuthUtilAccessAPI AUTH_UTIL_ACCESS_API = new AuthUtilAccessImpl();
    private static final DBHandler DB_HANDLER = new PersistenceDBHandler();
    private static ServerSettingsAPI serverSettingsAPI = null;

    public static String getFactoryConfFile() {
        // When server.home is not set, the path begins with the text null.
        return System.getProperty("server.home") + File.separator + "conf" + File.separator + "api-factory.properties";
    }

    /**
     * Synchronized so that concurrent first callers read the file only once; after that the same
     * object is returned and later edits to the file are not picked up.
     */
    private static synchronized Properties getFactoryProperties() {
        if (factoryProperties == null) {
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(getFactoryConfFile())) {
                properties.load(in);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Cannot read the factory configuration " + getFactoryConfFile(), ex);
            }
            // Stored even when loading failed, so a missing file is not read again and every key
            // then resolves to null.
            factoryProperties = properties;
        }
        return factoryProperties;
    }

    /**
     * The instance of the class configured under the key, created once; null when the key names
     * no class or the class cannot be created.
     */
    public static Object getImplClassInstance(String key) {
        // Fast path without locking for keys whose instance already exists.
        Object instance = IMPL_INSTANCES.get(key);
        if (instance != null) {
            return instance;
        }
        String className = getFactoryProperties().getProperty(key);
        if (className == null || className.trim().isEmpty()) {
            LOGGER.log(Level.FINE, "No implementation is configured for {0}", key);
            return null;
        }
        // The key is checked again under the lock so that two threads asking for a new key create
        // only one instance.
        synchronized (IMPL_INSTANCES) {
            instance = IMPL_INSTANCES.get(key);
            if (instance == null) {
                try {
                    instance = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
                    IMPL_INSTANCES.put(key, instance);
                } catch (Throwable ex) {
                    LOGGER.log(Level.SEVERE, "Cannot create " + className + " for " + key, ex);
                    return null;
                }
            }
        }
        return instance;
    }

    public static SchedulerProviderInterface getSchedulerAPI() {
        return SchedulerProviderImpl.getInstance();
    }

    public static FileAccessAPI getFileAccessAPI() {
        return FILE_ACCESS_API;
    }

    public static CacheAccessAPI getCacheAccessAPI() {
        return CACHE_ACCESS_API;
    }

    public static ZipUtilAPI getZipUtilAPI() {
        return ZIP_UTIL_API;
    }

    public static AuthUtilAccessAPI getAuthUtilAccessAPI() {
        return AUTH_UTIL_ACCESS_API;
    }

    public static DBHandler getDBHandler() {
        return DB_HANDLER;
    }

    /**
     * Synchronized so that the first concurrent calls share one instance.
     */
    public static synchronized ServerSettingsAPI getServerSettingsAPI() {
        if (serverSettingsAPI == null) {
            serverSettingsAPI = new ServerSettingsAPIImpl();
        }
        return serverSettingsAPI;
    }

    public static UtilAccessAPI getUtilAccessAPI() {
        // These casts throw ClassCastException when the configured class does not implement the
        // expected interface; a missing key gives null.
        return (UtilAccessAPI) getImplClassInstance(FactoryConstants.DM_UTIL_ACCESS_API_CLASS);
    }

    /** The query modifier of the ME tracking; null when none is configured. */
    public static DMQueryModifierAPI getModifyQueryAPI() {
        return (DMQueryModifierAPI) getImplClassInstance(FactoryConstants.DM_QUERY_MODIFIER_API_CLASS);
    }

    public static CustomerUtilInterface getCustomerUtil() {
        return (CustomerUtilInterface) getImplClassInstance(FactoryConstants.CUSTOMER_UTIL_API_CLASS);
    }

    /** The Analytics Plus deletion handling of the product; null when none is configured. */
    public static AnalyticsPlusDeletionHandlingAPI getAnalyticsPlusDeletionHandlingAPI() {
        return (AnalyticsPlusDeletionHandlingAPI) getImplClassInstance(FactoryConstants.ANALYTICS_PLUS_DELETION_HANDLING_API_CLASS);
    }
}
