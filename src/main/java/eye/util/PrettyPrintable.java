package eye.util;

/**
 * Readable multi-line description, each line starting with the given indent.
 */
public interface PrettyPrintable {
	void toPrettyString(String indent, StringBuilder b);

	default String toPrettyString() {
		StringBuilder b = new StringBuilder();
		// With "\n" as indent, lines are not indented and the result starts with a newline.
		toPrettyString("\n", b);
		return b.toString();
	}
}
