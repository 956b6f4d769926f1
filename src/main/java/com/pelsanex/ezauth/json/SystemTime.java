package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The server's clock, read at setup to sign later requests.
 */
public class SystemTime {

    @JsonIgnore
    private long timeStamp;

    @JsonProperty("timestamp")
    public long getTimeStamp() {
        return timeStamp;
    }

    @JsonProperty("timestamp")
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
