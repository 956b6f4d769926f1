/*
 * Carries one section's code, label, image URL and product count in two ways. Jackson reads and
 * writes the server's JSON through the annotated accessors, and Java serialization writes the
 * fields directly.
 */
package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Product section as listed by the server, also Serializable for Java serialization.
 */
public class Section implements Serializable {

    @JsonIgnore
    private String sectionCode;
    @JsonIgnore
    private String sectionLabel;
    @JsonIgnore
    private String sectionImageUrl;
    @JsonIgnore
    private int productsCount;

    @JsonProperty("sectionCode")
    public String getSectionCode() {
        return sectionCode;
    }

    @JsonProperty("sectionCode")
    public void setSectionCode(String sectionCode) {
        this.sectionCode = sectionCode;
    }

    @JsonProperty("sectionLabel")
    public String getSectionLabel() {
        return sectionLabel;
    }

    @JsonProperty("sectionLabel")
    public void setSectionLabel(String sectionLabel) {
        this.sectionLabel = sectionLabel;
    }

    @JsonProperty("sectionImageUrl")
    public String getSectionImageUrl() {
        return sectionImageUrl;
    }

    @JsonProperty("sectionImageUrl")
    public void setSectionImageUrl(String sectionImageUrl) {
        this.sectionImageUrl = sectionImageUrl;
    }

    /**
     * Stays 0 when the JSON has no productsCount key.
     */
    @JsonProperty("productsCount")
    public int getProductsCount() {
        return productsCount;
    }

    @JsonProperty("productsCount")
    public void setProductsCount(int productsCount) {
        this.productsCount = productsCount;
    }
}
