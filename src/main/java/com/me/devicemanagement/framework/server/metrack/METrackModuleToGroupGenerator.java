/*
 * Holds a tracked module's name and its groups, built with newBuilder(), setModuleName,
 * setModuleQueryModel and build(). The list is kept as given, not copied, so changes to it after
 * build show in getModuleQueryModel. Without setModuleQueryModel the module gets an empty list,
 * and without setModuleName its name is null.
 */
package com.me.devicemanagement.framework.server.metrack;

import java.util.ArrayList;
import java.util.List;

/**
 * A tracked module: its name and its groups of queries.
 */
public class METrackModuleToGroupGenerator {

    private final String moduleName;
    private final List<METrackGroupToQueryGenerator> moduleQueryModel;

    private METrackModuleToGroupGenerator(Builder builder) {
        this.moduleName = builder.moduleName;
        this.moduleQueryModel = builder.moduleQueryModel;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getModuleName() {
        return moduleName;
    }

    public List<METrackGroupToQueryGenerator> getModuleQueryModel() {
        return moduleQueryModel;
    }

    public static class Builder {
        private String moduleName;
        private List<METrackGroupToQueryGenerator> moduleQueryModel = new ArrayList<>();

        public Builder setModuleName(String moduleName) {
            this.moduleName = moduleName;
            return this;
        }

        public Builder setModuleQueryModel(List<METrackGroupToQueryGenerator> moduleQueryModel) {
            this.moduleQueryModel = moduleQueryModel;
            return this;
        }

        /**
         * Each call returns a new object that shares the builder's current list.
         */
        public METrackModuleToGroupGenerator build() {
            return new METrackModuleToGroupGenerator(this);
        }
    }
}
