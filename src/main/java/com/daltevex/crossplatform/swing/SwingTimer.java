/*
 * Adapts a PostponingTimer to the cross-platform timer interface. The timer's run loop starts on
 * its own daemon thread in the constructor, so it does not keep the application alive. restart and
 * addTimerListener are passed through, with each CPTimerListener wrapped in a Timer.TimerListner.
 */
package com.daltevex.crossplatform.swing;

import com.daltevex.crossplatform.CPTimer;
import com.daltevex.crossplatform.CPTimerListener;
import com.daltevex.timer.PostponingTimer;
import com.daltevex.timer.Timer;

public class SwingTimer implements CPTimer {
    private PostponingTimer timer;

    public SwingTimer(int delay) {
        timer = new PostponingTimer(delay);
        final Thread thread = new Thread(timer);
        thread.setDaemon(true);

        thread.start();
    }

    @Override
    public void restart() {
        timer.restart();
    }

    @Override
    public void addTimerListener(final CPTimerListener listener) {
        timer.addActionListener(new Timer.TimerListner() {
            @Override
            public void timerTriggered() {
                listener.timerTriggered();
            }
        });
    }
}
