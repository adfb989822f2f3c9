/*
 * Runs timed actions on up to seven java.util.Timer threads, one per timer index, each created on
 * first use. Scheduling does nothing once close has run, and close cancels and drops every timer.
 * pause, resume and init do nothing.
 */
package unnamed;

import java.util.Timer;

public final class TimerScheduler implements Lifecycle {

    /**
     * One Timer per timer index, so the index must be 0 to 6.
     */
    private final Timer[] timers = new Timer[7];
    private boolean running = true;

    public final void schedule(TimedAction timer) {
        schedule(timer, 0L, 0L);
    }

    /**
     * A period of zero or less runs the action once after delay; otherwise it repeats. Timer
     * throws IllegalStateException for a task already scheduled, so each action object can go on
     * one schedule only.
     */
    public final void schedule(TimedAction timer, long delay, long period) {
        if (running) {
            synchronized (timers) {
                Timer t = timers[timer.getTimerIndex()];
                if (t == null) {
                    t = new Timer();
                    timers[timer.getTimerIndex()] = t;
                }

                if (period <= 0) {
                    t.schedule(timer, delay);
                } else {
                    t.schedule(timer, delay, period);
                }
            }
        }
    }

    public final void close() {
        synchronized (timers) {
            running = false;
            for (int i = 0; i < timers.length; i++) {
                if (timers[i] != null) {
                    timers[i].cancel();
                    timers[i] = null;
                }
            }
        }
    }

    public final void pause() {
    }

    public final void resume() {
    }

    public final void init() {
    }
}
