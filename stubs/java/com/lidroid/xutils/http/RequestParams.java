/* Replacement for xUtils 2's RequestParams (see HttpUtils): the request's headers and body. */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps headers by name and one body entity; addHeader here replaces an earlier header of the same
 * name, where xUtils 2's addHeader appends and keeps both.
 */
public class RequestParams {
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private HttpEntity bodyEntity;

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public HttpEntity getBodyEntity() {
        return bodyEntity;
    }
}
