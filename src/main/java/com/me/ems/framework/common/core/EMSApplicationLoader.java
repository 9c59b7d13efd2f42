/*
 * JAX-RS application whose resource classes are the controller sets registered with the loader
 * under EMSAPI, so registration must happen before the container asks for classes.
 */
package com.me.ems.framework.common.core;

import java.util.Set;

import javax.ws.rs.core.Application;

public class EMSApplicationLoader extends Application {
    @Override
    public Set<Class<?>> getClasses() {
        return JerseyControllerLoader.getInstance().getAllControllersForProvider(JerseyControllerLoader.FWProvider.EMSAPI);
    }
}
