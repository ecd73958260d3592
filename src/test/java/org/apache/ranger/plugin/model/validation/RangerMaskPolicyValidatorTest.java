/*
 * Checks RangerMaskPolicyValidator. Each policy is built on db1, column c1, with a chosen table
 * and chosen items. An unmask item for a user placed before a mask item on group "public" is
 * accepted. Each broken rule is rejected with its own message, and policies that are not data-mask
 * are not checked.
 */
package org.apache.ranger.plugin.model.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.ranger.plugin.model.RangerPolicy;
import org.apache.ranger.plugin.model.RangerPolicy.RangerDataMaskPolicyItem;
import org.junit.Test;

public class RangerMaskPolicyValidatorTest {
    /**
     * A null store is enough, since none of these checks touch it.
     */
    private final RangerMaskPolicyValidator validator = new RangerMaskPolicyValidator(null);

    /**
     * Either the user or the group may be null, and then that list stays empty.
     */
    private static RangerDataMaskPolicyItem item(String maskType, String user, String group) {
        RangerDataMaskPolicyItem item = new RangerDataMaskPolicyItem();
        RangerPolicy.RangerPolicyItemDataMaskInfo info = new RangerPolicy.RangerPolicyItemDataMaskInfo();
        info.setDataMaskType(maskType);
        item.setDataMaskInfo(info);
        if (user != null) {
            item.getUsers().add(user);
        }
        if (group != null) {
            item.getGroups().add(group);
        }
        return item;
    }

    private static RangerPolicy policy(String table, RangerDataMaskPolicyItem... items) {
        Map<String, RangerPolicy.RangerPolicyResource> resources = new HashMap<>();
        for (String[] res : new String[][] {{"database", "db1"}, {"table", table}, {"column", "c1"}}) {
            RangerPolicy.RangerPolicyResource resource = new RangerPolicy.RangerPolicyResource();
            resource.setValues(Collections.singletonList(res[1]));
            resources.put(res[0], resource);
        }
        RangerPolicy policy = new RangerPolicy();
        policy.setPolicyType(RangerPolicy.POLICY_TYPE_DATAMASK);
        policy.setResources(resources);
        policy.setDataMaskPolicyItems(Arrays.asList(items));
        return policy;
    }

    private void assertRejected(String message, RangerPolicy policy) {
        assertEquals(message, assertThrows(RuntimeException.class, () -> validator.validate(policy)).getMessage());
    }

    @Test
    public void acceptsUnmaskBeforeMaskOnPublic() throws Exception {
        // A wildcard table is allowed when the policy only unmasks.
        validator.validate(policy("t1", item("MASK_NONE", "alice", null), item("MASK_HASH", null, "public")));
        validator.validate(policy("*", item("MASK_NONE", "alice", null)));
    }

    @Test
    public void rejectsEachBrokenRule() {
        // The cases are a mask on table "*", a mask item for a user rather than "public", an
        // unmask placed after a mask, and two unmask items.
        assertRejected("must not have mask rule on wildcard", policy("*", item("MASK_HASH", null, "public")));
        assertRejected("mask rule can only on public", policy("t1", item("MASK_HASH", "bob", null)));
        assertRejected("unmask must prior to mask",
            policy("t1", item("MASK_HASH", null, "public"), item("MASK_NONE", "alice", null)));
        assertRejected("mask rule can only have one item",
            policy("t1", item("MASK_NONE", "alice", null), item("MASK_NONE", "bob", null)));
    }

    @Test
    public void skipsOtherPolicyTypes() throws Exception {
        // This item would fail two mask rules, so the passing calls show that a row-filter type
        // and a null type both skip the checks.
        RangerPolicy policy = policy("*", item("MASK_HASH", "bob", null));
        policy.setPolicyType(RangerPolicy.POLICY_TYPE_ROWFILTER);
        validator.validate(policy);
        policy.setPolicyType(null);
        validator.validate(policy);
    }
}
