package com.pelsanex.qelmc.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.qelmc.QApplication;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.TestServer;
import com.pelsanex.qelmc.activities.GameShopNotifiedActivity;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.activities.ProductScanWebviewActivity;
import com.pelsanex.qelmc.activities.QelmcScanActivity;
import com.pelsanex.qelmc.activities.ScanManualEntryActivity;
import com.pelsanex.qelmc.activities.ScanResultActivity;
import com.pelsanex.qelmc.db.CupboardDbHelper;
import com.pelsanex.qelmc.model.SavedScan;
import com.pelsanex.qelmc.model.ShoppingList;
import com.pelsanex.qelmc.network.EZPlayer;
import com.pelsanex.qelmc.tasks.GetShopsListTask;
import com.pelsanex.qelmc.tasks.LoginWithEmailTask;
import com.pelsanex.qelmc.util.DeviceSpec;
import com.pelsanex.qelmc.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import nl.qbusict.cupboard.CupboardFactory;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private Application app;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
        ShadowLog.stream = System.out;
        // a device installs the manifest's content providers (Picasso's) at start
        app.getContentResolver().acquireContentProviderClient("com.pelsanex.qelmc.com.squareup.picasso").close();
        // the app's start (StartActivity): time sync, shop list, selected shop
        EZAuthClient.sharedInstance().setup(DeviceSpec.getDeviceId(app), "ANDROID", "35", "4.6.7", "test", QApplication.userAgent, "QELMC");
        new GetShopsListTask(app).run();
        Preferences prefs = Preferences.from(app);
        prefs.setGameV2Enabled(EZAuthClient.sharedInstance().enabled("QELMC", "12").getGameV2Enabled());
        prefs.setSelectedShop(12, "101");
        prefs.setSelectedShopLsaId("12");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        EZPlayer.instance().logoutSessionPlayer(Preferences.from(app));
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    private static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    private static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), i);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Sends a's result back to its caller as the framework does. */
    private static void returnResult(Activity from, Activity to, Intent request) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static void clickNavbar(Activity a, int id) {
        a.findViewById(R.id.navbar_view).findViewById(id).performClick();
    }

    /** The result screen for an ean, as MainActivity starts it after a scan; waits for it to load. */
    private ScanResultActivity showResult(Intent intent) {
        ScanResultActivity result = start(ScanResultActivity.class, intent);
        ListView list = result.findViewById(R.id.scanresult_list);
        waitFor(() -> list.getAdapter() != null || result.isFinishing());
        return result;
    }

    @Test
    public void typedCodeShowsPricesSavesAndAddsToList() {
        MainActivity main = start(MainActivity.class, null);
        clickNavbar(main, R.id.scan_button);
        Intent toScan = next(main, QelmcScanActivity.class);
        QelmcScanActivity scan = start(QelmcScanActivity.class, toScan);
        clickNavbar(scan, R.id.scan_button);
        Intent toEntry = next(scan, ScanManualEntryActivity.class);
        ScanManualEntryActivity entry = start(ScanManualEntryActivity.class, toEntry);
        ((TextView) entry.findViewById(R.id.code_text)).setText("3760123400152");
        clickConfirm(entry);
        returnResult(entry, scan, toEntry);
        returnResult(scan, main, toScan);
        Intent toResult = next(main, ScanResultActivity.class);
        assertEquals("3760123400152", toResult.getStringExtra("ean"));

        ScanResultActivity result = showResult(toResult);
        ListView list = result.findViewById(R.id.scanresult_list);
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("Spaghetti n°5 500 g", ((TextView) header.findViewById(R.id.label_text)).getText().toString());
        assertEquals("Hyper Valmont", ((TextView) header.findViewById(R.id.localshop_text)).getText().toString());
        // shop 12's competitors rivalnord (135) and rivalouest (129)
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(1.35f, ((SavedScan.CompetitorPrice) list.getAdapter().getItem(1)).getPriceFloat(), 0.001);
        // saved in the history list
        Long history = Preferences.from(app).getHistoryListId();
        assertNotNull(history);
        assertEquals(1, CupboardFactory.cupboard().withDatabase(CupboardDbHelper.from(app)).query(ShoppingList.ShoppingListEntry.class)
                .withSelection("shoppingListId = ?", history.toString()).list().size());

        for (int i = 0; i < 2; i++) {
        header.findViewById(R.id.add_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("btn " + ((TextView) dialog.findViewById(R.id.add_product_button)).getText());
        if (i == 1) dialog.findViewById(R.id.add_product_button).performClick(); else dialog.dismiss();
        System.out.println("dialog showing " + dialog.isShowing());
        }
        for (ShoppingList l : CupboardFactory.cupboard().withDatabase(CupboardDbHelper.from(app)).query(ShoppingList.class).list())
            System.out.println("list " + l.getID() + " " + l.getName());
        for (ShoppingList.ShoppingListEntry l : CupboardFactory.cupboard().withDatabase(CupboardDbHelper.from(app)).query(ShoppingList.ShoppingListEntry.class).list())
            System.out.println("entry " + l.getShoppingListId());
    }

    @Test
    public void decodedFrame() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        QelmcScanActivity scan = start(QelmcScanActivity.class, new Intent());
        scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.preview_view)).getHolder());
        Field f = scan.getCameraManager().getClass().getDeclaredField("camera");
        f.setAccessible(true);
        Camera cam = (Camera) f.get(scan.getCameraManager());
        Camera.Size size = cam.getParameters().getPreviewSize();
        System.out.println("size " + size.width + "x" + size.height);
        BitMatrix m = new EAN13Writer().encode("3760123400152", BarcodeFormat.EAN_13, size.width, size.height / 2);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < m.getHeight(); y++) for (int x = 0; x < m.getWidth(); x++) if (m.get(x, y)) frame[(y + size.height / 4) * size.width + x] = 0;
        shadowOf(cam).invokePreviewCallback(frame);
        waitFor(scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("3760123400152", shadowOf(scan).getResultIntent().getStringExtra("contents"));
    }

    @Test
    public void unknownEanNotFoundReopensScanner() {
        MainActivity main = start(MainActivity.class, null);
        clickNavbar(main, R.id.scan_button);
        Intent toScan = next(main, QelmcScanActivity.class);
        shadowOf(main).receiveResult(toScan, Activity.RESULT_OK, new Intent().putExtra("contents", "3760000000000"));
        Intent toResult = next(main, ScanResultActivity.class);
        ScanResultActivity result = start(ScanResultActivity.class, toResult);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("msg " + shadowOf(d).getMessage());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        returnResult(result, main, toResult);
        next(main, QelmcScanActivity.class);
    }

    @Test
    public void urlProduct() {
        ScanResultActivity result = start(ScanResultActivity.class, new Intent().putExtra("ean", "3760999900176").putExtra("scan_mode", "scan"));
        waitFor(result::isFinishing);
        Intent web = next(result, ProductScanWebviewActivity.class);
        System.out.println("url " + web.getStringExtra("url"));
        start(ProductScanWebviewActivity.class, web);
    }

    @Test
    public void emptyCode() {
        ScanManualEntryActivity entry = start(ScanManualEntryActivity.class, new Intent());
        clickConfirm(entry);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(entry.isFinishing());
        System.out.println("msg " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void gameAlert() throws Exception {
        Preferences prefs = Preferences.from(app);
        assertTrue(prefs.isGameV2Enabled());
        new LoginWithEmailTask(prefs, "demo@example.com", "demo1234", 12).run();
        ScanResultActivity result = showResult(new Intent().putExtra("ean", "3760123400466").putExtra("scan_mode", "scan"));
        ListView list = result.findViewById(R.id.scanresult_list);
        View header = list.getAdapter().getView(0, null, list);
        TextView more = header.findViewById(R.id.moreexpensive_text);
        System.out.println("more " + more.getText() + " " + header.findViewById(R.id.moreexpensive_view).getVisibility());
        more.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent notified = next(result, GameShopNotifiedActivity.class);
        GameShopNotifiedActivity n = start(GameShopNotifiedActivity.class, notified);
        TextView pts = n.findViewById(R.id.points_text);
        waitFor(() -> pts.getText().length() > 0);
        System.out.println("pts " + pts.getText());
    }

    @Test
    public void truthscan() {
        MainActivity main = start(MainActivity.class, null);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                com.pelsanex.qelmc.fragments.HomeTruthscanFragment.build(new com.pelsanex.qelmc.model.TruthscanWidget("3760123400152", "Spaghetti", "MN", "rivalnord", 5), "legal")).commitNow();
        main.findViewById(R.id.content_frame).findViewById(R.id.scan_button).performClick();
        Intent toScan = next(main, QelmcScanActivity.class);
        shadowOf(main).receiveResult(toScan, Activity.RESULT_OK, new Intent().putExtra("contents", "3760123400152"));
        next(main, ScanResultActivity.class);
    }

    private static void clickConfirm(ScanManualEntryActivity entry) {
        ((android.view.ViewGroup) entry.findViewById(R.id.code_text).getParent()).getChildAt(1).performClick();
    }
}
