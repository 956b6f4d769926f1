/*
 * Downloads the shop list from the server and replaces the locally stored shops and their concepts
 * in one SQLite transaction. It then posts the new list on the default EventBus and records the
 * sync time in the default shared preferences. The whole body of run() sits inside one catch, so
 * any network, parsing or database failure is only logged: no event is posted and the sync date
 * stays unchanged.
 */
package com.pelsanex.qelmc.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelsanex.qelmc.Constants;
import com.pelsanex.qelmc.db.CupboardDbHelper;
import com.pelsanex.qelmc.model.Concept;
import com.pelsanex.qelmc.model.Shop;
import com.pelsanex.qelmc.network.HttpHelper;
import com.pelsanex.qelmc.util.Preferences;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

public class GetShopsListTask implements AsyncExecutor.RunnableEx {

    private final Context context;

    public GetShopsListTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            final HttpURLConnection urlConnection = (HttpURLConnection) new URL(Constants.API_HOST + "/api/v3/getShopList/true").openConnection();
            HttpHelper.addQelmcAuthHeader(urlConnection);
            final InputStream is = HttpHelper.executeHttpRequest(urlConnection, null);

            final ObjectMapper objectMapper = new ObjectMapper();
            // Unknown JSON fields are ignored, so extra server properties do not make parsing
            // fail.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            /**
             * get the list of shops from the server
             */
            final List<Shop> shops = objectMapper.readValue(is, new TypeReference<List<Shop>>() {
            });

            /**
             * put in DB
             */
            Log.d(GetShopsListTask.class.getSimpleName(), "Storing shops");
            SQLiteDatabase db = CupboardDbHelper.from(context);
            DatabaseCompartment cup = CupboardFactory.cupboard().withDatabase(db);
            // Both deletes and both puts share this transaction. If anything throws before
            // setTransactionSuccessful, endTransaction in the finally block rolls all of it back
            // and leaves the old rows in place.
            db.beginTransaction();
            try {
            cup.delete(Shop.class, "");
            cup.put(shops.toArray());
            cup.delete(Concept.class, "");
            List<Concept> concepts = new ArrayList<Concept>();

            //loop shops
            for (Shop shop : shops)
            {
                //loop concepts
                for (Concept concept : shop.conceptList) {
                    // Concepts arrive nested in each shop, so each one is stamped with its
                    // parent's id and then stored as its own row; for example, two shops with
                    // three concepts each yield six Concept rows.
                    concept.shopId = shop.getId();
                    concepts.add(concept);
                }
            }

            cup.put(concepts.toArray());
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            db.close();

            // The post comes after the commit, so subscribers get the same list that was just
            // stored.
            EventBus.getDefault().post(shops);
            Preferences.setLastShopsSyncDate(new Date(), PreferenceManager.getDefaultSharedPreferences(context));
        } catch (Exception e) {
            Log.e(GetShopsListTask.class.getSimpleName(), e.getMessage(), e);
        }
    }
}
