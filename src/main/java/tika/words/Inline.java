package tika.words;

import tika.words.internal.CharEscaperUtils;
import tika.words.internal.CollectionUtil;

/**
 An abstract base class for the inline-level nodes of a paragraph, such as {@link Run}.
 */
public abstract class Inline extends Node implements IRevtrkRun, IInline
{
  /**
   * Package-private, so subclasses live in this package. runPr must not be null, because the
   * methods below use it without a check.
   */
  Inline(DocumentBase doc, RunProperties2 runPr)
  {
    super(doc);

    // A missing property set fails here at construction rather than on the first formatting call.
    if (runPr == null) throw new NullPointerException("runPr");

    this.runPr = runPr;
  }

  /**
   Gets the parent {@link Paragraph} of this inline node.
   */
  public Paragraph getParentParagraph()
  {
    // The cast throws ClassCastException if the ancestor returned is not a Paragraph.
    return (Paragraph)getAncestor(8);
  }

  /**
   Returns inline font object to manipulate the properties of the inline object.

   @return &nbsp;
   */
  public Font getFont()
  {
    // Created on first use and cached for this node. The Font is built with this node, which is
    // why cloneInternal clears it.
    if (font == null) font = new Font(this, getDocument());
    return font;
  }

  /**
   Returns true if the inline element is an insert revision. */
  public boolean isInsertRevision()
  {
    return NodeUtils.isInsertRevision(this);
  }

  /**
   Returns true if the element is a delete revision. */
  public boolean isDeleteRevision()
  {
    return NodeUtils.isDeleteRevision(this);
  }

  /**
   Returns true if the element is a move-from revision. */
  public boolean isMoveFromRevision()
  {
    return NodeUtils.isMoveFromRevision(this);
  }

  /**
   Returns true if the element is a move-to revision. */
  public boolean isMoveToRevision()
  {
    return NodeUtils.isMoveToRevision(this);
  }

  /**
   Returns true if the element is a format revision. */
  public boolean isFormatRevision()
  {
    return NodeUtils.isFormatRevision(this);
  }

  /**
   Determines if visitor should process this node.
    */
  final boolean shouldVisit(DocumentVisitor visitor)
  {
    // A deleted-revision inline is skipped only for visitors that cannot visit children. Every
    // other inline is visited, hidden text included.
    if (isDeleteRevision() && !visitor.canVisitChildren()) {
      return false;
    }
    return true;
  }

  /**
   Determines if content of the inline is deleted or hidden.
   See also shouldVisit().
    */
  final boolean isHidden()
  {
    // Hidden means either a delete revision or hidden font formatting. Calling getFont here may
    // create and cache the Font.
    if (!isDeleteRevision() && !getFont().getHidden()) {
      return false;
    }

    return true;
  }

  final RunProperties2 getRunPr()
  {
      return runPr;
  }

  final void setRunPr(RunProperties2 runPr)
  {
    this.runPr = runPr;
  }

  /**
   Returns the local run properties of this Inline.
   <p>
   Consider using {@link Inline#getFont} instead.
   @return &nbsp;
   */
  @Override
  @ReservedForInternalUse
  @Deprecated
  public RunProperties2 getRunPr_IInline()
  {
    return runPr;
  }

  /**
   Sets the local run properties of this Inline.
   */
  @Override
  @ReservedForInternalUse
  @Deprecated
  public void setRunPr_IInline(RunProperties2 value)
  {
    runPr = value;
  }

  @Override
  Node cloneInternal(boolean isChild, NodeCopyOptions copyOptions)
  {
    final Inline clone = (Inline)super.cloneInternal(isChild, copyOptions);

    // Deep copy, so formatting edits on the clone do not change the original.
    clone.runPr=(RunProperties2)runPr.clone();
    // The copied Font still points at the original node. Clearing it makes the clone build its own
    // Font on first use.
    clone.font = null;

    return clone;
  }

  /**
   Parent paragraph of the node.
   @return &nbsp;
   */
  @Override
  @ReservedForInternalUse
  @Deprecated
  public Paragraph getParentParagraph_IInline()
  {
    return getParentParagraph();
  }

  /**
   Reference to the document that owns the inline node.
   @return &nbsp;
   */
  @Override
  @ReservedForInternalUse
  @Deprecated
  public DocumentBase getDocument_IInline()
  {
    return getDocument();
  }

  /**
   Resolves the expanded run properties of this node.
   @param flags Expansion flags.
   @return &nbsp;
   */
  @Override
  @ReservedForInternalUse
  @Deprecated
  public RunProperties2 getExpandedRunPr_IInline(int flags)
  {
    return NodeUtils.getExpandedRunPr(this, flags);
  }

  final boolean isNbspRun()
  {
    String text = getText();

    // First rule: the text starts with a no-break space, the font family is not a theme font, and
    // getNameOther() passes isNbspName. Empty text skips straight to the second rule.
    if(text.length() > 0
            && text.charAt(0) == '\u00A0'
            && !runPr.getFontFamily().isThemeFont()
            && CharEscaperUtils.isNbspName(runPr.getNameOther()))
        return true;

    // Second rule: identifier text, flag 400 absent, flag 240 present, and a font reference equal
    // to the font family. Every one of these must hold.
    if(!Run.isIdentifierText(text)) return false;

    if(runPr.hasFlag(400)) return false;

    if(!runPr.hasFlag(240)) return false;

    FontReference nbspFont = runPr.getFontReference();
    if(!CollectionUtil.isEqual(nbspFont, runPr.getFontFamily())) return false;

    return true;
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
    return runPr.getAttr(fontAttr);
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
      return NodeUtils.getInheritedAttr(this, fontAttr);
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
    runPr.setAttr(fontAttr, value);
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
    // Revision marks written by the setters below live in the same runPr, so clearing it removes
    // them too.
    runPr.clear();
  }

  /**
   Returns the insert revision of this node.
   @return &nbsp;
   */
  @Override
  @ReservedForInternalUse
  @Deprecated
  public InsertDeleteRevision getInsertRevision()
  {
    return runPr.getInsertRevision();
  }

  /**
   Sets the insert revision of this node.
   @param value &nbsp;
   */
  @Override
  @ReservedForInternalUse
  @Deprecated
  public void setInsertRevision(InsertDeleteRevision value)
  {
    runPr.setAttr(14, value);
  }

  /**
   Returns the delete revision of this node.
   @return &nbsp;
   */
  @Override
  @ReservedForInternalUse
  @Deprecated
  public InsertDeleteRevision getDeleteRevision()
  {
    return runPr.getDeleteRevision();
  }

  /**
   Sets the delete revision of this node.
   @param value &nbsp;
   */
  @Override
  @ReservedForInternalUse
  @Deprecated
  public void setDeleteRevision(InsertDeleteRevision value)
  {
    runPr.setAttr(12, value);
  }

  /**
   Returns the move-from revision of this node.
   @return &nbsp;
   */
  @Override
  @ReservedForInternalUse
  @Deprecated
  public MoveRevision getMoveFromRevision()
  {
    return runPr.getMoveFromRevision();
  }

  /**
   Sets the move-from revision of this node.
   @param value &nbsp;
   */
  @Override
  @ReservedForInternalUse
  @Deprecated
  public void setMoveFromRevision(MoveRevision value)
  {
    runPr.setAttr(13, value);
  }

  /**
   Returns the move-to revision of this node.
   @return &nbsp;
   */
  @Override
  @ReservedForInternalUse
  @Deprecated
  public MoveRevision getMoveToRevision()
  {
    return runPr.getMoveToRevision();
  }

  /**
   Sets the move-to revision of this node.
   @param value &nbsp;
   */
  @Override
  @ReservedForInternalUse
  @Deprecated
  public void setMoveToRevision(MoveRevision value)
  {
    runPr.setAttr(15, value);
  }

  /**
   Removes the move-from and move-to revisions of this node.
   */
  @Override
  @ReservedForInternalUse
  @Deprecated
  public void removeMoveRevisions()
  {
    // These are the same keys written by setMoveFromRevision and setMoveToRevision; keep all three
    // in step.
    runPr.remove(13);
    runPr.remove(15);
  }

  private RunProperties2 runPr;
  private Font font;

}
