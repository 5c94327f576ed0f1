/*
 * Demo page showing a date range vodel preset to fixed low and high dates.
 */
package eye.page.museum.vis;

import eye.vodel.common.DateRangeVodel;

import java.util.Date;

public class VisualsForDateRangePage extends VisualsPage {

	@Override
	public void createVodel() {
		DateRangeVodel vodel = new DateRangeVodel();
		// The deprecated Date(String) constructor reads these as month/day/year in local time.
		vodel.low.setValue(new Date("2/2/2005"), false);
		vodel.high.setValue(new Date("4/5/2006"), false);
		add(vodel);
	}
}
