/*
 * Deletes metric configurations by sending, for each metering DTO, a DELETE to the base URL plus a
 * path built from the DTO's config id. DTOs are grouped by base URL, with one auth wrapper per
 * group. Each input yields a result DTO that holds its id and the HTTP response, filed under that
 * base URL.
 */
package com.wellato.middleware.tmsc.commands;

import static com.wellato.middleware.tmsc.constants.MeteringConstants.DELETE_APP_CONFIG_PATH_TEMPLATE;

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

public class DeleteAppMetricConfig extends BaseCommandImplementor {

    private static final Logger LOGGER = Logger.getLogger(DeleteAppMetricConfig.class);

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

            // Built once per base URL, so the connection lookup happens once for all of the
            // group's DTOs.
            TmsAuthHttpUtility authHttpUtility = new TmsAuthHttpUtility(getHttpInterface(), baseUrl);

            List<TemenosMeteringDTO> dtoListOfBaseUrl = meteringUrlMeteringDTOsListMap.get(baseUrl);

            Iterator<TemenosMeteringDTO> dtoListOfBaseUrlIter = dtoListOfBaseUrl.iterator();

            while (dtoListOfBaseUrlIter.hasNext()) {

                TemenosMeteringDTO meteringDTO = dtoListOfBaseUrlIter.next();

                // The path is keyed by config id, not by app name as in the get and create
                // commands, so each input must already carry a config id.
                String deleteAppConfigPath = String.format(DELETE_APP_CONFIG_PATH_TEMPLATE, meteringDTO.getConfigId());
                String deleteAppConfigUrl = baseUrl + deleteAppConfigPath;

                LOGGER.D().debugLog(Logger.T, "Delete app config: url={}", deleteAppConfigPath);

                Map<String, String> headers = new HashMap<>();
                // An empty mutable map is passed so the wrapper's header hook can add to it. No
                // exception is caught here, so a failure in the DELETE leaves this method, and the
                // results gathered so far are not returned.
                TemenosMeteringSvcResponseDTO httpResponse = authHttpUtility.doDelete(deleteAppConfigUrl, headers);

                LOGGER.D().debugLog(Logger.T, "Delete app config result: url={}, httpResponseCode={}", deleteAppConfigPath, httpResponse.getHttpResponseStatusCode());

                TemenosMeteringDTO result = new TemenosMeteringDTO();
                result.setId(meteringDTO.getId());
                result.setResponse(httpResponse);

                // Each result is added under its base URL in the map returned to the caller.
                TemenosMeteringDTOUtil.addDtoToMap(results, baseUrl, result);
            }
        }

        return results;
    }

    /* BEGIN Constructor */

    DeleteAppMetricConfig(HttpInterface httpIntf) {
        super(httpIntf);
    }

    /* END Constructor */

}
