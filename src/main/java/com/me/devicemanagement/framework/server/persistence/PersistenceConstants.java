/*
 * Holds the persistence bean name strings: on-premise and cloud variants, each with a plain and a
 * cached name, plus one cloud lite name.
 */
package com.me.devicemanagement.framework.server.persistence;

public class PersistenceConstants {

	public static final String ONPREMISE_PERSISTENCE_BEAN_NAME = "Persistence";
	public static final String ONPREMISE_CACHED_PERSISTENCE_BEAN_NAME = "CachedPersistence";
	public static final String CLOUD_PERSISTENCE_BEAN_NAME = "CloudPersistence";
	public static final String CLOUD_CACHED_PERSISTENCE_BEAN_NAME = "CloudCachedPersistence";
        public static final String CLOUD_PERSISTENCELITE_BEAN_NAME = "CloudPersistenceLite";
}
