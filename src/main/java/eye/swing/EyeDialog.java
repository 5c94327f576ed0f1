/*
 * Base for modal dialogs: subclasses supply createContent and run, and can build fields with
 * helpers that append to the current section panel cur. The overridden pack schedules registration
 * with S through a LazyAction, then initialize builds the banner, button bar and content, binds
 * Enter to callRun and Escape or window close to callCancel, lays everything out in a BorderLayout
 * and calls JDialog.pack. The display methods call pack, then position and show the dialog.
 * cleanup hides, disposes, unregisters the dialog and runs onCleanup; on Mac the dialog is
 * modeless.
 */
package eye.swing;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.DelegateAction;
import com.jidesoft.swing.TitledSeparator;

import eye.swing.widget.DecorativeLabel;
import eye.swing.widget.EyePanel;
import eye.util.FileUtil;
import eye.util.StringUtil;
import eye.util.swing.EyeBalloonTip;
import eye.util.swing.EyeTitledBorder;
import eye.vodel.Vodel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Modal dialogs abstraction to allow custom rendering of a "editable" structure-model object.
 * <p/>
 * There are several window-related features on the dialog as well:
 * - centered on its parent
 * - enter key is "OK" and escape key is "cancel"
 * - standard buttons are laid out at the bottom of the dialog.
 */
@SuppressWarnings({"ParameterHidesMemberVariable"})
public abstract class EyeDialog extends JDialog {

    // CAN BE SUBCLASSED... ===================================================
    Border border;
    // Target of every add helper; it stays null until createSection or a subclass sets it, and the
    // helpers throw NullPointerException before then.
    public EyePanel cur;
    public JComponent owner;
    // Created by createBannerPanel; report(String) uses it without a null check, so an override
    // that skips it breaks that method.
    private JLabel reportError;
    // Balloon tip created on the first call to report(message, target).
    private EyeBalloonTip warnings;
    // Filled by addTextField(name); reusing a name replaces the earlier field in the map.
    protected HashMap<String, JTextField> textFields = new HashMap<String, JTextField>();
    protected EyePanel banner = new EyePanel();  // lets derived classes add to "banner" bar
    // Set by createButtonPanel, and null when createOkButton returns null.
    protected JButton okButton;
    protected JButton cancelButton;
    // Focused through a delayed LazyAction once initialize has assembled the dialog.
    private JComponent initFocus;
    protected ButtonPanel buttonPanel;
    // Its act() is called directly, so exceptions from it bypass EyeAction's reporting.
    public EyeAction onCleanup;


    public EyeDialog() {
        super(S.frame, true);  // it is MODAL
        setUndecorated(false);
        setFont(Styles.Fonts.systemFont);
        if (FileUtil.isMac()) {
            // Modeless, so setVisible returns at once instead of blocking until the dialog closes.
            setModalityType(Dialog.ModalityType.MODELESS);  // meaning: DOES NOT BLOCK...
        }
        Border b1 = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
        Border b2 = new EmptyBorder(10, 10, 10, 10);
        // Lowered bevel outside 10 pixels of padding; createContentPanel puts it on the content.
        border = new CompoundBorder(b1, b2);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    public EyeDialog(int width, int height) {
        this();
        setPreferredSize(Sizes.dim(width, height));
    }

    public EyeDialog(final String title) {
        this();
        setTitle(title);
    }

    public void add(String text) {
        cur.add(new JLabel(text));
    }

    public void addInstructions(String text) {
        JLabel instructions = new JLabel(text);
        instructions.setHorizontalTextPosition(JLabel.CENTER);
        instructions.setFont(Styles.Fonts.instructions);
        cur.add(instructions);
    }

    public TitledSeparator addSep(String text) {
        DecorativeLabel deco = new DecorativeLabel(text);
        TitledSeparator sep = new TitledSeparator(deco, SwingConstants.CENTER);
        sep.setFont(Styles.Fonts.sectionLabel);
        cur.add(sep);
        return sep;
    }

    public JTextArea addTextArea(String title) {
        JTextArea ta = new JTextArea();
        ta.setFont(Styles.Fonts.input);
        // Three visible rows, placed after a separator that shows the title.
        ta.setRows(3);
        ta.setBorder(new LineBorder(Color.black, 1));
        ta.selectAll();
        addSep(title);
        cur.add(ta);
        return ta;
    }

    public JTextField addTextField() {
        JTextField tf = new JTextField();
        tf.setFont(Styles.Fonts.input);
        // Adds 15 pixels of horizontal padding outside the field's own border.
        tf.setBorder(new CompoundBorder(new EmptyBorder(0, 15, 0, 15), tf.getBorder()));
        cur.add(tf);
        return tf;
    }

    public JTextField addTextField(String fieldName) {
        JTextField tf = addTextField();
        textFields.put(fieldName, tf);
        return tf;
    }

    public JTextField addTextField(String title, String text) {
        addSep(title);
        // The title is both the separator text and the key in textFields.
        JTextField field = addTextField(title);
        field.setText(text);
        return field;
    }

    public void addWidget(final Object object) {
        // Anything that is not a JComponent throws ClassCastException.
        cur.add((JComponent) object);
    }

    public void addWidget(String title, final JComponent comp) {
        addSep(title);
        cur.add(comp);
    }

    public void callCancel() {
        // Shared by the cancel button, the Escape key, window closing and both error methods.
        cleanup();
    }

    public final void callRun() {
        try {
            // A false result keeps the dialog open, for example after run reports a validation
            // message; true or an exception closes it.
            if (!run()) {
                return;
            }
        }
        catch (Throwable e) {
            cleanup();
            // cleanup runs before the report, so the error is shown after the dialog is gone.
            SwingRenderingService.get().lazyReport(e);
            return;
        }
        cleanup();
    }

    public void clearWarning() {
        if (reportError != null) {
            reportError.setVisible(false);
        }
    }

    /**
     * Clear the warning label when hit a key in that text component.
     */
    public void clearWarning(JTextComponent comp) {
        // Each call adds another listener, and any key press in that component hides the warning
        // label.
        comp.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (reportError != null) {
                    reportError.setVisible(false);
                }
            }
        });
    }

    /**
     * Defaults to the banner bar holding a red warning label.
     * Subclass can override, just not return NULL (and give up warning service).
     */
    public JComponent createBannerPanel() {
        // Red label, hidden until report shows a message.
        reportError = new JLabel();
        reportError.setForeground(Color.red);
        reportError.setVisible(false);
        banner.add(reportError);
        return banner;
    }

    public JComponent createBorderScrollPanel(EyePanel content, String title) {
        // Content and frame each get their own copy of the editor UI.
        content.setUI(ColorService.editorUI.copy());
        JScrollPane scroll = new JScrollPane(content);
        EyePanel p = new EyePanel(scroll, title);
        p.setUI(ColorService.editorUI.copy());
        return p;
    }

    /**
     * By default, has both ok + cancel buttons.
     */
    public ButtonPanel createButtonPanel() {
        buttonPanel = new ButtonPanel();
        buttonPanel.setBackground(null);
        buttonPanel.setBorder(new EmptyBorder(6, 6, 6, 6));

        okButton = createOkButton();
        if (okButton != null) {
            buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        }
        cancelButton = createCancelButton();
        if (cancelButton != null) {
            // The label text comes from the look-and-feel's localized OptionPane cancel text, and
            // pressing the button goes through callCancel.
            cancelButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
                public void actionPerformed(final ActionEvent e) {
                    callCancel();
                }
            });
            buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        }
        // Runs after the standard buttons exist, so subclasses can add theirs alongside them.
        addMoreButtons(buttonPanel);
        return buttonPanel;
    }

    /**
     * THIS one should call createContent.
     */
    public final JComponent createContentPanel() {
        final JComponent content = createContent();
        if (content == null) {
            // A null content makes initialize close the dialog instead of showing it.
            return null;
        }
        content.setBorder(border);
        // A null background lets the banner show its parent's background.
        banner.setBackground(null);
        return content;
    }

    public JTextField createTextField() {
        JTextField tf = new JTextField();
        tf.setFont(Styles.Fonts.input);
        tf.setBorder(new CompoundBorder(new EmptyBorder(0, 15, 0, 15), tf.getBorder()));
        return tf;
    }

    public void display() {
        // pack is overridden, so each display call rebuilds the dialog through initialize before
        // positioning it.
        pack();
        // Centers the dialog over the main frame's content pane.
        setLocationRelativeTo(S.frame.getContentPane());
        setVisible(true);
    }

    public void display(JComponent relativeTo) {
        pack();
        setLocationRelativeTo(relativeTo);
        setVisible(true);
    }

    public void display(Point loc) {
        pack();
        setLocation(loc);
        setVisible(true);
    }

    public void error(final String message) {
        // Closes the dialog first; a non-empty message is reported by a LazyAction built with 500,
        // while a null or empty one just closes.
        callCancel();
        if (StringUtil.hasContent(message)) {
            new LazyAction(500) {
                public void run() {
                    SwingRenderingService.get().report(message);
                }
            };
        }
    }

    /**
     * Register dialog AFTER the pack settles stuff down.
     * <p/>
     * THERE ARE VARIOUS WAYS a dialog can get "settled" in a bad state,
     * need to be able to dispose (cleanup) on the fly.
     */
    public void pack() {
        // Registration is queued through a LazyAction before initialize runs, rather than being
        // done immediately.
        new LazyAction() {
            public void run() {
                registerDialog();
            }
        };

        try {
            initialize();
        }
        catch (Exception e) {
            SwingRenderingService.get().report(e);
        }
    }

    public void report(String message) {
        // A null message hides the warning label instead of showing empty text.
        if (message == null) {
            reportError.setVisible(false);
        }
        else {
            reportError.setText(message);
            reportError.setVisible(true);
        }
    }

    public void report(String message, JComponent target) {
        if (warnings == null) {
            warnings = new EyeBalloonTip();
        }
        if (target == null) {
            // With no target, the balloon is anchored on the current section.
            target = cur;
        }
        warnings.show(message, target);
    }

    /**
     * Returns the label added.
     */
    public JLabel setBannerText(String text) {
        JLabel l = new JLabel(text);
        // Each call adds another label to the banner; earlier ones stay.
        banner.add(l);
        return l;
    }

    public void setInitFocusedComponent(JComponent comp) {
        initFocus = comp;
    }

    /**
     * Uses the simple class name.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * Create your own "ok"/"cancel" button. Part of the button bar automatically.
     */
    protected void addAffirmButton(EyeButton btn) {
        btn.asRaised();
        btn.setFont(Styles.Fonts.compactButton);
        // buttonPanel must already exist, so this only works from addMoreButtons or later.
        buttonPanel.addButton(btn, ButtonPanel.AFFIRMATIVE_BUTTON);
    }

    /**
     * Subclass can override to add more buttons.
     */
    protected void addMoreButtons(ButtonPanel buttonPanel) {
    }

    protected void cleanup() {
        // Must run on the event dispatch thread; onCleanup runs only after the dialog is hidden,
        // disposed and removed from S.
        assert (SwingUtilities.isEventDispatchThread());
        setVisible(false);
        dispose();
        S.removeDialog(this);
        if (onCleanup != null) {
            onCleanup.act();
        }
    }

    protected JButton createCancelButton() {
        JButton cancelButton = new JButton();
        cancelButton.setFont(Styles.Fonts.compactButton);
        cancelButton.setMnemonic('c');
        return cancelButton;
    }

    /**
     * IMPORTANT: if you don't have any content, then return NULL...
     */
    protected abstract JComponent createContent();

    protected JButton createOkButton() {
        JButton okButton = new JButton();
        okButton.setFont(Styles.Fonts.compactButton);
        okButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.okButtonText")) {
            public void actionPerformed(final ActionEvent e) {
                callRun();
            }
        });
        // The mnemonic is set after setAction, because setAction copies the button's properties
        // from the action.
        okButton.setMnemonic('o');
        return okButton;
    }

    protected EyePanel createSection(String title) {
        EyePanel p = new EyePanel(new VerticalLayout());
        // Outer padding of 20 pixels left and right, a titled border, then 4 pixels of inner
        // padding.
        p.setBorder(new CompoundBorder(new EmptyBorder(10, 20, 10, 20), new CompoundBorder(new EyeTitledBorder(title),
                new EmptyBorder(4, 4, 4, 4))));
        // The new section becomes the target of later add helpers; the caller still has to add the
        // returned panel to its content.
        cur = p;
        return p;
    }

    @SuppressWarnings("SameParameterValue")
    protected void error(final Throwable e) {
        // Closes at once and reports the throwable through a LazyAction built with 500.
        callCancel();
        new LazyAction(500) {
            public void run() {
                SwingRenderingService.get().report(e);
            }
        };
    }

    protected void hookupEnter() {
        DelegateAction da = new EyeAction() {
            protected void act() {
                callRun();
            }
        }.asDelegate();
        // Any existing Enter binding on the root pane is replaced; components that bind Enter
        // themselves, such as text areas, get the key before this ancestor binding.
        getRootPane().unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        getRootPane().registerKeyboardAction(da, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    protected void registerDialog() {
        // S tracks open dialogs; cleanup removes this dialog again.
        S.addDialog(this);
    }

    protected JComponent render(final Vodel vodel) {
        // Reuses the rendering service's widget for the vodel.
        return SwingRenderingService.get().ensureWidget(vodel);
    }

    // Return true to close the dialog, false to keep it open.
    protected abstract boolean run();

    /**
     * Sets up HOOK to cancel if press Esc key or close the window.
     */
    private void hookupCancel() {
        final DelegateAction cancelAction = new EyeAction() {
            protected void act() {
                callCancel();
            }
        }.asDelegate();
        DelegateAction.replaceAction(getRootPane(), JComponent.WHEN_IN_FOCUSED_WINDOW, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                cancelAction, false);

        // handle X on the dialog...
        addWindowListener(new WindowAdapter() {
            // The window close button goes through callCancel, so it does the same cleanup as
            // Escape and the cancel button.
            public void windowClosing(WindowEvent e) {
                callCancel();
            }
        });
    }

    @SuppressWarnings("OverlyBroadCatchBlock")
    private void initialize() {
        try {
            setLayout(new BorderLayout());
            // The banner is built first so reportError exists, and the buttons are built before
            // the content so createContent can already use okButton, cancelButton and buttonPanel.
            final JComponent banner = createBannerPanel();
            final ButtonPanel buttonPanel = createButtonPanel();
            final JComponent body = createContentPanel();
            if (body == null) {
                // no content: close the dialog once it has settled
                new LazyAction() {
                    public void run() {
                        cleanup();
                    }
                };
                new EyePanel(new JLabel("Closing..."));
                return;
            }
            hookupEnter();
            hookupCancel();

            // assemble...
            setLayout(new BorderLayout());
            if (banner != null) {
                add(banner, BorderLayout.PAGE_START);
            }
            if (body != null) {
                add(body, BorderLayout.CENTER);
            }
            if (buttonPanel != null) {
                // A TOP or BOTTOM button alignment puts the bar on the trailing side; any other
                // alignment puts it along the bottom.
                if (buttonPanel.getAlignment() == SwingConstants.TOP || buttonPanel.getAlignment() == SwingConstants.BOTTOM) {
                    add(buttonPanel, BorderLayout.LINE_END);
                }
                else {
                    add(buttonPanel, BorderLayout.PAGE_END);
                }
            }
            if (initFocus != null) {
                // Focus is requested through a delayed LazyAction so the dialog can be shown
                // first.
                new LazyAction(100) {
                    public void run() {
                        initFocus.requestFocus();
                    }
                };
            }

            // Must call super.pack, because this.pack would run initialize again.
            super.pack();
        }
        catch (final Throwable e) {
            // On failure, one queued action closes the dialog if it is showing and another passes
            // the throwable to error, which cancels and reports it.
            new LazyAction() {
                public void run() {
                    if (isShowing()) {
                        cleanup();
                    }
                }
            };
            new LazyAction() {
                public void run() {
                    EyeDialog.this.error(e);
                }
            };
        }
    }
}
