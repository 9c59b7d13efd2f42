package com.me.devicemanagement.framework.server.search;

import com.me.devicemanagement.framework.utils.FrameworkConfigurations;

/**
 * Search settings, from the "search" section of the framework configurations.
 */
public class SearchConfiguration {

    private final boolean searchEnabled;

    private SearchConfiguration(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    /**
     * Read on every call, so a changed setting is seen without a restart of this class. Search is
     * on unless "searchEnabled" is set to false.
     */
    public static SearchConfiguration getConfiguration() {
        Object enabled = FrameworkConfigurations.getSpecificPropertyIfExists("search", "searchEnabled", "true");
        return new SearchConfiguration(Boolean.parseBoolean(enabled.toString()));
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }
}
