/*
 * Timer task that flushes buffered metrics through TemenosMetricsStatsSender using a fixed batch
 * size. It then logs the successful and failed submissions separately, using the client's HTTP 200
 * filters.
 */
package com.wellato.middleware.tmsc;

import com.wellato.middleware.tmsc.dto.TemenosMeteringDTO;
import com.wellato.middleware.tmsc.util.TemenosMeteringDTOUtil;
import com.wellato.mobilefabric.temenos.Logger;

import java.util.List;
import java.util.TimerTask;

final class TemenosMeteringCacheFlushJob extends TimerTask {
    private static final Logger LOGGER = Logger.getLogger(TemenosMeteringCacheFlushJob.class);
    private int batchSize;

    TemenosMeteringCacheFlushJob(int batchSize) {
        this.batchSize = batchSize;
    }

    @Override
    public void run() {
        try {
            LOGGER.D().debugLog(Logger.T, "submitting count metrics");
            // Runs on the manager's timer thread once per period, with the batch size the manager
            // gives it, which is DEFAULT_BATCH_SIZE.
            List<TemenosMeteringDTO> submitCountResults = TemenosMetricsStatsSender.submitData(batchSize);
            LOGGER.D().debugLog(Logger.T, "submit count metrics, successfully executed:{}",
                    TemenosMeteringDTOUtil.getFilteredList(submitCountResults,
                            TemenosMeteringSvcClient.getSuccessfulResultFilter()));
            LOGGER.D().debugLog(Logger.T, "submit count metrics, failed to post: {}",
                    TemenosMeteringDTOUtil.getFilteredList(submitCountResults,
                            TemenosMeteringSvcClient.getFailedResultFilter()));
            LOGGER.D().debugLog(Logger.T, "submitting count metrics completed.");
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "{}", e);
        }
    }

}
