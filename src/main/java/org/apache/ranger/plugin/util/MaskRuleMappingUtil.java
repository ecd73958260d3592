/*
 * Indexes data mask info entries by their access mask rule id so a rule's mask info can be found
 * directly. The map is filled once in the constructor from the given list. A null or empty list
 * yields an empty lookup.
 */
package org.apache.ranger.plugin.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.ranger.plugin.model.RangerPolicy;
import org.apache.ranger.plugin.model.RangerPolicy.RangerPolicyItemDataMaskInfo;

public class MaskRuleMappingUtil {
    private final Map<Long, RangerPolicy.RangerPolicyItemDataMaskInfo> maskRuleMappings;

    public MaskRuleMappingUtil(List<RangerPolicyItemDataMaskInfo> rangerPolicyItemDataMaskInfoList){
        maskRuleMappings = new HashMap<>();
        if(CollectionUtils.isNotEmpty(rangerPolicyItemDataMaskInfoList)){
            for(RangerPolicyItemDataMaskInfo rangerPolicyItemDataMaskInfo:rangerPolicyItemDataMaskInfoList){
                // If two entries share a rule id, the later one in the list replaces the earlier.
                maskRuleMappings.put(rangerPolicyItemDataMaskInfo.getAccessMaskRuleId(),rangerPolicyItemDataMaskInfo);
            }
        }
    }

    public RangerPolicyItemDataMaskInfo getDataMaskInfo(Long ruleId){
        // Returns null for an id that has no entry.
        return maskRuleMappings.get(ruleId);
    }
}
