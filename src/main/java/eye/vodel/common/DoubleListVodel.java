/*
 * Parses the text area's contents into a list of numbers. calcDouble splits the text into lines,
 * reads each as either a single labeled value or a run of space-separated unlabeled values, and
 * wraps each number in a LabeledDouble; getDouble applies it to the current value and validate
 * runs it to reject bad text.
 */
package eye.vodel.common;

import eye.util.ObjectUtil;
import eye.util.StringUtil;
import eye.vodel.term.UserParseException;

import java.util.ArrayList;

/**
 * A text area holding a list of numbers, one per line or separated by spaces, each line optionally prefixed by a
 * label followed by ':'.
 */
public class DoubleListVodel extends TextAreaVodel {

	/**
	 * Shows plain text (not HTML) in a box six characters wide with ten visible lines.
	 */
	public DoubleListVodel() {
		isHtml = false;
		setCharacterWidth(6);
		setVisibleLines(10);		
	}

	public DoubleListVodel(String name) {
		super(name);
		isHtml = false;
		setCharacterWidth(6);
		setVisibleLines(10);		
	}

	/**
	 * Returns null, not an empty list, for empty input. Commas are removed first, so "1,000" reads
	 * as 1000; runs of newlines count as one break, so blank lines add nothing.
	 */
	public static ArrayList<LabeledDouble> calcDouble(String value) {
		if (StringUtil.isEmpty(value))
			return null;
		String[] numbers = value.replace(",", "").split("[\n]+");
		ArrayList<LabeledDouble> result = new ArrayList<LabeledDouble>();
		for (String s : numbers) {
			if (StringUtil.hasContent(s))
				try {
					// Only the first ':' splits label from number, so "a:b:3" gives label "a" and
					// fails to parse "b:3".
					if(s.contains(":")){
						double d = 0;
						LabeledDouble labeledDouble = new LabeledDouble();
						int index = s.indexOf(":");
						String s0 = s.substring(0,index);
						labeledDouble.label = s0;
						s = s.substring(index+1);
						d = Double.parseDouble(s);
						labeledDouble.value = d;
						result.add(labeledDouble);
					}else
					for (String f : s.split(" ")) { // flat combo of space/CR
														// delimited
						LabeledDouble l = new LabeledDouble();
						l.value = Double.parseDouble(f);
						result.add(l);
					}
				} catch (NumberFormatException e) {
					// In the labeled case s has been cut down to the text after the colon, so the
					// message shows only that part.
					throw new UserParseException("We could not parse " + s);
				}
		}
		return result;
	}
	
    public ArrayList<LabeledDouble> getDouble(){
        return calcDouble(getValue());
    }

	@Override
	public String validate(String text) {
		String result = super.validate(text);
		if(result != null)
			return result;
		// calcDouble throws UserParseException on bad input, so reaching the return means the text
		// parsed.
		if (result == null) // parsing throws a UserParseException on bad input
			calcDouble(text);
		return null;
	}

	/**
	 * Holds a double value and an optional label
	 */
	public static class LabeledDouble implements Comparable<LabeledDouble> {
		
		private String label;
		
		public double value;
		
		public LabeledDouble() {
		}
		
		public LabeledDouble(double v) {
			this.value = v;
		}
		
		public LabeledDouble(String label, double value) {
			this(value);
			this.label = label;
		}
		
		/**
		 * Orders by value alone; the label plays no part, so two values with different labels
		 * compare as equal.
		 */
		@Override
		public int compareTo(LabeledDouble o) {
			return Double.compare(value, o.value);
		}
		
		/**
		 * Without a label, the value formatted by ObjectUtil stands in for it.
		 */
		public String getLabel() {
			if (label == null)
				return ObjectUtil.format(value);
			else
				return label;
		}
		
		/**
		 * Gives "label:value" when labeled, the same form calcDouble reads back.
		 */
		@Override
		public String toString() {
			if(label == null)
				return value + "";
			return label + ":" + value;
		}
	}}
