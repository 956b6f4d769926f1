/*
 * JSON model extending ResultCode with three feature switches, bGameV2Enabled, bGameV4Enabled and
 * bQcmEnabled. Each is a boxed Boolean that stays null when its key is absent.
 */
package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GameEnabled extends ResultCode {

    @JsonIgnore
    private Boolean _bGameV2Enabled;

    @JsonIgnore
    private Boolean _bGameV4Enabled;

    @JsonIgnore
    private Boolean _bQcmEnabled;
    @JsonProperty("bGameV2Enabled")
    public Boolean getGameV2Enabled() {
        return _bGameV2Enabled;
    }
    @JsonProperty("bGameV2Enabled")
    public void setGameV2Enabled(Boolean _bGameV2Enabled) {
        this._bGameV2Enabled = _bGameV2Enabled;
    }

    @JsonProperty("bGameV4Enabled")
    public Boolean getGameV4Enabled() {
        return _bGameV4Enabled;
    }
    @JsonProperty("bGameV4Enabled")
    public void setGameV4Enabled(Boolean _bGameV4Enabled) {
        this._bGameV4Enabled = _bGameV4Enabled;
    }

    /**
     * Unlike the other two getters, this one uses the is prefix. Jackson binds it by the
     * annotation rather than by the prefix, and because it returns Boolean, callers must handle
     * null.
     */
    @JsonProperty("bQcmEnabled")
    public Boolean isQcmEnabled() {
        return _bQcmEnabled;
    }
    @JsonProperty("bQcmEnabled")
    public void setQcmEnabled(Boolean _bQcmEnabled) {
        this._bQcmEnabled = _bQcmEnabled;
    }
}
