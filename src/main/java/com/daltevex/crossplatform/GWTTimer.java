/*
 * Adapts GWT's Timer to CPTimer. restart schedules a single run after the fixed delay, and
 * registered listeners are kept in order in a list.
 */
package com.daltevex.crossplatform;

import com.google.gwt.user.client.Timer;

import java.util.ArrayList;
import java.util.List;

public class GWTTimer implements CPTimer {
    private final Timer timer;
    private final int delayInMillis;
    private List<CPTimerListener> listeners = new ArrayList<>();

    public GWTTimer(int delayInMillis) {
        this.delayInMillis = delayInMillis;
        this.timer = new Timer() {
            @Override
            public void run() {
            }
        };
    }

    @Override
    public void restart() {
        timer.schedule(delayInMillis);
    }

    @Override
    public void addTimerListener(CPTimerListener timerListener) {
        listeners.add(timerListener);
    }
}
