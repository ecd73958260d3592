package org.apache.ranger.plugin.service;

/**
 * Configuration of a plugin; its keys start with "ranger.plugin." and the service type.
 */
public class RangerPluginConfig {
    private final String propertyPrefix;

    public RangerPluginConfig(String serviceType) {
        this.propertyPrefix = "ranger.plugin." + serviceType;
    }

    public String getPropertyPrefix() {
        return propertyPrefix;
    }
}
