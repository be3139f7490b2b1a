package com.drarorel.tika.asp.words;

/**
 * <p>
 * Specifies the type of conversion warning.
 * </p>
 */
public final class WarningType
{
    /**
     * Data of this type may be lost in conversion but core text content will be converted successfully.
     */
    public static final int DATA_LOSS_CATEGORY = 255;
    /**
     * A part of data has been lost during load/save operation.
     */
    public static final int DATA_LOSS = 1;
    /**
     * Major formatting has been lost.
     */
    public static final int MAJOR_FORMATTING_LOSS_CATEGORY = 65280;
    /**
     * The document layout might completely differ from the one in the original document.
     */
    public static final int MAJOR_FORMATTING_LOSS = 256;
    /**
     * Minor formatting may be lost during conversion.
     * Document may be different but still similar to the original.
     */
    public static final int MINOR_FORMATTING_LOSS_CATEGORY = 16711680;
    /**
     * Minor formatting has been lost. The document layout might slightly differ from
     * the one in the original document.
     */
    public static final int MINOR_FORMATTING_LOSS = 65536;
    /**
     * A font of the document was auto-substituted with another font.
     */
    public static final int FONT_SUBSTITUTION = 131072;
    /**
     * The document was saved with an embedded font.
     */
    public static final int FONT_EMBEDDING = 262144;
    /**
     * The document may contain some unexpected content in the loaded document.
     */
    public static final int UNEXPECTED_CONTENT_CATEGORY = 251658240;
    /**
     * The document may contain some unexpected content in the loaded document.
     */
    public static final int UNEXPECTED_CONTENT = 16777216;
    /**
     * Hint on available document transformations.
     */
    public static final int HINT = 268435456;
    /**
     * Contains number of values defined in this enumeration.
     */
    public static final int length = 11;
    /**
     * Hidden constructor for static class.
     */
    private WarningType()
    {
    }

    /**
     * Matches single values only. A combination such as DATA_LOSS | FONT_SUBSTITUTION falls
     * through to the message string; use getNames to split flags.
     */
    public static String getName(int warningType)
    {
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
		}
		return "Unknown WarningType value.";
    }

    /**
     * Splits a flag combination into names. A category is reported only when every bit of its mask
     * is set. For example, 255 yields DATA_LOSS_CATEGORY and DATA_LOSS, 1 yields only DATA_LOSS,
     * and 0 yields an empty set.
     */
    public static java.util.Set<String> getNames(int warningType)
    {
		java.util.Set<String> stringList = new java.util.HashSet<String>();
		// Each mask repeats its constant's value, so changing a constant means changing its mask
		// here too.
		if ((warningType & 255) == DATA_LOSS_CATEGORY)
			stringList.add("DATA_LOSS_CATEGORY");
		if ((warningType & 1) == DATA_LOSS)
			stringList.add("DATA_LOSS");
		if ((warningType & 65280) == MAJOR_FORMATTING_LOSS_CATEGORY)
			stringList.add("MAJOR_FORMATTING_LOSS_CATEGORY");
		if ((warningType & 256) == MAJOR_FORMATTING_LOSS)
			stringList.add("MAJOR_FORMATTING_LOSS");
		if ((warningType & 16711680) == MINOR_FORMATTING_LOSS_CATEGORY)
			stringList.add("MINOR_FORMATTING_LOSS_CATEGORY");
		if ((warningType & 65536) == MINOR_FORMATTING_LOSS)
			stringList.add("MINOR_FORMATTING_LOSS");
		if ((warningType & 131072) == FONT_SUBSTITUTION)
			stringList.add("FONT_SUBSTITUTION");
		if ((warningType & 262144) == FONT_EMBEDDING)
			stringList.add("FONT_EMBEDDING");
		if ((warningType & 251658240) == UNEXPECTED_CONTENT_CATEGORY)
			stringList.add("UNEXPECTED_CONTENT_CATEGORY");
		if ((warningType & 16777216) == UNEXPECTED_CONTENT)
			stringList.add("UNEXPECTED_CONTENT");
		if ((warningType & 268435456) == HINT)
			stringList.add("HINT");
		return stringList;
    }

    /**
     * Matches single values only, the same as getName.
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
		}
		return "Unknown WarningType value.";
    }

    /**
     * Case-sensitive. Null or an unmatched name throws IllegalArgumentException.
     */
    public static int fromName(String warningTypeName)
    {
		if ("DATA_LOSS_CATEGORY".equals(warningTypeName))
			return DATA_LOSS_CATEGORY;
		if ("DATA_LOSS".equals(warningTypeName))
			return DATA_LOSS;
		if ("MAJOR_FORMATTING_LOSS_CATEGORY".equals(warningTypeName))
			return MAJOR_FORMATTING_LOSS_CATEGORY;
		if ("MAJOR_FORMATTING_LOSS".equals(warningTypeName))
			return MAJOR_FORMATTING_LOSS;
		if ("MINOR_FORMATTING_LOSS_CATEGORY".equals(warningTypeName))
			return MINOR_FORMATTING_LOSS_CATEGORY;
		if ("MINOR_FORMATTING_LOSS".equals(warningTypeName))
			return MINOR_FORMATTING_LOSS;
		if ("FONT_SUBSTITUTION".equals(warningTypeName))
			return FONT_SUBSTITUTION;
		if ("FONT_EMBEDDING".equals(warningTypeName))
			return FONT_EMBEDDING;
		if ("UNEXPECTED_CONTENT_CATEGORY".equals(warningTypeName))
			return UNEXPECTED_CONTENT_CATEGORY;
		if ("UNEXPECTED_CONTENT".equals(warningTypeName))
			return UNEXPECTED_CONTENT;
		if ("HINT".equals(warningTypeName))
			return HINT;
		throw new IllegalArgumentException("Unknown WarningType name.");
    }


	/**
		Converts specified string set to corresponding flags values.
	*/
    public static int fromNames(java.util.Set<String> warningTypeNames)
    {
		// An empty set gives 0. Names are ORed, so duplicates and a category overlapping its
		// members add nothing. One unknown name throws and discards the whole result, and a null
		// set throws NullPointerException.
		int t = 0;
		for(String s : warningTypeNames)
			t |= fromName(s);
		return t;
    }

    /**
     * Builds a new array on each call. It holds 11 entries, matching length.
     */
    public static int[] getValues()
    {
		return new int []{ DATA_LOSS_CATEGORY, DATA_LOSS, MAJOR_FORMATTING_LOSS_CATEGORY, MAJOR_FORMATTING_LOSS, MINOR_FORMATTING_LOSS_CATEGORY, MINOR_FORMATTING_LOSS, FONT_SUBSTITUTION, FONT_EMBEDDING, UNEXPECTED_CONTENT_CATEGORY, UNEXPECTED_CONTENT, HINT };
    }

}
