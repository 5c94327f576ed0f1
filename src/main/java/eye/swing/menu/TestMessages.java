package eye.swing.menu;

import eye.swing.AlertPanel;
import eye.swing.LazyAction;
import eye.util.ExceptionUtil;
import eye.util.UserException;
import eye.util.logging.Log;
import eye.vodel.page.Env;

/**
 * it is tricky to ensure the messaging scheme works...so here are a bunch of
 * tests...goal is to make sure all kinds of errors appear, and nicely..by log,
 * by jdialog...
 */
public class TestMessages {

   public static void test() {
      Env.report("First of two messages");
      Env.report("Second of two messages");
      // The nested cause checks that the whole chain shows up in the admin report.
      Env.adminReport("Ensure Admin message's work with stack trace", new Exception("This is an Admin message",new Exception("This is the cause")));
      Env.adminReport(new UserException("Yet another admin message",true));
      // Logged twice on purpose, to see how a repeated warning is shown.
      Log.warning("Try this one with a cat","auth");
      Log.warning("Try this one with a cat","auth");
      // A null message with a bare exception checks that the report still works with no text.
      Log.severe(null, new Exception());
      Log.warning(null, new UserException("Should appear as remote message without stacktrace",false));
      
      
      // The delayed message runs off the event thread, so the sleep does not freeze the UI.
      new LazyAction() {
         @Override
         public void run() {
            try {
               // Waits one second so the third message arrives after the first ones and is shown
               // on its own.
               Thread.sleep(1000);
            } catch (InterruptedException e) {
               throw ExceptionUtil.wrap(e);
            } 
            Env.report("Third message, should be by itself though");
            AlertPanel.hideMessage();
         }
      };


   }


}
