/*
 * Runs a command type over a list of metering DTOs, either all at once or in batches. It asks
 * CommandFactory for the implementor. It then either hands over the whole list, or groups the DTOs
 * by base URL and sends each group in consecutive slices of at most batchSize. Every slice's
 * result is folded into one map keyed by base URL.
 */
package com.wellato.middleware.tmsc.commands;

import com.wellato.middleware.tmsc.constants.CommandType;
import com.wellato.middleware.tmsc.constants.MeteringConstants;
import com.wellato.middleware.tmsc.dto.TemenosMeteringDTO;
import com.wellato.middleware.tmsc.util.HttpInterface;
import com.wellato.middleware.tmsc.util.TemenosMeteringDTOUtil;
import com.wellato.mobilefabric.temenos.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class CommandExecutor {

    private static final Logger LOGGER = Logger.getLogger(CommandExecutor.class);

    private final HttpInterface httpIntf;

    public CommandExecutor(HttpInterface httpIntf) {
        this.httpIntf = httpIntf;
    }

    public HttpInterface getHttpInterface() {
        return httpIntf;
    }

    public Map<String, List<TemenosMeteringDTO>> executeCommand(CommandType commandType, List<TemenosMeteringDTO> meteringDTOs, int batchSize, boolean readResponse) {
        // CommandFactory returns null for a null or unmatched type, and the executeCommand calls
        // below then throw NullPointerException.
        BaseCommandImplementor commandImplementor = CommandFactory.getCommandImplementor(commandType, getHttpInterface());
        Map<String, List<TemenosMeteringDTO>> results = null;

        // Process by batching them up based on baseUrls
        if (batchSize == MeteringConstants.NO_BATCHING) {
            // No batching, just process
            LOGGER.D().debugLog(Logger.T, "No Batching. Executing all the given commands. Command size={}", meteringDTOs.size());
            // In this branch the implementor's own map is returned as is.
            results = commandImplementor.executeCommand(meteringDTOs, readResponse);
        } else {
            LOGGER.D().debugLog(Logger.T, "Batching Size={}, Command size={}", batchSize, meteringDTOs.size());
            results = new HashMap<>();

            // Segregate all the metering DTOs on the basis of base urls
            Map<String, List<TemenosMeteringDTO>> baseUrlMap = TemenosMeteringDTOUtil.segregateByBaseUrl(meteringDTOs);

            Iterator<String> baseUrlMapIter = baseUrlMap.keySet().iterator();

            while (baseUrlMapIter.hasNext()) {

                String baseUrl = baseUrlMapIter.next();
                List<TemenosMeteringDTO> baseUrlMeteringDtos = baseUrlMap.get(baseUrl);

                LOGGER.D().debugLog(Logger.T, "Base Url={}, Command size={}", baseUrl, baseUrlMeteringDtos.size());

                // for each, do batch processing
                int meteringDTOsSize = baseUrlMeteringDtos.size();
                Map<String, List<TemenosMeteringDTO>> result;
                int fromIndex = 0;
                // Worked example with batchSize 2 and five DTOs: the slices are [0,2), [2,4) and
                // [4,5). After that fromIndex is 5, toIndex is capped at 5 and the loop stops. An
                // empty group, or a batch size below one other than NO_BATCHING, leaves fromIndex
                // not below toIndex, so nothing is sent for that group.
                int toIndex = fromIndex + batchSize;
                toIndex = (toIndex > meteringDTOsSize) ? meteringDTOsSize : toIndex;

                while (fromIndex < toIndex) {
                    LOGGER.D().debugLog(Logger.T, "Base Url={}, executing commands indexes in the range [{},{})", baseUrl, fromIndex, toIndex);

                    // subList is a view on the group list, not a copy, so the group list must not
                    // be structurally changed while the slice is in use.
                    List<TemenosMeteringDTO> meteringDTOsSubList = baseUrlMeteringDtos.subList(fromIndex, toIndex);

                    result = commandImplementor.executeCommand(meteringDTOsSubList, readResponse);

                    // Each slice's result is folded into the single map created above for this
                    // branch, which is what the method returns.
                    TemenosMeteringDTOUtil.addToMap(results, result);

                    fromIndex = toIndex;
                    toIndex = fromIndex + batchSize;
                    toIndex = (toIndex > meteringDTOsSize) ? meteringDTOsSize : toIndex;
                }
            }
        }

        return results;
    }

}
