/*
 * Holds shared constants: the "null" placeholder text, property and setting keys, default
 * timeouts, service path and JSON templates filled by String.format, JSON field names, and batch
 * size limits.
 */
package com.wellato.middleware.tmsc.constants;

public final class MeteringConstants {
	private MeteringConstants() {
	}

	/**
	 * This is the four-character text "null", not a null reference. Setters store it in place of
	 * blank values.
	 */
	public static final String NIL = "null";

    /**
     * Status code used when no HTTP response has been recorded.
     */
    public static final int DEFAULT_HTTP_RESPONSE_CODE =   -1;
	public static final String METERING_PROPERTIES_FILE_PATH = "metering.properties";
	/**
	 * Each default timeout, in seconds, sits beside the key it backs: connection request, connect
	 * and socket, all set to 60.
	 */
	public static final int TMSC_HTTP_CONN_REQ_DEFAULT_TIMEOUT_IN_SECONDS = 60;

	public static final String TMSC_HTTP_CONN_REQ_TIMEOUT_IN_SECONDS = "tmsc.http.connection_request_timeout_seconds";
	public static final int TMSC_HTTP_CONN_DEFAULT_TIMEOUT_IN_SECONDS = 60;
	public static final String TMSC_HTTP_CONN_TIMEOUT_IN_SECONDS = "tmsc.http.connect_timeout_seconds";
	public static final int TMSC_HTTP_SOCKET_DEFAULT_TIMEOUT_IN_SECONDS = 60;

	public static final String TMSC_HTTP_SOCKET_TIMEOUT_IN_SECONDS = "tmsc.http.socket_timeout_seconds";

	public static final String RESTCLIENT_READ_TIMEOUT = "TMSC_RESTCLIENT_READ_TIMEOUT";
	public static final String RESTCLIENT_CONNECT_TIMEOUT = "TMSC_RESTCLIENT_CONNECT_TIMEOUT";

	/**
	 * One second, written as 1 * 1000L so that the product is a long.
	 */
	public static final long DEFAULT_CONN_RETRY_THREAD_SLEEP_TIME_MILLIS = 1 * 1000L;

    public static final String DB_TYPE = "db_type";
	public static final String DB_URL = "DB_URL";
	public static final String DB_DRIVER_CLASS = "DB_DRIVER_CLASS";
	public static final String DB_USERNAME = "DB_USERNAME";
	public static final String DB_PASSWORD = "DB_PASSWORD";

	public static final String TEMENOS_METERING_SVC_BASEURL = "temenos_metering_service_baseurl";
	
	/**
	 * The get and create templates are the same path. The delete template uses a different prefix.
	 */
	public static final String GET_APP_CONFIG_PATH_TEMPLATE = "metrics/configurations/applications/%s";
	public static final String CREATE_APP_CONFIG_PATH_TEMPLATE = "metrics/configurations/applications/%s";
	public static final String DELETE_APP_CONFIG_PATH_TEMPLATE = "metering/configurations/%s";
	/**
	 * Takes the app name first, then a request id. The result has no leading slash and is appended
	 * directly to a base URL.
	 */
	public static final String ADD_METRIC_DATA_PATH_TEMPLATE = "metrics/applications/%s/?requestId=%s";

	public static final String ITEMS = "items";
	/**
	 * Placeholders are filled in key order. Every value, counts and booleans included, comes out
	 * as a JSON string because each %s sits inside quotes.
	 */
	public static final String CREATE_APP_METRIC_CONFIG_TEMPLATE = "{\"configId\":\"%s\",\"resourceId\":\"%s\",\"metricType\":\"%s\",\"statisticsType\":\"%s\",\"description\":\"%s\"}";
	public static final String SUBMIT_SESSION_COUNT_TEMPLATE = "{\"resourceId\":\"%s\",\"metricId\":\"%s\",\"meteredDate\":\"%s\",\"usedCount\":\"%s\",\"isIncremental\":\"%s\"}";
	
	public static final String APP = "app";
	public static final String RESOURCE_CONFIG = "resourceConfig";
	public static final String METRIC = "metric";
	public static final String CONFIG_ID = "configId";
	public static final String USED_COUNT= "usedCount";
	public static final String METERED_DATE = "meteredDate";
	public static final String IS_INCREMENTAL = "isIncremental";
	
	public static final String STATUS_CREATED = "CREATED";
	
	/**
	 * The value -1 is a marker kept apart from the 10 to 1000 range of real batch sizes.
	 */
	public static final int NO_BATCHING = -1;
	public static final int DEFAULT_BATCH_SIZE = 100;
	public static final int MINIMUM_BATCH_SIZE = 10;
	public static final int MAXIMUM_BATCH_SIZE = 1000;

}
