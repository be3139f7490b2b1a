/*
 * Int constants for the criteria used to split a document, each a separate bit so they can be
 * combined. Single values map to constant names through getName and to display names through
 * toString. getNames breaks a combined value into names, while fromName and fromNames go the other
 * way, the latter OR-ing every name in the set.
 */
package tika.words;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class DocumentSplitCriteria
{
    public static final int NONE = 0;
    public static final int PAGE_BREAK = 1;
    public static final int COLUMN_BREAK = 2;
    public static final int SECTION_BREAK = 4;
    public static final int HEADING_PARAGRAPH = 8;
    /**
     * Number of named values, including NONE.
     */
    public static final int length = 5;
    
    private DocumentSplitCriteria()
    {}
    
    /**
     * Works only for one exact value; 5, a page plus a section break, returns the unknown text.
     */
    public static String getName(int documentSplitCriteria)
    {
        switch (documentSplitCriteria)
        {
            case 0:
                return "NONE";
            case 1:
                return "PAGE_BREAK";
            case 2:
                return "COLUMN_BREAK";
            case 4:
                return "SECTION_BREAK";
            case 8:
                return "HEADING_PARAGRAPH";
        }
        return "Unknown DocumentSplitCriteria value.";
    }
    
    /**
     * Bits are tested one by one, so 9 gives PAGE_BREAK and HEADING_PARAGRAPH; NONE is added only
     * when the value is exactly 0, and bits above 8 are dropped.
     */
    public static Set<String> getNames(int documentSplitCriteria)
    {
        Set names = new HashSet();
        if (documentSplitCriteria == 0) {
            names.add("NONE");
        }
        if ((0x1 & documentSplitCriteria) == 1) {
            names.add("PAGE_BREAK");
        }
        if ((0x2 & documentSplitCriteria) == 2) {
            names.add("COLUMN_BREAK");
        }
        if ((0x4 & documentSplitCriteria) == 4) {
            names.add("SECTION_BREAK");
        }
        if ((0x8 & documentSplitCriteria) == 8) {
            names.add("HEADING_PARAGRAPH");
        }
        return names;
    }
    
    public static String toString(int documentSplitCriteria)
    {
        switch (documentSplitCriteria)
        {
            case 0:
                return "None";
            case 1:
                return "PageBreak";
            case 2:
                return "ColumnBreak";
            case 4:
                return "SectionBreak";
            case 8:
                return "HeadingParagraph";
        }
        return "Unknown DocumentSplitCriteria value.";
    }
    
    /**
     * Accepts only the exact upper-case constant names; "PageBreak" from toString, or null, throws
     * IllegalArgumentException.
     */
    public static int fromName(String documentSplitCriteriaName)
    {
        if ("NONE".equals(documentSplitCriteriaName)) {
            return 0;
        }
        if ("PAGE_BREAK".equals(documentSplitCriteriaName)) {
            return 1;
        }
        if ("COLUMN_BREAK".equals(documentSplitCriteriaName)) {
            return 2;
        }
        if ("SECTION_BREAK".equals(documentSplitCriteriaName)) {
            return 4;
        }
        if ("HEADING_PARAGRAPH".equals(documentSplitCriteriaName)) {
            return 8;
        }
        throw new IllegalArgumentException("Unknown DocumentSplitCriteria name.");
    }
    
    /**
     * {"COLUMN_BREAK", "SECTION_BREAK"} gives 2 | 4 = 6, an empty set gives 0, and any unknown
     * name throws.
     */
    public static int fromNames(Set<String> documentSplitCriteriaNames)
    {
        int i = 0;
        Iterator iterator = documentSplitCriteriaNames.iterator();
        while (iterator.hasNext())
        {
            String name = (String)iterator.next();
            i |= fromName(name);
        }
        return i;
    }
    
    /**
     * Returns a fresh array each time, in ascending order.
     */
    public static int[] getValues()
    {
        return new int[] { 0, 1, 2, 4, 8 };
    }
}
