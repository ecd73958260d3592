/*
 * Static helpers for access checks. They turn a number from 0 to 7 into an FsAction using its
 * read, write and execute bits, and test whether one path lies under another by comparing URI path
 * parts. They also decide whether an AuthItem grants access to a user, one of the user's groups or
 * one of a set of roles, read the cascade switch from a Hadoop Configuration, and test a path
 * against a prefix blacklist. The methods share no state and need no call order.
 */
package com.huawei.ranger.rms.util;

import com.huawei.ranger.rms.hdfs.AuthItem;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Set;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.permission.FsAction;
import org.apache.hadoop.security.UserGroupInformation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthAccessUtil {
    private static final Logger LOG = LoggerFactory.getLogger(AuthAccessUtil.class);

    /**
     * Bits are read 4, write 2 and execute 1, so 5 gives READ_EXECUTE and 6 gives READ_WRITE; any
     * value outside 0 to 7 yields NONE instead of failing.
     */
    public static FsAction getFsActionByInt(int access) {
        switch (access) {
            case 0:
                return FsAction.NONE;
            case 1:
                return FsAction.EXECUTE;
            case 2:
                return FsAction.WRITE;
            case 3:
                return FsAction.WRITE_EXECUTE;
            case 4:
                return FsAction.READ;
            case 5:
                return FsAction.READ_EXECUTE;
            case 6:
                return FsAction.READ_WRITE;
            case 7:
                return FsAction.ALL;
            default:
                return FsAction.NONE;
        }
    }

    public static boolean checkContainsPath(String hasAuthPath, String validPath) {
        if (null == hasAuthPath) {
            return false;
        }
        try {
            String path = new URI(hasAuthPath).getPath();
            // A trailing slash is added to both paths so the prefix test works on whole segments:
            // "/a/b/c" is under "/a/b", but "/a/bc" is not, and equal paths match.
            if (!path.endsWith("/")) {
                path += "/";
            }
            String matchPath = new URI(validPath).getPath();
            if (!matchPath.endsWith("/")) {
                matchPath += "/";
            }
            if (!matchPath.startsWith(path)) {
                return false;
            }
            return true;
        } catch (URISyntaxException e) {
            LOG.warn("Input path not parser to uri", e);
            return false;
        }
    }

    /**
     * A null users or groups list is skipped; the user gets access if the short name is listed or
     * if any listed group is one of the user's groups.
     */
    public static boolean canAccess(AuthItem authItem, UserGroupInformation ugi) {
        if (null != authItem.getUsers() && authItem.getUsers().contains(ugi.getShortUserName())) {
            return true;
        }
        if (null != authItem.getGroups()) {
            for (String group : authItem.getGroups()) {
                if (ugi.getGroups().contains(group)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the item's roles are compared; a null role list means no access.
     */
    public static boolean canAccess(AuthItem authItem, Set<String> roles) {
        if (null != authItem.getRoles()) {
            for (String role : authItem.getRoles()) {
                if (roles.contains(role)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isOpenCascadeAuthorization(Configuration conf) {
        // When the key is not set, cascade authorization is on.
        return conf.getBoolean(RmsConstants.RANGER_AUTHORIZATION_CASCADE_ENABLE,
            RmsConstants.RANGER_AUTHORIZATION_CASCADE_ENABLE_DEFAULT);
    }

    /**
     * This is a plain string prefix test with no slash handling, so "/tmp" also matches
     * "/tmpdata"; an empty blacklist matches nothing.
     */
    public static boolean isMatchPrefix(Set<String> blacklist, String path) {
        for (String blackItem : blacklist) {
            if (path.startsWith(blackItem)) {
                return true;
            }
        }
        return false;
    }
}
