/*
 * Reads math markup from an element reader into a tree of MathContainer nodes. parse drives
 * parseChildren, which hands each oMath or oMathPara child to BorderParser. That code calls back
 * through the ListManager methods to push and pop groups, read properties and add leaf entries. A
 * stack tracks the open groups: a group pushed while the stack is empty becomes the root, and
 * later ones attach to the group on top. Input with no pushed group still yields a sealed
 * container around a new MathGroupNode.
 */
package tika.words;

final class MathParser extends ShapeTagUtil implements ListManager
    {
    // Math elements.
    private static final tika.words.internal.KeywordTable MATH_TAGS;

    static {
        // The order of these tags matters, because the switches use index 0 for oMath, 1 for
        // oMathPara and 2 for rPr.
        MATH_TAGS = new tika.words.internal.KeywordTable(
        // Body.
            "oMath",
            "oMathPara",

        // Run properties.
            "rPr"
        	);
        }

    /// <summary>Parses a container of math data.</summary>
    /// <param name="reader">Element reader.</param>
    static MathContainer parse(Element2 reader) throws Exception
        {	
    	MathContainer group;
        MathParser parsers = new MathParser(reader);
        parsers.parseChildren();
        // No group was pushed, for example when no oMath or oMathPara child was found, so an empty
        // group becomes the root.
        if (parsers.rootGroup == null)
            group = new MathContainer(new MathGroupNode());
        else
            group = parsers.rootGroup;
        group.seal(true);
        return group;
        }
    private MathParser(Element2 reader)
        {
        this.reader = reader;
        }

    /// <summary>
    /// Parses all child elements.
    /// </summary>
    private void parseChildren() throws Exception
        {
        while (reader.getNodeWriter().readNextChild("m"))
            switch (MATH_TAGS.indexOf(reader.getNodeWriter().getLocalName()))
                {
                case 0:
                	BorderParser.parseMath(this);
                    break;
                case 1:
                	BorderParser.parseMathPara(this);
                    break;
                default:
                    // Unrecognized tags are reported rather than parsed, and that includes rPr at
                    // this level.
                    reportUnexpectedTag(reader.getNodeWriter());
                    break;
                }
        }

    @Override
    public final void pushGroup(MathObjectBase group) { pushGroup(group, new FontKey()); }

    @Override
    public final void pushGroup(MathObjectBase group, CountProvider properties)
        {
        // The cast requires a FontKey, such as one returned by newProperties; any other
        // CountProvider throws ClassCastException.
        MathContainer child = new MathContainer(group, (FontKey)properties);
        // A push onto an empty stack replaces any earlier root, while nested pushes attach to the
        // enclosing group.
        if (currentGroup() == null)
            rootGroup = child;
        else
            currentGroup().addChild(child);
        groupStack.push(child);
        }

    @Override
    public final void popGroup() { groupStack.pop(); }

    @Override
    public final CountProvider newProperties() { return new FontKey(); }

    @Override
    public final void addChildFromReader() throws Exception
        {
        StyleEntry child = FillReader.readEntry((DocumentReaderBase)reader);
        if (child != null)
            currentGroup().addChild(child);
        }

    @Override
    public final void parseProperties(CountProvider properties) throws Exception
        {
        // Only rPr children are read into the properties; every other child element is skipped
        // whole.
        while (reader.getNodeWriter().readNextChild("ctrlPr"))
            switch (MATH_TAGS.indexOf(reader.getNodeWriter().getLocalName()))
                {
                case 2:
                    FillReader.readProperties((FontKey) properties, (DocumentReaderBase)reader);
                    break;

                default:
                    reader.getNodeWriter().skip();
                    break;
                }
        }

    @Override
    public final Element2 getReader() { return reader; }
    @Override
    public final XmlReader getCurrentNode() { return reader.getNodeWriter(); }

    /// <summary>Retrieves the current group from the stack.</summary>
    /// <returns>Returns the group at the top of the stack.</returns>
    private MathContainer currentGroup()
        {
        // Returning null on an empty stack lets pushGroup recognize the root group.
        if (groupStack.size() == 0)
            return null;
        return groupStack.peek();
        }

    private tika.words.internal.ObjectStack<MathContainer> groupStack = new tika.words.internal.ObjectStack<MathContainer>();
    private MathContainer rootGroup;
    private Element2 reader;
    } // MathParser
