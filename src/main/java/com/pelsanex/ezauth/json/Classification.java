/*
 * Serializable holder for four String codes: a family code, a section code, and comp-prefixed
 * family and section codes. Each code maps to the JSON key of the same name through its getter and
 * setter annotations. Every field is a String, so Java serialization of instances needs no extra
 * handling.
 */
package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Classification implements Serializable{
    @JsonIgnore
    private String familyCode;
    @JsonIgnore
    private String sectionCode;
    @JsonIgnore
    private String compFamilyCode;
    @JsonIgnore
    private String compSectionCode;

    @JsonProperty("familyCode")
    public String getFamilyCode() {
        return familyCode;
    }
    @JsonProperty("familyCode")
    public void setFamilyCode(String familyCode) {
        this.familyCode = familyCode;
    }

    @JsonProperty("sectionCode")
    public String getSectionCode() {
        return sectionCode;
    }
    @JsonProperty("sectionCode")
    public void setSectionCode(String sectionCode) {
        this.sectionCode = sectionCode;
    }

    @JsonProperty("compFamilyCode")
    public String getCompFamilyCode() {
        return compFamilyCode;
    }
    @JsonProperty("compFamilyCode")
    public void setCompFamilyCode(String compFamilyCode) {
        this.compFamilyCode = compFamilyCode;
    }

    @JsonProperty("compSectionCode")
    public String getCompSectionCode() {
        return compSectionCode;
    }
    @JsonProperty("compSectionCode")
    public void setCompSectionCode(String compSectionCode) {
        this.compSectionCode = compSectionCode;
    }

}
