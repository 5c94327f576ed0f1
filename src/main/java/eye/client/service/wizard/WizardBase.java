package eye.client.service.wizard;

import com.jidesoft.dialog.ButtonPanel;

import eye.client.service.stock.EqClientAuthService;
import eye.service.EyeService;
import eye.swing.EyeButton;
import eye.swing.EyeDialog;
import eye.swing.EyeGlobalEventListener;
import eye.swing.Sizes;
import eye.swing.common.graph.FxWebView;
import eye.swing.widget.MigPanel;
import eye.transfer.FetchService;
import eye.util.BooleanUtil;
import eye.util.NumberUtil;
import eye.util.StringUtil;
import eye.util.UserException;
import eye.util.collection.ListUtil;
import eye.util.logging.Log;
import eye.util.swing.BrowserUtil;
import eye.vodel.page.Env;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Base for step-by-step wizards whose steps are read from a Google
 * document exported as html.
 */

public abstract class WizardBase extends EyeService {
	public String url;
	public int index = 0;
	protected List<WizardData> data = new ArrayList();
	protected WizardBase.WizardDialog curDialog;
	public String sourceUrl;
	public HashMap<String, String> replacements;
	public class WizardData {
		public String ownHtml;
		public String section;
		public String name;
		public String prefix;
		public String html = null;

		public void normalize() {
			if (html != null) {
				return;
			}
			html = computeHtml(this);
			for (Map.Entry<String, String> entry : replacements.entrySet()) {
				if (html.contains(entry.getKey())) {
					html = html.replace(entry.getKey(), entry.getValue());
				}
			}

			html = Jsoup.parse(html).html();
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public String computeHtml(WizardData wd) {
		return wd.prefix + wd.ownHtml;
	}

	private static String HTML_STYLE;

	public WizardBase() {
		HTML_STYLE = Sizes.getScaledHTMLHeadPrefix() +
				"</head><body style='padding-right:20px'>";
	}

	public void setupData(String url) {
		this.url = url;

		FetchService.get().USE_UTF_FOR_NEXT_REQUEST = true;
		String raw = FetchService.get().get(url);
		Document doc = Jsoup.parse(raw);
		doc.select("script, iframe, frame, frameset, object, embed, applet").remove();
		for (Element e : doc.getAllElements()) {
			if (!e.tagName().contentEquals("img")) {
				e.removeAttr("style");
			}
			removeScriptAttributes(e);
		}
		boolean useOnly = includeExtraTests(doc);
		if (useOnly) {
			// don't add other tests
			return;
		}
		Elements elements = doc.getElementsByTag("h2");

		for (Element h : elements) {
			// header starts a section
			Element nextSib = h.nextElementSibling();
			String pre = HTML_STYLE + "<h2>" + h.text();
			int smokeStep = 0;

			while (nextSib != null && !nextSib.tagName().contentEquals("h2")) {

				// typical test step.
				if (nextSib.tagName().contentEquals("ol")) {
					// numbered items become flat list within a section
					// unnumbered items are bound to previous numbered item
					for (Element li : nextSib.children()) {
						if (isItemConsumed(li)) {
							// just add it
							WizardData p = getLastData();
							StringBuilder sb = new StringBuilder();
							p.prefix = sb.append(p.prefix).append(
									li.html()).toString();
							continue;
						}

						StringBuilder sb = new StringBuilder();
						sb.append(pre);
						sb.append(emitStep(++smokeStep));

						WizardData wd = new WizardData();
						wd.section = h.text();
						wd.name = wd.section + " " + smokeStep + ":" + li.text();
						wd.ownHtml = li.html();
						wd.prefix = sb.toString();
						data.add(wd);
						sb.setLength(0);
					}

					// check for additional ols
					int level;
					String abc = null;
					Element x = nextSib.nextElementSibling();
					int stepLetter = 0;
					while (x != null && x.tagName().contentEquals("ol")) {
						// determine level from class name
						level = getLevel(x);
						if (level == 0) {
							break;
						}

						switch (level) {
						case 1:
							for (Element li : x.children()) {
								if (isItemConsumed(li)) {
									// just add it
									WizardData p = getLastData();
									StringBuilder sb = new StringBuilder();
									// emit a newline since we aren't repeating
									// section
									p.ownHtml = sb
											.append(p.ownHtml)
											.append("<br>")
											.append(li.html()).toString();
									continue;

								}
								if (abc == null) {
									WizardData p = data.remove(data.size() - 1);
									abc = "<br>" + p.ownHtml + "<br><hr>";
								}
								// add numbered smoke steps underneath
								// last item of parent
								StringBuilder sb = new StringBuilder();
								sb.append(pre);
								String step = smokeStep + "."
										+ (++stepLetter);
								sb.append(emitStep(step));
								sb.append(abc);
								WizardData wd = new WizardData();
								wd.section = h.text();
								wd.name = wd.section + " " + step + ":"
										+ li.text();
								wd.prefix = sb.toString();
								wd.ownHtml = li.html();
								sb.setLength(0);
								data.add(wd);
							}
							break;
						default: // nested OL
							StringBuilder sb = new StringBuilder();
							sb.append("<ol>");
							for (Element li : x.children()) {
								if (isItemConsumed(li)) {
									// close the ol
									sb.append("</ol>");
									sb.append(li.html());
									sb.append("<ol>");
									continue;
								}
								sb.append(li.outerHtml());
							}
							sb.append("</ol>");
							WizardData p = getLastData();
							StringBuilder sb2 = new StringBuilder();

							p.ownHtml = sb2.append(p.ownHtml).append(sb)
									.toString();
						}
						nextSib = x;
						x = x.nextElementSibling();
					}
				}
				nextSib = nextSib.nextElementSibling();
			}
		}
		// assure no duplicates
		ListUtil.assertNoDuplicates("data list",data);

		for (WizardData wd : data) {
			wd.normalize();
		}
	}
	
	String emitStep(Object step) {
		return "<span style='position:absolute;right:20px;'>Step " + step + "</span></h2>";
	}

	private WizardData getLastData() {
		return data.get(data.size() - 1);
	}

	private static void removeScriptAttributes(Element e) {
		List<String> keys = new ArrayList<String>();
		for (Attribute a : e.attributes()) {
			String key = a.getKey().toLowerCase(Locale.ROOT);
			String value = a.getValue().replaceAll("[\\s\\u0000-\\u001f]", "")
					.toLowerCase(Locale.ROOT);
			if (key.startsWith("on") || value.startsWith("javascript:")
					|| value.startsWith("vbscript:")) {
				keys.add(a.getKey());
			}
		}
		for (String key : keys) {
			e.removeAttr(key);
		}
	}
	

	private int getLevel(Element x) {
		for (String s : x.classNames()) {
			int ix = s.lastIndexOf("-");
			if (ix == -1) {
				continue;
			}
			s = s.substring(ix + 1);
			if (StringUtil.isNumeric(s)) {
				return NumberUtil.parseInt(s);
			}
		}
		assert false : x + "i missing expected class name on a ul";
		return 0;
	}

	private boolean isItemConsumed(Element li) {
		String s = li.text().trim();
		return (s.startsWith("VERIFY") || s.startsWith("#")) && data.size() > 0;
	}

	protected void addUrl(List<String> urls, Elements row) {
		// url is the link in the first cell
		Elements elements = row.get(0).getElementsByTag("a");
		String val = elements.first().attr("href");
		val = val.substring(val.lastIndexOf("https"));
		urls.add(val);
	}

	protected int getDialogHeight() {
		return 700;
	}

	protected int getDialogWidth() {
		return 700;
	}

	protected String getHtmlUrlFromSource(String url) {
		if (!url.endsWith("/edit")) {
			throw new UserException("Walkthrough links must end with /edit",true);
		}
		return url.replace("/edit", "/export?format=html");
	}

	protected boolean includeExtraTests(
			Document doc) {
		// first table: second column holds a flag,
		// if set, load the link in the first column as a new url
		Elements elements = doc.getElementsByTag("table");
		if (elements.size() > 0) {
			// first row is header
			List<String> urls = new ArrayList();
			boolean onlyExtra = false;
			Elements rows = elements.first().getElementsByTag("tr");
			for (int i = 1; i < rows.size(); i++) {
				Elements row = rows.get(i).getElementsByTag("td");
				// TD 1
				String val = row.get(1).text().trim();
				if (BooleanUtil.isTrue(val)) {
					addUrl(urls, row);
				} else if (val.contentEquals("Only")) {
					urls.clear();
					addUrl(urls, row);
					onlyExtra = true;
					break; // done
				}
			}
			// table 2 is key-values. Show in replacements.
			if (elements.size() > 1) {
				Elements rows2 = elements.get(1).getElementsByTag("tr");
				int tagStart = 100;
				for (int i = 1; i < rows2.size(); i++) {
					Elements row = rows2.get(i).getElementsByTag("td");
					// TD 1
					String var = row.get(0).text();
					String val = row.get(1).html();
					String pre = "<span style='cursor: pointer;color:green' "
							+ "onclick=\"document.getElementById('"
							+ tagStart
							+ "').style.display='block'\">";
					String post = "</span><div id='"
							+ tagStart
							+ "' style='display:none;border:1px solid black;padding:10px'>"
							+ val + "</div>";
					val = var.replace("{", pre).replace("}", post);
					tagStart++;
					replacements.put(var, val);
				}
			}
			for (String url : urls) {
				setupData(url);
			}
			return onlyExtra;
		}
		return false;
	}
	
	@Override
	protected void init() {
		// markers in the source document and the html they are rendered as
		replacements = new LinkedHashMap();
		replacements
				.put("VERIFY",
						"<h3 style='width:100%; color:darkblue;border-bottom:1px solid darkblue;padding-bottom:10px;'> Verify </h3>");
		replacements.put("# ", "<br/>");
		replacements.put("#", "<br/>");

	}
	
	protected void logIndex(String prefix) {
		Log.info("######################################################################\n"
				+ "## "
				+ prefix
				+ data.get(index).name
				+ "\n"
				+ "######################################################################");
	}
	

	protected void openDialog() {
		if (curDialog != null) {
			curDialog.callCancel();
		}
		curDialog = new WizardDialog();
		curDialog.display();
	}
	protected void setIndex(int ix) {
		index = ix;
	}

	public class WizardDialog extends EyeDialog {
		final FxWebView view = new FxWebView();

		@Override
		protected JComponent createContent() {
			okButton.setText(">>");
			cancelButton.setText("Hide");

			setModal(false);

			setPreferredSize(Sizes.dim(getDialogWidth(),
					getDialogHeight()));

			switchIndex(index);
			logIndex("Begin at ");
			MigPanel content = new MigPanel();

			content.add(view, new CC().growX().growY().spanX());
			CC cc = new CC().gapAfter("20");
			content.add(new EyeButton("<<") {
				public void actionPerformed(ActionEvent e) {
					int ix;
					// prev handling
					if (index == 0) {
						ix = data.size() - 1;
					} else {
						ix = --index;
					}

					switchIndex(ix);
					logIndex("Previous ");
				}
			}.asRaised(), cc);
			content.add(this.okButton, cc);
			if (EqClientAuthService.get().isDebuggingAccount()) {
				content.add(new EyeButton("See Source") {
					public void actionPerformed(ActionEvent e) {
						BrowserUtil.launch(sourceUrl);
					};
				}, cc);
			}
			content.add(new EyeButton("Reset") {
				public void actionPerformed(ActionEvent e) {
					switchIndex(0);
					logIndex("Reset ");
				}
			}, cc);
			content.add(new EyeButton("Skip Section") {
				public void actionPerformed(ActionEvent e) {
					WizardData wData = data.get(index);
					String section = wData.section;
					while (StringUtil.equals(section, data.get(index).section)) {
						if (run()) {
							callCancel();
							break;
						}
					}
				}
			}, cc);
			content.addSep();
			cc = new CC().alignX("right");
			content.add(this.cancelButton, cc);
			return content;
		}

		private void switchIndex(int ix) {
			setIndex(ix);
			String html = data.get(ix).html;
			// html is filled in by normalize()
			assert html != null : data.get(ix) + " should have html!";
			view.setHtml(html);
		}

		@Override
		protected void addMoreButtons(ButtonPanel buttonPanel) {
			buttonPanel.setVisible(false);
			Object next = null;
		}

		@Override
		protected boolean run() {

			EyeGlobalEventListener.RECORD_GLOBAL_EVENTS = true;

			// next
			int ix = index + 1;
			if (ix == data.size()) {
				Env.report("You finished");
				setIndex(0);
				return true;
			}
			switchIndex(ix);
			logIndex("");
			return false;
		}

		@Override
		protected void registerDialog() {
		}

		@Override
		protected void cleanup() {
			super.cleanup();
			EyeGlobalEventListener.RECORD_GLOBAL_EVENTS = false;
		}

	}

}
