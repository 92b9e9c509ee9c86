/*
 * Drains both metric caches and submits their contents through one client with the caller's batch
 * size. It returns the submission results for the flush job to split by status.
 */
package com.wellato.middleware.tmsc;

import com.wellato.middleware.tmsc.cache.TemenosMeteringSvcCacheManager;
import com.wellato.middleware.tmsc.dto.TemenosMeteringDTO;

import java.util.ArrayList;
import java.util.List;

public final class TemenosMetricsStatsSender {

    public static List<TemenosMeteringDTO> submitData(int batchSize) {
        // Stays null when no cache manager exists, which is the case before init and after finish.
        List<TemenosMeteringDTO> results = null;
        TemenosMeteringSvcCacheManager cacheManager = TemenosMeteringSvcClientManager.getCacheManager();
        if (cacheManager != null) {
            List<TemenosMeteringDTO> submitSessionCountDtos = cacheManager.flushCacheAsList(TemenosMeteringSvcCacheManager.INCREMENTAL_METRIC_CACHE);
            TemenosMeteringSvcClient temenosMeteringSvcClient = TemenosMeteringSvcClientManager
                    .getTemenosMeteringSvcClient(batchSize);

            // copy so the client's shared empty result list is never modified
            results = new ArrayList<>(temenosMeteringSvcClient.submitCountMetrics(submitSessionCountDtos));

            // Incremental metrics go first, then non-incremental ones; an empty flushed list adds
            // nothing, because submitCountMetrics then returns its empty list.
            submitSessionCountDtos = cacheManager.flushCacheAsList(TemenosMeteringSvcCacheManager.NON_INCREMENTAL_METRIC_CACHE);
            results.addAll(temenosMeteringSvcClient.submitCountMetrics(submitSessionCountDtos));
        }

        return results;
    }

    private TemenosMetricsStatsSender() { }

}
