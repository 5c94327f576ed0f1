/*
 * Adapts a PostponingTimer to the cross-platform timer interface. The timer runs on its own
 * background thread from construction onward, and restart and listener registration are forwarded
 * to it.
 */
package com.daltevex.crossplatform.javafx;

import com.daltevex.crossplatform.CPTimer;
import com.daltevex.crossplatform.CPTimerListener;
import com.daltevex.timer.PostponingTimer;
import com.daltevex.timer.Timer;

public class JavaFXTimer implements CPTimer {
  private PostponingTimer timer;

  public JavaFXTimer(int delay) {
    timer = new PostponingTimer(delay);
    Thread thread = new Thread(timer);
    // As a daemon, the timer thread does not keep the JVM alive once other threads have ended.
    thread.setDaemon(true);
    thread.start();
  }

  @Override
  public void restart() {
    timer.restart();
  }

  @Override
  public void addTimerListener(final CPTimerListener listener) {
    // Each cross-platform listener is wrapped in a timer listener whose trigger forwards straight
    // to it.
    timer.addActionListener(new Timer.TimerListner() {
      @Override
      public void timerTriggered() {
        listener.timerTriggered();
      }
    });
  }
}
