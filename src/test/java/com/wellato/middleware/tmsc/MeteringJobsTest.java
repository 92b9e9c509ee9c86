/*
 * Runs each metering job end to end over real HTTP. Before each test, a fresh MeteringServiceStub
 * server takes a free loopback port, a one-context TestEnv points at it, and the static client
 * manager is initialised with that env; after each test the manager is finished and the server
 * stopped. Metrics go through the static producer and sender, configs through the manager's
 * client. Expected totals therefore follow that server's rules: an incremental item adds to the
 * day's total, and any other item replaces it. Because the manager is static, each test depends on
 * the init and finish pair to start without another test's cache or properties.
 */
package com.wellato.middleware.tmsc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.wellato.middleware.tmsc.cache.TemenosMeteringSvcCacheManager;
import com.wellato.middleware.tmsc.dto.TemenosMeteringDTO;
import com.wellato.middleware.tmsc.dto.TemenosMeteringDtoBuilder;
import com.wellato.middleware.tmsc.dto.TemenosMeteringSvcConnectionDTO;
import com.wellato.middleware.tmsc.middleware.context.MiddlewareEnvironmentContext;
import com.wellato.stubs.meteringservice.MeteringServiceStub;

import java.util.List;
import java.util.Optional;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * One test a job, through the manager, the client and real HTTP to the metering-service stand-in.
 */
class MeteringJobsTest {

    /**
     * Created for each test and stopped only after the manager is finished.
     */
    private HttpServer server;
    private String baseUrl;
    /**
     * Account acc, environment dev and app App1, with no auth DTO.
     */
    private MiddlewareEnvironmentContext context;
    private TestEnv env;
    /**
     * The same instance reaches init, and the first test expects the manager to hand back this
     * very object.
     */
    private final Properties props = new Properties();

    /** The middleware's side: a current context that the test can clear. */
    static final class TestEnv implements MiddlewareEnvInterface {
        /**
         * Not final, so a test can set it to null to act as a middleware with no context.
         */
        MiddlewareEnvironmentContext current;
        final List<MiddlewareEnvironmentContext> all;

        TestEnv(MiddlewareEnvironmentContext current) {
            this.current = current;
            // List.of rejects null elements, so the constructor needs a non-null context even
            // though current may later be cleared.
            this.all = List.of(current);
        }

        @Override
        public MiddlewareEnvironmentContext getCurrentContext() {
            return current;
        }

        @Override
        public List<MiddlewareEnvironmentContext> getAllMeteringServices() {
            return all;
        }
    }

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the system pick a free port, and the base URL is built from the port
        // actually chosen.
        server = MeteringServiceStub.start(0);
        baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        context = new MiddlewareEnvironmentContext(new TemenosMeteringSvcConnectionDTO(baseUrl, null), "acc", "dev", "App1");
        env = new TestEnv(context);
        props.setProperty("tmsc.http.socket_timeout_seconds", "10");
        // Runs before every test; the first test shows that a later init with another env does not
        // replace this one.
        TemenosMeteringSvcClientManager.init(env, props);
    }

    @AfterEach
    void stop() {
        // Only finishing with the env that init took clears the manager.
        TemenosMeteringSvcClientManager.finish(env);
        server.stop(0);
    }

    private TemenosMeteringSvcClient client() {
        return TemenosMeteringSvcClientManager.getTemenosMeteringSvcClient(-1);
    }

    private TemenosMeteringDTO config(String metricId) {
        // A null metric id gives a DTO that reads or deletes by app rather than by metric.
        return new TemenosMeteringDtoBuilder(context).setMetricId(metricId).build();
    }

    /**
     * Returns the service's running total from the first reply item, or -1 when the Optional is
     * empty, which happens for buffered sends and when there is no current context.
     */
    private static int send(String metricId, int value, boolean isIncremental, boolean isBuffered) {
        return TemenosMetricsStatsProducer.submitMetricToMeteringService(metricId, value, isIncremental, isBuffered)
                .map(r -> r.getResponse().getItems().get(0).getUsedCount()).orElse(-1);
    }

    @Test
    void startAndStopAnswerFromWhatInitTook() {
        TestEnv other = new TestEnv(context);
        TemenosMeteringSvcClientManager.init(other, new Properties());
        assertSame(props, TemenosMeteringSvcClientManager.getProperties());
        assertEquals(List.of(context), TemenosMeteringSvcClientManager.getAllMeteringServices());
        assertTrue(TemenosMeteringSvcClientManager.getMiddlewareEnvConnectionDtoByBaseUrl(baseUrl).isPresent());
        assertFalse(TemenosMeteringSvcClientManager.getMiddlewareEnvConnectionDtoByBaseUrl("http://other/").isPresent());

        TemenosMeteringSvcClientManager.finish(other);
        assertNotNull(TemenosMeteringSvcClientManager.getCacheManager());

        TemenosMeteringSvcClientManager.finish(env);
        // After the matching finish, both the cache manager and the properties are null until the
        // next init.
        assertNull(TemenosMeteringSvcClientManager.getCacheManager());
        assertNull(TemenosMeteringSvcClientManager.getProperties());

        Properties otherProps = new Properties();
        TemenosMeteringSvcClientManager.init(env, otherProps);
        assertSame(otherProps, TemenosMeteringSvcClientManager.getProperties());
        assertNotNull(TemenosMeteringSvcClientManager.getCacheManager());
    }

    @Test
    void sendAtOnceReturnsTheServiceTotal() {
        Optional<TemenosMeteringDTO> result = TemenosMetricsStatsProducer.submitMetricToMeteringService("logins", 2,
                true, false);
        assertEquals(200, result.get().getHttpResponseStatusCode());
        // For context acc/dev/App1, the service sees the application id acc_dev_QF in the path,
        // and the app name arrives as the item's resource id.
        assertEquals("acc_dev_QF", result.get().getResponse().getApplicationId());
        TemenosMeteringDTO total = result.get().getResponse().getItems().get(0);
        assertEquals("App1", total.getResourceId());
        assertEquals(2, total.getUsedCount());
        assertEquals(5, send("logins", 3, true, false));
        assertEquals(4, send("logins", 4, false, false));

        // With no current context, the producer returns an empty Optional.
        env.current = null;
        assertFalse(TemenosMetricsStatsProducer.submitMetricToMeteringService("logins", 1, true, false).isPresent());
    }

    @Test
    void bufferAddsIncrementsAndKeepsTheLastReplacement() {
        // Buffered sends return an empty Optional, so the helper yields -1.
        assertEquals(-1, send("logins", 2, true, true));
        send("logins", 3, true, true);
        send("balance", 10, false, true);
        send("balance", 7, false, true);
        send("users", 1, false, true);

        // The two logins increments merge into one key (2 + 3 = 5). balance and users are two
        // replacement keys, and balance keeps its last value, 7 rather than 10.
        TemenosMeteringSvcCacheManager cache = TemenosMeteringSvcClientManager.getCacheManager();
        // getCacheStatus is a JSON string, so these checks match exact substrings; the status text
        // is the failure message.
        assertTrue(cache.getCacheStatus().contains(
                "\"incrementalMetricCache\":{\"metricsCacheKeysSize\":\"1\""), cache.getCacheStatus());
        assertTrue(cache.getCacheStatus().contains(
                "\"nonIncrementalMetricCache\":{\"metricsCacheKeysSize\":\"2\""), cache.getCacheStatus());
        assertEquals(5, cache.flushCacheAsList(TemenosMeteringSvcCacheManager.INCREMENTAL_METRIC_CACHE).get(0)
                .getUsedCount());
        assertEquals(7, cache.flushCacheAsList(TemenosMeteringSvcCacheManager.NON_INCREMENTAL_METRIC_CACHE).stream()
                .filter(d -> d.getMetricId().equals("balance")).findFirst().get().getUsedCount());
    }

    @Test
    void flushPostsTheBufferAndEmptiesIt() {
        send("logins", 2, true, true);
        send("logins", 3, true, true);
        send("balance", 9, false, true);

        // Two results come back: the incremental logins batch with 2 + 3 = 5, then the replacement
        // balance batch with 9. On an empty buffer, submitData returns an empty list.
        List<TemenosMeteringDTO> results = TemenosMetricsStatsSender.submitData(100);
        assertEquals(2, results.size());
        assertTrue(results.stream().allMatch(TemenosMeteringSvcClient.getSuccessfulResultFilter()));
        assertEquals(5, results.get(0).getResponse().getItems().get(0).getUsedCount());
        assertEquals(9, results.get(1).getResponse().getItems().get(0).getUsedCount());
        assertTrue(TemenosMetricsStatsSender.submitData(100).isEmpty());

        // the timer's task does the same
        send("logins", 4, true, true);
        // Runs the flush job's task directly rather than on a timer. It posts the buffered 4, so
        // the logins total reaches 5 + 4 = 9, and the immediate increment of 1 then gives 10.
        new TemenosMeteringCacheFlushJob(100).run();
        assertTrue(TemenosMetricsStatsSender.submitData(100).isEmpty());
        assertEquals(10, send("logins", 1, true, false));
    }

    @Test
    void registerIsPresentOnlyWhenCreated() {
        // On a fresh server the first config gets id 1 and status CREATED. Registering the same
        // app and metric again gets EXISTS, which the single call turns into an empty Optional.
        Optional<TemenosMeteringDTO> created = client().registerAppConfigMetric(config("logins"));
        assertEquals("CREATED", created.get().getResponse().getStatus());
        assertEquals(1, created.get().getResponse().getConfigId());
        assertFalse(client().registerAppConfigMetric(config("logins")).isPresent());

        // The list call keeps every result in input order, EXISTS ones included.
        List<TemenosMeteringDTO> results = client().registerAppConfigMetrics(List.of(config("logins"), config("balance")));
        assertEquals("EXISTS", results.get(0).getResponse().getStatus());
        assertEquals("CREATED", results.get(1).getResponse().getStatus());
    }

    @Test
    void readReturnsTheConfigsWithTheirItems() {
        // Before any register, the server answers 404 for the app, so getConfig is empty.
        assertFalse(client().getConfig(config(null)).isPresent());
        client().registerAppConfigMetrics(List.of(config("logins"), config("balance")));

        TemenosMeteringDTO result = client().getConfig(config(null)).get();
        // Items come back in registration order, so balance is second with config id 2. Its
        // statistics type D is what the builder put in the DTO, since the server stores the posted
        // body unchanged.
        List<TemenosMeteringDTO> items = result.getResponse().getItems();
        assertEquals(2, items.size());
        assertEquals(2, items.get(1).getConfigId());
        assertEquals("balance", items.get(1).getMetricId());
        assertEquals("D", items.get(1).getStatisticsType());
        assertEquals(1, client().getConfigs(List.of(config(null))).size());
    }

    @Test
    void deleteIsPresentOnlyForAStoredConfig() {
        client().registerAppConfigMetric(config("logins"));
        TemenosMeteringDTO toDelete = config(null);
        toDelete.setConfigId(1);

        // The second delete of id 1 gets 404 and an empty Optional. With no configs left the read
        // is empty too, while deleteConfigs keeps the failed result with its status.
        assertEquals("DELETED", client().deleteConfig(toDelete).get().getResponse().getStatus());
        assertFalse(client().deleteConfig(toDelete).isPresent());
        assertFalse(client().getConfig(config(null)).isPresent());
        assertEquals(404, client().deleteConfigs(List.of(toDelete)).get(0).getHttpResponseStatusCode());
    }
}
