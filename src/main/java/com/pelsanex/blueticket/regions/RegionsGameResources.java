/*
 * Loads and owns the images, colours, paints and upper-cased strings that the regions game draws
 * with. The constructor decodes every bitmap and builds every paint once from the Android
 * resources. resize then scales the bitmaps to the current game size and derives circleSize, and
 * cleanUp releases all seven bitmaps. Text sizes are fixed at construction from the display's
 * scaled density, while image sizes and circleSize follow whatever resize last received.
 */
package com.pelsanex.blueticket.regions;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import com.pelsanex.blueticket.gametools.GameBitmap;
import com.pelsanex.blueticket.gametools.GameResources;
import com.pelsanex.qelmc.R;

/**
 * regions game resources
 *
 */
class RegionsGameResources extends GameResources {

    // images
    final GameBitmap countDownBackgroundBitmap;
    final GameBitmap backgroundBitmap;
    final GameBitmap backgroundFranceBitmap;
    final GameBitmap logoBitmap;
    final GameBitmap smallLogoBitmap;
    final GameBitmap productSelectionBitmap;
    final GameBitmap bottomBitmap;

    // definitions
    float circleSize;

    // definitions
    final int blueColor;
    final int blueDarkColor;
    final int errorColor;
    final int redColor;
    final int successColor;
    final int selectColor;

    // paints
    final Paint redFillPaint;
    final Paint blueFillPaint;
    final Paint whiteFillPaint;
    final TextPaint whiteTextPaint;
    final Paint blueTextSmallPaint;
    final Paint redTextBigPaint;

    // strings
    final String gameTimeTitleText;
    final String gameScoreText;
    final String buttonFindText;

    /**
     * 
     * regions game
     * 
     * @param context context
     */
    RegionsGameResources(Context context) {
        super();

        // get resources
        Resources res = context.getResources();

        // scaled density
        final float mScaledDensity = res.getDisplayMetrics().scaledDensity;

        // create images
        countDownBackgroundBitmap = new GameBitmap(res.getDrawable(R.drawable.background_countdown));
        // RGB_565 drops the alpha channel and uses 16 bits per pixel, which suits the opaque
        // textures. ARGB_4444 keeps transparency in the same 16 bits per pixel, with 4 bits per
        // channel.
        backgroundBitmap = new GameBitmap(res,R.drawable.texture_bg_nrodt,Bitmap.Config.RGB_565);
        backgroundFranceBitmap = new GameBitmap(res,R.drawable.map_nrodt_bg,Bitmap.Config.ARGB_4444);
        logoBitmap = new GameBitmap(res,R.drawable.logo_nrodt,Bitmap.Config.ARGB_4444);
        // Decodes the same drawable as logoBitmap into a separate GameBitmap, so resize can scale
        // it on its own to 0.65 of the shared ratio.
        smallLogoBitmap = new GameBitmap(res,R.drawable.logo_nrodt,Bitmap.Config.ARGB_4444);
        productSelectionBitmap = new GameBitmap(res,R.drawable.product_selection,Bitmap.Config.ARGB_4444);
        bottomBitmap = new GameBitmap(res,R.drawable.decoupe_bas_nrodt,Bitmap.Config.RGB_565);

        // definitions
        blueColor = ContextCompat.getColor(context, R.color.blue);
        // Colour strings are #AARRGGBB, alpha first. errorColor and successColor are slightly
        // translucent, and the others are fully opaque.
        blueDarkColor = Color.parseColor("#FF1A3B69");
        errorColor = Color.parseColor("#E6FF3232");
        redColor = Color.parseColor("#FF701D13");
        successColor = Color.parseColor("#F5FCB125");
        // selectColor holds the same value as blueColor, read once from R.color.blue.
        selectColor = blueColor;

        // set paints
        redFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redFillPaint.setColor(redColor);
        redFillPaint.setStyle(Paint.Style.FILL);
        blueFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blueFillPaint.setColor(blueDarkColor);
        blueFillPaint.setStyle(Paint.Style.FILL);
        whiteFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whiteFillPaint.setColor(Color.WHITE);
        whiteFillPaint.setStyle(Paint.Style.FILL);

        // set paints
        whiteTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        whiteTextPaint.setColor(Color.WHITE);
        whiteTextPaint.setTextSize(18 * mScaledDensity);
        whiteTextPaint.setTextAlign(Paint.Align.LEFT);
        whiteTextPaint.setStyle(Paint.Style.FILL);
        whiteTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // set paints
        blueTextSmallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blueTextSmallPaint.setColor(blueDarkColor);
        blueTextSmallPaint.setTextSize(14 * mScaledDensity);
        blueTextSmallPaint.setTextAlign(Paint.Align.LEFT);
        blueTextSmallPaint.setStyle(Paint.Style.FILL);
        blueTextSmallPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // set paints
        redTextBigPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redTextBigPaint.setColor(redColor);
        redTextBigPaint.setTextSize(70 * mScaledDensity);
        redTextBigPaint.setTextAlign(Paint.Align.CENTER);
        redTextBigPaint.setStyle(Paint.Style.FILL);
        redTextBigPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // define strings
        gameTimeTitleText = context.getString(R.string.blue_ticket_game_time).toUpperCase();
        gameScoreText = context.getString(R.string.blue_ticket_products).toUpperCase();
        buttonFindText = context.getString(R.string.blue_ticket_find).toUpperCase();
    }

    @Override
    public void resize(int gameWidth, int gameHeight, float scaleFactorWidth, float scaleFactorHeight, float scaledRation) {
        // Every image except backgroundBitmap keeps its aspect ratio and scales by scaledRation.
        // The background is stretched to the full game width and height instead.
        countDownBackgroundBitmap.resize(scaledRation);
        backgroundBitmap.resize(gameWidth,gameHeight);
        backgroundFranceBitmap.resize(scaledRation);
        logoBitmap.resize(scaledRation);
        productSelectionBitmap.resize(scaledRation);
        bottomBitmap.resize(scaledRation);
        smallLogoBitmap.resize(scaledRation*0.65f);

        // definitions
        circleSize = scaleFactorWidth * 84;
    }

    @Override
    public void cleanUp() {
        // Releases the same seven bitmaps the constructor created. A bitmap added to the
        // constructor needs a matching call here and in resize.
        countDownBackgroundBitmap.cleanUp();
        backgroundBitmap.cleanUp();
        backgroundFranceBitmap.cleanUp();
        logoBitmap.cleanUp();
        productSelectionBitmap.cleanUp();
        bottomBitmap.cleanUp();
        smallLogoBitmap.cleanUp();
    }
}
