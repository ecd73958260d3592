/*
 * Runs EasyAccessHttpClient against a local EasyAccess server started fresh for each test and
 * stopped after it, so the tests share no synced state. The tests cover owner sync and lookup,
 * paging, mask rule mapping, each failure path and connection reuse. The last test swaps in a bare
 * JDK HttpServer that records client ports.
 */
package org.apache.ranger.admin.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;
import easyaccess.EasyAccessServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.InvalidKeyException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ranger.admin.client.datatype.HiveOperationType;
import org.apache.ranger.admin.client.datatype.SynchronizeRequest;
import org.apache.ranger.plugin.model.TableOwnerCount;
import org.apache.ranger.plugin.util.MaskRuleMappingUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EasyAccessHttpClientTest {
    private static final String SECRET = "shared-secret";

    private EasyAccessServer server;
    private String url;

    @Before
    public void startStandIn() throws Exception {
        // Port 0 picks a free port. The rules file supplies the mask rules, with rule 2 of type
        // MASK_HASH.
        server = new EasyAccessServer(0, SECRET, Paths.get("stubs/easyaccess/mask-rules.json"));
        url = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    /**
     * All tables go in db1, so keys read "db1.<name>".
     */
    private static SynchronizeRequest table(String name, String owner) {
        SynchronizeRequest request = new SynchronizeRequest();
        request.setDatabaseName("db1");
        request.setTableName(name);
        request.setOwner(owner);
        return request;
    }

    @Test
    public void syncedOwnersAreFetched() throws Exception {
        EasyAccessHttpClient client = new EasyAccessHttpClient(url, SECRET);
        client.sync(table("t1", "alice"), "hive", HiveOperationType.CREATETABLE);
        client.sync(table("t2", "bob"), "hive", HiveOperationType.CREATETABLE);
        client.sync(table("t3", "carol"), "hive", HiveOperationType.CREATETABLE);
        // Dropping t1 removes it. The lookup then returns only t2, and the repeated "db1.t2"
        // yields a single map entry.
        client.sync(table("t1", null), "hive", HiveOperationType.DROPTABLE);

        assertEquals(Collections.singletonMap("db1.t2", "bob"),
            client.fetchTableOwner("hive", Arrays.asList("db1.t1", "db1.t2", "db1.t2")));
        // With t2 and t3 left, the arguments 1 and 1 return only t3, while the total still counts
        // both tables.
        TableOwnerCount page = client.fetchTableOwners("hive", 1, 1);
        assertEquals(2, page.getTotalCount());
        assertEquals(Collections.singletonMap("db1.t3", "carol"), page.getTableOwners());
    }

    @Test
    public void maskRuleMappingFeedsLookup() throws Exception {
        MaskRuleMappingUtil util = new MaskRuleMappingUtil(new EasyAccessHttpClient(url, SECRET).getMaskRuleMapping());
        assertEquals("MASK_HASH", util.getDataMaskInfo(2L).getDataMaskType());
    }

    @Test
    public void failuresThrow() {
        EasyAccessHttpClient wrongSecret = new EasyAccessHttpClient(url, "other-secret");
        // A secret the server does not share gets HTTP 401, which surfaces as this message.
        assertEquals("call easyaccess HTTP 401", assertThrows(RuntimeException.class,
            () -> wrongSecret.sync(table("t1", "alice"), "hive", HiveOperationType.CREATETABLE)).getMessage());
        // The secret is used as a key, and one this short is rejected with InvalidKeyException.
        assertThrows(InvalidKeyException.class,
            () -> new EasyAccessHttpClient(url, "short").sync(table("t1", "alice"), "hive", HiveOperationType.CREATETABLE));
        // A blank service type draws a reply whose code is 1. The message then names the endpoint
        // path and that code.
        assertEquals("call easyaccess  /api/v1/ranger-plugin/table/owner httpcode:1", assertThrows(RuntimeException.class,
            () -> new EasyAccessHttpClient(url, SECRET).fetchTableOwner(" ", Collections.singletonList("db1.t1"))).getMessage());
    }

    @Test
    public void syncReleasesItsConnection() throws Exception {
        // Each new TCP connection comes from a new client port. One recorded port across two syncs
        // therefore means the first sync's connection was reused, which needs its response to have
        // been fully consumed.
        Set<Integer> clientPorts = ConcurrentHashMap.newKeySet();
        HttpServer counting = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        counting.createContext("/", exchange -> {
            clientPorts.add(exchange.getRemoteAddress().getPort());
            byte[] body = "{\"code\":0,\"result\":null}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        counting.start();
        try {
            EasyAccessHttpClient client = new EasyAccessHttpClient("http://127.0.0.1:" + counting.getAddress().getPort(), SECRET);
            client.sync(table("t1", "alice"), "hive", HiveOperationType.CREATETABLE);
            Thread.sleep(200);
            client.sync(table("t2", "bob"), "hive", HiveOperationType.CREATETABLE);
            assertEquals("the second sync reuses the first one's connection", 1, clientPorts.size());
        } finally {
            // Zero delay stops the server at once, even if an exchange is still open.
            counting.stop(0);
        }
    }
}
