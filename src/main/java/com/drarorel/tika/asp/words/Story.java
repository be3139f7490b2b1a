package com.drarorel.tika.asp.words;

/**
 * Base class for types of document stories.
 *
 */
public abstract class Story extends com.drarorel.tika.asp.words.CompositeNode<Node> {
    /// <summary>
    /// Creates a new story node.
    /// </summary>
    Story(com.drarorel.tika.asp.words.DocumentBase doc, int storyType) {
        super(doc);
        this.storyType = storyType;
    }

    /**
     * Specifies the type of the story node.
     */
    public int getStoryType() {
        return storyType;
    }

    /**
     * Returns the first paragraph in this story.
     */
    public com.drarorel.tika.asp.words.Paragraph getFirstParagraph() {
        // Index 0 takes the first child of that type, and -1 in getLastParagraph takes the last.
        // The cast expects a Paragraph.
        return (com.drarorel.tika.asp.words.Paragraph) getChild(NodeType.PARAGRAPH, 0, false);
    }

    /**
     * Returns the last paragraph in this story.
     */
    public com.drarorel.tika.asp.words.Paragraph getLastParagraph() {
        return (com.drarorel.tika.asp.words.Paragraph) getChild(NodeType.PARAGRAPH, -1, false);
    }

    /**
     * Gets a collection of paragraphs that are immediate children of this story.
     */
    public com.drarorel.tika.asp.words.ParagraphCollection getParagraphs() {
        // Created once and reused. deepCloneWith clears it so that a clone builds its own.
        if (paragraphCache == null) {
            paragraphCache = new com.drarorel.tika.asp.words.ParagraphCollection(this);
        }

        return paragraphCache;
    }

    private com.drarorel.tika.asp.words.ParagraphCollection paragraphCache;

    /**
     * Gets a collection of tables that are immediate children of this story.
     */
    public com.drarorel.tika.asp.words.TableCollection getTables() {
        if (tableCache == null) {
            tableCache = new com.drarorel.tika.asp.words.TableCollection(this);
        }

        return tableCache;
    }

    private com.drarorel.tika.asp.words.TableCollection tableCache;

    final com.drarorel.tika.asp.words.ShapeCollection getChildSelector() {
        if (childSelector == null) {
            childSelector = new com.drarorel.tika.asp.words.ShapeCollection(this);
        }
        return childSelector;
    }

    private com.drarorel.tika.asp.words.ShapeCollection childSelector;

    final boolean endsWithSectionBreak() {
        // True only when the story has exactly one child and that child's text is the section
        // break character.
        if (hasSingleChild() && com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(this.getLastChild().getText(), ControlChar.SECTION_BREAK)) {
            return true;
        }

        return false;
    }

    /**
     * Returns deep clone of this node.
     */
    @Override
    final com.drarorel.tika.asp.words.Node deepCloneWith(boolean includeChildren, com.drarorel.tika.asp.words.NodePairListener pairListener) {
        com.drarorel.tika.asp.words.Story clone = (com.drarorel.tika.asp.words.Story) super.deepCloneWith(includeChildren, pairListener);
        // The cached collections were built with the original story as owner. Clearing them makes
        // the clone build collections bound to itself.
        clone.paragraphCache = null;
        clone.tableCache = null;
        clone.childSelector = null;
        return clone;
    }

    /**
     * Deletes all shapes (including groups) from this story.
     */
    public void deleteShapes() {
        // Two separate node kinds are cleared; both calls are needed to remove shapes and groups.
        getChildNodes(NodeType.GROUP_SHAPE, true).clear();
        getChildNodes(NodeType.SHAPE, true).clear();
    }

    @Override
    boolean isValidChild(Node node) {
        return com.drarorel.tika.asp.words.NodeUtils.isAtExactEnd(node);
    }

    /**
     * Appends a paragraph with the given text to this story.
     */
    public com.drarorel.tika.asp.words.Paragraph appendParagraph(String text) throws Exception {
        com.drarorel.tika.asp.words.Paragraph newParagraph = new com.drarorel.tika.asp.words.Paragraph(getDocument());
        // The paragraph is attached before any run and is added even for null or empty text, in
        // which case it has no run.
        appendChild(newParagraph);

        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(text))
            newParagraph.appendChild(new com.drarorel.tika.asp.words.Run(getDocument(), text));

        return newParagraph;
    }

    /**
     * Fixed at construction; nothing here changes it afterwards.
     */
    private int storyType;

}
