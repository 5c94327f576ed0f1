/*
 * A Swing rendering service for batch runs that turns each reported error into a log entry plus an
 * Interupt, and adds BatchPickFilterView to its parent's views.
 */
package eye.client.batch;

import eye.swing.SwingRenderingService;
import eye.util.Interupt;
import eye.util.UserException;
import eye.util.logging.Log;

public class BatchRenderingService extends SwingRenderingService {
  public Interupt report(Throwable e) {
    if (e instanceof UserException) {
      // Expected UserExceptions go to config level under the "job" tag, unexpected ones to severe
      // with only their message; any other throwable is logged severe with the throwable itself.
      if (!((UserException) e).expected) {
        Log.severe("report:"+e.getMessage());
      } else {
        Log.config("report:"+e.getMessage(), "job");
      }
    }else{
      Log.severe("report", e);
    }
    return new Interupt(e);
  }
  
  
  protected void addViews(){
    super.addViews();
    views.put(BatchPickFilterView.class);
  }
  
}
