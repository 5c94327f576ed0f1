/*
 * Builds the Publish menu by adding, in order, export, blog, screenshot and REST API items,
 * several of which are conditional. Export appears only on a DataEditorView, off Mac, for a
 * debugging account. The F7 full screenshot item is hidden on Mac, and the REST API item appears
 * only while the current page is a PickFilterPage. Each item's action runs in its actionPerformed
 * and uses services looked up at click time.
 */
package eye.page.stock;

import eye.client.connection.ClientConnectionService;
import eye.client.service.stock.EqClientAuthService;
import eye.service.AuthService;
import eye.service.ServiceEnv;
import eye.swing.S;
import eye.swing.SwingRenderingService;
import eye.swing.menu.EyeMenu;
import eye.swing.menu.EyeMenuItem;
import eye.swing.stock.DataEditorView;
import eye.swing.stock.HasAccountMenu;
import eye.util.EncryptUtil;
import eye.util.FileUtil;
import eye.util.swing.ClipboardUtil;
import eye.util.swing.ScreenshotUtil;
import eye.vodel.page.Env;

import java.awt.event.ActionEvent;

public class PublishMenu extends HasAccountMenu {

	public PublishMenu() {
		super("Publish");
		createPublish();
		createWriteBlog();
		createScreenshots();
		createRestAPI();
	}

	/**
	 *  Create the Exporter menu item 
	 *  Only in debugger mode
	 */
	protected void createPublish() {
		// All three conditions must hold; otherwise no Export item is created.
		if (getPageView() instanceof DataEditorView
				&& !FileUtil.isMac()
				&& EqClientAuthService.get()
						.isDebuggingAccount()) {
			new EyeMenuItem("Export", null, this) {
				public void actionPerformed(ActionEvent e) {
					PublishMenu.this.getPageView().createExporter().export(PublishMenu.this.getPageView());
				}
			};
		}

	}

	/** create menu option to paste rest API url to clipboard */
	protected void createRestAPI() {
		if (Env.getPage() instanceof PickFilterPage) {
			
			add(new EyeMenuItem("Publish for Rest API", this) {
				public void actionPerformed(ActionEvent e) {

					Long id = Env.getPage().getRecordId();	
					// An unsaved screener has no id, so the user is told to save it and no URL is
					// built.
					if (id == null) {
						ServiceEnv.report("Screener must be saved");
						return;
					}
					assert id != null : "Screener must be saved";
					// The screener key is the record id, a '#' and the record type name.
					String key = id + "#" + Env.getPage().getRecordType().name();
					// The user name and password are joined with '#' and encrypted just like the
					// screener key, and both values go into the URL query.
					String userKey = AuthService.get().getUserName() + "#" + AuthService.get().getPassword();
					String encUserKey = EncryptUtil.encrypt(userKey);
					String encScreenerKey = EncryptUtil.encrypt(key);
					// The URL is the connection address followed by the RestControl/get path with
					// the key and screener values, date=today and metadata=false.
					String url = ClientConnectionService.get().getAddress()
							+ "RestControl/get?" + "key=" + encUserKey + "&screener=" + encScreenerKey
							+ "&date=today&metadata=false";
					ClipboardUtil.copyToClipboard(url);	
					String msg = "<HTML> The URL used to access your stock screener has been pasted to your clipboard."
							+ " Use date=today to get the most recent data, otherwise dates must be in the 2000-1-21 format.";
					ServiceEnv.report(msg);
				}
			});

		}
	}

	protected void createScreenshots() {
		if (!(FileUtil.isMac())) {
			new EyeMenuItem("Screenshot", "F7", this) {
				public void actionPerformed(ActionEvent e) {
					SwingRenderingService.get().createPageScreenshot();
				}

			};
		}
		// Screenshots only the active docker frame; unlike the F7 item, it is also created on Mac.
		new EyeMenuItem("Screenshot Tab", "F8", this) {
			public void actionPerformed(ActionEvent e) {
				S.docker.getActiveFrame().callScreenshot();
			}
		}.setToolTipText("Screenshot single tab");

		// Each option sets the shared screenshotOptions on SwingRenderingService, and setting it
		// to null means original size.
		EyeMenu m = new EyeMenu("Screenshot Options");
		new EyeMenuItem("Use Original size", m) {
			public void actionPerformed(ActionEvent e) {
				SwingRenderingService.get().screenshotOptions = null;
			}
		};
		new EyeMenuItem("Use Blog Size(900px width)", m) {
			public void actionPerformed(ActionEvent e) {
				SwingRenderingService.get().screenshotOptions = ScreenshotUtil.Options.blog;
			}
		};
		new EyeMenuItem("Use Medium Size(600px width)", m) {
			public void actionPerformed(ActionEvent e) {
				SwingRenderingService.get().screenshotOptions = ScreenshotUtil.Options.medium;
			}
		};
		new EyeMenuItem("Use Small Size(400px width)", m) {
			public void actionPerformed(ActionEvent e) {
				SwingRenderingService.get().screenshotOptions = ScreenshotUtil.Options.small;
			}
		};
		add(m);
	}

	private void createWriteBlog() {
		new EyeMenuItem("Write a blog post", null, this) {
			public void actionPerformed(ActionEvent e) {
				// Logs in to the website and goes to the new post page path.
				ClientConnectionService.get()
						.websiteLogin("wp-admin/post-new.php");
			}
		};

	}

}
