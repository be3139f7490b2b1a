package com.drarorel.tika.asp.words;

/** 
 Specifies format of the document.
*/
public final class LoadFormat
{
	/**
	 * This is the default load format of LoadOptions. Values are grouped in ranges with gaps (0,
	 * 10 to 12, 20 to 27, 30 to 31, 50 to 53, 60 to 64, 255), so they cannot index an array of
	 * length entries. Use getValues to enumerate them.
	 */
	public final static int AUTO = 0;
	public final static int DOC = 10;
	public final static int DOT = 11;
	/** 
	 Document is in pre Word 6.0 format. 
	*/
	public final static int DOC_PRE_WORD_60 = 12;
	/** 
	 WordprocessingML document.
	*/
	public final static int DOCX = 20;
	/** 
	 WordprocessingML macro-enabled document.
	*/
	public final static int DOCM = 21;
	/** 
	 WordprocessingML template.
	*/
	public final static int DOTX = 22;
	/** 
	 WordprocessingML macro-enabled template.
	*/
	public final static int DOTM = 23;
	/** 
	 Flat OPC WordprocessingML document.
	*/
	public final static int FLAT_OPC = 24;
	/** 
	 Flat OPC WordprocessingML macro-enabled document.
	*/
	public final static int FLAT_OPC_MACRO_ENABLED = 25;
	/** 
	 Flat OPC WordprocessingML template.
	*/
	public final static int FLAT_OPC_TEMPLATE = 26;
	/** 
	 Flat OPC WordprocessingML macro-enabled template.
	*/
	public final static int FLAT_OPC_TEMPLATE_MACRO_ENABLED = 27;
	/** 
	 Rich Text Format.
	*/
	public final static int RTF = 30;
	/** 
	 WordProcessingML document.
	*/
	public final static int WORD_ML = 31;
	public final static int HTML = 50;
	public final static int MHTML = 51;
	/** 
	 An eBook in .mobi format.
	*/
	public final static int MOBI = 52;
	/** 
	 A document in compressed HTML format.
	*/
	public final static int CHM = 53;
	/** 
	 An Open Document format document.
	*/
	public final static int ODT = 60;
	/** 
	 An Open Document format template.
	*/
	public final static int OTT = 61;
	/** 
	 A plain text document.
	*/
	public final static int TEXT = 62;
	/** 
	 A Markdown document.
	*/
	public final static int MARKDOWN = 63;
	/** 
	 Portable Document Format.
	*/
	public final static int PDF = 64;
	/**
	 * A real constant with its own name. It differs from the message that getName and toString
	 * return for values not in this list.
	 */
	public final static int UNKNOWN = 255;
	private LoadFormat()
	{
	}
	/** 
	 Returns the name of a specified constant as a string.
	 @param value The constant value.
	 @return A string that contains the name of the enumerated value.
	*/
	public static String getName(int value)
	{
		// Cases use numeric literals rather than the constants. If a constant's value changes,
		// this switch and the one in toString must be edited too, or the new value falls to the
		// default message.
		switch(value)
		{
			case 0:
				return "AUTO";
			case 10:
				return "DOC";
			case 11:
				return "DOT";
			case 12:
				return "DOC_PRE_WORD_60";
			case 20:
				return "DOCX";
			case 21:
				return "DOCM";
			case 22:
				return "DOTX";
			case 23:
				return "DOTM";
			case 24:
				return "FLAT_OPC";
			case 25:
				return "FLAT_OPC_MACRO_ENABLED";
			case 26:
				return "FLAT_OPC_TEMPLATE";
			case 27:
				return "FLAT_OPC_TEMPLATE_MACRO_ENABLED";
			case 30:
				return "RTF";
			case 31:
				return "WORD_ML";
			case 50:
				return "HTML";
			case 51:
				return "MHTML";
			case 52:
				return "MOBI";
			case 53:
				return "CHM";
			case 60:
				return "ODT";
			case 61:
				return "OTT";
			case 62:
				return "TEXT";
			case 63:
				return "MARKDOWN";
			case 64:
				return "PDF";
			// 255 gives "UNKNOWN", a name that fromName accepts. An unlisted value such as 13
			// gives the message below, which fromName rejects.
			case 255:
				return "UNKNOWN";
			default:
				return "Unknown LoadFormat value.";
		}
	}
	/** 
	 Returns the string presentation of a specified constant.
	 @param value The constant value.
	 @return A string that contains the string presentation of the enumerated value.
	*/
	public static String toString(int value)
	{
		// Mixed-case display form; for example, 12 gives "DocPreWord60". fromName does not accept
		// these strings.
		switch(value)
		{
			case 0:
				return "Auto";
			case 10:
				return "Doc";
			case 11:
				return "Dot";
			case 12:
				return "DocPreWord60";
			case 20:
				return "Docx";
			case 21:
				return "Docm";
			case 22:
				return "Dotx";
			case 23:
				return "Dotm";
			case 24:
				return "FlatOpc";
			case 25:
				return "FlatOpcMacroEnabled";
			case 26:
				return "FlatOpcTemplate";
			case 27:
				return "FlatOpcTemplateMacroEnabled";
			case 30:
				return "Rtf";
			case 31:
				return "WordML";
			case 50:
				return "Html";
			case 51:
				return "Mhtml";
			case 52:
				return "Mobi";
			case 53:
				return "Chm";
			case 60:
				return "Odt";
			case 61:
				return "Ott";
			case 62:
				return "Text";
			case 63:
				return "Markdown";
			case 64:
				return "Pdf";
			case 255:
				return "Unknown";
			default:
				return "Unknown LoadFormat value.";
		}
	}
	/** 
	 Converts a string in name of a constant to an enumerated constant.
	 @return The LoadFormat enumerated constant.
	*/
	public static int fromName(String value)
	{
		// Case-sensitive. The literal comes first, so null falls through to the throw below
		// instead of raising NullPointerException.
		if ("AUTO".equals(value))
			return AUTO;
		if ("DOC".equals(value))
			return DOC;
		if ("DOT".equals(value))
			return DOT;
		if ("DOC_PRE_WORD_60".equals(value))
			return DOC_PRE_WORD_60;
		if ("DOCX".equals(value))
			return DOCX;
		if ("DOCM".equals(value))
			return DOCM;
		if ("DOTX".equals(value))
			return DOTX;
		if ("DOTM".equals(value))
			return DOTM;
		if ("FLAT_OPC".equals(value))
			return FLAT_OPC;
		if ("FLAT_OPC_MACRO_ENABLED".equals(value))
			return FLAT_OPC_MACRO_ENABLED;
		if ("FLAT_OPC_TEMPLATE".equals(value))
			return FLAT_OPC_TEMPLATE;
		if ("FLAT_OPC_TEMPLATE_MACRO_ENABLED".equals(value))
			return FLAT_OPC_TEMPLATE_MACRO_ENABLED;
		if ("RTF".equals(value))
			return RTF;
		if ("WORD_ML".equals(value))
			return WORD_ML;
		if ("HTML".equals(value))
			return HTML;
		if ("MHTML".equals(value))
			return MHTML;
		if ("MOBI".equals(value))
			return MOBI;
		if ("CHM".equals(value))
			return CHM;
		if ("ODT".equals(value))
			return ODT;
		if ("OTT".equals(value))
			return OTT;
		if ("TEXT".equals(value))
			return TEXT;
		if ("MARKDOWN".equals(value))
			return MARKDOWN;
		if ("PDF".equals(value))
			return PDF;
		if ("UNKNOWN".equals(value))
			return UNKNOWN;
		throw new IllegalArgumentException ("Unknown LoadFormat name.");
	}
	/**
	 * Returns a new array on each call, with 24 entries in ascending value order. There are no
	 * aliases here, so every entry is distinct.
	 */
	public static int[] getValues()
	{
		return new int[] {AUTO, DOC, DOT, DOC_PRE_WORD_60, DOCX, DOCM, DOTX, DOTM, FLAT_OPC, FLAT_OPC_MACRO_ENABLED, FLAT_OPC_TEMPLATE, FLAT_OPC_TEMPLATE_MACRO_ENABLED, RTF, WORD_ML, HTML, MHTML, MOBI, CHM, ODT, OTT, TEXT, MARKDOWN, PDF, UNKNOWN};
	}
	/**
	 * Must equal the number of entries returned by getValues.
	 */
	public final static int length = 24;
}
