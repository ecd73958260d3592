/*
 * Marker type for an accessed resource; it declares no methods.
 */
package org.apache.ranger.plugin.policyengine;

public interface RangerAccessResource {
}
