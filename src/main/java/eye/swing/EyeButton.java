/*
 * Abstract JIDE button with chainable style presets (compact, flat, raised, wrapped in a colored
 * panel), HTML hyperlink underlining on hover, and a press-and-hold pulldown menu. init, which
 * every constructor runs, sets the hyperlink color and font, routes action events to the
 * subclass's actionPerformed with error reporting, and installs a model listener that adds or
 * strips an underline tag. setPulldown adds a mouse listener: a press starts a LazyAction built
 * with 100 that shows the menu only if the button is still held, and a release hides it. updateUI
 * always installs EyeJideButtonUI.
 */
package eye.swing;

import com.jidesoft.plaf.basic.EyeJideButtonUI;
import com.jidesoft.swing.ButtonStyle;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.PartialLineBorder;

import eye.service.ServiceEnv;
import eye.swing.menu.EyeMenuItem;
import eye.swing.menu.EyePopupMenu;
import eye.swing.widget.EyePanel;
import eye.util.StringUtil;
import eye.util.swing.ImageUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JToolTip;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A button with icon(s) and tooltip.
 */
@SuppressWarnings({"ParameterHidesMemberVariable"})
public abstract class EyeButton extends JideButton implements ActionListener {
    // Set by setPulldown; showPulldown dereferences it, so it must be set before the menu is
    // shown.
    private EyePopupMenu pulldown;
    // True only from a press until the next click, enter, exit or release, and checked when the
    // delayed pulldown action runs.
    private boolean holdingDown;

    public EyeButton() {
        init();
    }

    public EyeButton(ImageIcon icon, String tooltip) {
        super(icon);
        setToolTipText(tooltip);
        init();
        // Runs after init, so icon buttons get the input color instead of the hyperlink color that
        // init sets.
        setForeground(ColorService.input);
    }

    public EyeButton(String title) {
        super(title);
        init();
    }

    public EyeButton(String title, String tooltip) {
        this(title);
        setToolTipText(tooltip);
    }

    /**
     * Make a raised button w / text + icon.
     */
    public EyePanel actionWrap(String icon, Color color) {
        // The font is made bold and the icon scaled to 20 by 20 before wrap puts the button in a
        // colored panel with white text.
        setFont(getFont().deriveFont(Font.BOLD));
        setIcon(ImageUtil.getScaledIcon(icon, 20, 20));
        return wrap(color, Color.white);
    }

    public EyeButton asCompact() {
        return asCompact(1);
    }

    public EyeButton asCompact(int compactness) {
        // compactness is the padding in pixels on every side; asCompact() gives 1 pixel on each
        // side.
        setBorder(new EmptyBorder(compactness, compactness, compactness, compactness));
        setButtonStyle(ButtonStyle.HYPERLINK_STYLE);
        setFont(Styles.Fonts.compactButton);
        return this;
    }

    public EyeButton asFlat() {
        // Client property that makes JIDE paint the button background even when it is not hovered.
        putClientProperty("JideButton.alwaysPaintBackground", true);
        setAlwaysShowHyperlink(true);
        setButtonStyle(ButtonStyle.FLAT_STYLE);
        return this;
    }

    public EyeButton asRaised() {
        putClientProperty("JideButton.alwaysPaintBackground", true);
        setButtonStyle(ButtonStyle.TOOLBAR_STYLE);
        setFont(Styles.Fonts.compactButton);
        setForeground(Color.white);
        return this;
    }

    @Override
    public JToolTip createToolTip() {
        JToolTip tip = super.createToolTip();
        tip.setFont(Styles.Fonts.systemFont);
        return tip;
    }

    @Override
    public Color getForegroundOfState(int state) {
        // For states 1 to 3, toolbar and toolbox styles get black text; any other style falls out
        // of the switch to the JIDE default.
        switch (state) {
            case 1:
            case 2:
            case 3:
                if (getButtonStyle() == ButtonStyle.TOOLBAR_STYLE || getButtonStyle() == ButtonStyle.TOOLBOX_STYLE) {
                    return Color.black;
                }
        }
        return super.getForegroundOfState(state);
    }

    /**
     * One-step "pulldown" menu action + display.
     */
    public void setPulldown(final EyePopupMenu pulldown) {
        // Each call adds another mouse listener, so calling this twice attaches two press
        // handlers.
        this.pulldown = pulldown;
        addMouseListener(new MouseListener() {

            public void mouseClicked(MouseEvent e) {
                holdingDown = false;
            }

            public void mouseEntered(MouseEvent e) {
                holdingDown = false;
            }

            public void mouseExited(MouseEvent e) {
                holdingDown = false;
            }

            public void mousePressed(MouseEvent e) {
                // The delayed action reads holdingDown when it runs, so a release before then
                // cancels the pulldown.
                holdingDown = true;

                new LazyAction(100) {
                    public void run() {
                        if (holdingDown) {
                            customize(EyeButton.this.pulldown);
                            EyeButton.this.showPulldown();
                        }
                    }
                };
            }

            public void mouseReleased(MouseEvent e) {
                holdingDown = false;
                if (EyeButton.this.pulldown != null) {
                    // Releasing the mouse hides the pulldown, so the menu stays open only while
                    // the button is held.
                    EyeButton.this.pulldown.setVisible(false);
                }
            }
        });
    }

    public void setToolTipText(String text) {
        // Tooltips pass through Sizes.addSizesToHtml, so getToolTipText returns the transformed
        // text rather than the argument.
        super.setToolTipText(Sizes.addSizesToHtml(text));
    }

    public void showPulldown() {
        // Aligns the menu's right edge with the button's right edge and places it just below: an
        // 80-pixel button with a 120-pixel menu gives x = -40.
        int x = (int) (getWidth()- pulldown.getPreferredSize().getWidth());
        pulldown.show(this, x, getHeight());
    }

    public void updateUI() {
        // Because updateUI is overridden, look-and-feel changes keep this UI instead of the
        // default JIDE one.
        setUI(new EyeJideButtonUI());
    }

    public EyePanel wrap(Color backgroundColor, Color foregroundColor) {
        // The panel is opaque in the background color with a border in a darker shade of it;
        // asCompact then resets padding, style and font before the text color is applied.
        EyePanel panel = new EyePanel(this, backgroundColor);
        panel.setOpaque(true);
        panel.setBorder(new PartialLineBorder(backgroundColor.darker(), 4, true));
        asCompact();
        setForeground(foregroundColor);
        return panel;
    }

    protected EyeButton getButton() {
        return this;
    }

    @SuppressWarnings("MagicNumber")
    protected void init() {
        // Hyperlink color is the default; some constructors override it afterwards.
        setForeground(ColorService.hyperlink);

        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                try {
                    // Errors thrown by the subclass's actionPerformed are reported through
                    // ServiceEnv instead of escaping the listener.
                    EyeButton.this.actionPerformed(event);
                }
                catch (Throwable e) {
                    ServiceEnv.report(e);
                }
            }
        });
        getModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Only hyperlink-style buttons whose text starts with exactly "<HTML>" are
                // changed; a lowercase "<html>" prefix is left alone.
                if (getButtonStyle() == ButtonStyle.HYPERLINK_STYLE && (StringUtil.hasContent(getText()))) {
                    if (getText().startsWith("<HTML>")) {
                        boolean hover = getModel().isRollover();
                        boolean dressed = getText().startsWith("<HTML><u>");
                        if (hover && !dressed) {
                            // Hovering turns "<HTML>Open" into "<HTML><u>Open"; leaving strips the
                            // 9-character "<HTML><u>" prefix and restores "<HTML>Open".
                            setText("<HTML><u>" + getText().substring(6));
                        }
                        if (!hover && dressed) {
                            setText("<HTML>" + getText().substring(9));
                        }
                    }
                }
            }
        });
        setFont(Styles.Fonts.hyperlink);
    }

    private void customize(EyePopupMenu pulldown) {
        // Only EyeMenuItem children are made opaque before the menu is shown; other components in
        // the menu keep their settings.
        for (int i = 0; i < pulldown.getComponentCount(); i++) {
            if (pulldown.getComponent(i) instanceof EyeMenuItem) {
                ((EyeMenuItem) pulldown.getComponent(i)).setOpaque(true);
            }
        }

    }
}
