/*
 * Maps a number and a semicolon-separated number format to one of a fixed set of colors. pickColor
 * chooses a format section by the sign of the value. lookupColor pulls the bracketed token out of
 * that section, strips the brackets and whitespace, and looks the result up in namedColors.
 * namedColors is filled once in the static block with eight color names and the keys Color1 to
 * Color56, and is only read after that. A token that is absent or unknown gives Color2.EMPTY.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;

/**
 * An internal color resolver.
 */
final class ColorResolver {
	/**
	 * Uses a number format to resolve a built-in constant color.
	 * <p>
	 * Note the number format is only used to fetch the built-in color name.</p>
	 *
	 * @param value  A double-precision floating point value.
	 * @param format The number format used for resolving output color.
	 * @return A color instance.
	 */
	static Color2 pickColor(double value, String format) {
		Color2 dst;
		// parts[0] serves positive values, parts[1] negative ones and parts[2] zero. Example: -5
		// with "[Blue]0;[Red]0" gives two parts, so the negative branch picks "[Red]0", which
		// resolves to Color2.RED.
		String[] parts = MessageFormatter.split(format, ';');
		// A value that DoubleUtil.isZero accepts falls back to the first section when there is no
		// third. A negative value with only one section passes the whole format string, not
		// parts[0], to lookupColor.
		if (DoubleUtil.isZero(value))
			dst = parts.length > 2 ? lookupColor(parts[2]) : lookupColor(parts[0]);
		else if (value > 0)
			dst = lookupColor(parts[0]);
		else
			dst = parts.length > 1 ? lookupColor(parts[1]) : lookupColor(format);
		return dst;
	}

	private static Color2 lookupColor(String format) {
		// The token is an opening bracket, optional word characters, optional whitespace, optional
		// digits and a closing bracket, such as "[Color 10]". A format without such a token gives
		// a zero-length match.
		RegexMatcher matcher = colorPattern.match(format);
		String name;
		// Without a match the name stays empty, and the lookup below finds no entry for it.
		if (matcher.getLength() == 0)
			name = "";
		else {
			name = matcher.getValue();
			// Only the outer brackets are stripped, so "[Red]" becomes "Red".
			name = MessageFormatter.trimStart(name, '[');
			name = MessageFormatter.trimEnd(name, ']');
		}

		// Whitespace is removed, so "Color 10" becomes "Color10".
		String key = AxisFormats.WHITESPACE.replace(name, "");
		Color2 color;
		// Any key missing from namedColors yields Color2.EMPTY.
		if ((color = namedColors.get(key)) == null)
			color = Color2.EMPTY;

		return color;
	}

	/**
	 * In Java regex, word characters include digits, so in "[Color56]" the whole name is taken by
	 * the first part alone.
	 */
	private static RegexPattern colorPattern = new RegexPattern("\\[\\w*\\s*\\d*\\]");
	private static EndMarkerMap<Color2> namedColors;

	static {
		namedColors = new EndMarkerMap<Color2>(false);
		namedColors.put("Black", Color2.BLACK);
		namedColors.put("Green", Color2.GREEN);
		namedColors.put("White", Color2.WHITE);
		namedColors.put("Blue", Color2.BLUE);
		namedColors.put("Magenta", Color2.MAGENTA);
		namedColors.put("Yellow", Color2.YELLOW);
		namedColors.put("Cyan", Color2.CYAN);
		namedColors.put("Red", Color2.RED);

		//NOTE numbered colour indices 1 - 56 (some repeat)
		namedColors.put("Color1", Color2.BLACK);
		namedColors.put("Color2", Color2.WHITE);
		namedColors.put("Color3", Color2.RED);
		namedColors.put("Color4", Color2.LIME);
		namedColors.put("Color5", Color2.BLUE);
		namedColors.put("Color6", Color2.YELLOW);
		namedColors.put("Color7", Color2.MAGENTA);
		namedColors.put("Color8", Color2.CYAN);
		namedColors.put("Color9", Color2.MAROON);
		namedColors.put("Color10", Color2.GREEN);
		namedColors.put("Color11", Color2.NAVY);
		namedColors.put("Color12", Color2.OLIVE);
		namedColors.put("Color13", Color2.PURPLE);
		namedColors.put("Color14", Color2.TEAL);
		namedColors.put("Color15", Color2.SILVER);
		namedColors.put("Color16", Color2.GRAY);
		// Entries without a named Color2 constant are built from a single packed int value.
		namedColors.put("Color17", new Color2(-6710785));
		namedColors.put("Color18", new Color2(-6737050));
		namedColors.put("Color19", new Color2(-52));
		namedColors.put("Color20", new Color2(-3342337));
		namedColors.put("Color21", new Color2(-10092442));
		namedColors.put("Color22", new Color2(-32640));
		namedColors.put("Color23", new Color2(-16750900));
		namedColors.put("Color24", new Color2(-3355393));
		namedColors.put("Color25", new Color2(-16777088));
		namedColors.put("Color26", Color2.MAGENTA);
		namedColors.put("Color27", Color2.YELLOW);
		namedColors.put("Color28", Color2.CYAN);
		namedColors.put("Color29", Color2.PURPLE);
		namedColors.put("Color30", Color2.MAROON);
		namedColors.put("Color31", Color2.TEAL);
		namedColors.put("Color32", Color2.BLUE);
		namedColors.put("Color33", new Color2(-16724737));
		namedColors.put("Color34", new Color2(-3342337));
		namedColors.put("Color35", new Color2(-3342388));
		namedColors.put("Color36", new Color2(-103));
		namedColors.put("Color37", new Color2(-6697729));
		namedColors.put("Color38", new Color2(-26164));
		namedColors.put("Color39", new Color2(-3368449));
		namedColors.put("Color40", new Color2(-13159));
		namedColors.put("Color41", new Color2(-13408513));
		namedColors.put("Color42", new Color2(-13382452));
		namedColors.put("Color43", new Color2(-6697984));
		namedColors.put("Color44", new Color2(-13312));
		namedColors.put("Color45", new Color2(-26368));
		namedColors.put("Color46", new Color2(-39424));
		namedColors.put("Color47", new Color2(-10066279));
		namedColors.put("Color48", new Color2(-6908266));
		namedColors.put("Color49", new Color2(-16764058));
		namedColors.put("Color50", new Color2(-13395610));
		namedColors.put("Color51", new Color2(-16764160));
		namedColors.put("Color52", new Color2(-13421824));
		namedColors.put("Color53", new Color2(-6737152));
		namedColors.put("Color54", new Color2(-6737050));
		namedColors.put("Color55", new Color2(-13421671));
		namedColors.put("Color56", new Color2(-13421773));
	}
}
