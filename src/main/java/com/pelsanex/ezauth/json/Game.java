/*
 * Game block nested in a Comparison, extending ResultCode. It holds point values under nPoints,
 * alertPoints and sharePoints, the duplicate and previously-shared flags, a scan id, an sRes
 * string, share texts, the candidate and bVerite flags, and a nested Score. All flags and counts
 * are boxed types, so any key the JSON omits stays null rather than false or zero, and callers
 * must check for null before unboxing.
 */
package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Game extends ResultCode{

    @JsonIgnore
    private Integer _alertPoints;

    @JsonIgnore
    private Integer _sharePoints;

    @JsonIgnore
    private Integer _nPoints;

    @JsonIgnore
    private Boolean _bDuplicate;

    @JsonIgnore
    private Boolean _bPreviouslyShared;

    @JsonIgnore
    private String  _sScanId;

    @JsonIgnore
    private String  _sRes;

    @JsonIgnore
    private String  _sFacebook;

    @JsonIgnore
    private String _sFacebookTwiter;


    /**
     * nPoints, alertPoints and sharePoints are three separate keys with their own fields; none is
     * derived from another here.
     */
    @JsonProperty("nPoints")
    public void setPoints(Integer p) {
        _nPoints= p;
    }
    @JsonProperty("nPoints")
    public Integer getPoints() {
        return _nPoints;
    }

    @JsonProperty("bDuplicate")
    public Boolean isDuplicate() {
        return _bDuplicate;
    }
    @JsonProperty("bDuplicate")
    public void setDuplicate(Boolean _bDuplicate) {
        this._bDuplicate = _bDuplicate;
    }

    @JsonProperty("bPreviouslyShared")
    public Boolean isPreviouslyShared() {
        return _bPreviouslyShared;
    }
    @JsonProperty("bPreviouslyShared")
    public void setPreviouslyShared(Boolean shared) {
        this._bPreviouslyShared = shared;
    }

    @JsonProperty("sScanId")
    public String getScanId() {
        return _sScanId;
    }
    @JsonProperty("sScanId")
    public void setScanId(String s) {
        this._sScanId = s;
    }

    /**
     * The JSON key is sRes regardless of the Java name; only the annotation string decides the
     * mapping.
     */
    @JsonProperty("sRes")
    public String getComparisonResult() {
        return _sRes;
    }
    @JsonProperty("sRes")
    public void setComparisonResult(String s) {
        this._sRes = s;
    }

    @JsonProperty("sharePoints")
    public void setSharePoints(Integer _sharePoints) {
        this._sharePoints = _sharePoints;
    }
    @JsonProperty("sharePoints")
    public Integer getSharePoints() {
        return _sharePoints;
    }

    /**
     * The sFacebook setter and getter are split apart, with the sFacebookTwiter pair between them;
     * both still bind to the same key.
     */
    @JsonProperty("sFacebook")
    public void setFacebookShareText(String sFacebook) {
        this._sFacebook = sFacebook;
    }

    /**
     * Jackson matches the annotation spelling sFacebookTwiter, so correcting it would change the
     * JSON key this class expects and writes.
     */
    @JsonProperty("sFacebookTwiter")
    public String getTwitterShareText() {
        return _sFacebookTwiter;
    }
    @JsonProperty("sFacebookTwiter")
    public void setTwitterShareText(String s) {
        this._sFacebookTwiter = s;
    }

    @JsonProperty("sFacebook")
    public String getFacebookShareText() {
        return _sFacebook;
    }

    @JsonProperty("alertPoints")
    public void setAlertPoints(Integer _alertPoints) {
        this._alertPoints = _alertPoints;
    }
    @JsonProperty("alertPoints")
    public Integer getAlertPoints() {
        return _alertPoints;
    }






    @JsonIgnore
    private Boolean _isCandidateForScanAlert;

    @JsonProperty("isCandidateForScanAlert")
    public void setIsCandidateForScanAlert(Boolean _isCandidateForScanAlert) {
        this._isCandidateForScanAlert = _isCandidateForScanAlert;
    }
    @JsonProperty("isCandidateForScanAlert")
    public Boolean isCandidateForScanAlert() {
        return _isCandidateForScanAlert;
    }



    @JsonIgnore
    private Boolean _bVerite;

    @JsonIgnore
    private Boolean _bVeriteDuplicate;


    /**
     * bVerite maps to the TruthScan accessors and bVeriteDuplicate to the TruthScanDuplicate ones;
     * because the Java names differ from the keys, search by key when matching JSON fields.
     */
    @JsonProperty("bVerite")
    public void setIsTruthScan(Boolean _bVerite) {
        this._bVerite = _bVerite;
    }
    @JsonProperty("bVerite")
    public Boolean isTruthScan() {
        return _bVerite;
    }


    @JsonProperty("bVeriteDuplicate")
    public void setIsTruthScanDuplicate(Boolean _bVeriteDuplicate) {
        this._bVeriteDuplicate = _bVeriteDuplicate;
    }
    @JsonProperty("bVeriteDuplicate")
    public Boolean isTruthScanDuplicate() {
        return _bVeriteDuplicate;
    }


    /**
     * Same oScore key as in AlertCmd, so both models deserialize their nested score into the same
     * Score type.
     */
    @JsonIgnore
    private Score _oScore;
    @JsonProperty("oScore")
    public void setScore(Score score) {
        this._oScore = score;
    }
    @JsonProperty("oScore")
    public Score getScore() {
        return _oScore;
    }


}
