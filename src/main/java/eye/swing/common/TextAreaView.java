/*
 * Shows a text-area vodel in an editor-pane display. When the value is empty, the vodel's default
 * content is shown. Otherwise plain-text vodels switch the display to text/plain before the normal
 * rendering. The display's editor is chosen per vodel: a popup or inline HTML editor for HTML
 * vodels, and the text-area editor for the rest.
 */
package eye.swing.common;

import eye.swing.FieldView;
import eye.swing.JEditorDisplay;
import eye.swing.S;
import eye.swing.ViewEditor;
import eye.swing.VodelDisplay;
import eye.util.StringUtil;
import eye.vodel.common.TextAreaVodel;
import eye.vodel.event.ValueChangeEvent;

public class TextAreaView extends FieldView<TextAreaVodel> {
	@Override
	public JEditorDisplay getDisplay() {
		return (JEditorDisplay)super.getDisplay();
	}

	public void onVodelChange(ValueChangeEvent e) {
		if(StringUtil.isEmpty(vodel.getValue())) {
			// Only non-HTML vodels change the content type here. HTML vodels keep the display's
			// existing type.
			if(!vodel.isHtml) {
				getDisplay().setContentType("text/html");
			}
			getDisplay().setText(vodel.getDefaultContent());
		}
		else {
			if(!vodel.isHtml) {
				getDisplay().setContentType("text/plain");
			}
			super.onVodelChange(e);
		}
	}

	@Override
	protected VodelDisplay createDisplay() {
		// The anonymous display asks this view for its editor, so the choice follows the vodel's
		// flags at the time of the call.
		setDisplay(new JEditorDisplay(vodel) {
			@Override
			public ViewEditor getEditor() {
				return TextAreaView.this.getEditor();
			}
		});
		return getDisplay();
	}

	protected ViewEditor getEditor() {
		if(vodel.isHtml) {
			if(vodel.usePopup) {
				return S.getHtmlEditor();
			}
			else {
				return S.getHtmlInlineEditor();
			}
		}
		else {
			return S.getTextAreaEditor();
		}
	}
}
