/*
 * Result of one draw, with the draw date under dDate and the winners under the JSON key list.
 * Unlike Draw, it does not extend ResultCode.
 */
package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

public class DrawResult  {

    @JsonIgnore
    private Date _dDate;
    @JsonIgnore
    private List<DrawWinner> _winnerList;

    @JsonProperty("dDate")
    public Date getDate() {
        return _dDate;
    }
    @JsonProperty("dDate")
    public void setDate(Date d) {
        this._dDate = d;
    }

    @JsonProperty("list")
    public List<DrawWinner> getWinnerList() {
        return _winnerList;
    }
    @JsonProperty("list")
    public void setWinnerList(List<DrawWinner> w) {
        this._winnerList = w;
    }
}
