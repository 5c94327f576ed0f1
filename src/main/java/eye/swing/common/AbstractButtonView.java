/*
 * Base for views shown as a single button. display builds and styles the button and lets the
 * subclass set its text through updateButton; each click opens a dialog whose content and
 * completion come from createDialogContent and completeDialog. emitAccum and emit build an HTML
 * label from pieces, joined by commas or line breaks, and stop adding pieces once the label passes
 * labelCutOff characters.
 */
package eye.swing.common;

import eye.swing.AbstractView;
import eye.swing.EyeButton;
import eye.swing.EyeDialog;
import eye.swing.ScaledDim;
import eye.swing.Styles;
import eye.vodel.Vodel;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

/**
 * common code for views that present a button that opens a dialog
 */
public abstract class AbstractButtonView<M extends Vodel> extends AbstractView<M> {

    public EyeButton button;

    public EyeDialog dialog;
    /**
     * Compared against the whole accumulated length, including the leading "<HTML>".
     */
    protected int labelCutOff = 100;
    private StringBuilder accum;
    private boolean cutOff;
    public boolean isVertical;

    @Override
    public void display() {
        button = new EyeButton() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showDialog();
            }
        };

        button.setFont(Styles.Fonts.sectionInput);
        button.setToolTipText(vodel.getToolTip());

        updateButton();
        add(button);
    }


    protected abstract void updateButton();
    
    protected abstract boolean completeDialog();
    protected abstract JComponent createDialogContent();


    public StringBuilder emitAccum() {
        accum = new StringBuilder();
        cutOff = false;
        return accum;
    }

    /**
     * emit needs emitAccum first, since accum starts null. The first piece follows "<HTML>" with
     * no separator; later ones get "<br>" when isVertical, else ", ". The length test runs before
     * appending, so the piece that crosses the limit is still added, and the next call only sets
     * cutOff and drops its own piece.
     */
    protected void emit(String s) {
        if (cutOff) {
            return;
        }
        else if (accum.length() > labelCutOff) {
            cutOff = true;
        } else {
            if (accum.length() == 0) {
                accum.append("<HTML>");
            }
            else {
            if (isVertical)  {
                accum.append("<br>");
                }
            else
                accum.append(", ");
            }
            accum.append(s);
         }
    }

   
    
    /**
     * A new dialog is built on each click; its title is the vodel's label, cancel is hidden and OK
     * reads Done, and run returns completeDialog's result.
     */
    public void showDialog() {
        dialog = new EyeDialog() {

            @Override
            protected JComponent createContent() {
                setTitle(vodel.getLabel());
                okButton.setText("Done");
                cancelButton.setVisible(false);
                return createDialogContent();
            }

            @Override
            protected boolean run() {
                return completeDialog();
            }

            
        };
        dialog.setPreferredSize(new ScaledDim(600, 400));
        dialog.display();

    }

}
