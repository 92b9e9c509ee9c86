/*
 * Sends count metrics to the metering service in batches. The input DTOs are split by metering
 * base URL and then by app name, and each app group is serialized as one SubmitCountDTO and posted
 * once. One TmsAuthHttpUtility is built per base URL and reused for every app under it. Each post
 * yields a summary TemenosMeteringDTO that holds the ids of the batched DTOs and the service
 * response. These summaries are collected into a map keyed by base URL.
 */
package com.wellato.middleware.tmsc.commands;

import static com.wellato.middleware.tmsc.constants.MeteringConstants.ADD_METRIC_DATA_PATH_TEMPLATE;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.wellato.middleware.tmsc.auth.TmsAuthHttpUtility;
import com.wellato.middleware.tmsc.dto.SubmitCountDTO;
import com.wellato.middleware.tmsc.dto.TemenosMeteringDTO;
import com.wellato.middleware.tmsc.dto.TemenosMeteringSvcResponseDTO;
import com.wellato.middleware.tmsc.util.HttpInterface;
import com.wellato.middleware.tmsc.util.MeteringServiceUtilities;
import com.wellato.middleware.tmsc.util.TemenosMeteringDTOUtil;
import com.wellato.mobilefabric.temenos.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public class SubmitCountMetric extends BaseCommandImplementor {
    private static final Logger LOGGER = Logger.getLogger(SubmitCountMetric.class);

    @Override
    protected Map<String, List<TemenosMeteringDTO>> doExecuteCommand(List<TemenosMeteringDTO> meteringDTOs) {
        // Maps each base URL to the summary DTOs of its posted batches, with one summary per app
        // name that was sent.
        Map<String, List<TemenosMeteringDTO>> results = new HashMap<>();
        Map<String, List<TemenosMeteringDTO>> meteringUrlMeteringDTOsListMap =
                TemenosMeteringDTOUtil.segregateByBaseUrl(meteringDTOs);

        for (Iterator<String> meteringSvcBaseUrls =
                meteringUrlMeteringDTOsListMap.keySet().iterator(); meteringSvcBaseUrls.hasNext();) {
            final String baseUrl = meteringSvcBaseUrls.next();
            LOGGER.D().debugLog(Logger.T, "Base Url={}", baseUrl);
            // Built once per base URL, so every app batch sent to the same service shares it.
            TmsAuthHttpUtility authHttpUtility = new TmsAuthHttpUtility(getHttpInterface(), baseUrl);
            List<TemenosMeteringDTO> dtoListOfBaseUrl = meteringUrlMeteringDTOsListMap.get(baseUrl);
            Map<String, List<TemenosMeteringDTO>> appNameDtoListMap =
                    TemenosMeteringDTOUtil.segregateByAppName(dtoListOfBaseUrl);

            for (Iterator<String> appNames =
                    appNameDtoListMap.keySet().iterator(); appNames.hasNext();) {
                String appName = appNames.next();
                LOGGER.D().debugLog(Logger.T, "Base Url={}", baseUrl);
                List<TemenosMeteringDTO> dtoListOfAppName = appNameDtoListMap.get(appName);
                TemenosMeteringDTO result = new TemenosMeteringDTO();
                // Records which input DTOs went into this batch, so a caller can match a summary
                // back to its items, for example through doIdsContain.
                List<String> idList = new LinkedList<String>(
                        dtoListOfAppName.stream().map(p -> p.getId()).collect(Collectors.toList()));
                result.setIds(idList);

                try {
                    SubmitCountDTO payload = new SubmitCountDTO(dtoListOfAppName);
                    // Example: app "a1_e2_QF" gives "metrics/applications/a1_e2_QF/?requestId="
                    // followed by a fresh UUID, so each post carries a distinct request id.
                    String addMetricPath = String.format(ADD_METRIC_DATA_PATH_TEMPLATE, appName, UUID.randomUUID().toString());
                    // Plain concatenation adds no separator, so the base URL must end with "/" for
                    // the path to join correctly.
                    String addAppMetricUrl = baseUrl + addMetricPath;
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    String payloadStr = MeteringServiceUtilities.getMapper().writeValueAsString(payload);

                    LOGGER.D().debugLog(Logger.T, "Submitting count metrics: url={}", addAppMetricUrl);
                    TemenosMeteringSvcResponseDTO httpResponse = authHttpUtility.doPost(addAppMetricUrl,
                            payloadStr, headers);
                    result.setResponse(httpResponse);
                    LOGGER.D().debugLog(Logger.T, "Submitting count metrics result: url={}, httpResponseCode={}", addAppMetricUrl,
                            httpResponse.getHttpResponseStatusCode());
                    // Only reached after doPost returns, so a summary is added only once a
                    // response has been attached.
                    TemenosMeteringDTOUtil.addDtoToMap(results, baseUrl, result);
                } catch (JsonProcessingException e) {
                    LOGGER.E().errorLog(Logger.T, "{}", e);
                    // The placeholder response has status code -1. This summary is not added to
                    // results, so these ids do not appear in the returned map.
                    result.setResponse(new TemenosMeteringSvcResponseDTO());
                }
            }
        }

        return results;
    }

    /**
     * Package-private, so instances can only be created from inside this package.
     */
    SubmitCountMetric(HttpInterface httpIntf) {
        super(httpIntf);
    }

}
