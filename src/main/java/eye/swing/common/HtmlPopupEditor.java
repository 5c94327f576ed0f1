/*
 * Edits HTML text in an EyeEditorPane inside an EyeDialog, with edit, format and insert menus. The
 * dialog is shown only when the vodel has a widget. Closing the dialog finishes editing unless it
 * is already finishing. doCleanup closes any open dialog and resizes the view. Clicks inside the
 * dialog count as inside the editor.
 */
package eye.swing.common;

import eye.swing.EyeDialog;
import eye.swing.FieldView;
import eye.swing.JLabelDisplay;
import eye.swing.LazyAction;
import eye.swing.Sizes;
import eye.swing.ViewEditor;
import eye.util.StringUtil;
import eye.vodel.common.TextAreaVodel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import net.atlanticbb.tantlinger.shef.EyeEditorPane;

/*
 * Popup editor for html data, shown in a dialog, in contrast to
 * the HtmlEditor which shows in the content area.
 * */
public class HtmlPopupEditor extends ViewEditor<TextAreaVodel, EyeEditorPane, JLabelDisplay> {

	public void configureEditor(){
	
	}
	
	public HtmlPopupEditor() {
		super(new BorderLayout());
	}
	
	/**
	 * Stores the pane directly, then calls the configureEditor hook, which is empty here.
	 */
	@Override
	public void setInput(EyeEditorPane input) {
		this.input = input;
		configureEditor();
	}

	@Override
	protected void doBegin() {
		
		// Creates the pane on first use and restarts, so the remaining steps always see a non-null
		// input.
		if (input == null){
			setInput(new EyeEditorPane());
			doBegin();
			return;
		}
				
		String val = vodel.formatValueForEdit();
		input.setText(val);
		
		// The pane's preferred size is 0.8 of the frame size.
		input.setPreferredSize(Sizes.getFrameDim(.8));
		if (vodel.getWidget() != null){
			currentDialog = new EyeDialog(){
	
				@Override
				public void callCancel() {
					if (currentDialog != null){
						// Clearing the field first means a doCleanup triggered from here finds it
						// null and does not call callCancel again.
						currentDialog = null;
						if (!HtmlPopupEditor.this.isFinishing()){
							HtmlPopupEditor.this.finish();
						}
					}
					super.callCancel();
				}
	
				protected JButton createCancelButton() {
					// The dialog gets no cancel or OK button here, so closing it is the path that
					// commits.
					return null;
				}
	
				@Override
				protected JComponent createContent() {
					new LazyAction(200){
						public void run(){
							HtmlPopupEditor.this.input.requestFocus();
						}
					};
					return HtmlPopupEditor.this.input;
				}
	
				protected JButton createOkButton() {
					return null;
				}
	
				@Override
				protected boolean run() {
					return true;
				}
			};
			
			JMenuBar bar = new JMenuBar();
			bar.add(input.getEditMenu());
			bar.add(input.getFormatMenu());
			bar.add(input.getInsertMenu());
			currentDialog.setJMenuBar(bar);
			currentDialog.display();
		}
	}
	
	private EyeDialog currentDialog;
	
	@Override
	protected void doCleanup() {
		if (currentDialog != null){
			currentDialog.callCancel();
		}
		FieldView view = (FieldView) vodel.getWidget();
		// Casts the widget to FieldView; cleanup therefore assumes any widget present is one.
		if (view != null){
			// The view takes the pane's height and is then fully refreshed.
			view.setSize(view.getWidth(), input.getHeight());
			view.fullRefresh();
		}
	}


	@Override
	protected void doFinish() {
		updateText();		
	}

	@Override
	protected boolean isChildComponent(Component src){
		// Components anywhere under the open dialog also count as children.
		return super.isChildComponent(src)
				|| currentDialog != null 
				&& SwingUtilities.isDescendingFrom(src, currentDialog);
	}
	
	private void updateText() {
		if ( input != null ) {
			String text = input.getText().trim();
			// Blank text becomes the default content. Otherwise newlines, carriage returns and
			// tabs become single spaces.
			if (StringUtil.isEmpty(text ))
				vodel.setValue( vodel.getDefaultContent(), true );
			else {
				// replace line breaks and tabs with spaces
				text = text.replaceAll("[\n\r\t]", " ");
				vodel.setValue( text, true);
			}
		}
	}

	@Override
	public void showContextMenu() {
		
	}

	@Override
	public void setInputEvents(JComponent input) {
		
	}

}
