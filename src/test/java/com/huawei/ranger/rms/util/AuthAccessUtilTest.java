/*
 * Checks AuthAccessUtil's helpers: decoding permission digits into FsAction, deciding whether a
 * path lies at or under a granted path, matching a caller by user, group or role, reading the
 * cascade switch, and raw prefix matching. Each test pins the edge cases a change must keep.
 */
package com.huawei.ranger.rms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.ranger.rms.hdfs.AuthItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.permission.FsAction;
import org.apache.hadoop.security.UserGroupInformation;
import org.junit.Test;

public class AuthAccessUtilTest {
    @Test
    public void decodesPermissionDigits() {
        // FsAction's declaration order matches the permission bits, so digit 5 (read plus execute)
        // is values()[5], READ_EXECUTE.
        for (int i = 0; i < 8; i++) {
            assertEquals(FsAction.values()[i], AuthAccessUtil.getFsActionByInt(i));
        }
        // Digits outside 0 to 7 give NONE instead of throwing.
        assertEquals(FsAction.NONE, AuthAccessUtil.getFsActionByInt(8));
        assertEquals(FsAction.NONE, AuthAccessUtil.getFsActionByInt(-1));
    }

    @Test
    public void checksPathIsAtOrUnderGrant() {
        // Matching is by whole path component, so "/a/bc" is not under "/a/b", and a trailing
        // slash on the grant is ignored. Scheme and authority are not compared, so an hdfs grant
        // covers an obs path. A null grant and a path containing a space both fail.
        assertTrue(AuthAccessUtil.checkContainsPath("/a/b", "/a/b/c"));
        assertTrue(AuthAccessUtil.checkContainsPath("/a/b/", "/a/b"));
        assertFalse(AuthAccessUtil.checkContainsPath("/a/b", "/a/bc"));
        assertTrue(AuthAccessUtil.checkContainsPath("hdfs://nn:8020/a/b", "obs://bucket/a/b/c"));
        assertFalse(AuthAccessUtil.checkContainsPath(null, "/a/b"));
        assertFalse(AuthAccessUtil.checkContainsPath("/a/b", "/a/b c"));
    }

    @Test
    public void grantsByUserOrGroup() {
        UserGroupInformation bob = UserGroupInformation.createUserForTesting("bob", new String[] {"dev"});
        AuthItem item = new AuthItem();
        // A fresh item has null lists and grants nothing. After that, a match in either the user
        // list or the caller's groups is enough.
        assertFalse(AuthAccessUtil.canAccess(item, bob));
        item.setUsers(Arrays.asList("alice", "bob"));
        assertTrue(AuthAccessUtil.canAccess(item, bob));
        item.setUsers(Collections.singletonList("alice"));
        item.setGroups(Arrays.asList("ops", "dev"));
        assertTrue(AuthAccessUtil.canAccess(item, bob));
        item.setGroups(Collections.singletonList("ops"));
        assertFalse(AuthAccessUtil.canAccess(item, bob));
    }

    @Test
    public void grantsByRole() {
        AuthItem item = new AuthItem();
        // Access needs only one role shared between the item and the caller's set, e.g. "admin".
        assertFalse(AuthAccessUtil.canAccess(item, Collections.singleton("admin")));
        item.setRoles(Arrays.asList("reader", "admin"));
        assertTrue(AuthAccessUtil.canAccess(item, new HashSet<>(Arrays.asList("admin", "x"))));
        assertFalse(AuthAccessUtil.canAccess(item, Collections.singleton("writer")));
    }

    @Test
    public void cascadeAuthorizationIsOnUnlessSetFalse() {
        Configuration conf = new Configuration(false);
        // The cascade switch is on when the key is absent and off only when it is set to false.
        assertTrue(AuthAccessUtil.isOpenCascadeAuthorization(conf));
        conf.setBoolean(RmsConstants.RANGER_AUTHORIZATION_CASCADE_ENABLE, false);
        assertFalse(AuthAccessUtil.isOpenCascadeAuthorization(conf));
    }

    @Test
    public void matchesRawPrefix() {
        // Unlike checkContainsPath, this is a plain string prefix, so "/a" matches "/ab/c". An
        // empty set matches nothing.
        assertTrue(AuthAccessUtil.isMatchPrefix(new HashSet<>(Arrays.asList("/x", "/a")), "/ab/c"));
        assertFalse(AuthAccessUtil.isMatchPrefix(Collections.singleton("/b"), "/ab"));
        assertFalse(AuthAccessUtil.isMatchPrefix(Collections.emptySet(), "/ab"));
    }
}
