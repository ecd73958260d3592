/*
 * A mutable holder for audit data that pairs an object string with its kind (user, group, role,
 * owner or recursive owner), set and read through plain accessors.
 */
package org.apache.ranger.plugin.audit;

public class AuditExtraInfo {
    private AuthHitObjectType authHitObjectType;
    private String authHitObject;

    public AuthHitObjectType getAuthHitObjectType() {
        return authHitObjectType;
    }

    public void setAuthHitObjectType(AuthHitObjectType authHitObjectType) {
        this.authHitObjectType = authHitObjectType;
    }

    public String getAuthHitObject() {
        return authHitObject;
    }

    public void setAuthHitObject(String authHitObject) {
        this.authHitObject = authHitObject;
    }

    public enum AuthHitObjectType{
        USER,
        GROUP,
        ROLE,
        OWNER,
        RECURSIVE_OWNER;
    }
}
