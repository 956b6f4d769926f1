/*
 * JSON model extending ResultCode with a status, a label and three dates: dDate, dStartDate and
 * dEndDate. Jackson sets the Date fields directly from JSON, so their accepted formats come from
 * the mapper's date settings rather than from this class.
 */
package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class Draw extends ResultCode {


    @JsonIgnore
    private Date _dDate;

    @JsonIgnore
    private Date _dStartDate;

    @JsonIgnore
    private Date _dEndDate;


    @JsonIgnore
    private String _sLabel;

    @JsonIgnore
    private String _sStatus;


    /**
     * Status is a free string; this class checks no values.
     */
    @JsonProperty("sStatus")
    public String getStatus() {
        return _sStatus;
    }
    @JsonProperty("sStatus")
    public void setStatus(String s) {
        this._sStatus = s;
    }

    @JsonProperty("dDate")
    public Date getDate() {
        return _dDate;
    }
    @JsonProperty("dDate")
    public void setDate(Date d) {
        this._dDate = d;
    }

    @JsonProperty("dStartDate")
    public Date getStartDate() {
        return _dStartDate;
    }
    @JsonProperty("dStartDate")
    public void setStartDate(Date d) {
        this._dStartDate = d;
    }

    @JsonProperty("dEndDate")
    public Date getEndDate() {
        return _dEndDate;
    }
    @JsonProperty("dEndDate")
    public void setEndDate(Date d) {
        this._dEndDate = d;
    }

    @JsonProperty("sLabel")
    public String getLabel() {
        return _sLabel;
    }
    @JsonProperty("sLabel")
    public void setLabel(String s) {
        this._sLabel = s;
    }



}
