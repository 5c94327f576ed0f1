/*
 * Renders one homework requirement as a titled row: min and max fields, a filler label with high
 * grow weight and priority that takes the spare width so the export checkbox (added only when
 * editable) sits at the right, and the instructions docked along the bottom.
 */
package eye.swing.school;

import eye.swing.AbstractView;
import eye.swing.CheckBoxView;
import eye.swing.FieldView;
import eye.swing.widget.DecorativeLabel;
import eye.swing.widget.MigPanel;
import eye.util.swing.EyeTitledBorder;
import eye.vodel.school.HomeReqVodel;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

public class HomeReqView extends AbstractView<HomeReqVodel> {

	@Override
	public void display() {
		MigLayout layout = new MigLayout(MigPanel.layoutLC().fillX());
		this.setLayout(layout);
		this.setBorder(new EyeTitledBorder(vodel.getLabel()));
		
		add((FieldView) renderChild(vodel.min), new CC().gapAfter("20px"));
		add((FieldView)renderChild(vodel.max), new CC());
		add(new JLabel(), new CC().push().growX(1000f).growPrioX(1000));
		if (vodel.isReadOnly() == false) {
			add((CheckBoxView)renderChild(vodel.export),new CC().alignX("right"));
		}
		add(new DecorativeLabel(vodel.instructions), new CC().dockSouth());

	}
}
