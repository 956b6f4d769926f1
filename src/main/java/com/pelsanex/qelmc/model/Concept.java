/*
 * A store entry read from JSON, whose act code picks the colour, label and logo shown for it. Most
 * fields are public JSON properties, while distance and the shop reference are transient and left
 * out of Java serialization. getShop returns a shop handed in through setShop, or else looks one
 * up in the Cupboard database by shopId.
 */
package com.pelsanex.qelmc.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.TextUtils;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.db.CupboardDbHelper;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import nl.qbusict.cupboard.CupboardFactory;

public class Concept implements Serializable {

    /**
     * Activity codes are compared as strings, so leading zeros matter: "1" does not match "001".
     */
    public final static String PARAPHARMACIE = "001";
    public final static String BRICO = "111";
    public final static String AUTO = "010";
    public final static String JARDIN = "006";
    public final static String EXPRESS = "114";
    public final static String DRIVE = "118";
    public final static String SUPER = "102";
    public final static String HYPERMARCHE = "101";
    public final static String CULTUREL = "078";

    /**
     * The four codes in this array are the parapharmacy, DIY, auto and garden constants declared
     * above.
     */
    public final static String[] CONCEPTS_ACTIVITIES_SHOW_LIST = { PARAPHARMACIE, BRICO, AUTO, JARDIN };

    @JsonProperty("act")
    public String act;

    @JsonProperty("lsaId")
    public String lsaId;

    @JsonProperty("shopId")
    public Long shopId;

    @JsonProperty("name")
    public String name;

    @JsonProperty("address")
    public String address;

    @JsonProperty("zipCode")
    public String zipCode;

    @JsonProperty("city")
    public String city;

    @JsonProperty("lat")
    public Double latitude;

    @JsonProperty("lon")
    public Double longitude;

    @JsonProperty("centrale")
    public String centrale;

    @JsonProperty("surface")
    public Integer surface;

    private transient float distance;

    public Concept(){

    }

    public Concept(String act) {
        this.act = act;
    }

    public String getLsaId() {
        return lsaId;
    }

    /**
     * A switch on a String throws NullPointerException when act is null, so act must be set before
     * this, getLabel or getLogo is called; any unlisted code falls to the default colour shared
     * with the express, drive, super and hyper codes.
     */
    public int getColor() {
        switch (act) {
            case PARAPHARMACIE:
                return Color.parseColor("#2ca84d");
            case JARDIN:
                return Color.parseColor("#29693b");
            case AUTO:
                return Color.parseColor("#002e5f");

            case CULTUREL:
                return Color.parseColor("#187ca9");

            case EXPRESS:
            case DRIVE:
            case HYPERMARCHE:
            case SUPER:
            default:
                return Color.parseColor("#0074bb");

            case BRICO:
                return Color.parseColor("#4c2a22");
        }
    }

    /**
     * The super and hyper codes share one label, and an unknown code gives an empty string rather
     * than null.
     */
    public String getLabel() {
        switch (act) {
            case PARAPHARMACIE:
                return "Parapharmacie";
            case JARDIN:
                return "Jardin";
            case AUTO:
                return "Auto";

            case SUPER:
            case HYPERMARCHE:
                return "E.Leclerc";

            case CULTUREL:
                return "Espace culturel";

            case BRICO:
                return "Brico";
            case EXPRESS:
                return "Leclerc Express";
            case DRIVE:
                return "Drive";

            default:
                return "";
        }
    }

    /**
     * Express, drive, super, hyper and any unlisted code all share the hyper logo.
     */
    public int getLogo() {
        switch (act) {
            case PARAPHARMACIE:
                return R.drawable.concept_logo_parapharmacie;

            case JARDIN:
                return R.drawable.concept_logo_jardi;

            case AUTO:
                return R.drawable.concept_logo_auto;

            case CULTUREL:
                return R.drawable.concept_logo_culture;

            case BRICO:
                return  R.drawable.concept_logo_brico;

            case EXPRESS:
            case DRIVE:
            case SUPER:
            case HYPERMARCHE:
            default:
                return R.drawable.concept_logo_hyper;
        }
    }

    public boolean isHyper() {
        return HYPERMARCHE.equals(act);
    }

    /**
     * Unlike the competitor version, a surface of 0 is still formatted; only null gives an empty
     * string.
     */
    public String getSurface(final Context context) {
        return surface == null ? "" : context.getString(R.string.common_meter_square, surface);
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getDistance() {
        return distance;
    }

    /**
     * Builds up to two lines: the trimmed street address, then zip code and city joined by a
     * space, dropping missing parts. With no address, a zip and no city give just the zip. A
     * street with neither zip nor city gives just the trimmed street, with no trailing newline.
     */
    public String getCombinedAddress() {
                if (TextUtils.isEmpty(address)) {
            if (TextUtils.isEmpty(zipCode) && TextUtils.isEmpty(city)) {
                return "";
            }
                        else if (TextUtils.isEmpty(zipCode)) {
                return city;
            }
            else if (TextUtils.isEmpty(city)) {
                return zipCode;
            }
            else {
                return zipCode + " " + city;
            }
        }
                else {
            // Same zip and city rules as the branch above, folded into one expression.
            final String cityLine = TextUtils.isEmpty(zipCode) ? (TextUtils.isEmpty(city) ? "" : city)
                    : (TextUtils.isEmpty(city) ? zipCode : zipCode + " " + city);
            // Only the address is trimmed; zip code and city are used as stored.
            return cityLine.isEmpty() ? address.trim() : address.trim() + "\n" + cityLine;
        }
    }

    /**
     * getShop does not assign this, so only setShop fills it.
     */
    private transient Shop shop;

    public void setShop(final Shop shop) {
        this.shop = shop;
    }

        /**
         * Without a shop set, each call opens the database, queries by _id equal to shopId as text
         * and closes it again. A null shopId becomes the text "null" through String.valueOf.
         */
        public Shop getShop(final Context context) {
        if (this.shop != null) {
            return this.shop;
        }

        final SQLiteDatabase database = CupboardDbHelper.from(context);
        final Shop shop = CupboardFactory.cupboard().withDatabase(database).query(Shop.class).withSelection("_id = ?", String.valueOf(this.shopId)).get();
        database.close();
        return shop;
    }
}
