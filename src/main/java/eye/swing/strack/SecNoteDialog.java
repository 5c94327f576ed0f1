/*
 * Edits a security's note in a dialog. The content shows a loading spinner while a background
 * worker reads the note box, then swaps in the note's text-area view. previousValue keeps the
 * value from when the dialog opened, so cancel can restore it. On OK, run saves through the
 * account data service only if the box became dirty after opening, then passes the saved text to
 * the doUpdate hook.
 */
package eye.swing.strack;

import eye.client.yaml.HasAccountDataService;
import eye.page.stock.SecNoteVodel;
import eye.page.stock.SecVodel;
import eye.swing.EyeDialog;
import eye.swing.EyeWorker;
import eye.swing.S;
import eye.swing.Sizes;
import eye.swing.Styles;
import eye.swing.SwingRenderingService;
import eye.swing.common.TextAreaView;
import eye.swing.widget.EyeBorderPanel;
import eye.util.StopWatch;
import eye.util.StringUtil;
import eye.util.swing.ImageUtil;

import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 *  lets a SecNote be edited in a dialog
 */
public class SecNoteDialog extends EyeDialog {

    private final SecVodel sec;
    private final SecNoteVodel note;
    /**
     * Cancel writes this back without marking the box dirty.
     */
    String previousValue;

    public SecNoteDialog(SecVodel sec) {
        this.sec = sec;
        note = sec.note;
        setPreferredSize(Sizes.getFrameDim(0.8));
    }

    public SecNoteDialog(SecVodel vodel, Date curDate) {
        this(vodel);
        note.curDate = curDate;
        // Checked only when assertions are enabled.
        assert vodel.note.noteBox.getValue() != null : "Notes should already be loaded";
    }


    @Override
    public void callCancel() {
        note.noteBox.setValue(previousValue, false);
        super.callCancel();
    }

    @SuppressWarnings("serial")
	@Override
    protected JComponent createContent() {
        final EyeBorderPanel p = new EyeBorderPanel();
        JLabel header = new JLabel();
        header.setFont(Styles.Fonts.subSectionLabel);
        header.setText(sec.company.getValue() + "notes");
        setTitle(sec.company.getValue() + " notes");

        JLabel wait = new JLabel();
        wait.setIcon(ImageUtil.getIcon("lib/images/loading.gif"));
        p.center(wait);

        // Clears the dirty flag, so changes made while loading are not saved as edits.
        note.noteBox.setDirty(false); //all changes happen here are considered loading
        note.noteBox.setDefaultContent("Loading...");
        previousValue = note.noteBox.getValue();

        new EyeWorker() {

            @Override
            protected void doInBackground() {
                previousValue = note.noteBox.getValue();

                // Only a null note is normalized. Text with content is kept, and anything else,
                // such as an empty string, is stored as null; dirty is then cleared again so these
                // writes do not trigger a save.
                if (previousValue == null) {
                    StopWatch watch = new StopWatch("get note", false);

                    watch.report("About to start");

                    previousValue = note.noteBox.getValue();

                    watch.report("Time");

                    if (StringUtil.hasContent(previousValue)) {
                        note.noteBox.setValue(previousValue, false);
                    } else {
                        note.noteBox.setValue(null, false);
                    }
                    note.noteBox.setDirty(false);
                }
            }

            @Override
            protected void done() {
                // Runs after the background step, so the note view replaces the spinner only once
                // loading has finished.
                displayNoteBox(p);
            }
        }.execute();

        return p;
    }

    protected void displayNoteBox(EyeBorderPanel p) {

        TextAreaView sec = (TextAreaView)SwingRenderingService.get().
        ensureWidget(note.noteBox);

        p.center(sec);
        p.refresh();
        // Registers the note's display as the current editor; run unregisters it before saving.
        S.setEditor(sec.getDisplay());
    }

    @Override
    protected boolean run() {

        S.setEditor(null, true);

        // Unchanged notes are neither saved nor passed to doUpdate.
        if (note.noteBox.isDirty()) {
            HasAccountDataService.get().saveNote(sec.getValue(), note.noteBox.getValue());
            doUpdate(note.noteBox.getValue());
        }
        return true;
    }

    /**
     * Hook called with the saved note text; does nothing by default.
     */
    protected void doUpdate(String value) {
    }
}
