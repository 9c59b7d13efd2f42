/*
 * Hook for fetching or creating API credentials. The default implementation returns null.
 */
package com.me.ems.framework.common.core;

public interface FetchOrAddAndFetchAPICredentialsInterface {
    default String fetchOrAddAndFetchAPICredentials(Long loginId, Integer apiKeyType) {
        return null;
    }
}
