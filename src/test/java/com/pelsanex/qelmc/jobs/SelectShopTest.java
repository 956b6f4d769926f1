/*
 * Tests the shop picker using StartSupport, which grants location and sets the device's last known
 * position. setUp syncs the shop list so the picker has rows. picker starts the screen, can mark a
 * calling activity so the picker answers with a result, and waits until the list has an adapter.
 * The tests cover the list and search, a map tap, and the route to the no-location screen and
 * back. tearDown destroys every started activity.
 */
package com.pelsanex.qelmc.jobs;

import static com.pelsanex.qelmc.jobs.StartSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.gms.maps.MapView;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.NoLocationActivity;
import com.pelsanex.qelmc.activities.SelectShopActivity;
import com.pelsanex.qelmc.model.Shop;
import com.pelsanex.qelmc.tasks.GetShopsListTask;
import com.pelsanex.qelmc.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** The shop picker over the synced Shop table: list, search, distance, map, no location. */
@RunWith(RobolectricTestRunner.class)
public class SelectShopTest {

    /**
     * A new helper per test, holding the server and the started controllers.
     */
    private StartSupport app;

    @Before
    public void setUp() {
        app = new StartSupport();
        // Fills the Shop table before any picker is started.
        new GetShopsListTask(RuntimeEnvironment.getApplication()).run();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** The picker with its shops loaded; started for a result when a caller is given. */
    private SelectShopActivity picker(Intent intent, ComponentName caller) {
        SelectShopActivity select = app.start(SelectShopActivity.class, intent);
        // Makes getCallingActivity non-null, as if the picker had been started for a result. It is
        // set after setup, so only code that reads it later sees it.
        if (caller != null) shadowOf(select).setCallingActivity(caller);
        ListView list = select.findViewById(R.id.shops_list);
        // A null adapter means the shops are not loaded yet.
        await(() -> list.getAdapter() != null);
        return select;
    }

    @Test
    public void listShowsTheNearbyShopsWithTheirDistanceAndSearchFilters() {
        // the user is 0.8 km from Hyper Valmont (12), 5 km from Super Valmont Nord (78); the data's other shops are more than 50 km away
        SelectShopActivity select = picker(new Intent().putExtra("shop_id", 78L), null);
        ListView list = select.findViewById(R.id.shops_list);
        // Only the two shops within range are listed, nearest first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(1, list.getCheckedItemPosition());  // the given shop is checked
        Shop shop = (Shop) list.getAdapter().getItem(0), farther = (Shop) list.getAdapter().getItem(1);
        assertEquals("Hyper Valmont", shop.getLabel());
        assertEquals("Super Valmont Nord", farther.getLabel());
        // Distances are in km, with margins around the 5 and 0.8 stated above.
        assertTrue(farther.getDistance() > 4 && farther.getDistance() < 6);
        assertTrue(shop.getDistance() > 0.5 && shop.getDistance() < 1.2);
        // Idling lets the list lay out its child views before getChildAt reads them.
        shadowOf(Looper.getMainLooper()).idle();
        TextView distance = list.getChildAt(0).findViewById(R.id.distance_text);
        // String.format uses the default locale and one decimal, matching the row's text.
        assertEquals(String.format("%.1f km", shop.getDistance()), distance.getText().toString());

        // The checked row is drawn activated.
        assertTrue(list.getChildAt(1).isActivated());
        SearchView search = select.findViewById(R.id.search_edit);
        int[] at = new int[2];
        search.getLocationInWindow(at);
        // The search field's window y must be at least the action bar height, or the overlaid bar
        // would hide it.
        assertTrue(at[1] >= select.getSupportActionBar().getHeight());  // below the overlay action bar
        // Queries are applied without submitting. The reversed word order in "valmont hyper" still
        // matches one shop.
        search.setQuery("rivebelle", false);
        await(() -> list.getAdapter().getCount() == 0);
        search.setQuery("valmont hyper", false);
        await(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void aMapMarkerChoosesTheShopForTheCallerWaitingForIt() {
        SelectShopActivity select = picker(new Intent(), new ComponentName(RuntimeEnvironment.getApplication(), "Caller"));
        // The map menu item must be handled (clickMenuItem returns true). The 500 ms idle lets the
        // map become visible.
        assertTrue(shadowOf(select).clickMenuItem(R.id.menu_map));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        MapView map = select.findViewById(R.id.shops_map);
        assertEquals(View.VISIBLE, map.getVisibility());

        // the map is centred on the user; the shop's marker is a few pixels from the centre
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at the map's centre acts as the tap on the marker there.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));

        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Chosen for a caller, the picker returns a result and starts nothing.
        assertNull(shadowOf(select).getNextStartedActivity());
        Preferences prefs = Preferences.from(select);
        assertEquals(Long.valueOf(12), prefs.getSelectedShopId());
        assertEquals("12", prefs.getSelectedShopLsaId());
        // The device registration for shop 12 is sent in the background, so the test waits for the
        // server to record it under the device's id.
        await(() -> List.of("12").equals(app.server.registrations().get("a1b2c3d4e5f60718")));
    }

    @Test
    public void withoutALocationTheNoLocationScreenLeadsBackToThePicker() {
        // With no last known location, the picker sends the user to the no-location screen.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        SelectShopActivity select = app.start(SelectShopActivity.class, new Intent().putExtra("shop_activity", "101"));
        await(select::isFinishing);
        Intent noLocation = shadowOf(select).getNextStartedActivity();
        assertEquals(NoLocationActivity.class.getName(), noLocation.getComponent().getClassName());
        // FORWARD_RESULT lets the no-location screen's eventual result reach the picker's own
        // caller.
        assertTrue((noLocation.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        NoLocationActivity screen = app.start(NoLocationActivity.class, noLocation);
        // Called directly with a null View argument.
        screen.startGeolocalisation(null);
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectShopActivity.class.getName(), again.getComponent().getClassName());
        // The shop_activity extra survives the round trip.
        assertEquals("101", again.getStringExtra("shop_activity"));
    }
}
