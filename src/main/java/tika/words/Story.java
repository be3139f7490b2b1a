package tika.words;

/** 
 * Represents a story in a document. 
 */
public abstract class Story extends CompositeNode<Node>
{
    Story(DocumentBase doc, int storyType)
    {
        super(doc);
        this.storyType = storyType;
    }

    /**
     * Specifies the type of a story.
     */
    public int getStoryType()
    {
        return storyType;
    }

    /**
     * Returns the first paragraph.
     */
    public Paragraph getFirstParagraph()
    {
        // Index 0 takes the first child of type 8.
        return (Paragraph) getChild(8, 0, false);
    }

    /**
     * Returns the last paragraph.
     */
    public Paragraph getLastParagraph()
    {
        // Index -1 takes the last child of type 8.
        return (Paragraph) getChild(8, -1, false);
    }

    /**
     * Returns a collection of paragraphs from this story.
     */
    public ParagraphCollection getParagraphs()
    {
        // Collections are created on first use and then cached for the story.
        if (paragraphs == null)
            paragraphs = new ParagraphCollection(this);

        return paragraphs;
    }

    /**
     * Returns a collection of tables from this story.
     */
    public TableCollection getTables()
    {
        if (tables == null)
            tables = new TableCollection(this);

        return tables;
    }

    /**
     * Returns the lazily created auxiliary collection of this story.
     */
    final ShapeCollection getAuxiliaryCollection()
    {
        if (auxiliaryCollection == null)
            auxiliaryCollection = new ShapeCollection(this);
        return auxiliaryCollection;
    }

    /**
     * Returns true if this story ends with a section break.
     */
    final boolean endsWithSectionBreak()
    {
        // True only when the story has exactly one child and that child's text is the section
        // break character.
        return hasSingleChild() && tika.words.internal.MessageFormatter.areEqual(getLastChild().getText(), ControlChar.SECTION_BREAK);
    }

    /**
     * Creates duplicate of this object.
     */
    @Override
    final Node cloneInternal(boolean isCloneChildren, NodeCopyOptions nodeCopyOptions)
    {
        Story clone = (Story) super.cloneInternal(isCloneChildren, nodeCopyOptions);

        // Child collections will be created on demand.
        clone.paragraphs = null;
        clone.tables = null;
        clone.auxiliaryCollection = null;
        return clone;
    }

    /**
     * Deletes all shapes from the story.
     */
    public void deleteShapes()
    {
        // The two node types are collected and cleared in separate passes.
        NodeCollection shapes = getChildNodes(17, true);
        shapes.clear();

        NodeCollection textboxes = getChildNodes(18, true);
        textboxes.clear();
    }

    /**
     * Returns true if this node can contain the specified node.
     */
    @Override
    boolean canContain(Node node)
    {
        return NodeUtils.canStoryContain(node);
    }

    /**
     * Adds a paragraph with the specified text to the end of the Story.
     */
    public Paragraph appendParagraph(String text) throws Exception
    {
        Paragraph para = new Paragraph(getDocument());
        // The paragraph is appended even for null or empty text, and then it has no run.
        appendChild(para);
        if (tika.words.internal.StringUtil.isNotEmpty(text))
            para.appendChild(new Run(getDocument(), text));
        return para;
    }

    /**
     * Holds the type of this story.
     */
    private int storyType;
    /**
     * See the Paragraphs property.
     */
    private ParagraphCollection paragraphs;
    /**
     * See the Tables property.
     */
    private TableCollection tables;
    /**
     * See the getAuxiliaryCollection property.
     */
    private ShapeCollection auxiliaryCollection;
}
