/*
 * Stand-in for the gateway's token client library, which no registry here serves: a plain
 * replacement for a sign-in service. Its provider makes an unsigned JWT (alg "none") whose
 * subject is the current login user's short name and whose issuer is the configured gateway.
 */
package com.cloudera.client.api;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.security.UserGroupInformation;

public class TokenProviderFactory {
    private TokenProviderFactory() {
    }

    public static TokenProvider getTokenProvider(Configuration config) {
        final String gateway = config.get("knox.jwt.client.gateway.address");
        return () -> {
            JsonObject payload = new JsonObject();
            try {
                payload.addProperty("sub", UserGroupInformation.getLoginUser().getShortUserName());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            payload.addProperty("iss", gateway);
            return encode("{\"alg\":\"none\"}") + "." + encode(payload.toString()) + ".";
        };
    }

    private static String encode(String json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }
}
