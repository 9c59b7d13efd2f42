/*
 * Holds the settings for one streamed CSV page, fixed when build is called. ConfigBuilder collects
 * the values, and its CsvDataFormat sub-builder is reached through csvDataFormat() and leads back
 * to the builder through And(). A typical chain is new
 * ConfigBuilder().SelectQuery(q).csvDataFormat().withHeaders(true).And().PageLimit(500).build().
 */
package com.me.uem.scalability.streamsync;

import com.adventnet.ds.query.SelectQuery;

/**
 * What to stream: the query, the file to write it to, the page size and the CSV format.
 */
public class Configuration {

    private final SelectQuery selectQuery;
    private final String fileName;
    private final String filePath;
    private final int pageLimit;
    private final boolean withHeaders;

    private Configuration(ConfigBuilder builder) {
        this.selectQuery = builder.selectQuery;
        this.fileName = builder.fileName;
        this.filePath = builder.filePath;
        this.pageLimit = builder.pageLimit;
        // The header flag is copied from the builder's format at build time, so later builder
        // changes do not reach an already built Configuration.
        this.withHeaders = builder.csvFormat.withHeaders;
    }

    public SelectQuery getSelectQuery() {
        return selectQuery;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getPageLimit() {
        return pageLimit;
    }

    public boolean isWithHeaders() {
        return withHeaders;
    }

    public static class ConfigBuilder {
        private SelectQuery selectQuery;
        private String fileName;
        private String filePath;
        /**
         * With no PageLimit call, a page holds up to 1000 rows.
         */
        private int pageLimit = 1000;
        /**
         * Each builder owns exactly one format object, created with a back-reference so that And()
         * can return to the builder.
         */
        private final CsvDataFormat csvFormat = new CsvDataFormat(this);

        public ConfigBuilder SelectQuery(SelectQuery selectQuery) {
            this.selectQuery = selectQuery;
            return this;
        }

        public ConfigBuilder FileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public ConfigBuilder FilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public ConfigBuilder PageLimit(int pageLimit) {
            this.pageLimit = pageLimit;
            return this;
        }

        public CsvDataFormat csvDataFormat() {
            return csvFormat;
        }

        /**
         * Nothing is checked here; unset values stay null.
         */
        public Configuration build() {
            return new Configuration(this);
        }
    }

    public static class CsvDataFormat {
        private final ConfigBuilder parent;
        private boolean withHeaders = false;

        /**
         * Private, so only ConfigBuilder creates a format.
         */
        private CsvDataFormat(ConfigBuilder parent) {
            this.parent = parent;
        }

        public CsvDataFormat withHeaders(boolean withHeaders) {
            this.withHeaders = withHeaders;
            return this;
        }

        public ConfigBuilder And() {
            return parent;
        }
    }
}
