package com.me.ems.framework.common.api.v1.controller;

import java.util.HashSet;
import java.util.Set;

/**
 * The JAX-RS classes of the EMS REST API (mounted at /emsapi), handed to
 * JerseyControllerLoader under FWProvider.EMSAPI.
 */
public class EMSControllers {

    public static Set<Class<?>> getControllers() {
        Set<Class<?>> controllers = new HashSet<>();
        controllers.add(AlertsController.class);
        controllers.add(RebrandController.class);
        controllers.add(UserNotificationController.class);
        controllers.add(AdvancedSearchController.class);
        controllers.add(APIExceptionMapper.class);
        return controllers;
    }
}
