/*
 * Carries one metering record: the target service base URL, app and resource names, metric and
 * statistics type, date, count, and the service response once a call has been made. Setters
 * normalize their input: a blank app name or base URL becomes the text "null", a blank id gets a
 * random UUID, and a null metric or statistics type falls back to COUNT or DAYWISE. The ids list
 * is filled only on batch summaries. toString renders the object as JSON through the shared
 * mapper.
 */
package com.wellato.middleware.tmsc.dto;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.wellato.middleware.tmsc.constants.MeteringConstants;
import com.wellato.middleware.tmsc.constants.MetricType;
import com.wellato.middleware.tmsc.constants.StatisticsType;
import com.wellato.middleware.tmsc.util.MeteringServiceUtilities;
import com.wellato.mobilefabric.temenos.Logger;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class TemenosMeteringDTO {
    private static final Logger LOGGER = Logger.getLogger(TemenosMeteringDTO.class);

    /**
     * Never blank once set, because setId replaces blank input with a UUID.
     */
    private String id;
    /**
     * Ids of the DTOs grouped into one submitted batch. It stays null on ordinary records.
     */
    private List<String> ids;
    private String appName;
    private int configId;
    private String resourceId;
    /**
     * Stored as wire strings such as "COUNT" and "D", not as enum values.
     */
    private String metricType;
    private String statisticsType;

    private String description;
    private String metricId;
    private String meteredDate;
    private int usedCount;
    private boolean isIncremental;
    private Map<String, String> additionaldata;

    private TemenosMeteringSvcResponseDTO response;

    private String meteringSvcBaseUrl;

    /**
     * Leaves id null so that setId assigns a random UUID, which gives each default instance its
     * own id.
     */
    public TemenosMeteringDTO() {
        this(null, MeteringConstants.NIL, 0, null,
                MetricType.COUNT, StatisticsType.DAYWISE, null, null, null, 0, false, null,
                MeteringConstants.NIL);
    }

    /**
     * Every field goes through its setter, so the blank and null fallbacks also apply during
     * construction.
     */
    public TemenosMeteringDTO(String id, String appName, int configId, String resourceId,
            MetricType metricType, StatisticsType statisticsType, String description,
            String metricId, String meteredDate,
            int usedCount, boolean isIncremental, Map<String, String> additionaldata,
            String meteringSvcBaseUrl) {
        setId(id);
        setAppName(appName);
        setConfigId(configId);
        setResourceId(resourceId);
        setMetricType(metricType);
        setStatisticsType(statisticsType);
        setDescription(description);
        setMetricId(metricId);
        setMeteredDate(meteredDate);
        setUsedCount(usedCount);
        setIsIncremental(isIncremental);
        setadditionaldata(additionaldata);
        setMeteringSvcBaseUrl(meteringSvcBaseUrl);
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = StringUtils.isBlank(appName) ? MeteringConstants.NIL : appName;
    }

    public int getConfigId() {
        return configId;
    }

    public void setConfigId(int configId) {
        this.configId = configId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getMetricType() {
        return metricType;
    }

    /**
     * A null type becomes "COUNT". The getter returns this string, not the enum.
     */
    public void setMetricType(MetricType metricTypeEnum) {
        this.metricType = (metricTypeEnum != null) ? metricTypeEnum.toString() : MetricType.COUNT.toString();
    }

    public String getStatisticsType() {
        return statisticsType;
    }

    public void setStatisticsType(StatisticsType statisticsTypeEnum) {
        // A null type becomes "D", the DAYWISE code.
        this.statisticsType = (statisticsTypeEnum != null) ? statisticsTypeEnum.toString() : StatisticsType.DAYWISE.toString();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMetricId() {
        return metricId;
    }

    public void setMetricId(String metricId) {
        this.metricId = metricId;
    }

    public String getMeteredDate() {
        return meteredDate;
    }

    public void setMeteredDate(String meteredDate) {
        this.meteredDate = meteredDate;
    }

    public int getUsedCount() {
        return usedCount;
    }

    /**
     * Returns this so that calls can be chained, unlike the other setters.
     */
    public TemenosMeteringDTO setUsedCount(int val) {
        usedCount = val;
        return this;
    }

    public boolean isIsIncremental() {
        return isIncremental;
    }

    public void setIsIncremental(boolean val) {
        isIncremental = val;
    }

    public Map<String, String> getadditionaldata() {
        return additionaldata;
    }

    public void setadditionaldata(Map<String, String> additionalData) {
        this.additionaldata = additionalData;
    }

    public TemenosMeteringSvcResponseDTO getResponse() {
        return response;
    }

    public void setResponse(TemenosMeteringSvcResponseDTO response) {
        this.response = response;
    }

    /**
     * Returns -1 when no response is attached, for example before the record has been submitted.
     */
    public int getHttpResponseStatusCode() {
        if (response != null) {
            return response.getHttpResponseStatusCode();
        }
        return MeteringConstants.DEFAULT_HTTP_RESPONSE_CODE;
    }

    public String getMeteringSvcBaseUrl() {
        return meteringSvcBaseUrl;
    }

    public void setMeteringSvcBaseUrl(String meteringSvcBaseUrl) {
        this.meteringSvcBaseUrl = StringUtils.isBlank(meteringSvcBaseUrl) ? MeteringConstants.NIL : meteringSvcBaseUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // Blank means null, empty or whitespace only. Each such call generates a new UUID.
        if (StringUtils.isBlank(id)) {
            id = UUID.randomUUID().toString();
        }
        this.id = id;
    }

    public List<String> getIds() {
        return ids;
    }

    /**
     * A null ids list yields false rather than throwing.
     */
    public boolean doIdsContain(String givenId) {
        if (ids != null) {
            return ids.contains(givenId);
        }

        return false;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    /**
     * Copies field by field. Metric and statistics types are assigned directly because their
     * setters take enums while the stored values are strings. The additional-data map and the
     * response object are shared with the original, not copied.
     */
    public TemenosMeteringDTO clone() {
        TemenosMeteringDTO clone = new TemenosMeteringDTO();
        clone.setId(getId());
        clone.setAppName(getAppName());
        clone.setConfigId(getConfigId());
        clone.setResourceId(getResourceId());
        clone.metricType = getMetricType();
        clone.statisticsType = getStatisticsType();
        clone.setDescription(getDescription());
        clone.setMetricId(getMetricId());
        clone.setMeteredDate(meteredDate);
        clone.setUsedCount(getUsedCount());
        clone.setIsIncremental(isIsIncremental());
        clone.setMeteringSvcBaseUrl(getMeteringSvcBaseUrl());
        clone.setadditionaldata(getadditionaldata());
        clone.setResponse(getResponse());

        return clone;
    }

    @Override
    public String toString() {
        // Returns null if serialization fails, after logging the error.
        try {
            return MeteringServiceUtilities.getMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            LOGGER.E().errorLog(Logger.T, "{}", e);
        }
        return null;
    }

}
