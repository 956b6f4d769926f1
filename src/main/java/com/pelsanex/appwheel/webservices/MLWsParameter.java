package com.pelsanex.appwheel.webservices;

import org.apache.http.message.BasicNameValuePair;

/**
 * A name and value sent with a web service request, as a query parameter or a header.
 */
public class MLWsParameter {

    private final String key;
    private final String value;

    public MLWsParameter(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public BasicNameValuePair getBasicNameValuePair() {
        return new BasicNameValuePair(key, value);
    }
}
