package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Ranking JSON implementation
 *
 *
 */
public class Ranking extends ResultCode {
    /**
     * ranking is the list of Rank entries as received, returned without copying. nRank is a
     * separate top-level value and is null when absent.
     */
    @JsonIgnore
    private List<Rank> ranking;

    @JsonIgnore
    private Integer nRank;

    /**
     * Get the ranking object from the JSON
     * @return
     */
    @JsonProperty("ranking")
    public List<Rank> getRanking() {
        return ranking;
    }

    /**
     * Set the ranking object from the JSON
     * @param ranking
     */
    @JsonProperty("ranking")
    public void setRanking(List<Rank> ranking) {
        this.ranking = ranking;
    }

    /**
     * Get the nRank object from the JSON
     * @return
     */
    @JsonProperty("nRank")
    public Integer getRank() {
        return nRank;
    }

    /**
     * Set the nRank object from the JSON
     * @param nRank
     */
    @JsonProperty("nRank")
    public void setRank(Integer nRank) {
        this.nRank = nRank;
    }
}
