/*
 * Starts a local EasyAccess server on a port the system picks and points an HTTP client at it with
 * the same secret. It then syncs the creation of two tables and prints their owners. Next it reads
 * the mask rule mapping and takes rule 2 from it. Finally it builds a data-mask policy around that
 * rule and runs it through the mask policy validator. The server is stopped whatever happens in
 * between.
 */
import easyaccess.EasyAccessServer;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.ranger.admin.client.EasyAccessHttpClient;
import org.apache.ranger.admin.client.datatype.HiveOperationType;
import org.apache.ranger.admin.client.datatype.SynchronizeRequest;
import org.apache.ranger.plugin.model.RangerPolicy;
import org.apache.ranger.plugin.model.validation.RangerMaskPolicyValidator;
import org.apache.ranger.plugin.util.MaskRuleMappingUtil;

/**
 * Starts the EasyAccess stand-in on a free loopback port, syncs two tables, prints their owners
 * and a mask rule, and validates a data-mask policy that uses that rule.
 */
public class EasyAccessExample {
    public static void main(String[] args) throws Exception {
        // Port 0 asks the system for any free port, and getPort reports the one it got. The client
        // below must send the same secret; the tests show that another secret gets HTTP 401.
        EasyAccessServer server = new EasyAccessServer(0, "example-secret", Paths.get("stubs/easyaccess/mask-rules.json"));
        try {
            EasyAccessHttpClient client = new EasyAccessHttpClient("http://127.0.0.1:" + server.getPort(), "example-secret");
            // Owners are keyed as database.table, so these two syncs are later asked for as
            // "sales.orders" and "sales.customers".
            client.sync(table("orders", "alice"), "hive", HiveOperationType.CREATETABLE);
            client.sync(table("customers", "bob"), "hive", HiveOperationType.CREATETABLE);
            System.out.println("owners: " + client.fetchTableOwner("hive", Arrays.asList("sales.orders", "sales.customers")));

            // getDataMaskInfo returns null for an id that is not in the mapping, as
            // MaskRuleMappingUtilTest shows. The next line would then throw NullPointerException
            // if the rules file had no rule 2.
            RangerPolicy.RangerPolicyItemDataMaskInfo rule = new MaskRuleMappingUtil(client.getMaskRuleMapping()).getDataMaskInfo(2L);
            System.out.println("mask rule 2: " + rule.getDataMaskType());

            RangerPolicy.RangerDataMaskPolicyItem item = new RangerPolicy.RangerDataMaskPolicyItem();
            // The mask validator accepts a masking rule only on the group "public"; naming a user
            // here would make it reject the policy with "mask rule can only on public".
            item.getGroups().add("public");
            item.setDataMaskInfo(rule);
            RangerPolicy.RangerPolicyResource column = new RangerPolicy.RangerPolicyResource();
            column.setValues(Collections.singletonList("card_number"));
            Map<String, RangerPolicy.RangerPolicyResource> resources = new HashMap<>();
            resources.put("column", column);
            RangerPolicy policy = new RangerPolicy();
            policy.setPolicyType(RangerPolicy.POLICY_TYPE_DATAMASK);
            policy.setResources(resources);
            policy.setDataMaskPolicyItems(Collections.singletonList(item));
            try {
                // A null store is enough for these checks. A rejected policy is reported as a
                // RuntimeException whose message names the broken rule, which is printed below.
                new RangerMaskPolicyValidator(null).validate(policy);
                System.out.println("policy valid: mask rule 2 on public for column card_number");
            } catch (RuntimeException e) {
                System.out.println("policy rejected: " + e.getMessage());
            }
        } finally {
            // Runs even when a call above throws, so the server's port is always released.
            server.stop();
        }
    }

    /**
     * Builds a sync request for a table in database "sales"; location is left null.
     */
    private static SynchronizeRequest table(String name, String owner) {
        SynchronizeRequest request = new SynchronizeRequest();
        request.setDatabaseName("sales");
        request.setTableName(name);
        request.setOwner(owner);
        return request;
    }
}
