/*
 * Declares an access resource that can report a string key to identify it.
 */
package org.apache.ranger.plugin.policyengine;

public interface RangerUniqueResource extends RangerAccessResource {
    String getUniqueKey();
}
