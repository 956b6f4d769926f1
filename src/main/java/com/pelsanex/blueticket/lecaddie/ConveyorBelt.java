/*
 * Runs a line of tickets from x = 0 toward the belt width while started. Each update drops at most
 * one ticket being thrown, adds a new ticket at the front whenever the belt is empty or the front
 * ticket has left x = 0, drops the last ticket once it reaches the width, then moves every ticket.
 * How often special tickets appear depends on the score read from the shared game state.
 */
package com.pelsanex.blueticket.lecaddie;

import android.graphics.Canvas;

import com.pelsanex.blueticket.gametools.GameObject;
import com.pelsanex.qelmc.util.Util;

import java.util.Iterator;
import java.util.LinkedList;

class ConveyorBelt extends GameObject {

    private static final float CONVEYOR_BELT_SPEED_RATE = 0.5f; // Px per ms
    private final LinkedList<Ticket> tickets;
    private final LeCaddieGameResources gameResources;
    private final LeCaddieGameState gameState;
    private float width;
    private float y;
    private boolean isRunning;

    ConveyorBelt(LeCaddieGameResources gameResources, LeCaddieGameState gameState) {
        this.gameResources = gameResources;
        this.gameState = gameState;

        tickets = new LinkedList<>();
        isRunning = false;
    }

    public void setPosition(float y) {
        this.y = y;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public void update(long deltaTimeInMs) {
        if ( !isRunning ) {
            return;
        }

        // Remove the first one thrown in the caddy from the view
        Iterator<Ticket> it = tickets.iterator();
        while (it.hasNext()) {
            Ticket ticket = it.next();
            if ( ticket.isThrowing() ) {
                it.remove();
                break;
            }
        }

        // At all time, a new ticket is on the convey start zone
        if ( tickets.isEmpty() || tickets.getFirst().getX() > 0) {
            // Added at the front, so the list runs from newest to oldest and the last ticket is
            // the furthest along the belt.
            tickets.addFirst(createNewTicket());
        }

        // Remove at the end the ones left and off-screen
        if ( tickets.size() > 0 && (tickets.getLast().getX() >= width) ) {
            tickets.removeLast();
        }

        // Move all tickets on the belt after that
        for (Ticket ticket : tickets) {
            // At 0.5 px/ms, a 16 ms frame moves each ticket 8 px.
            ticket.move(CONVEYOR_BELT_SPEED_RATE * deltaTimeInMs);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        for (Ticket ticket : tickets) {
            ticket.draw(canvas);
        }
    }

    public void start() {
        isRunning = true;
    }

    public void stop() {
        isRunning = false;
    }

    public void clear() {
        tickets.clear();
    }

    public Ticket ticketHit(float x, float y) {
        // Returns the first hit in list order, so the newest overlapping ticket wins.
        for (Ticket ticket : tickets) {
            if ( ticket.isHit(x, y)) {
                return ticket;
            }
        }

        return null;
    }

    private Ticket createNewTicket() {
        // Below score 5 a multiple of 3 is special, below 8 a multiple of 4, else a multiple of 6:
        // rand 6 is special at every score, rand 3 only below 5, rand 4 only from 5 to 7.
        int rand = Util.randInt(0, 12);
        // Les tickets speciaux deviennent plus rares quand le score augmente
        boolean specialTicket;
        if ( gameState.currentScore < 5 ) {
            specialTicket = (rand % 3 == 0);
        }
        else if ( gameState.currentScore < 8 ) {
            specialTicket = (rand % 4 == 0);
        }
        else {
            specialTicket = (rand % 6 == 0);
        }
        return new Ticket(gameResources, specialTicket, y);
    }
}
