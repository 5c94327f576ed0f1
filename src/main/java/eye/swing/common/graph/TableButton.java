/*
 * A button whose options are column codes of a table model. Clicking opens a PickDialog; choosing
 * a code stores it in the text-box vodel and hands the matching column index to the subclass's
 * select. The label and foreground colour follow the vodel's current column.
 */
package eye.swing.common.graph;

import eye.swing.ColorService;
import eye.swing.common.OptionButton;
import eye.transfer.EyeTableModel;
import eye.transfer.EyeType;
import eye.vodel.common.TextBoxVodel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

public abstract class TableButton extends OptionButton {

	private final EyeTableModel table;
	
	TableButton(EyeTableModel table, TextBoxVodel vodel, boolean includeUnscaled, boolean allowNonNumeric) {
		super();
		this.table = table;
		this.vodel=vodel;
		// Needs only table and vodel, which are set above, so it can run before options is built.
		updateLabel();
		
		options =new ArrayList<String>();
		for (int i = 0; i <table.getColumnCount(); i++) {
			// A column is offered only if it passes both tests, e.g. an unscaled Float column is
			// dropped when includeUnscaled is false.
			if ( allowNonNumeric || table.getColumnType(i)==EyeType.Float) {
				if (includeUnscaled || table.isScaled(i) )
					options.add(table.getColumnName(i));
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		new PickDialog().display();
	}
	
	@Override
	public boolean run(String code) {
		// The vodel is updated before select, so the subclass sees the new code already stored.
		int col=table.findColumn(code);
		vodel.setValue(code, true);
		select(col);
		return true;
	}
	

	/**
	 * Receives the column index found for the chosen code.
	 */
	protected abstract void select(int selectedRow) ;


	@Override
	protected String getOptionLabel(String code) {
		int col=table.findColumn(code);			
		return table.getColumnLabel(col);
	}

	@Override
	protected void updateLabel() {
		String code =vodel.getValue();
		
		String label=getOptionLabel(code);
		
		
		// Labels holding markup but no HTML prefix get one, so Swing renders the tags instead of
		// printing them.
		if (!label.contains("<HTML>") && label.contains("<") && label.contains(">")  )
			label="<HTML>"+label;
		
		setText(label);
		
		int col=table.findColumn(vodel.getValue());			
		String HTMLColor = ColorService.get().getHTMLColor(table.getTable(), col);
		// Columns with no assigned colour fall back to a darker action colour.
		if (HTMLColor==null)
			setForeground(ColorService.action.darker());
		else 
			setForeground(Color.decode(HTMLColor).darker());
		
	}

}
