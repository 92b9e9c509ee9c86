/*
 * Stand-in for the middleware's HttpCustom, which embeds this library and is not served by any
 * registry. It does the real request with Apache httpclient 4.5 and answers a JAX-RS Response
 * whose entity is the reply body as a String.
 */
package com.wellato.mobilefabric.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.core.Response;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpCustom {

    private final HttpRequestBase request;

    HttpCustom(HttpRequestBase request) {
        this.request = request;
    }

    public HttpCustom withAcceptHeader(String mediaType) {
        return addHeader("Accept", mediaType);
    }

    public HttpCustom withJsonPayload(String json) {
        ((HttpEntityEnclosingRequestBase) request).setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
        return this;
    }

    /**
     * Replaces a header of the same name, so a later value wins.
     */
    public HttpCustom addHeader(String name, String value) {
        request.setHeader(name, value);
        return this;
    }

    public void setConfig(RequestConfig config) {
        request.setConfig(config);
    }

    /**
     * Throws UncheckedIOException when the request can't be made.
     */
    public Response execute() {
        try (CloseableHttpClient client = HttpClients.createDefault();
                CloseableHttpResponse response = client.execute(request)) {
            HttpEntity entity = response.getEntity();
            String body = (entity == null) ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
            return Response.status(response.getStatusLine().getStatusCode()).entity(body).build();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
