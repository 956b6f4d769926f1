/*
 * Moves a cart sprite back and forth inside a horizontal range and draws the tickets dropped into
 * it inside its basket. setMovingArea has to run before setSpeed, because the speed is derived
 * from that range; update then shifts rect.left and bounces at either edge, and clear stops and
 * recenters the cart. Tickets are drawn in the cart's translated coordinates before the cart
 * bitmap, so the bitmap is painted over them.
 */
package com.pelsanex.blueticket.lecaddie;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.pelsanex.blueticket.gametools.GameObject;
import com.pelsanex.qelmc.util.Util;

import java.util.ArrayList;
import java.util.List;

class Caddie extends GameObject {
    //region members
    private float speed;
    private int direction;                   // current moving direction (-1: left, 1: right)
    private float minMove, maxMove;          // range in which the caddie can go
    RectF rect;                              // caddie position in the area
    private final List<Ticket> tickets;      // caddie content
    private final LeCaddieGameResources gameResources;
    //endregion

    Caddie(LeCaddieGameResources resources) {
        gameResources = resources;

        tickets = new ArrayList<>();
        rect = new RectF();
        speed = 0;

        // random moving direction
        direction = Util.randInt(0, 1) == 1 ? -1 : 1;
    }

    public void setSpeed(float moveTimeInSecond) {
        if ( moveTimeInSecond == 0 ) {
            speed = 0;
        }
        else {
            // Pixels per ms needed to cross the whole range in the given time, e.g. range 0..1000
            // over 2 s gives 1000 / 2000 = 0.5 px/ms; a time of 0 keeps the cart still instead of
            // dividing by zero.
            speed = (maxMove - minMove) / (moveTimeInSecond * 1000);
        }
    }

    public void setMovingArea(float left, float right, float top) {
        minMove = left;
        maxMove = right;

        // Centers the bitmap in the range: range 100..900 with a 200 px wide bitmap gives left =
        // 500 - 100 = 400.
        rect.left = (minMove + maxMove) * 0.5f
                     - gameResources.caddieBitmap.getBitmap().getWidth() * 0.5f;
        rect.top = top;
        rect.right = rect.left + gameResources.caddieBitmap.getBitmap().getWidth();
        rect.bottom = rect.top + gameResources.caddieBitmap.getBitmap().getHeight();
    }

    @Override
    public void update(long timeElapsedinMs) {
        // A zero speed, set by setSpeed(0) or clear, freezes the cart in place.
        if ( speed == 0 ) {
            return;
        }

        final int width = gameResources.caddieBitmap.getBitmap().getWidth();

        // With speed 0.5, direction -1 and 16 ms elapsed, the cart moves 8 px left.
        rect.left += speed * direction * timeElapsedinMs;

        // Hit edges, change direction and fix position
        if (rect.left < minMove) {
            direction = 1;
            rect.left = minMove;
        }

        // Uses the right edge, so the cart flips to the left as soon as its right side touches
        // maxMove, and is clamped back inside.
        if (rect.left+width >= maxMove) {
            direction = -1;
            rect.left = maxMove - width;
        }

        rect.right = rect.left + width;
    }


    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(rect.left, rect.top);

        // Afficher les tickets
        for ( Ticket ticket : tickets) {
            ticket.draw(canvas);
        }
        gameResources.caddieBitmap.draw(canvas, 0, 0);
        canvas.restore();
    }

    public void addTicket(Ticket newTicket) {
        tickets.add(newTicket);

        // Ticket x lands between 40% and 80% of the cart width and y between 25% and 45% of its
        // height, relative to the cart because draw translates to rect.left/top.
        int pad = Util.randInt(0, (int)(rect.width() * .40f));
        int pad2 = Util.randInt(0, (int)(rect.height() * .20f));
        int angle = Util.randInt(0, 360);

        // Le panier du caddy zone disponible pour les tickets (x : à partir de 40%, y : à partir de 25%)
        newTicket.setX(rect.width() * .40f + pad);
        newTicket.setY(rect.height() * .25f + pad2);
        newTicket.setOrientation(angle);
    }

    public void clear() {
        speed = 0;
        tickets.clear();

        // On recentre le caddy
        rect.left = (minMove + maxMove) * 0.5f - gameResources.caddieBitmap.getBitmap().getWidth() * 0.5f;
        rect.right = rect.left + gameResources.caddieBitmap.getBitmap().getWidth();
    }
}
