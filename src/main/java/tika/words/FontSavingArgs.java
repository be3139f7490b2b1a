/*
 * Carries the details of one font being saved (owning document, family name, bold and italic
 * style, source file name and size) plus the choices a caller may change through the public
 * setters: whether to export it, whether to subset it, the output file name and an optional output
 * stream. hasFontStream and toFontStreamInfo hand the stream choice to package code.
 */
package tika.words;

public class FontSavingArgs {

	FontSavingArgs(Document doc, String fontName, boolean bold, boolean italic, String originalFileName, int originalFileSize, boolean isSubsettingNeeded, String fontFileName) {
		this.document = doc;
		this.fontFamilyName = fontName;
		this.bold = bold;
		this.italic = italic;
		this.originalFileName = originalFileName;
		this.originalFileSize = originalFileSize;
		// Export starts enabled for every font; isExportNeeded(false) turns it off.
		this.exportNeeded = true;
		this.subsettingNeeded = isSubsettingNeeded;
		// Stored as given, without the path check that setFontFileName applies.
		this.fontFileName = fontFileName;
	}

	public Document getDocument() {
		return document;
	}
	private Document document;

	public String getFontFamilyName() {
		return fontFamilyName;
	}

	private String fontFamilyName;

	public boolean getBold() {
		return bold;
	}

	private boolean bold;

	public boolean getItalic() {
		return italic;
	}

	private boolean italic;

	public String getOriginalFileName() {
		return originalFileName;
	}

	private String originalFileName;

	public int getOriginalFileSize() {
		return originalFileSize;
	}

	private int originalFileSize;

	public boolean isExportNeeded() {
		return exportNeeded;
	}

	public void isExportNeeded(boolean value) {
		exportNeeded = value;
	}

	private boolean exportNeeded;

	public boolean isSubsettingNeeded() {
		return subsettingNeeded;
	}

	public void isSubsettingNeeded(boolean value) {
		subsettingNeeded = value;
	}

	private boolean subsettingNeeded;

	public String getFontFileName() {
		return fontFileName;
	}

	public void setFontFileName(String value) throws Exception {
		tika.words.internal.CollectionUtil.validateArgument(value, "FontFileName");
		// Accepts the value only when PathUtils.getFileName leaves it unchanged, meaning it has no
		// path part, as the message states.
		if (!tika.words.internal.MessageFormatter.areEqual(tika.words.internal.PathUtils.getFileName(value), value))
			throw new IllegalArgumentException("FontFileName must be a file name without path.");
		fontFileName = value;
	}

	private String fontFileName;

	public boolean getKeepFontStreamOpen() {
		return keepFontStreamOpen;
	}

	public void setKeepFontStreamOpen(boolean value) {
		keepFontStreamOpen = value;
	}

	/**
	 * Only read by toFontStreamInfo; defaults to false.
	 */
	private boolean keepFontStreamOpen;

	public java.io.OutputStream getFontStream() {
		return fontStream;
	}

	public void setFontStream(java.io.OutputStream value) {
		fontStream = value;
	}

	private java.io.OutputStream fontStream;

	final boolean hasFontStream() {
		// False until setFontStream receives a non-null stream; setting null again makes it false.
		return this.fontStream != null;
	}

	final StreamTarget toFontStreamInfo() {
		// Reads the stream and keep-open flag at call time, so both must be set before this is
		// called.
		return new StreamTarget(this.fontStream, this.keepFontStreamOpen);
	}

}
