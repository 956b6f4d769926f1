/*
 * Persists a scanned product's comparison result with Cupboard. toDb turns an API Comparison into
 * a SavedScan row plus one CompetitorPrice row per competitor, fromDb reloads the row and attaches
 * its competitor prices, and deleteInDb removes both. Each CompetitorPrice row points back to its
 * scan through savedScanId, which holds the scan's _id. The competitor list lives in a transient
 * field, so only those static methods fill it and other loads leave it null. Prices are ints that
 * getPriceFloat divides by 100, and the case code selects the result string resource.
 */
package com.pelsanex.qelmc.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelsanex.ezauth.json.Comparison;
import com.pelsanex.ezauth.json.Concurrent;
import com.pelsanex.ezauth.json.Product;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.db.CupboardDbHelper;
import com.pelsanex.qelmc.util.Preferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

public class SavedScan implements ListProduct {

    /**
     * Cupboard's row id; it is null until db.put stores the object, which then sets it.
     */
    private Long _id;
    private Date scanDate;
    private int caseCode;
    private String familyCode;
    private String ean;
    private String label;
    private String productType;
    private Date priceDate;
    private int price;
    private long shopId;
    private String activity;

    /**
     * Returns null when no row has this id; otherwise it queries the competitor prices by
     * savedScanId, ordered by _id, and attaches them before returning.
     */
    public static SavedScan fromDb(DatabaseCompartment db, long savedScanId) {
        SavedScan savedScan = db.get(SavedScan.class, savedScanId);
        if (savedScan == null)
            return null;

        // get competitor prices for saved scan from db (we won't save them again!)
        List<CompetitorPrice> competitorPrices = new ArrayList<>();
        for (CompetitorPrice competitorPrice : db.query(CompetitorPrice.class)
                .withSelection("savedScanId = ?", Long.toString(savedScan.getID())).orderBy("_id").query()) {
            competitorPrices.add(competitorPrice);
        }
        savedScan.setCompetitorPrices(competitorPrices);

        return savedScan;
    }

    /* save comparison data retrieved from the API server to database and return new SavedScan object */
    public static SavedScan toDb(Context context, DatabaseCompartment db, Comparison comparison, Date scanDate) {
        // Defaults come from the product detail and the current time. The first product in the
        // result, if any, overrides the price and label when those are non-null, and always
        // overrides the price date.
        String label = comparison.getProductDetail().getLabel();
        Date priceDate = new Date(); // fallback date
        int productPrice = 0;
        // Long.parseLong throws NumberFormatException on a non-numeric getMag value, and it runs
        // before the case check, so that value must parse even when case 0 replaces it.
        Long shopId = Long.parseLong(comparison.getProductDetail().getMag());

        if (comparison.getProducts() != null && comparison.getProducts().size() > 0) {
            // take price, label and price date from the first product of the result
            final Product product = comparison.getProducts().get(0);
            if (product.getPrice() != null) {
                // intValue drops any fraction, so 249.7 is stored as 249.
                productPrice = product.getPrice().intValue();
            }
            if (product.getLabel() != null) {
                label = product.getLabel();
            }
            priceDate = product.getDatePriceAsDate();
        }

        // for case 0 use the currently selected shop
        if (comparison.getCase() == 0 ) {
            // Case 0 ignores the shop from the response and stores the shop currently selected in
            // Preferences.
            shopId = Preferences.from(context).getSelectedShopId();
        }

        SavedScan toStore = new SavedScan(scanDate, comparison.getCase(), comparison.getEan(), label, comparison.getProductDetail().getTypeprod(), priceDate, productPrice, shopId,
                comparison.getProductDetail().getFamComp(), comparison.getProductDetail().getAct());
        // The put must come first: it assigns toStore's _id, which getID() then supplies as every
        // CompetitorPrice's savedScanId.
        db.put(toStore);

        // generate and store CompetitorPrice objects
        List<CompetitorPrice> competitorPrices = new ArrayList<>();
        // A null competitor list still leaves the result with an empty, non-null competitorPrices
        // list.
        if (comparison.getConcurrents() != null) {
            for (Concurrent c : comparison.getConcurrents()) {
                CompetitorPrice convertedPrice = new CompetitorPrice(toStore.getID(), c.getCallsign(), c.getName(),
                        c.getDatePriceAsDate(), c.getPrice().intValue(), c.getSource(), c.getSurface());
                db.put(convertedPrice);  // store in Db!
                competitorPrices.add(convertedPrice);
            }
        }
        toStore.setCompetitorPrices(competitorPrices);

        return toStore;
    }

    /**
     * Expects competitorPrices to be filled, as fromDb and toDb leave it; for a scan loaded any
     * other way the field is null and the loop throws. The children are deleted before the scan
     * itself.
     */
    public static void deleteInDb(DatabaseCompartment db, SavedScan toDelete) {
        // delete all CompetitorPrices that belong to SavedScan
        for (CompetitorPrice item : toDelete.getCompetitorPrices()) {
            db.delete(item);
        }

        // delete SavedScan in database
        db.delete(toDelete);
    }

    /**
     * Cupboard needs a no-arg constructor to create objects from rows.
     */
    public SavedScan() {
    }

    private SavedScan(Date scanDate, int caseCode, String ean, String label, String productType, Date priceDate, int price, long shopId, String familyCode,
                      String activity) {
        this.scanDate = scanDate;
        this.caseCode = caseCode;
        this.ean = ean;
        this.label = label;
        this.productType = productType;
        this.priceDate = priceDate;
        this.price = price;
        this.shopId = shopId;
        this.familyCode = familyCode;
        this.activity = activity;
    }

    public Long getID() {
        return _id;
    }

    public Date getScanDate() {
        return scanDate;
    }

    public int getCaseCode() {
        return caseCode;
    }

    public String getFamilyCode() {
        return familyCode;
    }

    public String getEan() {
        return ean;
    }

    public String getLabel() {
        return label;
    }

    public String getProductType() {
        return productType;
    }

    public Date getPriceDate() {
        return priceDate;
    }

    public int getPrice() {
        return price;
    }

    public long getShopId() {
        return shopId;
    }

    public String getActivity() {
        return activity;
    }

    protected void setCompetitorPrices(List<CompetitorPrice> competitorPrices) {
        this.competitorPrices = competitorPrices;
    }

    // competitor prices are only resolved from db via fromDb...
    private transient List<CompetitorPrice> competitorPrices = null;
    public List<CompetitorPrice> getCompetitorPrices() {
        return competitorPrices;
    }

    /**
     * Maps caseCode to a string resource: 0 and 4 share one, 5 and 6 share one, 2 and 7 each have
     * their own, and any other code, such as 1 or 3, falls to the not-found text.
     */
    public int getResultTypeResource() {
        switch (caseCode) {
            case 0:
            case 4:
                return R.string.scan_result_notavailable;
            case 2:
                return R.string.scan_result_identical;
            case 5:
            case 6:
                return R.string.scan_result_similar;
            case 7:
                return R.string.game_maxpoint_scantitle;
            default:
                return R.string.scan_result_notfound;
        }
    }

    public Object getSecondaryLabel() {
        return getScanDate();
    }

    /**
     * A stored 250 reads as 2.5.
     */
    public float getPriceFloat() {
        return getPrice() / 100.0f;
    }

    /**
     * Opens the database through CupboardDbHelper and takes the first Concept whose shopId and act
     * match this scan's shop and activity. It then closes the database and returns the match, or
     * null when none matches.
     */
    public Concept getConcept(Context context) {
        SQLiteDatabase db = CupboardDbHelper.from(context);
        DatabaseCompartment aCup = CupboardFactory.cupboard().withDatabase(db);
        Concept concept = aCup.query(Concept.class)
                .withSelection("shopId = ? AND act = ?", String.valueOf(getShopId()), getActivity()).get();
        db.close();

        return concept;
    }

    /**
     * A competitor's price for one scan, stored as its own Cupboard entity; toDb creates these and
     * the enclosing class loads them by savedScanId.
     */
    public static class CompetitorPrice {

        private Long _id;
        private Long savedScanId; // optional fk to SavedScan
        private String callsign;
        private String name;
        private Date priceDate;
        private int price;
        private String source;
        private Integer surface;

        public CompetitorPrice() {
        }

        protected CompetitorPrice(Long savedScanId, String callsign, String name, Date priceDate, int price, String source, Integer surface) {
            this.savedScanId = savedScanId;
            this.callsign = callsign;
            this.name = name;
            this.priceDate = priceDate;
            this.price = price;
            this.source = source;
            this.surface = surface;
        }

        public Long getID() {
            return _id;
        }

        public Long getSavedScanId() {
            return savedScanId;
        }

        public String getCallsign() {
            return callsign;
        }

        public String getName() {
            return name;
        }

        public Date getPriceDate() {
            return priceDate;
        }

        public int getPrice() {
            return price;
        }

        public String getSource() {
            return source;
        }

        public float getPriceFloat() {
            return getPrice() / 100.0f;
        }

        /**
         * Relative gap as a fraction, not percent: a price of 2.00 against a stored 250 gives
         * (2.50 - 2.00) / 2.00 = 0.25. A null price, or 0 (no own price, see toDb), gives 0.
         */
        public float getPriceDifference(Float leclercPrice) {
            if (leclercPrice == null || leclercPrice == 0) {
                return 0.00f;
            }
            float lp = leclercPrice;
            float cp = getPriceFloat();
            return (cp - lp) / lp;
        }

        /**
         * Returns an empty string for a missing or zero surface, otherwise the common_meter_square
         * string formatted with the number.
         */
        public String getSurface(Context context) {
            return surface == null || surface == 0 ? "" : context.getString(R.string.common_meter_square, surface);
        }
    }
}
