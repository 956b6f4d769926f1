package com.pelsanex.qelmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.activities.SelectShopActivity;
import com.pelsanex.qelmc.activities.StartActivity;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Not a test: the README's start command, {@code mvn test -Dtest=AppStartScreenshots -Dapp.start=true}.
 * Starts the app on the server stand-in like a first start on a phone near the data's shops, follows
 * its screens (begin, shop picker, first shop, home) and writes a PNG of each to target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartScreenshots {

    @Test
    public void startTheApp() throws Exception {
        Assume.assumeTrue("run with -Dapp.start=true", Boolean.getBoolean("app.start"));
        TestServer.get();
        Application app = RuntimeEnvironment.getApplication();
        // what a phone has: a location near the shops
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.11);
        here.setLongitude(-1.68);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        View begin = await(start, () -> start.findViewById(R.id.begin_button) != null
                && start.findViewById(R.id.begin_button).getVisibility() == View.VISIBLE).findViewById(R.id.begin_button);
        settle();
        capture(start, "1-start.png");

        begin.performClick();
        SelectShopActivity select = Robolectric.buildActivity(SelectShopActivity.class, next(start, SelectShopActivity.class)).setup().get();
        ListView shops = select.findViewById(R.id.shops_list);
        await(select, () -> shops.getAdapter() != null && shops.getAdapter().getCount() > 0);
        settle();
        capture(select, "2-select-shop.png");

        shadowOf(shops).performItemClick(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(select, MainActivity.class)).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        await(main, () -> pager.getAdapter() != null);
        settle();
        capture(main, "3-home.png");
    }

    private static Intent next(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Idles the main looper until the condition holds (the app's tasks run on real threads); 10 s at most. */
    private static Activity await(Activity activity, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out on " + activity.getClass().getSimpleName(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return activity;
    }

    /** Lets images arrive from the stand-in and fades end (one second). */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Draws the window into a bitmap and writes it to target/screenshots/NAME. */
    private static void capture(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/" + name);
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
