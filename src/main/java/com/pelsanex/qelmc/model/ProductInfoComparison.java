/*
 * Maps one product price comparison from JSON through Jackson, with each annotated getter and
 * setter pair bound to a short JSON key. The backing fields are marked @JsonIgnore so they are not
 * bound a second time under their own names. It holds the product label, bar code, type, a price
 * with its date, a competitor price with its date, and a gap value. Values pass through unchanged
 * except the label, which is trimmed, and the gap, which reads as 0 when unset.
 */
package com.pelsanex.qelmc.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ProductInfoComparison {

    // Main product data
    @JsonProperty("label")
    public String getLabel() {
        return _label;
    }
    @JsonProperty("label")
    public void setLabel(String value) {
        // Trims surrounding whitespace, so " Milk " is stored as "Milk"; null stays null instead
        // of throwing.
        this._label = value == null ? null : value.trim();
    }
    @JsonIgnore
    private String _label;

    @JsonProperty("ean")
    public String getEan() {
        return _ean;
    }
    @JsonProperty("ean")
    public void setEan(String value) {
        this._ean = value;
    }
    @JsonIgnore
    private String _ean;

    @JsonProperty("lecPrice")
    public Float getLeclercPrice() {
        return _lecPrice;
    }
    @JsonProperty("lecPrice")
    public void setLeclercPrice(Float value) {
        this._lecPrice = value;
    }
    @JsonIgnore
    private Float _lecPrice;

    @JsonProperty("typeprod")
    public String getType() {
        return _typeprod;
    }
    @JsonProperty("typeprod")
    public void setType(String value) {
        this._typeprod = value;
    }
    @JsonIgnore
    private String _typeprod;

    @JsonProperty("lecDate")
    public String getLeclercDate() {
        return _lecDate;
    }
    @JsonProperty("lecDate")
    public void setLeclercDate(String value) {
        this._lecDate = value;
    }
    @JsonIgnore
    private String _lecDate;

    // Competitor data
    @JsonProperty("concPrice")
    public Float getCompetitorPrice() {
        return _concPrice;
    }
    @JsonProperty("concPrice")
    public void setCompetitorPrice(Float value) {
        this._concPrice = value;
    }
    @JsonIgnore
    private Float _concPrice;

    @JsonProperty("concDate")
    public String getCompetitorDate() {
        return _concDate;
    }
    @JsonProperty("concDate")
    public void setCompetitorDate(String value) {
        this._concDate = value;
    }
    @JsonIgnore
    private String _concDate;

    // price gap
    @JsonProperty("p")
    public float getPriceGap() {
        // The field is a boxed Float so it can be unset; until setPriceGap runs, the getter
        // reports 0 rather than throwing on unboxing.
        return _priceGap == null ? 0f : _priceGap;
    }
    @JsonProperty("p")
    public void setPriceGap(float value) {
        this._priceGap = value;
    }
    @JsonIgnore
    private Float _priceGap;
}
