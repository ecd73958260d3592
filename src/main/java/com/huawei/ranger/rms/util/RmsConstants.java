/*
 * Holds the configuration keys and their defaults, along with the names of resource types,
 * plugins, operations and storage types and other fixed strings for the module. It contains only
 * static constants and no behaviour.
 */
package com.huawei.ranger.rms.util;

public class RmsConstants {
    /**
     * RMS module configuration key.
     */
    // metastore scan configuration, default value: 21600 (6 hours)
    public static final String RANGER_SCAN_METASTORE_PERIOD_SECOND = "ranger.ext.rms.scan.metastore.period.second";
    /**
     * The value is in seconds, which suits a key ending in "period.second".
     */
    public static final long RANGER_SCAN_METASTORE_PERIOD_SECOND_DEFAULT = 21600L;
    // metastore authorization configuration, default value: false
    public static final String RANGER_ENABLE_AUTH_OTHER_LOCATION_TABLES = "ranger.ext.rms.enable.auth.other.location.tables";
    public static final boolean RANGER_ENABLE_AUTH_OTHER_LOCATION_TABLES_DEFAULT = false;
    /**
     * Read by AuthAccessUtil.isOpenCascadeAuthorization, which uses the default below when the key
     * is absent.
     */
    public static final String RANGER_AUTHORIZATION_CASCADE_ENABLE = "ranger.ext.authorization.cascade.enable";
    public static final boolean RANGER_AUTHORIZATION_CASCADE_ENABLE_DEFAULT = true;
    /**
     * No default value is defined here for this key or for the policy delete sync period below it.
     */
    public static final String RANGER_AUTHORIZATION_CASCADE_BLACKLIST = "ranger.ext.authorization.cascade.blacklist";
    public static final String RANGER_AUTHORIZATION_CASCADE_POLICY_DELETE_SYNC_PERIOD = "ranger.ext.authorization.cascade.policy.delete.sync.period";

    // metastore resource type
    public static final String RESOURCE_DATABASE = "database";
    public static final String RESOURCE_TABLE = "table";
    public static final String RESOURCE_CATALOG = "catalog";
    public static final String RESOURCE_SCHEMA = "schema";

    // other ranger plugin
    public static final String RANGER_PLUGIN_HIVE = "hive";
    public static final String RANGER_PLUGIN_HETU_ENGINE = "hetuengine";
    public static final String RANGER_PLUGIN_OBS = "obs";

    /**
     * Same text as RANGER_PLUGIN_HIVE, but kept as a separate constant so that the catalog name
     * and the plugin name can change independently.
     */
    public static final String HIVE_CATALOG_NAME = "hive";

    // metastore operation type
    public static final String RESOURCE_CREATE_OPERATION = "create";
    public static final String RESOURCE_DELETE_OPERATION = "delete";
    public static final String RESOURCE_UPDATE_OPERATION = "update";
    public static final String RESOURCE_DOWNLOAD_OPERATION = "download";

    /**
     * The underscores around the name keep it apart from ordinary resource names.
     */
    public static final String HDFS_CASCADE_POLICY = "_HDFS_CASCADE_POLICY_";
    public static final String HDFS_CASCADE_POLICY_FILE = "hdfs_hive_cascade.json";

    // update period (1 hour)
    public static final Long CONSTRAINT_UPDATE_PERIOD_MILLISECOND = 1 * 60 * 60 * 1000L;

    // file location type
    public static final String STORAGE_TYPE_HDFS = "hdfs";
    /**
     * Same text as RANGER_PLUGIN_OBS, but this constant names a location type, not a plugin.
     */
    public static final String STORAGE_TYPE_OBS = "obs";

    /**
     * Object identifiers are kept as dotted strings, so any code that needs them in another form
     * must convert them itself.
     */
    public static final String KERBEROS5_OID = "1.2.840.113554.1.2.2";

    public static final String SPNEGO_OID = "1.3.6.1.5.5.2";

}
