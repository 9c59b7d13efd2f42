package com.me.devicemanagement.framework.server.factory;

/**
 * Named caches of the server, handed out by ApiFactoryProvider.getCacheAccessAPI(). The cache
 * type separates caches of the same name.
 */
public interface CacheAccessAPI {

    public Object getCache(String cacheName, int cacheType);

    /** Stores the value under the name and returns the stored value. */
    public Object putCache(String cacheName, Object cacheValue, int cacheType);

    public void removeCache(String cacheName, int cacheType);

    /** The value under the key in the map cache of the given name, or null. */
    public Object getFromHashMap(String cacheName, String key, int cacheType);

    public void putIntoHashMap(String cacheName, String key, Object value, int cacheType);
}
