/*
 * Acts as the middleware that hosts the metering client and runs each client job once against the
 * service at the base URL from the first argument. Two app contexts share one connection. The run
 * registers, reads and later deletes app metric configs through the client, sends count metrics at
 * once under each context, buffers increments and replacements, then flushes the buffer and prints
 * the service totals. The submit calls take no context, so main switches the shared current field
 * before each run of them. The manager must be initialised before the client or producer is used,
 * and finished with the same middleware at the end.
 */
package com.wellato.middleware.tmsc;

import com.wellato.middleware.tmsc.auth.TemenosMeteringAuthDTO;
import com.wellato.middleware.tmsc.dto.TemenosMeteringDTO;
import com.wellato.middleware.tmsc.dto.TemenosMeteringDtoBuilder;
import com.wellato.middleware.tmsc.dto.TemenosMeteringSvcConnectionDTO;
import com.wellato.middleware.tmsc.middleware.context.MiddlewareEnvironmentContext;
import com.wellato.middleware.tmsc.util.TemenosMeteringDTOUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

/**
 * The library's start: plays the middleware that embeds the client, with two app contexts on the
 * metering service whose base URL is the argument, and runs every job against it.
 */
public final class MeteringClientExample implements MiddlewareEnvInterface {

    /**
     * Both contexts, in the order getAllMeteringServices reports them; the first one starts as
     * current.
     */
    private final List<MiddlewareEnvironmentContext> contexts;
    /**
     * Not final: main reassigns it between submit runs, and getCurrentContext answers with
     * whatever it holds when asked.
     */
    private MiddlewareEnvironmentContext current;

    /**
     * Needs at least one context, since get(0) throws IndexOutOfBoundsException on an empty list.
     */
    private MeteringClientExample(List<MiddlewareEnvironmentContext> contexts) {
        this.contexts = contexts;
        this.current = contexts.get(0);
    }

    @Override
    public MiddlewareEnvironmentContext getCurrentContext() {
        return current;
    }

    @Override
    public List<MiddlewareEnvironmentContext> getAllMeteringServices() {
        return contexts;
    }

    public static void main(String[] args) {
        // Without an argument, a default local base URL is used.
        String baseUrl = (args.length > 0) ? args[0] : "http://localhost:8089/";
        // One connection serves both contexts, so every job below goes to the same base URL.
        TemenosMeteringSvcConnectionDTO connection = new TemenosMeteringSvcConnectionDTO(baseUrl,
                new TemenosMeteringAuthDTO());
        MiddlewareEnvironmentContext retail = new MiddlewareEnvironmentContext(connection, "acme", "prod", "RetailApp");
        MiddlewareEnvironmentContext wealth = new MiddlewareEnvironmentContext(connection, "globex", "uat", "WealthApp");
        MeteringClientExample middleware = new MeteringClientExample(List.of(retail, wealth));

        // These timeouts, in seconds, go to the manager through init.
        Properties props = new Properties();
        props.setProperty("tmsc.http.connection_request_timeout_seconds", "5");
        props.setProperty("tmsc.http.connect_timeout_seconds", "5");
        props.setProperty("tmsc.http.socket_timeout_seconds", "10");
        TemenosMeteringSvcClientManager.init(middleware, props);
        TemenosMeteringSvcClient client = TemenosMeteringSvcClientManager.getTemenosMeteringSvcClient(-1);

        System.out.println("== register app metric configs");
        // Copied into an ArrayList so the single registration below can be added to it.
        List<TemenosMeteringDTO> registered = new ArrayList<>(client.registerAppConfigMetrics(
                List.of(config(retail, "logins"), config(wealth, "logins"))));
        // The Optional is present only when the service created the config, so a repeat adds
        // nothing to the list.
        client.registerAppConfigMetric(config(retail, "transfers")).ifPresent(registered::add);
        registered.forEach(r -> System.out.println(r.getResponse().getApplicationId() + " configId="
                + r.getResponse().getConfigId() + " " + r.getResponse().getStatus()));
        // logins is already registered for RetailApp, so this prints an empty Optional.
        System.out.println("again: " + client.registerAppConfigMetric(config(retail, "logins")));

        System.out.println("== read app metric configs");
        // A null metric id asks for all configs of the app; getConfig is empty when the app has
        // none.
        client.getConfig(config(retail, null)).ifPresent(MeteringClientExample::printItems);
        client.getConfigs(List.of(config(retail, null), config(wealth, null)))
                .forEach(MeteringClientExample::printItems);

        System.out.println("== send a count metric at once");
        for (MiddlewareEnvironmentContext context : middleware.contexts) {
            // The submit takes its app from current, so current must be set first.
            middleware.current = context;
            // Incremental and not buffered, so it is posted at once and the result carries the
            // HTTP status; it is empty when there is no current context.
            Optional<TemenosMeteringDTO> sent = TemenosMetricsStatsProducer.submitMetricToMeteringService("logins", 1,
                    true, false);
            System.out.println(context.getAppName() + ": " + sent.map(r -> "HTTP " + r.getHttpResponseStatusCode())
                    .orElse("empty"));
        }

        System.out.println("== buffer count metrics");
        middleware.current = retail;
        // Buffered submits return nothing and only fill the cache. Increments add up (RetailApp
        // logins 2 + 3 = 5), while non-incremental values keep the last one (balance 12);
        // WealthApp gets logins 10 and balance 7.
        TemenosMetricsStatsProducer.submitMetricToMeteringService("logins", 2, true, true);
        TemenosMetricsStatsProducer.submitMetricToMeteringService("logins", 3, true, true);
        TemenosMetricsStatsProducer.submitMetricToMeteringService("balance", 10, false, true);
        TemenosMetricsStatsProducer.submitMetricToMeteringService("balance", 12, false, true);
        middleware.current = wealth;
        TemenosMetricsStatsProducer.submitMetricToMeteringService("logins", 5, true, true);
        TemenosMetricsStatsProducer.submitMetricToMeteringService("logins", 5, true, true);
        TemenosMetricsStatsProducer.submitMetricToMeteringService("balance", 7, false, true);
        System.out.println(TemenosMeteringSvcClientManager.getCacheManager().getCacheStatus());

        System.out.println("== flush the buffer");
        // Posts everything buffered and returns one result per request; afterwards the buffer is
        // empty.
        List<TemenosMeteringDTO> flushed = TemenosMetricsStatsSender.submitData(100);
        // Against a fresh MeteringServiceStub server on the same day, the totals include the
        // earlier immediate sends: RetailApp logins 1 + 5 = 6 and WealthApp logins 1 + 10 = 11,
        // while balance is replaced by 12 and 7.
        TemenosMeteringDTOUtil.getFilteredList(flushed, TemenosMeteringSvcClient.getSuccessfulResultFilter())
                .forEach(r -> {
                    // getIds holds the buffered items that this one request carried.
                    System.out.print("posted items=" + r.getIds().size() + ", service totals:");
                    r.getResponse().getItems().forEach(i -> System.out.print(" " + i.getAppName() + "/"
                            + i.getMetricId() + "=" + i.getUsedCount()));
                    System.out.println();
                });
        System.out.println("failed: " + TemenosMeteringDTOUtil.getFilteredList(flushed,
                TemenosMeteringSvcClient.getFailedResultFilter()).size());
        // Printed again to show that the flush emptied the cache.
        System.out.println(TemenosMeteringSvcClientManager.getCacheManager().getCacheStatus());

        System.out.println("== delete app metric configs");
        List<TemenosMeteringDTO> toDelete = new ArrayList<>();
        // Each delete DTO carries the config id that its registration returned.
        registered.forEach(r -> toDelete.add(config(retail, null, r.getResponse().getConfigId())));
        client.deleteConfigs(toDelete).forEach(r -> System.out.println("configId=" + r.getResponse().getConfigId()
                + " " + r.getResponse().getStatus()));
        // 9999 is taken to be unknown to the service, so the delete finds nothing and prints an
        // empty Optional.
        System.out.println("unknown: " + client.deleteConfig(config(retail, null, 9999)));

        // Must be the middleware given to init; the job tests show that finishing with another one
        // leaves the manager running.
        TemenosMeteringSvcClientManager.finish(middleware);
    }

    /**
     * The builder fills the app fields from the context; a null metricId gives a DTO that reads
     * all of the app's configs.
     */
    private static TemenosMeteringDTO config(MiddlewareEnvironmentContext context, String metricId) {
        TemenosMeteringDTO dto = new TemenosMeteringDtoBuilder(context).setMetricId(metricId).build();
        dto.setDescription(metricId + " of " + context.getAppName());
        return dto;
    }

    private static TemenosMeteringDTO config(MiddlewareEnvironmentContext context, String metricId, int configId) {
        TemenosMeteringDTO dto = config(context, metricId);
        dto.setConfigId(configId);
        return dto;
    }

    private static void printItems(TemenosMeteringDTO result) {
        System.out.print(result.getResponse().getApplicationId() + ":");
        result.getResponse().getItems().forEach(i -> System.out.print(" configId=" + i.getConfigId() + " "
                + i.getResourceId() + "/" + i.getMetricId() + " " + i.getMetricType() + "/" + i.getStatisticsType()));
        System.out.println();
    }
}
