/*
 * Holds the process-wide metering state in static fields. init stores the properties and the
 * environment interface, takes the metering service contexts, gets the cache manager and starts a
 * timer that runs the flush job. finish, called with the same environment interface, cancels the
 * timer and clears the cache. Producers, the sender and the flush job read this state through the
 * static getters, and each client handed out is built from the stored properties.
 */
package com.wellato.middleware.tmsc;

import com.wellato.middleware.tmsc.cache.TemenosMeteringSvcCacheManager;
import com.wellato.middleware.tmsc.constants.MeteringConstants;
import com.wellato.middleware.tmsc.dto.TemenosMeteringSvcConnectionDTO;
import com.wellato.middleware.tmsc.middleware.context.MiddlewareEnvironmentContext;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Timer;

import org.apache.commons.lang3.StringUtils;

public final class TemenosMeteringSvcClientManager {

    /**
     * 5 × 60 × 1000 = 300000 ms, used both as the first delay and as the period of the flush job.
     */
    private static final int FIVE_MINS_MILLIS = 300000;

    private static MiddlewareEnvInterface middlewareEnvIntf;
    private static List<MiddlewareEnvironmentContext> middlewareEnvs;
    private static TemenosMeteringSvcCacheManager cacheManager;
    private static Properties properties;
    private static Timer flushJobTimer;
    private static boolean isInitialized = false;

    public static void init(MiddlewareEnvInterface middlewareEnv, Properties props) {
        // Later calls are ignored until finish resets the flag, even when they pass a different
        // environment or different properties.
        if (!isInitialized) {
            properties = props;
            middlewareEnvIntf = middlewareEnv;

            loadEnvs();
            cacheManager = TemenosMeteringSvcCacheManager.getCacheManager();
            startFlushJob();
            isInitialized = true;
        }
    }

    public static void finish(MiddlewareEnvInterface middlewareEnv) {
        // Reference comparison: only the instance that initialised the manager tears it down; any
        // other instance returns without effect.
        if (middlewareEnv != middlewareEnvIntf) {
            return;
        }

        stopFlushJob();
        if (cacheManager != null) {
            cacheManager.clear();
            cacheManager = null;
        }

        properties = null;
        middlewareEnvIntf = null;
        isInitialized = false;
    }

    public static TemenosMeteringSvcCacheManager getCacheManager() {
        return cacheManager;
    }

    public static Optional<TemenosMeteringSvcConnectionDTO> getMiddlewareEnvConnectionDtoByBaseUrl(
            String meteringSvcBaseUrl) {
        TemenosMeteringSvcConnectionDTO connectionDto = null;
        if (middlewareEnvs != null) {
            // Picks the first context whose connection base URL equals the argument;
            // StringUtils.equals matches two nulls, so a null URL finds a context that has no base
            // URL.
            Optional<MiddlewareEnvironmentContext> optionalResult = middlewareEnvs.stream().filter(
                    (p) -> (StringUtils.equals(meteringSvcBaseUrl, p.getConnectionDTO().getMeteringSvcBaseUrl()))).findFirst();

            if (optionalResult.isPresent()) {
                connectionDto = optionalResult.get().getConnectionDTO();
            }
        }

        return Optional.ofNullable(connectionDto);
    }

    public static Properties getProperties() {
        return properties;
    }

    static MiddlewareEnvironmentContext getCurrentContext() {
        if (middlewareEnvIntf != null) {
            return middlewareEnvIntf.getCurrentContext();
        }

        return null;
    }

    public static List<MiddlewareEnvironmentContext> getAllMeteringServices() {
        return middlewareEnvs;
    }

    protected static TemenosMeteringSvcClient getTemenosMeteringSvcClient(int batchSize) {
        // Builds a new client on every call from the stored properties, which are null before init
        // and after finish.
        return new TemenosMeteringSvcClient(properties, batchSize, null);
    }

    private static void loadEnvs() {
        // Starts from an empty list so that lookups work without an environment interface; if the
        // interface is present, its list then replaces this one as returned.
        middlewareEnvs = new LinkedList<>();
        if (middlewareEnvIntf != null) {
            middlewareEnvs = middlewareEnvIntf.getAllMeteringServices();
        }
    }

    private static void startFlushJob() {
        // Cancels any earlier timer first, so a restart never leaves two flush jobs running.
        stopFlushJob();

        // new Timer(String) starts a non-daemon thread, which keeps running until stopFlushJob
        // cancels it.
        flushJobTimer = new Timer(TemenosMeteringCacheFlushJob.class.getSimpleName());

        flushJobTimer.schedule(new TemenosMeteringCacheFlushJob(MeteringConstants.DEFAULT_BATCH_SIZE), FIVE_MINS_MILLIS , FIVE_MINS_MILLIS);
    }

    private static void stopFlushJob() {
        if (flushJobTimer != null) {
            flushJobTimer.cancel();
            flushJobTimer = null;
        }
    }

    private TemenosMeteringSvcClientManager() {
    }
}
