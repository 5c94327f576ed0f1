package eye.swing.pick;

import com.jidesoft.swing.JideTabbedPane;
import com.jidesoft.swing.PartialLineBorder;

import eye.client.service.stock.ClientPositionService;
import eye.client.service.stock.TearSheetService;
import eye.page.stock.EyeRef;
import eye.page.stock.FilterPage;
import eye.page.stock.NavService;
import eye.service.integration.BrokerageService;
import eye.service.stock.EyePosition;
import eye.service.stock.PositionService;
import eye.service.stock.Signal;
import eye.service.stock.TickerService;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.GradientPanelUI;
import eye.swing.LazyAction;
import eye.swing.Sizes;
import eye.swing.Styles;
import eye.swing.SwingRenderingService;
import eye.swing.strack.SecView;
import eye.swing.treemap.ResultPopup;
import eye.swing.treemap.TickerMapView;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;
import eye.transfer.EyeType;
import eye.util.EyeMap;
import eye.util.NumberUtil;
import eye.util.swing.ImageUtil;
import eye.vodel.page.Env;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jdesktop.swingx.VerticalLayout;
import org.jdesktop.swingx.color.ColorUtil;

/**
 * Display the results of a query in smaller and focused popup.
 * <p/>
 * This is an important popup that allows much of the actual usage of pick
 * <p/>
 * There are potentially three things to note:
 * <li>
 * <ul>
 * The prices.
 * <ul>
 * Tear sheet
 * <ul>
 * Current position in user's portfolio.
 * <p/>
 * <p/>
 * If <li> the user has an account at a brokerage, <li> the brokerage is ready
 * <li> - then the current price will be connected to the one obtained from
 * brokerage.
 * <p/>
 *
 */
public abstract class TickerMapPopup<MapView extends TickerMapView> extends ResultPopup {
    /**
     * The TickerMapView which fired and has control of the node.
     */
    protected MapView view;

    /**
     * Detail panel.
     */
    protected EyePanel moreInfo;

    /**
     * The ID used for lookups in the table.
     */
    protected String tickerId;

    /**
     * The actual ticker
     */
    protected TickerService.Ticker ticker;

    /**
     * The row id used to get it from the table.
     */
    protected Object rowId;

    /**
     * The pane.
     */
    JTabbedPane pane;

    /**
     * Only set in addPositionInfo when a position exists and the brokerage is not live; otherwise
     * it is null. The ticker widget receives it after that assignment.
     */
    protected Runnable afterRealtimeUpdate;

    /**
     * We provide helpful stuff to enclosing page.
     * <p/>
     * We current don't leverage the node as it is, so not capturing it here.
     *
     * @param view
     */
    public TickerMapPopup(TickerMapView view) {
        super();
        // Unchecked cast: subclasses must be constructed with the MapView type they declare, or a
        // later use of view fails with ClassCastException.
        this.view = (MapView) view;
        assert SwingUtilities.isEventDispatchThread();

        // A new tear sheet value resets the remembered tab, so the next popup opens on tab 0
        // rather than the index saved from the previous sheet.
        getPage().tearSheet.addValueChangeHandler(event -> getPage().popupTabIndex = 0);
    }

    /**
     * Static so other widgets can style a signal button the same way; tooltip and label both come
     * from the signal for this ticker.
     */
    public static void confButton(EyeButton button, Signal result,
            String ticker) {
        String tip = result.getToolTip(ticker);
        button.setText(result.getButtonLabel(ticker));
        button.setForeground(Color.decode("#6C6D96").darker());
        button.setToolTipText(tip);
        button.setFont(Styles.Fonts.sectionInput);
        button.setButtonStyle(1);
    }

    public void buy() {
        // TODO
    }

    @Override
    public void doBegin() {
        super.doBegin();
        // doBegin can run again on the same popup, so old content is dropped first to avoid
        // stacking a second copy.
        panel.removeAll();
        // add popup panel with content.
        EyeMap row = view.getVodel().getValue();

        tickerId = (String) row.get("TickerId");
        ticker = TickerService.get().getTickerById(tickerId);
        rowId = row.get(TickerService.ROW_ID);

        FilterPage page = (FilterPage) Env.getPage();
        // Only a non-null id is pushed to currentSec, because createOverview renders the SecView
        // bound to it; a row without TickerId keeps the previous security.
        if (tickerId != null)
            page.currentSec.setValue(tickerId, true);
        panel.add(createContent());

        // Add buttons so we can enter
        MigPanel entry = new MigPanel(new LC().alignX("right").fill());
        entry.setBorder(new PartialLineBorder(Color.gray, 1, 1));
        entry.setOpaque(true);
        entry.setBackground(ColorService.resultsPopup);
        // The tear sheet button is docked west, ahead of the separator and the subclass buttons,
        // and only for the primary result set.
        if (view.getVodel().isPrimary()) {// If it is part of the screen, add an option for the tear sheet
            entry.add(view.ensureTearSheetButton(), new CC().dockWest());
        }
        entry.addSep();
        addButtons(entry);
        panel.add(entry);
    }

    public EyePosition getPosition() {
        // Null until PositionService reports an update, so callers cannot tell "no position" apart
        // from "not loaded yet".
        if (PositionService.get().isUpdated()) {
            return PositionService.get().getPosition(tickerId);
        }
        return null;
    }

    @Override
    public void init() {
        // Alpha 200 of 255 leaves the outer popup partly see-through, while the inner panel stays
        // opaque.
        setBackground(ColorUtil.setAlpha(ColorService.resultsPopup, 200));
        setOpaque(false);
        panel.setOpaque(true);
        // TODO: Probably want to make this transparent and then
        // paint to see.
        panel.setBorder(new PartialLineBorder(ColorService.resultsPopup, 4,
                true));

        panel.setUI(new GradientPanelUI(Color.white,
                ColorService.resultsPopup));
        setForeground(ColorService.alertBorder);
    }

    protected void addButtons(MigPanel panel) {
    }

    protected void addPositionInfo(EyePanel panel) {
        PlainTickerBrowser tickerWidget = new PlainTickerBrowser();
        afterRealtimeUpdate = null;
        // This reads ClientPositionService, not PositionService as getPosition does, so the label
        // can show even when offerBrokerageEnter treats the position as absent.
        EyePosition pos = ClientPositionService.get().getPosition(tickerId);
        if (pos != null) {
            final JLabel label = new JLabel(createPosText(pos));
            panel.add(label, new CC().dockNorth());
            if (BrokerageService.isLive()) {
                // With a live brokerage, the label refreshes from the brokerage callback and is
                // skipped once hidden; otherwise the text is rebuilt through afterRealtimeUpdate.
                BrokerageService.get().updatePrice(pos, () -> {
                    if (label.isVisible()) {
                        label.setText(createPosText(pos));
                    }
                });
            }
            else {
                afterRealtimeUpdate = new Runnable() {
                    @Override
                    public void run() {
                        label.setText(createPosText(pos));
                    }
                };
            }
        }
        tickerWidget.priceAdjusted = afterRealtimeUpdate;
        panel.add(tickerWidget, new CC().dockNorth().gapBefore("12").gapTop("10"));
        tickerWidget.setTicker(TickerService.get().getTickerById(tickerId));
    }

    protected void addTab(String name, JComponent component) {
        JScrollPane scrollpane = new JScrollPane(component);
        scrollpane.setOpaque(false);
        scrollpane.setBackground(ColorService.filterPopupBackground);
        // Each tab is inserted at index 0, so the last one added comes first: doCreateTabs adds
        // "summary" then "tear sheet", leaving the tear sheet at 0 and summary at 1.
        pane.insertTab(name, null, scrollpane, null, 0);
    }

    protected void cancel() {
        getPage().tickers.setValue(null, false);
    }

    protected JComponent createContent() {
        EyePanel main = new EyePanel(new VerticalLayout());
        createOverview(main);
        pane = createTabPane();
        EyePanel tabHolder = new MigPanel();
        main.add(tabHolder);
        tabHolder.add(pane,
                new CC().growX().gap("10px", "10px", "10px", "5px").height("::400px"));
        doCreateTabs(pane);
        // Added after doCreateTabs, so the selections made while building do not overwrite
        // popupTabIndex; only the user's changes are remembered.
        pane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // remember the last selected tab on the page
                ((FilterPage) Env.getPage()).popupTabIndex = pane.getSelectedIndex();
            }
        });
        return main;
    }

    protected void createOverview(EyePanel main) {
        FilterPage page = ((FilterPage) Env.getPage());
        main.add((SecView) SwingRenderingService.get().ensureWidget(page.currentSec));
        addPositionInfo(main);
    }

    protected JComponent createPopupTable() {
        TickerMapView v = view;
        // Now this can be displayed.
        @SuppressWarnings("unchecked")
        HashMap<String, Object> map = (HashMap<String, Object>) getPage().tickers.getValue();
        StringBuilder b = new StringBuilder(Sizes.getScaledHTMLHeader(500));
        v.createInfoTable(map, b);
        JLabel l = new JLabel(b.toString());
        l.setHorizontalTextPosition(SwingConstants.CENTER);
        l.setHorizontalAlignment(SwingConstants.CENTER);
        moreInfo = new EyePanel(new VerticalLayout());
        moreInfo.add(l);
        return moreInfo;
    }

    protected String createPosText(EyePosition pos) {
        return "<HTML>"
                + Styles.Fonts.s3("Aprox. " + NumberUtil.formatCash(pos.getValue()) + " " + pos.getPositionType().emitHeld()
                        + ".  Avg. cost " + NumberUtil.formatCash(pos.avgCost)
                        + " for " + pos.getShares() + " shares. "
                        + ". " + " Est Net Gain:"
                        + NumberUtil.formatAsPercent(pos.getNetGain()));
    }

    protected JLabel createTab(Object content) {
        JLabel label = new JLabel(content.toString());
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setHorizontalTextPosition(JLabel.CENTER);
        return label;
    }

    protected JTabbedPane createTabPane() {
        JideTabbedPane pane = new JideTabbedPane();
        // Colour provider gives only the selected tab the popup background; null for the rest
        // falls back to the default look.
        pane.setTabShape(4);
        pane.setTabColorProvider(new JideTabbedPane.ColorProvider() {
            @Override
            public Color getBackgroundAt(int index) {
                if (index == pane.getSelectedIndex())
                    return ColorService.filterPopupBackground;
                return null;
            }

            @Override
            public Color getForegroundAt(int index) {
                return Color.black;
            }

            @Override
            public float getGradientRatio(int index) {
                return 1f;
            }
        });
        pane.setFont(Styles.Fonts.fieldLabel);
        return pane;
    }

    protected void createViewGraphButton(MigPanel main) {
        // This button lets you view the anchored version of the graph - fullscreen...
        EyeButton e = new EyeButton("View graph") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Hidden first, then navigation runs later through LazyAction rather than inside
                // this click handler.
                TickerMapPopup.this.setVisible(false);
                new LazyAction() {
                    @Override
                    public void run() {
                        TickerMapPopup.this.view.gotoPick();
                    }
                };
            }
        };
        e.setIcon(ImageUtil.getScaledIcon(EyeType.stockPick.name(), 20, 20));// we a need better icon for this.
        e.asRaised();
        e.setFont(Styles.Fonts.input);
        main.add(e);
    }

    protected void doCreateTabs(JTabbedPane pane) {
        NavService.get().ready();
        EyeRef value = getPage().tearSheet.getValue();
        StringBuilder b = new StringBuilder(Sizes.getScaledHTMLHeader());
        emitTearSheet(b, value, "");
        JLabel all = createTab(b);

        JComponent bp = createPopupTable();
        addTab("summary", bp);

        // The tear sheet HTML marks gaps with the word "missing ", so any occurrence of it takes
        // the error branch.
        if (b.indexOf("missing ")==-1) {
             // we only show the tear sheet if it doesn't have missing data
            addTab("tear sheet", all);
            int index = getPage().popupTabIndex;
            // Clamp the remembered index to the tabs now present, e.g. 5 with 2 tabs gives 1.
            if (index>=pane.getTabCount()) {
                index = pane.getTabCount()-1;
            }
            pane.setSelectedIndex(index);
        }
        else {
            addTab("tear sheet", createTab("<HTML><h2>The data for this tear sheet did not not load correctly.<br> Look below to see what is missing...<h2/>" + b));
            // Index 1 is summary, because the tear sheet was inserted in front of it.
            pane.setSelectedIndex(1);
        }
        // Without a record description the summary tab is forced, overriding the remembered index;
        // value must not be null here.
        if (value.recordDescription == null)
            pane.setSelectedIndex(1);
    }

    protected final void emitTearSheet(StringBuilder b, EyeRef value, String suffix) {
        TearSheetService.emitTearSheet((EyeMap) getPage().tickers.getValue(), b, value, suffix);
    }

    protected void enterBrokerage(MigPanel panel, boolean more) {
        final BrokerageService brokerage = BrokerageService.get();
        // The "more" label has a space from getBuyLabel; the other form puts the symbol right
        // after "Buy " and names the brokerage.
        String label = more ? (getBuyLabel() + " More of " + ticker.getSymbol())
                : (getBuyLabel() + ticker.getSymbol() + " with " + brokerage.getShortName());
        EyeButton order = new EyeButton(label) {

            @Override
            public void actionPerformed(ActionEvent e) {
                new BrokerageEnter(TickerMapPopup.this, ticker).display();
            }
        };
        // A closed market disables the button with a reason; a broker not yet ready disables it
        // too and starts connect(), leaving the button off for this popup.
        if (!BrokerageService.get().canBuyOrSell()) {
            order.setEnabled(false);
            order
                    .setToolTipText("Cannot buy or sell when the market is closed");
        } else if (!brokerage.isReady()) {
            order.setEnabled(false);
            brokerage.connect();
        }
        panel.setOpaque(true);
        order.asRaised();
        order.setIcon(ImageUtil.getScaledIcon(brokerage.getIcon(), 20, 20));
        panel.add(order, new CC());
    }

    /** We include a buy label so we can enter more */
    protected String getBuyLabel() {
        return "Buy ";
    }

    protected FilterPage getPage() {
        return ((FilterPage) Env.getPage());
    }

    protected boolean offerBrokerageEnter() {
        // Entry is offered only with a live brokerage and no position from PositionService, which
        // also means none before positions are updated.
        if ((BrokerageService.get() == null) || !BrokerageService.isLive())
            return false;
        // only offer when there is no current position
        return getPosition() == null;
    }
}
