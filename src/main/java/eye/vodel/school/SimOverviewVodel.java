/*
 * Holds one table vodel named sim-overview. setupMock builds a local EyeTable with seven column
 * names and three sample rows.
 */
package eye.vodel.school;

import eye.transfer.EyeTable;
import eye.vodel.Vodel;
import eye.vodel.common.TableVodel;

public class SimOverviewVodel extends Vodel {
	  
	public TableVodel homeworks;
	
	
	
	public SimOverviewVodel() {	
		homeworks = add(new TableVodel("sim-overview"));
	}
		
	public void setupMock() {
		// The table lives only in this method's local variable.
		final EyeTable table = new EyeTable();
		table.addColumnNames("student id", "label", "last login",  " total returns", "Number of Trades", "Max Draw Down", 
				"Assuming I knew how to calculate it:Score");
		table.addRow("id-1", "Sam Slacker", "1/1/2018", "3%", "3", "-10%", "?");
		table.addRow("id-2", "Average Amy",  "2/3/2018", "5%", "-10%", "10", "?");
		table.addRow("id-3", "Gabby Gambler", "2/4/2018", "20%", "-20%", "?");
			
	
	}
	
				
}
