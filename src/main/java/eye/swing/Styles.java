/*
 * Builds the application's shared Swing look as static fields: scaled empty borders, a few line
 * borders, a family of fonts derived from one Verdana base, and small icons. Styles.init must run
 * before any of these fields are read, since they stay null until then. It initializes Sizes and
 * EyeConstants, fills the border fields, then calls Fonts.init and Images.init. Fonts also keeps a
 * two-way map between plain fonts and their underlined variants, a cache of scaled system fonts,
 * and helpers that wrap text in HTML spans with scaled pixel sizes. lightenColor blends a colour
 * toward white, and setUIMods writes colour entries into the UI defaults tables.
 */
package eye.swing;

import com.jidesoft.swing.PartialLineBorder;
import com.sun.java.swing.plaf.windows.WindowsBorders;

import eye.EyeConstants;
import eye.util.swing.ImageUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ColorUIResource;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;

public class Styles {
	/**
	 * Left inset for the variable borders, in unscaled units. init sets it to 16; varCompact uses
	 * it as is and varNormal adds 4, giving 20.
	 */
	public static int varOffset;
	/**
	 * These and the other border fields stay null until init runs.
	 */
	public static Border compact, normalBorder, varCompact, varNormal, varPadding;
	public static Border leftParen;
	public static Border rightParen;
	public static Border whatBorder;
	public static PartialLineBorder secAlertBorder;
	public static Border secAlertPadding;
	public static Border notSelectedBorder;
	public static Border noWarningBorder;
	public static LineBorder warningBorder;
	public static Border alertBorder;
	public static Border alertPadding;
	public static Border itemPadding;

	/**
	 * Each inset is given in unscaled units and passed separately through Sizes.scale, so the
	 * border grows with the display scale. The argument order is top, left, bottom, right, as in
	 * BorderFactory.
	 */
	public static Border createEmptyBorder(int top, int left, int bottom,
			int right) {
		return BorderFactory.createEmptyBorder(Sizes.scale(top),
				Sizes.scale(left), Sizes.scale(bottom), Sizes.scale(right));
	}

	public static void init() throws Exception {
		// Sizes must be ready first, because every createEmptyBorder call below and Fonts.init go
		// through Sizes.scale.
		Sizes.init();

		EyeConstants.init();

		// Setting gapBottom equal to gapTop keeps the row-level borders vertically symmetric: 3
		// units above and 3 below, before scaling.
		int gapTop = 3;
		int gapBottom = gapTop;
		varOffset = 16;
		compact = createEmptyBorder(gapTop, 1, gapBottom, 1);
		normalBorder = createEmptyBorder(gapTop, 2, gapBottom, 2);
		varCompact = createEmptyBorder(gapTop, varOffset, gapBottom, 2);
		varNormal = createEmptyBorder(gapTop, varOffset + 4, gapBottom, 2);
		// The paren borders are mirror images: 1 unit on the inner side and 3 on the outer side.
		rightParen = createEmptyBorder(gapTop, 1, gapBottom, 3);
		leftParen = createEmptyBorder(gapTop, 3, gapBottom, 1);
		whatBorder = createEmptyBorder(0, 6, 0, 6);
		// The alert line is a plain LineBorder, one pixel thick and not scaled. It wraps 10 scaled
		// units of padding on every side, and the same alertPadding object is also exposed on its
		// own.
		LineBorder alertBorderLine = new LineBorder(ColorService.alertBorder);
		alertPadding = createEmptyBorder(10, 10, 10, 10);
		alertBorder = new CompoundBorder(alertBorderLine, alertPadding);

		Color alertColor = ColorService.alertBorder;
		// The secondary alert border reuses the alert colour, and setSides limits the edges it
		// draws.
		secAlertBorder = new PartialLineBorder(alertColor, 1, false, 2);
		secAlertBorder.setSides(2);
		secAlertPadding = createEmptyBorder(4, 4, 5, 0);
		notSelectedBorder = createEmptyBorder(3, 2, 3, 2);
		noWarningBorder = createEmptyBorder(1, 1, 1, 1);
		// ViewEditor.clearWarning installs noWarningBorder, a 1-unit empty border on each side, in
		// place of this red dashed border.
		warningBorder = new WindowsBorders.DashedBorder(Color.red);

		varPadding = createEmptyBorder(10, 10, 4, 10);
		itemPadding = createEmptyBorder(7, 10, 4, 10);
		// Fonts.init and Images.init run last so that Sizes is already initialized when they scale
		// font and icon sizes.
		Fonts.init();
		Images.init();

	}

	/**
	 * Compares the raw scale factor with exactly 1.0f, so any other value counts as scaled.
	 */
	public static boolean isScaled() {
		return Sizes.scale != 1.0f;
	}

	public static class Images {
		public static ImageIcon info, deleteItem;
		public static Object screenshot;

		/**
		 * The icons are requested at fixed sizes of 15x15 and 9x9 through ImageUtil.getScaledIcon.
		 * screenshot is held as a plain Object rather than an ImageIcon.
		 */
		public static void init() {
			info = ImageUtil.getScaledIcon("info.png", 15, 15);
			screenshot = ImageUtil.getScaledIcon("camera-icon.png", 15, 15);
			deleteItem = ImageUtil.getScaledIcon("delete-icon", 9, 9);
		}

	}

	public static class Fonts {
		public static Font op, symbolOp;
		/**
		 * Maps each font to its underlined variant (and back), so that an
		 * underlined font is not derived again from an already underlined font
		 * and the original can be recovered in removeUnderline.
		 */
		public static BidiMap underlineFonts; 

		/** Base font for most of the GUI */
		public static Font systemFont;
		public static Font treeInfo;
		public static Font selectedTreeItem;
		public static Font autoCorrect;

		/** Used in the Project Tree (level 3) */
		public static Font  treeItem;

		public static Font treeCat1, treeCat2, treeCat3, textBlock;

		public static Font instructions;

		public static Font input;

		/**
		 * Used for all drop downs, editable fields (numbers, strings,
		 * etc), and file names in input
		 */
		private static Font inputFont;

		public static Font decorative;

		/** Level 2 titles in project trees and section titles in widgets */
		public static Font sectionLabel, subSectionLabel;

		public static Font paren1, paren2, paren3;

		public static Font varRef, editorNumOrProp;

		public static Font title;
		public static Font tiny;
		public static Font micro;
		public static Font northLabel;

		public static Font hyperlink;

		public static Font sectionInput;

		public static Font fieldLabel;

		public static Font lineLabel;

		public static Font scatterChartLabel;
		public static Font scatterChartLabelMicro;
		public static Font huge, large, big, compactButton;
		public static Font h4System, tab;
		public static Font h3, selectedTab, normal, small, block;
		public static Font giant;

		public static Font tabTitle;

		/**
		 * Cache keyed by the already scaled size, so any two arguments to deriveSystem that scale
		 * to the same float share one Font instance.
		 */
		private static HashMap<Float, Font> derived;
		public static Font toolTreeTip;

		public final static class BreadCrumb {
			public static Font current, rest, filler;
		}

		/**
		 * Looks the font up as a key first. If it has no variant yet and is itself a stored
		 * variant, it is returned as is, so underlining twice never stacks. Otherwise a variant
		 * with a two-pixel low underline is derived, registered with the local graphics
		 * environment and stored. Later calls for the same font return that same instance.
		 */
		public static Font addUnderline(Font font) {
			Font underlineFont = (Font) underlineFonts.get(font);
			if (underlineFont == null) {
				// the font is already an underlined one
				if (underlineFonts.getKey(font) != null)
					return font;
				Map attrs = font.getAttributes();
				attrs.put(TextAttribute.UNDERLINE,
						TextAttribute.UNDERLINE_LOW_TWO_PIXEL);
				underlineFont = font.deriveFont(attrs);
				GraphicsEnvironment.getLocalGraphicsEnvironment()
						.registerFont(underlineFont);
				underlineFonts.put(font, underlineFont);
			}

			return underlineFont;
		}

		/**
		 * Returns the system font derived to the scaled size, caching the
		 * result.
		 */
		public static Font deriveSystem(float size) {
			// The size is scaled before the cache lookup, so deriveSystem(14) caches under the
			// scaled value for 14, not under 14.
			float s = Sizes.scale(size);
			Font found = derived.get(s);
			if (found == null) {
				found = systemFont.deriveFont(s);
				derived.put(s, found);
			}
			return found;
		}
		
		/** Same as deriveSystem but without scaling. */ 
		public static Font deriveUnscaledSystem(int s) {
			// The int is cast to float on purpose: Font.deriveFont(int) would change the style,
			// not the size.
			return systemFont.deriveFont((float)s);
		}

		/**
		 * Only the opening tag is emitted, with the scaled size as its size attribute. The caller
		 * must close the font element.
		 */
		public static String emitFont(int size) {
			return "<font size='" + Sizes.scale(size) + "'>";
		}

		/**
		 * The text is inserted into the span exactly as given, so any markup inside it is kept.
		 */
		public static String emitHtml(int fontSize, String str) {
			int size = Sizes.scale(fontSize);
			return "<span style='font-size:" + size + "px'>" + str + "</span>";
		}

		/**
		 * The colour string goes into the font tag's color attribute without quotes.
		 */
		public static String emitHtml(int size, String text, String color) {
			size = Sizes.scale(size);
			return "<span style='font-size:" + size + "px'><font color=" + color
					+ ">" + text + "</font></span>";
		}

		public static void init() throws Exception {
			// Creating a new map and cache here means that underlined or derived fonts made before
			// a repeated init call are no longer found.
			underlineFonts = new DualHashBidiMap();
			// The unscaled size ladder is 7, 11, 14, 16, 18, 20, 24 and 30. The fields below pick
			// from these locals, whose names do not always match the fields: Fonts.small, for
			// example, is built from the tiny size of 11.
			float micro = Sizes.scale(7);
			float tiny = Sizes.scale(11);
			float small = Sizes.scale(14);
			float normal = Sizes.scale(16);
			float big = Sizes.scale(18);
			float large = Sizes.scale(20);
			float huge = Sizes.scale(24);
			float giant = Sizes.scale(30);

			derived = new HashMap<Float, Font>();

			// The base is Verdana plain at scaled 12. inputFont is the same object, so fonts
			// derived from inputFont or systemFont differ only in size and style, and deriveSystem
			// also starts from this font.
			systemFont = new Font("Verdana", Font.PLAIN, Sizes.scale(12));

			inputFont = systemFont;

			compactButton = systemFont.deriveFont(normal);
			GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(
					inputFont);

			h3 = inputFont.deriveFont(large);

			Fonts.small = inputFont.deriveFont(tiny);
			block = inputFont.deriveFont(small);

			Fonts.normal = inputFont.deriveFont(normal);
			Fonts.big = inputFont.deriveFont(big);
			Fonts.large = inputFont.deriveFont(large);
			Fonts.huge = inputFont.deriveFont(huge);
			Fonts.giant = inputFont.deriveFont(giant);

			Fonts.normal = inputFont.deriveFont(normal);
			h4System = systemFont.deriveFont(small);
			tab = systemFont.deriveFont(small);
			selectedTab = systemFont.deriveFont(big);
			
			varRef = inputFont.deriveFont(normal);

			editorNumOrProp = inputFont.deriveFont(small);

			op = inputFont.deriveFont(normal);

			symbolOp = systemFont.deriveFont(big);

			paren1 = inputFont.deriveFont(huge);
			paren2 = inputFont.deriveFont(large);
			paren3 = inputFont.deriveFont(normal);

			input = inputFont.deriveFont(normal);

			autoCorrect = systemFont.deriveFont(normal);

			sectionLabel = inputFont.deriveFont(giant);
			subSectionLabel = inputFont.deriveFont(huge);

			treeItem = systemFont.deriveFont(small);

			treeInfo = systemFont.deriveFont(tiny);
			selectedTreeItem = systemFont.deriveFont(normal);
			
			// selectedTreeItem gets a one-pixel low underline directly through its attributes, not
			// through addUnderline. It is therefore not in underlineFonts, and removeUnderline
			// returns it unchanged.
			Map attrs = Fonts.selectedTreeItem.getAttributes();
			 attrs.put(TextAttribute.UNDERLINE,
	            TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
			 Fonts.selectedTreeItem = Fonts.selectedTreeItem.deriveFont(attrs);

			treeCat1 = systemFont.deriveFont(big);
			treeCat2 = systemFont.deriveFont(big);

			treeCat3 = systemFont.deriveFont(normal);
			toolTreeTip = systemFont.deriveFont(normal);

			hyperlink = inputFont.deriveFont(normal);

			fieldLabel = inputFont.deriveFont(normal);

			// deriveFont(int, float) sets both style and size, making lineLabel bold at the normal
			// size.
			lineLabel = inputFont.deriveFont(Font.BOLD, normal);

			scatterChartLabel = inputFont.deriveFont(big);
			scatterChartLabelMicro = inputFont.deriveFont(micro);
			sectionInput = inputFont.deriveFont(normal);

			Fonts.title = inputFont.deriveFont(huge);

			Fonts.decorative = inputFont.deriveFont(tiny);

			instructions = systemFont.deriveFont(tiny);
			textBlock = systemFont.deriveFont(small);

			Fonts.BreadCrumb.current = systemFont.deriveFont(normal);
			Fonts.BreadCrumb.rest = systemFont.deriveFont(small);
			Fonts.BreadCrumb.filler = systemFont.deriveFont(small);

			tabTitle = systemFont.deriveFont(tiny);
			Fonts.tiny = systemFont.deriveFont(tiny);
			Fonts.micro = systemFont.deriveFont(micro);
			// northLabel is derived from Fonts.tiny, so it must come after the assignment on the
			// line above; it is a bold version of that font.
			northLabel = Fonts.tiny.deriveFont(Font.BOLD);
		}

		/**
		 * A font stored as a key is returned unchanged. A stored underlined variant gives back its
		 * plain key. A font found in neither role is returned unchanged.
		 */
		public static Font removeUnderline(Font font) {
			
			if (underlineFonts.get(font) != null)
				return font;
			Font nonUnderlined = (Font) underlineFonts.getKey(font);
			return nonUnderlined == null ? font : nonUnderlined;
		}

		/**
		 * s1 through s7 map to unscaled pixel sizes 6, 8, 10, 12, 14, 16 and 18, each with an
		 * optional colour.
		 */
		public static String s1(String s1) {
			return emitHtml(6, s1);
		}

		public static String s1(String s1, String color) {
			return emitHtml(6, s1, color);
		}

		public static String s2(String s1) {
			return emitHtml(8, s1);
		}

		public static String s2(String s1, String color) {
			return emitHtml(8, s1, color);
		}

		public static String s3(String s1) {
			return emitHtml(10, s1);
		}

		public static String s3(String s1, String color) {
			return emitHtml(10, s1, color);
		}

		public static String s4(String s1) {
			return emitHtml(12, s1);
		}

		public static String s4(String s1, String color) {
			return emitHtml(12, s1, color);
		}

		public static String s5(String s1) {
			return emitHtml(14, s1);
		}

		public static String s5(String s1, String color) {
			return emitHtml(14, s1, color);
		}

		public static String s6(String s1) {
			return emitHtml(16, s1);
		}

		public static String s6(String s1, String color) {
			return emitHtml(16, s1, color);
		}

		public static String s7(String s1) {
			return emitHtml(18, s1);
		}

		public static String s7(String s1, String color) {
			return emitHtml(18, s1, color);
		}
	}

	/**
	 * The default fraction 2.0 / 2.4 is about 0.833, so a channel of 0 becomes (int)(255 * 0.8333)
	 * = 212.
	 */
	public static Color lightenColor(Color c) {
		return lightenColor(c, 2.0 / 2.4);
	}

	/**
	 * Each channel moves the fraction times of the way from its value toward 255: 0 keeps the
	 * colour and 1 gives white. Color's constructor rejects a result above 255, so times above 1
	 * throws for channels below 255. Alpha is not carried over, so the result is opaque.
	 */
	public static Color lightenColor(Color c, double times) {
		return new Color((int) (c.getRed() + (255 - c.getRed()) * times),
				(int) (c.getGreen() + (255 - c.getGreen()) * times),
				(int) (c.getBlue() + (255 - c.getBlue()) * times));
	}

	/**
	 * The tooltip background goes into both the UIManager defaults and the current look and feel's
	 * own defaults table. The JIDE divider colour goes only into the look and feel table.
	 */
	public static void setUIMods() {
		UIManager.getDefaults().put("ToolTip.background",
				new ColorUIResource(Color.BLUE));
		UIManager.getLookAndFeel().getDefaults().put("ToolTip.background",
				new ColorUIResource(Color.BLUE));
		UIManager.getLookAndFeel().getDefaults().put(
				"JideSplitPaneDivider.background",
				new ColorUIResource(Color.RED));
	}

}
