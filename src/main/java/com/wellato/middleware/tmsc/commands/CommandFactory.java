/*
 * Maps each of four command types to a new implementor bound to the given HttpInterface. It
 * returns null for a null type or for any other constant.
 */
package com.wellato.middleware.tmsc.commands;

import com.wellato.middleware.tmsc.constants.CommandType;
import com.wellato.middleware.tmsc.util.HttpInterface;

public final class CommandFactory {

    public static BaseCommandImplementor getCommandImplementor(CommandType commandType, HttpInterface httpIntf) {

        if (commandType == null) {
            return null;
        } else {
            return switch (commandType) {
            case GET_APP_METRIC_CONFIG ->
                new GetAppMetricConfig(httpIntf);
            case CREATE_APP_METRIC_CONFIG ->
                new CreateAppMetricConfig(httpIntf);
            case DELETE_APP_METRIC_CONFIG ->
                new DeleteAppMetricConfig(httpIntf);
            case SUBMIT_COUNT_METRIC ->
                new SubmitCountMetric(httpIntf);
            default ->
                null;
            };
        }

    }

    /**
     * Private, so this class, which has only a static method, cannot be instantiated from outside.
     */
    private CommandFactory() {
    }

}
