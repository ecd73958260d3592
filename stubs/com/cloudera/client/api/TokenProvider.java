/*
 * Stand-in for the gateway's token client library, which no registry here serves: a plain
 * replacement for a sign-in service, not the real client.
 */
package com.cloudera.client.api;

public interface TokenProvider {
    String getBearerToken();
}
