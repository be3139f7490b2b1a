/*
 * Defines the save format codes as int constants, grouped by family in ranges of ten: binary Word
 * formats at 10 and 11, Open XML packages and their flat XML forms from 20 to 27, RTF and WordML
 * at 30 and 31, fixed-layout outputs from 40 to 48, web formats from 50 to 52, OpenDocument at 60
 * and 61, text and flow formats from 70 to 73, and rendered images from 100 to 105. Codes inside a
 * range are not all used, so 43 and 49, for example, are never assigned. A new format must take a
 * free code in its family's range and also be added to the mappings that turn codes into save
 * options and back.
 */
package com.drarorel.tika.asp.words;

/**
 Indicates the format in which the document is saved.
 <p>
 The codes match those that SaveOptions.createSaveOptions and FileFormatUtil map; they are grouped
 in ranges with gaps, so they cannot index an array.
 */
public final class SaveFormat
{
	/**
	 * Private and never called, so the class serves only as a holder for its constants.
	 */
	private SaveFormat()
	{
	}

	/** 
	 Microsoft Word 97 - 2007 Binary Document.
	*/
	public final static int DOC = 10;
	/** 
	 Microsoft Word 97 - 2007 Binary Template.
	*/
	public final static int DOT = 11;
	/** 
	 Office Open XML WordprocessingML Document (macro-free).
	*/
	public final static int DOCX = 20;
	/** 
	 Office Open XML WordprocessingML Macro-Enabled Document.
	*/
	public final static int DOCM = 21;
	/** 
	 Office Open XML WordprocessingML Template (macro-free).
	*/
	public final static int DOTX = 22;
	/** 
	 Office Open XML WordprocessingML Macro-Enabled Template.
	*/
	public final static int DOTM = 23;
	/** 
	 Office Open XML WordprocessingML stored in a flat XML file instead of a ZIP package.
	*/
	public final static int FLAT_OPC = 24;
	/** 
	 Office Open XML WordprocessingML Macro-Enabled Document stored in a flat XML file.
	*/
	public final static int FLAT_OPC_MACRO_ENABLED = 25;
	/** 
	 Office Open XML WordprocessingML Template (macro-free) stored in a flat XML file.
	*/
	public final static int FLAT_OPC_TEMPLATE = 26;
	/** 
	 Office Open XML WordprocessingML Macro-Enabled Template stored in a flat XML file.
	*/
	public final static int FLAT_OPC_TEMPLATE_MACRO_ENABLED = 27;
	/** 
	 Rich Text Format.
	*/
	public final static int RTF = 30;
	/** 
	 WordprocessingML 2003 XML Document.
	*/
	public final static int WORD_ML = 31;
	/** 
	 Portable Document Format.
	*/
	public final static int PDF = 40;
	/** 
	 XML Paper Specification.
	*/
	public final static int XPS = 41;
	/** 
	 Extensible Application Markup Language, fixed page layout.
	*/
	public final static int XAML_FIXED = 42;
	/** 
	 Scalable Vector Graphics.
	*/
	public final static int SVG = 44;
	/** 
	 HTML with fixed page layout.
	*/
	public final static int HTML_FIXED = 45;
	/** 
	 OpenXPS (ECMA-388).
	*/
	public final static int OPEN_XPS = 46;
	/** 
	 PostScript.
	*/
	public final static int PS = 47;
	/** 
	 Printer Control Language.
	*/
	public final static int PCL = 48;
	/** 
	 HTML format.
	*/
	public final static int HTML = 50;
	/** 
	 MHTML (Web archive) format.
	*/
	public final static int MHTML = 51;
	/** 
	 IDPF EPUB format.
	*/
	public final static int EPUB = 52;
	/** 
	 OpenDocument Text.
	*/
	public final static int ODT = 60;
	/** 
	 OpenDocument Text Template.
	*/
	public final static int OTT = 61;
	/** 
	 Plain text.
	*/
	public final static int TEXT = 70;
	/** 
	 Extensible Application Markup Language, flow layout.
	*/
	public final static int XAML_FLOW = 71;
	/** 
	 Extensible Application Markup Language, flow layout, packed with its resources in a ZIP.
	*/
	public final static int XAML_FLOW_PACK = 72;
	/** 
	 Markdown text.
	*/
	public final static int MARKDOWN = 73;
	/** 
	 Renders a page or pages and saves them as a single or multipage TIFF file.
	*/
	public final static int TIFF = 100;
	/** 
	 Renders a page and saves it as a PNG file.
	*/
	public final static int PNG = 101;
	/** 
	 Renders a page and saves it as a BMP file.
	*/
	public final static int BMP = 102;
	/** 
	 Renders a page and saves it as a vector EMF (Enhanced Meta File) file.
	*/
	public final static int EMF = 103;
	/** 
	 Renders a page and saves it as a JPEG file.
	*/
	public final static int JPEG = 104;
	/** 
	 Renders a page and saves it as a GIF file.
	*/
	public final static int GIF = 105;
}
