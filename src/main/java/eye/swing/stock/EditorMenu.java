/*
 * Builds the "Editor" menu: clone items, an "Edit term" submenu of term actions, Undo, the plot
 * toggle, New Tab and three entries that open pages in the browser. Enabling works through
 * listeners. When this menu opens, the submenu is enabled only if T.getView() is non-null, and
 * each SingleTermAction in it is enabled by its isActive(). When the menu closes or is cancelled,
 * everything is re-enabled. Opening the submenu itself also calls enableAllEditActions.
 */
package eye.swing.stock;

import eye.swing.menu.EyeMenu;
import eye.swing.menu.EyeMenuItem;
import eye.swing.term.EditorInsertMenu;
import eye.swing.term.widget.SingleTermAction;
import eye.swing.term.widget.T;
import eye.swing.term.widget.TermAction;
import eye.util.swing.BrowserUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * "Editor" menu. The menu that refers to the term editor.
 */
@SuppressWarnings("serial")
public class EditorMenu extends EyeMenu implements MenuListener {

	/**
	 * Kept as a field because the listeners walk its components to set their enabled state.
	 */
	EyeMenu edit;

	/**
	 * Creates an "Editor" menu that fits into the MenuBar.
	 * 
	 * @param pageView
	 *            The pageView that the menu refers to.
	 */
	public EditorMenu(final EditorView pageView) {
		super("Editor");
		assert
		pageView != null;

		// Adds the clone items to the top menu, with null as the second argument.
		TermAction.addCloneObjects(this, null);
		
		edit = new EyeMenu("Edit term");
		this.add(edit);
		
		new TermAction.AddArgAction().addToMenu(edit);
		new TermAction.AddClauseAction().addToMenu(edit);
		
		edit.addSeparator();
		new TermAction.CutAction().addToMenu(edit);
		new TermAction.CopyAction().addToMenu(edit);
		new TermAction.PasteAction().addToMenu(edit);		
		new TermAction.DeleteAction().addToMenu(edit);
		
		edit.addSeparator();
		new TermAction.DisableAction().addToMenu(edit);
		new TermAction.SetToolTipAction().addToMenu(edit);	
		new TermAction.ClearClipboardAction().addToMenu(edit);
		
		edit.addSeparator();

		EditorInsertMenu insertMenu = new EditorInsertMenu();
		
		edit.add(insertMenu);
		// Added to the top menu, not the submenu, bound to control Z, and delegates to the page
		// view's undo.
		new EyeMenuItem("Undo", "control Z", this) {
			@Override
			public void actionPerformed(ActionEvent e) {
				pageView.undo();
			}
		};	
		
		edit.addSeparator();
		new TermAction.AddNameAction().addToMenu(edit);
		new TermAction.AddNamePlottedAction().addToMenu(edit);
		new TermAction.SaveMacroAction().addToMenu(edit);
		
		new TermAction.TearOffVarAction().addToMenu(edit);
		new TermAction.ExploreFormulaAction().addToMenu(edit);
		
		// Hooks up the listeners that drive the enabled state of the submenu and its items.
		handleEnabled();

		this.addSeparator();

		new TermAction.PlotToggleAction().addToMenu(this);
		
		// Bound to control T; opens a new variable tab in the page view.
		new EyeMenuItem("New Tab", "control T", this) {
		@Override
		public void actionPerformed(ActionEvent e) {
			pageView.createVarTab();
		}
	};

		this.addSeparator();
		
		// Opens a spreadsheet in the browser; it has no shortcut.
		new EyeMenuItem("<HTML>Browse FRED spreadsheet <br>(macro economic properties)", null, this) {
			@Override
			public void actionPerformed(ActionEvent e) {
				BrowserUtil.launch("https://docs.google.com/spreadsheets/d/example-spreadsheet-id/edit");
			}

		};
		// Bound to control alt f; opens a search site in the browser so a URL can be copied into
		// the editor.
		new EyeMenuItem("<HTML>Search for FRED properties <br>(paste URL into editor)", "control alt f", this) {
			@Override
			public void actionPerformed(ActionEvent e) {

		BrowserUtil.launch("https://fred.stlouisfed.org/");

			}
		};

		new EyeMenuItem("<HTML>Show list of special variables", null, this) {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				BrowserUtil.launch("https://server.example/wiki/QuickStart/scripting/special-variables");

			}
		};

	}

	@Override
	public void menuCanceled(MenuEvent e) {
		enableAllEditActions();
		
	}

	@Override
	public void menuDeselected(MenuEvent e) {
		enableAllEditActions();
		
	}

	@Override
	public void menuSelected(MenuEvent e) {
		// With no term view open, the whole submenu is disabled, although its items are still
		// updated below.
		boolean hasView = T.getView() != null;

		edit.setEnabled(hasView);
		
		
		// Only SingleTermAction components are adjusted; separators and other items keep their
		// current state.
		for (Component item: edit.getMenuComponents() ) {
			if (item instanceof SingleTermAction) {
				SingleTermAction sta = (SingleTermAction) item;
				boolean enabled = sta.isActive();
				sta.setEnabled(enabled);
			}
		}		
		
	}

	
	/**
	 * Resets the submenu and every SingleTermAction in it to enabled, undoing the checks made in
	 * menuSelected.
	 */
	protected void enableAllEditActions() {
		edit.setEnabled(true);
		
		for (Component item: edit.getMenuComponents() ) {
			if (item instanceof SingleTermAction)
				((SingleTermAction) item).setEnabled(true);
		}
		
	}

	protected void handleEnabled() {
		
		// This class listens to its own menu, and a separate listener is added to the submenu.
		this.addMenuListener(this);
		
		this.edit.addMenuListener(new MenuListener() {
			
			@Override
			public void menuSelected(MenuEvent arg0) {
				enableAllEditActions();
			}
			
			@Override
			public void menuDeselected(MenuEvent arg0) {
			}
			
			@Override
			public void menuCanceled(MenuEvent arg0) {
				enableAllEditActions();
			}
		});
		
	}
	
}
