package tika.words;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Layout entity types are bit flags, so several can be combined with | and split again with
 * getNames.
 */
final public class LayoutEntityType
{
    /// <summary>
    /// None layout entity type. 
    /// <seealso cref="LayoutCollector"/>
    /// </summary>
    public static final int NONE= 0;

    /// <summary>
    /// Page. 
    /// <seealso cref="LayoutCollector"/>
    /// </summary>
    public static final int PAGE= 0x00000001;

    /// <summary>
    /// Column. 
    /// <seealso cref="LayoutCollector"/>
    /// </summary>
    public static final int COLUMN= 0x00000002;

    /// <summary>
    /// Row. 
    /// <seealso cref="LayoutCollector"/>
    /// </summary>
    public static final int ROW= 0x00000008;

    /// <summary>
    /// Cell. 
    /// <seealso cref="LayoutCollector"/>
    /// </summary>
    public static final int CELL= 0x00000010;

    /// <summary>
    /// Line. 
    /// <seealso cref="LayoutCollector"/>
    /// </summary>
    public static final int LINE= 0x00000020;

    /// <summary>
    /// Span. 
    /// <seealso cref="LayoutCollector"/>
    /// </summary>
    public static final int SPAN= 0x00000040;

    /// <summary>
    /// Footnote. 
    /// <seealso cref="LayoutCollector"/>
    /// </summary>
    public static final int FOOTNOTE= 0x00000100;

    /// <summary>
    /// Endnote. 
    /// <seealso cref="LayoutCollector"/>
    /// </summary>
    public static final int ENDNOTE= 0x00000200;

    /// <summary>
    /// Header footer. 
    /// <seealso cref="LayoutCollector"/>
    /// </summary>
    public static final int HEADER_FOOTER= 0x00000400;

    /// <summary>
    /// Text box. 
    /// <seealso cref="LayoutCollector"/>
    /// </summary>
    public static final int TEXT_BOX= 0x00000800;

    /// <summary>
    /// Comment. 
    /// <seealso cref="LayoutCollector"/>
    /// </summary>
    public static final int COMMENT= 0x00001000;

    /// <summary>
    /// Note separator. 
    /// <seealso cref="LayoutCollector"/>
    /// </summary>
    public static final int NOTE_SEPARATOR= 0x00002000;	

    /// <summary>
    /// Number of layout entity types.
    /// </summary>
    public static final int length = 13;

    /// <summary>
    /// Private constructor to prevent the creation of instances of this class.
    /// </summary>
    private LayoutEntityType()
    {
    }

    /// <summary>
    /// Converts the specified layout entity type to its name.
    /// </summary>
    /// <param name="layoutEntityType">The specified layout entity type.</param>
    /// <returns>The requested layout entity type name.</returns>
    public static String getName(int layoutEntityType)
    {
        // Only single flags have a name here. A combined value such as PAGE | LINE hits the
        // default and returns a message instead of throwing.
        switch (layoutEntityType)
        {
            case NONE:
                return "NONE";
            case PAGE:
                return "PAGE";
            case COLUMN:
                return "COLUMN";
            case ROW:
                return "ROW";
            case CELL:
                return "CELL";
            case LINE:
                return "LINE";
            case SPAN:
                return "SPAN";
            case FOOTNOTE:
                return "FOOTNOTE";
            case ENDNOTE:
                return "ENDNOTE";
            case HEADER_FOOTER:
                return "HEADER_FOOTER";
            case TEXT_BOX:
                return "TEXT_BOX";
            case COMMENT:
                return "COMMENT";
            case NOTE_SEPARATOR:
                return "NOTE_SEPARATOR";
            default:
                return "Unknown LayoutEntityType value.";
        }
    }

    /// <summary>
    /// Converts the specified layout entity type to its names.
    /// </summary>
    /// <param name="layoutEntityType">The specified layout entity type.</param>
    /// <returns>The requested layout entity type names.</returns>
    public static Set<String> getNames(int layoutEntityType)
    {
        Set<String> result=new HashSet<String>();
        if (layoutEntityType==NONE)
        {
            result.add("NONE");
        }
        // Each flag is tested on its own, so a combined value yields one name per set flag. Bits
        // that match no constant are ignored.
        if ((PAGE&layoutEntityType)==PAGE)
        {
            result.add("PAGE");
        }
        if ((COLUMN&layoutEntityType)==COLUMN)
        {
            result.add("COLUMN");
        }
        if ((ROW&layoutEntityType)==ROW)
        {
            result.add("ROW");
        }
        if ((CELL&layoutEntityType)==CELL)
        {
            result.add("CELL");
        }
        if ((LINE&layoutEntityType)==LINE)
        {
            result.add("LINE");
        }
        if ((SPAN&layoutEntityType)==SPAN)
        {
            result.add("SPAN");
        }
        if ((FOOTNOTE&layoutEntityType)==FOOTNOTE)
        {
            result.add("FOOTNOTE");
        }
        if ((ENDNOTE&layoutEntityType)==ENDNOTE)
        {
            result.add("ENDNOTE");
        }
        if ((HEADER_FOOTER&layoutEntityType)==HEADER_FOOTER)
        {
            result.add("HEADER_FOOTER");
        }
        if ((TEXT_BOX&layoutEntityType)==TEXT_BOX)
        {
            result.add("TEXT_BOX");
        }
        if ((COMMENT&layoutEntityType)==COMMENT)
        {
            result.add("COMMENT");
        }
        if ((NOTE_SEPARATOR&layoutEntityType)==NOTE_SEPARATOR)
        {
            result.add("NOTE_SEPARATOR");
        }
        return result;
    }	

    /// <summary>
    /// Converts the specified layout entity type to string.
    /// <seealso cref="LayoutCollector"/>
    /// </summary>
    /// <param name="layoutEntityType">The specified layout entity type.</param>
    /// <returns>The requested layout entity type string.</returns>
    public static String toString(int layoutEntityType)
    {
        // These are mixed-case display names. fromName does not accept them, only the upper-case
        // names that getName returns.
        switch (layoutEntityType)
        {
            case NONE:
                return "None";
            case PAGE:
                return "Page";
            case COLUMN:
                return "Column";
            case ROW:
                return "Row";
            case CELL:
                return "Cell";
            case LINE:
                return "Line";
            case SPAN:
                return "Span";
            case FOOTNOTE:
                return "Footnote";
            case ENDNOTE:
                return "Endnote";
            case HEADER_FOOTER:
                return "HeaderFooter";
            case TEXT_BOX:
                return "TextBox";
            case COMMENT:
                return "Comment";
            case NOTE_SEPARATOR:
                return "NoteSeparator";
            default:
                return "Unknown LayoutEntityType value.";
        }
    }

    /// <summary>
    /// Converts the specified layout entity type name to layout entity type.
    /// </summary>
    /// <param name="layoutEntityTypeName">The specified layout entity type name.</param>
    /// <returns>The requested layout entity type.</returns>
    public static int fromName(String layoutEntityTypeName)
    {
        // Matching is exact and case-sensitive. A null name matches nothing and ends in the
        // exception below.
        if ("NONE".equals(layoutEntityTypeName))
        {
            return NONE;
        }		
        else if ("PAGE".equals(layoutEntityTypeName))
        {
            return PAGE;
        }		
        else if ("COLUMN".equals(layoutEntityTypeName))
        {
            return COLUMN;
        }		
        else if ("ROW".equals(layoutEntityTypeName))
        {
            return ROW;
        }		
        else if ("CELL".equals(layoutEntityTypeName))
        {
            return CELL;
        }		
        else if ("LINE".equals(layoutEntityTypeName))
        {
            return LINE;
        }		
        else if ("SPAN".equals(layoutEntityTypeName))
        {
            return SPAN;
        }	
        else if ("FOOTNOTE".equals(layoutEntityTypeName))
        {
            return FOOTNOTE;
        }		
        else if ("ENDNOTE".equals(layoutEntityTypeName))
        {
            return ENDNOTE;
        }		
        else if ("HEADER_FOOTER".equals(layoutEntityTypeName))
        {
            return HEADER_FOOTER;
        }		
        else if ("TEXT_BOX".equals(layoutEntityTypeName))
        {
            return TEXT_BOX;
        }
        else if ("COMMENT".equals(layoutEntityTypeName))
        {
            return COMMENT;
        }
        else if (("NOTE_SEPARATOR").equals(layoutEntityTypeName))
        {
            return NOTE_SEPARATOR;
        }
        // Unlike getName and toString, an unknown input throws here instead of returning a
        // message.
        throw new IllegalArgumentException("Unknown LayoutEntityType name.");
    }

    /// <summary>
    /// Converts the specified layout entity type names to layout entity types.
    /// </summary>
    /// <param name="layoutEntityTypeNames">The specified layout entity type names.</param>
    /// <returns>The requested layout entity types.</returns>
    public static int fromNames(Set<String> layoutEntityTypeNames)
    {
        // An empty set gives 0, which is NONE. An unknown name throws, so no partial result is
        // returned.
        int result = 0;
        for (Iterator<String> iter = layoutEntityTypeNames.iterator(); iter.hasNext();)
        {
            // The set {"PAGE", "LINE"} gives 0x01 | 0x20 = 0x21.
            result |= fromName(iter.next());
        }
        return result;
    }

    /// <summary>
    /// Gets values of LayoutEntityType.
    /// </summary>
    /// <returns>An array of LayoutEntityType values.</returns>
    public static int[] getValues()
    {
        // A new array is made on each call, so callers may change it without affecting others. It
        // holds as many entries as length, NONE included.
        return new int[]{NONE, PAGE, COLUMN, ROW, CELL, LINE, SPAN, FOOTNOTE, ENDNOTE, HEADER_FOOTER, TEXT_BOX, COMMENT, NOTE_SEPARATOR};
    }
}
