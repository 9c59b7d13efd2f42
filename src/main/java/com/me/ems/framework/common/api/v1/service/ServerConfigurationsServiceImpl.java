/*
 * Implements ServerConfigurationsService with an empty body, adding no behavior.
 */
package com.me.ems.framework.common.api.v1.service;

import com.me.ems.framework.common.factory.ServerConfigurationsService;

public class ServerConfigurationsServiceImpl implements ServerConfigurationsService {

  
}
