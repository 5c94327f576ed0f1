/*
 * Builds the security header panel: a company label, an editable ticker field unless the vodel is
 * read-only, and a row of link buttons plus a Notes button. The link buttons open the current
 * ticker symbol on external finance sites. display() must run first, because it creates the label,
 * button bar and Notes button that the change handlers and updateNotes later touch. Each vodel
 * change rebuilds the company text and reloads the note. The note text passes through
 * vodel.note.noteBox, whose handler keeps the Notes caption and tooltip in step with it. Notes are
 * fetched off the UI thread by an EyeWorker, and only when the vodel holds no note of its own.
 */
package eye.swing.strack;

import com.jidesoft.swing.EyeMultilineLabel;

import eye.client.yaml.HasAccountDataService;
import eye.page.stock.SecVodel;
import eye.service.stock.TickerService;
import eye.swing.AbstractView;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.EyeWorker;
import eye.swing.FieldView;
import eye.swing.HelpBrowser;
import eye.swing.JLabelDisplay;
import eye.swing.Styles;
import eye.swing.widget.EyePanel;
import eye.swing.widget.LinkButton;
import eye.swing.widget.MigPanel;
import eye.util.FileUtil;
import eye.util.StringUtil;
import eye.util.swing.BrowserUtil;
import eye.util.swing.EyeBalloonTip;
import eye.vodel.event.ValueChangeEvent;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.VerticalLayout;

public class SecView extends AbstractView<SecVodel> {
	/**
	 * Builds a centered label in the decorative color for showing a ticker name without an input
	 * field; setOpaque(false) and a null background let the parent paint through.
	 */
	public static JLabel createReadOnlyTicker(String name) {
		JLabel ticker = new JLabel(name);
		ticker.setHorizontalAlignment(SwingConstants.CENTER);
		ticker.setFont(Styles.Fonts.sectionInput);
		ticker.setForeground(ColorService.decorative);
		ticker.setOpaque(false);
		ticker.setBackground(null);
		return ticker;
	}

	public LinkButton show;

	public JLabel company;

	public FieldView ticker;
	public EyePanel buttonBar;

	private EyeButton notes;

	/**
	 * Picks the label text from the vodel: an empty company gives a placeholder, and read-only
	 * mode appends the ticker name in parentheses with no space, e.g. company "Acme" and ticker
	 * "ACM" give "Acme(ACM)". The tooltip is rebuilt on each call from the description, wrapped in
	 * a 300px HTML div so long text wraps.
	 */
	public void configureCompanyText() {
		if (StringUtil.isEmpty(vodel.company.getValue())) {
			company.setText("No Stock Selected");
		} else {
			if (vodel.isReadOnly()) {
				company.setText(vodel.company.getValue() + "("
						+ vodel.tickerName.getValue() + ")");
			} else {
				company.setText(vodel.company.getValue());
			}
		}
		company.setToolTipText("<HTML> <div width='300px'>"
				+ vodel.description.getValue());

	}

	
	
	@Override
	public void display() {

		setLayout(new MigLayout(MigPanel.layoutLC().fillX()));
		setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		setOpaque(false);

		// Looked up before the bar is built; the link actions call getTickerName() again when
		// clicked, so they follow ticker changes made after display.
		String tickerName = getTickerName();

		// The company label must exist before it is added below and before any change handler
		// calls configureCompanyText.
		createCompany();
		if (!vodel.isReadOnly()) {
			ticker = (FieldView) renderChild(vodel.tickerName);
			((JLabelDisplay) ticker.getDisplay())
					.setFont(Styles.Fonts.sectionLabel);
			add(ticker, new CC().wrap().alignX("center").wrap());
			ticker.getDisplay().setForeground(ColorService.action);
		}
		buttonBar = createButtonBar(tickerName);
		add(company, new CC().alignX("center").wrap());
		add(buttonBar, new CC().alignX("center").wrap());

		// Registered only after createButtonBar, because the handlers write to the notes button it
		// creates.
		addChangeHandlers();

		// A null value means no row is loaded yet, so there is nothing to fetch notes for.
		if (vodel.getValue() != null) {
			updateNotes();
		}
	}

	/**
	 * Resolves the row by the vodel's ticker id through the shared TickerService; getTickerName
	 * depends on this row for the symbol.
	 */
	public final TickerService.Ticker getRow() {
		return TickerService.get().getTickerById(getTickerId());
	}

	public String getTickerId() {
		return vodel.tickerId.getValue();
	}

	public final String getTickerName() {
		TickerService.Ticker row = getRow();
		return (row == null) ? null : row.getSymbol();
	}

	/**
	 * Left empty so foreground colors pushed onto this panel have no effect on it.
	 */
	@Override
	public void setForeground(Color fg) {}

	
	
	/**
	 * Subclasses override this to arrange the same buttons differently; here the six links share
	 * one row 20px apart, and Notes starts a new line spanning all columns, left-aligned.
	 */
	public EyePanel layoutButtons(LinkButton google, LinkButton fool,
			LinkButton alpha, LinkButton yahoo, LinkButton sec,
			LinkButton charts, EyeButton notes) {
		EyePanel testButtonBar = new MigPanel(MigPanel.layoutLC().gridGap(
				"20px", "0"));
		testButtonBar.setBackground(null);
		testButtonBar.setOpaque(false);
		testButtonBar.setBorder(null);
		testButtonBar.add(google);
		testButtonBar.add(fool);
		testButtonBar.add(alpha);
		testButtonBar.add(yahoo);
		testButtonBar.add(sec);
		testButtonBar.add(charts);
		testButtonBar.add(notes,
				new CC().newline().spanX().alignX("left"));
		return testButtonBar;
	}

	protected void addChangeHandlers() {
		vodel.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {

			@Override
			public void onVodelChange(ValueChangeEvent event) {
				configureCompanyText();
				updateNotes();

			}
		});
		// Keeps the button in step with the note text: empty content shows "Add Note" with no
		// tooltip, anything else shows "Edit Notes" with the note as a 400px-wide HTML tooltip.
		vodel.note.noteBox.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {

			@Override
			public void onVodelChange(ValueChangeEvent event) {
				String content = vodel.note.noteBox.getValue();
				
				if (StringUtil.isEmpty(content)) {
					notes.setText("Add Note");
					notes.setToolTipText(null);
				} else {
					notes.setText("Edit Notes");
					notes.setToolTipText("<HTML><body width=400px>" + content);
				}

			}
		});
	}

	protected EyePanel createButtonBar(String tickerName) {
		final LinkButton google = new LinkButton("Google");
		google.setRunnable(new Runnable() {
			@Override
			public void run() {
				open("http://www.google.com/finance?q=" + getTickerName());
			}
		});
		final LinkButton fool = new LinkButton("Fool");
		fool.setRunnable(new Runnable() {
			@Override
			public void run() {
				open("http://caps.fool.com/ticker/" + getTickerName() + ".aspx");
			}
		});
		final LinkButton alpha = new LinkButton("Alpha");
		alpha.setRunnable(new Runnable() {
			@Override
			public void run() {
				open("http://seekingalpha.com/symbol/" + getTickerName());
			}
		});
		final LinkButton yahoo = new LinkButton("Yahoo");
		yahoo.setRunnable(new Runnable() {
			@Override
			public void run() {
				open("http://finance.yahoo.com/q?s=" + getTickerName());
			}
		});
		final LinkButton sec = new LinkButton("SEC");
		sec.setRunnable(new Runnable() {
			@Override
			public void run() {
				open("http://www.sec.gov/cgi-bin/browse-edgar?company=&match=&CIK="
						+ getTickerName()
						+ "&filenum=&State=&Country=&SIC=&owner=exclude&Find=Find+Companies&action=getcompany");
			}
		});

		final LinkButton charts = new LinkButton("StockCharts");
		charts.setRunnable(new Runnable() {
			@Override
			public void run() {
				open("http://stockcharts.com/h-sc/ui?s=" + getTickerName());

			}
		});
		// Copies the current ticker row into the vodel before opening the dialog, so the dialog
		// edits the row on screen. The button starts disabled and updateNotes enables it.
		this.notes = new EyeButton("Notes") {
			@Override
			public void actionPerformed(ActionEvent e) {
				/*
				 * Load the row to put in modal window.
				 */
				vodel.setValue(getRow(), false);
				new SecNoteDialog(vodel).display();
			}
		};
		notes.setBorder(new EmptyBorder(2, 3, 2, 3));
		notes.setButtonStyle(3);
		notes.setEnabled(false);
		notes.setFont(Styles.Fonts.hyperlink);
		return layoutButtons(google, fool, alpha, yahoo, sec, charts, notes);
	}
	
	/**
	 * A read-only vodel gets the larger h3 font; configureCompanyText then sets the final text and
	 * tooltip.
	 */
	protected void createCompany() {
		company = new JLabel(vodel.company.getValue());
		company.setHorizontalAlignment(SwingConstants.CENTER);
		company.setForeground(Color.black);
		if (vodel.isReadOnly()) {
			company.setFont(Styles.Fonts.h3);
		}

		configureCompanyText();
	}

	/**
	 * Builds a balloon tip holding the full description in a white label 20 columns wide, bordered
	 * in the alert color.
	 */
	protected EyeBalloonTip createCompanyPopup() {
		EyePanel outer = new EyePanel(new VerticalLayout());
		final EyeBalloonTip balloon = new EyeBalloonTip(outer);

		EyeMultilineLabel label = new EyeMultilineLabel(vodel.getFullDescription());
		label.setBackground(Color.white);
		label.setColumns(20);
		outer.add(label);

		balloon.setColor(ColorService.alertBorder);
		return balloon;
	}

	/**
	 * This view's own fetch: starting a new load cancels only this view's earlier load.
	 */
	private EyeWorker notesWorker;

	/**
	 * On Mac or Windows the URL goes to the system browser; on other systems it opens in an in-app
	 * HelpBrowser popup.
	 */
	private void open(String url) {
		if (FileUtil.isMac() || FileUtil.isWindows()) {
			BrowserUtil.launch(url);
		} else {
			HelpBrowser browser = new HelpBrowser(url);
			browser.setUrl(url);
			browser.showPopup();
		}
	}

	/**
	 * A note already in the vodel enables the button as "Edit Notes" and skips the fetch.
	 * Otherwise the caption becomes "Notes", and with a ticker id set, the prior worker is
	 * cancelled and a new background load is started.
	 */
	private void updateNotes() {
		if (StringUtil.hasContent(vodel.getNote())) {
			notes.setEnabled(true);
			notes.setText("Edit Notes");
			return;
		} else {
			notes.setText("Notes");
			
		}
		if (vodel.tickerId.getValue() != null) {
			if (notesWorker != null) {
				notesWorker.cancel();

			}
			// Disabled while loading so the dialog cannot open on a note that has not arrived yet.
			notes.setEnabled(false);

			notesWorker = new EyeWorker() {
				String note;

				@Override
				protected void doInBackground() {
					note = HasAccountDataService.get()
							.getNote(getTickerId());
				};

				@Override
				protected void done() {
					// Re-enables the button; a null or empty result is stored as "" so the noteBox
					// handler shows "Add Note".
					notes.setEnabled(true);
					if (StringUtil.hasContent(note)) {
						vodel.note.noteBox.setValue(note, false);
					} else {
						vodel.note.noteBox.setValue("", false);
					}
				};

			};
			notesWorker.execute();
		}
	}

}
