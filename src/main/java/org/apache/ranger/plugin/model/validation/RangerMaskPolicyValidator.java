/*
 * Enforces rules on data-mask policies and ignores every other policy type. validate runs four
 * checks in a fixed order, and the first breach throws a RuntimeException. The checks forbid a
 * masking item (any type other than MASK_NONE) on a wildcard database, table or column, and
 * masking items not scoped to the single group public. They also forbid a MASK_NONE item after a
 * masking item and more than one MASK_NONE item. All checks read the same item list and share no
 * state.
 */
package org.apache.ranger.plugin.model.validation;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ranger.plugin.model.RangerPolicy;
import org.apache.ranger.plugin.store.ServiceStore;

public class RangerMaskPolicyValidator extends RangerValidator {
    private static final Log LOG = LogFactory.getLog(RangerMaskPolicyValidator.class);

    public RangerMaskPolicyValidator(ServiceStore store) {
        super(store);
    }

    /**
     * The null check must come first, because comparing with the constant unboxes the policy type.
     */
    public void validate(RangerPolicy policy) throws Exception {
        if (null == policy.getPolicyType() || policy.getPolicyType() != RangerPolicy.POLICY_TYPE_DATAMASK) {
            return;
        }
        //check mask
        checkMaskOnWildcard(policy);
        checkMaskOnPublic(policy);

        //check unmask
        checkUnMaskBeforeMask(policy);
        checkUnMaskItemCount(policy);
    }

    /**
     * Only the first value of each resource is checked. For example, database [sales, *] is not a
     * wildcard, while table [*] together with any masking item throws. Items with null mask info
     * are skipped here.
     */
    private void checkMaskOnWildcard(RangerPolicy policy){
        Map<String, RangerPolicy.RangerPolicyResource> resourcesMap = policy.getResources();
        RangerPolicy.RangerPolicyResource rangerPolicyDatabase = resourcesMap.get("database");
        // A resource that is present but has an empty values list throws IndexOutOfBoundsException
        // at get(0).
        String database = rangerPolicyDatabase != null ? rangerPolicyDatabase.getValues().get(0) : null;
        RangerPolicy.RangerPolicyResource rangerPolicyTable = resourcesMap.get("table");
        String table = rangerPolicyTable != null ? rangerPolicyTable.getValues().get(0) : null;
        RangerPolicy.RangerPolicyResource rangerPolicyColumn = resourcesMap.get("column");
        String column = rangerPolicyColumn != null ? rangerPolicyColumn.getValues().get(0) : null;

        boolean hasWildcard = false;

        if("*".equals(database) || "*".equals(table) || "*".equals(column)){
            hasWildcard = true;
        }

        boolean hasMaskRule = false;
        for (RangerPolicy.RangerDataMaskPolicyItem rangerDataMaskPolicyItem : policy.getDataMaskPolicyItems()){
            if(null != rangerDataMaskPolicyItem.getDataMaskInfo() && !"MASK_NONE".equals(rangerDataMaskPolicyItem.getDataMaskInfo().getDataMaskType())){
                hasMaskRule = true;
                break;
            }
        }

        if(hasWildcard && hasMaskRule){
            throw new RuntimeException("must not have mask rule on wildcard");
        }
    }


    /**
     * Every masking item must have exactly one group, and that group must be public; users and
     * roles are not looked at. A null dataMaskInfo throws NullPointerException here.
     */
    private void checkMaskOnPublic(RangerPolicy policy){
        for (RangerPolicy.RangerDataMaskPolicyItem rangerDataMaskPolicyItem : policy.getDataMaskPolicyItems()){
            boolean hasMaskRule = !"MASK_NONE".equals(rangerDataMaskPolicyItem.getDataMaskInfo().getDataMaskType()) ;
            boolean onlyPublic = null != rangerDataMaskPolicyItem.getGroups() && rangerDataMaskPolicyItem.getGroups().size() == 1 && rangerDataMaskPolicyItem.getGroups().contains("public");
            if(hasMaskRule && !onlyPublic){
                throw new RuntimeException("mask rule can only on public");
            }
        }
    }

    /**
     * hasMaskRule holds the previous item's state, so the first MASK_NONE that follows any masking
     * item always comes right after one and throws. For example, [MASK_NONE, masking, MASK_NONE]
     * fails at the third item.
     */
    private void checkUnMaskBeforeMask(RangerPolicy policy){
        boolean hasMaskRule = false;
        for (RangerPolicy.RangerDataMaskPolicyItem rangerDataMaskPolicyItem : policy.getDataMaskPolicyItems()){
            if(hasMaskRule && "MASK_NONE".equals(rangerDataMaskPolicyItem.getDataMaskInfo().getDataMaskType()) ){
                throw new RuntimeException("unmask must prior to mask");
            }
            hasMaskRule = !"MASK_NONE".equals(rangerDataMaskPolicyItem.getDataMaskInfo().getDataMaskType());
        }
    }

    /**
     * Counts MASK_NONE items across the whole list, whatever their position; two or more throw.
     */
    private void checkUnMaskItemCount(RangerPolicy policy){
        long count = policy.getDataMaskPolicyItems().stream()
                .filter(rangerDataMaskPolicyItem -> "MASK_NONE".equals(rangerDataMaskPolicyItem.getDataMaskInfo().getDataMaskType()))
                .count();
        if(count > 1){
            throw new RuntimeException("mask rule can only have one item");
        }
    }
}
