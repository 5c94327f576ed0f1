/*
 * Shows a titled panel with one button that names the trading model attached to the stock screen,
 * and lets the user pick, remove or create one. The button's label follows the "tradingModel"
 * vodel: a change handler re-runs updateRef on the event thread, and updateRef is also called once
 * in the constructor. Clicking this button, or the icon-only button from
 * createDefaultTradingModelButton, opens a new PageLoadDialog. Its load, remove and new actions
 * write the FilterPage's trading model or navigate away, then ask the root to refresh.
 */
package eye.swing.pick;

import com.jidesoft.dialog.ButtonPanel;

import eye.page.stock.EyeRef;
import eye.page.stock.FilterPage;
import eye.page.stock.LoadTreeVodel;
import eye.page.stock.NavService;
import eye.page.stock.RefVodel;
import eye.page.stock.TradingModelPage;
import eye.swing.EyeButton;
import eye.swing.LazyAction;
import eye.swing.S;
import eye.swing.SwingRenderingService;
import eye.swing.stock.PageLoadDialog;
import eye.swing.widget.EyePanel;
import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.util.swing.EyeTitledBorder;
import eye.util.swing.ImageUtil;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.page.Env;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class TradingModelButton extends EyePanel{
    private final EyeButton button;
    private final RefVodel vodel;
    
    public TradingModelButton() {
        setLayout(new BorderLayout());
        setBorder(new EyeTitledBorder("Trading Model"));
        // The field is final, so the handler registered below and updateRef both read this one
        // vodel.
        vodel = (RefVodel) Env.require("tradingModel");
        button = new EyeButton(){
            @Override
            public void actionPerformed(ActionEvent e) {
                createTradingModel().display();
            }
        };
        button.setToolTipText("<HTML> You can optionally add a trading model to your Stock Screener. <br> Click here to do so </html>");
        button.setButtonStyle(3);
        add(button);
        vodel.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler(){
            @Override
            public void onVodelChange(ValueChangeEvent event) {
                // The label is set through runOnEventThread so the Swing update happens on the
                // event thread whichever thread fires the change.
                SwingRenderingService.runOnEventThread(new Runnable(){
                    @Override
                    public void run() {
                        updateRef();
                    }
                }, true);
            }
        });
        // Sets the starting label, since the handler only reacts to later changes.
        updateRef();
    }
    public EyeButton createDefaultTradingModelButton() {
        ImageIcon icon = ImageUtil.getScaledIcon(EyeType.tradingModel.name(), 20, 20);
        return new EyeButton(icon, null){
            @Override
            public void actionPerformed(ActionEvent e) {
                createTradingModel().display();
            }
        };
    }

    public void useCurrentFilter() {
        FilterPage page = ((FilterPage) Env.getPage()); 
        // Installs a fresh EyeRef of the trading-model type with no record set on it here.
        page.getTradingModel().setValue(new EyeRef(EyeType.tradingModel),  true);
        
    }

    private PageLoadDialog createTradingModel() {
        return new PageLoadDialog(EyeType.tradingModel, "Select " + EyeType.tradingModel.label()){
            @Override
            protected void addMoreButtons(ButtonPanel buttons) {
                EyeButton removeTradingModel = new EyeButton("Remove " + EyeType.tradingModel.label()){
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // allow user to remove the trading model.
                        FilterPage page = ((FilterPage) Env.getPage()); 
                        // Clearing and then installing a new empty reference leaves the page
                        // holding a trading-model ref rather than none. maybeUpdate then lets the
                        // root refresh, and callCancel closes the dialog without loading anything.
                        page.getTradingModel().clear(true);
                        useCurrentFilter();
                        S.root.maybeUpdate();
                        callCancel();
                    }
                };
                removeTradingModel.setMnemonic('R');
                removeTradingModel.setIcon(ImageUtil.getScaledIcon("delete-icon.png", 20, 20));
                buttons.add(removeTradingModel);

                JButton createNewQuote = new EyeButton(){
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        FilterPage page = ((FilterPage) Env.getPage());
                        TradingModelPage quote = new TradingModelPage();

                        quote.owner = page;
                        // use the first row of the grid as the ticker for the new page
                        EyeTable table = page.tickers.getSource().getTable();
                        // A null or empty table leaves the new page without a ticker instead of
                        // failing on row 0.
                        if (table!=null && table.getRowCount()>0) {
                            String ticker = (String) table.getValueAt(0, "TickerId");
                            quote.setTicker(ticker);
                        }
                        // The dialog is cleaned up before navigating, and the forward navigation
                        // is wrapped in a LazyAction rather than run inline in this handler.
                        cleanup();
                        new LazyAction(){
                            @Override
                            public void run() {
                                NavService.get().goForward(quote);
                            }
                        };                        
                    }
                };
                createNewQuote.setText("New " + EyeType.tradingModel.label());
                createNewQuote.setIcon(ImageUtil.getScaledIcon("Button-Add-icon.png", 20, 20));
                createNewQuote.setMnemonic('N');
                buttons.add(createNewQuote);
                // Superclass buttons are added after the remove and new buttons, so those two come
                // first in the panel.
                super.addMoreButtons(buttons);
            }
            @Override
            protected boolean onLoad(LoadTreeVodel.LoadNode r) {
                FilterPage page = ((FilterPage) Env.getPage());
                // The loaded node's ref becomes the page's trading model and is made editable.
                // updateRef refreshes this button directly, and the method returns true after the
                // update.
                page.getTradingModel().setValue(r.createRef(), true);
                page.getTradingModel().setReadOnly(false);
                updateRef();
                S.root.maybeUpdate();
                return true;
            }
        };
    }
    /**
     * A vodel with a record id shows its record label. A null record id shows the prompt Add
     * Trading Model....
     */
    private void updateRef() {
        if (vodel.getRecordId()!=null) {
            button.setText(vodel.getRecordLabel());
        }
        else {
            button.setText("Add Trading Model...");
        }
    }
}
