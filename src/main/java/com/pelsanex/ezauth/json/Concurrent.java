/*
 * One competitor entry with a callsign, source, name, price, price date and surface. The price
 * arrives as a JSON string and is parsed into an Integer by its setter. The price date is kept as
 * text and only turned into a Date on request, through the shared format in Comparison.
 */
package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.ParseException;
import java.util.Date;

public class Concurrent extends ResultCode{


    @JsonIgnore
    private String _callsign;
    @JsonIgnore
    private String _source;
    @JsonIgnore
    private String _name;

    @JsonIgnore
    private Integer _price;     // received as a String in JSON
    @JsonIgnore
    private String _datePrice;

    @JsonIgnore
    private Integer _surface;



    @JsonProperty("callsign")
    public String getCallsign() {
        return _callsign;
    }
    @JsonProperty("callsign")
    public void setCallsign(String callsign) {
        this._callsign = callsign;
    }


    @JsonProperty("name")
    public String getName() {
        return _name;
    }
    @JsonProperty("name")
    public void setName(String name) {
        this._name = name;
    }

    @JsonProperty("price")
    public Integer getPrice() {
        return _price;
    }
    /**
     * Integer.parseInt stores "1299" as 1299, while a string with a decimal point, surrounding
     * spaces or a null value throws NumberFormatException out of the setter.
     */
    @JsonProperty("price")
    public void setPrice(String price) {
        this._price = Integer.parseInt(price);
    }

    @JsonProperty("datePrice")
    public String getDatePrice() {
        return _datePrice;
    }
    @JsonProperty("datePrice")
    public void setDatePrice(String dateP) {
        this._datePrice = dateP;
    }

    public Date getDatePriceAsDate() {

        Date d;
        try {
            if (this._datePrice == null) {
                return null;
            }

            d = Comparison.FORMAT_DATEPRICE.parse(this._datePrice);
        }
        catch ( ParseException e){
            d=null;
        }
        return d;
    }

    @JsonProperty("source")
    public String getSource() {
        return _source;
    }

    @JsonProperty("source")
    public void setSource(String dateP) {
        this._source = dateP;
    }
    @JsonProperty("surface")
    public Integer getSurface() {
        return _surface;
    }

    @JsonProperty("surface")
    public void setSurface(Integer s) {
        this._surface = s;
    }







}
