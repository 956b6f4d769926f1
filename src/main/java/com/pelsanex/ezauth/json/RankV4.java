package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * RankV4 JSON implementation
 */
public class RankV4 extends ResultCode {
    /**
     * Primitive int fields: an absent key leaves 0, and so does a JSON null under Jackson's
     * default settings. A zero therefore cannot be told apart from a missing value.
     */
    @JsonIgnore
    private int _playerRank;
    @JsonIgnore
    private int _totalPlayersCount;
    @JsonIgnore
    private int _nTickets;

    /**
     * Get the player rank object from the JSON
     * @return
     */
    @JsonProperty("playerRank")
    public int getPlayerRank() {
        return _playerRank;
    }

    /**
     * Set the player rank object from the JSON
     * @param rank
     */
    @JsonProperty("playerRank")
    public void setPlayerRank(int rank) {
        _playerRank = rank;
    }

    /**
     * Get the totalPlayerCount object from the JSON
     * @return
     */
    @JsonProperty("totalPlayersCount")
    public int getTotalPlayersCount() {
        return _totalPlayersCount;
    }

    @JsonProperty("totalPlayersCount")
    public void setTotalPlayersCount(int total) {
        _totalPlayersCount = total;
    }

    @JsonProperty("nTickets")
    public int getNTickets() {
        return _nTickets;
    }

    @JsonProperty("nTickets")
    public void setNTickets(int tickets) {
        _nTickets = tickets;
    }
}
