/*
 * Groups a dish's picture with two lists of Ingredient objects, the real ones and the decoys, and
 * applies each per-round step to both lists. generateRandomLocationForIngredients starts a round
 * by placing and showing every item. updateRotatedProjectionMatrix then sets each item's screen
 * position from its location. The two hit tests each hide the first item they find under a tap.
 * Instances can only be made through RecipeBuilder, which fills the lists in the order given.
 */
package com.pelsanex.blueticket.cuisto;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.pelsanex.blueticket.gametools.GameBitmap;
import com.pelsanex.blueticket.gametools.GameResources;

import java.util.ArrayList;
import java.util.List;

class Recipe extends GameResources {

    // Image
    int resId;
    GameBitmap bitmap;

    // Ingredients
    private List<Ingredient> ingredients = new ArrayList<>();
    private List<Ingredient> fakeIngredients = new ArrayList<>();

    String name;

    // Constructors

    private Recipe() {
    }

    /**
     * Real ingredients are drawn first, so where a decoy overlaps one, the decoy is painted on
     * top.
     */
    public void draw(Canvas canvas) {

        for(Ingredient ingredient : ingredients) {
            ingredient.draw(canvas);
        }

        for(Ingredient ingredient : fakeIngredients) {
            ingredient.draw(canvas);
        }
    }

    /**
     * Also makes every item visible again, so calling it undoes any hits from the previous round.
     */
    void generateRandomLocationForIngredients() {
        for(Ingredient ingredient : ingredients) {
            ingredient.location = ARTools.getRandomLocation(ingredient.name);
            ingredient.isVisible = true;
        }
        for(Ingredient ingredient : fakeIngredients) {
            ingredient.location = ARTools.getRandomLocation(ingredient.name);
            ingredient.isVisible = true;
        }
    }

    /**
     * When ARTools returns a null point, the item's hit rectangle and label are cleared, so it is
     * neither drawn nor hittable until a later call gives it a point.
     */
    void updateRotatedProjectionMatrix(float[] rotatedProjectionMatrix, float width, float height) {
        for(Ingredient ingredient : ingredients) {
            ingredient.setCenterPoint(ARTools.convertLocationToCameraPoint(rotatedProjectionMatrix, width, height, ingredient.location));
        }
        for(Ingredient ingredient : fakeIngredients) {
            ingredient.setCenterPoint(ARTools.convertLocationToCameraPoint(rotatedProjectionMatrix, width, height, ingredient.location));
        }
    }

    /**
     * Stops at the first visible real ingredient under the tap, in list order, and hides it; items
     * overlapping behind it stay until a later tap. Decoys are not checked here.
     */
    boolean isRecipeIngredientHit(float hitX, float hitY) {
        for(Ingredient ingredient : ingredients) {
            if(ingredient.isHit(hitX, hitY)) {
                ingredient.isVisible = false;
                return true;
            }
        }
        return false;
    }

    /**
     * Works the same way on the decoy list only, so the caller chooses which list to test first
     * for a tap.
     */
    boolean isFakeIngredientHit(float hitX, float hitY) {
        for(Ingredient ingredient : fakeIngredients) {
            if(ingredient.isHit(hitX, hitY)) {
                ingredient.isVisible = false;
                return true;
            }
        }
        return false;
    }

    // Implementations

    @Override
    public void resize(int canvasWidth, int canvasHeight, float maxWidth, float maxHeight, float scaleFactor) {
        bitmap.resize(scaleFactor);

        for(Ingredient ingredient : ingredients) {
            ingredient.resize(canvasWidth, canvasHeight, maxWidth, maxHeight, scaleFactor);
        }
        for(Ingredient ingredient : fakeIngredients) {
            ingredient.resize(canvasWidth, canvasHeight, maxWidth, maxHeight, scaleFactor);
        }
    }

    @Override
    public void cleanUp() {
        bitmap.cleanUp();

        for(Ingredient ingredient : ingredients) {
            ingredient.cleanUp();
        }
        for(Ingredient ingredient : fakeIngredients) {
            ingredient.cleanUp();
        }
    }

    // Builder

    static class RecipeBuilder {

        /**
         * build returns this same instance, not a copy, so adding ingredients after build still
         * changes the built recipe.
         */
        private Recipe recipe = new Recipe();

        // Recipe name and image are known at construction
        RecipeBuilder(Resources res, int drawableRes, String name) {
            recipe.name = name;
            recipe.resId = drawableRes;
            // The dish picture uses the 16-bit 4444 config, while each Ingredient decodes its own
            // bitmap as ARGB_8888.
            recipe.bitmap = new GameBitmap(res, drawableRes, Bitmap.Config.ARGB_4444);
        }

        RecipeBuilder addIngredient(Ingredient ingredient) {
            recipe.ingredients.add(ingredient);
            return this;
        }

        RecipeBuilder addFakeIngredient(Ingredient ingredient) {
            recipe.fakeIngredients.add(ingredient);
            return this;
        }

        Recipe build() {
            return recipe;
        }
    }

}
