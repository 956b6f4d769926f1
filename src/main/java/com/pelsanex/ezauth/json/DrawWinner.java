/*
 * One winner in a DrawResult list, with a name under sName and a scan count under nScans; the
 * count is a primitive int, so a missing key leaves it at 0.
 */
package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DrawWinner {

    @JsonIgnore
    private int _nScan;

    @JsonIgnore
    private String _name;

    @JsonProperty("sName")
    public void setName(String name) {
        this._name = name;
    }
    @JsonProperty("sName")
    public  String getName()  {
        return this._name;
    }

    @JsonProperty("nScans")
    public void setScans(int nScans) {
        this._nScan = nScans;
    }
    @JsonProperty("nScans")
    public int getScans() {
        return this._nScan;
    }
}
