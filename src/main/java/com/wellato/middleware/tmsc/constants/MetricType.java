/*
 * Lists metric kinds with their wire strings and parses strings back into them.
 */
package com.wellato.middleware.tmsc.constants;

import org.apache.commons.lang3.StringUtils;

public enum MetricType {
    COUNT("COUNT");

    private String metricType;
    
    private MetricType(String type) {
        this.metricType = type;
    }
    
    /**
     * Matches the wire string case-insensitively. Unlike CommandType.fromString, an unknown or
     * null value returns null, so callers must check the result.
     */
    public static MetricType fromString(String val) {
        for (MetricType metricType : MetricType.values()) {
            if (StringUtils.equalsIgnoreCase(metricType.metricType, val)) {
                return metricType;
            }
        }
        
        return null;
    }
    
    public String toString() {
        return this.metricType;
    }
}
