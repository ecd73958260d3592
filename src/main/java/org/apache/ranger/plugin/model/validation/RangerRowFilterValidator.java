/*
 * Validates row-filter policies and leaves other types alone. Each item must name exactly one
 * user, group or role, and no user item may follow a role item; either breach throws a
 * RuntimeException.
 */
package org.apache.ranger.plugin.model.validation;

import org.apache.commons.collections.CollectionUtils;
import org.apache.ranger.plugin.model.RangerPolicy;
import org.apache.ranger.plugin.store.ServiceStore;

public class RangerRowFilterValidator extends RangerValidator {
    public RangerRowFilterValidator(ServiceStore store) {
        super(store);
    }

    public void validate(RangerPolicy policy) throws Exception {
        if(null == policy.getPolicyType() || policy.getPolicyType() != RangerPolicy.POLICY_TYPE_ROWFILTER){
            return;
        }
        checkItemObjectUnique(policy);
        checkUserBeforeRole(policy);
    }

    /**
     * The three list sizes are summed. One user alone gives 1 and passes, while a user plus a
     * group (2) or an empty item (0) fails. A null list throws NullPointerException.
     */
    private void checkItemObjectUnique(RangerPolicy policy){
        for (RangerPolicy.RangerRowFilterPolicyItem item : policy.getRowFilterPolicyItems()){
            if((item.getGroups().size() + item.getUsers().size() + item.getRoles().size()) != 1){
                throw new RuntimeException("rowfilter item must only contain one object");
            }
        }
    }

    /**
     * hasRoleItem stays true once it is set, so any user item after the first role item fails.
     * Group items may appear anywhere.
     */
    private void checkUserBeforeRole(RangerPolicy policy){
        boolean hasRoleItem = false;
        for (RangerPolicy.RangerRowFilterPolicyItem item : policy.getRowFilterPolicyItems()){
            if(CollectionUtils.isNotEmpty(item.getRoles())){
                hasRoleItem = true;
            }
            if(hasRoleItem && CollectionUtils.isNotEmpty(item.getUsers())){
                throw new RuntimeException("rowfilter user item must before the role item");
            }
        }
    }
}
