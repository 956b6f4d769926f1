/*
 * Loads and holds every bitmap, paint and label string the game draws with. Bitmaps are decoded
 * once in the constructor, rescaled together by resize once the surface size is known, and
 * released together by cleanUp. Paints and strings stay fixed after construction.
 */
package com.pelsanex.blueticket.lataupe;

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

class LaTaupeGameResources extends GameResources {
    final GameBitmap backgroundBitmap;
    final GameBitmap skyBitmap;
    final GameBitmap sunBitmap;
    final GameBitmap cloudBitmap;
    final GameBitmap fenceBitmap;
    final GameBitmap hole1Bitmap;
    final GameBitmap hole2Bitmap;
    final GameBitmap hole3Bitmap;
    final GameBitmap leclercTicketBitmap;
    final GameBitmap expensiveTicketBitmap;
    final GameBitmap moleBitmap;
    final GameBitmap hammerBitmap;
    final GameBitmap hammerEffectBitmap;
    final GameBitmap countDownBackgroundBitmap;

    final int blueColor;
    final Paint ovalPaint;
    final Paint whiteTextPaint;
    final Paint blueTextPaint;
    final Paint blueTextBigPaint;

    final String gameTimeTitle;
    final String gameScore;

    LaTaupeGameResources(Context context) {
        Resources resources = context.getResources();
        // scaledDensity makes the text sizes follow the display density and the user's font scale;
        // for example, 18 at 2.0 gives 36 px for the white text.
        float fontScale = resources.getDisplayMetrics().scaledDensity;

        // Large backdrop layers use ARGB_8888. RGB_565 has no alpha channel and is used for the
        // sun, cloud and hole bitmaps. ARGB_4444 keeps transparency for the fence and sprites at
        // half the memory of ARGB_8888.
        backgroundBitmap = new GameBitmap(resources, R.drawable.terrain_vert, Bitmap.Config.ARGB_8888);
        skyBitmap = new GameBitmap(resources, R.drawable.ciel_taupe_bg, Bitmap.Config.ARGB_8888);
        sunBitmap = new GameBitmap(resources, R.drawable.soleil_avec_nuage, Bitmap.Config.RGB_565);
        cloudBitmap = new GameBitmap(resources, R.drawable.nuage_2, Bitmap.Config.RGB_565);
        fenceBitmap = new GameBitmap(resources, R.drawable.rembarde, Bitmap.Config.ARGB_4444);
        hole1Bitmap = new GameBitmap(resources, R.drawable.trou, Bitmap.Config.RGB_565);
        hole2Bitmap = new GameBitmap(resources, R.drawable.trou_herbe_1, Bitmap.Config.RGB_565);
        hole3Bitmap = new GameBitmap(resources, R.drawable.trou_herbe_2, Bitmap.Config.RGB_565);
        leclercTicketBitmap = new GameBitmap(resources, R.drawable.ticket_leclerc, Bitmap.Config.ARGB_4444);
        expensiveTicketBitmap = new GameBitmap(resources, R.drawable.ticket_cher, Bitmap.Config.ARGB_4444);
        moleBitmap = new GameBitmap(resources, R.drawable.taupe_mignonne, Bitmap.Config.ARGB_4444);
        hammerBitmap = new GameBitmap(resources, R.drawable.marteau, Bitmap.Config.ARGB_4444);
        hammerEffectBitmap = new GameBitmap(resources, R.drawable.traits_marteau, Bitmap.Config.ARGB_4444);
        // The countdown panel is built from a Drawable rather than a resource id, yet it is
        // resized and released like the other bitmaps.
        countDownBackgroundBitmap = new GameBitmap(resources.getDrawable(R.drawable.background_countdown));

        blueColor = ContextCompat.getColor(context, R.color.blue);
        final int orangeColor = ContextCompat.getColor(context, R.color.orange);

        // Orange fill used for the rounded time and score backgrounds.
        ovalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ovalPaint.setColor(orangeColor);
        ovalPaint.setStyle(Paint.Style.FILL);

        whiteTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whiteTextPaint.setColor(Color.WHITE);
        // White value text and blue title text are left-aligned, so the x positions passed to
        // drawText are their left edges.
        whiteTextPaint.setTextSize(18 * fontScale);
        whiteTextPaint.setTextAlign(Paint.Align.LEFT);
        whiteTextPaint.setStyle(Paint.Style.FILL);
        whiteTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        blueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blueTextPaint.setColor(blueColor);
        blueTextPaint.setTextSize(14 * fontScale);
        blueTextPaint.setTextAlign(Paint.Align.LEFT);
        blueTextPaint.setStyle(Paint.Style.FILL);
        blueTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        blueTextBigPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blueTextBigPaint.setColor(blueColor);
        // Large centered paint used for the countdown text, so drawText's x is the text's middle.
        blueTextBigPaint.setTextSize(70 * fontScale);
        blueTextBigPaint.setTextAlign(Paint.Align.CENTER);
        blueTextBigPaint.setStyle(Paint.Style.FILL);
        blueTextBigPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // toUpperCase with no locale argument uses the device's default locale.
        gameTimeTitle = context.getString(R.string.blue_ticket_game_time).toUpperCase();
        gameScore = context.getString(R.string.blue_ticket_expensive_prices).toUpperCase();
    }

    @Override
    public void resize(int gameWidth, int gameHeight, float scaleWidth, float scaleHeight, float imageScale) {
        // Only imageScale is used, and every bitmap gets the same factor, so sizes stay in
        // proportion to one another.
        backgroundBitmap.resize(imageScale);
        skyBitmap.resize(imageScale);
        sunBitmap.resize(imageScale);
        cloudBitmap.resize(imageScale);
        fenceBitmap.resize(imageScale);
        hole1Bitmap.resize(imageScale);
        hole2Bitmap.resize(imageScale);
        hole3Bitmap.resize(imageScale);
        leclercTicketBitmap.resize(imageScale);
        expensiveTicketBitmap.resize(imageScale);
        moleBitmap.resize(imageScale);
        hammerBitmap.resize(imageScale);
        hammerEffectBitmap.resize(imageScale);
        countDownBackgroundBitmap.resize(imageScale);
    }

    @Override
    public void cleanUp() {
        // Releases every bitmap field, the countdown panel included, in the same set that resize
        // scales.
        backgroundBitmap.cleanUp();
        skyBitmap.cleanUp();
        sunBitmap.cleanUp();
        cloudBitmap.cleanUp();
        fenceBitmap.cleanUp();
        hole1Bitmap.cleanUp();
        hole2Bitmap.cleanUp();
        hole3Bitmap.cleanUp();
        leclercTicketBitmap.cleanUp();
        expensiveTicketBitmap.cleanUp();
        moleBitmap.cleanUp();
        hammerBitmap.cleanUp();
        hammerEffectBitmap.cleanUp();
        countDownBackgroundBitmap.cleanUp();
    }
}
