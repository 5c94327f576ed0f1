/*
 * Lets the user choose which portfolios a multi-portfolio report covers. `open` fetches the
 * portfolio refs in a PageWorker and only displays the dialog once they have arrived, so `refs` is
 * filled before `createContent` runs. The list widget shows those refs. Removing an entry drops it
 * from `refs` and rebuilds the list model through `updateCurrent`, so the report runs on what
 * remains.
 */
package eye.swing.folio;

import com.jidesoft.list.StyledListCellRenderer;

import eye.page.folio.FolioReportVodel;
import eye.page.stock.EyeRef;
import eye.service.integration.SimBrokerageService;
import eye.swing.PageWorker;
import eye.swing.SwingRenderingService;
import eye.swing.common.EyeList;
import eye.swing.widget.EyePanel;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;

public class FolioReportDialog extends AbstractReportDialog<FolioReportVodel> {

  public FolioReportDialog(FolioReportVodel vodel) {
    super(vodel);
  }

  public void open() {
    new PageWorker() {

			@Override
			protected void doInBackground() {
				refs = SimBrokerageService.get().getPortfolioData();
			}

			@Override
			protected void done() {
				display();
				
			}
    	
    };
  }

  public void updateCurrent() {
    // A fresh model is filled from `refs` and then swapped in on the event thread, so the list is
    // never edited in place while it is showing.
    final DefaultListModel model = new DefaultListModel();
    for (EyeRef ref : refs) {
      model.addElement(ref);
    }

    SwingRenderingService.runOnEventThread(new Runnable() {
      @Override
      public void run() {
        listWidget.setModel(model);
        listWidget.setVisible(true);
        // Scrolls to the last ref so recent entries are visible.
        listWidget.ensureIndexIsVisible(model.getSize() - 1);
      }
    }, false);

  }

  @Override
  protected JComponent createContent() {

    createListWidget();

    createBenchmarkPanel();
    
  	JComponent panel = createCustomRefs();
    // `createCustomRefs` already added this panel; adding it again to the same container moves it
    // under these constraints, starting a new row.
    content.add(panel, new CC().newline().width("200:50%:800"));
    
		createOptionPanel();

    updateCurrent();

    return content;

  }

  protected void createListWidget() {
  	listWidget = new EyeList<EyeRef>() {

      @Override
      protected void customize(
          StyledListCellRenderer component, EyeRef value, int index) {
        component.setText(value.recordLabel);
      }

      @Override
      protected void remove(EyeRef r) {
        // Removing from `refs` here also removes it from the selection that `run` later writes to
        // the vodel.
        refs.remove(r);
        updateCurrent();
      }
    };


    EyePanel panel = new   EyePanel(new JScrollPane(listWidget), "Run Report On");

    content.add(panel, new CC().width("200:50%:800"));
  }

  private EyeList  listWidget;

}
