package com.me.ems.framework.common.core;

import java.util.Map;

/**
 * @Class_Name : BuildVersionAPI
 * @Description : For fetching the build version details
 */
public interface BuildVersionAPI {
    /**
     * Declares a plain Exception, so callers must catch or propagate any failure.
     */
    public Map<String, Object> getBuildVersionDetails() throws Exception;
}
