/*
 * Edits HTML text in an EyeEditorPane placed in the content area. The pane's format menu is added
 * to the root menu bar. Editing starts with the menu enabled and ends with it disabled.
 */
package eye.swing.common;

import eye.swing.FieldEditor;
import eye.swing.LazyAction;
import eye.swing.S;
import eye.util.StringUtil;
import eye.vodel.common.TextAreaVodel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;

import net.atlanticbb.tantlinger.shef.EyeEditorPane;

/*
 * Editor that is shown in content area
 * */
public class HtmlEditor extends FieldEditor<TextAreaVodel, JComponent> {

	EyeEditorPane editor;
	public HtmlEditor() {
		setLayout(new BorderLayout());
	}
	
	@Override
	protected void configureInput() {
		// On the first call this creates the pane, adds its menu once, and calls itself again so
		// the else branch loads the text.
		if (editor == null){
			editor = new EyeEditorPane();
			setInput(editor);
			S.root.bar.add(editor.getFormatMenu());
			S.root.bar.updateUI();
			configureInput();
			refresh();
		}else{
			editor.getFormatMenu().setEnabled(true);
			
			String txt = vodel.formatValueForEdit();
			editor.setText(txt);
		}
		
		if (view != null){
			Dimension dim = view.getSize();
			// The editor is made 150 pixels taller than the view. For example, a 400x100 view
			// gives a 400x250 editor.
			dim.height += 150;
			
			setSize(dim);
			setPreferredSize(dim);
			input.setSize(dim);
			input.setPreferredSize(dim);
			
			if (editor != null)
			new LazyAction(){
				@Override
				public void run() {
					editor.requestFocus();
				}
				
			};
		}
	}

	@Override
	protected void doCleanup() {
		// The view takes the input's height before cleanup.
		view.setSize(view.getWidth(), input.getHeight());
		if (editor != null){
			editor.getFormatMenu().setEnabled(false);
			S.root.bar.updateUI();
		}
		super.doCleanup();
		refresh();
	}
	
	@Override
	protected void doFinish() {
		if (editor!=null){
		String text = editor.getText().trim();
		
		// Blank text becomes the default content. Otherwise newlines, carriage returns and tabs
		// become single spaces.
		if (StringUtil.isEmpty(text)){
			vodel.setValue(vodel.getDefaultContent(), true);
		} else {
			text = text.replaceAll("[\n\r\t]", " ");
			vodel.setValue(text, true);
		}
		}
	}

}
