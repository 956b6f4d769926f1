/*
 * Fixed lookup table from competitor keys to a display name and a logo drawable. The static block
 * fills COMPETITORS once, when the class is first loaded. The constructor is private, so the
 * entries made there are the only instances. Callers read entries with COMPETITORS.get. The keys
 * are case-sensitive, and an unknown key gives null, so callers must handle a missing entry.
 */
package com.pelsanex.qelmc.model;

import com.pelsanex.qelmc.R;

import java.util.HashMap;
import java.util.Map;

public class Competitor {

    /**
     * A HashMap, so iterating over it does not follow the order of the puts below.
     */
    public final static Map<String, Competitor> COMPETITORS = new HashMap<>();

    static {
        // Each key below is put once, giving 45 entries; putting a key again would replace the
        // earlier entry without any error.
        COMPETITORS.put("amazon", new Competitor("Amazon", R.drawable.callsign_amazon));
        COMPETITORS.put("aldi", new Competitor("Aldi", R.drawable.callsign_aldi));
        COMPETITORS.put("atac", new Competitor("Atac", R.drawable.callsign_atac));
        COMPETITORS.put("auchan", new Competitor("Auchan", R.drawable.callsign_auchan));
        COMPETITORS.put("auchanCity", new Competitor("Auchan City", R.drawable.callsign_auchancity));
        COMPETITORS.put("casinoDrive", new Competitor("Casino Drive", R.drawable.callsign_casinodrive));
        COMPETITORS.put("auchanDirect", new Competitor("Auchan Direct", R.drawable.callsign_auchandirect));
        COMPETITORS.put("auchanSupermarche", new Competitor("Auchan Supermarché", R.drawable.callsign_auchansupermarche));
        COMPETITORS.put("carrefour", new Competitor("Carrefour", R.drawable.callsign_carrefour));
        COMPETITORS.put("carrefourCity", new Competitor("Carrefour City", R.drawable.callsign_carrefourcity));
        COMPETITORS.put("carrefourDrive", new Competitor("Carrefour Drive", R.drawable.callsign_carrefourdrive));
        COMPETITORS.put("carrefourContact", new Competitor("Carrefour Contact", R.drawable.callsign_carrefourcontact));
        // Resource names need not mirror the key; only the R field referenced here decides which
        // logo is shown.
        COMPETITORS.put("carrefourMarket", new Competitor("Carrefour Market", R.drawable.callsign_carrefourmarket2));
        COMPETITORS.put("carrefourPlanet", new Competitor("Carrefour Planet", R.drawable.callsign_carrefourplanet));
        COMPETITORS.put("casino", new Competitor("Casino", R.drawable.callsign_casino));
        COMPETITORS.put("casinoExpress", new Competitor("Casino Express", R.drawable.callsign_casinoexpress));
        // This key reuses the logo of the entry two lines above and shares its display name with
        // another key further down that has its own logo.
        COMPETITORS.put("casinoHyper", new Competitor("Hyper Casino", R.drawable.callsign_casino));
        COMPETITORS.put("chronodrive", new Competitor("Chronodrive", R.drawable.callsign_chronodrive));
        COMPETITORS.put("colruyt", new Competitor("Colruyt", R.drawable.callsign_colruyt));
        COMPETITORS.put("cora", new Competitor("Cora", R.drawable.callsign_cora));
        COMPETITORS.put("dia", new Competitor("Dia", R.drawable.callsign_dia));
        COMPETITORS.put("geant", new Competitor("Géant Casino", R.drawable.callsign_geantcasino));
        COMPETITORS.put("hallesAuchan", new Competitor("Halles Auchan", R.drawable.callsign_hallesauchan));
        COMPETITORS.put("hyperCasino", new Competitor("Hyper Casino", R.drawable.callsign_hypercasino));
        COMPETITORS.put("hyperU", new Competitor("Hyper U", R.drawable.callsign_hyperu));
        COMPETITORS.put("intermarche", new Competitor("Intermarché", R.drawable.callsign_intermarche));
        // Shares its display name with the entry just above but uses a different logo, so the name
        // alone does not identify an entry.
        COMPETITORS.put("intermarcheContact", new Competitor("Intermarché", R.drawable.callsign_intermarchecontact));
        COMPETITORS.put("intermarcheExpress", new Competitor("Intermarché Express", R.drawable.callsign_intermarcheexpress));
        COMPETITORS.put("intermarcheHyper", new Competitor("Intermarché Hyper", R.drawable.callsign_intermarchehyper));
        COMPETITORS.put("intermarcheSuper", new Competitor("Intermarché Super", R.drawable.callsign_intermarchesuper));
        COMPETITORS.put("leaderPrice", new Competitor("Leader Price", R.drawable.callsign_leaderprice));
        COMPETITORS.put("lidl", new Competitor("Lidl", R.drawable.callsign_lidl));
        COMPETITORS.put("marcheU", new Competitor("Marché U", R.drawable.callsign_marcheu));
        COMPETITORS.put("match", new Competitor("Match", R.drawable.callsign_match));
        COMPETITORS.put("migros", new Competitor("Migros", R.drawable.callsign_migros));
        COMPETITORS.put("netto", new Competitor("Netto", R.drawable.callsign_netto));
        COMPETITORS.put("ooshop", new Competitor("Ooshop", R.drawable.callsign_ooshop));
        COMPETITORS.put("prixBas", new Competitor("Prix Bas", R.drawable.callsign_prixbas));
        COMPETITORS.put("record", new Competitor("Record", R.drawable.callsign_record));
        COMPETITORS.put("simplymarket", new Competitor("Simply Market", R.drawable.callsign_simply));
        COMPETITORS.put("superU", new Competitor("Super U", R.drawable.callsign_superu));
        COMPETITORS.put("uExpress", new Competitor("U Express", R.drawable.callsign_uexpress));
        COMPETITORS.put("supeco", new Competitor("Supeco", R.drawable.callsign_supeco));
        COMPETITORS.put("bi1", new Competitor("bi1", R.drawable.callsign_bi1));
        COMPETITORS.put("casinoHyperFrais", new Competitor("Casino Hyper Frais", R.drawable.callsign_casinohyperfrais));
    }

    private final String name;
    private final int logoResource;

    /**
     * Private, so instances only come from the static block above.
     */
    private Competitor(String name, int logoResource) {
        this.name = name;
        this.logoResource = logoResource;
    }

    public String getName() {
        return name;
    }

    /**
     * A drawable resource id from R, used as-is wherever the logo is set.
     */
    public int getLogoResource() {
        return logoResource;
    }
}
