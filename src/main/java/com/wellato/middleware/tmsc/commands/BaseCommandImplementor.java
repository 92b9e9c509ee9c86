package com.wellato.middleware.tmsc.commands;

import com.wellato.middleware.tmsc.dto.TemenosMeteringDTO;
import com.wellato.middleware.tmsc.util.HttpInterface;

import java.util.List;
import java.util.Map;

/**
 * Base for the command types; it holds the HttpInterface that subclasses reach through
 * getHttpInterface.
 */
public abstract class BaseCommandImplementor {

    private final HttpInterface httpIntf;

    BaseCommandImplementor(HttpInterface httpIntf) {
        this.httpIntf = httpIntf;
    }

    /**
     * Final execute command that internally invokes doExecuteCommand abstract method.
     * @param meteringDTOs
     * @param readResponse
     */
    public final Map<String, List<TemenosMeteringDTO>> executeCommand(List<TemenosMeteringDTO> meteringDTOs, boolean readResponse) {
        // readResponse is accepted but not passed on, so doExecuteCommand behaves the same for
        // either value.
        return doExecuteCommand(meteringDTOs);
    }

    protected HttpInterface getHttpInterface() {
        return httpIntf;
    }

    /* BEGIN Abstract methods */

    /**
     * This is the mandatory method that needs to be overridden by all Implementors
     * This execute method assumes no batching. Batching needs to be handled by the
     * calling method. The implementor will have to take care of handling the segregation
     * of the list of meteringDTOs as per the base urls.
     * @param meteringDTOs
     */
    protected abstract Map<String, List<TemenosMeteringDTO>> doExecuteCommand(List<TemenosMeteringDTO> meteringDTOs);

    /* END Abstract methods */

}
