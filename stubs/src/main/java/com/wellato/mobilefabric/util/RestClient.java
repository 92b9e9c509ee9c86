/*
 * Stand-in for the middleware's RestClient, which embeds this library and is not served by any
 * registry. It holds only the members HttpUtility calls; each one starts an HttpCustom request.
 */
package com.wellato.mobilefabric.util;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public class RestClient {

    public HttpCustom getWithURL(String url) {
        return new HttpCustom(new HttpGet(url));
    }

    public HttpCustom postWithURL(String url) {
        return new HttpCustom(new HttpPost(url));
    }

    public HttpCustom deleteWithURL(String url) {
        return new HttpCustom(new HttpDelete(url));
    }
}
