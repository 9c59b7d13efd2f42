/*
 * Keeps caches in memory as one map per cache type, created on first use, each holding values by
 * name. Caches whose value is a Map also allow access by key, guarded by a lock on that inner map.
 */
package com.me.devicemanagement.framework.server.factory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * CacheAccessAPI in the server's memory.
 */
public class CacheAccessImpl implements CacheAccessAPI {

    /**
     * Both levels are ConcurrentHashMaps, which accept neither null keys nor null values.
     */
    private final Map<Integer, Map<String, Object>> caches = new ConcurrentHashMap<>();

    private Map<String, Object> getCaches(int cacheType) {
        return caches.computeIfAbsent(cacheType, type -> new ConcurrentHashMap<>());
    }

    @Override
    public Object getCache(String cacheName, int cacheType) {
        return getCaches(cacheType).get(cacheName);
    }

    @Override
    public Object putCache(String cacheName, Object cacheValue, int cacheType) {
        // Storing null removes the entry, because ConcurrentHashMap rejects null values; the null
        // is still returned.
        if (cacheValue == null) {
            getCaches(cacheType).remove(cacheName);
        } else {
            getCaches(cacheType).put(cacheName, cacheValue);
        }
        return cacheValue;
    }

    @Override
    public void removeCache(String cacheName, int cacheType) {
        getCaches(cacheType).remove(cacheName);
    }

    @Override
    public Object getFromHashMap(String cacheName, String key, int cacheType) {
        Object cache = getCaches(cacheType).get(cacheName);
        // A cache holding anything other than a Map yields null here.
        if (cache instanceof Map) {
            synchronized (cache) {
                return ((Map) cache).get(key);
            }
        }
        return null;
    }

    @Override
    public void putIntoHashMap(String cacheName, String key, Object value, int cacheType) {
        // If the name is absent, a plain HashMap is created for it; HashMap is not thread-safe, so
        // every access locks on it. A non-Map value already stored under the name makes the cast
        // throw.
        Object cache = getCaches(cacheType).computeIfAbsent(cacheName, name -> new HashMap<String, Object>());
        synchronized (cache) {
            ((Map) cache).put(key, value);
        }
    }
}
