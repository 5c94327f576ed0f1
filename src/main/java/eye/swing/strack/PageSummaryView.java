/*
 * Shows a page's name and description, with buttons under the description that open it in a
 * browser and, once a local copy exists, load it back. display calls createNameAndDescription,
 * which renders the widgets and works out the nameCC and descCC cell constraints, and then
 * doLayoutSummary. That method places the name at row 1, the description at row 2, the buttons at
 * row 3 and any east fields docked at the right. createNameAndDescription must run first, because
 * doLayoutSummary and DescriptionButtons read the fields it sets.
 */
package eye.swing.strack;

import eye.swing.CCUtil;
import eye.EyeConstants;
import eye.swing.AbstractView;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.FieldView;
import eye.swing.Styles;
import eye.swing.widget.MigPanel;
import eye.util.ExceptionUtil;
import eye.util.FileUtil;
import eye.util.StringUtil;
import eye.util.UserException;
import eye.util.logging.Log;
import eye.util.swing.BrowserUtil;
import eye.util.swing.ClipboardUtil;
import eye.vodel.page.Env;
import eye.vodel.term.PageSummaryVodel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 *
 * shows name and description.
 *
 */
public class PageSummaryView<V extends PageSummaryVodel> extends AbstractView<V>  {

    protected FieldView description;
    protected FieldView name;
    /**
     * This grid is shared with the inner DescriptionButtons class, which adds itself to it.
     */
    protected MigPanel children;
    /**
     * Set in createNameAndDescription; descCC is also copied to place the button row.
     */
    protected CC descCC;
    protected CC nameCC;

    public PageSummaryView() {
    }

    @Override
    public void display() {
        setLayout(new BorderLayout());
        add(createNameAndDescription());

        // A null background makes Swing use the parent's background.
        setBackground(null);
        doLayoutSummary();
    }

    protected MigPanel createNameAndDescription() {
        vodel.clearWidget();
        children = new MigPanel(new LC().gridGap("0","0").fillX());

        children.setUI(ColorService.editorUI.copy());
        children.setBorder(BorderFactory.createEmptyBorder(2,6,0,6));

        // If the label box can never render, name stays null, and doLayoutSummary skips it using
        // the same check.
        if (!vodel.labelBox.isNeverRendered()) {
            name = (FieldView)render(vodel.labelBox);
            name.setFont(Styles.Fonts.sectionLabel);
            // Assumes the label widget displays through a JLabel; the cast fails otherwise.
            JLabel display = (JLabel)name.getDisplay();
            display.setFont(Styles.Fonts.sectionLabel);
            display.setHorizontalTextPosition(SwingConstants.LEFT);
            display.setHorizontalAlignment(SwingConstants.LEFT);
        }

        // Shared base constraints: span all columns, flow horizontally, width 300 minimum, 700
        // preferred and 900 maximum, centered. Copies keep the rows alike except for cell,
        // alignment and gaps.
        CC cc = new CC().spanX().flowX().width("300:700:900")
                .alignX("center");
        description = (FieldView)render(vodel.description);
        description.setFont(Styles.Fonts.input);
        description.setBorder(new EmptyBorder(0,1,1,1));
        // The name aligns to the bottom of row 1 and does not grow horizontally, so it sits right
        // on top of the description.
        nameCC = CCUtil.copy(cc).cell(0, 1).alignY("bottom").gapTop("1").growX(0);
        descCC = CCUtil.copy(cc).cell(0, 2).alignY("top").gap("0");

        return children;
    }

    protected void doLayoutSummary() {
        if (!vodel.labelBox.isNeverRendered()) {
            children.add(name, nameCC);
        }
        children.add(description, descCC);

        // The buttons add themselves at row 3 using a copy of descCC.
        DescriptionButtons descButtons = new DescriptionButtons();
        descButtons.addUnderDescription();
        // East fields are optional and are docked only when present.
        if(vodel.eastFields!=null){
        	JComponent comp = this.render(vodel.eastFields);
        	children.add(comp, new CC().dockEast());
        }
    }

    public class DescriptionButtons extends MigPanel{
        /**
         * Set once the update button exists, so repeated checks from the browser button never add
         * a second one.
         */
        boolean hasSave;

        public DescriptionButtons() {
            super(layoutLC().gridGap("20px", "0"));
            setBackground(null);
            setOpaque(false);
            setBorder(null);
        }

        public void addUnderDescription() {
            addButtons();
            children.add(this, CCUtil.copy(descCC).cell(0, 3));
        }

        public void checkForUpdateButton(final File f) {
            // No update button while browsing, when the file is missing, or when the description
            // is read-only.
            if (!Env.getPage().browsing) {
                if (f.exists() && !vodel.description.isReadOnly() &&
                        !hasSave) {
                    hasSave = true;
                    EyeButton save = new EyeButton("Update Description from local file") {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            @SuppressWarnings("resource")
							Document doc = Jsoup.parse(FileUtil.load(f));
                            String value = doc.html();
                            vodel.description.setValue(value, true);
                            // Marks the view's layout as needing to be redone after the
                            // description changes.
                            PageSummaryView.this.invalidate();
                        }
                    };
                    save.asRaised();
                    // getCanonicalPath can throw IOException, which is rethrown unchecked below.
                    try {
                        save.setToolTipText("<HTML>File at " + f.getCanonicalPath() + "<br>" +
                                "Right click to copy path");
                        save.addMouseListener(new MouseAdapter() {
                            @Override
                            public void mouseClicked(MouseEvent e) {
                                // Only a right click copies the file's path; a left click still
                                // runs the update.
                                if (SwingUtilities.isRightMouseButton(e)) {
                                    try {
                                        ClipboardUtil.copyToClipboard(f.getCanonicalPath());
                                        Env.report("Saved file name in Clipboard");
                                    } catch (IOException e1) {
                                        Env.report(e1);
                                    }
                                }
                            }
                        });
                    } catch (IOException e) {
                        throw ExceptionUtil.wrap(e);
                    }
                    save.setFont(Styles.Fonts.tiny);
                    add(save);
                }
            }
        }

        protected void addButtons() {
            // The file path comes from the page label: the public directory, then the label turned
            // into a file name, then ".description.html".
            String label = Env.getPage().getLabel();
            String file = EyeConstants.getPublicEqDir() + StringUtil.toFileName(label) +
                    ".description.html";
            final File f = new File(file);

            EyeButton html = new EyeButton("Open Description in Browser") {
                @Override
                public void actionPerformed(ActionEvent e) {

                    // Writes the current description first, so the browser shows the latest text
                    // and the file exists for the update check that follows.
                    FileUtil.save(f, vodel.description.getValue());
                    try {
                        BrowserUtil.launch(f.toURI().toURL().toString());
                        // Now that the file exists, the update button can appear.
                        checkForUpdateButton(f);
                    } catch (MalformedURLException e1) {
                        // If the URL cannot be formed, the file's path is logged for the user; the
                        // inner catch covers a failure to resolve that path.
                        try {
                            UserException wrap = new UserException("Could not open file automatically, " +
                                    "you can find it at " + f.getCanonicalPath(), true);
                            Log.severe(wrap);
                        } catch (Throwable e2) {
                            Log.severe(e2);
                        }
                    }
                }
            };

            html.asRaised();
            html.setFont(Styles.Fonts.tiny);
            add(html);

            // Also checked when the buttons are built, so a file already on disk shows the update
            // button at once.
            checkForUpdateButton(f);
        }
    }
}
