/*
 * Holds the fixed settings of the regions game: timing and scoring constants, plus three lookup
 * tables filled once in a static initializer when the class is first used. A product is a 13-digit
 * bar-code string. PRODUCTS_REGIONS maps it to a region key, PRODUCTS_NAMES maps it to its display
 * name, and REGIONS_NAMES maps a region key to its display name. getProductIdByIndex turns a
 * position in PRODUCTS_NAMES into a bar-code, so a caller can pick a product by a random index and
 * then reach its region and names through the maps.
 */
package com.pelsanex.blueticket.regions;

import java.util.LinkedHashMap;

/**
 * regions game config
 *
 */
class RegionsGameConfig {

    /**
     * Total play time is 120 * 1000 = 120000 ms, computed in int arithmetic well inside the int
     * range before widening to long. RegionsGameState passes it to GameState as the game duration.
     */
    static final long GAME_DURATION_IN_MS = 120 * 1000;
    /**
     * Length of the start phase before play, 3500 ms, handed to the GameState constructor just
     * before the game duration.
     */
    static final long START_TIME_DURATION_IN_MS = 3500;
    /**
     * Toast display times depend on the outcome: 2000 ms after a success and 500 ms after a
     * failure, both in milliseconds.
     */
    static final long TOAST_DURATION_ON_SUCCESS_IN_MS = 2000;
    static final long TOAST_DURATION_ON_FAILED_IN_MS = 500;
    static final long PRODUCT_SCROLLING_ANIMATION_DURATION = 100;
    static final int NUM_OF_PRODUCTS_SCROLLING = 20;
    /**
     * Score needed to win and faults allowed; RegionsGameState hands both unchanged to the
     * GameState constructor.
     */
    static final int SCORE_TO_WIN = 5;
    static final int MAX_FAULT = 3;

    // definitions
    // product bar-code to region
    static final LinkedHashMap<String, String> PRODUCTS_REGIONS = new LinkedHashMap<>();
    /**
     * Maps a bar-code to its display name and holds the same 48 keys as PRODUCTS_REGIONS, in the
     * same insertion order. getProductIdByIndex indexes into this map's LinkedHashMap key order,
     * so reordering these puts changes which product each index selects.
     */
    static final LinkedHashMap<String, String> PRODUCTS_NAMES = new LinkedHashMap<>();
    /**
     * Maps a region key to its display name. Every value stored in PRODUCTS_REGIONS appears here
     * as a key, so a region found for a product can always be named. Keys must match exactly:
     * Nouvelle Aquitaine, for example, is keyed without the _inner suffix in both maps.
     */
    static final LinkedHashMap<String, String> REGIONS_NAMES = new LinkedHashMap<>();

    static {

        // Hauts-de-France
        PRODUCTS_REGIONS.put("3564709173740", "map_hauts_de_france_inner");
        // Each put needs a distinct bar-code. A put on an existing key replaces the earlier
        // region, so the product would keep only the last one.
        PRODUCTS_REGIONS.put("3564709000336", "map_hauts_de_france_inner");
        // Grand-Est
        PRODUCTS_REGIONS.put("3564709161648", "map_grand_est_inner");
        PRODUCTS_REGIONS.put("3564709167268", "map_grand_est_inner");
        // Pays de la Loire
        PRODUCTS_REGIONS.put("3564709015408", "map_pays_de_la_loire_inner");
        // Provence-Alpes-Côte d'Azur
        PRODUCTS_REGIONS.put("3564709000206", "map_provence_alpes_cote_d_azur_inner");
        PRODUCTS_REGIONS.put("3564709170855", "map_provence_alpes_cote_d_azur_inner");
        // Nouvelle Aquitaine
        PRODUCTS_REGIONS.put("3564709030678", "map_nouvelle_aquitaine");
        PRODUCTS_REGIONS.put("3564709016924", "map_provence_alpes_cote_d_azur_inner");
        // Pays de la Loire
        PRODUCTS_REGIONS.put("3564709000367","map_pays_de_la_loire_inner");
        // Auvergne Rhône Alpes
        PRODUCTS_REGIONS.put("3564709000039", "map_auvergne_rhone_alpes_inner");
        PRODUCTS_REGIONS.put("3564709042602", "map_bourgogne_franche_comte_inner");
        PRODUCTS_REGIONS.put("3564709000183", "map_auvergne_rhone_alpes_inner");
        PRODUCTS_REGIONS.put("3564709000220", "map_auvergne_rhone_alpes_inner");
        PRODUCTS_REGIONS.put("3564709161686", "map_auvergne_rhone_alpes_inner");
        // Occitanie
        PRODUCTS_REGIONS.put("3564709014845", "map_occitanie_inner");
        PRODUCTS_REGIONS.put("3564709014920", "map_grand_est_inner");
        PRODUCTS_REGIONS.put("3564709021416", "map_pays_de_la_loire_inner");
        PRODUCTS_REGIONS.put("3564709052595", "map_occitanie_inner");
        PRODUCTS_REGIONS.put("3564709042848", "map_grand_est_inner");
        // Normandie
        PRODUCTS_REGIONS.put("3564709000879", "map_normandie_inner");
        // Bourgogne Franche Comté
        PRODUCTS_REGIONS.put("3564709001951", "map_bourgogne_franche_comte_inner");
        PRODUCTS_REGIONS.put("3564709021553", "map_occitanie_inner");
        // Corse
        PRODUCTS_REGIONS.put("3564709166018", "map_corse_inner");
        // Provence-Alpes-Côte d'Azur
        PRODUCTS_REGIONS.put("3564709171999", "map_provence_alpes_cote_d_azur_inner");
        // Occitanie
        PRODUCTS_REGIONS.put("3564709163314", "map_occitanie_inner");
        PRODUCTS_REGIONS.put("3564709049090", "map_occitanie_inner");
        PRODUCTS_REGIONS.put("3564709165158", "map_grand_est_inner");
        PRODUCTS_REGIONS.put("3564709036014", "map_occitanie_inner");
        // Bretagne
        PRODUCTS_REGIONS.put("3564709000015", "map_bretagne_inner");
        // Auvergne Rhône Alpes
        PRODUCTS_REGIONS.put("3564709171272", "map_auvergne_rhone_alpes_inner");
        // Bretagne
        PRODUCTS_REGIONS.put("3564709170176", "map_bretagne_inner");
        // Nouvelle-Aquitaine
        PRODUCTS_REGIONS.put("3564709040615", "map_nouvelle_aquitaine");
        // Hauts-de-France
        PRODUCTS_REGIONS.put("3564709000343", "map_hauts_de_france_inner");
        // Bretagne
        PRODUCTS_REGIONS.put("3564709017761", "map_bretagne_inner");
        // Ile-de-France
        PRODUCTS_REGIONS.put("3564709171876", "map_ile_de_france_inner");
        // Hauts-de-France
        PRODUCTS_REGIONS.put("3564709017990", "map_hauts_de_france_inner");
        // Nouvelle Aquitaine
        PRODUCTS_REGIONS.put("3564709018072", "map_nouvelle_aquitaine");
        // Nouvelle Aquitaine
        PRODUCTS_REGIONS.put("3564709047942", "map_nouvelle_aquitaine");
        // Auvergne Rhône Alpes
        PRODUCTS_REGIONS.put("3564709015125", "map_auvergne_rhone_alpes_inner");
        // Bourgogne Franche Comte
        PRODUCTS_REGIONS.put("3564709001173", "map_bourgogne_franche_comte_inner");
        // Ile-de-France
        PRODUCTS_REGIONS.put("3564709052885", "map_ile_de_france_inner");
        // Auvergne Rhône Alpes
        PRODUCTS_REGIONS.put("3564709001166", "map_auvergne_rhone_alpes_inner");
        // Occitanie
        PRODUCTS_REGIONS.put("3564709051017", "map_occitanie_inner");
        PRODUCTS_REGIONS.put("3564709031224", "map_occitanie_inner");
        // Nouvelle Aquitaine
        PRODUCTS_REGIONS.put("3564709040875", "map_nouvelle_aquitaine");
        // Grand-Est
        PRODUCTS_REGIONS.put("3564709043555", "map_grand_est_inner");
        // Pays de la Loire
        PRODUCTS_REGIONS.put("3564709000572", "map_pays_de_la_loire_inner");

        // product ID to name
        PRODUCTS_NAMES.put("3564709173740", "Assortiment bêtises de Cambrai");
        // Every key here also needs an entry in PRODUCTS_REGIONS. A random pick starts from this
        // map and then looks up the region, and a missing entry would leave regionId null.
        PRODUCTS_NAMES.put("3564709000336", "Bêtises de Cambrai");
        PRODUCTS_NAMES.put("3564709161648", "Biscuits roses de Reims");
        PRODUCTS_NAMES.put("3564709167268", "Bretzels d'Alsace");
        PRODUCTS_NAMES.put("3564709015408", "Brioche tressée vendéenne");
        PRODUCTS_NAMES.put("3564709000206", "Calissons d'Aix");
        PRODUCTS_NAMES.put("3564709170855", "Confit de figues récoltées en Provence");
        PRODUCTS_NAMES.put("3564709030678", "Coq au vin de Bergerac");
        PRODUCTS_NAMES.put("3564709016924", "Gros sel de Camargue");
        PRODUCTS_NAMES.put("3564709000367", "Gros sel de Guérande");
        PRODUCTS_NAMES.put("3564709000039", "Lentilles vertes du Puy A.O.P.");
        PRODUCTS_NAMES.put("3564709042602", "Moutarde de Dijon au vin blanc A.O.C.");
        PRODUCTS_NAMES.put("3564709000183", "Nougat de Montélimar");
        PRODUCTS_NAMES.put("3564709000220", "Olives noires de Nyons A.O.P.");
        PRODUCTS_NAMES.put("3564709161686", "Pastilles du Bassin de Vichy");
        PRODUCTS_NAMES.put("3564709014845", "Préparation de fruits abricot rouge du Roussillon");
        PRODUCTS_NAMES.put("3564709014920", "Préparation de fruits mirabelles de Lorraine");
        PRODUCTS_NAMES.put("3564709021416", "Sardines de Saint Gilles Croix de Vie à huile d'olive");
        PRODUCTS_NAMES.put("3564709052595", "Saucisses de Toulouse aux lentilles");
        PRODUCTS_NAMES.put("3564709042848", "Spaghettis d'Alsace I.G.P. aux 7 oeufs");
        PRODUCTS_NAMES.put("3564709000879", "Tripes à la mode de Caen");
        PRODUCTS_NAMES.put("3564709001951", "Crème de cassis de Dijon");
        PRODUCTS_NAMES.put("3564709021553", "Limonade des Pyrénées");
        PRODUCTS_NAMES.put("3564709166018", "Sirop de clémentines de Corse I.G.P.");
        PRODUCTS_NAMES.put("3564709171999", "Sirop de violette des Alpes Maritimes");
        PRODUCTS_NAMES.put("3564709163314", "Ail rose de Lautrec Label Rouge I.G.P.");
        PRODUCTS_NAMES.put("3564709049090", "Aligot de l'aubrac");
        PRODUCTS_NAMES.put("3564709165158", "Boudin blanc de Rethel I.G.P.");
        PRODUCTS_NAMES.put("3564709036014", "Brandade de morue de Nîmes");
        PRODUCTS_NAMES.put("3564709000015", "Coquilles Saint-Jacques de la Baie de Saint-Brieuc");
        PRODUCTS_NAMES.put("3564709171272", "Emmental râpé de Savoie au lait cru I.G.P.");
        PRODUCTS_NAMES.put("3564709170176", "Galettes de Bretagne au sarrasin");
        PRODUCTS_NAMES.put("3564709040615", "Jambon de Bayonne I.G.P. 4 tranches");
        PRODUCTS_NAMES.put("3564709000343", "Maroilles A.O.P.");
        PRODUCTS_NAMES.put("3564709017761", "Oignons rosés de Roscoff");
        PRODUCTS_NAMES.put("3564709171876", "Pointe de brie de Meaux A.O.P.");
        PRODUCTS_NAMES.put("3564709017990", "Pomme de terre ratte du touquet");
        PRODUCTS_NAMES.put("3564709018072", "Pommes Golden du Limousin");
        PRODUCTS_NAMES.put("3564709047942", "Pruneaux d'Agen dénoyautés");
        PRODUCTS_NAMES.put("3564709015125", "Ravioles du Dauphiné");
        PRODUCTS_NAMES.put("3564709001173", "Saucisse de morteau");
        PRODUCTS_NAMES.put("3564709052885", "Saucisson de Paris traditionnel");
        PRODUCTS_NAMES.put("3564709001166", "Saucisson supérieur brioché de Lyon");
        PRODUCTS_NAMES.put("3564709051017", "Soupe de poisson à la Sétoise");
        PRODUCTS_NAMES.put("3564709031224", "Tielles sétoises");
        PRODUCTS_NAMES.put("3564709040875", "Truite fumée d'Aquitaine");
        PRODUCTS_NAMES.put("3564709043555", "Véritable andouillette de Troyes");
        PRODUCTS_NAMES.put("3564709000572", "Véritables rillettes du Mans pur porc");

        // region to name
        REGIONS_NAMES.put("map_corse_inner", "Corse");
        REGIONS_NAMES.put("map_bretagne_inner", "Bretagne");
        REGIONS_NAMES.put("map_normandie_inner", "Normandie");
        REGIONS_NAMES.put("map_nouvelle_aquitaine", "Nouvelle Aquitaine");
        REGIONS_NAMES.put("map_hauts_de_france_inner", "Hauts-de-France");
        REGIONS_NAMES.put("map_centre_inner", "Centre-Val de Loire");
        REGIONS_NAMES.put("map_bourgogne_franche_comte_inner", "Bourgogne Franche Comté");
        REGIONS_NAMES.put("map_ile_de_france_inner", "Ile-de-France");
        REGIONS_NAMES.put("map_grand_est_inner", "Grand-Est");
        REGIONS_NAMES.put("map_occitanie_inner", "Occitanie");
        REGIONS_NAMES.put("map_pays_de_la_loire_inner", "Pays de la Loire");
        REGIONS_NAMES.put("map_auvergne_rhone_alpes_inner", "Auvergne-Rhône-Alpes");
        REGIONS_NAMES.put("map_provence_alpes_cote_d_azur_inner", "Provence-Alpes-Côte d'Azur");
        REGIONS_NAMES.put("map_antilles_reunion_inner", "Guadeloupe Martinique La Réunion");
    }

    /**
     * Returns the bar-code at the given position in PRODUCTS_NAMES' insertion order. For example,
     * index 0 gives "3564709173740" and index 47 gives "3564709000572". Valid indexes run from 0
     * to size() - 1.
     */
    static String getProductIdByIndex(int index) {
        // Copies the key set into a fresh array on every call, so each lookup costs time in
        // proportion to the 48 entries. The LinkedHashMap makes the array follow insertion order.
        Object[] productIdList = RegionsGameConfig.PRODUCTS_NAMES.keySet().toArray();

        // An index below 0, or at or above the array length, throws
        // ArrayIndexOutOfBoundsException. The cast cannot fail because every key put into the map
        // is a String.
        return (String) productIdList[index];
    }
}
