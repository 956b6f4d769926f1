package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * RankCmd JSON implementation
 *
 *
 */
public class RankCmd extends ResultCode {
    /**
     * region and national are both Ranking objects, read from "aRegion" and "aNational". Either
     * stays null when its key is absent.
     */
    @JsonIgnore
    private Ranking region;
    @JsonIgnore
    private Ranking national;
    /**
     * Integer here, whereas Player and Score read the same "nCumulatedPoints" key as Number. A
     * value beyond the int range fails deserialization.
     */
    @JsonIgnore
    private Integer nCumulatedPoints;

    /**
     * Get the region JSON object
     * @return
     */
    @JsonProperty("aRegion")
    public Ranking getRegion() {
        return region;
    }

    /**
     * Set the region JSON object
     * @param region
     */
    @JsonProperty("aRegion")
    public void setRegion(Ranking region) {
        this.region = region;
    }

    /**
     * Get the national JSON object
     * @return
     */
    @JsonProperty("aNational")
    public Ranking getNational() {
        return national;
    }

    /**
     * Set the national JSON object
     * @param national
     */
    @JsonProperty("aNational")
    public void setNational(Ranking national) {
        this.national = national;
    }

    /**
     * Get the cumulated points object from the JSON
     * @return
     */
    @JsonProperty("nCumulatedPoints")
    public Integer getCumulatedPoints() {
        return nCumulatedPoints;
    }

    /**
     * Set the cumulated points object from the JSON
     * @param nCumulatedPoints
     */
    @JsonProperty("nCumulatedPoints")
    public void setCumulatedPoints(Integer nCumulatedPoints) {
        this.nCumulatedPoints = nCumulatedPoints;
    }
}
