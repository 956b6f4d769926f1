package com.pelsanex.qelmc.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.pelsanex.qelmc.db.CupboardDbHelper;
import com.pelsanex.qelmc.model.Concept;
import com.pelsanex.qelmc.model.Shop;
import com.pelsanex.qelmc.util.Preferences;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.util.ArrayList;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

/**
 * Background task that, for each concept type in CONCEPTS_ACTIVITIES_SHOW_LIST with no saved
 * selection, stores the lsaId of the nearest concept within 50 km of the user. It then announces
 * ConceptsUpdated.
 */
public class CheckConceptsTask implements AsyncExecutor.RunnableEx {

    private Context context;
    private Location userLocation;

    public CheckConceptsTask(Context context, Location location) {
        this.context = context;
        this.userLocation = location;
    }
    @Override
    public void run() {
        Preferences preferences = Preferences.from(context);

        SQLiteDatabase db = CupboardDbHelper.from(context);
        DatabaseCompartment cupboard = CupboardFactory.cupboard().withDatabase(db);

        // means lat / lon not received from GPS
        // so we center the location on the user's selected shop
        if (userLocation == null) {
            Shop userShop = preferences.getSelectedShop();
            // Only latitude and longitude are set here; the provider name plays no part in
            // distanceTo.
            userLocation = new Location("");
            userLocation.setLatitude(userShop.getLatitude());
            userLocation.setLongitude(userShop.getLongitude());
        }

        // Build a list of every concept from every shop
        List<Concept> cList = new ArrayList<>();
        List<Shop> sList = cupboard.query(Shop.class).list();
        for (Shop s : sList) {
            List<Concept> localConceptList = s.getConceptList(context);
            for (Concept c : localConceptList) {
                Location loc = new Location("");
                loc.setLatitude(c.latitude);
                loc.setLongitude(c.longitude);
                // distanceTo returns metres, so the 50000 limit below means 50 km. Each concept
                // keeps this distance for the comparison that follows.
                c.setDistance(userLocation.distanceTo(loc));
                cList.add(c);
            }
        }

        for (String conceptType : Concept.CONCEPTS_ACTIVITIES_SHOW_LIST) {
            // check if there is a concept of given type already selected (either manually or automatically)
            if (preferences.getSelectedConceptLsaId(conceptType) == null) { // no concept of given type selected
                Concept closestConcept = null;
                for (Concept c : cList) {
                    if (c.act.equals(conceptType)) {
                        if (c.getDistance() <= 50000) { // max radius of 50km applied on concept use situation
                            // The comparison is strict, so on equal distances the first concept in
                            // shop order wins. Example: for concepts at 12000 m and 48000 m, the
                            // 12000 m one is picked; a single concept at 51000 m leaves the type
                            // unset.
                            if (closestConcept == null || c.getDistance() < closestConcept.getDistance()) {
                                closestConcept = c;
                            }
                        }
                    }
                }
                if (closestConcept != null) {
                    // found a virtual focus concept, select it
                    preferences.setSelectedConceptLsaId(conceptType, closestConcept.getLsaId());
                }
            }
        }

        db.close();

        // signal that the list has been updated
        if (EventBus.getDefault().hasSubscriberForEvent(ConceptsUpdated.class)) {
            EventBus.getDefault().post(new ConceptsUpdated());
        }
    }

    /**
     * Inner class, so an instance needs an enclosing CheckConceptsTask; subscribers match on this
     * nested type.
     */
    public class ConceptsUpdated {}
}
