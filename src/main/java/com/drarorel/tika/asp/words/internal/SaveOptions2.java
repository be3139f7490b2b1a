/*
 * Holds per-save settings for images and output, with defaults set at the field declarations and
 * setters that reject out-of-range numbers. Static helpers turn file-format codes 0 to 44 into two
 * styles of name. checkCaller hands a class name taken from the call stack, with an expected name,
 * to MessageFormatter.areEqual.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

public class SaveOptions2 {

	public static void validate(boolean b, String string) {

	}

	public static void checkCaller(Class<?> paramClass) {
		// Class.getName gives the binary name, so a nested class appears as Outer$Inner, the same
		// form that StackTraceElement.getClassName reports.
		String name = paramClass.getName();
		String callerName;
		MessageFormatter.areEqual(callerName = getCallerClassName(), name);
		new StringBuilder("Caller '").append(callerName).append("' is not the same as expected '").append(name).append("'");
	}

	private static String getCallerClassName() {
		StackTraceElement[] arrayOfStackTraceElement;
		// Element 4 lies past the frames of getStackTrace, this method and checkCaller, so it
		// names the caller of the method that called checkCaller; a stack under five frames gives
		// null.
		return (arrayOfStackTraceElement = Thread.currentThread().getStackTrace()).length < 5 ? null
				: (arrayOfStackTraceElement[4]).getClassName();
	}

	private static ArrayList<RegexPattern> patterns = null;
	private static ThreadLocal<Boolean> enabled = new ThreadLocal() {
		@Override
		protected final Object initialValue() {
			return true;
		}
	};

	SaveOptions2() {
	}

	/**
	 * The defaults set here hold until a setter runs: compression 0, JPEG quality 100,
	 * downsampling on, resolution 220 and margin 0.
	 */
	private int imageCompression = 0;

	public int getImageCompression() {
		return this.imageCompression;
	}

	public void setImageCompression(int imageCompressionFormat) {
		this.imageCompression = imageCompressionFormat;
	}

	private int jpegQuality = 100;

	public int getJpegQuality() {
		return this.jpegQuality;
	}

	public void setJpegQuality(int jpegQuality) {
		// Both ends are allowed, so 0 and 100 are accepted, while 101 or -1 throws
		// IllegalArgumentException with the message "value".
		if (jpegQuality >= 0 && jpegQuality <= 100) {
			this.jpegQuality = jpegQuality;
		} else {
			throw new IllegalArgumentException("value");
		}
	}

	private boolean downsampleImages = true;

	public boolean getDownsampleImages() {
		return this.downsampleImages;
	}

	public void setDownsampleImages(boolean enableDownsampling) {
		this.downsampleImages = enableDownsampling;
	}

	private int resolution = 220;

	public int getResolution() {
		return this.resolution;
	}

	public void setResolution(int resolution) {
		// Zero and negative resolutions are refused, so 1 is the smallest value kept.
		if (resolution <= 0) {
			throw new IllegalArgumentException("value");
		}
		this.resolution = resolution;
	}

	private int margin = 0;
	/**
	 * These fields start at Java defaults (false, null and 0), and their setters store any value
	 * without a check.
	 */
	private boolean embedFonts;
	private ShapeSink encryption;
	private int compliance;
	private boolean exportComments;
	private boolean useHyperlinks;
	private boolean cacheImages;

	public int getMargin() {
		return this.margin;
	}

	public void setMargin(int margin) {
		// Zero is a valid margin; only negative values raise the out-of-range exception.
		if (margin < 0) {
			throw new IllegalArgumentException(
					"Specified argument was out of the range of valid values.\r\nParameter name: value");
		}
		this.margin = margin;
	}

	public boolean getEmbedFonts() {
		return this.embedFonts;
	}

	public void setEmbedFonts(boolean embedFonts) {
		this.embedFonts = embedFonts;
	}

	public ShapeSink getEncryption() {
		return this.encryption;
	}

	public void setEncryption(ShapeSink encryption) {
		this.encryption = encryption;
	}

	public int getCompliance() {
		return this.compliance;
	}

	public void setCompliance(int compliance) {
		this.compliance = compliance;
	}

	public boolean getExportComments() {
		return this.exportComments;
	}

	public void setExportComments(boolean exportComments) {
		this.exportComments = exportComments;
	}

	public boolean getUseHyperlinks() {
		return this.useHyperlinks;
	}

	public void setUseHyperlinks(boolean useHyperlinks) {
		this.useHyperlinks = useHyperlinks;
	}

	public boolean getCacheImages() {
		return this.cacheImages;
	}

	public void setCacheImages(boolean cacheImages) {
		this.cacheImages = cacheImages;
	}
	/**
	 * Returns the upper-case constant spelling, so 13 gives "DOCX"; codes outside 0 to 44,
	 * negatives included, give the text "Unknown FileFormat value." rather than throwing.
	 */
	public static String getName(int fileFormat) {
		switch(fileFormat) {
		case 0:
			return "UNKNOWN";
		case 1:
			return "XML";
		case 2:
			return "EMF";
		case 3:
			return "WMF";
		case 4:
			return "PICT";
		case 5:
			return "JPEG";
		case 6:
			return "PNG";
		case 7:
			return "BMP";
		case 8:
			return "TIFF";
		case 9:
			return "GIF";
		case 10:
			return "DOC_PRE_WORD_97";
		case 11:
			return "DOC";
		case 12:
			return "DOT";
		case 13:
			return "DOCX";
		case 14:
			return "DOCM";
		case 15:
			return "DOTX";
		case 16:
			return "DOTM";
		case 17:
			return "WORD_ML";
		case 18:
			return "FLAT_OPC";
		case 19:
			return "FLAT_OPC_MACRO_ENABLED";
		case 20:
			return "FLAT_OPC_TEMPLATE";
		case 21:
			return "FLAT_OPC_TEMPLATE_MACRO_ENABLED";
		case 22:
			return "ODT";
		case 23:
			return "OTT";
		case 24:
			return "RTF";
		case 25:
			return "HTML";
		case 26:
			return "HTML_FIXED";
		case 27:
			return "MHTML";
		case 28:
			return "MOBI";
		case 29:
			return "CHM";
		case 30:
			return "EPUB";
		case 31:
			return "TXT";
		case 32:
			return "MARKDOWN";
		case 33:
			return "PDF";
		case 34:
			return "XPS";
		case 35:
			return "OPEN_XPS";
		case 36:
			return "SVG";
		case 37:
			return "XAML_FIXED";
		case 38:
			return "XAML_FLOW";
		case 39:
			return "XAML_FLOW_PACK";
		case 40:
			return "PS";
		case 41:
			return "PCL";
		case 42:
			return "MOV";
		case 43:
			return "ICO";
		case 44:
			return "ODTTF";
		default:
			// This fallback text differs from code 0, which returns "UNKNOWN".
			return "Unknown FileFormat value.";
		}
	}
	/**
	 * Uses the same code table as getName but in mixed case, so 13 gives "Docx" and 18 gives
	 * "FlatOpc"; both switches need the same codes to keep the two spellings paired.
	 */
	public static String toString(int fileFormat) {
		switch(fileFormat) {
		case 0:
			return "Unknown";
		case 1:
			return "Xml";
		case 2:
			return "Emf";
		case 3:
			return "Wmf";
		case 4:
			return "Pict";
		case 5:
			return "Jpeg";
		case 6:
			return "Png";
		case 7:
			return "Bmp";
		case 8:
			return "Tiff";
		case 9:
			return "Gif";
		case 10:
			return "DocPreWord97";
		case 11:
			return "Doc";
		case 12:
			return "Dot";
		case 13:
			return "Docx";
		case 14:
			return "Docm";
		case 15:
			return "Dotx";
		case 16:
			return "Dotm";
		case 17:
			return "WordML";
		case 18:
			return "FlatOpc";
		case 19:
			return "FlatOpcMacroEnabled";
		case 20:
			return "FlatOpcTemplate";
		case 21:
			return "FlatOpcTemplateMacroEnabled";
		case 22:
			return "Odt";
		case 23:
			return "Ott";
		case 24:
			return "Rtf";
		case 25:
			return "Html";
		case 26:
			return "HtmlFixed";
		case 27:
			return "Mhtml";
		case 28:
			return "Mobi";
		case 29:
			return "Chm";
		case 30:
			return "Epub";
		case 31:
			return "Txt";
		case 32:
			return "Markdown";
		case 33:
			return "Pdf";
		case 34:
			return "Xps";
		case 35:
			return "OpenXps";
		case 36:
			return "Svg";
		case 37:
			return "XamlFixed";
		case 38:
			return "XamlFlow";
		case 39:
			return "XamlFlowPack";
		case 40:
			return "Ps";
		case 41:
			return "Pcl";
		case 42:
			return "Mov";
		case 43:
			return "Ico";
		case 44:
			return "Odttf";
		default:
			return "Unknown FileFormat value.";
		}
	}
}
