/*
 * Keeps metering counts in two in-memory caches, one for incremental and one for non-incremental
 * metrics, and routes each DTO to one of them by its incremental flag. Incremental DTOs add to the
 * cached used count; other DTOs replace the cached entry. Callers later drain a cache by name with
 * flushCacheAsList, and getCacheStatus reports both caches' sizes as JSON.
 */
package com.wellato.middleware.tmsc.cache;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.wellato.middleware.tmsc.dto.TemenosMeteringDTO;
import com.wellato.middleware.tmsc.util.MeteringServiceUtilities;
import com.wellato.mobilefabric.temenos.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TemenosMeteringSvcCacheManager {

    private static final Logger LOGGER = Logger.getLogger(TemenosMeteringSvcCacheManager.class);
    public static final String INCREMENTAL_METRIC_CACHE = "incrementalMetricCache";
    public static final String NON_INCREMENTAL_METRIC_CACHE = "nonIncrementalMetricCache";

    private final Map<String, TemenosMeteringSvcRuntimeCache> caches;

    /**
     * Each call builds a new manager with its own empty caches, so counts are shared only by
     * callers that hold the same instance.
     */
    public static TemenosMeteringSvcCacheManager getCacheManager() {
        return new TemenosMeteringSvcCacheManager();
    }

    public void setUsedCount(TemenosMeteringDTO meteringDTO) {
        if (meteringDTO.isIsIncremental()) {
            getCache(meteringDTO).addToExistingUsedCount(meteringDTO);
        } else {
            getCache(meteringDTO).updateExistingCount(meteringDTO);
        }
    }

    public List<TemenosMeteringDTO> flushCacheAsList(String cacheName) {
        // A name other than the two constants finds no cache and throws NullPointerException here.
        return caches.get(cacheName).flushCacheAsList();
    }

    public void clear() {
        caches.get(INCREMENTAL_METRIC_CACHE).clear();
        caches.get(NON_INCREMENTAL_METRIC_CACHE).clear();
    }

    public String getCacheStatus() {
        Map<String, Map<String, String>> map = new HashMap<>();
        map.put(INCREMENTAL_METRIC_CACHE, caches.get(INCREMENTAL_METRIC_CACHE).getCacheStatus());
        map.put(NON_INCREMENTAL_METRIC_CACHE, caches.get(NON_INCREMENTAL_METRIC_CACHE).getCacheStatus());
        try {
            return MeteringServiceUtilities.getMapper().writeValueAsString(map);
        } catch (JsonProcessingException e) {
            LOGGER.E().errorLog(Logger.T, e.getMessage(), e);
        }
        // Reached only when serialization fails, so callers get an empty JSON object instead of an
        // exception.
        return "{}";
    }

    private TemenosMeteringSvcRuntimeCache getCache(TemenosMeteringDTO meteringDTO) {
        return meteringDTO.isIsIncremental() ? caches.get(INCREMENTAL_METRIC_CACHE) : caches.get(NON_INCREMENTAL_METRIC_CACHE);
    }

    private TemenosMeteringSvcCacheManager() {
        // Only these two keys are ever stored, and the lookups in clear, getCacheStatus and
        // getCache rely on both being present.
        caches = new ConcurrentHashMap<>();
        caches.put(INCREMENTAL_METRIC_CACHE, new TemenosMeteringSvcRuntimeCache(INCREMENTAL_METRIC_CACHE));
        caches.put(NON_INCREMENTAL_METRIC_CACHE, new TemenosMeteringSvcRuntimeCache(NON_INCREMENTAL_METRIC_CACHE));
    }

}
