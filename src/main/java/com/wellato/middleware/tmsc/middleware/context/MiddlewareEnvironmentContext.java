package com.wellato.middleware.tmsc.middleware.context;

import com.wellato.middleware.tmsc.dto.TemenosMeteringSvcConnectionDTO;

/**
 * Class to hold the relevant information about the TMS config context of the
 * apps running in the context of Middleware.
 */
public final class MiddlewareEnvironmentContext {

    private final TemenosMeteringSvcConnectionDTO connectionDTO;
    private final String accountId;
    private final String envId;
    private final String appName;

    /**
     * All four values are stored as given; nothing is checked, so any of them may be null and
     * callers must handle that themselves.
     */
    public MiddlewareEnvironmentContext(TemenosMeteringSvcConnectionDTO connectionDTO, String accountId, String envId,
            String appName) {
        this.connectionDTO = connectionDTO;
        this.accountId = accountId;
        this.envId = envId;
        this.appName = appName;
    }

    public TemenosMeteringSvcConnectionDTO getConnectionDTO() {
        return connectionDTO;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getEnvId() {
        return envId;
    }

    public String getAppName() {
        return appName;
    }
}
