/*
 * Admin section holding a read-only users table and a way to create an account from four lines of
 * text.
 */
package eye.page.stock;

import eye.util.DataEntryException;
import eye.vodel.Vodel;
import eye.vodel.common.TableVodel;

public class AdminVodel extends Vodel  {
	
	public TableVodel users;
	
	public AdminVodel() {
		setName("Admin");
		users = add(new TableVodel("users"));
		users.setReadOnly(true);
	}
	
	/**
	 * Needs exactly four newline-separated lines (name, label, description, password), each
	 * trimmed; three lines throw a DataEntryException reporting 3. A trailing newline after the
	 * fourth line is accepted, because split drops trailing empty strings.
	 */
	public void addAccount(String account) {
		String[] parts = account.split("\n");
		if (parts.length != 4) {
			throw new DataEntryException("<HTML>User records must have exactly 4 lines you have "+parts.length + ": "+
			                             "<br/>JaneSample<br/>Jane Sample <br/> Jane Sample's Account <br/>My Password</HTML>" );
		}
		String name = parts[0].trim();
		String label = parts[1].trim();
		String description = parts[2].trim();
		String password = parts[3].trim();
		AccountDataService.get().addAccount(name, label, description, password);
		
	}
}
