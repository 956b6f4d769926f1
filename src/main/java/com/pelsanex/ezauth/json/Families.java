/*
 * Wrapper whose families key holds the list of Family entries; the setter stores the list
 * reference it is given.
 */
package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Families {
    @JsonIgnore
    private List<Family> families;
    @JsonProperty("families")
    public List<Family> getFamilies() {
        return families;
    }

    @JsonProperty("families")
    public void setFamilies(List<Family> families){
        this.families = families;
    }
}
