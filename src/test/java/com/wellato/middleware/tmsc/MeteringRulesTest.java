/*
 * Pins down, mostly without a running service, the rules that the jobs lean on. These cover how
 * the command executor splits items into batches per base URL, the accepted range of batch sizes,
 * how an HTTP status survives a body that is not JSON, how the cache key groups metrics by day,
 * and how command names are parsed. The concurrent checks run one task on eight threads at once
 * inside a preemptive timeout, so a hang fails the test instead of stalling the run.
 */
package com.wellato.middleware.tmsc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.wellato.middleware.tmsc.cache.TemenosMeteringSvcCacheManager;
import com.wellato.middleware.tmsc.commands.CommandExecutor;
import com.wellato.middleware.tmsc.constants.CommandType;
import com.wellato.middleware.tmsc.dto.TemenosMeteringDTO;
import com.wellato.middleware.tmsc.dto.TemenosMeteringSvcResponseDTO;
import com.wellato.middleware.tmsc.util.HttpInterface;
import com.wellato.middleware.tmsc.util.HttpUtility;
import com.wellato.middleware.tmsc.util.MeteringServiceUtilities;
import com.wellato.middleware.tmsc.util.TemenosMeteringDTOUtil;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

/**
 * The rules and error paths that the jobs rest on.
 */
class MeteringRulesTest {

    /**
     * Fixes the app name, the resource id, a count of 1 and the incremental flag. Only the base
     * URL, metric id and date vary, and together these make up the cache key checked below.
     */
    private static TemenosMeteringDTO dto(String baseUrl, String metricId, String meteredDate) {
        TemenosMeteringDTO dto = new TemenosMeteringDTO();
        dto.setMeteringSvcBaseUrl(baseUrl);
        dto.setAppName("acc_dev_QF");
        dto.setResourceId("App1");
        dto.setMetricId(metricId);
        dto.setMeteredDate(meteredDate);
        dto.setUsedCount(1);
        dto.setIsIncremental(true);
        return dto;
    }

    @Test
    void executorBatchesPerBaseUrlAndKeepsEveryResult() {
        // Synchronized so posts from any thread the executor uses are all kept; it is sorted
        // before the check because post order is not asserted.
        List<String> posted = Collections.synchronizedList(new ArrayList<>());
        HttpInterface recorder = new HttpInterface() {
            public TemenosMeteringSvcResponseDTO doGet(String url, Map<String, String> headers) {
                return null;
            }

            public TemenosMeteringSvcResponseDTO doPost(String url, String payload, Map<String, String> headers) {
                // Records the base URL and the number of parts the payload splits into on
                // "metricId", which is one more than the items posted: 3 items give 4.
                posted.add(url.substring(0, url.indexOf("metrics/")) + payload.split("\"metricId\"").length);
                return new TemenosMeteringSvcResponseDTO(200);
            }

            public TemenosMeteringSvcResponseDTO doDelete(String url, Map<String, String> headers) {
                return null;
            }
        };
        List<TemenosMeteringDTO> dtos = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            dtos.add(dto("http://a/", "m" + i, "2024-01-01 10:00:00"));
        }
        dtos.add(dto("http://b/", "m", "2024-01-01 10:00:00"));

        // With batches of 3, the seven items for the first base URL go out as 3, 3 and 1, and the
        // single item for the second goes alone. Results are grouped by base URL.
        Map<String, List<TemenosMeteringDTO>> results = new CommandExecutor(recorder)
                .executeCommand(CommandType.SUBMIT_COUNT_METRIC, dtos, 3, false);

        // one POST per batch, holding 3, 3 and 1 items (split gives items + 1 parts)
        Collections.sort(posted);
        // After sorting, the batch of 1 for the first base URL (2 parts) comes before its two
        // batches of 3 (4 parts), then the second base URL.
        assertEquals(List.of("http://a/2", "http://a/4", "http://a/4", "http://b/2"), posted);
        assertEquals(3, results.get("http://a/").size());
        // The result ids add up to all seven items, so none is lost in splitting.
        assertEquals(7, results.get("http://a/").stream().mapToInt(r -> r.getIds().size()).sum());
        assertEquals(1, results.get("http://b/").size());
    }

    @Test
    void batchSizeOutsideItsBoundsFallsBackToTheDefault() {
        // 9 is just below the lowest accepted size, so the default 100 applies. 10 and 1000 are
        // kept as set, 1001 falls back to 100, and null gives -1.
        TemenosMeteringSvcClient client = new TemenosMeteringSvcClient(null, 9, null);
        assertEquals(100, client.getBatchSize());
        client.setBatchSize(10);
        assertEquals(10, client.getBatchSize());
        client.setBatchSize(1000);
        assertEquals(1000, client.getBatchSize());
        client.setBatchSize(1001);
        assertEquals(100, client.getBatchSize());
        client.setBatchSize(null);
        assertEquals(-1, client.getBatchSize());
    }

    @Test
    void httpUtilityKeepsTheStatusWhenTheBodyIsNotJson() throws Exception {
        // Answers every path with 503 and a plain-text body.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "service down".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            TemenosMeteringSvcResponseDTO response = new HttpUtility(null)
                    .doGet("http://localhost:" + server.getAddress().getPort() + "/x", new HashMap<>());
            // The status is still read even though the body cannot be parsed as JSON.
            assertEquals(503, response.getHttpResponseStatusCode());
        } finally {
            server.stop(0);
        }
    }

    @Test
    void uniqueKeyCutsTheDateToTheDay() {
        // The key joins base URL, app name, resource id, metric id and metered date with
        // underscores, keeping only the day part of the date. Two times on one day share a key,
        // while the first second of the next day gets a new one.
        String key = TemenosMeteringDTOUtil.getUniqueKey(dto("http://a/", "m", "2024-01-01 10:00:00"));
        assertEquals("http://a/_acc_dev_QF_App1_m_2024-01-01", key);
        assertEquals(key, TemenosMeteringDTOUtil.getUniqueKey(dto("http://a/", "m", "2024-01-01 23:59:59")));
        assertNotEquals(key, TemenosMeteringDTOUtil.getUniqueKey(dto("http://a/", "m", "2024-01-02 00:00:00")));
    }

    @Test
    void commandTypeReadsTheWireStringAndOtherwiseIsInvalid() {
        // Only the hyphenated wire form matches; the enum constant's own name and null both give
        // INVALID_COMMAND rather than throwing.
        assertEquals(CommandType.SUBMIT_COUNT_METRIC, CommandType.fromString("Submit-Count-Metric"));
        assertEquals(CommandType.INVALID_COMMAND, CommandType.fromString("SUBMIT_COUNT_METRIC"));
        assertEquals(CommandType.INVALID_COMMAND, CommandType.fromString(null));
    }

    /**
     * Eight tasks on eight threads, so all can run at once. get rethrows a task's failed assertion
     * inside an ExecutionException, so a failure on any thread fails the test.
     */
    private static void runOnEightThreads(Callable<Void> task) throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(8);
        try {
            List<Future<Void>> futures = new ArrayList<>();
            for (int t = 0; t < 8; t++) {
                futures.add(pool.submit(task));
            }
            for (Future<Void> future : futures) {
                future.get();
            }
        } finally {
            // Called in finally, so the threads are stopped even when a get throws.
            pool.shutdownNow();
        }
    }

    @Test
    void concurrentFirstIncrementsLoseNoCount() {
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
            TemenosMeteringSvcCacheManager cache = TemenosMeteringSvcCacheManager.getCacheManager();
            // Each round uses a new metric id, so all eight setUsedCount calls race to create the
            // same key. Each call adds 1, and any lost update leaves the flushed total below 8.
            for (int round = 0; round < 300; round++) {
                String metricId = "m" + round;
                runOnEightThreads(() -> {
                    cache.setUsedCount(dto("http://a/", metricId, "2024-01-01 10:00:00"));
                    return null;
                });
                List<TemenosMeteringDTO> flushed = cache.flushCacheAsList(TemenosMeteringSvcCacheManager.INCREMENTAL_METRIC_CACHE);
                assertEquals(8, flushed.get(0).getUsedCount(), "round " + round);
            }
        });
    }

    @Test
    void concurrentDateFormattingGivesTheRightDates() {
        long[] millis = new long[64];
        String[] expected = new String[millis.length];
        for (int i = 0; i < millis.length; i++) {
            // The L keeps the product a long; as an int it would overflow from i = 4, since 4 ×
            // 700,000,000 passes 2^31. The steps are 700,000 seconds, about eight days, so the 64
            // instants span more than a year of different dates.
            millis[i] = 1_000_000_000_000L + i * 700_000_000L;
            // Expected strings are computed on one thread before any concurrent call.
            expected[i] = MeteringServiceUtilities.getUTCDate(millis[i]);
        }
        // Pins the single-threaded result for 10^12 ms to a fixed UTC string, so the reference
        // values are themselves checked.
        assertEquals("2001-09-09 01:46:40", expected[0]);
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> runOnEightThreads(() -> {
            for (int n = 0; n < 50_000; n++) {
                // Offsetting by the thread id makes threads format different instants at the same
                // moment.
                int i = (n + (int) Thread.currentThread().getId()) % millis.length;
                assertEquals(expected[i], MeteringServiceUtilities.getUTCDate(millis[i]));
            }
            return null;
        }));
    }
}
