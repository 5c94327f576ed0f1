/*
 * Builds the File menu for account-backed page views, with save, open, new, reload, exit and, for
 * some views, save-as and restore-autosave. Each action looks up the current page's view through
 * getPageView when it is clicked, rather than using the view passed to the constructor. The
 * constructor adds the fixed items. doRenderWithData sets the mnemonic and, for pages the user is
 * not just browsing, appends Delete after the page data has arrived.
 */
package eye.swing.stock;

import eye.page.stock.HasAccountPage;
import eye.page.stock.NavService;
import eye.swing.LazyAction;
import eye.swing.S;
import eye.swing.menu.EyeMenuItem;
import eye.swing.pick.PickFilterView;
import eye.swing.pick.WatchlistView;
import eye.swing.strack.TradingModelView;
import eye.transfer.EyeType;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;
import eye.vodel.service.RenderingService;

import java.awt.event.ActionEvent;

public class EyeFileMenu extends HasAccountMenu {

	protected final String target;
	protected final String imageUrl;
	PageVodel testRestore;

	public EyeFileMenu(HasAccountView<?> vodel, EyeType type) {
		super("File");
		// Built from the enum constant's name, so EyeType.macro gives "macro.png".
		imageUrl = type.name() + ".png";
		target = type.label();
		createSave();
		// Save as is offered only for these four view kinds, because createSaveAs casts the page
		// view to EditorView.
		if (vodel instanceof TradingModelView || 
				vodel instanceof PickFilterView ||
				vodel instanceof FormulaView ||
				vodel instanceof WatchlistView) {
			createSaveAs();
		}
		createLoad();
		createNew();
		addSeparator();
		createReload();
		// Restore autosave is only meaningful for editor views.
		if (vodel instanceof EditorView<?>) {
			createRestore();
		}
		
		addSeparator();
		add(new EyeMenuItem("Exit") {
			@Override
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});
		addSeparator();
	}
	
	@Override
	public void doRenderWithData() {
		// Whether to add Delete depends on the loaded page's browsing flag, so the item is added
		// here instead of in the constructor.
		boolean imported = isImported();
		setMnemonic('f');
		if (!imported) {
			addSeparator();
			createDelete();
		}
	}

	protected void createDelete() {
		getPageView().createDeleteMenuItem(this);
	}
	
	protected void createLoad() {
		new EyeMenuItem("Open ", "control O", this) {
			public void actionPerformed(ActionEvent e) {
				// The explorer frame is shown at once and then shown again after a 300 ms delay
				// through LazyAction.
				EyeFileMenu.this.doOpen();
				new LazyAction(300) {
					public void run() {
						EyeFileMenu.this.doOpen();
					}
				};
			}
		};
	}

	protected void createNew() {
		new EyeMenuItem("New ", null, this) {
			public void actionPerformed(ActionEvent e) {
				// The callback runs only if the current page can be left. Loading with a null id
				// (cast to Long to pick that overload) starts a new, unsaved record.
				RenderingService.get().canLeavePage(() -> {
					Env.getPage().load((Long)null);
				});
			}
		};
	}

	protected void createSave() {
		new EyeMenuItem("Save ", "control S", this) {
			public void actionPerformed(ActionEvent e) {
				EyeFileMenu.this.getPageView().savePage();
			}
		};
	}

	protected void createSaveAs() {
		new EyeMenuItem("Save as ", "control alt S", this) {
			public void actionPerformed(ActionEvent e) {
				((EditorView<?>)EyeFileMenu.this.getPageView()).savePageAs();
			}
		};
	}
	
	/**
	 * Returns the page's browsing flag, and false for any page that is not a HasAccountPage.
	 */
	protected boolean isImported() {
		boolean imported = false;
		if (Env.getPage() instanceof HasAccountPage) {
			imported = ((HasAccountPage)Env.getPage()).browsing;
		}
		return imported;
	}

	private void createReload() {
		new EyeMenuItem("Reload ", "F5", this) {
			public void actionPerformed(ActionEvent e) {
				// Flags navigation data as stale before the reload, so NavService refreshes as
				// well as the page.
				NavService.get().needsUpdate = true;
				EyeFileMenu.this.getPageView().reload(false);
			}
		};
	}
	
	private void createRestore() {

		new EyeMenuItem("Restore autosave ", this) {
			public void actionPerformed(ActionEvent e) {
				new AutosaveDialog().display();
			}
		};

	}
	
	private void doOpen() {
		S.docker.showFrame(getPageView().home);
	}
}
