package tika.words;

import java.util.HashSet;
import java.util.Set;

/**
 * Specifies the type of a warning.
 */
public final class WarningType
{
	/**
	 Mask of Data Loss type of warning.
	 */
	public static final int DATA_LOSS_CATEGORY = 0xff;
	/**
	 The type of warning when some data is lost during load or save.
	 */
	public static final int DATA_LOSS = 1;
	/**
	 Mask of Major Formatting Loss type of warning.
	 */
	public static final int MAJOR_FORMATTING_LOSS_CATEGORY = 0xff00;
	/**
	 The type of warning when a major formatting feature of a document is lost during load or save.
	 */
	public static final int MAJOR_FORMATTING_LOSS = 0x100;
	/**
	 Mask of Minor Formatting Loss type of warning.
	 */
	public static final int MINOR_FORMATTING_LOSS_CATEGORY = 0xff0000;
	/**
	 The type of warning when a minor formatting feature of a document is lost during load or save.
	 */
	public static final int MINOR_FORMATTING_LOSS = 0x10000;
	/**
	 The type of warning when substitution for a missing or unavailable font was chosen.
	 */
	public static final int FONT_SUBSTITUTION = 0x20000;
	/**
	 The type of warning when retrieved font cannot be embedded or unobfuscated.
	 */
	public static final int FONT_EMBEDDING = 0x40000;
	/**
	 Mask of Unexpected content type of warning.
	 */
	public static final int UNEXPECTED_CONTENT_CATEGORY = 0xf000000;
	/**
	 The type of warning raised when the file being processed has missing/unsupported/incorrect data which
	 was however recognized and successfully fixed, so that no content is actually lost or modified.
	 */
	public static final int UNEXPECTED_CONTENT = 0x1000000;
	/**
	 Hint type of warning.
	 */
	public static final int HINT = 0x10000000;

	/**
	 * These values are bit flags and masks, not dense indices, so length only counts the eleven
	 * constants. It cannot size an array or bound a value.
	 */
	public static final int length = 11;

	private WarningType()
	{
	}

	/**
	 * Returns enum constant name.
	 */
	public static String getName(int warningType)
	{
		// Only single exact values match here. A combined value like FONT_SUBSTITUTION |
		// FONT_EMBEDDING (0x60000) falls to the default, so use getNames for flag sets.
		switch (warningType)
		{
			case DATA_LOSS_CATEGORY:
				return "DATA_LOSS_CATEGORY";
			case DATA_LOSS:
				return "DATA_LOSS";
			case MAJOR_FORMATTING_LOSS_CATEGORY:
				return "MAJOR_FORMATTING_LOSS_CATEGORY";
			case MAJOR_FORMATTING_LOSS:
				return "MAJOR_FORMATTING_LOSS";
			case MINOR_FORMATTING_LOSS_CATEGORY:
				return "MINOR_FORMATTING_LOSS_CATEGORY";
			case MINOR_FORMATTING_LOSS:
				return "MINOR_FORMATTING_LOSS";
			case FONT_SUBSTITUTION:
				return "FONT_SUBSTITUTION";
			case FONT_EMBEDDING:
				return "FONT_EMBEDDING";
			case UNEXPECTED_CONTENT_CATEGORY:
				return "UNEXPECTED_CONTENT_CATEGORY";
			case UNEXPECTED_CONTENT:
				return "UNEXPECTED_CONTENT";
			case HINT:
				return "HINT";
			default:
				return "Unknown WarningType value.";
		}
	}

	/**
	 * Returns a set of enum constant names.
	 */
	public static Set<String> getNames(int warningType)
	{
		// The set is empty for 0 and for set bits no constant covers. HashSet iteration order is
		// unspecified.
		Set<String> names = new HashSet<String>();

		// A category name is added only when every bit of its mask is set, not when any flag
		// inside it is. For example, 0x20000 yields just FONT_SUBSTITUTION. 0xff0000 yields
		// MINOR_FORMATTING_LOSS_CATEGORY plus MINOR_FORMATTING_LOSS, FONT_SUBSTITUTION and
		// FONT_EMBEDDING.
		if ((warningType & 0xff) == 0xff)
		{
			names.add(DATA_LOSS_CATEGORY_NAME);
		}
		if ((warningType & 1) == 1)
		{
			names.add(DATA_LOSS_NAME);
		}
		if ((warningType & 0xff00) == 0xff00)
		{
			names.add(MAJOR_FORMATTING_LOSS_CATEGORY_NAME);
		}
		if ((warningType & 0x100) == 0x100)
		{
			names.add(MAJOR_FORMATTING_LOSS_NAME);
		}
		if ((warningType & 0xff0000) == 0xff0000)
		{
			names.add(MINOR_FORMATTING_LOSS_CATEGORY_NAME);
		}
		if ((warningType & 0x10000) == 0x10000)
		{
			names.add(MINOR_FORMATTING_LOSS_NAME);
		}
		if ((warningType & 0x20000) == 0x20000)
		{
			names.add(FONT_SUBSTITUTION_NAME);
		}
		if ((warningType & 0x40000) == 0x40000)
		{
			names.add(FONT_EMBEDDING_NAME);
		}
		// This mask is four bits wide (0xf000000), unlike the eight-bit masks above, so only
		// 0xf000000 and wider values add the category name.
		if ((warningType & 0xf000000) == 0xf000000)
		{
			names.add(UNEXPECTED_CONTENT_CATEGORY_NAME);
		}
		if ((warningType & 0x1000000) == 0x1000000)
		{
			names.add(UNEXPECTED_CONTENT_NAME);
		}
		// HINT lies outside all four category masks, so no category name ever accompanies it.
		if ((warningType & 0x10000000) == 0x10000000)
		{
			names.add(HINT_NAME);
		}

		return names;
	}

	/**
	 * Returns human-readable enum constant name.
	 */
	public static String toString(int warningType)
	{
		switch (warningType)
		{
			case DATA_LOSS_CATEGORY:
				return "DataLossCategory";
			case DATA_LOSS:
				return "DataLoss";
			case MAJOR_FORMATTING_LOSS_CATEGORY:
				return "MajorFormattingLossCategory";
			case MAJOR_FORMATTING_LOSS:
				return "MajorFormattingLoss";
			case MINOR_FORMATTING_LOSS_CATEGORY:
				return "MinorFormattingLossCategory";
			case MINOR_FORMATTING_LOSS:
				return "MinorFormattingLoss";
			case FONT_SUBSTITUTION:
				return "FontSubstitution";
			case FONT_EMBEDDING:
				return "FontEmbedding";
			case UNEXPECTED_CONTENT_CATEGORY:
				return "UnexpectedContentCategory";
			case UNEXPECTED_CONTENT:
				return "UnexpectedContent";
			case HINT:
				return "Hint";
			default:
				return "Unknown WarningType value.";
		}
	}

	/**
	 * Returns enum constant by name. Use it instead of "valueOf()".
	 */
	public static int fromName(String warningTypeName)
	{
		// Exact, case-sensitive match. Display names from toString and null are rejected with the
		// exception below.
		if (DATA_LOSS_CATEGORY_NAME.equals(warningTypeName))
		{
			return DATA_LOSS_CATEGORY;
		}
		if (DATA_LOSS_NAME.equals(warningTypeName))
		{
			return DATA_LOSS;
		}
		if (MAJOR_FORMATTING_LOSS_CATEGORY_NAME.equals(warningTypeName))
		{
			return MAJOR_FORMATTING_LOSS_CATEGORY;
		}
		if (MAJOR_FORMATTING_LOSS_NAME.equals(warningTypeName))
		{
			return MAJOR_FORMATTING_LOSS;
		}
		if (MINOR_FORMATTING_LOSS_CATEGORY_NAME.equals(warningTypeName))
		{
			return MINOR_FORMATTING_LOSS_CATEGORY;
		}
		if (MINOR_FORMATTING_LOSS_NAME.equals(warningTypeName))
		{
			return MINOR_FORMATTING_LOSS;
		}
		if (FONT_SUBSTITUTION_NAME.equals(warningTypeName))
		{
			return FONT_SUBSTITUTION;
		}
		if (FONT_EMBEDDING_NAME.equals(warningTypeName))
		{
			return FONT_EMBEDDING;
		}
		if (UNEXPECTED_CONTENT_CATEGORY_NAME.equals(warningTypeName))
		{
			return UNEXPECTED_CONTENT_CATEGORY;
		}
		if (UNEXPECTED_CONTENT_NAME.equals(warningTypeName))
		{
			return UNEXPECTED_CONTENT;
		}
		if (HINT_NAME.equals(warningTypeName))
		{
			return HINT;
		}
		throw new IllegalArgumentException("Unknown WarningType name.");
	}

	/**
	 * Returns enum constant by flags name. Use it instead of "valueOf()".
	 */
	public static int fromNames(Set<String> warningTypeNames)
	{
		// An empty set gives 0, and duplicate flags are harmless under OR. An unknown name throws
		// partway through the loop, and a null set throws NullPointerException. Round trips are
		// lossy for uncovered bits: getNames(2) is empty, so fromNames returns 0.
		int value = 0;
		for (String name : warningTypeNames)
		{
			value |= fromName(name);
		}
		return value;
	}

	/**
	 * Returns all values of this enum.
	 */
	public static int[] getValues()
	{
		// A fresh array on each call. It mixes masks with single flags, so OR-ing all of it sets
		// every category bit.
		return new int[] { DATA_LOSS_CATEGORY, DATA_LOSS, MAJOR_FORMATTING_LOSS_CATEGORY, MAJOR_FORMATTING_LOSS, MINOR_FORMATTING_LOSS_CATEGORY, MINOR_FORMATTING_LOSS, FONT_SUBSTITUTION, FONT_EMBEDDING, UNEXPECTED_CONTENT_CATEGORY, UNEXPECTED_CONTENT, HINT };
	}

	private static final String DATA_LOSS_CATEGORY_NAME = "DATA_LOSS_CATEGORY";
	private static final String DATA_LOSS_NAME = "DATA_LOSS";
	private static final String MAJOR_FORMATTING_LOSS_CATEGORY_NAME = "MAJOR_FORMATTING_LOSS_CATEGORY";
	private static final String MAJOR_FORMATTING_LOSS_NAME = "MAJOR_FORMATTING_LOSS";
	private static final String MINOR_FORMATTING_LOSS_CATEGORY_NAME = "MINOR_FORMATTING_LOSS_CATEGORY";
	private static final String MINOR_FORMATTING_LOSS_NAME = "MINOR_FORMATTING_LOSS";
	private static final String FONT_SUBSTITUTION_NAME = "FONT_SUBSTITUTION";
	private static final String FONT_EMBEDDING_NAME = "FONT_EMBEDDING";
	private static final String UNEXPECTED_CONTENT_CATEGORY_NAME = "UNEXPECTED_CONTENT_CATEGORY";
	private static final String UNEXPECTED_CONTENT_NAME = "UNEXPECTED_CONTENT";
	private static final String HINT_NAME = "HINT";
}
