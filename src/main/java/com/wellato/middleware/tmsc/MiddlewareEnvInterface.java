/*
 * Gives the client manager the current environment context and the list of metering service
 * contexts it loads.
 */
package com.wellato.middleware.tmsc;

import com.wellato.middleware.tmsc.middleware.context.MiddlewareEnvironmentContext;

import java.util.List;

public interface MiddlewareEnvInterface {
    public MiddlewareEnvironmentContext getCurrentContext();

    public List<MiddlewareEnvironmentContext> getAllMeteringServices();
}
