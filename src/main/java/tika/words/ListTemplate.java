/*
 * Defines list template codes as int constants in a class that cannot be instantiated, and
 * converts between those codes and their names. Two pairs of names are aliases for the same value:
 * BULLET_DEFAULT and BULLET_DISK are both 0, and NUMBER_DEFAULT and NUMBER_ARABIC_DOT are both 6.
 * getName and toString report each such pair as one combined "A | B" string, while fromName
 * accepts either alias on its own. getValues lists every name once, so it returns 22 entries,
 * matching length, but only 20 distinct codes.
 */
package tika.words;

/**
 * Specifies list templates (List style types) according to which a list should be formatted.
 */
public final class ListTemplate
{
	/**
	 * The private constructor blocks instantiation, so every member is used statically.
	 */
	private ListTemplate() {}

	/**
	 * Bulleted list template.
	 */
	public static final int BULLET_DEFAULT = 0;

	/**
	 * Bulleted list template.
	 */
	public static final int BULLET_DISK = 0;

	/**
	 * Bulleted list template.
	 */
	public static final int BULLET_CIRCLE = 1;

	/**
	 * Bulleted list template.
	 */
	public static final int BULLET_SQUARE = 2;

	/**
	 * Bulleted list template.
	 */
	public static final int BULLET_DIAMONDS = 3;

	/**
	 * Bulleted list template.
	 */
	public static final int BULLET_ARROW_HEAD = 4;

	/**
	 * Bulleted list template.
	 */
	public static final int BULLET_TICK = 5;

	/**
	 * Numbered list template.
	 */
	public static final int NUMBER_DEFAULT = 6;

	/**
	 * Numbered list template.
	 */
	public static final int NUMBER_ARABIC_DOT = 6;

	/**
	 * Numbered list template.
	 */
	public static final int NUMBER_ARABIC_PARENTHESIS = 7;

	/**
	 * Numbered list template.
	 */
	public static final int NUMBER_UPPERCASE_ROMAN_DOT = 8;

	/**
	 * Numbered list template.
	 */
	public static final int NUMBER_UPPERCASE_LETTER_DOT = 9;

	/**
	 * Numbered list template.
	 */
	public static final int NUMBER_LOWERCASE_LETTER_PARENTHESIS = 10;

	/**
	 * Numbered list template.
	 */
	public static final int NUMBER_LOWERCASE_LETTER_DOT = 11;

	/**
	 * Numbered list template.
	 */
	public static final int NUMBER_LOWERCASE_ROMAN_DOT = 12;

	/**
	 * Multilevel list template.
	 */
	public static final int OUTLINE_NUMBERS = 13;

	/**
	 * Multilevel list template.
	 */
	public static final int OUTLINE_LEGAL = 14;

	/**
	 * Multilevel list template.
	 */
	public static final int OUTLINE_BULLETS = 15;

	/**
	 * Multilevel list template.
	 */
	public static final int OUTLINE_HEADINGS_ARTICLE_SECTION = 16;

	/**
	 * Multilevel list template.
	 */
	public static final int OUTLINE_HEADINGS_LEGAL = 17;

	/**
	 * Multilevel list template.
	 */
	public static final int OUTLINE_HEADINGS_NUMBERS = 18;

	/**
	 * Multilevel list template.
	 */
	public static final int OUTLINE_HEADINGS_CHAPTER = 19;

	/**
	 * Number of values.
	 */
	public static final int length = 22;
	
	/**
	 * Returns the upper-case identifier for a code; for an alias pair it returns both identifiers
	 * joined by " | ". For example, getName(6) returns "NUMBER_DEFAULT | NUMBER_ARABIC_DOT" and
	 * getName(19) returns "OUTLINE_HEADINGS_CHAPTER".
	 */
	public static String getName(int listTemplate)
	{
		switch (listTemplate)
		{
			// Each alias pair gets a single case label because switch labels must be distinct
			// constants; adding a separate case for BULLET_DISK, which is also 0, would not
			// compile.
			case BULLET_DEFAULT: return "BULLET_DEFAULT | BULLET_DISK";
			case BULLET_CIRCLE: return "BULLET_CIRCLE";
			case BULLET_SQUARE: return "BULLET_SQUARE";
			case BULLET_DIAMONDS: return "BULLET_DIAMONDS";
			case BULLET_ARROW_HEAD: return "BULLET_ARROW_HEAD";
			case BULLET_TICK: return "BULLET_TICK";
			case NUMBER_DEFAULT: return "NUMBER_DEFAULT | NUMBER_ARABIC_DOT";
			case NUMBER_ARABIC_PARENTHESIS: return "NUMBER_ARABIC_PARENTHESIS";
			case NUMBER_UPPERCASE_ROMAN_DOT: return "NUMBER_UPPERCASE_ROMAN_DOT";
			case NUMBER_UPPERCASE_LETTER_DOT: return "NUMBER_UPPERCASE_LETTER_DOT";
			case NUMBER_LOWERCASE_LETTER_PARENTHESIS: return "NUMBER_LOWERCASE_LETTER_PARENTHESIS";
			case NUMBER_LOWERCASE_LETTER_DOT: return "NUMBER_LOWERCASE_LETTER_DOT";
			case NUMBER_LOWERCASE_ROMAN_DOT: return "NUMBER_LOWERCASE_ROMAN_DOT";
			case OUTLINE_NUMBERS: return "OUTLINE_NUMBERS";
			case OUTLINE_LEGAL: return "OUTLINE_LEGAL";
			case OUTLINE_BULLETS: return "OUTLINE_BULLETS";
			case OUTLINE_HEADINGS_ARTICLE_SECTION: return "OUTLINE_HEADINGS_ARTICLE_SECTION";
			case OUTLINE_HEADINGS_LEGAL: return "OUTLINE_HEADINGS_LEGAL";
			case OUTLINE_HEADINGS_NUMBERS: return "OUTLINE_HEADINGS_NUMBERS";
			case OUTLINE_HEADINGS_CHAPTER: return "OUTLINE_HEADINGS_CHAPTER";
			// Any code outside 0..19, such as 20 or -1, yields this message instead of an
			// exception, so callers must compare against it to detect a bad value. A combined
			// alias string from this method is not accepted by fromName, which throws for it.
			default :return "Unknown ListTemplate value.";
		}
	}

	/**
	 * Gives the PascalCase display form for a code, using the same case labels and default text as
	 * getName. For example, toString(14) returns "OutlineLegal" and toString(0) returns
	 * "BulletDefault | BulletDisk".
	 */
	public static String toString(int listTemplate)
	{
		switch (listTemplate)
		{
			case BULLET_DEFAULT: return "BulletDefault | BulletDisk";
			case BULLET_CIRCLE: return "BulletCircle";
			case BULLET_SQUARE: return "BulletSquare";
			case BULLET_DIAMONDS: return "BulletDiamonds";
			case BULLET_ARROW_HEAD: return "BulletArrowHead";
			case BULLET_TICK: return "BulletTick";
			case NUMBER_DEFAULT: return "NumberDefault | NumberArabicDot";
			case NUMBER_ARABIC_PARENTHESIS: return "NumberArabicParenthesis";
			case NUMBER_UPPERCASE_ROMAN_DOT: return "NumberUppercaseRomanDot";
			case NUMBER_UPPERCASE_LETTER_DOT: return "NumberUppercaseLetterDot";
			case NUMBER_LOWERCASE_LETTER_PARENTHESIS: return "NumberLowercaseLetterParenthesis";
			case NUMBER_LOWERCASE_LETTER_DOT: return "NumberLowercaseLetterDot";
			case NUMBER_LOWERCASE_ROMAN_DOT: return "NumberLowercaseRomanDot";
			case OUTLINE_NUMBERS: return "OutlineNumbers";
			case OUTLINE_LEGAL: return "OutlineLegal";
			case OUTLINE_BULLETS: return "OutlineBullets";
			case OUTLINE_HEADINGS_ARTICLE_SECTION: return "OutlineHeadingsArticleSection";
			case OUTLINE_HEADINGS_LEGAL: return "OutlineHeadingsLegal";
			case OUTLINE_HEADINGS_NUMBERS: return "OutlineHeadingsNumbers";
			case OUTLINE_HEADINGS_CHAPTER: return "OutlineHeadingsChapter";
			default :return "Unknown ListTemplate value.";
		}
	}
	
	/**
	 * Maps an exact, case-sensitive upper-case identifier back to its code by testing each name in
	 * turn. Because the literal is the receiver of equals, a null argument simply fails every test
	 * instead of throwing NullPointerException. Either alias gives the same code, so "BULLET_DISK"
	 * and "BULLET_DEFAULT" both return 0.
	 */
	public static int fromName(String listTemplateName)
	{
		if ("BULLET_DEFAULT".equals(listTemplateName)) return BULLET_DEFAULT;
		if ("BULLET_DISK".equals(listTemplateName)) return BULLET_DISK;
		if ("BULLET_CIRCLE".equals(listTemplateName)) return BULLET_CIRCLE;
		if ("BULLET_SQUARE".equals(listTemplateName)) return BULLET_SQUARE;
		if ("BULLET_DIAMONDS".equals(listTemplateName)) return BULLET_DIAMONDS;
		if ("BULLET_ARROW_HEAD".equals(listTemplateName)) return BULLET_ARROW_HEAD;
		if ("BULLET_TICK".equals(listTemplateName)) return BULLET_TICK;
		if ("NUMBER_DEFAULT".equals(listTemplateName)) return NUMBER_DEFAULT;
		if ("NUMBER_ARABIC_DOT".equals(listTemplateName)) return NUMBER_ARABIC_DOT;
		if ("NUMBER_ARABIC_PARENTHESIS".equals(listTemplateName)) return NUMBER_ARABIC_PARENTHESIS;
		if ("NUMBER_UPPERCASE_ROMAN_DOT".equals(listTemplateName)) return NUMBER_UPPERCASE_ROMAN_DOT;
		if ("NUMBER_UPPERCASE_LETTER_DOT".equals(listTemplateName)) return NUMBER_UPPERCASE_LETTER_DOT;
		if ("NUMBER_LOWERCASE_LETTER_PARENTHESIS".equals(listTemplateName)) return NUMBER_LOWERCASE_LETTER_PARENTHESIS;
		if ("NUMBER_LOWERCASE_LETTER_DOT".equals(listTemplateName)) return NUMBER_LOWERCASE_LETTER_DOT;
		if ("NUMBER_LOWERCASE_ROMAN_DOT".equals(listTemplateName)) return NUMBER_LOWERCASE_ROMAN_DOT;
		if ("OUTLINE_NUMBERS".equals(listTemplateName)) return OUTLINE_NUMBERS;
		if ("OUTLINE_LEGAL".equals(listTemplateName)) return OUTLINE_LEGAL;
		if ("OUTLINE_BULLETS".equals(listTemplateName)) return OUTLINE_BULLETS;
		if ("OUTLINE_HEADINGS_ARTICLE_SECTION".equals(listTemplateName)) return OUTLINE_HEADINGS_ARTICLE_SECTION;
		if ("OUTLINE_HEADINGS_LEGAL".equals(listTemplateName)) return OUTLINE_HEADINGS_LEGAL;
		if ("OUTLINE_HEADINGS_NUMBERS".equals(listTemplateName)) return OUTLINE_HEADINGS_NUMBERS;
		if ("OUTLINE_HEADINGS_CHAPTER".equals(listTemplateName)) return OUTLINE_HEADINGS_CHAPTER;

		// Reached for null, for lower-case or PascalCase input such as "BulletCircle" from
		// toString, and for combined alias strings, since none of these equals a listed
		// identifier.
		throw new IllegalArgumentException("Unknown ListTemplate name.");
	}

	/**
	 * A new array is built on each call, so a caller can change the returned array without
	 * affecting later calls.
	 */
	public static int[] getValues()
	{
		// The array holds one entry per constant name, aliases included, so the values 0 and 6
		// each appear twice and a loop over it visits those codes twice; its 22 entries equal
		// length.
		return new int[]{
		BULLET_DEFAULT,
		BULLET_DISK,
		BULLET_CIRCLE,
		BULLET_SQUARE,
		BULLET_DIAMONDS,
		BULLET_ARROW_HEAD,
		BULLET_TICK,
		NUMBER_DEFAULT,
		NUMBER_ARABIC_DOT,
		NUMBER_ARABIC_PARENTHESIS,
		NUMBER_UPPERCASE_ROMAN_DOT,
		NUMBER_UPPERCASE_LETTER_DOT,
		NUMBER_LOWERCASE_LETTER_PARENTHESIS,
		NUMBER_LOWERCASE_LETTER_DOT,
		NUMBER_LOWERCASE_ROMAN_DOT,
		OUTLINE_NUMBERS,
		OUTLINE_LEGAL,
		OUTLINE_BULLETS,
		OUTLINE_HEADINGS_ARTICLE_SECTION,
		OUTLINE_HEADINGS_LEGAL,
		OUTLINE_HEADINGS_NUMBERS,
		OUTLINE_HEADINGS_CHAPTER};
	}
}
