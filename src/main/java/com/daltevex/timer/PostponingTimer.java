/*
 * Runs on its own thread via run() and fires its listeners once the given delay in milliseconds
 * has passed after restart() with no further restart. The run loop blocks in lock() until
 * restart() unlocks it, then waits out the delay in awaitDelay(). A restart during that wait sets
 * aborted and wakes the thread, which starts a fresh full delay instead of firing. Example: with a
 * delay of 500, a restart at 0 and another at 300 make the listeners fire near 800.
 */
package com.daltevex.timer;

import java.util.ArrayList;
import java.util.List;

public class PostponingTimer implements Timer {

    private final int delay;

    private boolean locked;

    private boolean aborted;

    private boolean scheduled;

    private boolean mutexed;

    private final Object mutex;

    private final Object lockObject;

    private final Object waitObject;

    private boolean stopped = true;

    private final List<TimerListner> listeners;

    public PostponingTimer(final int delay) {
        this.delay = delay;
        // Starting locked keeps run() idle until the first restart().
        locked = true;
        scheduled = false;
        aborted = false;
        mutexed = false;
        mutex = new Object();
        lockObject = new Object();
        waitObject = new Object();
        listeners = new ArrayList<>();
    }

    public PostponingTimer(final int delay, final TimerListner listner) {
        this(delay);
        addActionListener(listner);
    }

    public void run() {
        stopped = false;
        while (!stopped) {
            lock();
            awaitDelay();
            try {
                synchronized (mutex) {
                    while (mutexed) {
                        mutex.wait();
                    }
                }
                fire();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void restart() {
        synchronized (waitObject) {
            // Holding waitObject means scheduled cannot change between this check and the abort or
            // unlock.
            if (scheduled) {
                abortWait();
            } else {
                unlock();
            }
        }
    }

    private void awaitDelay() {
        try {
            synchronized (waitObject) {
                scheduled = true;
                while (scheduled) {
                    // Object.wait treats a delay of 0 as no timeout, so only a notify from
                    // abortWait ends that wait.
                    waitObject.wait(delay);
                    // A timeout, or any wake-up with aborted unset, counts as the delay having
                    // elapsed and ends the loop.
                    if (!aborted) {
                        synchronized (mutex) {
                            mutexed = false;
                            mutex.notifyAll();
                            scheduled = false;
                        }
                    } else {
                        aborted = false;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void abortWait() {
        synchronized (waitObject) {
            aborted = true;
            waitObject.notify();
        }
    }

    private void lock() {
        synchronized (lockObject) {
            while (locked) {
                try {
                    lockObject.wait();
                } catch (Exception e) {
                    // Ignore
                }
            }
            // Re-locking right after getting through means each restart() releases at most one
            // firing cycle.
            locked = true;
        }
    }

    private void unlock() {
        synchronized (lockObject) {
            locked = false;
            lockObject.notifyAll();
        }
    }

    private void fire() {
        notifyListeners();
    }

    public void addActionListener(final TimerListner listner) {
        listeners.add(listner);
    }

    public void removeActionListener(final TimerListner listner) {
        listeners.remove(listner);
    }

    private void notifyListeners() {
        for (final TimerListner listner : listeners) {
            listner.timerTriggered();
        }
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void stop() {
        // Takes effect only when the loop next tests its condition, so a thread blocked in lock()
        // keeps waiting until another restart.
        stopped = true;
    }

    @Override
    public String toString() {
        return "PostponingTimer{" +
                "delay=" + delay +
                ", isLocked=" + locked +
                ", isAborted=" + aborted +
                ", isScheduled=" + scheduled +
                ", isMutexed=" + mutexed +
                ", stopped=" + stopped +
                '}';
    }
}
