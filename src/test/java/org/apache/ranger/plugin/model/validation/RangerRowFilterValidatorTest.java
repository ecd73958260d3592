/*
 * Checks RangerRowFilterValidator on row-filter policies built from the given items. Each item
 * must name exactly one user, group or role, and user items must come before role items. Any other
 * policy type passes unchecked.
 */
package org.apache.ranger.plugin.model.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.apache.ranger.plugin.model.RangerPolicy;
import org.apache.ranger.plugin.model.RangerPolicy.RangerRowFilterPolicyItem;
import org.junit.Test;

public class RangerRowFilterValidatorTest {
    private final RangerRowFilterValidator validator = new RangerRowFilterValidator(null);

    private static RangerPolicy policy(RangerRowFilterPolicyItem... items) {
        RangerPolicy policy = new RangerPolicy();
        policy.setPolicyType(RangerPolicy.POLICY_TYPE_ROWFILTER);
        policy.setRowFilterPolicyItems(Arrays.asList(items));
        return policy;
    }

    private void assertRejected(String message, RangerPolicy policy) {
        assertEquals(message, assertThrows(RuntimeException.class, () -> validator.validate(policy)).getMessage());
    }

    @Test
    public void acceptsOneObjectPerItemWithUsersFirst() throws Exception {
        // The user, group, role order is accepted, with one object in each item.
        RangerRowFilterPolicyItem user = new RangerRowFilterPolicyItem();
        user.getUsers().add("alice");
        RangerRowFilterPolicyItem group = new RangerRowFilterPolicyItem();
        group.getGroups().add("dev");
        RangerRowFilterPolicyItem role = new RangerRowFilterPolicyItem();
        role.getRoles().add("analyst");
        validator.validate(policy(user, group, role));
    }

    @Test
    public void rejectsEachBrokenRule() {
        // A user and a group in the same item break the one-object rule.
        RangerRowFilterPolicyItem twoObjects = new RangerRowFilterPolicyItem();
        twoObjects.getUsers().add("alice");
        twoObjects.getGroups().add("dev");
        assertRejected("rowfilter item must only contain one object", policy(twoObjects));

        // A role item placed before a user item breaks the ordering rule.
        RangerRowFilterPolicyItem role = new RangerRowFilterPolicyItem();
        role.getRoles().add("analyst");
        RangerRowFilterPolicyItem user = new RangerRowFilterPolicyItem();
        user.getUsers().add("alice");
        assertRejected("rowfilter user item must before the role item", policy(role, user));
    }

    @Test
    public void skipsOtherPolicyTypes() throws Exception {
        // An empty item would fail the one-object rule, so passing shows that a data-mask policy
        // is not checked.
        RangerPolicy policy = policy(new RangerRowFilterPolicyItem());
        policy.setPolicyType(RangerPolicy.POLICY_TYPE_DATAMASK);
        validator.validate(policy);
    }
}
