/*
 * Holds the application's UI palette as public static fields that other Swing code reads directly.
 * Besides the fixed palette, it derives text colors from brightness, builds HTML hex strings and
 * font tags, caches gradient paints per color, and picks colors for table columns and formula
 * values. Per-term custom colors live in a map that is loaded lazily from the system key
 * "CUSTOM_COLORS" and rewritten in full on every change. Apart from offblack and graphGen, the
 * palette fields are null, and termPaints is null, until init runs, so init must come before any
 * of them is used.
 */
package eye.swing;

import com.jidesoft.utils.ColorUtils;

import eye.page.stock.EyeRef;
import eye.prop.Prop;
import eye.service.EyeService;
import eye.service.ServiceUtil;
import eye.transfer.EyeTable;
import eye.util.ReflectUtil;
import eye.util.StringUtil;
import eye.util.logging.Log;
import eye.vodel.term.TermVodel;
import eye.vodel.term.ValueFormatter;

import java.awt.Color;
import java.awt.GradientPaint;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

import org.jdesktop.swingx.color.ColorUtil;

/**
 * Center for colors of general UI. Registered as a global service; the colors
 * are exposed through static fields that are filled in by {@link #init()}.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class ColorService extends EyeService {
	public static Color alertBackground;
	public static GradientPanelUI alertUI;
	public static Color transparent;
	public static GradientPanelUI sexyControlUI;
	public static Color input;
	public static Color hyperlink;
	public static Color tableHeader;
	public static GradientPanelUI editorUI;
	public static GradientPanelUI propUI;
	public static GradientPanelUI explorerUI;
	public static Color editorEvenTop;
	public static Color editorOddTop;
	public static Color editorVar;
	public static Color specialEditorVar;
	public static Color editorNum;
	public static Color editorVarRef;
	public static Color editorPropRef;
	public static Color institutionalPropRef;
	public static Color editorParen;
	public static Color decorative;
	public static Color op;
	public static Color institutionalOp;
	public static String institutionalOpText;
	public static Color redText;
	public static Color greenText;
	public static Color mapTabTop;
	public static GradientPanelUI mapTabUI;
	public static Color mapBarTop;
	public static Color mapBarBottom;
	public static Color mapBadScoreText;
	public static Color mapGoodScoreText;
	public static Color treePropCat;
	public static Color lightGray;
	/** background for tab areas */
	public static Color tabBottom;

	/** alternating colors for terms that can be edited */
	public static ColorGen editableTerms;
	public static ColorGen disabledTerms;
	public static ColorGen readOnlyTerms;
	
	public static Color controlBody;
	public static Color action;
	public static Color selected;
	public static Color importFormulaRef;
	public static Color varHighlight;
	public static Color alertBorder;
	public static String scoredOnColor;
	public static String filteredOnColor;

	/** someone is calculating/waiting for some service */
	public static Color waiting;

	// offblack and graphGen are the only outer palette fields set at class load; the rest wait for
	// init.
	public static Color offblack = new Color(40, 40, 40, 255);
	public static Color offwhite;
	public static Color treeCat1;
	public static Color treeCat2;
	public static Color treeCat3;
	public static Color almostWhite;
	public static Color filterPopupBackground;

	public static ColorGen tableRows;
	public static ColorGen highlighedTableRows;
	public static ColorGen graphIndicators;
	// getColorFor falls back to this generator, keyed by the cell value, when a table carries no
	// column color list.
	public static ColorGen graphGen = new ColorGen(Color.blue, Color.green, Color.pink, Color.orange, Color.cyan);
	public static Color greenBackground;
	public static Color redBackground;
	public static Color resultsPopup;
	public static Color label;
	public static GradientPanelUI mapToolbarUI;
	public static String mapToolbarLabel;

	public ColorService() {
		globalService = true;
	}

	// Splits on commas and adds a leading "#" where missing, so "ff0000,#00ff00" yields red and
	// green. A part Color.decode cannot parse, such as one with spaces around it, throws
	// NumberFormatException.
	public static Color[] decode(String colorList) {
		String[] parts = colorList.split(",");
		Color[] decodes = new Color[parts.length];
		for (int i = 0; i < decodes.length; i++) {
			String color = parts[i];
			if (!color.startsWith("#"))
				color = "#" + color;
			decodes[i] = Color.decode(color);
		}
		return decodes;
	}

	public static ColorService get() {
		return ServiceUtil.requireService(ColorService.class);
	}

	public static Color getBackgroundFor(Color c) {
		return ColorUtils.getDerivedColor(c, 0.95f);

	}

	// Weighs the channels 0.30/0.59/0.11 and truncates the result. Pure blue gives 28.05, so white
	// text is used; yellow (255,255,0) gives 226.95, so black is used.
	public static Color getFontColorFor(Color c) {
		double luma = c.getRed() * .30 + c.getGreen() * .59 + c.getBlue() * .11;
		if ((int) luma < 126) return Color.white;
		return Color.black;
	}

	// getRGB packs alpha into the top byte, and the substring drops those two hex digits. Opaque
	// red 0xffff0000 becomes "ffff0000" and then "#ff0000", in lower case, unlike toString below.
	public static String getHTML(Color color) {
		String s = Integer.toHexString(color.getRGB());
		s = s.substring(2, s.length());
		String temp = "#" + s;
		return temp;
	}

	// Created, and emptied, by init, so getTermPaint needs init to have run.
	private static HashMap<Color, GradientPaint> termPaints;

	// Builds a cyclic vertical gradient from the color at the top to white at half a term height,
	// so it repeats down taller areas. Paints are shared, keyed by Color equality, which includes
	// alpha.
	public static GradientPaint getTermPaint(Color color) {
		GradientPaint p = termPaints.get(color);
		if (p == null) {
			p = new GradientPaint(0, 0, color,
					0, Sizes.TERM_HEIGHT / 2, Color.white, true);
			termPaints.put(color, p);
		}
		return p;
	}

	/**
	 * given a value, what color would it be in a Formula?
	 */
	public static Color getValueColor(Object value) {
		// Null gives offblack. Other values are matched by type in order, and Prop gets a fixed
		// color decoded on every call. Any type not listed throws IllegalStateException.
		if (value == null)
			return offblack;
		if (value instanceof TermVodel)
			return editorVarRef;
		else if (value instanceof Prop)
			return Color.decode("#28655e");
		else if (value instanceof EyeRef)
			return varHighlight;
		else if (value instanceof Number
				|| value instanceof Date || value instanceof Boolean)
			return ColorService.editorNum;
		else if (value instanceof String)
			return editorNum;
		else if (value instanceof ValueFormatter.CodedValue)
			return editorNum;
		else
			throw new IllegalStateException(value + " of type " + value.getClass() + " was not expected");
	}

	// Opacity is always turned off. Under synthetica only JEditorPane also gets the transparent
	// background, and that background stays null until init has set transparent.
	public static void makeTransparent(JComponent target) {
		target.setOpaque(false);
		// under synthetica only editor panes get the transparent background
		boolean set = !(SwingRenderingService.LOOK == SwingRenderingService.LookAndFeel.synthetica
				&& !(target instanceof JEditorPane));
		if (set)
			target.setBackground(transparent);
	}

	// The pane, its viewport and both borders are all cleared so that whatever lies behind shows
	// through.
	public static void makeTransparentScrollPane(JScrollPane target) {
		makeTransparent(target);
		makeTransparent(target.getViewport());
		target.setViewportBorder(null);
		target.setBorder(null);
	}

	// selection is assigned in ColorService.init.
	public static class Tree {
		public static Color selection;
	}

	// Persists an empty string, so a later getMapFromSystem returns an empty map.
	public void clearColors() {
		customColors = new HashMap<String, Color>();
		saveMapToSystem(customColors, "CUSTOM_COLORS");
	}

	/** the HTML string for this color (first two characters/alpha are cut off). */
	public static String toString(Color color) {
		assert color != null;
		// Same digits as getHTML but in upper case: (255,200,0) gives "#FFC800".
		return "#" + Integer.toHexString(color.getRGB()).substring(2).toUpperCase();
	}

	// Assigned in init.
	public static Color realTimePrice;

	/** surround the content in the color */
	public static String wrap(String content, Color color) {
		StringBuilder sb = new StringBuilder();
		wrap(sb, content, color);
		return sb.toString();
	}

	// Produces <font color=#rrggbb>content</font>, with content appended as is.
	public static void wrap(StringBuilder sb, String content, Color color) {
		sb.append("<font color=" + ColorService.getHTML(color));
		sb.append(">");
		sb.append(content);
		sb.append("</font>");
	}

	/**
	 * quick hack display of the UI default colors
	 */
	static void createColorChart() {
		// Only keys whose lower-case name contains keyFilter are listed. ColorUIResource is tested
		// first because it is itself a Color, so the second branch catches plain Colors only.
		String html;
		html = "<HTML>";
		String keyFilter = "jidebutton"; // todo make component
		html += " <h2>UI Defaults</h2>";
		for (Map.Entry<Object, Object> o : UIManager.getDefaults().entrySet()) {
			if (keyFilter != null && !o.getKey().toString().toLowerCase().contains(keyFilter))
				continue;
			Object value = o.getValue();
			if (value instanceof ColorUIResource) {
				html += "<div style='background:" + getHTML((ColorUIResource) value) + "'>" + o.getKey() + "</div>";
			} else if (value instanceof Color) {
				html += "<div style='background:" + getHTML((Color) value) + "'> color " + o.getKey() + "</div>";
			}
		}
		SwingRenderingService.get().report(html);
	}

	// Loaded lazily by getCustomColors and replaced by clearColors; each change is written back
	// through saveMapToSystem.
	private Map<String, Color> customColors;

	// Checks in order: the user's custom color for the term, then "plot-color-" names, then the
	// table's COLUMN_COLORS entry for the column, and last graphGen for a non-null value. A column
	// entry of "datesDontHaveColors" yields null. Entries of letters and spaces are looked up as
	// Color constants; any other entry goes through Color.decode.
	public Color getColorFor(EyeTable table, String termName, int column, Object value) {
		Color ci = getCustomColors().get(termName);
		if (ci != null)
			return ci;

		if (termName.startsWith("plot-color-")) {
			// For "plot-color-blue_3" this keeps "blue", the text between the prefix and the first
			// underscore.
			String colorName = termName.substring("plot-color-".length(), termName.indexOf("_"));// drop the index suffix
			return getColorFromName(colorName);
		}

		List<String> cols = (List<String>) table.get(EyeTable.COLUMN_COLORS);
		if (cols != null) {
			String name = cols.get(column);
			if (name.contentEquals("datesDontHaveColors"))
				return null;

			if (StringUtil.isAlphaSpace(name))
				return getColorFromName(name);
			else return Color.decode(name);
		} else {
			if (value == null)
				return null;
			else return graphGen.next(value);
		}
	}

	// Resolves the column index from the name through findColumn.
	public final Color getColorFor(EyeTable table, String name, Object value) {
		return getColorFor(table, name, table.findColumn(name), value);
	}

	public String getHTMLColor(EyeTable table, int column) {
		// A null value means that, without a custom, plot or column color, the result is null
		// rather than a generated color.
		Color color = getColorFor(table, table.getName(column), null);
		if (color == null)
			return null;
		String htmlColor = getHTML(color);
		return htmlColor;
	}

	/** reads a map stored by {@link #saveMapToSystem(Map, String)} */
	public Map<String, Color> getMapFromSystem(String key) {
		HashMap<String, Color> map = new HashMap<String, Color>();
		String stored = super.getSystemKey(key);
		if (StringUtil.isEmpty(stored))
			return map;
		// Entries are separated by "###", and name and color by "---". The color is the decimal
		// ARGB written by saveMapToSystem, so "-65536" decodes to red with the alpha dropped. The
		// trailing "###" leaves no empty entry because split discards trailing empty strings.
		for (String entry : stored.split("###")) {
			String[] parts = entry.split("---");
			Color color = Color.decode(parts[1]);
			map.put(parts[0], color);
		}
		return map;
	}

	/** initializes with defaults */
	@Override
	public void init() {
		// Recreating the cache drops paints built before a re-init.
		termPaints = new HashMap<Color, GradientPaint>();

		transparent = new Color(0, 0, 0, 0);
		offwhite = Color.decode("#eeeeee");
		realTimePrice = Color.decode("#6b4a0a");
		waiting = Color.decode("#E1B65D");

		Color fade = Color.decode("#f8f8f8");
		Color edge = Color.decode("#eeeeee");

		treeCat1 = Color.decode("#388722");
		treeCat2 = Color.decode("#959E93");// todo revisit this
		treeCat3 = Color.decode("#5C615B");

		Color green = Color.decode("#E3F2EB");

		resultsPopup = Color.decode("#E7EDDF");

		final Color tester = Color.decode("#E0E6FF");
		input = Color.decode("#222222");
		editorEvenTop = ColorUtils.getDerivedColor(tester, .8f);
		editorOddTop = ColorUtils.getDerivedColor(green, .6f);
		// Both editable tints are derived from the light base colors above.
		editableTerms = new ColorGen(editorEvenTop, editorOddTop);

		lightGray = Color.decode("#dddddd");
		readOnlyTerms = new ColorGen(fade, edge);
		disabledTerms = new ColorGen(Color.decode("#dddddd"), Color.decode("#cccccc"));


		alertBackground = Color.decode("#FDFFF0");
		alertUI = new GradientPanelUI(Color.white, alertBackground);
		alertBorder = Color.decode("#A39DC9");


		editorUI = new GradientPanelUI(Color.white, Color.decode("#efefef"));

		decorative = Color.decode("#737A85");

		op = Color.decode("#5700B3");
		institutionalOpText = "#B0006D";
		// Kept as text for HTML use and decoded from the same string, so the two never differ.
		institutionalOp = Color.decode(institutionalOpText);

		editorVar = Color.decode("#15164F");
		specialEditorVar = Color.decode("#395972");
		editorNum = Color.black;
		varHighlight = Color.decode("#181BDB");
		editorVarRef = Color.decode("#2225AA");
		editorParen = Color.decode("#222222");
		editorPropRef = Color.decode("#122E2B");

		// Taken from Prop's text constant so formula HTML and Swing rendering use one color.
		institutionalPropRef = Color.decode(Prop.institutionalPropRefText);
		importFormulaRef = Color.decode("#BF6600");

		// Derived from editorPropRef, so it must follow that assignment.
		treePropCat = ColorUtils.getDerivedColor(editorPropRef, 0.3f);
		hyperlink = Color.decode("#1144BB");

		// Fills the page gradients, which use none of the fields set here.
		Page.init();

		tableHeader = Color.decode("#494A69");

		Tree.selection = Color.decode("#B55D1F");

		controlBody = Color.decode("#D3E2F0");

		action = Color.decode("#3E751E");

		redText = Color.decode("#750000");
		greenText = Color.green.darker();

		mapTabTop = Color.decode("#5B81A3");
		mapBarTop = Color.decode("#5B81A3");
		mapBarBottom = Color.black;

		mapBadScoreText = Color.decode("#E34949");
		mapGoodScoreText = Color.decode("#4B9638");

		greenBackground = Color.decode("#BDDEBD");
		redBackground = Color.decode("#E3B6B9");

		tabBottom = Color.decode("#b3c2d0");

		// This and the next two gradients derive from mapTabTop and tabBottom, so they must come
		// after both are set.
		mapToolbarUI = new GradientPanelUI(ColorUtils.getDerivedColor(mapTabTop, 1f),
				ColorUtils.getDerivedColor(mapTabTop, 0.85f));

		mapTabUI = new GradientPanelUI(ColorUtils.getDerivedColor(mapTabTop, .75f), mapTabTop);

		propUI = new GradientPanelUI(mapTabTop, ColorUtils.getDerivedColor(tabBottom, 0.2f));

		explorerUI = new GradientPanelUI(Color.decode("#476E65"), Color.decode("#131C1A"));

		sexyControlUI = new GradientPanelUI(controlBody, controlBody.brighter());

		filteredOnColor = "#A85E0A";// todo
		scoredOnColor = "#6E0854";
		mapToolbarLabel = "#6B6B6B";
		label = Color.decode("#495F6B");
		selected = Color.decode("#3C7FAA");

		almostWhite = Color.decode("#fffffe");

		// Alpha 90 of 255 lets content show through the alert tint.
		filterPopupBackground = ColorUtil.setAlpha(alertBackground, 90);

		// Row colors pair a half-transparent tint with an opaque color.
		tableRows = new ColorGen(ColorUtil.setAlpha(Color.decode("#cccccc"), 50), Color.white);
		highlighedTableRows = new ColorGen(ColorUtil.setAlpha(Color.decode("#D1DEEB"), 50), Color.decode("#E9EFF5"));
		graphIndicators = new ColorGen(Color.green, Color.red, Color.blue, Color.gray, Color.yellow);
		// todo consistency with bench for selected setting

	}

	// Each non-null entry is written as name---decimalARGB###; red under "x" becomes
	// "x----65536###". The reader splits at the first "---", which gives back "x" and "-65536".
	public void saveMapToSystem(Map<String, Color> map, String key) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Color> ent : map.entrySet()) {
			if (ent.getValue() == null)
				continue;
			sb.append(ent.getKey() + "---" + ent.getValue().getRGB() + "###");
		}
		setSystemKey(key, sb.toString());
	}

	public void setColor(String variableName, Color color) {
		// getCustomColors loads stored entries first, so the whole map, old entries included, is
		// written back.
		getCustomColors().put(variableName, color);
		saveMapToSystem(customColors, "CUSTOM_COLORS");

	}

	protected Color getColorFromName(String name) {
		try {
			// Reads the public static field of java.awt.Color with that name, such as "red" or
			// "RED"; any failure is logged and gives null.
			return (Color) ReflectUtil.getStaticField(Color.class, name).get(null);
		} catch (Exception e) {
			Log.warning(name + " color is unknown");
			return null;
		}
	}

	private Map<String, Color> getCustomColors() {
		if (customColors == null) {
			// Loads through the registered instance's system key, not through this object.
			customColors = get().getMapFromSystem("CUSTOM_COLORS");
		}
		return customColors;
	}


	public static class Page {
		public static Color gradientStart;
		public static Color gradientEnd;
		public static GradientPanelUI backgroundUI;
		public static Color description;
		public static GradientPanelUI toolbarUI;
		public static Color gradientComplement;
		public static GradientPanelUI menuBarUI;

		public static void init() {
			// Gradients are chained: the menu bar runs into the toolbar and the toolbar into the
			// page background, each starting at the color where the previous one ends.
			gradientEnd = Color.decode("#e4f3Ff");
			Color Acquired = Color.decode("#BED4E5");
			Color first = Acquired;
			Color menuBarGradient2 = ColorUtils.getDerivedColor(first, 0.8f);
			gradientStart = ColorUtils.getDerivedColor(first, .9f);//todo need to figure out page levels

			description = Color.decode("#ffffff");
			menuBarUI = new GradientPanelUI(Acquired, menuBarGradient2);
			toolbarUI = new GradientPanelUI(menuBarGradient2, gradientStart);
			backgroundUI = new GradientPanelUI(gradientStart, gradientEnd);

		}
	}
}
