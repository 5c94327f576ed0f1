/*
 * The start panel offers navigation buttons chosen by the user's role. Students get homework and
 * the explorer. Professors get course creation and course work. Everyone else gets trade import
 * and the explorer. After that, every user gets portfolio analysis, the stock screener, a ticker
 * chart box, account settings and a brokerage button. Buttons go through addButton, which uses the
 * shared constraint field c and then resets it, so anything set on c applies only to the next
 * button. configureBrokerage ties portfolio visibility to the brokerage connection and registers
 * itself as the callback for connection changes.
 */
package eye.swing.stock;

import com.jidesoft.swing.PartialLineBorder;

import eye.client.service.stock.EqClientAuthService;
import eye.page.folio.PortfolioPage;
import eye.page.stock.AccountPage;
import eye.page.stock.LoadTreeVodel;
import eye.page.stock.NavService;
import eye.page.stock.PickFilterPage;
import eye.page.stock.ResearchPage;
import eye.service.integration.BrokerageService;
import eye.service.integration.SimBrokerageService;
import eye.service.stock.TickerService;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.EyeDock;
import eye.swing.LazyAction;
import eye.swing.S;
import eye.swing.Styles;
import eye.swing.SwingRenderingService;
import eye.swing.common.TickerField;
import eye.swing.pick.HoldingView;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;
import eye.transfer.EyeType;
import eye.util.swing.ImageUtil;
import eye.vodel.school.CoursePage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.VerticalLayout;

/**
 * "Welcome" panel that links to research, explorer, and other "exploring"
 * modes
 */
public class WelcomeView extends EyePanel {

    public EyeDock welcome;
    /**
     * This holds the constraints for the next addButton call. It is replaced with a fresh CC after
     * each use.
     */
    CC c = new CC();
    /**
     * At first this is the vertical panel. It is later switched to a MigLayout panel, so every
     * button lands in that grid.
     */
    private EyePanel content;
    public BrokerageButton brokerageButton;
    JLabel label;
    public EyeButton portfolio;


    public WelcomeView() {
        setLayout(new BorderLayout());
		content = new EyePanel(new VerticalLayout());

        // Placing the panel at North of the BorderLayout keeps it at its preferred height.
        add(new EyePanel(content), "North");
        setUI(ColorService.editorUI.copy());

        // The title label is added while content is still the vertical panel, so it sits above the
        // button grid.
        createLabel();
        c = new CC();
        c.growX();
        EyePanel panel = new EyePanel(new MigLayout());
        content.add(panel);
        content = panel;
        c = new CC();
        EqClientAuthService authService = EqClientAuthService.get();

        if( authService.isStudent()){
            addButton(new EyeButton("Work On Homework") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    doAssignment();
                }
            }, "course.png");
            addExplorer();
        } else if ( authService.isProfessor) {
            addButton(new EyeButton("Create Course") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    NavService.get().goForward( new CoursePage());
                }
            }, "plus210.png");
            EyeButton button = new EyeButton("Work on Course") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    doAssignment();
                }
            };
            // The tooltip states which course opens, but doAssignment opens the first course node
            // in its list.
            button.setToolTipText("This will take you to your most recently modified course");
            addButton(button, "course.png");
        } else {
            addButton(new EyeButton("Import Trades") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    new ImportStockDialog().display();
                }
            }, "import-stocks.png");
            addExplorer();
        }


        // portfolio section
        addPortfolioAnalysis();


        // newline and growY apply to the screener button, which starts a new row.
        c.newline();
        c.growY();

        addButton(new EyeButton("Create Stock Screener") {
            @Override
            public void actionPerformed(ActionEvent e) {
                PickFilterPage page = new PickFilterPage();
                NavService.get().goForward(page);
            }
        }, "pickFilter.png");

        research();
        // research adds its panel with its own constraints and leaves c alone, so this newline
        // applies to Account Settings.
        c.newline();
        addButton(new EyeButton("Account Settings") {
            @Override
            public void actionPerformed(ActionEvent e) {
                NavService.get().goForward(new AccountPage());
            }
        }, "account");
        createBrokerageButton();
	}

    public void createBrokerageButton() {
        this.brokerageButton = new BrokerageButton();
        // The brokerage button spans the rest of its row.
        c.spanX();
        addButton(brokerageButton,null);
        configureBrokerage();
    }

    public void createLabel() {
        PartialLineBorder border = new PartialLineBorder(Color.gray, 1, 2
        );

        label = new JLabel("Welcome to Equities Lab");
        label.setBorder(border);
        label.setForeground(ColorService.decorative);

        label.setHorizontalTextPosition(SwingConstants.CENTER);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setFont(Styles.Fonts.subSectionLabel);
        content.add(label);
    }

    /**
     * Restoring re-runs the brokerage setup, which refreshes the button and the portfolio
     * visibility.
     */
    public void doRestore() {
        configureBrokerage();
    }


    protected void research() {


        // Picking a ticker shows a loading message, then opens an editable ResearchPage for it in
        // a LazyAction.
        final TickerField tickerBox = new TickerField(null) {

            @Override
            public void addTicker(final TickerService.Ticker ticker) {
                SwingRenderingService.get().report("Loading " + ticker.getCompany() + "...");

                new LazyAction() {
                    @Override
                    public void run() {
                        ResearchPage page = new ResearchPage();
                        page.readOnlyTicker = false;
                        page.setTicker(ticker.getId());
                        NavService.get().goForward(page);
                    }
                };
            }
        };
        tickerBox.setColumns(8);
        // The button only moves focus into the ticker box.
        EyeButton chartButton = new EyeButton("Chart Stock:") {
            @Override
            public void actionPerformed(ActionEvent e) {
                tickerBox.requestFocus();
            }
        };
        addButton(chartButton, "stockPick.png");
        tickerBox.setFont(Styles.Fonts.subSectionLabel);
        tickerBox.getLabel().setFont(Styles.Fonts.subSectionLabel);
        tickerBox.getTextField().setFont(Styles.Fonts.subSectionLabel);
        EyePanel tickerPanel = new MigPanel();
        tickerPanel.add(chartButton);

        // "wmin pref" sets the box's minimum width to its preferred width, so the grid does not
        // squeeze it below its eight columns.
        tickerPanel.add(tickerBox, "wmin pref");
        content.add(tickerPanel, new CC().spanX(2));
    }

    /**
     * A null icon leaves the button without an icon.
     */
    private void addButton(EyeButton button, String icon) {
        if (icon != null)
            button.setIcon(ImageUtil.getScaledIcon(icon, 30, 30));
        button.setHorizontalAlignment(SwingConstants.LEFT);
        button.setFont(Styles.Fonts.subSectionLabel);
        button.setForeground(ColorService.hyperlink);
        button.setButtonStyle(3);
        button.setBorder(Styles.createEmptyBorder(10, 30, 10, 0));

        content.add(button, c);
        c = new CC();
    }

    private void addExplorer() {
        addButton(new EyeButton("Open Explorer") {
            @Override
            public void actionPerformed(ActionEvent e) {
                S.docker.showFrame("Explorer");
            }
        }, "explorer.png");
    }

    private void addPortfolioAnalysis() {

        portfolio = (new EyeButton("Portfolio Analysis") {
            @Override
            public void actionPerformed(ActionEvent e) {
                String portName = BrokerageService.get().getPortName();
                NavService.get().goForward(new PortfolioPage(portName));
            }
        });
        addButton(portfolio, "analysis-icon");
        // The button is hidden until configureBrokerage finds a connected simulated brokerage.
        portfolio.setVisible(false);
    }

    private void configureBrokerage() {
        BrokerageService brok = BrokerageService.get();
        brokerageButton.configure();
        // Only a SimBrokerageService changes the portfolio button's visibility; with any other
        // brokerage it keeps its current state.
        if ( brok instanceof SimBrokerageService ) {
            portfolio.setVisible(brok.isConnected());
        }
        if (brok != null) {
            // When the connection changes, setup runs again in a LazyAction, but only while S.root
            // is a HoldingView.
            brok.onConnectChanged = new Runnable() {
                @Override
                public void run() {
                    new LazyAction() {
                        @Override
                        public void run() {
                            if ( S.root instanceof HoldingView )
                                configureBrokerage();
                        }
                    };
                }
            };
        }
    }

    private void doAssignment() {
        List nodes = (NavService.get().getMyLoadNodes(EyeType.course));
        // With no course nodes, an HTML error is reported. Otherwise the first node in the list is
        // opened.
        if (nodes.size() == 0) {
            String error = "<HTML>You must join a course before you can work on homework. <br>Go to your <b color=blue>Account Settings</b> to join your course";
            report(error);
        } else {
            LoadTreeVodel.LoadNode node = (LoadTreeVodel.LoadNode) nodes.get(0);
            NavService.get().goForward(node);
        }
    }


}
