/*
 * Wraps the metering service's config and count-metric operations around a CommandExecutor that
 * shares one HttpInterface. Each single-DTO method puts its DTO in a one-element list, runs the
 * command, and reduces the result map, keyed by base URL, to one Optional through
 * getSingleOptionalResult. Each list method turns the map into a list through
 * TemenosMeteringDTOUtil. The static predicates split results either by HTTP 200 or by a created
 * registration status, and the flush job uses the first two to log its outcome.
 */
package com.wellato.middleware.tmsc;

import com.wellato.middleware.tmsc.commands.CommandExecutor;
import com.wellato.middleware.tmsc.constants.CommandType;
import com.wellato.middleware.tmsc.constants.MeteringConstants;
import com.wellato.middleware.tmsc.dto.TemenosMeteringDTO;
import com.wellato.middleware.tmsc.util.HttpInterface;
import com.wellato.middleware.tmsc.util.HttpUtility;
import com.wellato.middleware.tmsc.util.MeteringServiceUtilities;
import com.wellato.middleware.tmsc.util.TemenosMeteringDTOUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;

public final class TemenosMeteringSvcClient {

    /**
     * Returned when the input DTO is null or no acceptable result came back; Optional is
     * immutable, so one instance serves all callers.
     */
    private static Optional<TemenosMeteringDTO> nullResult = Optional.empty();
    /**
     * Returned by each list method when MeteringServiceUtilities.isListNonEmpty rejects its input.
     * All callers get this one mutable instance, so a caller that adds to a returned list copies
     * it first, as TemenosMetricsStatsSender does.
     */
    private static List<TemenosMeteringDTO> emptyList = new ArrayList<TemenosMeteringDTO>();
    /**
     * Any status other than HTTP 200 counts as failure, so a 201 or 204 response lands in the
     * failed set.
     */
    private static Predicate<TemenosMeteringDTO> successfulResultFilter = (
            p) -> (p.getHttpResponseStatusCode() == HttpURLConnection.HTTP_OK);
    private static Predicate<TemenosMeteringDTO> failedResultFilter = (
            p) -> (p.getHttpResponseStatusCode() != HttpURLConnection.HTTP_OK);
    /**
     * Registration success is read from the response's status text, compared with STATUS_CREATED
     * ignoring case, regardless of the HTTP code.
     */
    private static Predicate<TemenosMeteringDTO> successfulRegistrationFilter = (
            p) -> (StringUtils.equalsIgnoreCase(p.getResponse().getStatus(), MeteringConstants.STATUS_CREATED));
    private static Predicate<TemenosMeteringDTO> failedRegistrationFilter = (
            p) -> (!StringUtils.equalsIgnoreCase(p.getResponse().getStatus(), MeteringConstants.STATUS_CREATED));

    private Integer batchSize;
    private HttpInterface httpIntf;
    private CommandExecutor commandExecutor;

    public TemenosMeteringSvcClient(Properties properties, Integer batchSize, HttpInterface httpIntf) {
        this.setBatchSize(batchSize);
        // A null httpIntf builds an HttpUtility from the properties; the executor gets this same
        // interface, so any HttpInterface passed here handles every request the executor makes.
        this.httpIntf = (httpIntf == null) ? new HttpUtility(properties) : httpIntf;
        this.commandExecutor = new CommandExecutor(this.httpIntf);

    }

    public TemenosMeteringSvcClient(Properties properties) {
        // NO_BATCHING arrives here as a non-null value, so setBatchSize replaces it with
        // DEFAULT_BATCH_SIZE; only a null argument keeps NO_BATCHING.
        this(properties, MeteringConstants.NO_BATCHING, null);
    }

    public Integer getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(Integer batchSize) {
        // sizes outside 10..1000 (and -1) fall back to 100; null becomes -1
        if (batchSize != null) {
            // The NO_BATCHING check sits inside the non-null branch, so an explicit NO_BATCHING is
            // treated like an out-of-range size. For example, both NO_BATCHING and a size below
            // MINIMUM_BATCH_SIZE become DEFAULT_BATCH_SIZE, while a size inside the range is kept
            // as given.
            batchSize = (batchSize == MeteringConstants.NO_BATCHING || batchSize < MeteringConstants.MINIMUM_BATCH_SIZE
                    || batchSize > MeteringConstants.MAXIMUM_BATCH_SIZE) ? MeteringConstants.DEFAULT_BATCH_SIZE : batchSize;
        } else {
            batchSize = MeteringConstants.NO_BATCHING;
        }

        this.batchSize = batchSize;
    }

    public static Predicate<TemenosMeteringDTO> getSuccessfulResultFilter() {
        return successfulResultFilter;
    }

    public static Predicate<TemenosMeteringDTO> getFailedResultFilter() {
        return failedResultFilter;
    }

    public static Predicate<TemenosMeteringDTO> getSuccessfulRegistrationFilter() {
        return successfulRegistrationFilter;
    }

    public static Predicate<TemenosMeteringDTO> getFailedRegistrationFilter() {
        return failedRegistrationFilter;
    }

    protected Optional<TemenosMeteringDTO> getConfig(TemenosMeteringDTO meteringDTO) {
        // Returns the first HTTP 200 result for the DTO's base URL as it is, without checking the
        // response status text.
        if (meteringDTO != null) {
            List<TemenosMeteringDTO> meteringDTOs = new LinkedList<TemenosMeteringDTO>();
            meteringDTOs.add(meteringDTO);

            Map<String, List<TemenosMeteringDTO>> resultMap = this.commandExecutor.executeCommand(CommandType.GET_APP_METRIC_CONFIG,
                    meteringDTOs, this.batchSize, true);

            return getSingleOptionalResult(meteringDTO, resultMap);
        }

        return nullResult;
    }

    protected List<TemenosMeteringDTO> getConfigs(List<TemenosMeteringDTO> meteringDTOs) {
        if (MeteringServiceUtilities.isListNonEmpty(meteringDTOs)) {
            Map<String, List<TemenosMeteringDTO>> resultMap = this.commandExecutor.executeCommand(
                    CommandType.GET_APP_METRIC_CONFIG, meteringDTOs, this.batchSize, true);

            // The result map is turned into a list with a null filter argument, so callers check
            // the statuses themselves.
            return TemenosMeteringDTOUtil.getResultAsList(resultMap, null);
        }

        return emptyList;
    }

    protected Optional<TemenosMeteringDTO> registerAppConfigMetric(TemenosMeteringDTO meteringDTO) {
        if (meteringDTO != null) {
            List<TemenosMeteringDTO> meteringDTOs = new LinkedList<TemenosMeteringDTO>();
            meteringDTOs.add(meteringDTO);

            Map<String, List<TemenosMeteringDTO>> resultMap = this.commandExecutor.executeCommand(
                    CommandType.CREATE_APP_METRIC_CONFIG, meteringDTOs, this.batchSize, true);

            Optional<TemenosMeteringDTO> registeredConfigResultOptional = getSingleOptionalResult(meteringDTO,
                    resultMap);

            // A registration counts only when the first result for the base URL is HTTP 200 and
            // its status matches STATUS_CREATED; a 200 with any other status text yields empty.
            if (registeredConfigResultOptional.isPresent()) {
                TemenosMeteringDTO registeredConfigResult = registeredConfigResultOptional.get();
                if (successfulRegistrationFilter.test(registeredConfigResult)) {
                    return registeredConfigResultOptional;
                }
            }
        }

        return nullResult;
    }

    /**
     * Unlike the single form, this method applies no registration filter, so callers use
     * getSuccessfulRegistrationFilter or getFailedRegistrationFilter themselves.
     */
    protected List<TemenosMeteringDTO> registerAppConfigMetrics(List<TemenosMeteringDTO> meteringDTOs) {
        if (MeteringServiceUtilities.isListNonEmpty(meteringDTOs)) {
            Map<String, List<TemenosMeteringDTO>> resultMap = this.commandExecutor.executeCommand(
                    CommandType.CREATE_APP_METRIC_CONFIG, meteringDTOs, this.batchSize, true);

            return TemenosMeteringDTOUtil.getResultAsList(resultMap, null);
        }

        return emptyList;
    }

    protected Optional<TemenosMeteringDTO> submitCountMetric(TemenosMeteringDTO meteringDTO) {
        if (meteringDTO != null) {
            List<TemenosMeteringDTO> meteringDTOs = new LinkedList<TemenosMeteringDTO>();
            meteringDTOs.add(meteringDTO);

            Map<String, List<TemenosMeteringDTO>> resultMap = this.commandExecutor.executeCommand(
                    CommandType.SUBMIT_COUNT_METRIC, meteringDTOs, this.batchSize, true);

            Optional<TemenosMeteringDTO> submitMetricOptional = getSingleOptionalResult(meteringDTO, resultMap);

            // The method yields the result only when it is HTTP 200, and empty otherwise.
            if (submitMetricOptional.isPresent()) {
                TemenosMeteringDTO submitMetricResult = submitMetricOptional.get();
                if (successfulResultFilter.test(submitMetricResult)) {
                    return submitMetricOptional;
                }
            }
        }

        return nullResult;
    }

    /**
     * Reached from the periodic flush through TemenosMetricsStatsSender. It passes false as the
     * last executeCommand argument, where the config lookups and registrations pass true.
     */
    protected List<TemenosMeteringDTO> submitCountMetrics(List<TemenosMeteringDTO> meteringDTOs) {
        if (MeteringServiceUtilities.isListNonEmpty(meteringDTOs)) {
            Map<String, List<TemenosMeteringDTO>> resultMap = this.commandExecutor.executeCommand(
                    CommandType.SUBMIT_COUNT_METRIC, meteringDTOs, this.batchSize, false);

            return TemenosMeteringDTOUtil.getResultAsList(resultMap, null);
        }

        return emptyList;
    }

    protected Optional<TemenosMeteringDTO> deleteConfig(TemenosMeteringDTO meteringDTO) {
        if (meteringDTO != null) {
            List<TemenosMeteringDTO> meteringDTOs = new LinkedList<TemenosMeteringDTO>();
            meteringDTOs.add(meteringDTO);

            Map<String, List<TemenosMeteringDTO>> resultMap = this.commandExecutor.executeCommand(
                    CommandType.DELETE_APP_METRIC_CONFIG, meteringDTOs, this.batchSize, false);

            return getSingleOptionalResult(meteringDTO, resultMap);
        }

        return nullResult;
    }

    protected List<TemenosMeteringDTO> deleteConfigs(List<TemenosMeteringDTO> meteringDTOs) {
        if (MeteringServiceUtilities.isListNonEmpty(meteringDTOs)) {
            Map<String, List<TemenosMeteringDTO>> resultMap = this.commandExecutor.executeCommand(
                    CommandType.DELETE_APP_METRIC_CONFIG, meteringDTOs, this.batchSize, false);

            return TemenosMeteringDTOUtil.getResultAsList(resultMap, null);
        }

        return emptyList;
    }

    /**
     * Looks up results by the input DTO's base URL and reads only the first entry. For example, a
     * list of [200 result, 500 result] gives the 200 result, but [500, 200] gives empty, because
     * later entries are never read. A missing key or an empty list also gives empty. resultMap
     * must be non-null.
     */
    private static Optional<TemenosMeteringDTO> getSingleOptionalResult(TemenosMeteringDTO meteringDTO,
            Map<String, List<TemenosMeteringDTO>> resultMap) {
        TemenosMeteringDTO result = null;

        if (resultMap.containsKey(meteringDTO.getMeteringSvcBaseUrl())
                && !resultMap.get(meteringDTO.getMeteringSvcBaseUrl()).isEmpty()) {
            result = resultMap.get(meteringDTO.getMeteringSvcBaseUrl()).get(0);
            if (result.getHttpResponseStatusCode() != HttpURLConnection.HTTP_OK) {
                result = null;
            }
        }

        return Optional.ofNullable(result);
    }
}
