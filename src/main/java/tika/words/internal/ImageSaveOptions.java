package tika.words.internal;

import java.util.ArrayList;

/**
 * Options for saving images.
 */
public class ImageSaveOptions {

    public static void check(boolean assertion, String message) {
    }

    /**
     * Compares the class name found by getCallerClassName with the expected parent class name,
     * using MessageFormatter.verify.
     */
    public static void checkCaller(Class<?> parent) {
        String parentClassName = parent.getName();
        String directClassName = ImageSaveOptions.getCallerClassName();

        MessageFormatter.verify(directClassName, parentClassName);
        new StringBuilder("Caller '").append(directClassName).append("' is not the same as expected '").append(parentClassName).append("'");
    }

    /**
     * The frames count from getStackTrace at index 0, then this method, then checkCaller, then its
     * caller, so index 4 is the class that called the caller of checkCaller. Adding or removing a
     * wrapper call shifts this depth.
     */
    private static String getCallerClassName() {
        StackTraceElement[] stElements = Thread.currentThread().getStackTrace();
        // A stack shorter than five frames gives null instead of an out-of-range index.
        if (stElements.length < 5) {
            return null;
        }

        StackTraceElement callerElement = stElements[4];
        String callerClassName = callerElement.getClassName();

        return callerClassName;
    }


    private static ArrayList<RegexPattern> elements = null;

    /**
     * Each thread sees TRUE until it sets its own value.
     */
    private static ThreadLocal<Boolean> threadEnabled = new ThreadLocal<Boolean>() {

        @Override
        protected final Boolean initialValue() {
            return Boolean.TRUE;
        }
    };


    /**
     * Creates an instance of ImageSaveOptions.
     */
    ImageSaveOptions() {
    }

    /**
     * Any int is accepted here, because the setter does no range check.
     */
    private int imageCompression = 0;

    /**
     * Gets the image compression. Default value is 0.
     */
    public int getImageCompression() {
        return imageCompression;
    }

    /**
     * Sets the image compression. Default value is 0.
     */
    public void setImageCompression(int value) {
        imageCompression = value;
    }


    private int jpegQuality = 100;

    /**
     * Gets the quality of JPEG images, from 0 to 100. Default value is 100.
     */
    public int getJpegQuality() {
        return jpegQuality;
    }

    /**
     * Sets the quality of JPEG images, from 0 to 100. Default value is 100.
     */
    public void setJpegQuality(int value) {
        // The valid range is 0 to 100 inclusive, so -1 or 101 throws.
        if (value < 0 || value > 100)
            throw new IllegalArgumentException("value");
        jpegQuality = value;
    }


    private boolean downsampleImages = true;

    /**
     * Determines whether to perform image downsampling. The default value is true.
     */
    public boolean getDownsampleImages() {
        return downsampleImages;
    }

    /**
     * Determines whether to perform image downsampling. The default value is true.
     */
    public void setDownsampleImages(boolean value) {
        downsampleImages = value;
    }


    private int resolution = 220;

    /**
     * Gets output resolution in dpi. Default value is 220.
     */
    public int getResolution() {
        return resolution;
    }

    /**
     * Sets output resolution in dpi. Default value is 220.
     */
    public void setResolution(int resolution) {
        // Zero is rejected along with negative values. The default is 220 dpi.
        if (resolution <= 0) {
            throw new IllegalArgumentException("value");
        }

        this.resolution = resolution;
    }

    private int leftMargin = 0;

    /**
     * Gets the left margin size.
     */
    public int getLeftMargin() {
        return leftMargin;
    }

    /**
     * Sets the left margin size.
     */
    public void setLeftMargin(int leftMargin) {
        // A margin of 0 is allowed. Only negative values throw.
        if (leftMargin < 0) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
        }

        this.leftMargin = leftMargin;
    }

    private boolean embedFonts;

    /**
     * Gets the flag, which determines whether to embed fonts used in document into converted file
     * or not.
     * The default value is <c>false</c>.
     */
    public boolean isEmbedFonts() {
        return embedFonts;
    }

    /**
     * Sets the flag, which determines whether to embed fonts used in document into converted file
     * or not.
     * The default value is <c>false</c>
     */
    public void setEmbedFonts(boolean embedFonts) {
        this.embedFonts = embedFonts;
    }


    /**
     * Null by default, and the setter accepts null.
     */
    private TextPrinter progressCallback;

    /**
     * Gets optional interface for notification of conversion progress. The default value is <code>null</code>
     */
    public TextPrinter getProgressCallback() {
        return progressCallback;
    }

    /**
     * Sets optional interface for notification of conversion progress. The default value is <code>null</code>
     */
    public void setProgressCallback(TextPrinter progressCallback) {
        this.progressCallback = progressCallback;
    }


    /**
     * Defaults to 0. The setter does no range check.
     */
    private int colorDepth;

    /**
     * Gets the number of color bits.
     */
    public int getColorDepth() {
        return colorDepth;
    }

    /**
     * Sets the number of color bits.
     */
    public void setColorDepth(int colorDepth) {
        this.colorDepth = colorDepth;
    }


    private boolean removeMetadata;

    /**
     * Gets a flag indicating whether to remove metadata from output files.
     * The default value is <c>false</c>.
     */
    public boolean isRemoveMetadata() {
        return removeMetadata;
    }

    /**
     * Sets a flag indicating whether to remove metadata from output files.
     * The default value is <c>false</c>.
     */
    public void setRemoveMetadata(boolean removeMetadata) {
        this.removeMetadata = removeMetadata;
    }


    private boolean exportHidden;

    /**
     * Determines whether shapes that are marked as hidden should be rendered.
     */
    public boolean isExportHidden() {
        return exportHidden;
    }

    /**
     * Determines whether shapes that are marked as hidden should be rendered.
     */
    public void setExportHidden(boolean exportHidden) {
        this.exportHidden = exportHidden;
    }


    private boolean enableHyperlinks;

    /**
     * Determines whether to enable hyperlinks.
     */
    public boolean isEnableHyperlinks() {
        return enableHyperlinks;
    }

    /**
     * Determines whether to enable hyperlinks.
     */
    public void setEnableHyperlinks(boolean enableHyperlinks) {
        this.enableHyperlinks = enableHyperlinks;
    }

    /**
     * Returns upper-case names with underscores for formats 0 to 44. Any other value returns a
     * sentence instead of throwing. A new format needs a case both here and in toString.
     */
    public static String getName(int format) {
        switch (format) {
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
                // Callers cannot tell this fallback text from a name by its type. Only comparing
                // the text shows it.
                return "Unknown FileFormat value.";
        }
    }

    /**
     * Uses the same numbering as getName but with mixed-case names. For example, 10 gives
     * "DocPreWord97" here and "DOC_PRE_WORD_97" from getName.
     */
    public static String toString(int format) {
        switch (format) {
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
