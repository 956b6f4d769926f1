package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.ParseException;
import java.util.Date;

/**
 * Product JSON implementation
 */
public class Product extends ResultCode {
    /**
     * The label is trimmed and the price is parsed to Integer on input. The date is kept as the
     * raw string and parsed only on demand by getDatePriceAsDate.
     */
    @JsonIgnore
    private String _label;
    @JsonIgnore
    private String _codelec;
    @JsonIgnore
    private String _univers;
    @JsonIgnore
    private Integer _price;
    @JsonIgnore
    private String _date;
    @JsonIgnore
    private String _ean;

    /**
     * Get the label object from the JSON
     * @return
     */
    @JsonProperty("label")
    public String getLabel() {
        return _label;
    }

    /**
     * Set the label object from the JSON
     * @param label
     */
    @JsonProperty("label")
    public void setLabel(String label) {
        // Trims surrounding whitespace. The label must not be null, since trim() is called on it
        // directly.
        _label = label.trim();
    }

    /**
     * Get the codelec object from the JSON
     * @return
     */
    @JsonProperty("codelec")
    public String getCodelec() {
        return _codelec;
    }

    /**
     * Set the codelce object from the JSON
     * @param codelec
     */
    @JsonProperty("codelec")
    public void setCodelec(String codelec) {
        _codelec = codelec;
    }

    /**
     * Get the univers object from the JSON
     * @return
     */
    @JsonProperty("univers")
    public String getUnivers() {
        return _univers;
    }

    /**
     * Set the univers object from the JSON
     * @param univers
     */
    @JsonProperty("univers")
    public void setUnivers(String univers) {
        _univers = univers;
    }

    /**
     * Get the price object from the JSON
     * @return
     */
    @JsonProperty("price")
    public Integer getPrice() {
        return _price;
    }

    /**
     * Set the price object from the JSON
     * @param price
     */
    @JsonProperty("price")
    public void setPrice(String price) {
        // Strips leading zeros but keeps a lone zero: "00150" becomes 150 and "000" becomes 0.
        // What remains must parse as an int, else Integer.parseInt throws NumberFormatException.
        // getPrice returns an Integer, so the price serializes as a JSON number.
        _price = Integer.parseInt(price.replaceFirst("^0+(?!$)", ""));
    }

    /**
     * Get the date price object from the JSON
     * @return
     */
    @JsonProperty("date")
    public String getDate() {
        return _date;
    }

    /**
     * Set the date price object from the JSON
     * @param date
     */
    @JsonProperty("date")
    public void setDate(String date) {
        _date = date;
    }

    @JsonProperty("ean")
    public String getEan() {
        return _ean;
    }

    @JsonProperty("ean")
    public void setEan(String ean) {
        _ean = ean;
    }


    /**
     * Gets the datePrice as a Date, or null if it is missing or cannot be parsed
     *
     * @return
     */
    public Date getDatePriceAsDate() {
        Date d = null;
        try {
            // Checked before parsing because only ParseException is caught below.
            if (_date == null) {
                return null;
            }
            d = Comparison.FORMAT_DATEPRICE.parse(_date);
        } catch (ParseException e) {
        }
        return d;
    }
}
