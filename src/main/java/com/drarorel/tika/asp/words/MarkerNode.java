/*
 * Every member ends in _IInline. Together they give an inline node its paragraph, document and
 * direct run properties, and an expanded run property set built from flags, whose building may
 * throw.
 */
package com.drarorel.tika.asp.words;

/**
 * A node that sits inline in a paragraph and carries run properties of its own: a run, a shape,
 * an inline structured document tag, an equation.
 */
interface MarkerNode extends IFormattingSource
{
    Paragraph getParentParagraph_IInline();

    DocumentBase getDocument_IInline();

    RunAttrCollection getRunPr_IInline();

    void setRunPr_IInline(RunAttrCollection value);

    RunAttrCollection getExpandedRunPr_IInline(int flags) throws Exception;
}
