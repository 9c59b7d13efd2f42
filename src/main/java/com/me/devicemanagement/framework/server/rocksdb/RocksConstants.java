package com.me.devicemanagement.framework.server.rocksdb;

/**
 * Shared names for the Rocks store. The int codes 1 to 4 pair by name with the "..._STATUS" labels
 * below.
 */
public class RocksConstants {

    /**
     * Code and label pairs must be changed together, since each code has a matching status text.
     */
    public static final int ROCKS_SERVER_REQUIRED = 1;
    public static final int ROCKS_SERVER_NOT_REQUIRED = 2;
    public static final int ROCKS_SERVER_INSTALL_HANDLING_REQUIRED = 3;
    public static final int ROCKS_SERVER_REVERT_HANDLING_REQUIRED = 4;

    public static final String ROCKS_ENABLED = "enableRocks";
    public static final String ROCKS_FILE_WRITE_ENABLED = "enable_file_write_in_rocks";

    public static final String ROCKS_SERVER_REQUIRED_STATUS = "Rocks Server Required";
    public static final String ROCKS_SERVER_NOT_REQUIRED_STATUS = "Rocks Server Not Required";
    public static final String ROCKS_SERVER_INSTALL_HANDLING_REQUIRED_STATUS = "Rocks Server Install Handling Required";
    public static final String ROCKS_SERVER_REVERT_HANDLING_REQUIRED_STATUS = "Rocks Server Revert Handling Required";

    public static final String ROCKS_FILE_LOCATION = "AGENTFILELOCATION"; //No I18N
    /**
     * Joins parts of a composed key name. Changing it changes the keys built with it, so entries
     * stored under the old form would not be found.
     */
    public static final String ROCKS_KEY_NAME_SEPARATOR = "_"; //No I18N
    public static final String ROCKS_FILENAME = "FILENAME"; //No I18N
    public static final String ROCKS_PROCESS = "PROCESS"; //No I18N
    public static final String ROCKS_INPUT = "INPUT"; //No I18N
    public static final String ROCKS_EXECUTION = "EXECUTION"; //No I18N
    public static final String ROCKS_Q_FILENAME = "ROCKS_Q_FILENAME"; //No I18N
    public static final String ROCKS_INPUT_PRIORITY = "PRIORITY"; //No I18N
    public static final String ROCKS_EXTN_DATA = "EXTN_DATA"; //No I18N
    public static final String PROCESSED_PRIORITY_QUEUE_ROCKS = "PROCESSED_PRIORITY_QUEUE_ROCKS"; //No I18N
    /**
     * Fallback for the ROCKS_MAX_BULK_SIZE property. A value of 1 means one item per bulk.
     */
    public static final Integer DEFAULT_ROCKS_MAX_BULK_SIZE = 1;

    public static final String ROCKS_PERIODIC_BACKUP_SCHEDULER = "RocksPeriodicBackupScheduler"; //No I18N


    /**
     * Dotted property keys for tuning, backup scheduling and logging of the store.
     */
    public static final String ROCKS_MEMORY_MAX = "rocks.memory.maximum"; //No I18N
    public static final String ROCKS_LENGTH_MAX = "rocks.length.maximum";//No 18N
    public static final String ROCKS_MAX_BULK_SIZE = "rocks.maximum.bulk.size";//No 18N
    public static final String ROCKS_PERIODIC_NUMBER_OF_BACKUPS = "rocks.periodic.numberofbackups";//No 18N
    public static final String ROCKS_PERIODIC_BACKUP_LOCATION = "rocks.periodic.backup.location";//No 18N
    public static final String ROCKS_PERIODIC_BACKUP_INTERVAL = "rocks.periodic.backup.interval";//No 18N
    public static final String ROCKS_BACKUP_FAILURE_THRESHOLD = "rocks.backup.failure.threshold";//No 18N
    public static final String ROCKS_OPTIONS_BLOCK_CACHE_SIZE = "rocks.options.blockcachesize";//No 18N
    public static final String ROCKS_OPTIONS_DB_WRITE_BUFFER = "rocks.options.dbwritebuffer";//No 18N
    public static final String ROCKS_OPTIONS_INCREASE_PARALLELISM = "rocks.options.increaseparallelism";//No 18N
    public static final String ROCKS_OPERATION_LOG_INTERVAL = "rocks.operation.log.interval";//No 18N

    /**
     * Keys for reported status and statistics values.
     */
    public static final String NUMBER_OF_DATA_BACKUPS = "numberOfDataBackups";//No 18N
    public static final String LAST_SUCCESSFUL_BACKUP_TIME = "latestSuccessfulBackupTime";//No 18N
    public static final String QUEUE_STORE_SIZE = "queueStoreSize";//No 18N
    public static final String CACHE_STORE_SIZE = "cacheStoreSize";//No 18N
    public static final String CACHE_DB = "CACHE_DB";//No 18N
    public static final String QUEUE_DB = "QUEUE_DB";//No 18N
    public static final String NUMBER_OF_BACKUPS_FAILED = "numberOfRocksBackupsFailed";//No 18N

    public static final String STATUS = "status";//No 18N

    public static final String ROCKS_ENABLED_TIME = "rocksEnabledTime";//No 18N
    public static final String ROCKS_DISABLED_TIME = "rocksDisabledTime";//No 18N
    public static final String ROCKS_ENABLED_BUILD_NUMBER = "rocksEnabledBuildNumber";//No 18N
    public static final String ROCKS_DISABLED_BUILD_NUMBER = "rocksDisabledBuildNumber";//No 18N

    /**
     * Operation names. Most match the constant name, but SERIALIZE and DESERIALIZE hold the short
     * forms "SER" and "DESER".
     */
    public static final String INIT = "INIT";//No 18N
    public static final String HSET = "HSET";//No 18N
    public static final String HGET = "HGET";//No 18N
    public static final String DEL = "DEL";//No 18N
    public static final String HDEL = "HDEL";//No 18N
    public static final String HKEYS = "HKEYS";//No 18N
    public static final String HLEN = "HLEN";//No 18N
    public static final String LLEN = "LLEN";//No 18N
    public static final String RPOP = "RPOP";//No 18N
    public static final String RPUSH = "RPUSH";//No 18N
    public static final String LPUSH = "LPUSH";//No 18N
    public static final String RLO = "RLO";//No 18N
    public static final String GFO = "GFO";//No 18N
    public static final String LRANGE = "LRANGE";//No 18N
    public static final String DELQ = "DELQ";//No 18N
    public static final String SERIALIZE = "SER";//No 18N
    public static final String DESERIALIZE = "DESER";//No 18N
    public static final String CACHE = "CACHE";//No 18N
    public static final String QUEUE = "QUEUE";//No 18N
    /**
     * Placeholder text used where there is no value.
     */
    public static final String NO_VALUE = "-";//No 18N
    /**
     * Ends with a colon and a space so it can sit directly before the message text.
     */
    public static final String TRACE = "TRACE: "; //No I18N
}
