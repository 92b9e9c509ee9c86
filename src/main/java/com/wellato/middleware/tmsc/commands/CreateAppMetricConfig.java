/*
 * Registers metric configuration by POSTing each metering DTO as JSON to a URL built from its base
 * URL and app name. DTOs are grouped by base URL, and one auth wrapper is made per group. Each
 * input produces one result DTO that carries only the input's id and the HTTP response, filed
 * under its base URL.
 */
package com.wellato.middleware.tmsc.commands;

import static com.wellato.middleware.tmsc.constants.MeteringConstants.CREATE_APP_CONFIG_PATH_TEMPLATE;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.wellato.middleware.tmsc.auth.TmsAuthHttpUtility;
import com.wellato.middleware.tmsc.dto.TemenosMeteringDTO;
import com.wellato.middleware.tmsc.dto.TemenosMeteringSvcResponseDTO;
import com.wellato.middleware.tmsc.util.HttpInterface;
import com.wellato.middleware.tmsc.util.MeteringServiceUtilities;
import com.wellato.middleware.tmsc.util.TemenosMeteringDTOUtil;
import com.wellato.mobilefabric.temenos.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CreateAppMetricConfig extends BaseCommandImplementor {

    private static final Logger LOGGER = Logger.getLogger(CreateAppMetricConfig.class);

    /**
     * This execute method assumes no batching; batching is handled by the caller.
     * @param meteringDTOs
     */
    @Override
    protected Map<String, List<TemenosMeteringDTO>> doExecuteCommand(List<TemenosMeteringDTO> meteringDTOs) {
        Map<String, List<TemenosMeteringDTO>> results = new HashMap<>();

        // Get the base urls and iterate over them
        Map<String, List<TemenosMeteringDTO>> meteringUrlMeteringDTOsListMap = TemenosMeteringDTOUtil.segregateByBaseUrl(meteringDTOs);

        Iterator<String> meteringSvcBaseUrls = meteringUrlMeteringDTOsListMap.keySet().iterator();

        while (meteringSvcBaseUrls.hasNext()) {

            String baseUrl = meteringSvcBaseUrls.next();

            LOGGER.D().debugLog(Logger.T, "Base Url={}", baseUrl);

            // One wrapper per base URL, so its connection settings are looked up once and reused
            // for every DTO in the group.
            TmsAuthHttpUtility authHttpUtility = new TmsAuthHttpUtility(getHttpInterface(), baseUrl);

            List<TemenosMeteringDTO> dtoListOfBaseUrl = meteringUrlMeteringDTOsListMap.get(baseUrl);

            Iterator<TemenosMeteringDTO> dtoListOfBaseUrlIter = dtoListOfBaseUrl.iterator();

            while (dtoListOfBaseUrlIter.hasNext()) {

                TemenosMeteringDTO meteringDTO = dtoListOfBaseUrlIter.next();
                // The result carries just the id and the response; no other fields of the input
                // are copied.
                TemenosMeteringDTO result = new TemenosMeteringDTO();
                result.setId(meteringDTO.getId());

                try {

                    String createAppConfigPath = String.format(CREATE_APP_CONFIG_PATH_TEMPLATE, meteringDTO.getAppName());
                    String createAppConfigUrl = baseUrl + createAppConfigPath;

                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");

                    // The whole input DTO is serialized as the request body, using the shared
                    // mapper.
                    String payloadStr = MeteringServiceUtilities.getMapper().writeValueAsString(meteringDTO);
                    LOGGER.D().debugLog(Logger.T, "Register app config: url={}, payload={}", createAppConfigUrl, payloadStr);

                    // Exceptions from the POST other than JsonProcessingException are not caught
                    // here and propagate out of the whole command.
                    TemenosMeteringSvcResponseDTO httpResponse = authHttpUtility.doPost(createAppConfigUrl, payloadStr, headers);
                    LOGGER.D().debugLog(Logger.T, "Register app config result: url={}, httpResponseCode={}", createAppConfigUrl, httpResponse.getHttpResponseStatusCode());

                    result.setResponse(httpResponse);
                } catch (JsonProcessingException e) {
                    LOGGER.E().errorLog(Logger.T, "{}", e);
                    // When serialization fails, no request is sent and an empty response DTO is
                    // recorded, so the input still gets a result entry.
                    result.setResponse(new TemenosMeteringSvcResponseDTO());
                }

                // Each result is filed under the base URL it was sent to, the same key the
                // grouping above used.
                TemenosMeteringDTOUtil.addDtoToMap(results, baseUrl, result);
            }
        }

        return results;
    }

    /* BEGIN Constructor */

    CreateAppMetricConfig(HttpInterface httpIntf) {
        super(httpIntf);
    }

    /* END Constructor */

}
