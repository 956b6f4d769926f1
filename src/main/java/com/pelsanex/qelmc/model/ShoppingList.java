/*
 * Models a named shopping list and its entries as Cupboard entities; each entry links a list id to
 * a SavedScan and stores its entry date as epoch milliseconds.
 */
package com.pelsanex.qelmc.model;

import java.util.Date;

import nl.qbusict.cupboard.DatabaseCompartment;

public class ShoppingList {

    private Long _id;
    private String name;

    /**
     * Transient, so Cupboard does not store it; it holds whatever a caller last passed to
     * setProductsCount, and 0 until then.
     */
    private transient int count = 0;

    public ShoppingList(){
    }

    public ShoppingList(String name) {
        this.name = name;
    }

    public Long getID() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public void setProductsCount(int count) {
        this.count = count;
    }
    public int getProductsCount() {
        return count;
    }

    public static class ShoppingListEntry {
        private Long _id;
        private Long shoppingListId;
        private SavedScan savedScan;
        private Long entryDate;

        /**
         * Replaces the entry's SavedScan with a full copy from SavedScan.fromDb, competitor prices
         * included, keyed by the id of the scan it already holds. That scan must be non-null, and
         * a missing row leaves the entry's scan null.
         */
        public static ShoppingListEntry fillFromDb(DatabaseCompartment db, ShoppingListEntry entry) {
            // fill scan result for item
            entry.setScanResult(SavedScan.fromDb(db, entry.getSavedScan().getID()));
            return entry;
        }

        public ShoppingListEntry(){
        }

        public ShoppingListEntry(long shoppingListId, SavedScan savedScan, Date entryDate) {
            this.shoppingListId = shoppingListId;
            this.savedScan = savedScan;
            this.entryDate = entryDate.getTime();
            }

        public Long getID() {
            return _id;
        }

        public Long getShoppingListId() {
            return shoppingListId;
        }

        protected void setScanResult(SavedScan savedScan) {
            this.savedScan = savedScan;
        }
        public SavedScan getSavedScan() {
            return savedScan;
        }

        public Date getEntryDate() { return new Date(entryDate); }
    }
}
