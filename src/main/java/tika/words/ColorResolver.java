/*
 * Turns a number and a semicolon-separated format string into a color. The string's section is
 * chosen by the number's sign, much like a numeric format with positive, negative and zero parts.
 * The chosen section's bracketed name is then looked up in a fixed table of plain color names and
 * numbered Color1 to Color56 entries. Unknown or missing names give a fallback key color instead
 * of failing.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.ExtensionList;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.RegexMatcher;
import tika.words.internal.RegexPattern;

final class ColorResolver {
	/**
	 * Takes the first match of a bracketed token, keeps the text between the brackets and strips
	 * all whitespace: "[Color 10]" becomes "Color10", which maps to GREEN.
	 */
	private static ColorValue findNamedColor(String colorName) {
		RegexMatcher m = bracketPattern.matcher(colorName);
		// When nothing matches, the key becomes empty, which none of the registered names equals,
		// so the fallback below is returned.
		String colorValue = (m.getLength() == 0) ? ""
				: MessageFormatter.substringBefore(MessageFormatter.substringAfter(m.getValue(), '['), ']');
		colorValue = ChartRenderUtil.WHITESPACE_PATTERN.replaceAll(colorValue, "");

		ColorValue color = namedColors.get(colorValue);
		if (color != null)
			return color;
		else
			return ColorValue.BLACK_KEY;
	}

	/**
	 * With "[Green];[Red];[Blue]", a positive value gives GREEN, a negative one RED and zero BLUE;
	 * with only one section, every sign resolves to that section's color.
	 */
	static ColorValue resolveColor(double v, String str) {
		String[] values = MessageFormatter.split(str, ';');
		if (MathUtil.isZero(v))
			return values.length > 2 ? findNamedColor(values[2]) : findNamedColor(values[0]);
		else if (v > 0)
			return findNamedColor(values[0]);
		else
			return values.length > 1 ? findNamedColor(values[1]) : findNamedColor(str);
	}

	/**
	 * Matches a bracket holding word characters, then optional whitespace, then optional digits,
	 * which covers both plain names and numbered entries written with a space.
	 */
	private static RegexPattern bracketPattern = new RegexPattern("\\[\\w*\\s*\\d*\\]");

	/**
	 * Filled only by the static block below and read by findNamedColor.
	 */
	private static ExtensionList<ColorValue> namedColors = new ExtensionList<ColorValue>(false);

	static {
		// Plain colors
		namedColors.put("Black", ColorValue.BLACK);
		namedColors.put("Green", ColorValue.GREEN);
		namedColors.put("White", ColorValue.WHITE);
		namedColors.put("Blue", ColorValue.BLUE);
		namedColors.put("Magenta", ColorValue.MAGENTA);
		namedColors.put("Yellow", ColorValue.YELLOW);
		namedColors.put("Cyan", ColorValue.CYAN);
		namedColors.put("Red", ColorValue.RED);

		// Numbered entries reuse the named constants where one exists and raw integer values
		// otherwise; several numbers share a color, for example Color20 and Color34.
		namedColors.put("Color1", ColorValue.BLACK);
		namedColors.put("Color2", ColorValue.WHITE);
		namedColors.put("Color3", ColorValue.RED);
		namedColors.put("Color4", ColorValue.COLOR4);
		namedColors.put("Color5", ColorValue.BLUE);
		namedColors.put("Color6", ColorValue.YELLOW);
		namedColors.put("Color7", ColorValue.MAGENTA);
		namedColors.put("Color8", ColorValue.CYAN);
		namedColors.put("Color9", ColorValue.COLOR9);
		namedColors.put("Color10", ColorValue.GREEN);
		namedColors.put("Color11", ColorValue.COLOR11);
		namedColors.put("Color12", ColorValue.COLOR12);
		namedColors.put("Color13", ColorValue.COLOR13);
		namedColors.put("Color14", ColorValue.COLOR14);
		namedColors.put("Color15", ColorValue.COLOR15);
		namedColors.put("Color16", ColorValue.OPAQUE);
		namedColors.put("Color17", new ColorValue(-6710785));
		namedColors.put("Color18", new ColorValue(-6737050));
		namedColors.put("Color19", new ColorValue(-52));
		namedColors.put("Color20", new ColorValue(-3342337));
		namedColors.put("Color21", new ColorValue(-10092442));
		namedColors.put("Color22", new ColorValue(-32640));
		namedColors.put("Color23", new ColorValue(-16750900));
		namedColors.put("Color24", new ColorValue(-3355393));
		namedColors.put("Color25", new ColorValue(-16777088));
		namedColors.put("Color26", ColorValue.MAGENTA);
		namedColors.put("Color27", ColorValue.YELLOW);
		namedColors.put("Color28", ColorValue.CYAN);
		namedColors.put("Color29", ColorValue.COLOR13);
		namedColors.put("Color30", ColorValue.COLOR9);
		namedColors.put("Color31", ColorValue.COLOR14);
		namedColors.put("Color32", ColorValue.BLUE);
		namedColors.put("Color33", new ColorValue(-16724737));
		namedColors.put("Color34", new ColorValue(-3342337));
		namedColors.put("Color35", new ColorValue(-3342388));
		namedColors.put("Color36", new ColorValue(-103));
		namedColors.put("Color37", new ColorValue(-6697729));
		namedColors.put("Color38", new ColorValue(-26164));
		namedColors.put("Color39", new ColorValue(-3368449));
		namedColors.put("Color40", new ColorValue(-13159));
		namedColors.put("Color41", new ColorValue(-13408513));
		namedColors.put("Color42", new ColorValue(-13382452));
		namedColors.put("Color43", new ColorValue(-6697984));
		namedColors.put("Color44", new ColorValue(-13312));
		namedColors.put("Color45", new ColorValue(-26368));
		namedColors.put("Color46", new ColorValue(-39424));
		namedColors.put("Color47", new ColorValue(-10066279));
		namedColors.put("Color48", new ColorValue(-6908266));
		namedColors.put("Color49", new ColorValue(-16764058));
		namedColors.put("Color50", new ColorValue(-13395610));
		namedColors.put("Color51", new ColorValue(-16764160));
		namedColors.put("Color52", new ColorValue(-13421824));
		namedColors.put("Color53", new ColorValue(-6737152));
		namedColors.put("Color54", new ColorValue(-6737050));
		namedColors.put("Color55", new ColorValue(-13421671));
		namedColors.put("Color56", new ColorValue(-13421773));
	}
}
