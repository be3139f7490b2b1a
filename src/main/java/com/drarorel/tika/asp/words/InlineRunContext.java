/*
 * Gives an inline item's parent paragraph and document, and gets, sets or expands its run
 * properties.
 */
package com.drarorel.tika.asp.words;

interface InlineRunContext extends IFormattingSource
{
    Paragraph getParentParagraph_IInline();

    DocumentBase getDocument_IInline();

    RunAttrCollection getExpandedRunPr_IInline(int properties);

    RunAttrCollection getRunPr_IInline();

    void setRunPr_IInline(RunAttrCollection value);
}
