package tika.words;

/**
 * Specifies the source of a warning.
 */
public final class WarningSource
{
	/**
	 * Unknown source of warning.
	 */
	public static final int UNKNOWN = 0;
	/**
	 * The warning arises from layout module.
	 */
	public static final int LAYOUT = 1;
	/**
	 * The warning arises while processing DrawingML.
	 */
	public static final int DRAWING_ML = 2;
	/**
	 * The warning arises while processing OfficeMath.
	 */
	public static final int OFFICE_MATH = 3;
	/**
	 * The warning arises while processing shapes.
	 */
	public static final int SHAPES = 4;
	/**
	 * The warning arises while processing metafiles.
	 */
	public static final int METAFILE = 5;
	/**
	 * The warning arises while processing XPS.
	 */
	public static final int XPS = 6;
	/**
	 * The warning arises while processing PDF.
	 */
	public static final int PDF = 7;
	/**
	 * The warning arises while processing images.
	 */
	public static final int IMAGE = 8;
	/**
	 * The warning arises from the process that converts DOCX document.
	 */
	public static final int DOCX = 9;
	/**
	 * The warning arises from the process that converts DOC document.
	 */
	public static final int DOC = 10;
	/**
	 * The warning arises from the process that converts TEXT document.
	 */
	public static final int TEXT = 11;
	/**
	 * The warning arises from the process that converts RTF document.
	 */
	public static final int RTF = 12;
	/**
	 * The warning arises from the process that converts WORD_ML document.
	 */
	public static final int WORD_ML = 13;
	/**
	 * The warning arises from the process that converts NRX document.
	 */
	public static final int NRX = 14;
	/**
	 * The warning arises from the process that converts ODT document.
	 */
	public static final int ODT = 15;
	/**
	 * The warning arises from the process that converts HTML document.
	 */
	public static final int HTML = 16;
	/**
	 * The warning arises from the format validator.
	 */
	public static final int VALIDATOR = 17;
	/**
	 * The warning arises from the process that converts XAML document.
	 */
	public static final int XAML = 18;
	/**
	 * The warning arises while processing SVM.
	 */
	public static final int SVM = 19;
	/**
	 * The warning arises from the process that converts MathML document.
	 */
	public static final int MATH_ML = 20;
	/**
	 * The warning arises from the font lookup logic.
	 */
	public static final int FONT = 21;
	/**
	 * The warning arises from the SVG reader.
	 */
	public static final int SVG = 22;
	/**
	 The warning arises from the process that converts Markdown document.
	 */
	public static final int MARKDOWN = 23;
	/**
	 The warning arises from the process that converts CHM document.
	 */
	public static final int CHM = 24;

	/**
	 * The values run densely from 0 to 24, so length is one past CHM. It can size an array indexed
	 * by source. Bump it whenever a source is added.
	 */
	public static final int length = 25;

	/**
	 * This class only holds int constants and static helpers, so it is never instantiated.
	 */
	private WarningSource()
	{
	}

	/**
	 * Returns enum constant name.
	 */
	public static String getName(int warningSource)
	{
		// The returned name is the exact string fromName accepts, so getName and fromName
		// round-trip for every defined value.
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
			default:
				// Out-of-range values get a message instead of an exception, and this text is not
				// a name fromName accepts.
				return "Unknown WarningSource value.";
		}
	}

	/**
	 * Returns human-readable enum constant name.
	 */
	public static String toString(int warningSource)
	{
		// Display names such as "DrawingML" differ from the constant names such as "DRAWING_ML",
		// so fromName rejects them.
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
			default:
				return "Unknown WarningSource value.";
		}
	}

	/**
	 * Returns enum constant by name. Use it instead of "valueOf()".
	 */
	public static int fromName(String warningSourceName)
	{
		// Matching is exact and case-sensitive. A null argument matches no constant and ends in
		// the exception below.
		if (UNKNOWN_NAME.equals(warningSourceName))
		{
			return UNKNOWN;
		}
		if (LAYOUT_NAME.equals(warningSourceName))
		{
			return LAYOUT;
		}
		if (DRAWING_ML_NAME.equals(warningSourceName))
		{
			return DRAWING_ML;
		}
		if (OFFICE_MATH_NAME.equals(warningSourceName))
		{
			return OFFICE_MATH;
		}
		if (SHAPES_NAME.equals(warningSourceName))
		{
			return SHAPES;
		}
		if (METAFILE_NAME.equals(warningSourceName))
		{
			return METAFILE;
		}
		if (XPS_NAME.equals(warningSourceName))
		{
			return XPS;
		}
		if (PDF_NAME.equals(warningSourceName))
		{
			return PDF;
		}
		if (IMAGE_NAME.equals(warningSourceName))
		{
			return IMAGE;
		}
		if (DOCX_NAME.equals(warningSourceName))
		{
			return DOCX;
		}
		if (DOC_NAME.equals(warningSourceName))
		{
			return DOC;
		}
		if (TEXT_NAME.equals(warningSourceName))
		{
			return TEXT;
		}
		if (RTF_NAME.equals(warningSourceName))
		{
			return RTF;
		}
		if (WORD_ML_NAME.equals(warningSourceName))
		{
			return WORD_ML;
		}
		if (NRX_NAME.equals(warningSourceName))
		{
			return NRX;
		}
		if (ODT_NAME.equals(warningSourceName))
		{
			return ODT;
		}
		if (HTML_NAME.equals(warningSourceName))
		{
			return HTML;
		}
		if (VALIDATOR_NAME.equals(warningSourceName))
		{
			return VALIDATOR;
		}
		if (XAML_NAME.equals(warningSourceName))
		{
			return XAML;
		}
		if (SVM_NAME.equals(warningSourceName))
		{
			return SVM;
		}
		if (MATH_ML_NAME.equals(warningSourceName))
		{
			return MATH_ML;
		}
		if (FONT_NAME.equals(warningSourceName))
		{
			return FONT;
		}
		if (SVG_NAME.equals(warningSourceName))
		{
			return SVG;
		}
		if (MARKDOWN_NAME.equals(warningSourceName))
		{
			return MARKDOWN;
		}
		if (CHM_NAME.equals(warningSourceName))
		{
			return CHM;
		}
		// Anything not returned by getName ends here, including lowercase and display-style names.
		throw new IllegalArgumentException("Unknown WarningSource name.");
	}

	/**
	 * Returns all values of this enum.
	 */
	public static int[] getValues()
	{
		// A fresh array is built on each call, in numeric order 0..24, so callers may modify it
		// without side effects.
		return new int[] { UNKNOWN, LAYOUT, DRAWING_ML, OFFICE_MATH, SHAPES, METAFILE, XPS, PDF, IMAGE, DOCX, DOC, TEXT, RTF, WORD_ML, NRX, ODT, HTML, VALIDATOR, XAML, SVM, MATH_ML, FONT, SVG, MARKDOWN, CHM };
	}

	/**
	 * These strings must stay identical to the getName results, or the round trip from name to
	 * value breaks.
	 */
	private static final String UNKNOWN_NAME = "UNKNOWN";
	private static final String LAYOUT_NAME = "LAYOUT";
	private static final String DRAWING_ML_NAME = "DRAWING_ML";
	private static final String OFFICE_MATH_NAME = "OFFICE_MATH";
	private static final String SHAPES_NAME = "SHAPES";
	private static final String METAFILE_NAME = "METAFILE";
	private static final String XPS_NAME = "XPS";
	private static final String PDF_NAME = "PDF";
	private static final String IMAGE_NAME = "IMAGE";
	private static final String DOCX_NAME = "DOCX";
	private static final String DOC_NAME = "DOC";
	private static final String TEXT_NAME = "TEXT";
	private static final String RTF_NAME = "RTF";
	private static final String WORD_ML_NAME = "WORD_ML";
	private static final String NRX_NAME = "NRX";
	private static final String ODT_NAME = "ODT";
	private static final String HTML_NAME = "HTML";
	private static final String VALIDATOR_NAME = "VALIDATOR";
	private static final String XAML_NAME = "XAML";
	private static final String SVM_NAME = "SVM";
	private static final String MATH_ML_NAME = "MATH_ML";
	private static final String FONT_NAME = "FONT";
	private static final String SVG_NAME = "SVG";
	private static final String MARKDOWN_NAME = "MARKDOWN";
	private static final String CHM_NAME = "CHM";
}
