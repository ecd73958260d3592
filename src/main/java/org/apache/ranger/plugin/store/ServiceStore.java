package org.apache.ranger.plugin.store;

/**
 * Store of service definitions, handed in by a validator's caller.
 */
public interface ServiceStore {
}
