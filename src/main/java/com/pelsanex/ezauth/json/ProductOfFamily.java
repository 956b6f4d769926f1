package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Product JSON implementation
 *
 *
 */
public class ProductOfFamily implements Serializable {
    /**
     * This class implements Serializable, so the class of _classification must also be
     * serializable for Java serialization of this object to succeed.
     */
    @JsonIgnore
    private String _label;
    @JsonIgnore
    private String _ean;

    @JsonIgnore
    private Classification _classification;


    /**
     * Needed by Jackson, which instantiates this class through the no-argument constructor.
     */
    public ProductOfFamily() {
    }

    /**
     * Unlike setLabel, this constructor stores the label untrimmed and accepts null.
     */
    public ProductOfFamily(String ean, String label) {
        _ean = ean;
        _label = label;
    }

    /**
     * Get the label object from the JSON
     * @return
     */
    @JsonProperty("label")
    public String getLabel() {
        return _label;
    }

    /**
     * Set the label object from the JSON
     * @param label
     */
    @JsonProperty("label")
    public void setLabel(String label) {
        _label = label.trim();
    }

    /**
     * Get the ean object from the JSON
     * @return
     */
    @JsonProperty("ean")
    public String getEan() {
        return _ean;
    }

    /**
     * Set the ean object from the JSON
     * @param ean
     */
    @JsonProperty("ean")
    public void setEan(String ean) {
        _ean = ean;
    }

    @JsonProperty("classification")
    public void setClassification(Classification classification){_classification = classification;}

    @JsonProperty("classification")
    public Classification getClassification(){return  _classification;}
}
