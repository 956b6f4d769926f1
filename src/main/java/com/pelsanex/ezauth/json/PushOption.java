/*
 * Binds one push option to the JSON keys "id", "label" and "enabled". The fields are marked
 * @JsonIgnore, and the annotated getters and setters carry the mapping instead.
 */
package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One push notification option of the player: its id (EZAuthClient.PUSHOPTION_*) and whether it is on.
 */
public class PushOption {

    @JsonIgnore
    private String id;
    @JsonIgnore
    private String label;
    @JsonIgnore
    private boolean ena;

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("label")
    public String getLabel() {
        return label;
    }

    @JsonProperty("label")
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The boolean field ena maps to the "enabled" key, and stays false when that key is missing.
     */
    @JsonProperty("enabled")
    public boolean getEna() {
        return ena;
    }

    @JsonProperty("enabled")
    public void setEna(boolean ena) {
        this.ena = ena;
    }
}
