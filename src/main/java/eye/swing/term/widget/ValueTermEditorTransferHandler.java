/*
 * Transfer handler for the value editor's text box; the editor's vodel can change between edits,
 * so it is read again on each canImport and importData call.
 */
package eye.swing.term.widget;

import eye.vodel.term.TermVodel;

public class ValueTermEditorTransferHandler extends
		ValueTermTransferHandler {

	ValueTermEditor editor;

	public ValueTermEditorTransferHandler(ValueTermEditor editor,
			TermVodel vodel) {
		super(editor, null);
		this.editor = editor;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		// The vodel is taken from the editor at call time, not fixed at construction, so the check
		// applies to whatever term the editor is editing now.
		vodel = editor.vodel;
		assert vodel != null;
		return super.canImport(support);
	}

	@Override
	public boolean importData(TransferSupport support) {
		vodel = editor.vodel;
		assert vodel != null;
		doImport(support);
		return true;
	}

}
