/*
 * Models a page size value in one of four forms: auto, explicit width and height lengths, a named
 * paper size with an optional orientation, or an orientation alone. The static factories fill in
 * the matching fields and keep the source terms in the TermList given to the superclass. The
 * keyword factories return null when the words are not recognized. appendTo writes the value back
 * out from those fields. getWidth and getHeight resolve a concrete length and fall back to
 * per-paper defaults when no explicit lengths were given.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import gti.cn.tika.words.ref.RefInt;

final class PageSize extends PropertyValue
{
    private PageSize(TermList c)
    {
        super(c);
        m_bAuto = false;
        m_PaperSize = 0;
        m_Orientation = 0; 
    }

    static PageSize fromLengths(LengthValue2 width, LengthValue2 height)
    {
        PageSize q = new PageSize(new TermList(width, height));
        q.width = width;
        q.height = height;
        return q;
    }

    static PageSize fromLength(LengthValue2 lt)
    {
        // A single length sets both sides to the same object, so appendTo writes it only once.
        PageSize q = new PageSize(new TermList(lt, lt));
        q.width = lt;
        q.height = lt;
        return q;
    }

    static PageSize fromRef(ExpressionValue rg)
    {
        // Paper names take priority: a word recognized as a paper size gives paper form with no
        // orientation. Only otherwise is it tried as an orientation, and null is returned if it is
        // neither.
        RefInt paper = new RefInt(0);
        boolean isPaper = parsePaperSize(rg, paper);
        int paperSize = ((RefInt) (paper)).get();
        if (isPaper)
        {
            PageSize q = new PageSize(new TermList(rg));
            q.m_PaperSize = paperSize;
            q.m_Orientation = 0;
            return q;
        }
        
        RefInt orientation = new RefInt(0);
        boolean isOrientation = parseOrientation(rg, orientation);
        int orient = ((RefInt) (orientation)).get();
        
        PageSize q = null;
        
        if (isOrientation)
        {
        	q = new PageSize(new TermList(rg));
        	q.m_PaperSize = 0;
        	q.m_Orientation = orient;
        }
        return q;
    }

    static PageSize fromRefs(ExpressionValue rg1, ExpressionValue rg2)
    {
        RefInt paper = new RefInt(0);
        RefInt orientation = new RefInt(0);
        // The order is fixed: the short-circuit means the second word is parsed only after the
        // first is a paper size. So 'landscape a4' yields null, while 'a4 landscape' gives paper
        // code 2 and orientation 1.
        boolean isPaper = parsePaperSize(rg1, paper);
        boolean isOrientation = isPaper && parseOrientation(rg2, orientation);
        int paperSize = ((RefInt) (paper)).get();
        int orient = ((RefInt) (orientation)).get();
        PageSize q = null;
        if(isPaper && isOrientation){
        	q = new PageSize(new TermList(rg1, rg2));
            q.m_PaperSize = paperSize;
            q.m_Orientation = orient;
        }
        return q;
    }

    static PageSize auto()
    {
        // Auto leaves width and height null, so the getters fall back to the static portrait
        // defaults.
        PageSize q = new PageSize(new TermList(CssValue.AUTO));
        q.m_bAuto = true;
        return q;
    }

    @Override
    final void appendTo(StringBuilder builder)
    {
        // Precedence is auto, then paper (plus orientation if set), then orientation alone, then
        // lengths; a value with none of these writes nothing. Example: paper code 2 with
        // orientation 2 writes 'A4 portrait'.
        if (m_bAuto)
            CollectionUtil.append(builder, "auto");
        else
        if (m_PaperSize != 0)
        {
            CollectionUtil.append(builder, paperSizeName());
            if (m_Orientation != 0)
            {
                CollectionUtil.append(builder, " ");
                CollectionUtil.append(builder, orientationName());
            }
        }
        else
        if (m_Orientation != 0)
        {
            CollectionUtil.append(builder, orientationName());
        }
        else
        if (width != null)
        {
            width.appendTo(builder);
            if (height != null && !height.matches(width))
            {
                CollectionUtil.append(builder, " ");
                height.appendTo(builder);
            }
        }
    }

    private static boolean parseOrientation(ExpressionValue rg, RefInt orient)
    {
        // The lookup uses the lowercased word. Positions 0 and 1 in sizeNames become orientation
        // codes 1 and 2; anything else resets the code to 0 and returns false.
        switch (sizeNames.indexOf(MessageFormatter.toLowerInvariant(rg.getValue())))
        {
        case 0: // '\0'
            orient.set(1);
            return true;

        case 1: // '\001'
            orient.set(2);
            return true;
        }
        orient.set(0);
        return false;
    }

    private static boolean parsePaperSize(ExpressionValue rg, RefInt paper)
    {
        // Positions 2 to 9 in sizeNames map to paper codes 1 to 8, so 'a5' at position 2 becomes
        // code 1. Unrecognized words set 0 and return false.
        switch (sizeNames.indexOf(MessageFormatter.toLowerInvariant(rg.getValue())))
        {
        case 2: // '\002'
            paper.set(1);
            return true;

        case 3: // '\003'
            paper.set(2);
            return true;

        case 4: // '\004'
            paper.set(3);
            return true;

        case 5: // '\005'
            paper.set(4);
            return true;

        case 6: // '\006'
            paper.set(5);
            return true;

        case 7: // '\007'
            paper.set(6);
            return true;

        case 8: // '\b'
            paper.set(7);
            return true;

        case 9: // '\t'
            paper.set(8);
            return true;
        }
        paper.set(0);
        return false;
    }

    private String paperSizeName()
    {
        // Maps each paper code back to its keyword for appendTo; code 0 or an unknown code gives
        // an empty string.
        switch (m_PaperSize)
        {
        case 0: // '\0'
            return "";

        case 1: // '\001'
            return "A5";

        case 2: // '\002'
            return "A4";

        case 3: // '\003'
            return "A3";

        case 4: // '\004'
            return "b5"; 

        case 5: // '\005'
            return "b4"; 

        case 6: // '\006'
            return "letter";

        case 7: // '\007'
            return "legal";

        case 8: // '\b'
            return "ledger";
        }
        return "";
    }

    private String orientationName()
    {
        switch (m_Orientation)
        {
        case 0: // '\0'
            return "";

        case 1: // '\001'
            return "landscape";

        case 2: // '\002'
            return "portrait";
        }
        return "";
    }

    private LengthValue2 defaultWidth()
    {
        double value;
        // Code 2, code 0 and any unknown code share a width of 210; each value goes to
        // unitNumberTerm with the same second argument, 3, as the static defaults.
        switch (m_PaperSize)
        {
        case 2: // '\002'
        default:
            value = 210D;
            break;

        case 3: // '\003'
            value = 297D;
            break;

        case 1: // '\001'
            value = 148D;
            break;

        case 4: // '\004'
            value = 176D;
            break;

        case 5: // '\005'
            value = 250D;
            break;

        case 6: // '\006'
            value = 216D;
            break;

        case 7: // '\007'
            value = 216D;
            break;

        case 8: // '\b'
            value = 279D;
            break;

        case 0: // '\0'
            value = 210D;
            break;
        }
        return CssValueParser.unitNumberTerm(value, 3);
    }

    private LengthValue2 defaultHeight()
    {
        double value;
        // These pair with defaultWidth case by case; for example, code 3 gives 297 by 420 and code
        // 6 gives 216 by 279.
        switch (m_PaperSize)
        {
        case 2: // '\002'
        default:
            value = 297D;
            break;

        case 3: // '\003'
            value = 420D;
            break;

        case 1: // '\001'
            value = 210D;
            break;

        case 4: // '\004'
            value = 250D;
            break;

        case 5: // '\005'
            value = 353D;
            break;

        case 6: // '\006'
            value = 279D;
            break;

        case 7: // '\007'
            value = 356D;
            break;

        case 8: // '\b'
            value = 432D;
            break;

        case 0: // '\0'
            value = 297D;
            break;
        }
        return CssValueParser.unitNumberTerm(value, 3);
    }

    final int getOrientation()
    {
        return m_Orientation;
    }

    final LengthValue2 getWidth()
    {
        // An explicit length always wins. Auto uses the shared static value, and any other form
        // takes the paper code's default. Orientation is not consulted, so width and height are
        // not swapped for landscape.
        return width != null ? width : (m_bAuto ? defaultPortraitWidth : defaultWidth());
    }

    final LengthValue2 getHeight()
    {
        return height != null ? height : (m_bAuto ?  defaultPortraitHeight : defaultHeight());
    }

    private boolean m_bAuto;
    private LengthValue2 width;
    private LengthValue2 height;
    private int m_PaperSize;
    private int m_Orientation;

    /**
     * These equal the code 2 values from defaultWidth and defaultHeight.
     */
    private static LengthValue2 defaultPortraitWidth = CssValueParser.unitNumberTerm(210D, 3);
    private static LengthValue2 defaultPortraitHeight = CssValueParser.unitNumberTerm(297D, 3);
    /**
     * Keyword order matters: parseOrientation and parsePaperSize switch on positions in this
     * array.
     */
    private static final KeywordTable sizeNames = new KeywordTable(new String[] {
        "landscape", "portrait", "a5", "a4", "a3", "b5", "b4", "letter", "legal", "ledger"
    });
}
