package com.drarorel.tika.asp.words;

/**
 * Specialized inline elements that contain inline elements and document flow elements.
 */
public abstract class InlineStory extends CompositeNode<Node> implements MarkerNode
{
  /**
   * runPr must not be null, because the formatting methods use it without a check.
   */
  InlineStory(DocumentBase doc, RunAttrCollection runPr)
  {
    super(doc);

    if (runPr == null) throw new NullPointerException("runPr");

    this.runPr = runPr;
  }

  /**
   * Each subclass supplies its own story kind.
   */
  public abstract int getStoryType();

  /**
   * Parent Paragraph of the node.
   */
  public Paragraph getParentParagraph()
  {
    return (Paragraph) getAncestor(NodeType.PARAGRAPH);
  }

  /**
   * Gets the first paragraph of the story.
   */
  public Paragraph getFirstParagraph()
  {
    return (Paragraph) getChild(NodeType.PARAGRAPH, 0, false);
  }

  /**
   * Gets the last paragraph of the story.
   */
  public Paragraph getLastParagraph()
  {
    // Index -1 selects the last matching child, as this method promises.
    return (Paragraph) getChild(NodeType.PARAGRAPH, -1, false);
  }

  /**
   Returns the collection of paragraphs of the story. */
  public ParagraphCollection getParagraphs()
  {
    // Built over this node on first use and cached. deepCloneWith clears it so a clone never
    // reuses a collection bound to the original.
    if(paragraphs == null) paragraphs=new ParagraphCollection(this);
    return paragraphs;
  }

  /**
   Returns the collection of tables of the story.
   @return &nbsp;
   */
  public TableCollection getTables()
  {
    // Cached the same way as getParagraphs and cleared on clone for the same reason.
    if(tableCache == null) tableCache=new TableCollection(this);
    return tableCache;
  }

  /**
   Returns true if the inline element is an insert revision.
   @return &nbsp;
   */
  public boolean isInsertRevision()
  {
    return runPr.getInsertRevision() != null;
  }

  /**
   Returns true if the inline is a delete revision.
   @return &nbsp;
   */
  public boolean isDeleteRevision()
  {
    return runPr.getDeleteRevision() != null;
  }

  /**
   Returns true if the inline is a move-from revision.
   @return &nbsp;
   */
  public boolean isMoveFromRevision()
  {
    return runPr.getMoveFromRevision() != null;
  }

  /**
   Returns true if the inline is a move-to revision. */
  public boolean isMoveToRevision()
  {
    return runPr.getMoveToRevision() != null;
  }

  /**
   Represents the level of formatting of inline object.
   @return &nbsp;
   */
  public Font getFont()
  {
    // Cached per node and reset on clone, because the Font is bound to the node that created it.
    if (runAttrs == null) runAttrs = new Font(this, getDocument());
    return runAttrs;
  }

  /**
   Returns the local run properties of this Inline.
   <p>
   Consider using {@link InlineStory#getFont} instead.
   @return &nbsp;
   */
  final RunAttrCollection getRunProperties()
  {
    return runPr;
  }

  /**
   Returns the local run properties of this Inline.
   <p>
   Consider using {@link InlineStory#getFont} instead.
   @return &nbsp;
   */
  @Override
  @ReservedForInternalUse
  @Deprecated
  public RunAttrCollection getRunPr_IInline()
  {
    return runPr;
  }

  /**
   Sets the local run properties of this Inline.
   */
  @Override
  @ReservedForInternalUse
  @Deprecated
  public void setRunPr_IInline(RunAttrCollection value) { runPr = value;}

  final void setRunProperties(RunAttrCollection runPr)
  {
    this.runPr = runPr;
  }

  @Override
  Node deepCloneWith(boolean isChild, NodePairListener copyOptions)
  {
    InlineStory clone;
    clone = (InlineStory)super.deepCloneWith(isChild, copyOptions);

    // Deep copy, so formatting changes on the clone leave the original untouched.
    clone.runPr=(RunAttrCollection)runPr.deepClone();
    clone.runAttrs = null;
    // The Font and both collections were built over the original node. Clearing them makes the
    // clone rebuild its own on first access.
    clone.paragraphs = null;
    clone.tableCache = null;

    return clone;
  }

  public void ensureMinimum() throws Exception
  {
    StyleUtils.ensureMinimum(this);
  }

  @Override
  final boolean isValidChild(Node child)
  {
    // Whether a child is allowed depends only on the child, not on this story's type or current
    // contents.
    return NodeUtils.isStructuralNode(child);
  }

  /**
   Parent paragraph of the node.
   @return &nbsp;
   */
  @Override
  @ReservedForInternalUse
  @Deprecated
  public Paragraph getParentParagraph_IInline() { return getParentParagraph(); }

  /**
   Reference to the document that owns the inline node.
   @return &nbsp;
   */
  @Override
  @ReservedForInternalUse
  @Deprecated
  public DocumentBase getDocument_IInline() { return getDocument(); }

  /**
   Resolves the expanded run properties of this node.
   @param flags Expansion flags.
   @return &nbsp;
   */
  @Override
  @ReservedForInternalUse
  @Deprecated
  public RunAttrCollection getExpandedRunPr_IInline(int flags)
  {
    return InlineHelper.getExpandedRunPr(this, flags);
  }

  /**
   Returns character or paragraph local formatting directly specified on this node for a run attribute.
   @param fontAttr Run attribute.
   @return &nbsp;
   */
  @Override
  @ReservedForInternalUse
  @Deprecated
  public Object getDirectRunAttr(int fontAttr)
  {
    return runPr.getOwn(fontAttr);
  }

  /**
   Returns the effective value of a run attribute based on the inherited (style) formatting
   of this character or paragraph.
   @param fontAttr Run attribute.
   @return &nbsp;
   */
  @Override
  @ReservedForInternalUse
  @Deprecated
  public Object fetchInheritedRunAttr(int fontAttr)
  {
    return InlineHelper.fetchInheritedAttr(this, fontAttr);
  }

  /**
   Sets character or paragraph local formatting for a run attribute.
   @param fontAttr Run attribute.
   */
  @Override
  @ReservedForInternalUse
  @Deprecated
  public void setRunAttr(int fontAttr, Object value) throws Exception
  {
    runPr.setLocal(fontAttr, value);
  }

  /**
   Removes character or paragraph local formatting for a run attribute.
   @param key Run attribute.
   */
  @Override
  @ReservedForInternalUse
  @Deprecated
  public void removeRunAttr(int key)
  {
    runPr.remove(key);
  }

  /**
   Clears character or paragraph local formatting.
   */
  @Override
  @ReservedForInternalUse
  @Deprecated
  public void clearRunAttrs()
  {
    runPr.clear();
  }

  private RunAttrCollection runPr;
  private Font runAttrs;
  private ParagraphCollection paragraphs;
  private TableCollection tableCache;

}
