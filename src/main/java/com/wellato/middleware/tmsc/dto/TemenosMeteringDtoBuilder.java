/*
 * Builds a metering DTO prefilled from the middleware environment. It sets the current UTC date,
 * the service base URL from the connection settings, an app name made from the account and
 * environment ids, and the environment's app name as resource id. Setters return the builder for
 * chaining. build returns the same instance every time, so later setter calls still change it.
 */
package com.wellato.middleware.tmsc.dto;

import com.wellato.middleware.tmsc.constants.MetricType;
import com.wellato.middleware.tmsc.constants.StatisticsType;
import com.wellato.middleware.tmsc.middleware.context.MiddlewareEnvironmentContext;
import com.wellato.middleware.tmsc.util.MeteringServiceUtilities;

public final class TemenosMeteringDtoBuilder {
    /**
     * Example: account "a1" and environment "e2" give the app name "a1_e2_QF".
     */
    private static final String APPLICATION_NAME_FORMAT = "%s_%s_QF";
    private static final String RESOURCE_ID_FORMAT = "%s";
    private static final String METRIC_ID_FORMAT = "%s";

    private MiddlewareEnvironmentContext middlewareEnv;
    private TemenosMeteringDTO meteringDTO;

    public TemenosMeteringDtoBuilder(MiddlewareEnvironmentContext middlewareEnv) {
        this.middlewareEnv = middlewareEnv;
        meteringDTO = new TemenosMeteringDTO();
        meteringDTO.setMeteredDate(MeteringServiceUtilities.getUTCDate(System.currentTimeMillis()));
        // With no environment, the DTO keeps its defaults: "null" as app name and base URL, and no
        // resource id.
        if (middlewareEnv != null) {
            meteringDTO.setMeteringSvcBaseUrl(middlewareEnv.getConnectionDTO().getMeteringSvcBaseUrl());
            final String accountId = middlewareEnv.getAccountId();
            final String envId = middlewareEnv.getEnvId();
            meteringDTO.setAppName(String.format(APPLICATION_NAME_FORMAT, accountId, envId));
            meteringDTO.setResourceId(String.format(RESOURCE_ID_FORMAT, middlewareEnv.getAppName()));
        }
    }

    public TemenosMeteringDtoBuilder setMetricType(MetricType metricType) {
        meteringDTO.setMetricType(metricType);
        return this;
    }

    public TemenosMeteringDtoBuilder setStatisticsType(StatisticsType statisticsType) {
        meteringDTO.setStatisticsType(statisticsType);
        return this;
    }

    public TemenosMeteringDtoBuilder setMetricId(String metricId) {
        // Ignored when there is no environment, so the metric id stays null.
        if (middlewareEnv != null) {
            meteringDTO.setMetricId(String.format(METRIC_ID_FORMAT, metricId));
        }
        return this;
    }

    public TemenosMeteringDtoBuilder setIsIncremental(boolean isIncremental) {
        meteringDTO.setIsIncremental(isIncremental);
        return this;
    }

    public TemenosMeteringDtoBuilder setUsedCount(int usedCount) {
        meteringDTO.setUsedCount(usedCount);
        return this;
    }

    public TemenosMeteringDTO build() {
        return meteringDTO;
    }
}
