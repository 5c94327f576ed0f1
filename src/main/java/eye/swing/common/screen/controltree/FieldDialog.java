/*
 * Base for a dialog that edits one field. The banner shows the field's instructions, the content
 * is the field as drawn by the Swing rendering service, and a Done button calls cleanup. run packs
 * the dialog, centres it on the main frame, and registers the field's display as the current
 * editor before showing it. cleanup clears that editor and, only if that succeeds, hides and
 * disposes the dialog and then calls the subclass hook onDone.
 */
package eye.swing.common.screen.controltree;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;

import eye.swing.FieldView;
import eye.swing.S;
import eye.swing.Sizes;
import eye.swing.SwingRenderingService;
import eye.vodel.FieldVodel;
import eye.vodel.page.Env;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

abstract class FieldDialog extends StandardDialog {

    public final FieldVodel<?> field;

    public FieldDialog(String name, FieldVodel<?> field) {
        super(S.frame);
        this.field = field;

        setTitle(name);

        setMinimumSize(Sizes.ALERT_SIZE);
    }

    public void cleanup() {

        // When setEditor returns false the dialog stays open and onDone is not called.
        if (S.setEditor(null)) {
            setVisible(false);
            dispose();
            onDone();
        }
    }

    @Override
    public JComponent createBannerPanel() {
        return new JLabel(field.getInstructions());

    }

    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel p = new ButtonPanel();

        final JButton b = new JButton("Done");
        p.addButton(b);
        b.setAction(new AbstractAction("Done") {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                cleanup();
            }
        });
        return p;
    }

    @Override
    public JComponent createContentPanel() {
        return ((SwingRenderingService) Env.getRenderingService())
                .renderVodel(field);
    }

    public abstract void onDone();

    @SuppressWarnings("unchecked")
    public void run() {

        pack();

        setLocationRelativeTo(S.frame);

        // The field's widget must be a FieldView by this point, which means its content panel has
        // already been rendered.
        S.setEditor(((FieldView) field.getWidget()).getDisplay());
        setVisible(true);
    }

}
