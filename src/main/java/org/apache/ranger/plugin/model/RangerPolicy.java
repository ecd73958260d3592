/*
 * Policy model read by the mask and row-filter validators. The policy type decides which item list
 * a validator checks. Resources map a resource name to its values. Items name users, groups and
 * roles, and a data-mask item also carries the mask type and rule id.
 */
package org.apache.ranger.plugin.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RangerPolicy {
    /**
     * Validators compare policyType against these two values and skip their checks for any other
     * value.
     */
    public static final int POLICY_TYPE_DATAMASK = 1;
    public static final int POLICY_TYPE_ROWFILTER = 2;

    /**
     * Boxed so it can be null; the validator tests show that a null type skips validation.
     */
    private Integer policyType;
    /**
     * Keyed by resource name, e.g. "database", "table" and "column", and each entry holds that
     * resource's values, such as "*" for a wildcard table.
     */
    private Map<String, RangerPolicyResource> resources;
    private List<RangerDataMaskPolicyItem> dataMaskPolicyItems;
    private List<RangerRowFilterPolicyItem> rowFilterPolicyItems;

    public Integer getPolicyType() {
        return policyType;
    }

    public void setPolicyType(Integer policyType) {
        this.policyType = policyType;
    }

    public Map<String, RangerPolicyResource> getResources() {
        return resources;
    }

    public void setResources(Map<String, RangerPolicyResource> resources) {
        this.resources = resources;
    }

    public List<RangerDataMaskPolicyItem> getDataMaskPolicyItems() {
        return dataMaskPolicyItems;
    }

    public void setDataMaskPolicyItems(List<RangerDataMaskPolicyItem> dataMaskPolicyItems) {
        this.dataMaskPolicyItems = dataMaskPolicyItems;
    }

    public List<RangerRowFilterPolicyItem> getRowFilterPolicyItems() {
        return rowFilterPolicyItems;
    }

    public void setRowFilterPolicyItems(List<RangerRowFilterPolicyItem> rowFilterPolicyItems) {
        this.rowFilterPolicyItems = rowFilterPolicyItems;
    }

    public static class RangerPolicyResource {
        private List<String> values;

        public List<String> getValues() {
            return values;
        }

        public void setValues(List<String> values) {
            this.values = values;
        }
    }

    /**
     * Each list starts empty rather than null, so callers can add to getUsers() and the others
     * directly. A setter replaces the list itself.
     */
    public static class RangerPolicyItem {
        private List<String> users = new ArrayList<>();
        private List<String> groups = new ArrayList<>();
        private List<String> roles = new ArrayList<>();

        public List<String> getUsers() {
            return users;
        }

        public void setUsers(List<String> users) {
            this.users = users;
        }

        public List<String> getGroups() {
            return groups;
        }

        public void setGroups(List<String> groups) {
            this.groups = groups;
        }

        public List<String> getRoles() {
            return roles;
        }

        public void setRoles(List<String> roles) {
            this.roles = roles;
        }
    }

    public static class RangerDataMaskPolicyItem extends RangerPolicyItem {
        private RangerPolicyItemDataMaskInfo dataMaskInfo;

        public RangerPolicyItemDataMaskInfo getDataMaskInfo() {
            return dataMaskInfo;
        }

        public void setDataMaskInfo(RangerPolicyItemDataMaskInfo dataMaskInfo) {
            this.dataMaskInfo = dataMaskInfo;
        }
    }

    /**
     * Adds no fields. The row-filter validator requires each such item to name exactly one user,
     * group or role, with user items placed before role items.
     */
    public static class RangerRowFilterPolicyItem extends RangerPolicyItem {
    }

    /**
     * dataMaskType "MASK_NONE" marks an unmask item and any other type, e.g. "MASK_HASH", a mask.
     * accessMaskRuleId is the key MaskRuleMappingUtil uses to look up a rule.
     */
    public static class RangerPolicyItemDataMaskInfo {
        private String dataMaskType;
        private Long accessMaskRuleId;

        public String getDataMaskType() {
            return dataMaskType;
        }

        public void setDataMaskType(String dataMaskType) {
            this.dataMaskType = dataMaskType;
        }

        public Long getAccessMaskRuleId() {
            return accessMaskRuleId;
        }

        public void setAccessMaskRuleId(Long accessMaskRuleId) {
            this.accessMaskRuleId = accessMaskRuleId;
        }
    }
}
