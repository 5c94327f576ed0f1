/*
 * Saves the given root term as a named macro. createContent prefills a label and a description
 * editor, and run checks the description, converts it to HTML and passes label, description and
 * term to the editor data service.
 */
package eye.swing.term.widget;

import eye.page.stock.EditorDataService;
import eye.swing.EyeDialog;
import eye.swing.ScaledDim;
import eye.swing.Styles;
import eye.swing.widget.EyePanel;
import eye.util.StringUtil;
import eye.vodel.page.Env;
import eye.vodel.term.RootTermVodel;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import net.atlanticbb.tantlinger.shef.EyeEditorPane;

import org.jdesktop.swingx.VerticalLayout;

public class CreateFormulaDialog extends EyeDialog {

	RootTermVodel vodel;
	JTextField labelBox;
	EyeEditorPane desc;

	public CreateFormulaDialog(RootTermVodel vodel) {
		this.setTitle("Create Formula");
		this.vodel = vodel;

	}

	@Override
	public JPanel createContent() {

		cur = new EyePanel(new VerticalLayout());

		// The first child's name is spaced out and capitalized into a readable label, which also
		// seeds the description text.
		String name = vodel.getChild(0).getName();
		name = StringUtil.addSepToJavaNormalFormName(name, " ");
		name = StringUtil.upperCaseFirstLetter(name);

		labelBox = addTextField("Label", name);
		labelBox.setFont(Styles.Fonts.sectionLabel);

		addSep("Description");

		desc = new EyeEditorPane();
		desc.setBorder(new CompoundBorder(new BevelBorder(1, Color.black,
				Color.LIGHT_GRAY), new EmptyBorder(4, 4, 4, 4)));
		desc.setPreferredSize(new ScaledDim(500, 300));
		cur.add(desc);

		desc.setText(name + " formula");
		setInitFocusedComponent(desc);

		return cur;

	}

	@Override
	protected boolean run() {

		String label = labelBox.getText();
		String description = desc.getText();

		// An empty description is reported and refocused, and run returns false without saving
		// anything.
		if (StringUtil.isEmpty(description)) {
			Env.getRenderingService().report(
					"Must provide a description for your macro");
			desc.requestFocus();
			return false;
		}
		description = StringUtil.toHtml(description);

		((EditorDataService) Env.getDataService()).saveMacro(label,
				description, vodel);

		return true;
	}

}
