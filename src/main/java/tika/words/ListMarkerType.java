package tika.words;

import java.util.ArrayList;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.StringUtil;

final class ListMarkerType
{
	// --- Well-known marker type instances ---
	private static ListMarkerType circle;
	private static ListMarkerType disc;
	private static ListMarkerType square;
	private static ListMarkerType decimal;
	private static ListMarkerType decimalLeadingZero;
	private static ListMarkerType lowerLatin;
	private static ListMarkerType upperLatin;
	private static ListMarkerType lowerRoman;
	private static ListMarkerType upperRoman;

	/**
	 * Looks up a registered marker type by name.
	 */
	static ListMarkerType findByName(String name)
	{
		// Linear scan in registration order; the first name match wins, and no match gives null.
		for (ListMarkerType type : registry)
		{
			ListMarkerType found = type;
			ListMarkerType other = type;
			if (StringUtil.areEqual(type.typeName, name))
				return found;
		}
		return null;
	}

	/**
	 * Resolves the marker type for an {@code "ol"} or {@code "ul"} keyword.
	 * {@code "ol"} gives decimal; {@code "ul"} picks a bullet by depth.
	 */

	static ListMarkerType fromTypeAttribute(String typeValue, int depth)
	{
		// The case numbers are positions in keywords: 0 is "ol", 1 is "ul". Any other value falls
		// to the default and gives null.
		switch (keywords.indexOf(typeValue))
		{
			case 0:
				return decimal;

			case 1:
				return fromIndex(depth);

			default:
				return null;
		}
	}

	/**
	 * Resolves the marker type from a {@link ListLevel} definition.
	 */
	static ListMarkerType fromListLevel(ListLevel level)
	{
		ListMarkerType fromFormat;
		// A bullet glyph in the number format takes priority over the number style.
		if ((fromFormat = fromNumberFormat(level)) != null)
			return fromFormat;

		// Unlisted styles fall back to decimal, so this path never returns null.
		switch (level.getNumberStyle())
		{
			case 0:
			case 5:
			case 6:
			case 7:
				return decimal;
			case 1:
				return upperRoman;
			case 2:
				return lowerRoman;
			case 3:
				return upperLatin;
			case 4:
				return lowerLatin;

			case 22:
				return decimalLeadingZero;

			default:
				return decimal;
		}
	}

	private static ListMarkerType fromIndex(int depth)
	{
		// Bullets cycle with depth: 0 disc, 1 circle, 2 square, 3 disc again. A negative depth
		// leaves a negative remainder in Java and returns null.
		switch (depth % 3)
		{
			case 0:
				return disc;
			case 1:
				return circle;
			case 2:
				return square;
			default:
				return null;
		}
	}

	/**
	 * Extracts a bullet marker type from a {@link ListLevel}'s number format glyph.
	 * For other glyphs, number styles 23 and 255 pick a bullet by the level index;
	 * anything else returns {@code null}.
	 */
	private static ListMarkerType fromNumberFormat(ListLevel level)
	{
		// Cases 2 to 4 are the three glyph keywords, in the same order as the bullet
		// registrations.
		switch (keywords.indexOf(level.getNumberFormat()))
		{
			case 2:
				return disc;
			case 3:
				return circle;
			case 4:
				return square;
			default:

				if (level.getNumberStyle() == 23 || level.getNumberStyle() == 255)
					return fromIndex(level.getLevelIndex());
				return null;
		}
	}

	/**
	 * Creates and registers a bullet marker type, adding it to the registry.
	 */
	private static ListMarkerType registerBullet(String name, String cssType, int position, String glyph, String fontFamily)
	{
		// Every bullet gets number style 23, the same value fromNumberFormat treats as a bullet
		// style.
		ListMarkerType type = new ListMarkerType(name, true, cssType, position, 23, glyph, fontFamily);
		CollectionUtil.add(registry, type);
		return type;
	}

	/**
	 * Creates and registers a numbered marker type, adding it to the registry.
	 */
	private static ListMarkerType registerNumbered(String name, String cssType, int position, int numberStyle)
	{
		ListMarkerType type = new ListMarkerType(name, false, cssType, position, numberStyle, "", "");
		CollectionUtil.add(registry, type);
		return type;
	}

	// --- Private constructor ---

	private ListMarkerType(String name, boolean isBullet, String cssType, int position, int numberStyle, String glyph, String fontFamily)
	{
		this.typeName = name;
		this.bullet = isBullet;
		this.cssType = cssType;
		this.index = position;
		this.numberStyle = numberStyle;
		this.glyph = glyph;
		this.fontName = fontFamily;
	}
	
	final boolean isBullet()
	{
		return bullet;
	}
	
	final String getName()
	{
		return typeName;
	}
	
	final String getCssType()
	{
		return cssType;
	}
	
	final int getIndex()
	{
		return index;
	}
	
	final int getNumberStyle()
	{
		return numberStyle;
	}
	
	final String getGlyph()
	{
		return glyph;
	}
	
	final String getFontName()
	{
		return fontName;
	}
	
	
	private boolean bullet;

	private String typeName;

	private String cssType;

	private int index;

	private int numberStyle;

	private String glyph;

	private String fontName;

	/** Registry of all defined marker types for lookup by name. */
	private static ArrayList<ListMarkerType> registry = new ArrayList<ListMarkerType>();

	/** Keywords matched by {@link #fromTypeAttribute(String, int)} and {@link #fromNumberFormat(ListLevel)}. */
	private static final KeywordTable keywords = new KeywordTable("ol", "ul", "\uF0B7", "o", "\uF0A7");

	/**
	 * Static initializers run in textual order, so registry and keywords must stay declared above
	 * this block or registration would hit a null registry. Registration order also decides which
	 * entry findByName returns first.
	 */
	static
	{
		circle = registerBullet("circle", "circle", 1, "o", "Courier New");
		disc = registerBullet("disc", "disc", 0, "\uF0B7", "Symbol");
		square = registerBullet("square", "square", 2, "\uF0A7", "Wingdings");
		// decimal and decimalLeadingZero share CSS type "1" and index 6. They differ only in
		// number style, 0 versus 22.
		decimal = registerNumbered("decimal", "1", 6, 0);
		decimalLeadingZero = registerNumbered("decimal-leading-zero", "1", 6, 22);
		lowerLatin = registerNumbered("lower-latin", "a", 11, 4);
		upperLatin = registerNumbered("upper-latin", "A", 9, 3);
		lowerRoman = registerNumbered("lower-roman", "i", 12, 2);
		upperRoman = registerNumbered("upper-roman", "I", 8, 1);
		// These aliases are reachable only through findByName. They reuse the CSS type, index and
		// number style of lower-latin and upper-latin.
		registerNumbered("lower-alpha", "a", 11, 4);
		registerNumbered("upper-alpha", "A", 9, 3);
		// The Greek entries get an empty CSS type and borrow the Latin number styles.
		registerNumbered("lower-greek", "", 11, 4);
		registerNumbered("upper-greek", "", 9, 3);
	}
}
