package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Rank JSON implementation
 *
 *
 */
public class Rank extends ResultCode{

    /**
     * Fields are Integer, so a JSON number outside the int range fails deserialization rather than
     * being stored. Absent keys leave the fields null.
     */
    @JsonIgnore
    private String sDispName;
    @JsonIgnore
    private Integer nPoints;
    @JsonIgnore
    private Integer nScans;
    @JsonIgnore
    private Integer nRank;


    /**
     * Get the sDispName object from the JSON
     * @return
     */
    @JsonProperty("sDispName")
    public String getDispName() {
        return sDispName;
    }

    /**
     * Set the sDispName object from the JSON
     * @param sDispName
     */
    @JsonProperty("sDispName")
    public void setDispName(String sDispName) {
        this.sDispName = sDispName;
    }

    /**
     * Get the nPoints object from the JSON
     * @return
     */
    @JsonProperty("nPoints")
    public Integer getPoints() {
        return nPoints;
    }

    /**
     * Set the nPoints object from the JSON
     * @param nPoints
     */
    @JsonProperty("nPoints")
    public void setPoints(Integer nPoints) {
        this.nPoints = nPoints;
    }

    /**
     * Get the nScans object from the JSON
     * @return
     */
    @JsonProperty("nScans")
    public Integer getScans() {
        return nScans;
    }

    /**
     * Set the nScans object from the JSON
     * @param nScans
     */
    @JsonProperty("nScans")
    public void setScans(Integer nScans) {
        this.nScans = nScans;
    }

    /**
     * Get the Rank object from the JSON
     * @return
     */
    @JsonProperty("nRank")
    public Integer getRank() {
        // Holds the "nRank" of one entry in a Ranking list. Ranking also carries its own separate
        // "nRank".
        return nRank;
    }

    /**
     * Set the Rank object from the JSON
     * @param nRank
     */
    @JsonProperty("nRank")
    public void setRank(Integer nRank) {
        this.nRank = nRank;
    }
}
