/*
 * Drives four games through their activities under Robolectric, reading and calling the games'
 * private members by reflection to find where to tap. play starts an activity and keeps its
 * GameSurfaceView in panel. The tests then advance time and input by hand with frame, idle and
 * touch, and read each outcome from the dialog tagged "dialog" and from the current BlueTicket in
 * Preferences. assertLostThenRetry checks a loss and retries; assertWon checks a win, closes it
 * and tears that activity down. Any controller still in started is torn down after the test.
 */
package com.pelsanex.qelmc.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelsanex.blueticket.cuisto.CuistoGameActivity;
import com.pelsanex.blueticket.gametools.GameState;
import com.pelsanex.blueticket.gametools.GameSurfaceView;
import com.pelsanex.blueticket.lataupe.LaTaupeGameActivity;
import com.pelsanex.blueticket.lecaddie.LeCaddieGameActivity;
import com.pelsanex.blueticket.regions.RegionsGameActivity;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.TestServer;
import com.pelsanex.qelmc.model.BlueTicket;
import com.pelsanex.qelmc.util.Preferences;
import com.sdsmdg.harjot.vectormaster.VectorMasterViewFixed;
import com.sdsmdg.harjot.vectormaster.models.PathModel;
import com.sdsmdg.harjot.vectormaster.models.VectorModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Each game won and lost through its own panel; a win writes its time, a loss costs a life. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ToastWithViewShadow.class, RecycledBitmapShadow.class})
public class BlueTicketGamesTest {

    // Surface size that play gives every panel, and the bounds inside which cuisto ingredients
    // count as on screen and caddie tickets as reachable.
    private static final int W = 750, H = 1192;
    // Every controller that play builds, in order; assertWon removes the last one.
    private final List<ActivityController<?>> started = new ArrayList<>();
    // The activity and game surface from the latest play call; every helper below acts on these
    // two.
    private Activity game;
    private GameSurfaceView panel;

    @Before
    public void server() {
        TestServer.get();
    }

    @After
    public void destroy() {
        // Only controllers not already removed by assertWon remain here, so none is destroyed
        // twice.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    @Test
    public void laTaupeLostOnTimeThenWonOnRetry() throws Exception {
        play(LaTaupeGameActivity.class);
        // The planned moles hold 12 expensive ones before the first round and, checked again after
        // the retry, before the second.
        assertEquals(12, expensivePrices());
        // Idles longer than the round lasts so it ends on time; assertLostThenRetry then expects
        // one life lost, leaving 2.
        idle(124_000);
        assertLostThenRetry(2);
        assertEquals(12, expensivePrices());
        // Each hole's mole is read afresh every frame, since a hole may hold no mole (null).
        Object[] holes = (Object[]) get(panel, "holes");
        // At most 8000 frames of 16 ms, about 128 s of game time, stopping as soon as a dialog
        // shows.
        for (int t = 0; t < 8000 && dialog() == null; t++) {
            frame(16);
            for (Object hole : holes) {
                Object mole = get(hole, "mole");
                Rect r = mole == null ? null : (Rect) get(mole, "hitRect");
                // Taps only a mole risen more than 2 px that shows an expensive price, and only
                // while the panel accepts hits; bottom - 1 keeps the point inside the rect, whose
                // bottom edge Rect excludes.
                if (r != null && r.height() > 2 && (boolean) call(mole, "isExpensiveTicket") && (boolean) get(panel, "canHit")) {
                    touch(MotionEvent.ACTION_UP, r.centerX(), r.bottom - 1);
                }
            }
        }
        assertWon(ticket().laTaupeGameTimeDisplay());
    }

    @Test
    public void leCaddieWonThenLostWithItsLastLife() throws Exception {
        play(LeCaddieGameActivity.class);
        // Scores by throwing only Leclerc-price tickets until a dialog shows.
        swipeTickets(true);
        assertWon(ticket().caddieGameTimeDisplay());
        BlueTicket ticket = ticket();
        // Two lives taken here leave only the last for the next round, which throws the wrong kind
        // and must end at 0 lives.
        ticket.decreaseLives(game);
        ticket.decreaseLives(game);
        play(LeCaddieGameActivity.class);
        swipeTickets(false);
        assertEquals(0, ticket().getLives());
        // With no life left, the loss dialog hides its retry button.
        assertEquals(View.GONE, dialog().getView().findViewById(R.id.retry_button).getVisibility());
    }

    @Test
    public void regionsLostOnTimeThenWonOnRetry() throws Exception {
        play(RegionsGameActivity.class);
        pressFind();
        // Idles past the round's time so it is lost on time.
        idle(121_000);
        assertLostThenRetry(2);
        Object state = get(panel, "gameState");
        VectorMasterViewFixed map = (VectorMasterViewFixed) get(panel, "regionsPaths");
        // Five rounds each ask for one region, named by the state's regionId; the test presses and
        // releases at the centre of that path's bounds, then idles 1 s.
        for (int round = 0; round < 5; round++) {
            pressFind();
            RectF region = new RectF();
            // Only the path whose name matches the asked region fills region; if none matches, it
            // stays empty and the tap lands at (0, 0).
            for (PathModel path : ((VectorModel) get(map, "vectorModel")).getPathModels())
                if (path.getName().equals(get(state, "regionId"))) path.getPath().computeBounds(region, true);
            touch(MotionEvent.ACTION_DOWN, region.centerX(), region.centerY());
            touch(MotionEvent.ACTION_UP, region.centerX(), region.centerY());
            idle(1000);
        }
        assertWon(ticket().regionsGameTimeDisplay());
    }

    @Test
    public void cuistoThroughCameraAndSensorLostOnTimeThenWonOnRetry() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Grants the camera permission, registers one back-facing camera at index 0 and adds a
        // rotation-vector sensor, so the activity can open a camera and listen for rotation, as
        // the assertion below checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        play(CuistoGameActivity.class);
        assertTrue(get(game, "camera") != null && shadowOf(sensors).hasListener((CuistoGameActivity) game));
        // The first recipe needs the confirm dialog; idling past the time then loses the round.
        chooseRecipe(true);
        idle(125_000);
        assertLostThenRetry(2);
        // After the retry, each of two recipes must have all 5 ingredients found; only round 1
        // chooses with a confirm dialog.
        for (int round = 1; round <= 2; round++) {
            chooseRecipe(round == 1);
            int found = 0;
            // the player turns round, looking for the recipe's ingredients
            for (int el = -60; el <= 60 && found < 5; el += 20) {
                // Elevation runs -60 to 60 by 20 (7 values) and azimuth 0 to 340 by 20 (18
                // values), so at most 126 orientations, left early once 5 are found.
                for (int az = 0; az < 360 && found < 5; az += 20) {
                    // Both angles are halved because a rotation quaternion's components use half
                    // angles; for az 0 and el 0, a = 0 and e = 45°, so q = (0.707, 0, 0, 0.707).
                    double a = Math.toRadians(az) / 2, e = Math.toRadians(90 + el) / 2;
                    float[] q = {(float) (Math.cos(a) * Math.sin(e)), (float) (Math.sin(a) * Math.sin(e)),
                            (float) (Math.cos(e) * Math.sin(a)), (float) (Math.cos(a) * Math.cos(e))};
                    // Sends the orientation to the activity, the listener checked above; the
                    // ingredients' hitRects are read after it.
                    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation).setValues(q).setTimestamp(1).build());
                    List<?> ingredients = (List<?>) get(get(panel, "currentRecipe"), "ingredients");
                    for (Object ingredient : ingredients) {
                        RectF r = (RectF) get(ingredient, "hitRect");
                        // An ingredient counts as on screen when it is visible and its rect's
                        // centre lies within the W×H surface.
                        if (found < 5 && r != null && (boolean) get(ingredient, "isVisible") && new RectF(0, 0, W, H).contains(r.centerX(), r.centerY())) {
                            idle(1500);
                            // a double tap: a found ingredient, hidden, scores no more (the second may find one beneath)
                            touch(MotionEvent.ACTION_UP, r.centerX(), r.centerY());
                            touch(MotionEvent.ACTION_UP, r.centerX(), r.centerY());
                            // found is recounted as the number of the recipe's hidden ingredients
                            // rather than incremented, so a tap that hides none or two is still
                            // counted right.
                            found = 0;
                            for (Object i : ingredients) found += (boolean) get(i, "isVisible") ? 0 : 1;
                        }
                    }
                }
            }
            assertEquals(5, found);
            if (round == 1) {
                // the next recipe starts from nought: one recipe of two done is no win
                assertEquals("1 / 2", ((GameState) get(panel, "gameState")).getDisplayRound(true));
                clickDialog(R.id.confirm_button);
            }
        }
        assertWon(ticket().cuistoGameTimeDisplay());
    }

    @Test
    public void regionsPausedWhileTheNextProductIsChosenStillOffersFind() throws Exception {
        play(RegionsGameActivity.class);
        pressFind();
        Object state = get(panel, "gameState");
        VectorMasterViewFixed map = (VectorMasterViewFixed) get(panel, "regionsPaths");
        RectF region = new RectF();
        for (PathModel path : ((VectorModel) get(map, "vectorModel")).getPathModels())
            if (path.getName().equals(get(state, "regionId"))) path.getPath().computeBounds(region, true);
        touch(MotionEvent.ACTION_DOWN, region.centerX(), region.centerY());
        touch(MotionEvent.ACTION_UP, region.centerX(), region.centerY());
        idle(2100);   // success toast over: the next product is being chosen
        // This game's controller, last in started, is paused and resumed while the next product is
        // being chosen.
        ActivityController<?> c = started.get(started.size() - 1);
        c.pause();
        c.resume();
        // Time left is read straight from the state's field; after 5 s more it must be unchanged,
        // with the find button offered.
        long left = ((GameState) state).gameTimeLeft;
        idle(5000);
        assertTrue((boolean) get(get(panel, "findButton"), "isShown"));
        assertEquals(left, ((GameState) state).gameTimeLeft);
    }

    // ---------------------------------------------------------------- helpers

    private void play(Class<? extends Activity> type) {
        // setup takes the activity through create, start and resume; the controller is kept for
        // teardown.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        started.add(controller);
        game = controller.get();
        ViewGroup layout = game.findViewById(R.id.game_layout);
        // If the layout holds more than one GameSurfaceView, the last is kept; with none, panel
        // keeps its earlier value (null on a first call).
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof GameSurfaceView) panel = (GameSurfaceView) layout.getChildAt(i);
        }
        // Gives the panel its size by hand, the same W×H for every game, then runs any tasks that
        // posts.
        panel.surfaceChanged(panel.getHolder(), 0, W, H);
        idle(0);
    }

    /** Throws Leclerc-price tickets into the caddie until the game ends, or the other kind when not scoring. */
    private void swipeTickets(boolean scoring) throws Exception {
        Object belt = get(panel, "conveyorBelt"), caddie = get(panel, "caddie");
        // Up to 20,000 frames of 16 ms, ending once a dialog shows; frames are skipped until the
        // game has started and while a thrown ticket is still in the air, so only one flies at a
        // time.
        for (int t = 0; t < 20_000 && dialog() == null; t++) {
            frame(16);
            if (!(boolean) get(get(panel, "gameState"), "isStarted") || get(panel, "ticketInTheAir") != null) continue;
            // Iterates a copy because the belt's list may change during the touches and idling; at
            // most one ticket is thrown per frame.
            for (Object ticket : new ArrayList<>((List<?>) get(belt, "tickets"))) {
                RectF r = (RectF) get(ticket, "rect"), c = (RectF) get(caddie, "rect");
                // A ticket must be of the wanted kind and more than 50 px clear of both screen
                // edges.
                if ((boolean) get(ticket, "isLeclercPrice") == scoring && r.left > 50 && r.right < W - 50) {
                    touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
                    idle(100);
                    // Releases halfway from the ticket toward the caddie, one pixel to the right:
                    // a ticket centred at (200, 900) with the caddie at (400, 1100) is released at
                    // (301, 1000).
                    touch(MotionEvent.ACTION_UP, (r.centerX() + c.centerX()) / 2 + 1, (r.centerY() + c.centerY()) / 2);
                    break;
                }
            }
        }
    }

    /** The expensive prices (Mole.EXPENSIVE_TICKET, 2) among the moles La Taupe's game will show. */
    private int expensivePrices() throws Exception {
        int count = 0;
        // Counts the entries equal to 2 in the game state's molesDisplay; an empty array gives 0.
        for (int type : (int[]) get(get(panel, "gameState"), "molesDisplay")) count += type == 2 ? 1 : 0;
        return count;
    }

    private void pressFind() throws Exception {
        // Waits at most 100 steps of 100 ms (10 s of looper time) for the find button, taps its
        // centre, then waits as long again for the panel to accept hits; neither wait fails on its
        // own.
        for (int i = 0; i < 100 && !(boolean) get(get(panel, "findButton"), "isShown"); i++) idle(100);
        RectF find = (RectF) call(get(panel, "findButton"), "getRect");
        touch(MotionEvent.ACTION_UP, find.centerX(), find.centerY());
        for (int i = 0; i < 100 && !(boolean) get(panel, "canHit"); i++) idle(100);
    }

    private void chooseRecipe(boolean firstRound) throws Exception {
        // Taps the select button's centre; only the first round answers a confirm dialog, then 4 s
        // pass before the search.
        RectF select = (RectF) call(get(panel, "selectButton"), "getRect");
        touch(MotionEvent.ACTION_UP, select.centerX(), select.centerY());
        if (firstRound) clickDialog(R.id.confirm_button);
        idle(4000);
    }

    private void assertLostThenRetry(int livesLeft) {
        // Also checks that no game on the ticket is marked completed, then retries through the
        // dialog.
        assertEquals(livesLeft, ticket().getLives());
        assertFalse(ticket().isCaddieGameCompleted() || ticket().isCuistoGameCompleted() || ticket().isRegionsGameCompleted() || ticket().isLaTaupeGameCompleted());
        clickDialog(R.id.retry_button);
    }

    private void assertWon(String timeShown) {
        idle(0);
        // The dialog's class name is the failure message, so a wrong dialog is named in the
        // failure.
        assertTrue(dialog().getClass().getSimpleName(), dialog().getClass().getSimpleName().endsWith("WonDialog"));
        // Total time must be positive and must display as this game's time, which holds when this
        // game is the only one timed on the ticket.
        assertTrue(timeShown, ticket().totalTime() > 0 && ticket().totalTimeDisplay().equals(timeShown));
        clickDialog(R.id.close_button);
        assertTrue(game.isFinishing());
        // Removes and tears down this game's controller, so destroy does not reach it again.
        started.remove(started.size() - 1).pause().stop().destroy();
    }

    private BlueTicket ticket() {
        return Preferences.from(RuntimeEnvironment.getApplication()).getCurrentBlueTicket();
    }

    private DialogFragment dialog() {
        // Finds the game's dialog by its tag; null while none is shown.
        return (DialogFragment) game.getFragmentManager().findFragmentByTag("dialog");
    }

    private void clickDialog(int button) {
        // Idles first so the dialog's view is in place, and again after so the click's effects
        // have run.
        idle(0);
        dialog().getView().findViewById(button).performClick();
        idle(0);
    }

    private void frame(long ms) {
        // Lets ms of looper time pass, then advances the game by the same ms, so game time and
        // posted tasks keep pace.
        idle(ms);
        panel.update(ms);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event times are both now, with no meta state, and the event is sent straight to
        // the panel.
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs the tasks due by then; 0 runs
        // only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Object get(Object o, String name) throws Exception {
        // Searches from the object's class up through its superclasses, so inherited fields are
        // found; the first match, nearest the subclass, wins, and private fields are opened for
        // reading.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f.get(o);
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Object call(Object o, String name) throws Exception {
        // Only a no-argument method declared on the runtime class itself is found, not an
        // inherited one; a missing one throws NoSuchMethodException.
        Method m = o.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(o);
    }
}
