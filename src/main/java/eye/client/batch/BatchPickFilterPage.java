/*
 * Sets up a pick filter page for batch work: the constructor fixes the account, and conf installs
 * a mock authentication service for that account and sets the NavService flag before handing
 * configuration to the parent class.
 */
package eye.client.batch;

import eye.client.service.stock.MockEqClientAuthService;
import eye.page.stock.NavService;
import eye.page.stock.PickFilterPage;
import eye.swing.ColorService;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;

/**
 * This provides a way to get at a page including server functionality but
 * not a UI.
 */
public class BatchPickFilterPage extends PickFilterPage {
  private String account;
  public boolean useMockUI;

  /**
   * A null account becomes "Global", the same text as EyeConstants.GLOBAL.
   */
  public BatchPickFilterPage( String account){
    if (account == null){
      account = "Global";
    }
    this.account = account;
  }
  
   @Override
   protected void conf(Env env, PageVodel.Mode mode) {
      // This is a static flag, so once set it holds for every page in the process.
      NavService.IGNORE_BACKTEST_DATA = true;
      env.ensureService(new MockEqClientAuthService(account));
      // useMockUI must be set before conf runs; when true the given mode is replaced by serverOnly
      // and no rendering or color service is installed here.
      if(useMockUI){
         super.conf(env, PageVodel.Mode.serverOnly);
      }else{
         env.setRenderingService(new BatchRenderingService());
         env.ensureService(ColorService.class);
         super.conf(env, mode);
      }
    }
    
}
