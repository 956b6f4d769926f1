/*
 * Contract for game assets that are rescaled to a new surface size and released by cleanUp.
 */
package com.pelsanex.blueticket.gametools;

public abstract class GameResources {
    public abstract void resize(int newWidth, int newHeight, float scaleWidth, float scaleHeight, float imageScale);
    public abstract void cleanUp();
}
