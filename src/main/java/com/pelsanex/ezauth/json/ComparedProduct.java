/*
 * One compared item with a label, an EAN and a float price gap read from the short JSON key p.
 */
package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ComparedProduct {

    @JsonIgnore
    private String      _label;
    @JsonIgnore
    private String      _ean;
    @JsonIgnore
    private float      _priceGap;


    @JsonProperty("label")
    public String getLabel() {
        return _label;
    }

    /**
     * The label is trimmed on the way in, so " Milk 1L " is stored as "Milk 1L"; a null argument
     * makes trim throw NullPointerException.
     */
    @JsonProperty("label")
    public void setLabel(String label) {
        this._label = label.trim();
    }

    @JsonProperty("ean")
    public String getEan() {
        return _ean;
    }

    @JsonProperty("ean")
    public void setEan(String ean) {
        this._ean = ean;
    }

    @JsonProperty("p")
    public float getPriceGap() {
        return _priceGap;
    }

    @JsonProperty("p")
    public void setPriceGap(float priceGap) {
        this._priceGap = priceGap;
    }
}
