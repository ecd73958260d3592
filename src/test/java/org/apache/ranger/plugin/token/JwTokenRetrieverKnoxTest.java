/*
 * Checks JwTokenRetrieverKnox. A missing gateway address fails construction, simple authentication
 * yields no token, and a Kerberos login yields a three-part JWT naming the user and the gateway.
 * UserGroupInformation holds static login state, so it is reset after each test.
 */
package org.apache.ranger.plugin.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.minikdc.MiniKdc;
import org.apache.hadoop.security.UserGroupInformation;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JwTokenRetrieverKnoxTest {
    private static final String GATEWAY = "knox.jwt.client.gateway.address";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Without this, a Kerberos configuration or login from one test would carry into the next,
     * since UserGroupInformation keeps them statically.
     */
    @After
    public void backToSimpleAuthentication() {
        UserGroupInformation.reset();
        UserGroupInformation.setConfiguration(new Configuration());
    }

    @Test
    public void requiresGatewayAddress() {
        // Construction fails with NullPointerException, and its message names the missing key.
        NullPointerException e = assertThrows(NullPointerException.class, () -> new JwTokenRetrieverKnox(new Configuration()));
        assertTrue(e.getMessage().contains("Required config '" + GATEWAY + "' missing"));
    }

    @Test
    public void noTokenUnderSimpleAuthentication() {
        Configuration conf = new Configuration();
        conf.set(GATEWAY, "https://localhost:8443");
        UserGroupInformation.setConfiguration(conf);
        // Under simple authentication retrieve returns an empty Optional rather than throwing.
        assertFalse(new JwTokenRetrieverKnox(conf).retrieve().isPresent());
    }

    @Test
    public void tokenForKerberosLogin() throws Exception {
        File dir = folder.newFolder();
        // The MiniKdc runs in a temporary folder and is stopped in finally, even when an assertion
        // fails.
        MiniKdc kdc = new MiniKdc(MiniKdc.createConf(), dir);
        kdc.start();
        try {
            File keytab = new File(dir, "alice.keytab");
            kdc.createPrincipal(keytab, "alice");
            Configuration conf = new Configuration();
            conf.set("hadoop.security.authentication", "kerberos");
            conf.set(GATEWAY, "https://localhost:8443");
            UserGroupInformation.setConfiguration(conf);
            UserGroupInformation.loginUserFromKeytab("alice@" + kdc.getRealm(), keytab.getPath());

            // The -1 limit keeps a trailing empty part, so a token with an empty signature still
            // splits into 3 parts.
            String[] jwt = new JwTokenRetrieverKnox(conf).retrieve().get().split("\\.", -1);
            assertEquals(3, jwt.length);
            String payload = new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8);
            // sub is the short user name without the realm, and iss is the configured gateway
            // address.
            assertEquals("{\"sub\":\"alice\",\"iss\":\"https://localhost:8443\"}", payload);
        } finally {
            kdc.stop();
        }
    }
}
