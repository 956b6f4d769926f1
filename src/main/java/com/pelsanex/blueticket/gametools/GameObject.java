package com.pelsanex.blueticket.gametools;

import android.graphics.Canvas;

/**
 * Help managing a game object life cycle.
 */
public abstract class GameObject {
    /**
     * update advances state by elapsedTime; draw only paints it.
     */
    public abstract void update(long elapsedTime);
    public abstract void draw(Canvas canvas);
}
