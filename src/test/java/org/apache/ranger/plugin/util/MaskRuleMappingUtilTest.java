/*
 * Checks that MaskRuleMappingUtil looks mask infos up by accessMaskRuleId. When two infos share an
 * id, the later one wins. An unknown id gives null, and a null list gives an empty lookup.
 */
package org.apache.ranger.plugin.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.apache.ranger.plugin.model.RangerPolicy.RangerPolicyItemDataMaskInfo;
import org.junit.Test;

public class MaskRuleMappingUtilTest {
    private static RangerPolicyItemDataMaskInfo info(long ruleId) {
        RangerPolicyItemDataMaskInfo info = new RangerPolicyItemDataMaskInfo();
        info.setAccessMaskRuleId(ruleId);
        return info;
    }

    @Test
    public void looksUpRuleByIdWithLaterDuplicateWinning() {
        RangerPolicyItemDataMaskInfo first = info(1L);
        RangerPolicyItemDataMaskInfo second = info(2L);
        RangerPolicyItemDataMaskInfo repeated = info(1L);
        // Ids 1, 2, 1: the second info with id 1 replaces the first, so lookup returns the later
        // object itself, not a copy.
        MaskRuleMappingUtil util = new MaskRuleMappingUtil(Arrays.asList(first, second, repeated));
        assertSame(second, util.getDataMaskInfo(2L));
        assertSame(repeated, util.getDataMaskInfo(1L));
        assertNull(util.getDataMaskInfo(3L));
        assertNull(new MaskRuleMappingUtil(null).getDataMaskInfo(1L));
    }
}
