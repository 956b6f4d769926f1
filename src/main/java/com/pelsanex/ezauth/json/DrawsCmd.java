/*
 * JSON model extending ResultCode whose draws key holds the list of Draw entries; the setter keeps
 * the list by reference as it receives it.
 */
package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DrawsCmd extends ResultCode {

    @JsonIgnore
    private  List<Draw> _draws;

    @JsonProperty("draws")
    public List<Draw> getDraws() {
        return _draws;
    }
    @JsonProperty("draws")
    public void setDraws(List<Draw> _draws) {
        this._draws = _draws;
    }
}
