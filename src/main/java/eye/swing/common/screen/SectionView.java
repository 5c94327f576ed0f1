/*
 * Lays out a section's children in a grid or a vertical column, adds a titled border when a label
 * is set, and renders each child that is not marked never-rendered.
 */
package eye.swing.common.screen;

import eye.swing.AbstractView;
import eye.util.swing.EyeTitledBorder;
import eye.vodel.Vodel;
import eye.vodel.common.screen.SectionVodel;

import java.awt.GridLayout;

import org.jdesktop.swingx.VerticalLayout;

public class SectionView extends AbstractView<SectionVodel> {
 
	@Override
	public void display()   {
		if (vodel.grid > 0) {
			// Zero rows with grid columns lets the grid grow rows as children are added.
			setLayout(new GridLayout(0, vodel.grid));
		}
		else {
			setLayout(new VerticalLayout());
		}
		
		if (vodel.getLabel() != null) {
			setBorder(new EyeTitledBorder(vodel.getLabel()));
		}
		for (Vodel child : vodel) { 
			if (!child.isNeverRendered()) { 
				add(render(child));
			}
		}
	}
}
