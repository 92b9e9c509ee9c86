/*
 * Wraps another HttpInterface and forwards every GET, POST and DELETE to it unchanged. Before
 * forwarding, it passes the caller's header map through one shared hook, so headers can be added
 * in a single place. The command classes build one wrapper per base URL.
 */
package com.wellato.middleware.tmsc.auth;

import com.wellato.middleware.tmsc.TemenosMeteringSvcClientManager;
import com.wellato.middleware.tmsc.dto.TemenosMeteringSvcConnectionDTO;
import com.wellato.middleware.tmsc.dto.TemenosMeteringSvcResponseDTO;
import com.wellato.middleware.tmsc.util.HttpInterface;

import java.util.Map;
import java.util.Optional;

public class TmsAuthHttpUtility implements HttpInterface {

    private final HttpInterface httpIntf;
    private final Optional<TemenosMeteringSvcConnectionDTO> optionalConnDto;

    public TmsAuthHttpUtility(HttpInterface httpIntf, String meteringSvcBaseUrl) {
        this.httpIntf = httpIntf;
        // The connection settings are looked up once per wrapper, from the base URL it was built
        // for.
        this.optionalConnDto = TemenosMeteringSvcClientManager.getMiddlewareEnvConnectionDtoByBaseUrl(meteringSvcBaseUrl);
    }

    @Override
    public TemenosMeteringSvcResponseDTO doGet(String url, Map<String, String> headers) {
        // The hook works on the caller's own map before delegating, so callers must pass a mutable
        // map.
        processAuthHeaders(headers);
        return httpIntf.doGet(url, headers);
    }

    @Override
    public TemenosMeteringSvcResponseDTO doPost(String url, String content, Map<String, String> headers) {
        processAuthHeaders(headers);
        return httpIntf.doPost(url, content, headers);
    }

    @Override
    public TemenosMeteringSvcResponseDTO doDelete(String url, Map<String, String> headers) {
        processAuthHeaders(headers);
        return httpIntf.doDelete(url, headers);
    }

    private void processAuthHeaders(Map<String, String> headers) {
        // No authorization headers are added at present
    }

}
