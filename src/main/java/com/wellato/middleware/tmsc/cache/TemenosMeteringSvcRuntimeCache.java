package com.wellato.middleware.tmsc.cache;

import com.wellato.middleware.tmsc.dto.TemenosMeteringDTO;
import com.wellato.middleware.tmsc.util.MeteringServiceUtilities;
import com.wellato.middleware.tmsc.util.TemenosMeteringDTOUtil;
import com.wellato.mobilefabric.temenos.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps each unique key from TemenosMeteringDTOUtil to one DTO; stored entries are clones, so later
 * changes to the caller's object do not reach the cache.
 */
final class TemenosMeteringSvcRuntimeCache {

    private static final Logger LOGGER = Logger.getLogger(TemenosMeteringSvcRuntimeCache.class);

    private final Map<String, TemenosMeteringDTO> metricsCache;
    private final String cacheName;

    protected TemenosMeteringSvcRuntimeCache(String name) {
        metricsCache = new ConcurrentHashMap<>();
        cacheName = name;
    }

    /**
     * This method tries to add the given meteringDTO's usedCount to the
     * existing usedCount in cache. If no entry exists, it adds a copy of the
     * current meteringDTO to the cache.
     * @param meteringDTO
     */
    protected void addToExistingUsedCount(TemenosMeteringDTO meteringDTO) {
        String uniqueKey = TemenosMeteringDTOUtil.getUniqueKey(meteringDTO);
        LOGGER.D().debugLog(Logger.T, "Add to existing count, cache name={}, key={}", cacheName, uniqueKey);
        // merge runs atomically for the key: the first writer stores a clone, a later one adds its
        // count; for example, a cached 5 plus an incoming 3 gives 8.
        metricsCache.merge(uniqueKey, meteringDTO.clone(), (dto, incoming) -> dto.setUsedCount(dto.getUsedCount() + incoming.getUsedCount()));
    }

    /**
     * This method replaces the cached entry for the given meteringDTO with a
     * copy of it, adding it if no entry exists.
     * @param meteringDTO
     */
    protected void updateExistingCount(TemenosMeteringDTO meteringDTO) {
        String uniqueKey = TemenosMeteringDTOUtil.getUniqueKey(meteringDTO);
        LOGGER.D().debugLog(Logger.T, "Update existing count, cache name={}, key={}", cacheName, uniqueKey);
        metricsCache.put(uniqueKey, meteringDTO.clone());
    }

    protected TemenosMeteringDTO getItemFromCache(String key) {
        return metricsCache.get(key);
    }

    /**
     * Empties the cache and returns what was removed; each entry is returned once even if other
     * threads flush at the same time.
     */
    protected List<TemenosMeteringDTO> flushCacheAsList() {
        LOGGER.D().debugLog(Logger.T, "Cache flush invoked, cache name={}, UTC time={}", cacheName, MeteringServiceUtilities.getUTCDate(System.currentTimeMillis()));
        List<TemenosMeteringDTO> meteringDTOs = new LinkedList<>();
        // Copying the keys first fixes the set to process; entries added during the flush stay
        // cached for the next flush.
        Set<String> keySet = new HashSet<>(metricsCache.keySet());
        keySet.stream().forEach(key -> {
            TemenosMeteringDTO removedObject = metricsCache.remove(key);
            // Null means another thread removed the key after the copy was taken, so nothing is
            // added for it.
            if (removedObject != null) {
                meteringDTOs.add(removedObject);
            }
        });
        return meteringDTOs;
    }

    protected void clear() {
        LOGGER.D().debugLog(Logger.T, "Cache clear invoked, cache name={}", cacheName);
        metricsCache.clear();
    }

    protected String getCacheName() {
        return cacheName;
    }

    protected Map<String, String> getCacheStatus() {
        Map<String, String> map = new HashMap<>();
        map.put("cacheName", cacheName);
        map.put("metricsCacheKeysSize", String.valueOf(metricsCache.size()));
        return map;
    }

}
