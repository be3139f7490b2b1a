package com.drarorel.tika.asp.words;

/**
 * <p>
 * Specifies the source of the warning.
 * </p>
 */
public final class WarningSource
{
	/**
	 * Unknown source of the warning.
	 */
	public static final int UNKNOWN = 0;
	/**
	 * Source of the warning: layout related.
	 */
	public static final int LAYOUT = 1;
	/**
	 * Source of the warning: DrawingML related.
	 */
	public static final int DRAWING_ML = 2;
	/**
	 * Source of the warning: Office Math related.
	 */
	public static final int OFFICE_MATH = 3;
	/**
	 * Source of the warning: shapes related.
	 */
	public static final int SHAPES = 4;
	/**
	 * Source of the warning: metafile related.
	 */
	public static final int METAFILE = 5;
	/**
	 * Source of the warning: Xps related.
	 */
	public static final int XPS = 6;
	/**
	 * Source of the warning: Pdf related.
	 */
	public static final int PDF = 7;
	/**
	 * Source of the warning: image related.
	 */
	public static final int IMAGE = 8;
	/**
	 * Source of the warning: DOCX file format related.
	 */
	public static final int DOCX = 9;
	/**
	 * Source of the warning: DOC file format related.
	 */
	public static final int DOC = 10;
	/**
	 * Source of the warning: Text file formats related.
	 */
	public static final int TEXT = 11;
	/**
	 * Source of the warning: RTF file format related.
	 */
	public static final int RTF = 12;
	/**
	 * Source of the warning: WordML file format related.
	 */
	public static final int WORD_ML = 13;
	/**
	 * Source of the warning: Nrx serialization related.
	 */
	public static final int NRX = 14;
	/**
	 * Source of the warning: Odt file format related.
	 */
	public static final int ODT = 15;
	/**
	 * Source of the warning: Html file format related.
	 */
	public static final int HTML = 16;
	/**
	 * Source of the warning: Validator related.
	 */
	public static final int VALIDATOR = 17;
	/**
	 * Source of the warning: Xaml saving related.
	 */
	public static final int XAML = 18;
	/**
	 * Source of the warning: Svm related.
	 */
	public static final int SVM = 19;
	/**
	 * Source of the warning: MathML related.
	 */
	public static final int MATH_ML = 20;
	/**
	 * Source of the warning: Font related.
	 */
	public static final int FONT = 21;
	/**
	 * Source of the warning: Svg related.
	 */
	public static final int SVG = 22;
	/**
	 * Source of the warning: Markdown file format related.
	 */
	public static final int MARKDOWN = 23;
	/**
	 * Source of the warning: Chm file format related.
	 */
	public static final int CHM = 24;
	/**
	 * Contains number of values defined in this enumeration.
	 */
	public static final int length = 25;
	/**
	 * Hidden constructor for static class.
	 */
	private WarningSource()
	{
	}

	/**
	 * Returns the constant's identifier. A value outside 0 to 24 returns a message string rather
	 * than throwing, so check with getValues first if that matters.
	 */
	public static String getName(int warningSource)
	{
		switch (warningSource)
		{
			case UNKNOWN:
			return "UNKNOWN";
			case LAYOUT:
			return "LAYOUT";
			case DRAWING_ML:
			return "DRAWING_ML";
			case OFFICE_MATH:
			return "OFFICE_MATH";
			case SHAPES:
			return "SHAPES";
			case METAFILE:
			return "METAFILE";
			case XPS:
			return "XPS";
			case PDF:
			return "PDF";
			case IMAGE:
			return "IMAGE";
			case DOCX:
			return "DOCX";
			case DOC:
			return "DOC";
			case TEXT:
			return "TEXT";
			case RTF:
			return "RTF";
			case WORD_ML:
			return "WORD_ML";
			case NRX:
			return "NRX";
			case ODT:
			return "ODT";
			case HTML:
			return "HTML";
			case VALIDATOR:
			return "VALIDATOR";
			case XAML:
			return "XAML";
			case SVM:
			return "SVM";
			case MATH_ML:
			return "MATH_ML";
			case FONT:
			return "FONT";
			case SVG:
			return "SVG";
			case MARKDOWN:
			return "MARKDOWN";
			case CHM:
			return "CHM";
		}
		return "Unknown WarningSource value.";
	}

	/**
	 * Returns the mixed-case display form. Values outside the range return the same message string
	 * as getName.
	 */
	public static String toString(int warningSource)
	{
		switch (warningSource)
		{
			case UNKNOWN:
			return "Unknown";
			case LAYOUT:
			return "Layout";
			case DRAWING_ML:
			return "DrawingML";
			case OFFICE_MATH:
			return "OfficeMath";
			case SHAPES:
			return "Shapes";
			case METAFILE:
			return "Metafile";
			case XPS:
			return "Xps";
			case PDF:
			return "Pdf";
			case IMAGE:
			return "Image";
			case DOCX:
			return "Docx";
			case DOC:
			return "Doc";
			case TEXT:
			return "Text";
			case RTF:
			return "Rtf";
			case WORD_ML:
			return "WordML";
			case NRX:
			return "Nrx";
			case ODT:
			return "Odt";
			case HTML:
			return "Html";
			case VALIDATOR:
			return "Validator";
			case XAML:
			return "Xaml";
			case SVM:
			return "Svm";
			case MATH_ML:
			return "MathML";
			case FONT:
			return "Font";
			case SVG:
			return "Svg";
			case MARKDOWN:
			return "Markdown";
			case CHM:
			return "Chm";
		}
		return "Unknown WarningSource value.";
	}

	/**
	 * Matches exactly and is case-sensitive against the getName spellings, not the toString ones.
	 * Null or an unmatched name throws IllegalArgumentException.
	 */
	public static int fromName(String warningSourceName)
	{
		if ("UNKNOWN".equals(warningSourceName))
			return UNKNOWN;
		if ("LAYOUT".equals(warningSourceName))
			return LAYOUT;
		if ("DRAWING_ML".equals(warningSourceName))
			return DRAWING_ML;
		if ("OFFICE_MATH".equals(warningSourceName))
			return OFFICE_MATH;
		if ("SHAPES".equals(warningSourceName))
			return SHAPES;
		if ("METAFILE".equals(warningSourceName))
			return METAFILE;
		if ("XPS".equals(warningSourceName))
			return XPS;
		if ("PDF".equals(warningSourceName))
			return PDF;
		if ("IMAGE".equals(warningSourceName))
			return IMAGE;
		if ("DOCX".equals(warningSourceName))
			return DOCX;
		if ("DOC".equals(warningSourceName))
			return DOC;
		if ("TEXT".equals(warningSourceName))
			return TEXT;
		if ("RTF".equals(warningSourceName))
			return RTF;
		if ("WORD_ML".equals(warningSourceName))
			return WORD_ML;
		if ("NRX".equals(warningSourceName))
			return NRX;
		if ("ODT".equals(warningSourceName))
			return ODT;
		if ("HTML".equals(warningSourceName))
			return HTML;
		if ("VALIDATOR".equals(warningSourceName))
			return VALIDATOR;
		if ("XAML".equals(warningSourceName))
			return XAML;
		if ("SVM".equals(warningSourceName))
			return SVM;
		if ("MATH_ML".equals(warningSourceName))
			return MATH_ML;
		if ("FONT".equals(warningSourceName))
			return FONT;
		if ("SVG".equals(warningSourceName))
			return SVG;
		if ("MARKDOWN".equals(warningSourceName))
			return MARKDOWN;
		if ("CHM".equals(warningSourceName))
			return CHM;
		throw new IllegalArgumentException("Unknown WarningSource name.");
	}

	/**
	 * Builds a new array on each call, so callers may modify it. The entries are in numeric order
	 * 0 to 24, and the count must stay equal to length (25) when a source is added.
	 */
	public static int[] getValues()
	{
		return new int []{ UNKNOWN, LAYOUT, DRAWING_ML, OFFICE_MATH, SHAPES, METAFILE, XPS, PDF, IMAGE, DOCX, DOC, TEXT, RTF, WORD_ML, NRX, ODT, HTML, VALIDATOR, XAML, SVM, MATH_ML, FONT, SVG, MARKDOWN, CHM };
	}

}
