/*
 * Describes a global numeric property whose series code is the text after the last underscore in
 * its name. It is labelled 'Fred:' or, when the name contains 'Retro_', 'Fred Retro:'. Until a
 * real description is set it carries a placeholder tooltip, which isLoading detects by object
 * identity. Any later description gets the dataset explanation appended.
 */
package eye.prop;

import eye.util.StringUtil;

public class FredProp extends eye.prop.Prop {

	private static String FRED_EXPLANATION = "<br>By default, FRED datasets "
			+ "use the date <b>published</b> rather then the time period covered, estimating where needed. "
			+ "<br>For example: if on April 15, the Fed anounced that the GDP grew 5% in March, "
			+ "Equities Lab would only show that 5% rise on April 15. "
			+ "<br> Use <code>Fred_Retro_</code> to get the data for that was only available retrospectively. "
			+ "You can also use <code>Fred_Raw_</code> to report only the raw data " + "available with release dates, but that can often lead to incomplete/unsuable date streams";

	protected static String CUSTOM_TOOLTIP = "<HTML>Custom FRED property, the real description is loading. Hover again to get the real description. <br/><br/>";

	static int temp;

	public FredProp( String name ) {
		setName( name );
		// Bypasses the overridden setDescription so the description stays the exact CUSTOM_TOOLTIP
		// object that isLoading compares against.
		super.setDescription(CUSTOM_TOOLTIP);

		this.opType = OpType.numOp;
		setLabel("Fred:" + getCode());
		this.shortLabel = "Fred:" + getCode();
		if (isRetro()) {
			setLabel("Fred Retro:" + getCode());
			this.shortLabel = "Fred Retro:" + getCode();
		}
		this.becomeGlobal();
	}

	public static Prop getFromPermalink( String link ) {
		// Links containing 'alfred' take the series code after '='; all others take it after '/'.
		if (link.contains("alfred")) {
			return PropLookupService.get().getProp("Fred_" + StringUtil.getSuffix(link, "="));
		}
		return PropLookupService.get().getProp("Fred_" + StringUtil.getSuffix(link, "/"));
	}

	public String getCode() {
		String name = getName();
		// The text after the last underscore: 'Fred_Retro_GDP' gives 'GDP'.
		String result = name.substring(name.lastIndexOf("_") + 1);
		return result;
	}

	public boolean isLoading() {
		return CUSTOM_TOOLTIP == description;
	}

	public boolean isRetro() {
		return StringUtil.containsIgnoreCase(getName(), "Retro_");
	}

	@Override
	public void setDescription( final String description ) {
		super.setDescription(description + FRED_EXPLANATION);
	}


}
