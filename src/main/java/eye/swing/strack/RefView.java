/*
 * Shows a reference field as a button with a scrollable description below it. The button opens a
 * RefLoadDialog for the record type when the field is editable, or fires a change event when it is
 * read-only. In the dialog, loading a node updates the model, or runs createNew for a new node,
 * and an optional Clear button empties the model. onRefresh copies the current value into the
 * button text and the description; it runs at the end of display and on every change or refresh
 * event.
 */
package eye.swing.strack;

import com.jidesoft.dialog.ButtonPanel;

import eye.page.stock.EyeRef;
import eye.page.stock.LoadTreeVodel;
import eye.page.stock.RefVodel;
import eye.swing.AbstractView;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.EyeSwingUtil;
import eye.swing.Styles;
import eye.swing.SwingRenderingService;
import eye.swing.stock.PageLoadDialog;
import eye.swing.widget.MigPanel;
import eye.transfer.EyeType;
import eye.vodel.FieldVodel;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.event.VodelRefreshEvent;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

public class RefView extends AbstractView<RefVodel> implements ValueChangeEvent.ValueChangeHandler,
        VodelRefreshEvent.VodelRefreshHandler{

    public EyeButton button;
    private JEditorPane description;
    /**
     * Run when the dialog loads a new-record node; it must be set before then, or onLoad throws a
     * NullPointerException.
     */
    public Runnable createNew;
    private JScrollPane descriptionWrapper;

    public void activate() {

        if (!vodel.isReadOnly()) {
            RefLoadDialog dialog = new RefLoadDialog(vodel.recordType);
            // The filter is passed only when set, otherwise the dialog keeps its own default.
            if (getFilter() != null) {
                dialog.filter = getFilter();
            }
            dialog.display();
        } else {
            vodel.fireChangeEvent();
        }
    }

    @Override
    public void display() {
        setLayout(new MigLayout(MigPanel.layoutLC().fillX()));

        String recordLabel = vodel.getRecordLabel();
        // This label gets the record type appended, but onRefresh at the end of display replaces
        // the button text straight away.
        if (vodel.labelPos!=FieldVodel.LabelPos.None) {
            recordLabel += " " + vodel.recordType.label() ;
        }

        button = new EyeButton(recordLabel ) {
            @Override
            public void actionPerformed(ActionEvent ae) {
                activate();
            }
        };
        // Read-only references get the decorative color and editable ones get the action color.
        if (vodel.isReadOnly()) {
            button.setForeground(ColorService.decorative);
        } else {
            button.setForeground(ColorService.action);
        }
        button.setFont(Styles.Fonts.sectionInput);
        add(button, new CC().alignX("left").growY(0f));

        description = SwingRenderingService.createInstructionPane(null);
        getDescription().setForeground(Color.decode("#333333"));
        descriptionWrapper = EyeSwingUtil.wrapWithScrollPane(description);
        // The description goes on a new row and has growth priority, so it takes the spare height.
        add(descriptionWrapper, new CC().newline().growPrioY(100).alignX("left")
                .growX().growY());
        // Must come after the button and description exist, since onRefresh writes to both.
        onRefresh(null);
    }

    public JEditorPane getDescription() {
        return description;
    }

    public String getFilter() {
        return vodel.filter;
    }

    public void hideDescription() {
        // Only removes the scroll pane; onRefresh still updates the hidden description.
        remove(descriptionWrapper);
    }

    @Override
    public void onRefresh(VodelRefreshEvent e) {
        String desc;
        EyeRef value = vodel.getValue();
        // A set, non-empty reference shows its record label and pretty description; otherwise the
        // default content and the instructions are shown.
        if (value != null && !value.isEmpty()) {
            desc = value.getPrettyDescription();
            button.setText(vodel.getRecordLabel());
        } else {
            button.setText(vodel.getDefaultContent());
            desc = vodel.getInstructions();
        }
        // Adds an "<HTML>" prefix unless one is present, so "Pick one" becomes "<HTML>Pick one".
        // The check is case-sensitive, and null passes through unchanged.
        if (desc != null && !desc.startsWith("<HTML>")) {
            desc = "<HTML>" + desc;
        }
        refreshDescription(desc);
        getDescription().setFont(Styles.Fonts.instructions);
    }

    @Override
    public void onVodelChange(ValueChangeEvent e) {
        onRefresh(null);
    }

    public void setFilter(String predicate) {
        vodel.filter = predicate;
    }

    protected void customizeButtonPanel(ButtonPanel buttonPanel,
            final RefLoadDialog dialog) {
        // supressClear hides the Clear button entirely.
        if (!vodel.supressClear) {
            EyeButton button2 = new EyeButton("Clear") {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Clears the model, then calls the dialog's cleanup.
                    vodel.clear(true);
                    dialog.cleanup();
                }
            };

            button2.asRaised();
            // Index 0 puts Clear before the panel's other buttons.
            buttonPanel.add(button2, 0);
        }
    }

    protected void refreshDescription(String desc) {
        getDescription().setText(desc);
    }

    public final class RefLoadDialog extends PageLoadDialog {

        public RefLoadDialog(EyeType type) {
            super(type);
        }

        /**
         * Lets the owning view add its own buttons, such as Clear.
         */
        @Override
        public ButtonPanel createButtonPanel() {
            ButtonPanel buttonPanel = super.createButtonPanel();
            customizeButtonPanel(buttonPanel, this);
            return buttonPanel;
        }

        @Override
        protected boolean onLoad(LoadTreeVodel.LoadNode node) {
            // Returns true for both new and existing nodes.
            if (node.isNew()) {
                createNew.run();
            } else {
                node.update(vodel);
            }
            return true;
        }
    }
}
