package com.pelsanex.ezauth.json;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelsanex.qelmc.db.CupboardDbHelper;
import com.pelsanex.qelmc.model.Concept;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import nl.qbusict.cupboard.CupboardFactory;

/**
 * ProductDetails
 */
public class ProductDetails extends ResultCode {
    /**
     * As in Product, values are bound through the annotated accessors. Only the label is altered
     * on input, by trimming.
     */
    @JsonIgnore
    private String _label;
    @JsonIgnore
    private String _codelec;
    @JsonIgnore
    private String _univers;
    @JsonIgnore
    private String _cp;
    @JsonIgnore
    private String _fam;
    @JsonIgnore
    private String _ray;
    @JsonIgnore
    private String _act;
    @JsonIgnore
    private String _mag;
    @JsonIgnore
    private String _typeprod;
    @JsonIgnore
    private String _famComp;
    @JsonIgnore
    private String _url;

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
        // The label must not be null, since trim() is called on it directly.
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
     * Get the cp object from the JSON
     * @return
     */
    @JsonProperty("cp")
    public String getCp() {
        return _cp;
    }

    /**
     * Set the cp object from the JSON
     * @param cp
     */
    @JsonProperty("cp")
    public void setCp(String cp) {
        _cp = cp;
    }

    /**
     * Get the fam object from the JSON
     * @return
     */
    @JsonProperty("fam")
    public String getFam() {
        return _fam;
    }

    /**
     * Set the fam object from the JSON
     * @param fam
     */
    @JsonProperty("fam")
    public void setFam(String fam) {
        _fam = fam;
    }

    /**
     * Get the ray object from the JSON
     * @return
     */
    @JsonProperty("ray")
    public String getRay() {
        return _ray;
    }

    /**
     * Set the ray object from the JSON
     * @param ray
     */
    @JsonProperty("ray")
    public void setRay(String ray) {
        _ray = ray;
    }

    /**
     * Get the act object from the JSON
     * @return
     */
    @JsonProperty("act")
    public String getAct() {
        return _act;
    }

    /**
     * Set the act object from the JSON
     * @param act
     */
    @JsonProperty("act")
    public void setAct(String act) {
        _act = act;
    }

    /**
     * Get the mag object from the JSON
     * @return
     */
    @JsonProperty("mag")
    public String getMag() {
        return _mag;
    }

    /**
     * Set the mag object from the JSON
     * @param mag
     */
    @JsonProperty("mag")
    public void setMag(String mag) {
        _mag = mag;
    }

    /**
     * Get the typeprod object from the JSON
     * @return
     */
    @JsonProperty("typeprod")
    public String getTypeprod() {
        return _typeprod;
    }

    /**
     * Set the typeprod object from the JSON
     * @param typeprod
     */
    @JsonProperty("typeprod")
    public void setTypeprod(String typeprod) {
        _typeprod = typeprod;
    }

    /**
     * Get the famComp object from the JSON
     * @return
     */
    @JsonProperty("famComp")
    public String getFamComp() {
        return _famComp;
    }

    /**
     * Set the famComp object from the JSON
     * @param famComp
     */
    @JsonProperty("famComp")
    public void setFamComp(String famComp) {
        _famComp = famComp;
    }


    /**
     * Looks up the Concept whose shopId equals mag and whose act equals act, returning the first
     * match or null. It takes a parameter, so Jackson does not treat it as a property getter and
     * it never appears in JSON output.
     */
    public Concept getConcept(Context _context) {

        // Runs a synchronous database query on the calling thread.
        SQLiteDatabase db = CupboardDbHelper.from(_context);
        // Argument order must match the placeholders: getMag() fills shopId and getAct() fills
        // act.
        Concept concept = CupboardFactory.cupboard().withDatabase(db).query(Concept.class).withSelection("shopId = ? AND act = ?", getMag(), getAct()).get();
        // The returned Concept is already built by get(), so it stays usable after the database is
        // closed.
        db.close();
        return concept;

    }

    /**
     * Get the url from the JSON
     * @return
     */
    @JsonProperty("url")
    public String getUrl() {
        return _url;
    }

    /**
     * Set the url from the JSON
     * @param url
     */
    @JsonProperty("url")
    public void setUrl(String url) { _url = url; }

}
