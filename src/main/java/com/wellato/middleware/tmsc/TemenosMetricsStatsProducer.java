/*
 * Builds a metric DTO from the current environment context. It then either posts the DTO at once
 * through a new client or stores it in the cache manager, for the timer-driven flush to send
 * later.
 */
package com.wellato.middleware.tmsc;

import com.wellato.middleware.tmsc.cache.TemenosMeteringSvcCacheManager;
import com.wellato.middleware.tmsc.constants.MeteringConstants;
import com.wellato.middleware.tmsc.dto.TemenosMeteringDTO;
import com.wellato.middleware.tmsc.dto.TemenosMeteringDtoBuilder;
import com.wellato.middleware.tmsc.middleware.context.MiddlewareEnvironmentContext;
import com.wellato.mobilefabric.temenos.Logger;

import java.util.Optional;

public final class TemenosMetricsStatsProducer {
    private static final Logger LOGGER = Logger.getLogger(TemenosMetricsStatsProducer.class);

    public static Optional<TemenosMeteringDTO> submitMetricToMeteringService(String metricId,
            int metricValue,
            boolean isIncremental,
            boolean isBuffered) {

        // Stays empty when there is no current context, when the metric is buffered, or when the
        // direct post does not return HTTP 200.
        Optional<TemenosMeteringDTO> optionalResult = Optional.empty();
        MiddlewareEnvironmentContext currentEnv = TemenosMeteringSvcClientManager.getCurrentContext();

        // getCurrentContext returns null when no environment interface is registered, and then
        // nothing is built or sent.
        if (currentEnv != null) {
            TemenosMeteringDTO meteringDto = new TemenosMeteringDtoBuilder(currentEnv).setMetricId(metricId)
                    .setUsedCount(metricValue)
                    .setIsIncremental(isIncremental).build();

            LOGGER.D().debugLog(Logger.T, "isBuffered={}, meteringDto={}", isBuffered, meteringDto);

            if (!isBuffered) {
                TemenosMeteringSvcClient tmsc = TemenosMeteringSvcClientManager.getTemenosMeteringSvcClient(MeteringConstants.NO_BATCHING);
                optionalResult = tmsc.submitCountMetric(meteringDto);
                LOGGER.D().debugLog(Logger.T, "direct submission to metering svc result={}", optionalResult);
            } else {
                TemenosMeteringSvcCacheManager cacheManager = TemenosMeteringSvcClientManager.getCacheManager();

                // The cache manager is null before init and after finish; a buffered metric is
                // then dropped without any log entry.
                if (cacheManager != null) {
                    LOGGER.D().debugLog(Logger.T, "submitting metrics to cache.");
                    cacheManager.setUsedCount(meteringDto);
                }
            }
        }

        return optionalResult;
    }

    private TemenosMetricsStatsProducer() {
    }
}
