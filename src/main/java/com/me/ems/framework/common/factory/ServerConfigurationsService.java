package com.me.ems.framework.common.factory;

/**
 * The server configurations service the factory hands out; the editions add their operations to
 * their implementations.
 */
public interface ServerConfigurationsService {
}
