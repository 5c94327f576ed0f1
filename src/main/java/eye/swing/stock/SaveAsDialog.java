/*
 * Asks for a name and saves the current editor page under it. The constructor builds the icon file
 * name and the title from the EyeType. createContent fills the text field with a default name
 * taken from the current page. run hands the typed name to the EditorView's savePageAs, and
 * returns false without saving when the name is empty.
 */
package eye.swing.stock;

import com.jidesoft.dialog.ButtonPanel;

import eye.page.stock.EditorPage;
import eye.swing.ColorService;
import eye.swing.EyeDialog;
import eye.swing.widget.EyeBorderPanel;
import eye.swing.widget.EyePanel;
import eye.transfer.EyeType;
import eye.util.StringUtil;
import eye.util.swing.ImageUtil;
import eye.vodel.page.Env;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

public class SaveAsDialog extends EyeDialog {

	//vars

	protected final String target;
	protected final EyeType type;
	protected final String imageUrl;
	protected String title;
	private JTextField nameBox;
	EditorView pageView;

    // constructors

    public SaveAsDialog(EyeType type, EditorView pageView) {
		this.type = type;

		// The icon file is the enum constant's name plus ".png".
		imageUrl = type.name() + ".png";
		this.target = type.label();

		title = "Save " + target + " As...";
		setTitle(title);
		setIconImage(ImageUtil.getScaledIcon(imageUrl, 20, 20).getImage());
		this.pageView = pageView;
	}

    // draw dialog

    @Override
	public ButtonPanel createButtonPanel() {
		ButtonPanel p = super.createButtonPanel();
		p.setBackground(ColorService.controlBody);
		return p;
	}

	@Override
	protected EyePanel createContent() {
		cur = new EyeBorderPanel();
		cur.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		cur.setBackground(ColorService.controlBody);
		EditorPage page = (EditorPage) Env.getPage();
        String defName;
        String name = Env.getPage().getLabel();
		// When editing, the default is the page label plus " Copy". When browsing, it is "My "
		// plus the trimmed text after the last colon, so "Picks: Growth" gives "My Growth". With
		// no colon, lastIndexOf is -1 and the whole label is used.
		if (!page.browsing) {
			defName = name + " Copy";
		} else {
		    int lastIndexOf = name.lastIndexOf(":");
            defName = "My " + name.substring(lastIndexOf+1).trim();
			title = "Save " + target + " As...";
		}
		nameBox = addTextField("Save as  ", defName);
		setInitFocusedComponent(nameBox);
		// Selecting the default text lets the first keystroke replace it.
		nameBox.selectAll();
		return cur;
	}

	@Override
	protected boolean run() {
		String text = nameBox.getText();
		if (StringUtil.isEmpty(text))
			return false;
		pageView.savePageAs(text);
		return true;
	}

}
