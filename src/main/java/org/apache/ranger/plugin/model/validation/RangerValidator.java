/*
 * Base for policy validators, holding the service store they are built with.
 */
package org.apache.ranger.plugin.model.validation;

import org.apache.ranger.plugin.store.ServiceStore;

public abstract class RangerValidator {
    protected final ServiceStore store;

    protected RangerValidator(ServiceStore store) {
        this.store = store;
    }
}
