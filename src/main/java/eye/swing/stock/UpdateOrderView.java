/*
 * Edits one portfolio order and submits it. showDialog handles cash orders with a plain input box
 * for the amount; every other type opens an EyeDialog that renders the vodel through this view.
 * Both paths call addOrder and, if it returns no error, submitUpdate. submitUpdate sends the
 * orders on a worker and reloads the page once the worker is done. display lays out ticker and
 * shares on the first row, and price and date on the second.
 */
package eye.swing.stock;

import eye.swing.CCUtil;
import eye.page.folio.PortfolioDataService;
import eye.page.folio.UpdateOrderVodel;
import eye.service.stock.OrderType;
import eye.swing.AbstractView;
import eye.swing.EyeDialog;
import eye.swing.EyeWorker;
import eye.swing.FieldView;
import eye.swing.LazyAction;
import eye.swing.S;
import eye.swing.common.CashBoxView;
import eye.swing.common.DateBoxView;
import eye.swing.widget.MigPanel;
import eye.util.NumberUtil;
import eye.util.swing.EyeTitledBorder;
import eye.vodel.page.Env;

import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class UpdateOrderView extends AbstractView<UpdateOrderVodel> {
    public FieldView ticker;
    public DateBoxView date;

    public static void showDialog(final UpdateOrderVodel editOrder) {
        if (editOrder.orderType == OrderType.CASH) {
            // The box starts with the current price value. A null reply means the user cancelled,
            // so nothing changes.
            String val = JOptionPane.showInputDialog(S.root, "How much money would you like to deposit?", editOrder.price.getValue());
            if (val == null) {
                return;
            }
            double dollars = NumberUtil.parseDouble(val);
            editOrder.price.setValue(dollars, true);
            String error = editOrder.addOrder();
            if (error != null) {
                // An error from addOrder is reported through a LazyAction and nothing is
                // submitted.
                new LazyAction() {
                    @Override
                    public void run() {
                        Env.report(error);
                    }
                };
            } else {
                submitUpdate(editOrder);
            }
            return;
        }

        // The dialog title comes from the order type's handle.
        new EyeDialog(editOrder.orderType.toHandle()) {
            @Override
            protected JComponent createContent() {
                return render(editOrder);
            }

            @Override
            protected boolean run() {
                // Focus is cleared before the order is read.
                S.setFocus(null);
                String error = editOrder.addOrder();
                if (error == null) {
                    submitUpdate(editOrder);
                    return true;
                }
                // On error the message is shown and false is returned instead of submitting.
                report(error);
                return false;
            }
        }.display();
    }

    public static void submitUpdate(final UpdateOrderVodel editOrder) {
        Env.report("Submitting update. Your portfolio will reload once submitted");
        // updateOrder runs in doInBackground, off the event thread. done reloads the current page
        // afterwards.
        new EyeWorker() {
            @Override
            protected void doInBackground() {
                PortfolioDataService.get().updateOrder(editOrder.orders);
            }

            @Override
            protected void done() {
                Env.getPage().reload();
            }
        }.execute();
    }

    @Override
    public void display() {
        setLayout(new MigLayout(new LC().width("500")));

        this.ticker = (FieldView)renderChild(vodel.ticker);
        add(ticker ,new CC().width("50%"));
        FieldView sharesView = (FieldView)renderChild(vodel.shares);
        add(sharesView, new CC().width("50%"));
        MigPanel boughtPanel = new MigPanel();
        boughtPanel.setBorder(new EyeTitledBorder("Bought"));

        //set price date
        if(vodel.date.getValue() == null){
            vodel.date.setValue(new Date(),false);
        }
        CashBoxView priceView = (CashBoxView) renderChild(vodel.price);
        date = (DateBoxView) renderChild(vodel.date);

        // The price gets a copy of the constraint with newline added, so it starts the second row.
        // The date gets the original, so both take half the width.
        CC cc = new CC().width("50%");
        add(priceView, CCUtil.copy(cc).newline());
        add(date, cc);

        // chain the focus order across the fields
        ticker.next(sharesView).next(priceView).next(date);
    }
}
