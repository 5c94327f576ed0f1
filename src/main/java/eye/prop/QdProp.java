package eye.prop;

/**
 * A Quandl dataset property, named "Qd_" and the dataset code with "." for "/", such as
 * Qd_WIKI.AAPL.
 */
public class QdProp extends Prop {

	public QdProp(String name) {
		setName(name);
		this.opType = OpType.numOp;
		setLabel("Quandl:" + getCode());
		this.shortLabel = "Quandl:" + getCode();
		// The code with dots turned back into slashes: Qd_WIKI.AAPL is described as WIKI/AAPL.
		setDescription("<HTML>Quandl dataset <b>" + getCode().replace('.', '/') + "</b>");
		this.becomeGlobal();
	}

	/**
	 * The name without its "Qd_" prefix.
	 */
	public String getCode() {
		String name = getName();
		// Everything after the first underscore: Qd_WIKI.AAPL gives WIKI.AAPL. A name with no
		// underscore is returned whole (the index is -1, plus 1 gives 0).
		return name.substring(name.indexOf('_') + 1);
	}
}
