/*
 * Holds one conversion warning (type flag, source and description), set once by the
 * package-private constructor and exposed read-only. Static helpers translate codes: toFlagValue
 * turns a small alias into a WarningType flag, toInternalSource turns a source code into a
 * WarningSource constant, and toSourceName gives a source's display name.
 */
package com.drarorel.tika.asp.words;

public class WarningInfo
{
    /**
     * Initializes a new instance of the WarningInfo class.
     */
    WarningInfo(int warningType, int source, String description)
    {
        this.warningType = warningType;
        this.source = source;
        this.description = description;
    }

    /**
     *
     * Returns the actual flag value for the specified alias.
     */
    static int toFlagValue(int alias)
    {
        // Aliases 0 to 4 map in order to DATA_LOSS, MAJOR_FORMATTING_LOSS, MINOR_FORMATTING_LOSS,
        // FONT_SUBSTITUTION and UNEXPECTED_CONTENT. Any other alias, such as 7 or -1, falls back
        // to MINOR_FORMATTING_LOSS (65536) instead of failing.
        switch (alias)
        {
			case 0:
				return WarningType.DATA_LOSS;
			case 1:
				return WarningType.MAJOR_FORMATTING_LOSS;
			case 2:
				return WarningType.MINOR_FORMATTING_LOSS;
			case 3:
				return WarningType.FONT_SUBSTITUTION;
			case 4:
				return WarningType.UNEXPECTED_CONTENT;
            default:
                return WarningType.MINOR_FORMATTING_LOSS;
        }
    }

    /**
     * Results are WarningSource constants: 1 becomes 4 (SHAPES), 6 becomes 8 (IMAGE) and 12
     * becomes 21 (FONT). Any unlisted code, including 0 and 7 through 10, yields 0 (UNKNOWN).
     */
    static int toInternalSource(int source)
    {
        switch (source)
        {
            case 1:
                return 4;
            case 2:
                return 2;
            case 3:
                return 5;
            case 4:
                return 6;
            case 5:
                return 7;
            case 6:
                return 8;
            case 11:
                return 19;
            case 12:
                return 21;
            default:
                return 0;
        }
    }

    /**
     *
     * Returns a string representation of the specified warning source.
     *
     * @param warningSource
     * @throws IllegalArgumentException if warningSource has no string representation.
     */
    static String toSourceName(int warningSource)
    {
        // Only 20 of the 25 WarningSource values are covered. VALIDATOR, XAML, MATH_ML, MARKDOWN
        // and CHM reach the default branch and throw.
        switch (warningSource)
        {
            case WarningSource.DOC:
                return "Doc";
            case WarningSource.DOCX:
                return "Docx";
            case WarningSource.DRAWING_ML:
                return "DrawingML";
            case WarningSource.FONT:
                return "Font";
            case WarningSource.HTML:
                return "Html";
            case WarningSource.IMAGE:
                return "Image";
            case WarningSource.LAYOUT:
                return "Layout";
            case WarningSource.METAFILE:
                return "Metafile";
            case WarningSource.NRX:
                return "Nrx";
            case WarningSource.ODT:
                return "Odt";
            case WarningSource.OFFICE_MATH:
                return "OfficeMath";
            case WarningSource.PDF:
                return "Pdf";
            case WarningSource.RTF:
                return "Rtf";
            case WarningSource.SHAPES:
                return "Shapes";
            case WarningSource.SVM:
                return "Svm";
            case WarningSource.SVG:
                return "Svg";
            case WarningSource.TEXT:
                return "Text";
            case WarningSource.UNKNOWN:
                return "Unknown";
            case WarningSource.WORD_ML:
                return "WordML";
            case WarningSource.XPS:
                return "Xps";
            default:
            	throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: warningSource");
        }
    }

    /**
     *
     * Returns the warning type, see {@link WarningType}.
     */
    public int getWarningType()
    {
        return warningType;
    }

    public String getDescription()
    {
        return description;
    }

    public int getSource()
    {
        // The source is returned as given to the constructor; toInternalSource is not applied
        // here.
        return source;
    }
    /**
     * These fields are assigned only in the constructor and have no setters.
     */
    private int warningType;
    private int source;
    private String description;
}
