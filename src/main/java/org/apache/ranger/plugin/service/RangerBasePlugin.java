/*
 * Builds its config from the service type, so "hive" gives the property prefix
 * "ranger.plugin.hive".
 */
package org.apache.ranger.plugin.service;

public class RangerBasePlugin {
    private final RangerPluginConfig config;

    public RangerBasePlugin(String serviceType) {
        this.config = new RangerPluginConfig(serviceType);
    }

    public RangerPluginConfig getConfig() {
        return config;
    }
}
