/*
 * Loads and holds the caddie game's bitmaps, paints, colors and upper-cased labels, and rescales
 * them for the current surface. The constructor decodes everything once. resize must run on each
 * surface change before any positions are read, because it rescales all ten bitmaps and recomputes
 * topAndBottomSpace. cleanUp releases the same ten bitmaps.
 */
package com.pelsanex.blueticket.lecaddie;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import androidx.core.content.ContextCompat;

import com.pelsanex.blueticket.gametools.GameBitmap;
import com.pelsanex.blueticket.gametools.GameResources;
import com.pelsanex.qelmc.R;

/**
 * Hold all game assets, images, paints, and sizes details
 */
class LeCaddieGameResources extends GameResources {
    /**
     * Design height in layout units. The scene takes this height times scaleWidth, and the
     * leftover screen height is split into top and bottom bands.
     */
    private static final int ORIGINAL_GAME_HEIGHT = 516;

    // Models
    final GameBitmap groundBitmap;
    final GameBitmap countDownBackgroundBitmap;
    final GameBitmap beltConveyorBitmap;
    final GameBitmap caddieBitmap;
    final GameBitmap leclercTicketBitmap;
    final GameBitmap expensiveTicketBitmap;
    final GameBitmap shelvesLeftBitmap;
    final GameBitmap shelvesRightBitmap;
    final GameBitmap window1Bitmap;
    final GameBitmap window2Bitmap;

    final int backgroundColor;
    final Paint orangeFillPaint, whiteFillPaint, bottomPaint;
    final Paint whiteTextPaint, blueTextPaint, blueTextBigPaint;

    /**
     * Pixel height of each band above and below the scene; set by resize and zero before it.
     */
    int topAndBottomSpace;
    final String gameTimeTitle;
    final String gameScore;

    LeCaddieGameResources(final Context context) {
        final Resources resources = context.getResources();
        // Multiplying text sizes by scaledDensity makes them follow the user's font scale.
        final float scaledDensity = resources.getDisplayMetrics().scaledDensity;

        // Models
        groundBitmap = new GameBitmap(resources, R.drawable.sol, Bitmap.Config.ALPHA_8);
        // The countdown background is built from a Drawable. The others are decoded with a config
        // per image: RGB_565, which has no alpha, for the belt, shelves and windows; ARGB_4444,
        // which keeps alpha, for the caddie and both tickets; ALPHA_8 for the ground.
        countDownBackgroundBitmap = new GameBitmap(resources.getDrawable(R.drawable.background_countdown));
        beltConveyorBitmap = new GameBitmap(resources, R.drawable.tapis_roulant, Bitmap.Config.RGB_565);
        caddieBitmap = new GameBitmap(resources, R.drawable.caddie, Bitmap.Config.ARGB_4444);
        leclercTicketBitmap = new GameBitmap(resources, R.drawable.prix_leclerc, Bitmap.Config.ARGB_4444);
        expensiveTicketBitmap = new GameBitmap(resources, R.drawable.prix_cher, Bitmap.Config.ARGB_4444);
        shelvesLeftBitmap = new GameBitmap(resources, R.drawable.etagere_gauche, Bitmap.Config.RGB_565);
        shelvesRightBitmap = new GameBitmap(resources, R.drawable.etagere_droite, Bitmap.Config.RGB_565);
        window1Bitmap = new GameBitmap(resources, R.drawable.fenetre, Bitmap.Config.RGB_565);
        window2Bitmap = new GameBitmap(resources, R.drawable.fenetre_2, Bitmap.Config.RGB_565);


        // Colors
        final int orangeColor = ContextCompat.getColor(context, R.color.orange);
        final int blueColor = ContextCompat.getColor(context, R.color.blue);
        final int bottomColor = Color.parseColor("#d1d2d4");
        backgroundColor = Color.parseColor("#e0dfd8");

        // Paints
        orangeFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        orangeFillPaint.setColor(orangeColor);
        orangeFillPaint.setStyle(Paint.Style.FILL);

        whiteFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whiteFillPaint.setColor(Color.WHITE);
        whiteFillPaint.setStyle(Paint.Style.FILL);

        bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomPaint.setColor(bottomColor);
        bottomPaint.setStyle(Paint.Style.FILL);

        whiteTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whiteTextPaint.setColor(Color.WHITE);
        whiteTextPaint.setTextSize(18 * scaledDensity);
        whiteTextPaint.setTextAlign(Paint.Align.LEFT);
        whiteTextPaint.setStyle(Paint.Style.FILL);
        whiteTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        blueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blueTextPaint.setColor(blueColor);
        blueTextPaint.setTextSize(14 * scaledDensity);
        blueTextPaint.setTextAlign(Paint.Align.LEFT);
        blueTextPaint.setStyle(Paint.Style.FILL);
        blueTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        blueTextBigPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blueTextBigPaint.setColor(blueColor);
        blueTextBigPaint.setTextSize(70 * scaledDensity);
        // CENTER alignment makes drawText's x the middle of the text, which the countdown relies
        // on to center itself.
        blueTextBigPaint.setTextAlign(Paint.Align.CENTER);
        blueTextBigPaint.setStyle(Paint.Style.FILL);
        blueTextBigPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // Labels are upper-cased once here rather than on every frame.
        gameTimeTitle = context.getString(R.string.blue_ticket_game_time).toUpperCase();
        gameScore = context.getString(R.string.blue_ticket_leclerc_prices).toUpperCase();
    }

    @Override
    public void resize(int gameWidth, int gameHeight, float scaleWidth, float scaleHeight, float imageScale) {
        // models and bitmaps
        groundBitmap.resize(imageScale);
        countDownBackgroundBitmap.resize(imageScale);
        beltConveyorBitmap.resize(imageScale);
        caddieBitmap.resize(imageScale);
        leclercTicketBitmap.resize(imageScale);
        expensiveTicketBitmap.resize(imageScale);
        shelvesLeftBitmap.resize(imageScale);
        shelvesRightBitmap.resize(imageScale);
        window1Bitmap.resize(imageScale);
        window2Bitmap.resize(imageScale);

        // The cast truncates the difference before integer halving. Example: gameHeight 1920 and
        // scaleWidth 3 give (int) (1920 - 1548) = 372, then / 2 = 186. A screen shorter than 516 *
        // scaleWidth gives a negative value.
        topAndBottomSpace = (int) (gameHeight - ORIGINAL_GAME_HEIGHT * scaleWidth) / 2;
    }

    @Override
    public void cleanUp() {
        groundBitmap.cleanUp();
        countDownBackgroundBitmap.cleanUp();
        beltConveyorBitmap.cleanUp();
        caddieBitmap.cleanUp();
        leclercTicketBitmap.cleanUp();
        expensiveTicketBitmap.cleanUp();
        shelvesLeftBitmap.cleanUp();
        shelvesRightBitmap.cleanUp();
        window1Bitmap.cleanUp();
        window2Bitmap.cleanUp();
    }
}
