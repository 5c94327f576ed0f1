/*
 * Demo page that builds a table from a text resource and styles each row by the value in its
 * Gender column. createVodel loads the resource, wraps the loaded table in a model and attaches a
 * style model whose per-cell lookup reads that column through the vodel.
 */
package eye.page.museum.vis;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.StyleModel;

import eye.service.ConnectionService;
import eye.transfer.EyeTableModel;
import eye.util.FileUtil;
import eye.vodel.common.TableVodel;

import java.awt.Color;

public class VisualsForTablePage extends VisualsPage {

	/**
	 * Assigned in createVodel before the style model is created; getCellStyleAt reads rows through
	 * it at render time.
	 */
	TableVodel vodel;

	public VisualsForTablePage() {
		setName("TableVisuals");
	}

	public static void main(String... args) {
		new VisualsForTablePage().run();
	}

	@Override
	protected void createVodel() {
		String resourceText = FileUtil.loadResource(this, "YamlTableModel.txt");
		EyeTableModel modelSource = new EyeTableModel(ConnectionService.loadTable(resourceText));
		vodel = new TableVodel("hello", modelSource);
	
		vodel.style = new StyleModel() {
			int genderIndex;
			CellStyle female = new CellStyle();
			CellStyle male;
			{
				female.setBackground(Color.blue);
				// The column index is looked up once, when the anonymous style model is built, and
				// reused for every cell.
				genderIndex = modelSource.findColumn("Gender");
				male = new CellStyle();
				female.setBackground(Color.red);
			}

			@Override
			public boolean isCellStyleOn() {
				// Returning true makes the table ask getCellStyleAt for each cell.
				return true;
			}

			@Override
			public CellStyle getCellStyleAt(int row, int col) {
				// Every cell in a row gets the same style, chosen by that row's Gender value; the
				// value is cast to String, so a null there throws on equals.
				if (((String) vodel.getSource().getValueAt(row, genderIndex)).equals("Female")) {
					return female;
				} else {
					return male;
				}
			}
		};

		add(vodel);
	}
}
