/*
 * Maps hyphenated command names, matched case-insensitively, to command constants, with
 * INVALID_COMMAND as the fallback.
 */
package com.wellato.middleware.tmsc.constants;

import org.apache.commons.lang3.StringUtils;

public enum CommandType {
    INVALID_COMMAND("invalid-command"),
    GET_APP_METRIC_CONFIG("get-app-metric-config"),
    CREATE_APP_METRIC_CONFIG("create-app-metric-config"),
    DELETE_APP_METRIC_CONFIG("delete-app-metric-config"),
    SUBMIT_COUNT_METRIC("submit-count-metric");
    
    private String commandType;

    CommandType(String commandType) {
        this.commandType = commandType;
    }

    /**
     * Compares against the hyphenated names, not the constant names. "SUBMIT-COUNT-METRIC"
     * matches, while "SUBMIT_COUNT_METRIC" and null fall through to INVALID_COMMAND.
     */
    public static CommandType fromString(String val) {
        for (CommandType commandType : CommandType.values()) {
            if (StringUtils.equalsIgnoreCase(commandType.commandType, val)) {
                return commandType;
            }
        }

        return CommandType.INVALID_COMMAND;
    }

    /**
     * Returns the hyphenated name, so the result parses back to the same constant through
     * fromString.
     */
    public String toString() {
        return commandType;
    }

}
