/*
 * Lists statistics kinds by one-letter codes and parses those codes back into them.
 */
package com.wellato.middleware.tmsc.constants;

import org.apache.commons.lang3.StringUtils;

public enum StatisticsType {
    CUMMULATIVE("C"),
    DAYWISE("D");

    private String statisticsType;
    
    private StatisticsType(String type) {
        this.statisticsType = type;
    }
    
    /**
     * Matches on the code, not the constant name: "d" gives DAYWISE, while "DAYWISE" or null gives
     * null.
     */
    public static StatisticsType fromString(String val) {
        for (StatisticsType statisticsType : StatisticsType.values()) {
            if (StringUtils.equalsIgnoreCase(statisticsType.statisticsType, val)) {
                return statisticsType;
            }
        }
        
        return null;
    }

    /**
     * Returns the one-letter code, which TemenosMeteringDTO stores as its statistics type.
     */
    public String toString() {
        return this.statisticsType;
    }
}
