/*
 * Holds one player's progress on a ticket across four timed games plus a life counter, and stores
 * itself after every change. Each game counts as done once its stored time is non-zero. The ticket
 * is complete when all four are done, and registered once drawDate is set. Every setter and life
 * change writes the new value and then calls save. Save stores the ticket through Preferences,
 * then either starts NewTicketCompletedTask for a complete, unregistered ticket or posts
 * BlueTicketUpdated with the ticket id.
 */
package com.pelsanex.qelmc.model;

import android.content.Context;

import com.pelsanex.qelmc.events.BlueTicketUpdated;
import com.pelsanex.qelmc.tasks.NewTicketCompletedTask;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.util.Util;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class BlueTicket implements Serializable {

    /**
     * Game times stay 0 until a game is finished, and totalTime just adds the four: times 1000,
     * 2000, 0 and 0 give 3000 while isCompleted is still false.
     */
    @JsonProperty("caddieGameTime")
    private long caddieGameTime = 0;
    @JsonProperty("cuistoGameTime")
    private long cuistoGameTime = 0;
    @JsonProperty("regionsGameTime")
    private long regionsGameTime = 0;
    @JsonProperty("laTaupeGameTime")
    private long laTaupeGameTime = 0;

    /**
     * Kept between 0 and 3 by increaseLives and decreaseLives; hasMaxLives compares against the
     * same 3.
     */
    @JsonProperty("lives")
    private int lives = 3;

    @JsonProperty("startDate")
    public Date startDate = new Date();

    @JsonProperty("drawDate")
    public Date drawDate;

    /**
     * A fresh random UUID is assigned at construction; when Jackson reads an id property it
     * overwrites this value.
     */
    @JsonProperty("id")
    private String id = UUID.randomUUID().toString();

    public String getId() {
        return id;
    }

    public int getLives() {
        return lives;
    }

    public long totalTime() {
        return caddieGameTime + cuistoGameTime + regionsGameTime + laTaupeGameTime;
    }

    public boolean isCaddieGameCompleted() {
        return caddieGameTime != 0;
    }

    public boolean isCuistoGameCompleted() {
        return cuistoGameTime != 0;
    }

    public boolean isRegionsGameCompleted() {
        return regionsGameTime != 0;
    }

    public boolean isLaTaupeGameCompleted() {
        return laTaupeGameTime != 0;
    }

    public boolean isCompleted() {
        return isCaddieGameCompleted() &&  isCuistoGameCompleted() && isRegionsGameCompleted() && isLaTaupeGameCompleted();
    }

    public boolean isRegistered() {
        return drawDate != null;
    }

    public boolean hasMaxLives() {
        return lives == 3;
    }

    public boolean hasLive() {
        return lives > 0;
    }

    /**
     * The preference write happens before either branch, so the ticket is stored in both cases; in
     * the completion branch no BlueTicketUpdated event is posted from here.
     */
    public void save(final Context context) {
        Preferences.from(context).saveCurrentBlueTicket(this);

        // Once drawDate is set this test fails, so later saves only post the update event.
        if (isCompleted() && !isRegistered()) {
            AsyncExecutor.create().execute(new NewTicketCompletedTask(context, this));
        }
        else {
            EventBus.getDefault().post(new BlueTicketUpdated(this.id));
        }
    }

    public String totalTimeDisplay() {
        return Util.displayDuration(totalTime());
    }

    public String caddieGameTimeDisplay() {
        return Util.displayDuration(caddieGameTime);
    }

    public String cuistoGameTimeDisplay() {
        return Util.displayDuration(cuistoGameTime);
    }

    public String regionsGameTimeDisplay() {
        return Util.displayDuration(regionsGameTime);
    }

    public String laTaupeGameTimeDisplay() {
        return Util.displayDuration(laTaupeGameTime);
    }

    /**
     * Each setter saves even when the value is unchanged, and setting a time of 0 marks that game
     * as not completed again.
     */
    public void setCaddieGameTime(final Context context, long time) {
        caddieGameTime = time;
        save(context);
    }

    public void setCuistoGameTime(final Context context, long time) {
        cuistoGameTime = time;
        save(context);
    }

    public void setRegionsGameTime(final Context context, long time) {
        regionsGameTime = time;
        save(context);
    }

    public void setLaTaupeGameTime(final Context context, long time) {
        laTaupeGameTime = time;
        save(context);
    }

    /**
     * At 3 lives nothing changes and save is not called, so no event is posted either.
     */
    public void increaseLives(final Context context) {
        if (this.lives < 3) {
            this.lives += 1;
            save(context);
        }
    }

    /**
     * At 0 lives the call changes nothing and skips save.
     */
    public void decreaseLives(final Context context) {
        if (this.lives > 0) {
            this.lives -= 1;
            save(context);
        }
    }

    /**
     * Starts the same task as save but without storing the ticket first; for an incomplete or
     * already registered ticket it does nothing.
     */
    public void register(final Context context) {
        if (isCompleted() && !isRegistered()) {
            AsyncExecutor.create().execute(new NewTicketCompletedTask(context, this));
        }
    }
}
