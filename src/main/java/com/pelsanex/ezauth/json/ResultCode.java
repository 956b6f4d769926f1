package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Base of the parsed server answers: the HTTP code of the answer they were read from, set by the
 * client after parsing (0 when none was set).
 */
public class ResultCode {

    @JsonIgnore
    private int httpCode;

    @JsonIgnore
    public int getHttpCode() {
        return httpCode;
    }

    @JsonIgnore
    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }
}
