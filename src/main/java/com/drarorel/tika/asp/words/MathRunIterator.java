/*
 * Tracks which run properties apply to the character currently being visited while the base
 * iterator walks the runs of a paragraph. Properties are staged in pendingRun by a matched
 * character or by the start of a paragraph or table node, and they become current on the next
 * state change. While math mode is on, moveNext and shouldStop report true without advancing, and
 * the current properties are cleared.
 */
package com.drarorel.tika.asp.words;

final class MathRunIterator extends TextSegmentIterator
{
    MathRunIterator(Iterable<Node> runs, Paragraph paragraph)
    {
        super(runs, paragraph);
    }

    @Override
    final boolean moveNext() throws Exception
    {
        // In math mode the iterator stays in place and reports success, so the caller must call
        // exitMath to resume walking.
        if (insideMath)
        {
            currentRun = null;
            return true;
        }

        return super.moveNext();
    }

    @Override
    protected final void onCharacter(char ch)
    {
        // Only the first character seen after currentRun is cleared sets it, so the properties
        // come from the first run that contributes a character.
        if (currentRun == null)
            currentRun = getCurrentRun().getRunProperties();
    }

    @Override
    protected final void onCharacterMatched(char ch)
    {
        // Staged rather than applied: it takes effect only when onStateChange runs.
        pendingRun = getCurrentRun().getRunProperties();
    }

    @Override
    protected final void onNodeStart()
    {
        // For paragraph and table nodes, the staged properties are those of the paragraph break.
        // They are null when there is no current paragraph.
        if (isParagraphNode() || isTableNode())
            pendingRun = getCurrentParagraph() != null ?
                    getCurrentParagraph().getParagraphBreakRunProperties() : null;

        int nodeType = getCurrentNode().getNodeType();
        // A structured document tag sets the current properties at once, without waiting for a
        // state change.
        if (nodeType == NodeType.STRUCTURED_DOCUMENT_TAG)
            currentRun = ((com.drarorel.tika.asp.words.StructuredDocumentTag)getCurrentNode()).getRunAttrs();
    }

    @Override
    protected final void onStateChange()
    {
        // Promotes the staged value and clears it, so one staged value is applied at most once.
        currentRun = pendingRun;
        pendingRun = null;
    }

    @Override
    final boolean shouldStop()
    {
        return insideMath;
    }

    final void enterMath()
    {
        insideMath = true;
    }

    final void exitMath()
    {
        insideMath = false;
    }

    final RunAttrCollection getCurrentRunProperties()
    {
        return currentRun;
    }

    private RunAttrCollection currentRun;
    private RunAttrCollection pendingRun;
    private boolean insideMath;
}
