package com.pelsanex.ezauth.json;

/**
 * The HTTP code and body text of one server answer; the body is null when the server sent none.
 */
public class EZResult {

    private final int httpCode;
    private final String result;

    public EZResult(int httpCode, String result) {
        this.httpCode = httpCode;
        this.result = result;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getResult() {
        return result;
    }
}
