/*
 * Opens a backtest result as an editable screener page. newInstance builds the page from the
 * server's stored response for this page's label, unless saving was already agreed, in which case
 * it returns a plain page for the same record. shouldSave asks the user before a save would
 * replace an existing screener. loadData keeps the record id only when the loaded record belongs
 * to the signed-in user.
 */
package eye.vodel.backtest;

import eye.page.stock.PickFilterPage;
import eye.service.AuthService;
import eye.transfer.HttpConnectionService;
import eye.util.collection.MapUtil;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;
import eye.vodel.service.RenderingService;

import java.util.HashMap;

public class BackFilterPage extends PickFilterPage {
  boolean shouldSave;

  @Override
  public PageVodel newInstance() {
    // Once saving is agreed and a record id exists, a plain page for that id is returned, so the
    // next instance loads the saved record and not the backtest response.
    if (shouldSave) {
      assert getRecordId() != null;
      if (getRecordId() != null) {
        PickFilterPage fresh = new PickFilterPage();
        fresh.setRecordId(getRecordId());
        return fresh;
      }
    }
    PageVodel vodel = super.newInstance();

    HttpConnectionService.SUPRESS_EVENT_THREAD_WARNING = true;// getting recorddata on event thread here.
    HashMap map = MapUtil.create("label", getLabel());
   vodel.recordData = Env.getConnectionService().get("BackgroundControl/loadResponse" , map);
   return vodel;
  }

  @Override
  public boolean shouldSave() {
    recordData = null;
    if (shouldSave)
      return true;
    if (getRecordId() != null) {
      // A yes answer is kept in shouldSave and skips the question on later calls; a no answer is
      // not kept, so the user is asked again next time.
      shouldSave  = RenderingService.get().ask("Do you want to save this backtest over the original screener?");
      return shouldSave;
    } else
      shouldSave = true;
      return true;
  }


  @Override
  protected void loadData() {
    super.loadData();
    setOutOfDate(true);
    setDirty(false);
    Long id = recordData.getId();
    String recordAccount = (String) recordData.require("recordAccount");
    // A record with no id, or one owned by another account, is detached: the id is cleared and the
    // account becomes the current user's.
    if (id == null || !recordAccount.equals(AuthService.get().getUserName()))  {
      setRecordId(null);
      setRecordAccount(AuthService.get().getUserName());
    }  else
      setRecordId(id);
  }



}
