/*
 * Builds and holds everything the cuisto game draws: bitmaps for the countdown background and the
 * two carousel arrows, the fill and text paints, three upper-cased strings, and six recipes, each
 * made of five real and three fake ingredients. The constructor loads all of it at once from the
 * Context's resources. Afterwards resize forwards a scale factor to every bitmap and down through
 * each recipe to its ingredients, and cleanUp releases them along the same path. Ingredients keep
 * a reference to this object and read its small white text paint when they are placed and drawn,
 * so one paint instance serves every ingredient label.
 */
package com.pelsanex.blueticket.cuisto;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import com.pelsanex.blueticket.gametools.GameBitmap;
import com.pelsanex.blueticket.gametools.GameResources;
import com.pelsanex.qelmc.R;

import java.util.ArrayList;
import java.util.List;

class CuistoGameResources extends GameResources {

    /**
     * Filled once at the end of the constructor, in the order hamburger, pizza, cake, carbonara,
     * croque, crêpes; resize and cleanUp walk it in that order.
     */
    final List<Recipe> recipes = new ArrayList<>();

    /**
     * These three bitmaps are scaled in resize and released in cleanUp, alongside the recipes.
     */
    final GameBitmap countDownBackgroundBitmap;
    final GameBitmap arrowLeft;
    final GameBitmap arrowRight;

    // Paints
    final Paint orangeFillPaint;
    final Paint blueFillPaint;

    /**
     * Its colour comes from a hex literal in the constructor rather than from a colour resource.
     */
    final Paint darkBlueTransparentFillPaint;

    /**
     * The text paints are bold, anti-aliased and sized in scaled pixels, so their size follows the
     * user's font scale setting as well as screen density.
     */
    final TextPaint whiteTextPaint;
    /**
     * Shared by all ingredients for their labels; Ingredient also measures each label with it to
     * centre the text under its image.
     */
    final TextPaint whiteTextSmallPaint;
    /**
     * Centre-aligned, so the x passed to drawText with this paint is the middle of the text, not
     * its left edge.
     */
    final TextPaint blueTextBigPaint;

    /**
     * These strings are read once from string resources and upper-cased with the device's default
     * locale.
     */
    final String gameTimeTitle;
    final String gameScore;
    final String chooseText;

    CuistoGameResources(Context context) {

        Resources res = context.getResources();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        // scaledDensity converts sp to pixels; for example, at 2.0 the 18 sp paint below gets a 36
        // px text size and the 70 sp paint gets 140 px.
        float scaledDensity = displayMetrics.scaledDensity;

        countDownBackgroundBitmap = new GameBitmap(res.getDrawable(R.drawable.background_countdown));
        // Unlike its two neighbours, this bitmap is built through the resource-id constructor with
        // the 4444 config, which stores each pixel in 16 bits instead of the 32 of ARGB_8888.
        arrowLeft = new GameBitmap(res, R.drawable.carrousel_arrow_left_white, Bitmap.Config.ARGB_4444);
        arrowRight = new GameBitmap(res.getDrawable(R.drawable.carrousel_arrow_right_white));

        int orangeColor = ContextCompat.getColor(context, R.color.orange);
        int blueColor = ContextCompat.getColor(context, R.color.blue);
        // parseColor reads eight hex digits as #AARRGGBB, so the first pair is the alpha, which
        // makes this fill partly see-through.
        int darkBlueTransparentColor = Color.parseColor("#E6082139");

        orangeFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        orangeFillPaint.setColor(orangeColor);
        orangeFillPaint.setStyle(Paint.Style.FILL);

        blueFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blueFillPaint.setColor(blueColor);
        blueFillPaint.setStyle(Paint.Style.FILL);

        darkBlueTransparentFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        darkBlueTransparentFillPaint.setColor(darkBlueTransparentColor);
        darkBlueTransparentFillPaint.setStyle(Paint.Style.FILL);

        whiteTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        whiteTextPaint.setColor(Color.WHITE);
        whiteTextPaint.setTextSize(18 * scaledDensity);
        whiteTextPaint.setTextAlign(Paint.Align.LEFT);
        whiteTextPaint.setStyle(Paint.Style.FILL);
        whiteTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        whiteTextSmallPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        whiteTextSmallPaint.setColor(Color.WHITE);
        whiteTextSmallPaint.setTextSize(14 * scaledDensity);
        whiteTextSmallPaint.setTextAlign(Paint.Align.LEFT);
        whiteTextSmallPaint.setStyle(Paint.Style.FILL);
        whiteTextSmallPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        blueTextBigPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        blueTextBigPaint.setColor(blueColor);
        blueTextBigPaint.setTextSize(70 * scaledDensity);
        blueTextBigPaint.setTextAlign(Paint.Align.CENTER);
        blueTextBigPaint.setStyle(Paint.Style.FILL);
        blueTextBigPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // The text is upper-cased here, once, so draw code can use these strings as they are.
        gameTimeTitle = context.getString(R.string.blue_ticket_game_time).toUpperCase();
        gameScore = context.getString(R.string.blue_ticket_ingredients).toUpperCase();
        chooseText = context.getString(R.string.blue_ticket_choose).toUpperCase();

        // Each Ingredient is a separate object with its own decoded bitmap and visibility, even
        // where two share a drawable, as with the cream image that serves both "Sauce béchamel"
        // and "Crème fraîche" in the croque madame; hiding one never hides the other. The
        // ingredients only store this reference here. The paints they read later are assigned
        // above, so the recipes must stay after the paint setup.
        Recipe hamburger = new Recipe.RecipeBuilder(res, R.drawable.burger, "Hamburger")
                .addIngredient(new Ingredient(res, this, R.drawable.tomates, "Tomates"))
                .addIngredient(new Ingredient(res, this, R.drawable.pain_burger, "Pain burger"))
                .addIngredient(new Ingredient(res, this, R.drawable.steak, "Steack haché"))
                .addIngredient(new Ingredient(res, this, R.drawable.salade, "Salade"))
                .addIngredient(new Ingredient(res, this, R.drawable.fromage, "Fromage"))
                .addFakeIngredient(new Ingredient(res, this, R.drawable.creme, "Crème fraîche"))
                .addFakeIngredient(new Ingredient(res, this, R.drawable.beurre, "Beurre"))
                .addFakeIngredient(new Ingredient(res, this, R.drawable.jambon, "Jambon"))
                .build();

        Recipe pizza = new Recipe.RecipeBuilder(res, R.drawable.pizza_olives, "Pizza")
                .addIngredient(new Ingredient(res, this, R.drawable.origan, "Origan"))
                .addIngredient(new Ingredient(res, this, R.drawable.moza, "Mozarella"))
                .addIngredient(new Ingredient(res, this, R.drawable.sauce_tomate, "Sauce tomate"))
                .addIngredient(new Ingredient(res, this, R.drawable.champignons, "Champignons"))
                .addIngredient(new Ingredient(res, this, R.drawable.olives_noires, "Olives"))
                .addFakeIngredient(new Ingredient(res, this, R.drawable.salade, "Salade"))
                .addFakeIngredient(new Ingredient(res, this, R.drawable.chocolat, "Chocolat"))
                .addFakeIngredient(new Ingredient(res, this, R.drawable.spaghetti, "Spagettis"))
                .build();

        Recipe cake = new Recipe.RecipeBuilder(res, R.drawable.gateau_chocolat, "Gâteau au chocolat")
                .addIngredient(new Ingredient(res, this, R.drawable.chocolat, "Chocolat"))
                .addIngredient(new Ingredient(res, this, R.drawable.farine, "Farine"))
                .addIngredient(new Ingredient(res, this, R.drawable.oeufs, "Oeufs"))
                .addIngredient(new Ingredient(res, this, R.drawable.beurre, "Beurre"))
                .addIngredient(new Ingredient(res, this, R.drawable.sucre, "Sucre"))
                .addFakeIngredient(new Ingredient(res, this, R.drawable.moza, "Mozarella"))
                .addFakeIngredient(new Ingredient(res, this, R.drawable.fromage, "Fromage"))
                .addFakeIngredient(new Ingredient(res, this, R.drawable.spaghetti, "Spagettis"))
                .build();

        Recipe carbonara = new Recipe.RecipeBuilder(res, R.drawable.pate_carbo, "Pâtes à la carbonara")
                .addIngredient(new Ingredient(res, this, R.drawable.spaghetti, "Spagettis"))
                .addIngredient(new Ingredient(res, this, R.drawable.creme, "Crème fraîche"))
                .addIngredient(new Ingredient(res, this, R.drawable.fromage, "Gruyère"))
                .addIngredient(new Ingredient(res, this, R.drawable.lardons, "Lardons"))
                .addIngredient(new Ingredient(res, this, R.drawable.oeufs, "Oeufs"))
                .addFakeIngredient(new Ingredient(res, this, R.drawable.sauce_tomate, "Sauce tomate"))
                .addFakeIngredient(new Ingredient(res, this, R.drawable.beurre, "Beurre"))
                .addFakeIngredient(new Ingredient(res, this, R.drawable.champignons, "Champignons"))
                .build();

        Recipe croque = new Recipe.RecipeBuilder(res, R.drawable.croque_madame, "Croque madame")
                .addIngredient(new Ingredient(res, this, R.drawable.pain_de_mie, "Pain de mie"))
                .addIngredient(new Ingredient(res, this, R.drawable.creme, "Sauce béchamel"))
                .addIngredient(new Ingredient(res, this, R.drawable.jambon, "Jambon"))
                .addIngredient(new Ingredient(res, this, R.drawable.fromage, "Fromage"))
                .addIngredient(new Ingredient(res, this, R.drawable.oeufs, "Oeufs"))
                .addFakeIngredient(new Ingredient(res, this, R.drawable.creme, "Crème fraîche"))
                .addFakeIngredient(new Ingredient(res, this, R.drawable.tomates, "Tomates"))
                .addFakeIngredient(new Ingredient(res, this, R.drawable.lardons, "Lardons"))
                .build();

        Recipe crepes = new Recipe.RecipeBuilder(res, R.drawable.crepes, "Crêpes")
                .addIngredient(new Ingredient(res, this, R.drawable.lait, "Lait"))
                .addIngredient(new Ingredient(res, this, R.drawable.pate_a_tartiner, "Pâte à tartiner"))
                .addIngredient(new Ingredient(res, this, R.drawable.farine, "Farine"))
                .addIngredient(new Ingredient(res, this, R.drawable.beurre, "Beurre"))
                .addIngredient(new Ingredient(res, this, R.drawable.oeufs, "Oeufs"))
                .addFakeIngredient(new Ingredient(res, this, R.drawable.salade, "Salade"))
                .addFakeIngredient(new Ingredient(res, this, R.drawable.fleur_d_oranger, "Fleur d'oranger"))
                .addFakeIngredient(new Ingredient(res, this, R.drawable.sauce_tomate, "Sauce tomate"))
                .build();

        // The list index is the only handle to a recipe here, so reordering these lines changes
        // which recipe sits at each position.
        recipes.add(hamburger);
        recipes.add(pizza);
        recipes.add(cake);
        recipes.add(carbonara);
        recipes.add(croque);
        recipes.add(crepes);
    }

    @Override
    public void resize(int canvasWidth, int canvasHeight, float maxWidth, float maxHeight, float scaleFactor) {
        // These bitmaps use only the scale factor; the canvas and max sizes are passed on to the
        // recipes alone.
        countDownBackgroundBitmap.resize(scaleFactor);
        arrowLeft.resize(scaleFactor);
        arrowRight.resize(scaleFactor);

        for(Recipe recipe : recipes) {
            recipe.resize(canvasWidth, canvasHeight, maxWidth, maxHeight, scaleFactor);
        }
    }

    @Override
    public void cleanUp() {
        // Releases in the same order as resize, then each recipe releases its own bitmap and every
        // one of its ingredients' bitmaps.
        countDownBackgroundBitmap.cleanUp();
        arrowLeft.cleanUp();
        arrowRight.cleanUp();

        for(Recipe recipe : recipes) {
            recipe.cleanUp();
        }
    }

}
