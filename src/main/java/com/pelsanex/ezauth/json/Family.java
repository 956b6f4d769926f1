/*
 * One family with a code, label, image URL and product count, made Serializable for Java
 * serialization. The count is held as an int but arrives through a String setter. Instances can be
 * built empty for Jackson or directly from code, label and count.
 */
package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Family implements Serializable {

    @JsonIgnore
    private String familyCode;
    @JsonIgnore
    private String familyLabel;
    @JsonIgnore
    private String familyImageUrl;

    @JsonIgnore
    private int productsCount;

    /**
     * No-argument constructor that Jackson needs in order to create instances before calling the
     * setters.
     */
    public Family(){

    }
    /**
     * Leaves familyImageUrl null.
     */
    public Family(String code, String label, int productsCount){
        this.familyCode=code;
        this.familyLabel = label;
        this.productsCount = productsCount;
    }
    @JsonProperty("familyCode")
    public String getFamilyCode() {
        return familyCode;
    }

    @JsonProperty("familyCode")
    public void setFamilyCode(String familyCode) {
        this.familyCode = familyCode;
    }

    @JsonProperty("familyLabel")
    public String getFamilyLabel() {
        return familyLabel;
    }

    @JsonProperty("familyLabel")
    public void setFamilyLabel(String familyLabel){
        this.familyLabel = familyLabel;
    }

    @JsonProperty("familyImageUrl")
    public String getFamilyImageUrl() {
        return familyImageUrl;
    }

    @JsonProperty("familyImageUrl")
    public void setFamilyImageUrl(String familyImageUrl) {
        this.familyImageUrl = familyImageUrl;
    }

    @JsonProperty("productsCount")
    public int getProductsCount() {
        return productsCount;
    }

    /**
     * Takes a String and parses it, so "42" becomes 42; a non-numeric or null value throws
     * NumberFormatException. The getter returns the int.
     */
    @JsonProperty("productsCount")
    public void setProductsCount(String count) {
        this.productsCount = Integer.parseInt(count);
    }
}
