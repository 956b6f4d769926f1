/*
 * JSON model extending ResultCode that adds a nested Score under oScore, the bAlreadyAlerted and
 * bNotFound flags and an nPoints count. Each JSON key is bound through an annotated getter and
 * setter pair, while the backing fields carry @JsonIgnore so Jackson does not map them directly.
 */
package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AlertCmd extends ResultCode {

    @JsonIgnore
    private Score _score;
    @JsonIgnore
    private Boolean _bAlreadyAlerted;
    @JsonIgnore
    private Boolean _bNotFound;
    @JsonIgnore
    private Integer _nPoints;


    @JsonProperty("oScore")
    public Score getScore() {
        return _score;
    }
    @JsonProperty("oScore")
    public void setScore(Score _score) {
        this._score = _score;
    }

    /**
     * Boxed Boolean, so this returns null when the key was never set; callers testing for true
     * must handle null before unboxing.
     */
    @JsonProperty("bAlreadyAlerted")
    public Boolean isAlreadyAlerted() {
        return _bAlreadyAlerted;
    }
    @JsonProperty("bAlreadyAlerted")
    public void setAlreadyAlerted(Boolean _alreadyAlerted) {
        this._bAlreadyAlerted = _alreadyAlerted;
    }
    @JsonProperty("bNotFound")
    public Boolean getNotFound() {
        return _bNotFound;
    }
    @JsonProperty("bNotFound")
    public void setNotFound(Boolean _notFound) {
        this._bNotFound = _notFound;
    }

    @JsonProperty("nPoints")
    public Integer getPoints() {
        return _nPoints;
    }
    @JsonProperty("nPoints")
    public void setPoints(Integer points) {
        this._nPoints = points;
    }
}
