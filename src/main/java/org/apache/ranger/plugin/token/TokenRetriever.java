/*
 * Supplies a token when one can be had, or an empty Optional, as under simple authentication.
 */
package org.apache.ranger.plugin.token;

import java.util.Optional;

public interface TokenRetriever<T> {
    Optional<T> retrieve();
}
