package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * LoginCmd JSON implementation
 *
 *
 */
public class LoginCmd extends ResultCode {
    @JsonIgnore
    private Player _player;
    @JsonIgnore
    private String _sPlayerId;
    @JsonIgnore
    private String _sAuthToken;
    @JsonIgnore
    private String _error;

    /**
     * Get the Player object from the JSON
     * @return
     */
    @JsonProperty("oPlayer")
    public Player getPlayer() {
        return _player;
    }

    /**
     * Set the Player object from the JSON
     * @param player
     */
    @JsonProperty("oPlayer")
    public void setPlayer(Player player) {
        _player = player;
    }

    /**
     * Get the player id from the JSON
     * @return
     */
    @JsonProperty("sPlayerId")
    public String getPlayerId() {
        return _sPlayerId;
    }

    /**
     * Set the player id from the JSON
     * @param playerId
     */
    @JsonProperty("sPlayerId")
    public void setPlayerId(String playerId) {
        _sPlayerId = playerId;
    }

    /**
     * Get the auth token from the JSON
     * @return
     */
    @JsonProperty("sAuthToken")
    public String getAuthToken() {
        return _sAuthToken;
    }

    /**
     * Set the auth token from the JSON
     * @param authToken
     */
    @JsonProperty("sAuthToken")
    public void setAuthToken(String authToken) {
        _sAuthToken = authToken;
    }

    /**
     * Bound to the "error" key. It stays null when the response carries none.
     */
    @JsonProperty("error")
    public String getError() {
        return _error;
    }

    @JsonProperty("error")
    public void setError(String error) {
        _error = error;
    }
}
