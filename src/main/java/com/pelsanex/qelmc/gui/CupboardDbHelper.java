package com.pelsanex.qelmc.gui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelsanex.qelmc.model.SavedScan;
import com.pelsanex.qelmc.model.Shop;
import com.pelsanex.qelmc.model.ShoppingList;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.convert.DefaultConverterFactory;

/**
 * SQLite helper for QELMC.db. Every class stored through Cupboard must be registered in the static
 * block.
 */
public class CupboardDbHelper extends SQLiteOpenHelper {

    /**
     * Version de la base de données
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Nom de la base de données
     */
    private static final String DATABASE_NAME = "QELMC.db";

    /**
     * Enregistre auprès de "Cupboard" toutes les classes
     * qu'il doit stocker dans la base de données.
     */
    static {
        // Runs once when the class loads, before any helper exists. It replaces the global
        // Cupboard, so all registrations must follow this line, and all must happen before
        // createTables or upgradeTables.
        CupboardFactory.setCupboard(new Cupboard(new DefaultConverterFactory(true)));
        CupboardFactory.cupboard().register(Shop.class);
        CupboardFactory.cupboard().register(ShoppingList.class);
        // Nested entry classes are stored in tables of their own and need their own registration.
        CupboardFactory.cupboard().register(ShoppingList.ShoppingListEntry.class);
        CupboardFactory.cupboard().register(SavedScan.class);
        CupboardFactory.cupboard().register(SavedScan.CompetitorPrice.class);
    }

    /**
     * Constructeur habituel du service de base de données.
     *
     * @param context Contexte applicatif
     */
    public CupboardDbHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Ouvre la base de données en lecture et la retourne.
     *
     * @param ctx Application context
     */
    public static SQLiteDatabase from(final Context ctx) {
        // Each call builds a new helper and opens the database. The caller must close the returned
        // database.
        return new CupboardDbHelper(ctx).getReadableDatabase();
    }

    /**
     * Appelé lors de la création de la base de données.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, creating a table for each
        // registered class.
        CupboardFactory.cupboard().withDatabase(db).createTables();
    }

    /**
     * Appelé lorsque la version de la base de données augmente.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Runs only when DATABASE_VERSION is raised. A newly registered class or field reaches
        // existing installs only after that bump.
        CupboardFactory.cupboard().withDatabase(db).upgradeTables();
    }
}
