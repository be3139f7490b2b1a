/*
 * Recursive-descent reader over the builder's XmlReader. parseMathParagraph and parseMath are the
 * entry points, and readElement sends each child by its local name, through its position in
 * OBJECT_NAMES, to parseMath, readObject or readLeaf. Each of these pushes one node and, after its
 * children, calls endMath exactly once, so the builder's current node always belongs to the
 * element being read. Property children are turned into keyed values on the object's properties
 * through the PROPERTIES table, with readProperties choosing the conversion by each row's kind.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Reads Office Math markup (oMathPara, oMath and the math objects inside them) through a
 * OfficeMathBuilder, which pushes one OfficeMath node per object. The properties element of an object
 * (its name plus "Pr") is read into the object's math properties with the keys the RTF math writer
 * uses, and its ctrlPr into the run properties of the node. An element that is not a math object
 * (a math or text run, a bookmark, a revision mark) goes to the cursor's finishMath, which reads it
 * as content of the current node.
 */
final class RevisionVisitor
{
    private RevisionVisitor()
    {
    }

    /**
     * Reads the oMathPara element the cursor's reader stands on.
     */
    static void parseMathParagraph(OfficeMathBuilder cursor) throws Exception
    {
        XmlReader reader = cursor.getReader();
        MathPropsRoot props = new MathPropsRoot();
        // The root properties are pushed before any child is read, so an oMathParaPr anywhere in
        // the element fills the node already in the tree.
        cursor.appendMath(props);
        // The element's name is kept before the loop because moveToNextChild leaves the reader on
        // a child; the loop ends when no child of that element is left.
        String localName = reader.getLocalName();
        while (reader.moveToNextChild(localName))
        {
            if ("oMathParaPr".equals(reader.getLocalName()))
                readProperties(cursor, props, cursor.createMathProperties());
            else if ("oMath".equals(reader.getLocalName()))
                parseMath(cursor);
            else
                cursor.finishMath();
        }
        cursor.endMath();
    }

    /**
     * Reads the oMath element the cursor's reader stands on.
     */
    static void parseMath(OfficeMathBuilder cursor) throws Exception
    {
        // oMath has no properties element, so its node is pushed at once with default properties
        // and all children are content.
        cursor.appendMath(new DefaultMathObject());
        readContent(cursor);
        cursor.endMath();
    }

    private static void readContent(OfficeMathBuilder cursor) throws Exception
    {
        XmlReader reader = cursor.getReader();
        String localName = reader.getLocalName();
        while (reader.moveToNextChild(localName))
            readElement(cursor);
    }

    private static void readElement(OfficeMathBuilder cursor) throws Exception
    {
        // An unknown name falls to the default branch. For example, "nary" is at position 20 and
        // gets MathNaryProperties, while a run "r" goes to finishMath.
        switch (OBJECT_NAMES.indexOf(cursor.getReader().getLocalName()))
        {
            case 0:
                parseMath(cursor);
                break;
            case 1:
                readObject(cursor, new MathAccentProperties());
                break;
            case 2:
                readObject(cursor, new MathPositionProperties());
                break;
            case 3:
                readObject(cursor, new MathRunProperties());
                break;
            case 4:
                readObject(cursor, new MathBorderBoxProperties());
                break;
            case 5:
                readObject(cursor, new MathDelimiterProperties());
                break;
            case 6:
                // Every argument element gets a leaf type one above its table position: "deg" at 6
                // gives 7, "e" at 7 gives 8, and "sup" at 24 gives 25.
                readLeaf(cursor, 7);
                break;
            case 7:
                readLeaf(cursor, 8);
                break;
            case 8:
                readObject(cursor, new MathAlignmentProperties());
                break;
            case 9:
                readObject(cursor, new MathScriptProperties());
                break;
            case 10:
                readLeaf(cursor, 11);
                break;
            case 11:
                readLeaf(cursor, 12);
                break;
            case 12:
                readObject(cursor, new MathBarProperties());
                break;
            case 13:
                readLeaf(cursor, 14);
                break;
            case 14:
                readObject(cursor, new MathGroupCharacterProperties());
                break;
            case 15:
                readLeaf(cursor, 16);
                break;
            case 16:
                readObject(cursor, new MathBoxProperties());
                break;
            case 17:
                readObject(cursor, new FunctionFilter());
                break;
            case 18:
                readObject(cursor, new MathContainerProperties());
                break;
            case 19:
                readObject(cursor, new MathFlaggedProperties());
                break;
            case 20:
                readObject(cursor, new MathNaryProperties());
                break;
            case 21:
                readObject(cursor, new OfficeMathFlags());
                break;
            case 22:
                readObject(cursor, new AccentFilter());
                break;
            case 23:
                readLeaf(cursor, 24);
                break;
            case 24:
                readLeaf(cursor, 25);
                break;
            case 25:
                readObject(cursor, new DelimiterFilter());
                break;
            case 26:
                readObject(cursor, new BarFilter());
                break;
            case 27:
                readObject(cursor, new BorderFilter());
                break;
            case 28:
                readObject(cursor, new GroupFilter());
                break;
            default:
                cursor.finishMath();
                break;
        }
    }

    /**
     * An object: its properties element comes first, so the node is pushed only when the first
     * other child (or the end of the object) is reached.
     */
    private static void readObject(OfficeMathBuilder cursor, AbstractMathProperties props) throws Exception
    {
        XmlReader reader = cursor.getReader();
        String localName = reader.getLocalName();
        // For the element "nary" this is "naryPr".
        String propertiesName = localName + "Pr";
        // The run properties exist before the node does, so a ctrlPr inside the properties element
        // has somewhere to go before the push.
        CountProvider runProps = cursor.createMathProperties();
        boolean pushed = false;
        while (reader.moveToNextChild(localName))
        {
            // The properties element counts only before the push. A second "naryPr" after content
            // is passed to readElement, which hands it to finishMath.
            if (!pushed && propertiesName.equals(reader.getLocalName()))
            {
                readProperties(cursor, props, runProps);
                continue;
            }
            if (!pushed)
            {
                // The push waits for the first content child so the node receives its finished
                // properties in a single call.
                cursor.appendMathWithProperties(props, runProps);
                pushed = true;
            }
            readElement(cursor);
        }
        // An object with no content, or with nothing but properties, is still pushed, so the
        // endMath below always has a node to close.
        if (!pushed)
            cursor.appendMathWithProperties(props, runProps);
        cursor.endMath();
    }

    /**
     * An argument of an object (e, num, den, sub, sup, deg, fName, lim): argPr gives its size
     * shift, ctrlPr the run properties of its node, and every other child is content.
     */
    private static void readLeaf(OfficeMathBuilder cursor, int type) throws Exception
    {
        MathLeafProperties props = new MathLeafProperties(type);
        // The leaf is pushed first because argSz is set on props afterwards, and the ctrlPr branch
        // needs the leaf to be the current composite.
        cursor.appendMath(props);
        XmlReader reader = cursor.getReader();
        String localName = reader.getLocalName();
        while (reader.moveToNextChild(localName))
        {
            switch (reader.getLocalName())
            {
                case "argPr":
                    // Inside argPr only argSz is read; any other child is skipped with its
                    // subtree.
                    while (reader.moveToNextChild("argPr"))
                    {
                        if ("argSz".equals(reader.getLocalName()))
                            props.setShift(reader.readIntValue());
                        else
                            reader.skip();
                    }
                    break;
                case "ctrlPr":
                    // The cast needs the just-pushed leaf to be an OfficeMath node as the current
                    // composite; its run properties receive the ctrlPr.
                    cursor.parseMathProperties(((OfficeMath) cursor.getContext().getCurrentComposite()).getRunPr());
                    break;
                default:
                    // Objects nested in an argument recurse through readElement, so arguments can
                    // hold whole objects to any depth.
                    readElement(cursor);
                    break;
            }
        }
        cursor.endMath();
    }

    private static void readProperties(OfficeMathBuilder cursor, AbstractMathProperties props, CountProvider runProps)
            throws Exception
    {
        XmlReader reader = cursor.getReader();
        String localName = reader.getLocalName();
        while (reader.moveToNextChild(localName))
        {
            String name = reader.getLocalName();
            // A property name not in the table is skipped along with its subtree, so unknown
            // elements cannot end the loop early.
            int index = PROPERTY_NAMES.indexOf(name);
            if (index < 0)
            {
                reader.skip();
                continue;
            }
            // Each row is {name, key, kind}; the key is unused by the kinds that pick their own
            // key or none.
            Object[] property = PROPERTIES[index];
            int key = (Integer) property[1];
            // val is read once, before the switch; only the kinds that convert a string use it.
            String value = reader.getAttribute("val", null);
            switch ((Integer) property[2])
            {
                case CTRL_PR:
                    cursor.parseMathProperties(runProps);
                    break;
                case COLUMNS:
                    // The cast needs mcs to appear inside the properties of an "m" object, the
                    // only one built with MathContainerProperties.
                    readColumns(reader, (MathContainerProperties) props);
                    break;
                case BREAK:
                {
                    AlignmentAttr alignment = new AlignmentAttr();
                    // A brk without alnAt stores alignment 0.
                    alignment.setAlignment(reader.getIntAttribute("alnAt", 0));
                    props.setLocal(key, alignment);
                    // The attribute-only kinds call skip to step past the element; the TOGGLE and
                    // INT branches call no skip.
                    reader.skip();
                    break;
                }
                case TOGGLE:
                    props.setLocal(key, reader.readOnOffValue());
                    break;
                case INT:
                    props.setLocal(key, reader.readIntValue());
                    break;
                case CHAR:
                    // A missing or empty val stores '\0', and a longer value keeps only its first
                    // char, so "ab" stores 'a'.
                    props.setLocal(key, value == null || value.isEmpty() ? '\0' : value.charAt(0));
                    reader.skip();
                    break;
                // Object type 2 gets key 15040, type 21 gets 15045, and any other type gets 15280,
                // with the same first-char rule as CHAR.
                case CHAR_BY_OBJECT:
                    // chr is the accent, the n-ary operator or the group character.
                    props.setLocal(props.getMathObjectType() == 2 ? 15040 : props.getMathObjectType() == 21 ? 15045 : 15280,
                            value == null || value.isEmpty() ? '\0' : value.charAt(0));
                    reader.skip();
                    break;
                // Object type 3 gets key 15030 and any other type gets 15290.
                case POSITION_BY_OBJECT:
                    // pos is the bar's or the group character's.
                    props.setLocal(props.getMathObjectType() == 3 ? 15030 : 15290, ValueConverter.parsePosition(value));
                    reader.skip();
                    break;
                case LIMIT_LOCATION:
                    props.setLocal(key, ValueConverter.parseIndex(value));
                    reader.skip();
                    break;
                case VERTICAL:
                    props.setLocal(key, ValueConverter.parseCharOffset(value));
                    reader.skip();
                    break;
                case BASE_JC:
                    props.setLocal(key, RtfUtils.parseVerticalAlign(value));
                    reader.skip();
                    break;
                case FRACTION_TYPE:
                    props.setLocal(key, ValueConverter.parseColumns(value));
                    reader.skip();
                    break;
                case SHAPE:
                    props.setLocal(key, ValueConverter.parseSeparatorCount(value));
                    reader.skip();
                    break;
                case JUSTIFICATION:
                    props.setLocal(key, parseJustification(value));
                    reader.skip();
                    break;
                default:
                    reader.skip();
                    break;
            }
        }
    }

    /**
     * mcs: one mc a run of columns, with its count and alignment (mcJc).
     */
    private static void readColumns(XmlReader reader, MathContainerProperties props)
    {
        while (reader.moveToNextChild("mcs"))
        {
            if (!"mc".equals(reader.getLocalName()))
            {
                reader.skip();
                continue;
            }
            // Each mc starts at count 1 with default alignment, so an mc with no mcPr still adds
            // one default column.
            int count = 1;
            AlignmentProperties column = new AlignmentProperties();
            while (reader.moveToNextChild("mc"))
            {
                if (!"mcPr".equals(reader.getLocalName()))
                {
                    reader.skip();
                    continue;
                }
                while (reader.moveToNextChild("mcPr"))
                {
                    if ("count".equals(reader.getLocalName()))
                        count = reader.readIntValue();
                    else if ("mcJc".equals(reader.getLocalName()))
                    {
                        // mcJc reads its val attribute and then skips the element, like the
                        // attribute kinds in readProperties.
                        column.setHorizontalAlignment(ValueParser.parseHorizontalAlignment(reader.getAttribute("val", null)));
                        reader.skip();
                    }
                    else
                        reader.skip();
                }
            }
            // One entry is added per mc with its count. Two mc elements with counts 2 and 1 call
            // add twice, describing three columns in all.
            props.getProperties().add(column, count);
        }
    }

    /**
     * ST_Jc of oMathParaPr: centerGroup (the default), center, left, right.
     */
    private static int parseJustification(String value)
    {
        // Null is mapped to "" because a switch on a null String throws; null, "centerGroup" and
        // any unrecognised value give CENTER_GROUP.
        switch (value == null ? "" : value)
        {
            case "center":
                return OfficeMathJustification.CENTER;
            case "left":
                return OfficeMathJustification.LEFT;
            case "right":
                return OfficeMathJustification.RIGHT;
            default:
                return OfficeMathJustification.CENTER_GROUP;
        }
    }

    /**
     * These kind codes only need to be distinct; they label the switch in readProperties and fill
     * the third column of PROPERTIES.
     */
    private static final int CTRL_PR = 0;
    private static final int COLUMNS = 1;
    private static final int BREAK = 2;
    private static final int TOGGLE = 3;
    private static final int INT = 4;
    private static final int CHAR = 5;
    private static final int CHAR_BY_OBJECT = 6;
    private static final int POSITION_BY_OBJECT = 7;
    private static final int LIMIT_LOCATION = 8;
    private static final int VERTICAL = 9;
    private static final int BASE_JC = 10;
    private static final int FRACTION_TYPE = 11;
    private static final int SHAPE = 12;
    private static final int JUSTIFICATION = 13;

    /**
     * {name, key, kind}; the keys are those of the math properties.
     */
    private static final Object[][] PROPERTIES = {
        {"ctrlPr", 0, CTRL_PR}, {"mcs", 0, COLUMNS}, {"brk", 15150, BREAK}, {"aln", 15140, TOGGLE},
        {"baseJc", 15230, BASE_JC}, {"begChr", 15180, CHAR}, {"chr", 0, CHAR_BY_OBJECT}, {"cGp", 15500, INT},
        {"cGpRule", 15490, INT}, {"cSp", 15480, INT}, {"degHide", 15540, TOGGLE}, {"diff", 15170, TOGGLE},
        {"endChr", 15190, CHAR}, {"grow", 15210, TOGGLE}, {"hideBot", 15050, TOGGLE}, {"hideLeft", 15070, TOGGLE},
        {"hideRight", 15080, TOGGLE}, {"hideTop", 15060, TOGGLE}, {"strikeBLTR", 15090, TOGGLE},
        {"strikeH", 15100, TOGGLE}, {"strikeTLBR", 15110, TOGGLE}, {"strikeV", 15120, TOGGLE},
        {"jc", 15010, JUSTIFICATION}, {"limLoc", 15510, LIMIT_LOCATION}, {"noBreak", 15160, TOGGLE},
        {"objDist", 15250, TOGGLE}, {"opEmu", 15130, TOGGLE}, {"plcHide", 15470, TOGGLE},
        {"pos", 0, POSITION_BY_OBJECT}, {"sepChr", 15200, CHAR}, {"show", 15310, TOGGLE},
        {"alnScr", 15550, TOGGLE}, {"subHide", 15520, TOGGLE}, {"supHide", 15530, TOGGLE},
        {"type", 15460, FRACTION_TYPE}, {"vertJc", 15300, VERTICAL}, {"zeroWid", 15450, TOGGLE},
        {"transp", 15320, TOGGLE}, {"zeroAsc", 15330, TOGGLE}, {"zeroDesc", 15340, TOGGLE},
        {"rSp", 15260, INT}, {"rSpRule", 15270, INT}, {"maxDist", 15240, TOGGLE}, {"shp", 15220, SHAPE}};

    /**
     * The names are taken from the first column of PROPERTIES in order, so an index from
     * PROPERTY_NAMES addresses the same row, and adding a row needs no other change.
     */
    private static final KeywordTable PROPERTY_NAMES;
    static
    {
        String[] names = new String[PROPERTIES.length];
        for (int i = 0; i < names.length; i++)
            names[i] = (String) PROPERTIES[i][0];
        PROPERTY_NAMES = new KeywordTable(names);
    }

    /**
     * Positions in this table are the case labels of readElement.
     */
    private static final KeywordTable OBJECT_NAMES = new KeywordTable("oMath", "acc", "bar", "borderBox", "box",
            "d", "deg", "e", "eqArr", "f", "den", "num", "func", "fName", "groupChr", "lim", "limLow", "limUpp",
            "m", "mr", "nary", "phant", "rad", "sub", "sup", "sPre", "sSub", "sSubSup", "sSup");
}
