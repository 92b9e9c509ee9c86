package com.wellato.middleware.tmsc.util;

import com.wellato.middleware.tmsc.dto.TemenosMeteringSvcResponseDTO;

import java.util.Map;

/**
 * Class to encapsulate the provisioning of HTTP functionality required by the
 * metering service. <br/>
 * It is expected that an implementation of this interface would either be
 * provided externally, or an implementation is already provided as part of the
 * metering service.
 */
public interface HttpInterface {
	/**
	 * Invokes an HTTP GET operation for the given parameters.
	 * 
	 * @param url     Resource to be fetched from the server
	 * @param headers HTTP Headers to be applied to the request
	 * @return A response wrapper DTO encapsulating the response from the server.
	 */
	TemenosMeteringSvcResponseDTO doGet(String url, Map<String, String> headers);

	/**
	 * Invokes an HTTP POST operation for the given parameters.
	 * 
	 * @param url             Resource the request is sent to
	 * @param jsonStringPayload Payload as a JSON String
	 * @param headers         HTTP Headers to be applied to the request
	 * @return A response wrapper DTO encapsulating the response from the server.
	 */
	TemenosMeteringSvcResponseDTO doPost(String url, String jsonStringPayload, Map<String, String> headers);

	/**
	 * Invokes an HTTP DELETE operation for the given parameters.
	 * 
	 * @param url     Resource to be deleted on the server
	 * @param headers HTTP Headers to be applied to the request
	 * @return A response wrapper DTO encapsulating the response from the server.
	 */
	TemenosMeteringSvcResponseDTO doDelete(String url, Map<String, String> headers);

}
