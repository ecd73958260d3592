/*
 * Fetches a JWT bearer token from a gateway-backed token provider, but only when the process is
 * logged in through Kerberos. The constructor builds the provider once from the Hadoop
 * configuration. retrieve() then checks the login state through UserGroupInformation, refreshing
 * the ticket when needed, and wraps a non-blank token in an Optional, returning empty otherwise.
 */
package org.apache.ranger.plugin.token;

import com.cloudera.client.api.TokenProvider;
import com.cloudera.client.api.TokenProviderFactory;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.security.UserGroupInformation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides utility API to retrieve JWT token from Knox.
 */
public class JwTokenRetrieverKnox implements TokenRetriever<String> {
    private static final Logger LOG = LoggerFactory.getLogger(JwTokenRetrieverKnox.class);

    private static final String CONF_KNOX_GATEWAY = "knox.jwt.client.gateway.address";

    private static final String STR_REQUIRED_CONF_KNOX_GATEWAY_MISSING = "Required config '" + CONF_KNOX_GATEWAY + "' missing. This config is mandatory to initialize JwTokenRetrieverKnox.";

    private final TokenProvider tokenProvider;

    public JwTokenRetrieverKnox(final Configuration config) {
        final String knoxGateway = config.get(CONF_KNOX_GATEWAY);
        // The gateway address is only checked for presence here. A missing key throws
        // NullPointerException with the message above before any provider is built, and the whole
        // configuration is handed to the factory.
        Objects.requireNonNull(knoxGateway, STR_REQUIRED_CONF_KNOX_GATEWAY_MISSING);

        tokenProvider = TokenProviderFactory.getTokenProvider(config);
    }

    @Override
    public Optional<String> retrieve() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("==> JwTokenRetrieverKnox.retrieve()");
        }

        Optional<String> ret = Optional.empty();

        // If the factory returned null, every call returns empty with a warning instead of
        // failing.
        if (Objects.nonNull(tokenProvider)) {
            if (isKerberosAuthenticated()) {
                final String jwt = tokenProvider.getBearerToken();
                // Null or blank tokens count as absent, so callers never receive an empty string.
                if (StringUtils.isNotBlank(jwt)) {
                    ret = Optional.of(jwt);
                }
            } else {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("==>JwTokenRetrieverKnox.retrieve(): Skipping JWT fetch from knox, as required kerberos credentials are missing.");
                }
            }
        } else {
            LOG.warn("==>JwTokenRetrieverKnox.retrieve(): Failed to fetch JWT from knox. Proceeding with available credentials.");
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("<== JwTokenRetrieverKnox.retrieve(): isJwTokenPresent=" + ret.isPresent());
        }

        return ret;
    }

    private boolean isKerberosAuthenticated() {
        boolean isKerberosAuthenticated = false;
        try {
            final UserGroupInformation loggedInUser = UserGroupInformation.getLoginUser();
            final boolean isSecurityEnabled = UserGroupInformation.isSecurityEnabled();
            final boolean hasKerberosCredentials = loggedInUser.hasKerberosCredentials();
            final UserGroupInformation.AuthenticationMethod loggedInUserAuthMethod = loggedInUser.getAuthenticationMethod();

            // All three conditions must hold; for example, security enabled with a SIMPLE
            // authentication method yields false.
            isKerberosAuthenticated = isSecurityEnabled && hasKerberosCredentials && loggedInUserAuthMethod.equals(UserGroupInformation.AuthenticationMethod.KERBEROS);

            // The flag is set before the relogin, so if the refresh throws IOException the method
            // still returns true, while an IOException from the earlier lookups leaves it false.
            if (isKerberosAuthenticated) {
                loggedInUser.checkTGTAndReloginFromKeytab();
            }
        } catch (IOException e) {
            LOG.error("Failed to get authentication details. Exception : {}", e);
        }

        return isKerberosAuthenticated;
    }
}
