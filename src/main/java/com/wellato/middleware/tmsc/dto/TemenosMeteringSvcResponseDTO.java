/*
 * Captures a metering service reply: its HTTP status code and raw body, plus parsed fields such as
 * config id, application id, status and returned items.
 */
package com.wellato.middleware.tmsc.dto;

import com.wellato.middleware.tmsc.constants.MeteringConstants;

import java.util.List;

public class TemenosMeteringSvcResponseDTO {

    /**
     * An Integer rather than an int, so an absent config id stays null.
     */
    private Integer configId;
    private String applicationId;
    private String metricResourceId;
    private String status;
    private List<TemenosMeteringDTO> items;
    private int httpResponseStatusCode;
    private String rawResponseString;

    /**
     * The status defaults to -1, meaning no HTTP status. SubmitCountMetric uses this form when a
     * payload cannot be serialized.
     */
    public TemenosMeteringSvcResponseDTO() {
        this(MeteringConstants.DEFAULT_HTTP_RESPONSE_CODE);
    }

    public TemenosMeteringSvcResponseDTO(int httpResponseStatusCode) {
        setHttpResponseStatusCode(httpResponseStatusCode);
    }

    public int getHttpResponseStatusCode() {
        return httpResponseStatusCode;
    }

    public void setHttpResponseStatusCode(int httpResponseStatusCode) {
        this.httpResponseStatusCode = httpResponseStatusCode;
    }

    public Integer getConfigId() {
        return configId;
    }

    public void setConfigId(Integer configId) {
        this.configId = configId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getMetricResourceId() {
        return metricResourceId;
    }

    public void setMetricResourceId(String metricResourceId) {
        this.metricResourceId = metricResourceId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<TemenosMeteringDTO> getItems() {
        return items;
    }

    public void setItems(List<TemenosMeteringDTO> items) {
        this.items = items;
    }

    public String getRawResponseString() {
        return rawResponseString;
    }

    public void setRawResponseString(String rawResponseString) {
        this.rawResponseString = rawResponseString;
    }

}
