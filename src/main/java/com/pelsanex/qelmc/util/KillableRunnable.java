/*
 * A Runnable whose run skips doWork while a volatile flag is set. kill and resume toggle the flag
 * from any thread.
 */
package com.pelsanex.qelmc.util;

public abstract class KillableRunnable implements Runnable {

    protected volatile boolean isKilled = false;

    @Override
    public final void run() {
        if (!isKilled) doWork();
    }

    public final void kill() {
        this.isKilled = true;
    }

    public final void resume() {
        this.isKilled = false;
    }

    public abstract void doWork();

}
