/*
 * Sets up the app's SQLite database through the Cupboard object mapper. The static block installs
 * an annotation-aware Cupboard and registers each entity class before any helper exists, so
 * onCreate and onUpgrade can build tables for every registered type. Callers get a database from
 * from() and close it themselves.
 */
package com.pelsanex.qelmc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelsanex.qelmc.model.Concept;
import com.pelsanex.qelmc.model.SavedScan;
import com.pelsanex.qelmc.model.Shop;
import com.pelsanex.qelmc.model.ShoppingList;

import nl.qbusict.cupboard.CupboardBuilder;
import nl.qbusict.cupboard.CupboardFactory;

public class CupboardDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of an existing
     * database.
     */
    private static final int DATABASE_VERSION = 8;
    private static final String DATABASE_NAME = "QELMC.db";

    static {
        // This must run before the register calls, since they go to the instance installed here.
        CupboardFactory.setCupboard(new CupboardBuilder().useAnnotations().build());

        //register your classes here
        CupboardFactory.cupboard().register(Concept.class);
        CupboardFactory.cupboard().register(Shop.class);
        CupboardFactory.cupboard().register(ShoppingList.class);
        CupboardFactory.cupboard().register(ShoppingList.ShoppingListEntry.class);
        CupboardFactory.cupboard().register(SavedScan.class);
        CupboardFactory.cupboard().register(SavedScan.CompetitorPrice.class);
    }

    /**
     * Each call builds a new helper, and the caller owns the returned database and must close it.
     */
    public static SQLiteDatabase from(Context context) {
        return new CupboardDbHelper(context).getReadableDatabase();
    }

    public CupboardDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CupboardFactory.cupboard().withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CupboardFactory.cupboard().withDatabase(db).upgradeTables();
    }
}
