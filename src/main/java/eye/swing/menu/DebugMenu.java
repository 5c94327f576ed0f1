/*
 * Builds the developer "Debug" menu, whose items reload or restyle the page view, resize the main
 * frame, flip static debugging flags on other classes, launch tests and diagnostics, and save
 * editor records to another server. Some items appear only for the page that `Env` reports when
 * the menu is built: portfolio pages get trade import and export, labels containing "Operator 101"
 * get example regeneration, pick-filter and formula pages get a "Save to other" submenu, and
 * pick-filter or stock-pick pages get the results-inset toggle. Each item is an anonymous
 * `EyeMenuItem` whose constructor adds it to the menu passed in. Flags flipped here are static, so
 * they change the whole client until toggled back.
 */
package eye.swing.menu;

import eye.client.batch.capture.CaptureClientJob;
import eye.client.connection.ClientConnectionService;
import eye.client.service.wizard.DataSmokeTestService;
import eye.client.service.wizard.SmokeTestBase;
import eye.client.service.wizard.TipRotatorPanel;
import eye.client.service.wizard.TipRotatorService;
import eye.client.service.wizard.UISmokeTestService;
import eye.page.folio.PortfolioPage;
import eye.page.stock.EditorDataService;
import eye.page.stock.EditorPage;
import eye.page.stock.FormulaPage;
import eye.page.stock.NavService;
import eye.page.stock.PickFilterPage;
import eye.page.stock.PickFilterSummaryVodel;
import eye.page.stock.StockPickPage;
import eye.service.AuthService;
import eye.service.ServiceEnv;
import eye.service.ServiceUtil;
import eye.service.integration.IBService;
import eye.service.integration.SimBrokerageService;
import eye.simclient.ImportOrdersForTsv;
import eye.swing.EyeDialog;
import eye.swing.LazyAction;
import eye.swing.PageView;
import eye.swing.PageWorker;
import eye.swing.S;
import eye.swing.Sizes;
import eye.swing.Styles;
import eye.swing.common.graph.TimeChartView;
import eye.swing.widget.EyePanel;
import eye.transfer.EyeRecord;
import eye.transfer.HttpConnectionService;
import eye.util.ExceptionUtil;
import eye.util.MemoryUtil;
import eye.util.logging.Log;
import eye.util.swing.ImageUtil;
import eye.vodel.page.Env;
import eye.vodel.term.TermVodel;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.JComponent;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DebugMenu extends EyeMenu {
	IBService ib;
	static int mod = 2;

	/**
	 * The page checks below run once, here, so the menu reflects the page shown when it was built;
	 * `pageView` is captured by the reload items.
	 */
	public DebugMenu(final PageView pageView) {
		super("Debug");
		setMnemonic('d');
		new EyeMenuItem("reload", this) {
			@Override
			public void actionPerformed(ActionEvent e) {
				pageView.reload(false);
			}
		}.setMnemonic('r');
		new EyeMenuItem("Clear Services and Reload", this) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Differs from the plain reload only in passing true instead of false.
				pageView.reload(true);
			}
		}.setMnemonic('c');

		add(new EyeMenuItem("Restyle", this) {
			public void actionPerformed(ActionEvent e) {
				try {

					// Styles are re-initialised before the reload so the rebuilt view picks them
					// up; any exception is wrapped and rethrown unchecked because
					// `actionPerformed` cannot declare checked exceptions.
					Styles.init();
					pageView.reload(false);
				} catch (Exception e1) {
					throw ExceptionUtil.wrap(e1);
				}
			}
		});
		EyeMenu menu = new EyeMenu("Resize");
		add(menu);

		new EyeMenuItem("Resize for video", menu) {

			@Override
			public void actionPerformed(ActionEvent e) {
				S.frame.setSize(new Dimension(1280, 720));
			}
		};
		new EyeMenuItem("Resize for default", menu) {

			@Override
			public void actionPerformed(ActionEvent e) {
				S.frame.setSize(new Dimension(Sizes.PAGE_WIDTH, Sizes.PAGE_HEIGHT));
			}
		};
		new EyeMenuItem("Report Size", menu) {

			@Override
			public void actionPerformed(ActionEvent e) {
				ServiceEnv.report("width:" + S.frame.getWidth() + "Height:" + S.frame.getHeight());
			}
		};

		if (Env.getPage() instanceof PortfolioPage) {

			new EyeMenuItem("import eye trades", this) {
				@Override
				public void actionPerformed(ActionEvent e) {
					ImportOrdersForTsv.importTrades();

				}
			};

			new EyeMenuItem("export trades", this) {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Checked again at click time because the page may have changed since this
					// menu was built.
					if (!(Env.getPage() instanceof PortfolioPage)) {
						ServiceEnv.report("Must do export from portfolio page");
						return;
					}
					ImportOrdersForTsv.exportTrades();
				}
			};
		}

		// The label must be non-null, since `contains` is called on it.
		String label = Env.getPage().getLabel();
		assert label != null;
		if (label.contains("Operator 101")) {
			new EyeMenuItem("Regenerate example", this) {
				@Override
				public void actionPerformed(ActionEvent ev) {
					regenExample();

				}
			};
		}
		add(new EyeMenuItem("Toggle HTML prettyPrint", this) {
			@Override
			public void actionPerformed(ActionEvent ev) {
				try {
					TermVodel.USE_HTML_PRETTY_PRINT = !TermVodel.USE_HTML_PRETTY_PRINT;
				} catch (Throwable e) {
					Env.getRenderingService().report(e);
				}

			}
		});
		this.addSeparator();
		new EyeMenuItem("Toggle Super Admin", this) {
			@Override
			public void actionPerformed(ActionEvent ev) {
				// Flips the flag on the shared `AuthService` instance, then asks `NavService` to
				// update and show the new state.
				AuthService.get().superAdminMode = !AuthService.get().superAdminMode;
				NavService.get().updateWithNotify(
						"Super Admin mode is now " + AuthService.get().superAdminMode);

			}
		};
		this.addSeparator();
		new EyeMenuItem("Capture Backtest", this) {
			@Override
			public void actionPerformed(ActionEvent ev) {
				ImageUtil.clear();
				new CaptureClientJob().debug();
			}
		};
		this.addSeparator();
		// `saveToServer` casts the current page to `EditorPage` and saves through
		// `EditorDataService`, so the submenu is only offered on these pages.
		if (Env.getPage() instanceof PickFilterPage || Env.getPage() instanceof FormulaPage) {
			saveToOtherServer();
		}

		new EyeMenuItem("Test Messages", null, this) {
			@Override
			public void actionPerformed(ActionEvent ev) {
				TestMessages.test();
			}
		};
		new EyeMenuItem("Current code being tested", "F2", this) {
			public void actionPerformed(ActionEvent ev) {
				// The event-thread warning is switched off only around `currentCode` and the next
				// wait check is suppressed, because that code may make blocking calls from the
				// menu's thread.
				HttpConnectionService.SUPRESS_EVENT_THREAD_WARNING = true;
				ServiceUtil.suppressNextWaitCheck();
				currentCode();
				HttpConnectionService.SUPRESS_EVENT_THREAD_WARNING = false;
			}
		};

		this.addSeparator();

		new EyeMenuItem("report on server status", this) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The status fetch and the report both run inside the worker's `doInBackground`,
				// not directly in the listener.
				new PageWorker() {
					String results;

					@Override
					protected void doInBackground() {
						results = ClientConnectionService.get().getHtml("AdminControl/checkStatus");
						ServiceEnv.report(results);

					}
				};

			}
		};
		final EyeMenuItem reportMemoryItem = new EyeMenuItem("report memory", this) {
			@Override
			public void actionPerformed(ActionEvent ev) {
				// `System.gc` is only a request. Looping until the weakly held object is cleared
				// gives evidence that a collection actually ran, so the report shows memory after
				// garbage is freed.
				Object key = new Object();
				final WeakReference ref = new WeakReference(key);
				key = null;
				// force collection until the weakly held object is gone
				while (ref.get() != null) {
					System.gc();
				}
				// Two versions of the same report are built: `<br>` breaks for the HTML dialog and
				// newlines for the log.
				final String accum = MemoryUtil.memoryReport("<br>");
				final String loggedReport = MemoryUtil.memoryReport("\n ");

				Log.info(loggedReport);
				// The HTML report is shown through a `LazyAction` constructed with 1000. It is
				// prefixed with `<HTML>` so the `<br>` breaks render.
				new LazyAction(1000) {

					@Override
					public void run() {

						ServiceEnv.report("<HTML>" + accum.toString());

					}
				};

			}
		};
		this.addSeparator();

		new EyeMenuItem("Launch UI Test", this) {
			public void actionPerformed(ActionEvent event) {
				SmokeTestBase.launch(UISmokeTestService.class);

			};
		};
		new EyeMenuItem("Launch Data Test", this) {
			public void actionPerformed(ActionEvent event) {
				SmokeTestBase.launch(DataSmokeTestService.class);

			};
		};

		add(new EyeMenuItem("Connect to IB(username in clipboard,password standard)",
				this) {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Puts a fixed username on the system clipboard for pasting into the login,
					// then reconnects only if the service reports it is ready; otherwise it only
					// logs.
					StringSelection s = new StringSelection(
							"demo_user");
					Toolkit.getDefaultToolkit().getSystemClipboard()
							.setContents(s, null);

					IBService service = IBService.get();
					Log.config("start ib", "brokerage");
					if (service.isReady()) {
						Log.config("IB connect again", "brokerage");
						service.connect();
					} else {
						Log.config("IB is not started", "brokerage");
					}

				} catch (Throwable e1) {
					Env.getRenderingService().report(e1);
				}

			}
		});
		this.addSeparator();
		new EyeMenuItem("Add Memory Monitor", this) {
			@Override
			public void actionPerformed(ActionEvent ev) {
				MemoryUtil.addMemoryMonitor(5 * 60 * 1000);
			}
		};

		// The item was already added by its constructor; adding it again moves it here, below "Add
		// Memory Monitor", because a Swing component has only one parent.
		add(reportMemoryItem);

		this.addSeparator();
		EyeMenu staleTabMenu = new EyeMenu("For weird tab update bug");

		add(staleTabMenu);
		new EyeMenuItem("Refresh Frame", staleTabMenu) {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Marks the frame's layout as invalid.
				S.frame.invalidate();
			}
		};

		new EyeMenuItem(
				"Togle Market is closed (for testing, goes from null-> true->false->null)",
				this) {

			public void actionPerformed(ActionEvent e) {

				// Cycles through three states, where null means no override. Clicks go null → true
				// (open), true → false (closed), and false → null (removed). The null check comes
				// first, so the `== true` unboxing never meets null.
				if (SimBrokerageService.OVERRIDE_MARKET_IS_OPEN == null) {
					SimBrokerageService.OVERRIDE_MARKET_IS_OPEN = true;
					Env.report("Market Override set to open");
				} else if (SimBrokerageService.OVERRIDE_MARKET_IS_OPEN == true) {
					SimBrokerageService.OVERRIDE_MARKET_IS_OPEN = false;
					Env.report("Market Override set to closed");
				} else {
					SimBrokerageService.OVERRIDE_MARKET_IS_OPEN = null;
					Env.report("Market Override removed");
				}

			};
		};

		if ((Env.getPage() instanceof PickFilterPage)
				|| (Env.getPage() instanceof StockPickPage)) {
			new EyeMenuItem("Toggle Results Inset Menu", this) {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Static flag, so it affects every `TimeChartView` until toggled again.
					TimeChartView.SUPRESS_LOWER_PANEL = !TimeChartView.SUPRESS_LOWER_PANEL;
					Env.report("Supress lower panel is now :"
							+ TimeChartView.SUPRESS_LOWER_PANEL);
				}
			};
		}

	}

	/**
	 * Closes any running `TipRotatorService` first, then shows a fresh `TipRotatorPanel` in a
	 * 500×220 dialog whose `run` always returns true.
	 */
	private static void currentCode() {
		ServiceUtil.ensureClosed(TipRotatorService.class);
		final TipRotatorPanel panel = new TipRotatorPanel();

		new EyeDialog(500, 220) {

			@Override
			protected JComponent createContent() {
				return new EyePanel((EyePanel) panel);
			}

			@Override
			protected boolean run() {
				return true;
			}

		}.display();

	}

	/**
	 * Adds a submenu of four items that combine new copy versus update with the production or
	 * testing base URL. The submenu is added to this menu only after its items are attached.
	 */
	protected void saveToOtherServer() {
		EyeMenu otherMenu = new EyeMenu("Save to other");
		new EyeMenuItem("Save New Copy to Production", null, otherMenu) {

			@Override
			public void actionPerformed(ActionEvent e) {
				saveToServer("https://server.example/tow/prod/", true);

			}

		};
		new EyeMenuItem("Update to  Production", null, otherMenu) {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveToServer("https://server.example/tow/prod/", false);

			}
		};
		new EyeMenuItem("Save New Copy to Testing", null, otherMenu) {

			@Override
			public void actionPerformed(ActionEvent e) {
				saveToServer("https://server.example/tow/testing/", true);

			}

		};
		new EyeMenuItem("Update to Testing", null, otherMenu) {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveToServer("https://server.example/tow/testing/", false);

			}
		};
		add(otherMenu);
	}

	/**
	 * Temporarily points `ClientConnectionService` at another server to save the current editor
	 * record there. With `asNew`, the id is stripped so the save creates a new record. The
	 * `finally` block always restores the previous `PLAY_URL`, even if the save throws.
	 */
	protected void saveToServer(String url, boolean asNew) {
		EditorPage page = (EditorPage)Env.getPage();
		String oldUrl = ClientConnectionService.PLAY_URL;
		long oldId = 0;
		try {
			HttpConnectionService.SUPRESS_EVENT_THREAD_WARNING = true;
			EyeRecord rec = EditorDataService.get().createUpdateRecord();
			if (asNew) {
				// Defaults to 0 when the record has no id, in which case no id is restored later.
				oldId = rec.get("id", 0l);
				rec.remove("id");
			}
			ClientConnectionService.resetUrl(url);
			EditorDataService.get().doSave(rec);

			Env.report("Saved " + page.getLabel());
		} finally {
			ClientConnectionService.resetUrl(oldUrl);
			// Example: a page on record 42 saved with `asNew` has oldId 42, sends a record without
			// an id, then puts 42 back on the page so it still refers to the local record, not the
			// remote copy.
			if (oldId > 0) {
				page.setRecordId(oldId);
			}
		}

	}

	/**
	 * Rewrites the filter summary's HTML description so it holds one example table containing the
	 * pretty-printed current filter.
	 */
	private void regenExample() {
		PickFilterPage page = (PickFilterPage)Env.getPage();
		String html = ((PickFilterSummaryVodel) page.summary).description
				.getValue();
		// The description is parsed as HTML; at most one table is expected. The existing table is
		// reused, or a white one is appended to the body.
		Document doc = Jsoup.parse(html);
		Elements table = doc.getElementsByTag("table");
		assert table.size() < 2;
		Elements row = null;
		Element t = null;
		if (table.size() > 0) {
			t = table.first();

		} else {
			t = doc.body().appendElement("table").attr("bgcolor", "white");
		}

		// Pretty printing is switched on around `toPrettyString` and switched off again
		// afterwards.
		TermVodel.USE_HTML_PRETTY_PRINT = true;

		t.addClass("example");
		t.attr("style",
				"background:#fafafa;padding:3px;" + "border:1px solid #cccccc");
		t.html("<tr><td>" + Env.require("filter").toPrettyString() + "</tr></td>");
		// Only the body's inner HTML is written back, so the parser's added `html` and `head`
		// wrappers are not stored in the description.
		html = doc.body().html();
		((PickFilterSummaryVodel) page.summary).description
				.setValue(html, true);

		TermVodel.USE_HTML_PRETTY_PRINT = false;

	}

}
