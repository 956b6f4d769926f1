/*
 * JSON model extending ResultCode with a validity date, a gencod, a short code, a value, a
 * passbook URL and a status. Jackson reads and writes each key through the @JsonProperty accessor
 * of the same name, so renaming a Java field leaves the JSON shape unchanged, but changing an
 * annotation string does not.
 */
package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class Card extends ResultCode {


    @JsonIgnore
    private Date    dValidityDate;
    @JsonIgnore
    private String  sGencod;
    @JsonIgnore
    private String  sShortCode;
    @JsonIgnore
    private Integer nValue;
    @JsonIgnore
    private String  sPassbookUrl;
    @JsonIgnore
    private String  sStatus;

    /**
     * The key is bound to a java.util.Date, so the accepted text or number form depends on how the
     * ObjectMapper is configured for dates.
     */
    @JsonProperty("dValidityDate")
    public Date getValidityDate() {
        return dValidityDate;
    }
    @JsonProperty("dValidityDate")
    public void setValidityDate(Date validityDate) {
        this.dValidityDate = validityDate;
    }

    @JsonProperty("sGencod")
    public String getGencod() {
        return sGencod;
    }
    @JsonProperty("sGencod")
    public void setGencod(String gencod) {
        sGencod = gencod;
    }

    @JsonProperty("sShortCode")
    public String getShortCode() {
        return sShortCode;
    }
    @JsonProperty("sShortCode")
    public void setShortCode(String shortCode) {
        sShortCode = shortCode;
    }

    /**
     * Integer rather than int, so a missing key leaves null instead of zero.
     */
    @JsonProperty("nValue")
    public Integer getValue() {
        return nValue;
    }
    @JsonProperty("nValue")
    public void setValue(Integer value) {
        nValue = value;
    }

    @JsonProperty("sPassbookUrl")
    public String getPassbookUrl() {
        return sPassbookUrl;
    }
    @JsonProperty("sPassbookUrl")
    public void setPassbookUrl(String passbookUrl) {
        sPassbookUrl = passbookUrl;
    }

    @JsonProperty("sStatus")
    public String getStatus() {
        return sStatus;
    }
    @JsonProperty("sStatus")
    public void setStatus(String status) {
        sStatus = status;
    }





}
