package com.wellato.middleware.tmsc.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.wellato.middleware.tmsc.constants.MeteringConstants;
import com.wellato.middleware.tmsc.dto.TemenosMeteringSvcResponseDTO;
import com.wellato.mobilefabric.temenos.Logger;
import com.wellato.mobilefabric.util.HttpCustom;
import com.wellato.mobilefabric.util.RestClient;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.http.client.config.RequestConfig;

/**
 * HTTP utility wrapper for the metering service. Provides GET POST and DELETE
 * implementations for the metering service.
 *
 */
public class HttpUtility implements HttpInterface {
	/**
	 * Multiplier that turns the seconds-based timeout properties into the milliseconds
	 * RequestConfig expects.
	 */
	private static final int ONE_SECOND_MILLIS = 1000;
	private static final Logger LOGGER = Logger.getLogger(HttpUtility.class);
	private RequestConfig requestConfig;
	private RestClient restClient;

	public HttpUtility(Properties properties) {
		// Each timeout defaults to 60 seconds, which becomes 60000 ms, and applies both when
		// properties is null and when a key is absent.
		Integer connectionReqTimeout = MeteringConstants.TMSC_HTTP_CONN_REQ_DEFAULT_TIMEOUT_IN_SECONDS;
		Integer connectTimeout = MeteringConstants.TMSC_HTTP_CONN_DEFAULT_TIMEOUT_IN_SECONDS;
		Integer socketTimeout = MeteringConstants.TMSC_HTTP_SOCKET_DEFAULT_TIMEOUT_IN_SECONDS;

		if (properties != null) {
			// A value that is not a whole number makes parseInt throw NumberFormatException here,
			// so the constructor fails instead of falling back to 60.
			connectionReqTimeout = Integer.parseInt(properties.getProperty(
					MeteringConstants.TMSC_HTTP_CONN_REQ_TIMEOUT_IN_SECONDS, String.valueOf(connectionReqTimeout)));
			connectTimeout = Integer.parseInt(properties.getProperty(
					MeteringConstants.TMSC_HTTP_CONN_TIMEOUT_IN_SECONDS, String.valueOf(connectTimeout)));
			socketTimeout = Integer.parseInt(properties.getProperty(
					MeteringConstants.TMSC_HTTP_SOCKET_TIMEOUT_IN_SECONDS, String.valueOf(socketTimeout)));

		}
		// Every request uses the same config, with timeouts converted from seconds to
		// milliseconds.
		requestConfig = RequestConfig.custom()
				.setConnectionRequestTimeout(connectionReqTimeout * HttpUtility.ONE_SECOND_MILLIS)
				.setConnectTimeout(connectTimeout * HttpUtility.ONE_SECOND_MILLIS)
				.setSocketTimeout(socketTimeout * HttpUtility.ONE_SECOND_MILLIS).build();

		// Always built here, even when the two-argument constructor replaces it straight
		// afterwards.
		this.restClient = new RestClient();
	}

	public HttpUtility(Properties properties, RestClient restClient) {
		// Chaining keeps the timeout parsing in one place; the RestClient passed in then replaces
		// the default one.
		this(properties);
		this.restClient = restClient;
	}

	/**
	 * Performs an HTTP POST using the supplied URL, message payload, and HTTP
	 * headers. The JSON response body and status are returned via a
	 * {@link TemenosMeteringSvcResponseDTO} instance.
	 * 
	 * @param url             The URL target of the request.
	 * @param jsonStringPayload The body object to be written as JSON string to the
	 *                        request.
	 * @param headers         A map of HTTP headers to be applied to this request,
	 *                        may be null.
	 * @return A non-null instance of {@link TemenosMeteringSvcResponseDTO} encapsulating
	 *         the status and response body.
	 */
	@Override
	public TemenosMeteringSvcResponseDTO doPost(String url, String jsonStringPayload, Map<String, String> headers) {
		// The debug log carries the full payload and headers, so any header values sent to the
		// service end up in the log.
		LOGGER.D().debugLog(Logger.T, "HTTP POST request obtained. url={}, content={}, headers={}", url,
				jsonStringPayload, headers);

		HttpCustom client = restClient.postWithURL(url).withAcceptHeader(MediaType.APPLICATION_JSON)
				.withJsonPayload(jsonStringPayload);
		// Caller headers are added after the Accept header, so a caller-supplied Accept is applied
		// on top of it.
		addHeaders(client, headers);

		return readResponse(client);
	}

	/**
	 * Performs an HTTP DELETE using the supplied URL, and HTTP headers. The JSON
	 * response body and status are returned via a
	 * {@link TemenosMeteringSvcResponseDTO} instance.
	 * 
	 * @param url     The URL target of the request.
	 * @param headers A map of HTTP headers to be applied to this request, may be
	 *                null.
	 * @return A non-null instance of {@link TemenosMeteringSvcResponseDTO} encapsulating
	 *         the status and response body.
	 */
	@Override
	public TemenosMeteringSvcResponseDTO doDelete(String url, Map<String, String> headers) {
		LOGGER.D().debugLog(Logger.T, "HTTP DELETE request obtained. url={}, headers={}", url, headers);

		HttpCustom client = restClient.deleteWithURL(url).withAcceptHeader(MediaType.APPLICATION_JSON);
		addHeaders(client, headers);

		return readResponse(client);
	}

	/**
	 * Performs an HTTP GET using the supplied URL, and HTTP headers. The JSON
	 * response body and status are returned via a
	 * {@link TemenosMeteringSvcResponseDTO} instance.
	 * 
	 * @param url     The URL target of the request.
	 * @param headers A map of HTTP headers to be applied to this request, may be
	 *                null.
	 * @return A non-null instance of {@link TemenosMeteringSvcResponseDTO} encapsulating
	 *         the status and response body.
	 */
	@Override
	public TemenosMeteringSvcResponseDTO doGet(String url, Map<String, String> headers) {
		LOGGER.D().debugLog(Logger.T, "HTTP GET request obtained. url={}, headers={}", url, headers);

		HttpCustom client = restClient.getWithURL(url).withAcceptHeader(MediaType.APPLICATION_JSON);
		addHeaders(client, headers);

		return readResponse(client);
	}

	/**
	 * Add the given HTTP headers to the supplied {@link HttpCustom} client.
	 * 
	 * @param httpCustom The request instance that is to have the headers associated
	 *                 with it.
	 * @param headers    A map containing HTTP header name/value pairs; ignored if
	 *                   null.
	 */
	private static void addHeaders(HttpCustom httpCustom, Map<String, String> headers) {
		// A null map means no extra headers; an empty map has the same effect.
		if (headers != null) {
			Iterator<String> headerNamesIter = headers.keySet().iterator();
			while (headerNamesIter.hasNext()) {
				String headerName = headerNamesIter.next();
				httpCustom.addHeader(headerName, headers.get(headerName));
			}
		}
	}

	/**
	 * Executes the request of the supplied client and converts the response to a
	 * {@link TemenosMeteringSvcResponseDTO}. The response body is deserialized
	 * from JSON and the HTTP status code is set on the result.
	 * 
	 * @param client            A prepared HTTP client whose request is executed here.
	 * @return The conversion of the response into the meteringResponse DTO.
	 */
	private TemenosMeteringSvcResponseDTO readResponse(HttpCustom client) {
		// The shared config must be set before execute so that all three timeouts apply to this
		// request.
		client.setConfig(requestConfig);

		Response responseFromTms = client.execute();
		// The entity is cast straight to String, so the client must supply the body as a String.
		String responseString = (String) responseFromTms.getEntity();
		// This empty DTO is what gets returned when the body is not valid JSON, so callers still
		// receive the HTTP status.
		TemenosMeteringSvcResponseDTO meteringResponse = new TemenosMeteringSvcResponseDTO();
		try {
			meteringResponse = MeteringServiceUtilities.getMapper().readValue(responseString,
					TemenosMeteringSvcResponseDTO.class);
		} catch (JsonProcessingException e) {
			LOGGER.E().errorLog(Logger.T, "{}", e);
		}
		// Set after parsing so the real HTTP status always overwrites any status field in the
		// body.
		meteringResponse.setHttpResponseStatusCode(responseFromTms.getStatus());
		return meteringResponse;
	}
}
