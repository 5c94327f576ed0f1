package eye.service.integration;

import eye.service.ServiceEnv;
import eye.swing.EyeDialog;
import eye.swing.EyeWorker;
import eye.swing.S;
import eye.swing.pick.HoldingView;
import eye.transfer.HttpConnectionService;
import eye.util.logging.Log;

/**
 * base class for dialogs that connect via REST api to external portfolio world
 * 
 */
public abstract class RestConnect<Service extends RestBrokerageService> extends
    EyeDialog {
	private EyeWorker poller;
	Service service;
	@Override
  public void callCancel() {
	  super.callCancel();
	  // After cancelling, the brokerage button on the holding view is refreshed to show the
	  // current connection state.
	  if (S.root instanceof HoldingView) {
      HoldingView hv = (HoldingView) S.root;
      hv.welcome.brokerageButton.configure();
    }
  }
	@Override
  protected void cleanup() {
    // Stops the token poll so it does not keep querying after the dialog is gone.
    if (poller != null) {
    	poller.cancel();
    }
    super.cleanup();
  }

	/**
	 * run worker to check for token. once the poll succeeds, the token
	 * is handed to the service and the dialog is cleaned up.
	 * 
	 * you can execute this over and over if that's convenient
	 */
  protected void poll() {
	  // A running poller is reused, so repeated calls start no second worker; a cancelled or
	  // missing one is replaced.
	  if (poller != null && !poller.isCanceled()) {
	  	return;
	  }
	  poller = new EyeWorker() {
	  	String token;
	  	@Override
	  	protected void doInBackground() {
	  		// Polls once a second until the server returns a token; there is no attempt limit, so
	  		// only cancellation ends the loop early.
	  		while (token == null) {
	  			// An interrupt only cuts the current wait short; the cancel check below decides
	  			// whether to stop.
	  			try { Thread.sleep(1000);}  catch (InterruptedException e1) {}
	  			if (isCanceled()) {
	  				return;
	  			}
	  			Log.config("Brokerage requesting auth token", "brokerage");
	  			token = (String) HttpConnectionService.get().get("/BrokerageControl/tokenPoll").get("token");
	  		}
	  	}
	  	@Override
	  	protected void done() {
	  		Log.config("Got auth token", "brokerage");
	  		// This assertion assumes done runs only after a token was found; the cancelled path
	  		// leaves token null.
	  		assert(token != null);
	  		// A failure while handing over the token is reported and then ignored, so the dialog
	  		// is cleaned up either way.
	  		try {
      		service.oAuth(token);
        } catch (Throwable e) {
	        ServiceEnv.report(e);
        }
      	RestConnect.this.cleanup();
	  	}
	  };
	  poller.execute();
  }
}
