/*
 * Fetches metric configuration by sending, for each metering DTO, a GET with a JSON content type
 * to the base URL plus a path built from the DTO's app name. DTOs are grouped by base URL, with
 * one auth wrapper per group. Each input yields a result DTO that holds only its id and the HTTP
 * response.
 */
package com.wellato.middleware.tmsc.commands;

import static com.wellato.middleware.tmsc.constants.MeteringConstants.GET_APP_CONFIG_PATH_TEMPLATE;

import com.wellato.middleware.tmsc.auth.TmsAuthHttpUtility;
import com.wellato.middleware.tmsc.dto.TemenosMeteringDTO;
import com.wellato.middleware.tmsc.dto.TemenosMeteringSvcResponseDTO;
import com.wellato.middleware.tmsc.util.HttpInterface;
import com.wellato.middleware.tmsc.util.TemenosMeteringDTOUtil;
import com.wellato.mobilefabric.temenos.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GetAppMetricConfig extends BaseCommandImplementor {

    private static final Logger LOGGER = Logger.getLogger(GetAppMetricConfig.class);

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

            // One wrapper per base URL keeps the connection lookup to once per group.
            TmsAuthHttpUtility authHttpUtility = new TmsAuthHttpUtility(getHttpInterface(), baseUrl);

            List<TemenosMeteringDTO> dtoListOfBaseUrl = meteringUrlMeteringDTOsListMap.get(baseUrl);

            Iterator<TemenosMeteringDTO> dtoListOfBaseUrlIter = dtoListOfBaseUrl.iterator();

            while (dtoListOfBaseUrlIter.hasNext()) {

                TemenosMeteringDTO meteringDTO = dtoListOfBaseUrlIter.next();

                // The path is built from the app name alone, so two DTOs with the same app name
                // and base URL send identical requests.
                String getAppConfigPath = String.format(GET_APP_CONFIG_PATH_TEMPLATE, meteringDTO.getAppName());
                String getAppConfigUrl = baseUrl + getAppConfigPath;

                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");

                LOGGER.D().debugLog(Logger.T, "Get app config: url={}", getAppConfigUrl);

                // Failures from the GET are not caught, so they leave this method and discard the
                // results gathered for earlier DTOs.
                TemenosMeteringSvcResponseDTO httpResponse = authHttpUtility.doGet(getAppConfigUrl, headers);

                LOGGER.D().debugLog(Logger.T, "Get app config result: url={}, httpResponseCode={}", getAppConfigUrl, httpResponse.getHttpResponseStatusCode());

                // The response is stored without its status being checked, so error responses also
                // become results.
                TemenosMeteringDTO result = new TemenosMeteringDTO();
                result.setId(meteringDTO.getId());
                result.setResponse(httpResponse);

                // Each result is added under its base URL in the returned map.
                TemenosMeteringDTOUtil.addDtoToMap(results, baseUrl, result);
            }
        }

        return results;
    }

    /* BEGIN Constructor */

    GetAppMetricConfig(HttpInterface httpIntf) {
        super(httpIntf);
    }

    /* END Constructor */

}
