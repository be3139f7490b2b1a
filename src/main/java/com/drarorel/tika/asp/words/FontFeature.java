package com.drarorel.tika.asp.words;

/** 
 <p>Defines OpenType font features.</p>
 <p>Font features specify how to convert character codes into glyphs.</p>
*/
public final class FontFeature
{
	/**
	 * Holds only int constants and is never instantiated.
	 */
	private FontFeature() {}

	/**
	 glyph composition/decomposition
	*/
	public static final int GLYPH_COMPOSITION_DECOMPOSITION = 1667460464;

	/**
	 standard ligatures
	*/
	public static final int STANDARD_LIGATURES = 1818847073;

	/**
	 required ligatures
	*/
	public static final int REQUIRED_LIGATURES = 1919707495;

	/**
	 contextual ligatures
	*/
	public static final int CONTEXTUAL_LIGATURES = 1668049255;

	/** 
	 discretionary ligatures
	*/
	public static final int DISCRETIONARY_LIGATURES = 1684826471;

	/**
	 historical ligatures
	*/
	public static final int HISTORICAL_LIGATURES = 1751935335;

	/**
	 proportional figures
	*/
	public static final int PROPORTIONAL_FIGURES = 1886287213;

	/**
	 tabular figures
	*/
	public static final int TABULAR_FIGURES = 1953396077;

	/**
	 lining figures
	*/
	public static final int LINING_FIGURES = 1819178349;

	/**
	 oldstyle figures
	*/
	public static final int OLDSTYLE_FIGURES = 1869509997;

	/**
	 vertical alternates
	*/
	public static final int VERTICAL_ALTERNATES = 1986359924;

	/** 
	 vertical alternates and rotation
	*/
	public static final int VERTICAL_ALTERNATES_AND_ROTATION = 1987212338;

	/**
	 kerning
	*/
	public static final int KERNING = 1801810542;

	/** 
	 Returns the name of a constant in the {@link FontFeature} enumeration.
	 This is case sensitive.
	 
	 @param fontFeature A {@link int} constant.
	 
	 @return The name of the constant.
	*/
	public static String getName(int fontFeature)
	{
		// Each constant must stay distinct, or these switch statements would not compile. Unknown
		// values return a message rather than throwing.
		switch (fontFeature)
		{
			case GLYPH_COMPOSITION_DECOMPOSITION:
				return "GLYPH_COMPOSITION_DECOMPOSITION";
			case STANDARD_LIGATURES:
				return "STANDARD_LIGATURES";
			case REQUIRED_LIGATURES:
				return "REQUIRED_LIGATURES";
			case CONTEXTUAL_LIGATURES:
				return "CONTEXTUAL_LIGATURES";
			case DISCRETIONARY_LIGATURES:
				return "DISCRETIONARY_LIGATURES";
			case HISTORICAL_LIGATURES:
				return "HISTORICAL_LIGATURES";
			case PROPORTIONAL_FIGURES:
				return "PROPORTIONAL_FIGURES";
			case TABULAR_FIGURES:
				return "TABULAR_FIGURES";
			case LINING_FIGURES:
				return "LINING_FIGURES";
			case OLDSTYLE_FIGURES:
				return "OLDSTYLE_FIGURES";
			case VERTICAL_ALTERNATES:
				return "VERTICAL_ALTERNATES";
			case VERTICAL_ALTERNATES_AND_ROTATION:
				return "VERTICAL_ALTERNATES_AND_ROTATION";
			case KERNING:
				return "KERNING";
			default:
			{
				return "Unknown FontFeature value.";
			}
		}
	}

	/** 
	 Returns a {@link String} that represents the specified {@link FontFeature} in a pretty form.
	 
	 @param fontFeature A {@link int} constant.
	 
	 @return A {@link String} that represents the specified {@link FontFeature} in a pretty form.
	*/
	public static String toString(int fontFeature)
	{
		switch (fontFeature)
		{
			case GLYPH_COMPOSITION_DECOMPOSITION:
				return "GlyphCompositionDecomposition";
			case STANDARD_LIGATURES:
				return "StandardLigatures";
			case REQUIRED_LIGATURES:
				return "RequiredLigatures";
			case CONTEXTUAL_LIGATURES:
				return "ContextualLigatures";
			case DISCRETIONARY_LIGATURES:
				return "DiscretionaryLigatures";
			case HISTORICAL_LIGATURES:
				return "HistoricalLigatures";
			case PROPORTIONAL_FIGURES:
				return "ProportionalFigures";
			case TABULAR_FIGURES:
				return "TabularFigures";
			case LINING_FIGURES:
				return "LiningFigures";
			case OLDSTYLE_FIGURES:
				return "OldstyleFigures";
			case VERTICAL_ALTERNATES:
				return "VerticalAlternates";
			case VERTICAL_ALTERNATES_AND_ROTATION:
				return "VerticalAlternatesAndRotation";
			case KERNING:
				return "Kerning";
			default:
			{
				return "Unknown FontFeature value.";
			}
		}
	}

	/** 
	 Returns a {@link FontFeature} enum value from the name of a constant in the enumeration.
	 This is case sensitive.
	 
	 @param fontFeatureName A {@link String} that represents the name of a {@link FontFeature} constant.
	 
	 @return A {@link FontFeature} enum value.
	*/
	public static int fromName(String fontFeatureName)
	{
		// Accepts only the exact upper-case names produced by getName. The camel-case strings from
		// toString are rejected.
		if ("GLYPH_COMPOSITION_DECOMPOSITION".equals(fontFeatureName))
		{
			return GLYPH_COMPOSITION_DECOMPOSITION;
		}
		if ("STANDARD_LIGATURES".equals(fontFeatureName))
		{
			return STANDARD_LIGATURES;
		}
		if ("REQUIRED_LIGATURES".equals(fontFeatureName))
		{
			return REQUIRED_LIGATURES;
		}
		if ("CONTEXTUAL_LIGATURES".equals(fontFeatureName))
		{
			return CONTEXTUAL_LIGATURES;
		}
		if ("DISCRETIONARY_LIGATURES".equals(fontFeatureName))
		{
			return DISCRETIONARY_LIGATURES;
		}
		if ("HISTORICAL_LIGATURES".equals(fontFeatureName))
		{
			return HISTORICAL_LIGATURES;
		}
		if ("PROPORTIONAL_FIGURES".equals(fontFeatureName))
		{
			return PROPORTIONAL_FIGURES;
		}
		if ("TABULAR_FIGURES".equals(fontFeatureName))
		{
			return TABULAR_FIGURES;
		}
		if ("LINING_FIGURES".equals(fontFeatureName))
		{
			return LINING_FIGURES;
		}
		if ("OLDSTYLE_FIGURES".equals(fontFeatureName))
		{
			return OLDSTYLE_FIGURES;
		}
		if ("VERTICAL_ALTERNATES".equals(fontFeatureName))
		{
			return VERTICAL_ALTERNATES;
		}
		if ("VERTICAL_ALTERNATES_AND_ROTATION".equals(fontFeatureName))
		{
			return VERTICAL_ALTERNATES_AND_ROTATION;
		}
		if ("KERNING".equals(fontFeatureName))
		{
			return KERNING;
		}
		// A null or unrecognized name ends here; no default feature is returned.
		throw new IllegalArgumentException("Unknown FontFeature name.");
	}

	/** 
	 Returns an array containing all values in the enumeration.
	 The methods are written without using reflection.
	 
	 @return An array containing all values in the enumeration.
	*/
	public static int[] getValues()
	{
		// Lists the same 13 constants as the switches. Keep this order and the length field in
		// step when adding a feature.
		return new int[]{ GLYPH_COMPOSITION_DECOMPOSITION, STANDARD_LIGATURES, REQUIRED_LIGATURES, 
			CONTEXTUAL_LIGATURES, DISCRETIONARY_LIGATURES, HISTORICAL_LIGATURES, 
			PROPORTIONAL_FIGURES, TABULAR_FIGURES, LINING_FIGURES, 
			OLDSTYLE_FIGURES, VERTICAL_ALTERNATES, VERTICAL_ALTERNATES_AND_ROTATION, 
			KERNING };
	}

	/* 
	 Returns the length of the enumeration.
	*/
	public static final int length = 13;
}
