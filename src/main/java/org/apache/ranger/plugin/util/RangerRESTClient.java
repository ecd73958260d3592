/*
 * Jersey client for a REST service at one base URL. The client is built lazily on the first
 * getResource call, and the timeouts set before that call are used. toJson serialises request
 * bodies with Gson.
 */
package org.apache.ranger.plugin.util;

import com.google.gson.Gson;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.json.JSONConfiguration;

import org.apache.hadoop.conf.Configuration;

/**
 * Jersey client for a REST service at one base url. Only plain HTTP is made here, so the SSL
 * config file name and the configuration are not read.
 */
public class RangerRESTClient {
    private final String url;
    private final Gson gson = new Gson();
    /**
     * Both timeouts stay 0 unless set, and Jersey treats 0 as waiting without limit.
     */
    private int restClientConnTimeOutMs;
    private int restClientReadTimeOutMs;
    private Client client;

    public RangerRESTClient(String url, String sslConfigFileName, Configuration config) {
        this.url = url;
    }

    public void setRestClientConnTimeOutMs(int restClientConnTimeOutMs) {
        this.restClientConnTimeOutMs = restClientConnTimeOutMs;
    }

    public void setRestClientReadTimeOutMs(int restClientReadTimeOutMs) {
        this.restClientReadTimeOutMs = restClientReadTimeOutMs;
    }

    public WebResource getResource(String relativeUrl) {
        return getClient().resource(url + relativeUrl);
    }

    public String toJson(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * Synchronized so that concurrent first calls create only one client. The timeouts are read
     * only here, so setting them after the first getResource has no effect.
     */
    private synchronized Client getClient() {
        if (client == null) {
            ClientConfig config = new DefaultClientConfig();
            config.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, Boolean.TRUE);
            client = Client.create(config);
            client.setConnectTimeout(restClientConnTimeOutMs);
            client.setReadTimeout(restClientReadTimeOutMs);
        }
        return client;
    }
}
