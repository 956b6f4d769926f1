package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Player JSON implementation
 *
 */
public class Player extends ResultCode {
    /**
     * Read and written only through the annotated accessors. Number fields hold whatever type
     * Jackson picks for the JSON value, for example Integer for 12 and Double for 12.5. Read them
     * with intValue() or doubleValue() rather than a cast.
     */
    @JsonIgnore
    private String _sFacebookId;
    @JsonIgnore
    private String _sEmail;
    @JsonIgnore
    private String _sName;
    @JsonIgnore
    private String _sFirstname;
    /**
     * Held exactly as Jackson built it or as passed in. It is null when "aPush" is absent, which
     * is different from an empty list.
     */
    @JsonIgnore
    private List<PushOption> _pushOptions;
    @JsonIgnore
    private String _sGender;
    @JsonIgnore
    private String _sNickname;
    @JsonIgnore
    private String _sPanonceau;
    @JsonIgnore
    private String _sLeclercCardNumber;
    @JsonIgnore
    private String _sRegionId;
    /**
     * The keys from "nScansCount" to "nTicketsBet" have the same names and Number type as the
     * matching fields of Score.
     */
    @JsonIgnore
    private Number _nScansCount;
    @JsonIgnore
    private Number _nScansCountSup;
    @JsonIgnore
    private Number _nScansCountEq;
    @JsonIgnore
    private Number _nScansCountInf;
    @JsonIgnore
    private Number _nCumulatedPoints;
    @JsonIgnore
    private Number _nCurrentPoints;
    @JsonIgnore
    private Number _nRegRank;
    @JsonIgnore
    private Number _nNatRank;
    @JsonIgnore
    private Number _nAvailableTickets;
    /**
     * getNTickets turns a null here into 0, so a response without "nTickets" serializes back as 0.
     * Every other Number getter returns null for an absent key.
     */
    @JsonIgnore
    private Number _nTickets;
    @JsonIgnore
    private Number _nTicketsBet;
    @JsonIgnore
    private Number _nBestTicketDuration;
    @JsonIgnore
    private Number _nTotalPlayers;
    @JsonIgnore
    private Boolean _bMailValidated;

    /**
     * Get the Facebook object from the JSON
     * @return
     */
    @JsonProperty("sFacebookId")
    public String getFacebookId() {
        return _sFacebookId;
    }

    /**
     * Set the Facebook object from the JSON
     * @param facebookId
     */
    @JsonProperty("sFacebookId")
    public void setFacebookId(String facebookId) { _sFacebookId = facebookId; }

    /**
     * Get the email object from the JSON
     * @return
     */
    @JsonProperty("sEmail")
    public String getEmail() {
        return _sEmail;
    }

    /**
     * Set the email object from the JSON
     * @param email
     */
    @JsonProperty("sEmail")
    public void setEmail(String email) { _sEmail = email; }

    /**
     * Get the name object from the JSON
     * @return
     */
    @JsonProperty("sName")
    public String getName() {
        return _sName;
    }

    /**
     * Set the name object from the JSON
     * @param name
     */
    @JsonProperty("sName")
    public void setName(String name) { _sName = name; }

    /**
     * Get the firstname object from the JSON
     * @return
     */
    @JsonProperty("sFirstname")
    public String getFirstname() {
        return _sFirstname;
    }

    /**
     * Set the firstname object from the JSON
     * @param firstname
     */
    @JsonProperty("sFirstname")
    public void setFirstname(String firstname) {
        _sFirstname = firstname;
    }

    /**
     * Get the PushOptions object from the JSON
     * @return
     */
    @JsonProperty("aPush")
    public List<PushOption> getPushOptions() {
        // Returns the held list itself, so changes made by the caller also change this Player.
        return _pushOptions;
    }

    /**
     * Set the PushOptions object from the JSON
     * @param pushOptions
     */
    @JsonProperty("aPush")
    public void setPushOptions(List<PushOption> pushOptions) {
        _pushOptions = pushOptions;
    }

    /**
     * Get the Gender object from the JSON
     * @return
     */
    @JsonProperty("sGender")
    public String getGender() {
        return _sGender;
    }

    /**
     * Set the gender object from the JSON
     * @param gender
     */
    @JsonProperty("sGender")
    public void setGender(String gender) {
        _sGender = gender;
    }

    /**
     * Get the Nickname object from the JSON
     * @return
     */
    @JsonProperty("sNickname")
    public String getNickname() {
        return _sNickname;
    }

    /**
     * Set the nickname object from the JSON
     * @param nickname
     */
    @JsonProperty("sNickname")
    public void setNickname(String nickname) {
        _sNickname = nickname;
    }

    /**
     * Get the Panonceau object from the JSON
     * @return
     */
    @JsonProperty("sPanonceau")
    public String getPanonceau() {
        return _sPanonceau;
    }

    /**
     * Set the panonceau object from the JSON
     * @param panonceau
     */
    @JsonProperty("sPanonceau")
    public void setPanonceau(String panonceau) {
        _sPanonceau = panonceau;
    }

    /**
     * Get the regionId object from the JSON
     * @return
     */
    @JsonProperty("sRegionId")
    public String getRegionId() {
        return _sRegionId;
    }

    /**
     * Set the regionId object from the JSON
     * @param regionId
     */
    @JsonProperty("sRegionId")
    public void setRegionId(String regionId) {
        _sRegionId = regionId;
    }

    /**
     * Get the LeclercCardNumber object from the JSON
     * @return
     */
    @JsonProperty("sLeclercCardNumber")
    public String getLeclercCardNumber() {
        return _sLeclercCardNumber;
    }

    /**
     * Set the LeclercCardNumber object from the JSON
     * @param leclercCardNumber
     */
    @JsonProperty("sLeclercCardNumber")
    public void setLeclercCardNumber(String leclercCardNumber) {
        _sLeclercCardNumber = leclercCardNumber;
    }

    /**
     * Get the scansCount object from the JSON
     * @return
     */
    @JsonProperty("nScansCount")
    public Number get_nScansCount() {
        // The getter name keeps the field prefix while the setter drops it. The two stay paired
        // only because both carry the "nScansCount" key.
        return _nScansCount;
    }

    /**
     * Set the scansCount object from the JSON
     * @param scansCount
     */
    @JsonProperty("nScansCount")
    public void setScansCount(Number scansCount) {
        _nScansCount = scansCount;
    }

    /**
     * Get the ScansCountSup object from the JSON
     * @return
     */
    @JsonProperty("nScansCountSup")
    public Number getScansCountSup() {
        return _nScansCountSup;
    }

    /**
     * Set the ScansCountSup object from the JSON
     * @param scansCountSup
     */
    @JsonProperty("nScansCountSup")
    public void setScansCountSup(Number scansCountSup) {
        _nScansCountSup = scansCountSup;
    }

    /**
     * Get the ScansCountEq object from the JSON
     * @return
     */
    @JsonProperty("nScansCountEq")
    public Number getScansCountEq() {
        return _nScansCountEq;
    }

    /**
     * Set the ScansCountEq object from the JSON
     * @param scansCountEq
     */
    @JsonProperty("nScansCountEq")
    public void setScansCountEq(Number scansCountEq) {
        _nScansCountEq = scansCountEq;
    }

    /**
     * Get the ScansCountInf object from the JSON
     * @return
     */
    @JsonProperty("nScansCountInf")
    public Number getScansCountInf() {
        return _nScansCountInf;
    }

    /**
     * Set the ScansCountInf object from the JSON
     * @param scansCountInf
     */
    @JsonProperty("nScansCountInf")
    public void setScansCountInf(Number scansCountInf) {
        _nScansCountInf = scansCountInf;
    }

    /**
     * Get the CumulatedPoints object from the JSON
     * @return
     */
    @JsonProperty("nCumulatedPoints")
    public Number getCumulatedPoints() {
        return _nCumulatedPoints;
    }

    /**
     * Set the CumulatedPoints object from the JSON
     * @param cumulatedPoints
     */
    @JsonProperty("nCumulatedPoints")
    public void setCumulatedPoints(Number cumulatedPoints) {
        _nCumulatedPoints = cumulatedPoints;
    }

    /**
     * Get the CurrentPoints object from the JSON
     * @return
     */
    @JsonProperty("nCurrentPoints")
    public Number getCurrentPoints() {
        return _nCurrentPoints;
    }

    /**
     * Set the CurrentPoints object from the JSON
     * @param currentPoints
     */
    @JsonProperty("nCurrentPoints")
    public void setCurrentPoints(Number currentPoints) {
        _nCurrentPoints = currentPoints;
    }

    /**
     * Get the TicketsBet object from the JSON
     * @return
     */
    @JsonProperty("nTicketsBet")
    public Number getTicketsBet() {
        return _nTicketsBet;
    }

    /**
     * Set the TicketsBet object from the JSON
     * @param ticketsBet
     */
    @JsonProperty("nTicketsBet")
    public void setTicketsBet(Number ticketsBet) {
        _nTicketsBet = ticketsBet;
    }

    /**
     * Get the RegRank object from the JSON
     * @return
     */
    @JsonProperty("nRegRank")
    public Number getRegRank() {
        return _nRegRank;
    }

    /**
     * Set the RegRank object from the JSON
     * @param regRank
     */
    @JsonProperty("nRegRank")
    public void setRegRank(Number regRank) {
        _nRegRank = regRank;
    }

    /**
     * Get the NatRank object from the JSON
     * @return
     */
    @JsonProperty("nNatRank")
    public Number getNatRank() {
        return _nNatRank;
    }

    /**
     * Set the NatRank object from the JSON
     * @param natRank
     */
    @JsonProperty("nNatRank")
    public void setNatRank(Number natRank) {
        _nNatRank = natRank;
    }

    /**
     * Get the AvailableTickets object from the JSON
     * @return
     */
    @JsonProperty("nAvailableTickets")
    public Number getAvailableTickets() {
        return _nAvailableTickets;
    }

    /**
     * Set the AvailableTickets object from the JSON
     * @param availableTickets
     */
    @JsonProperty("nAvailableTickets")
    public void setAvailableTickets(Number availableTickets) {
        _nAvailableTickets = availableTickets;
    }

    /**
     * Get the nTickets object from the JSON
     * @return nTickets
     */
    @JsonProperty("nTickets")
    public Number getNTickets() { return (_nTickets == null) ? 0 : _nTickets; }

    /**
     * Set the nTickets object from the JSON
     * @param nTickets
     */
    @JsonProperty("nTickets")
    public void setNTickets(Number nTickets) { _nTickets = nTickets; }


    /**
     * Null when "nBestTicketDuration" is absent. Unlike getNTickets, no default is applied.
     */
    @JsonProperty("nBestTicketDuration")
    public Number getNBestTicketDuration() {
        return _nBestTicketDuration;
    }

    @JsonProperty("nBestTicketDuration")
    public void setNBestTicketDuration(Number nBestTicketDuration) {
        this._nBestTicketDuration = nBestTicketDuration;
    }

    /**
     * Reads and writes "_nTotalPlayers" exactly, leading underscore included. A response that
     * sends "nTotalPlayers" leaves this value null.
     */
    @JsonProperty("_nTotalPlayers")
    public Number getNTotalPlayers() {
        return _nTotalPlayers;
    }

    @JsonProperty("_nTotalPlayers")
    public void setNTotalPlayers(Number nTotalPlayers) {
        this._nTotalPlayers = nTotalPlayers;
    }




}
