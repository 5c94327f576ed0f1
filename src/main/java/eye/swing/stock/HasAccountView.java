/*
 * Base Swing view for pages tied to a user account. It supplies the shared publish menu and a
 * toolbar (refresh and save, which subclasses can change, then help and log out), and runs save,
 * update, load and delete against Env's data service in server workers. Rendering first docks an
 * empty Explorer frame on the west side. Once NavService is ready, the frame is filled with the
 * navigation tree. Readiness and waitingFor tie this view to NavService unless the page reported
 * an error while loading.
 */
package eye.swing.stock;

import eye.client.yaml.HasAccountDataService;
import eye.page.stock.EyeRef;
import eye.page.stock.HasAccountPage;
import eye.page.stock.LoadTreeVodel;
import eye.page.stock.LoginPage;
import eye.page.stock.NavService;
import eye.page.stock.PublishMenu;
import eye.swing.EyeButton;
import eye.swing.LazyAction;
import eye.swing.PageView;
import eye.swing.RunningWorker;
import eye.swing.S;
import eye.swing.ServerWorker;
import eye.swing.Sizes;
import eye.swing.SwingRenderingService;
import eye.swing.menu.EqMenuBar;
import eye.swing.menu.EyeMenu;
import eye.swing.menu.EyeMenuItem;
import eye.swing.menu.EyePopupMenu;
import eye.swing.strack.EyeToolBar;
import eye.transfer.EyeType;
import eye.transfer.HttpConnectionService;
import eye.util.logging.Log;
import eye.util.swing.BrowserUtil;
import eye.util.swing.ImageUtil;
import eye.vodel.FieldVodel;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.page.Env;

import java.awt.event.ActionEvent;
import java.util.concurrent.Callable;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public abstract class HasAccountView<GPage extends HasAccountPage> extends PageView<GPage> {

	/**
	 * Logs out first, then queues the login page through Env.submit, so the new login runs after
	 * the logout call returns.
	 */
	public static void logout() {
		Env.get().logOut(true);
		Env.submit(new Runnable() {
			public void run() {
				new LoginPage().run();
			}
		});
	}

	/**
	 * Any change in any of the given fields saves the root view's page, not a page owned by the
	 * field.
	 */
	public static void saveOnChange(FieldVodel... vodels) {
		for (FieldVodel vodel : vodels) {
			vodel.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {
				@Override
				public void onVodelChange(ValueChangeEvent event) {
					((HasAccountView<?>)S.root).savePage();
				}
			});
		}
	}
	
    @Override
    public void addMenuBarItems(EqMenuBar menuBar) {
    	menuBar.add(new PublishMenu());
    }

    @Override
	public final void addToolBar(EyeToolBar toolBar) {
    	customizeToolBar(toolBar);
    	toolBar.add(createHelpButton());
    	toolBar.add(createLogOutButton());
		super.addToolBar(toolBar);
	}

	public void createDeleteMenuItem(EyeFileMenu menu) {
		new EyeMenuItem("Delete ", menu) {
			public void actionPerformed(ActionEvent e) {
				HasAccountView.this.deletePage();
			}
		};
	}

	public EditorPublisher createExporter() {
		return new EditorPublisher();
	}

	public void customizeToolBar(EyeToolBar toolBar) {
    	toolBar.split();
    	toolBar.add(createRefreshButton());
    	toolBar.add(createSaveButton());
    }

	/**
	 * Browsing pages are refused with a message. Otherwise the user must confirm. The warning flag
	 * is set right before delete, which runs on the calling thread rather than in a worker.
	 */
	public final void deletePage() {
		if (Env.getPage().browsing) {
			SwingRenderingService.get().report("You cannot delete this page");
		} else {
			if (SwingRenderingService.get().confirmDialog("Boo hoo", "Are you sure you want to delete me?")) {
				HttpConnectionService.SUPRESS_EVENT_THREAD_WARNING = true;
				Env.getDataService().delete();
			}
		}
	}
	
	public void goForward(EyeRef page) {
		NavService.get().goForward(page);
	}

	@Override
	public void launch(String url) {
		new AccountLauncher().launch(url);
	}

	public void loadPage() {
		loadPage(((HasAccountPage)vodel).getRecordType());
	}
	
	/**
	 * When a tree node is chosen, its id is loaded in a background ServerWorker, and onLoad
	 * returns true right after starting that worker.
	 */
	public void loadPage(EyeType type) {
		new PageLoadDialog(type) {
			@Override
			protected boolean onLoad(LoadTreeVodel.LoadNode selected) {
				HasAccountView.this.doWaitingForServer(new ServerWorker() {
					@Override
					protected void doInBackground() {
						Env.getPage().load(selected.id);
					}

					@Override
					protected void done() {
					}
				});
				return true;
			}
		}.display();
	}

	public void refreshResults() {
		getPageView().updatePage(true);
	}

	public void savePage() {
		// shouldStart(true) gates the save. The save itself runs in a RunningWorker so the server
		// call happens off the calling thread.
		if(shouldStart(true)) {
			doWaitingForServer(new RunningWorker(new Runnable() {
				@Override
				public void run() {
					((HasAccountDataService)Env.getDataService()).save();
				}
			}));
		}
	}

	@Override
	public void updatePage(boolean force) {
		if (shouldStart(force)) {
			doWaitingForServer(new ServerWorker() {
				@Override
				protected void doInBackground() {
					HasAccountDataService d = (HasAccountDataService) Env.getDataService();
					Log.config("Startuping update", "server.update");
					// The worker's realWorker is passed on so the data service's update runs with
					// it.
					d.update(realWorker);
				}
			});
		}
	}

	protected EyeButton createLogOutButton() {
		ImageIcon icon = ImageUtil.getScaledIcon("lib/images/Log-Out-icon.png", 20, 20);
		return new EyeButton(icon, "Log Out") {
			public void actionPerformed(ActionEvent e) {
				HasAccountView.logout();
			}
		};
	}

	protected EyeButton createRefreshButton() {
		EyeButton button = new EyeButton() {

			public void actionPerformed(ActionEvent e) {
				HasAccountView.this.updatePage(true);
			}
		};
		ImageIcon icon = ImageUtil.getScaledIcon("lib/images/run-icon.png", 40, 40);
		button.setToolTipText("Refresh results (Ctrl-R)");
		button.setIcon(icon);
		button.setBorder(null);
		return button;
	}

	protected EyeButton createSaveButton() {
		EyeButton button = new EyeButton() {

			public void actionPerformed(ActionEvent e) {
				HasAccountView.this.savePage();
			}
		};
		ImageIcon icon = ImageUtil.getScaledIcon("Save-icon.png", 20, 20);

		button.setToolTipText("Save (Ctrl S)");
		button.setIcon(icon);
		return button;
	}

	protected void doRenderBeforeData() {
		// The Explorer frame is created empty here. createHome fills it later, once navigation
		// data is available.
		S.root.home = S.docker.west("Explorer",
				"explorer", null, Sizes.getFrameWidth(.9, 1000));
		S.root.home.removeScroller();
	}

	protected void doRenderWithData() {
		createHome();
	}

	@Override
	protected boolean isAllDataReady() {
		// A page that failed to load counts as ready without waiting for NavService, which
		// otherwise might never become ready for it.
		return super.isAllDataReady() && 
				(((HasAccountPage)vodel).errorOnLoad ||
				NavService.get().isReady());
	}

	@Override
	protected void waitingFor() {
		super.waitingFor();
		// NavService is started only for pages that loaded without error, matching isAllDataReady.
		if (!((HasAccountPage)vodel).errorOnLoad) {
			NavService.get().ready();
		}
	}

	private EyeButton createHelpButton() {
		EyeButton button = new EyeButton() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Showing help is deferred through LazyAction instead of running inside the click
				// handler.
				new LazyAction() {
					@Override
					public void run() {
						S.docker.showHelp();
					}
				};
			}
		};
		EyePopupMenu pulldown = new EyePopupMenu();
		EyeMenu quickStart = new EyeMenu("Quick Start");
		
		quickstartLaunch(quickStart, "Stock Screeners", "StockScreenerQuickStartOverview");
		quickstartLaunch(quickStart, "Watchlists", "WatchlistQuickStartOverview");
		quickstartLaunch(quickStart, "Trading Models", "TradingModelsQuickStartOverview");
		quickstartLaunch(quickStart, "Formulas", "FormulaQuickStartOverview");

		pulldown.add(quickStart);
		pulldown.add(new EyeMenuItem("Videos") {
			@Override
			public void actionPerformed(ActionEvent e) {
				BrowserUtil.launch("https://www.youtube.com/playlist?list=PLAYLIST_ID");
			}
		});
		button.setPulldown(pulldown);
		ImageIcon icon = ImageUtil.getScaledIcon("info.png", 20, 20);
		// The pulldown opens when the button is held down, as the tooltip says.
		button.setToolTipText("<HTML>Help (F1)<br><i> Hold down for more options");
		button.setIcon(icon);
		return button;
	}  

	private void createHome() {
		// Nothing is installed for a page with a load error, so the Explorer frame stays empty.
		if (!((HasAccountPage)vodel).errorOnLoad) {
			S.root.home.setDelayedContent(new Runnable() {
				public void run() {
					// Queued on NavService so the tree is built only once references exist. The
					// assertions check it runs on the event thread with at least one ref.
					NavService.get().addPending(new Runnable() {
						public void run() {
							assert SwingUtilities.isEventDispatchThread();
							assert NavService.get().isReady();
							assert NavService.get().refs.size() > 0;

							final NavTreeView view = (NavTreeView) HasAccountView.this.ensureWidget(NavService.get().ensureHome());
							
							// The navigation frame is left out of exports.
							S.root.home.includedInExport = false;
							S.root.home.setContentPane(view);
							// Focus target is computed when asked, returning the search box's text
							// field of this tree view.
							S.root.home.defaultFocus = new Callable<JComponent>() {
								@Override
								public JComponent call() throws Exception {
									return view.searchBox.getTextField();
								}
								
							};
						}
					});
				}
			});
		}
	}

	/**
	 * Adds an item to the given menu that opens the named wiki page.
	 */
	private void quickstartLaunch(EyeMenu pulldown, final String name, final String url) {
		new EyeMenuItem(name, pulldown) {
			@Override
			public void actionPerformed(ActionEvent e) {
				BrowserUtil.launchWiki(url);
			}
		};
	}

}
