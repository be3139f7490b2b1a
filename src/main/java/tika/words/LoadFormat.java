package tika.words;

/**
 * Specifies the file format of the document to be loaded.
 */
public final class LoadFormat
{
	/**
	 * Holder for int constants only; the private constructor keeps it from being instantiated.
	 */
	private LoadFormat() {}

	/**
	 * File format is automatically detected before loading.
	 */
	public static final int AUTO = 0;

	/**
	 * Load Doc document.
	 */
	public static final int DOC = 10;

	/**
	 * Load Dot document.
	 */
	public static final int DOT = 11;

	/**
	 * Load pre Word 6.0 document.
	 */
	public static final int DOC_PRE_WORD_60 = 12;

	/**
	 * Load Docx document.
	 */
	public static final int DOCX = 20;

	/**
	 * Load Docm document.
	 */
	public static final int DOCM = 21;

	/**
	 * Load Dotx template.
	 */
	public static final int DOTX = 22;

	/**
	 * Load Dotm template.
	 */
	public static final int DOTM = 23;

	/**
	 * Load Flat OPC (Document Open Packaging Convention) document.
	 */
	public static final int FLAT_OPC = 24;

	/**
	 * Load Flat OPC (Document Open Packaging Convention) document with Macros Enabled.
	 */
	public static final int FLAT_OPC_MACRO_ENABLED = 25;

	/**
	 * Load Flat OPC (Document Open Packaging Convention) Template.
	 */
	public static final int FLAT_OPC_TEMPLATE = 26;

	/**
	 * Load Flat OPC (Document Open Packaging Convention) Template with Macros Enabled.
	 */
	public static final int FLAT_OPC_TEMPLATE_MACRO_ENABLED = 27;

	/**
	 * Load Rtf document.
	 */
	public static final int RTF = 30;

	/**
	 * Load Word ML document.
	 */
	public static final int WORD_ML = 31;

	/**
	 * Load HTML document.
	 */
	public static final int HTML = 50;

	/**
	 * Load MHTML (web archive) document.
	 */
	public static final int MHTML = 51;

	/**
	 * Load MOBI (eBook) document.
	 */
	public static final int MOBI = 52;

	/**
	 * Load Chm (Compiled HTML) document.
	 */
	public static final int CHM = 53;

	/**
	 * Load Odt document.
	 */
	public static final int ODT = 60;

	/**
	 * Load Ott template.
	 */
	public static final int OTT = 61;

	/**
	 * Load Text document.
	 */
	public static final int TEXT = 62;

	/**
	 * Load Markdown document.
	 */
	public static final int MARKDOWN = 63;

	/**
	 * Load PDF document.
	 */
	public static final int PDF = 64;

	/**
	 * Load Unknown document.
	 */
	public static final int UNKNOWN = 255;

	/**
	 * Number of values.
	 */
	public static final int length = 24;
	
	/**
	 * Values are grouped by tens with gaps (10–12, 20–27, 30–31, 50–53, 60–64), plus 255. length
	 * (24) is therefore a count of constants, not an upper bound. An array indexed by value would
	 * need 256 slots.
	 */
	public static String getName(int loadFormat)
	{
		switch (loadFormat)
		{
			case AUTO: return "AUTO";
			case DOC: return "DOC";
			case DOT: return "DOT";
			case DOC_PRE_WORD_60: return "DOC_PRE_WORD_60";
			case DOCX: return "DOCX";
			case DOCM: return "DOCM";
			case DOTX: return "DOTX";
			case DOTM: return "DOTM";
			case FLAT_OPC: return "FLAT_OPC";
			case FLAT_OPC_MACRO_ENABLED: return "FLAT_OPC_MACRO_ENABLED";
			case FLAT_OPC_TEMPLATE: return "FLAT_OPC_TEMPLATE";
			case FLAT_OPC_TEMPLATE_MACRO_ENABLED: return "FLAT_OPC_TEMPLATE_MACRO_ENABLED";
			case RTF: return "RTF";
			case WORD_ML: return "WORD_ML";
			case HTML: return "HTML";
			case MHTML: return "MHTML";
			case MOBI: return "MOBI";
			case CHM: return "CHM";
			case ODT: return "ODT";
			case OTT: return "OTT";
			case TEXT: return "TEXT";
			case MARKDOWN: return "MARKDOWN";
			case PDF: return "PDF";
			case UNKNOWN: return "UNKNOWN";
			// Any value outside the listed ones, such as 13 or 254, lands here and gets a message
			// instead of a name.
			default :return "Unknown LoadFormat value.";
		}
	}

	public static String toString(int loadFormat)
	{
		switch (loadFormat)
		{
			case AUTO: return "Auto";
			case DOC: return "Doc";
			case DOT: return "Dot";
			case DOC_PRE_WORD_60: return "DocPreWord60";
			case DOCX: return "Docx";
			case DOCM: return "Docm";
			case DOTX: return "Dotx";
			case DOTM: return "Dotm";
			case FLAT_OPC: return "FlatOpc";
			case FLAT_OPC_MACRO_ENABLED: return "FlatOpcMacroEnabled";
			case FLAT_OPC_TEMPLATE: return "FlatOpcTemplate";
			case FLAT_OPC_TEMPLATE_MACRO_ENABLED: return "FlatOpcTemplateMacroEnabled";
			case RTF: return "Rtf";
			case WORD_ML: return "WordML";
			case HTML: return "Html";
			case MHTML: return "Mhtml";
			case MOBI: return "Mobi";
			case CHM: return "Chm";
			case ODT: return "Odt";
			case OTT: return "Ott";
			case TEXT: return "Text";
			case MARKDOWN: return "Markdown";
			case PDF: return "Pdf";
			case UNKNOWN: return "Unknown";
			default :return "Unknown LoadFormat value.";
		}
	}
	
	/**
	 * Case-sensitive match, so "docx" or null throws. "UNKNOWN" is a real name that maps to 255,
	 * which is separate from the exception thrown for unrecognised names.
	 */
	public static int fromName(String loadFormatName)
	{
		// AUTO is 0, the same value a new LoadOptions starts with.
		if ("AUTO".equals(loadFormatName)) return AUTO;
		if ("DOC".equals(loadFormatName)) return DOC;
		if ("DOT".equals(loadFormatName)) return DOT;
		if ("DOC_PRE_WORD_60".equals(loadFormatName)) return DOC_PRE_WORD_60;
		if ("DOCX".equals(loadFormatName)) return DOCX;
		if ("DOCM".equals(loadFormatName)) return DOCM;
		if ("DOTX".equals(loadFormatName)) return DOTX;
		if ("DOTM".equals(loadFormatName)) return DOTM;
		if ("FLAT_OPC".equals(loadFormatName)) return FLAT_OPC;
		if ("FLAT_OPC_MACRO_ENABLED".equals(loadFormatName)) return FLAT_OPC_MACRO_ENABLED;
		if ("FLAT_OPC_TEMPLATE".equals(loadFormatName)) return FLAT_OPC_TEMPLATE;
		if ("FLAT_OPC_TEMPLATE_MACRO_ENABLED".equals(loadFormatName)) return FLAT_OPC_TEMPLATE_MACRO_ENABLED;
		if ("RTF".equals(loadFormatName)) return RTF;
		if ("WORD_ML".equals(loadFormatName)) return WORD_ML;
		if ("HTML".equals(loadFormatName)) return HTML;
		if ("MHTML".equals(loadFormatName)) return MHTML;
		if ("MOBI".equals(loadFormatName)) return MOBI;
		if ("CHM".equals(loadFormatName)) return CHM;
		if ("ODT".equals(loadFormatName)) return ODT;
		if ("OTT".equals(loadFormatName)) return OTT;
		if ("TEXT".equals(loadFormatName)) return TEXT;
		if ("MARKDOWN".equals(loadFormatName)) return MARKDOWN;
		if ("PDF".equals(loadFormatName)) return PDF;
		if ("UNKNOWN".equals(loadFormatName)) return UNKNOWN;

		throw new IllegalArgumentException("Unknown LoadFormat name.");
	}

	/**
	 * A new array is built on each call. It holds 24 entries in ascending value order with no
	 * duplicates.
	 */
	public static int[] getValues()
	{
		return new int[]{
		AUTO,
		DOC,
		DOT,
		DOC_PRE_WORD_60,
		DOCX,
		DOCM,
		DOTX,
		DOTM,
		FLAT_OPC,
		FLAT_OPC_MACRO_ENABLED,
		FLAT_OPC_TEMPLATE,
		FLAT_OPC_TEMPLATE_MACRO_ENABLED,
		RTF,
		WORD_ML,
		HTML,
		MHTML,
		MOBI,
		CHM,
		ODT,
		OTT,
		TEXT,
		MARKDOWN,
		PDF,
		UNKNOWN};
	}
}
