package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Score JSON implementation
 *
 *
 */
public class Score extends ResultCode
{

    /**
     * Carries the same keys and Number type as the matching Player fields, without nTickets,
     * nBestTicketDuration or the profile strings. Jackson fills each Number with the type it
     * chooses for the JSON value, for example Integer for 40 and Long for 3000000000. Read them
     * with intValue() or longValue() rather than a cast.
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
     * Score has no nTickets. Tickets appear here only as "nAvailableTickets" and "nTicketsBet".
     */
    @JsonIgnore
    private Number _nTicketsBet;

    /**
     * Get the scansCount object from the JSON
     * @return
     */
    @JsonProperty("nScansCount")
    public Number getScansCount()
    {
        // Returns null when "nScansCount" is absent. None of the getters in this class substitute
        // a default.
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
    public Number getScansCountSup()
    {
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
    public Number getScansCountEq()
    {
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
    public Number getScansCountInf()
    {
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
    public Number getCumulatedPoints()
    {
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
    public Number getCurrentPoints()
    {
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
    public Number getTicketsBet()
    {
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
    public Number getRegRank()
    {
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
    public Number getNatRank()
    {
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
    public Number getAvailableTickets()
    {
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
}
