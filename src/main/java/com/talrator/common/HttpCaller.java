/*
 * Sends one JSON POST with a new default Apache HttpClient and returns the raw response, so the
 * caller reads the entity; a non-2xx status still returns normally, and network failures throw
 * IOException.
 */
package com.talrator.common;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;

import java.io.IOException;

public class HttpCaller {
    /**
     * POSTs the JSON to the URL and returns the server's response.
     */
    public static HttpResponse makeRequest(String url, String json) throws IOException {
        HttpPost post = new HttpPost(url);
        post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
        return HttpClients.createDefault().execute(post);
    }
}
