package eye.page.stock;

import eye.client.yaml.HasAccountDataService;
import eye.util.DateUtil;
import eye.util.StringUtil;
import eye.util.UserException;
import eye.util.logging.Log;
import eye.vodel.Vodel;
import eye.vodel.common.TextAreaVodel;
import eye.vodel.event.ValueChangeEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.jsoup.Jsoup;

/** Edits a a single 'security note'
 */
public class SecNoteVodel extends Vodel {

	/**
	 * Ordered by date only. A note with a null date cannot be compared.
	 */
	public static class TimedNote implements Comparable<TimedNote> {
		public Date date;
		public String content;

		@Override
		public int compareTo(TimedNote o) {
			return date.compareTo(o.date);
		}

		/** Short notes count only if they have visible text */
		public boolean hasContent() {
			if (StringUtil.isBlank(content))
				return false;
			// Notes of 100 characters or more are kept without parsing. Shorter ones must show
			// text once the HTML is stripped.
			if (content.length() < 100)
			if (org.jsoup.helper.StringUtil.isBlank(Jsoup.parse(content).text()))
				return false;
			return true;
		}

		public String toString() {
			return DateUtil.displayFormat.format(date) + ":" + content;
		}
	}

	public TextAreaVodel noteBox = add(new TextAreaVodel() {

		/** start a heading for the current date if none is present */
		public String formatValueForEdit() {

			String text = super.formatValueForEdit();
			Date date = SecNoteVodel.this.curDate;
			if (date == null)
				date = DateUtil.getPureDate();
			String dateString = DateUtil.displayFormat.format(date);

			if (!text.contains(dateString)
				&& text != getDefaultContent())
				text += "<h4>On " + dateString + "</h4><div>";
			return text;
		}

		// Fired updates come from the user and are parsed and normalized. Unfired updates are
		// stored as given. Any failure surfaces as a UserException.
		public void setValue(String value, boolean fire) {
			try {
				if (fire)
					setValueWithParse(value, fire);
				else
					super.setValue(value, fire);
			} catch (Throwable t) {
				throw new UserException("Sorry, could not parse your note. Format is <h4>on Feb 20, 2013</h4> I am a note", t, true);
			}
		}

		/** Regenerate string with properly formed dates. */
		private void setValueWithParse(String value, boolean fire) {
			if (StringUtil.isEmpty(value))
				super.setValue(null, fire);
			else {
				ArrayList<TimedNote> notes = parseNote(value);
				int start = value.indexOf("<h4>");
				// Rejects visible text before the first heading. Also rejects a note in which any
				// heading segment failed to parse, because the parsed count then falls short of
				// the segment count.
				if (!value.equals(getDefaultContent()) && (hasVisibleText(start < 0 ? value : value.substring(0, start))
						|| (start >= 0 && notes.size() != value.substring(start + 4).split("<h4>").length)))
					throw new IllegalArgumentException("Note has text outside a dated heading");
				Collections.sort(notes);
				// now put back into string
				StringBuilder b = new StringBuilder();
				// Notes are rewritten sorted by date. Entries without content are dropped.
				for (TimedNote n : notes)
					if (n.hasContent())
						b.append("<h4>On " + DateUtil.displayFormat.format(n.date)
								+ " </h4>" + n.content);
				super.setValue(b.toString(), fire);
			}
		}

	});
	{
		noteBox.setIgnoreForOutOfDate(true);
		// does not mean user has changed ticker
		noteBox.setIgnoreForDirty(true);
		noteBox.isHtml = true;
		noteBox.usePopup = false;
		noteBox.setDefaultContent("<HTML><h2><a>Click to add a note</a></h2>");
		noteBox.setLocal(true);
		noteBox.setName("note-box");

		noteBox.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {
			@Override
			public void onVodelChange(ValueChangeEvent event) {
				// Saves only on user input and only when a security is set.
				if (event.userInput)
					if (sec != null)
						HasAccountDataService.get().saveNote(sec.getValue(), noteBox.getValue());
			}
		});

	}

	/** the current security */
	public SecVodel sec;

	/**
	 * Date that affects which note we get
	 */
	public Date curDate;

	/** Parse an html note on a security with <h4> date dividers into date,note pairs 
	 */
	public ArrayList<TimedNote> parseNote(String value) {
		// Each segment is split at its first closing tag. "On " is removed before the date is
		// parsed. Segments without a closing tag or a parsable date are logged and skipped, so the
		// list can be shorter than the number of segments.
		String bits[] = value.substring(value.indexOf("<h4>") + 4).split("<h4>");
		ArrayList<TimedNote> sel = new ArrayList<TimedNote>();
		for (String sub : bits) {
			try {
				String l2[] = sub.split("</h4>", 2);
				Date date = DateUtil.parseUserDate(l2[0].replace("On ", ""));
				TimedNote h = new TimedNote();
				h.date = date;
				h.content = l2[1];
				sel.add(h);
			} catch (Throwable t) {// Not well formed - don't care
				Log.config("Could not parse " + sub + " as date,note pair",
						"note");
			}

		}
		
		return sel;

	}

	/** true if the html has any visible text */
	private static boolean hasVisibleText(String html) {
		// Non-breaking spaces are turned into plain spaces first, so they count as blank.
		return !org.jsoup.helper.StringUtil.isBlank(Jsoup.parse(html).text().replace('\u00a0', ' '));
	}

}
