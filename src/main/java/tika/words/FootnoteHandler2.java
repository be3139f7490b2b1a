/*
 * Exports a footnote or endnote through a pair of calls: visitFootnoteStart, then visitFootnoteEnd
 * for the same note. In XML mode the start call opens a text:span, a text:note with its citation,
 * and a text:note-body, and the end call closes them. In text mode the start call writes a
 * footnote style and may take the custom reference mark off the start of the note's first
 * paragraph. The removed runs go into pendingRuns and splitRun, which restoreRuns later drains.
 * This state is held on the instance, so it carries over from one call to the next.
 */
package tika.words;

import tika.words.internal.ObjectStack;

final class FootnoteHandler2
{
    FootnoteHandler2(ExportContext context)
    {
        this.context = context;
        styleHelper = new StyleTracker(this.context);
        splitRun = false;
    }

    final int visitFootnoteStart(Footnote footnote) throws Exception
    {
        // Types 1 and 0 set the footer and header flags before the skip test, so even skipped
        // notes set them.
        if (footnote.getFootnoteType() == 1)
            context.markFooterWritten(true);

        if (footnote.getFootnoteType() == 0)
            context.markHeaderWritten(true);

        // Start and end use the same skip test, so every opened element gets its matching close.
        if (isSkipped(footnote))
            return 0;

        if (context.isTextMode())
            writeNoteText(footnote);
        else
            writeFootnoteOpen(footnote);

        return 0;
    }

    private void writeFootnoteOpen(Footnote footnote)
    {
        XmlWriter2 writer = context.getXmlWriter();
        // Type 1 is written as an endnote, and every other type as a footnote.
        String noteClass = footnote.getFootnoteType() == 1 ? "endnote" : "footnote";

        writer.startElement2("text:span");
        writer.writeOpenTagWithAttribute("text:style-name", styleHelper.nextTextName());

        writer.startElement("text:note");
        writer.writeAttribute("text:note-class", noteClass);

        writeCitation(footnote);
        writer.startElement("text:note-body");
    }

    private void writeCitation(Footnote footnote)
    {
        XmlWriter2 writer = context.getXmlWriter();

        writer.startElement("text:note-citation");
        // An auto-numbered note gets an empty citation. A custom note writes its reference mark
        // both as the label and as the text.
        if (!footnote.isAuto())
        {
            writer.writeAttribute("text:label", footnote.getReferenceMark());
            writer.writeText(footnote.getReferenceMark());
        }
        writer.endElementNamed("text:note-citation");
    }

    private void writeNoteText(Footnote footnote) throws Exception
    {
        if (!footnote.isAuto())
            moveReferenceMark(footnote);

        FrameProperties parentFrameProps;

        // If the parent paragraph has attribute 1330, the note writes no footnote style. The mark
        // has already been moved at this point.
        if ((parentFrameProps = footnote.getParentParagraph().getParaAttrs()).containsAttr(1330))
            return;

        styleHelper.writeFootnoteStyle(footnote);
    }

    private boolean isSkipped(Footnote footnote)
    {
        // Skips notes outside the main story while in body mode, and every note in export modes 5
        // and 6.
        return (!footnote.getParentParagraph().isInMainStory() && context.isBodyMode()) || context.getExportMode() == 5
                || context.getExportMode() == 6;
    }

    final int visitFootnoteEnd(Footnote footnote) throws Exception
    {
        if (isSkipped(footnote))
            return 0;

        // Text mode opened no elements at the start, so there is nothing to close here.
        if (context.isTextMode())
            return 0;

        XmlWriter2 writer = context.getXmlWriter();

        // Closes the elements in the reverse of the order writeFootnoteOpen opened them.
        writer.endElementNamed("text:note-body");
        writer.endElementNamed("text:note");
        writer.endElement("text:span");

        restoreRuns(footnote);

        return 0;
    }

    private void moveReferenceMark(Footnote footnote) throws Exception
    {
        int markLength = footnote.getReferenceMark().length();

        Run currentRun = footnote.getFirstParagraph().getFirstRun();

        // Each run no longer than the remaining mark length is pushed and removed whole. Example:
        // mark "ab" (2) with a first run "a" (1) leaves 1, so the next run "bc" (2) ends the loop
        // and gets split.
        while (currentRun.getTextLength() <= markLength)
        {
            Run nextRun = currentRun.getNextSibling() instanceof Run ? (Run) currentRun.getNextSibling() : null;
            pendingRuns.push(currentRun);

            currentRun.remove();
            markLength -= currentRun.getTextLength();
            currentRun = nextRun;

            // Carries on only while mark characters remain and the next sibling is a Run of node
            // type 21. Otherwise the mark ends exactly at a run boundary and no split happens.
            if (markLength > 0 && currentRun != null && currentRun.getNodeType() == 21)
                continue;

            return;
        }

        splitRun = true;

        // The whole run is cloned onto the stack before cutText changes it, so restoreRuns can put
        // it back unchanged.
        pendingRuns.push((Run) currentRun.deepClone(false));
        currentRun.cutText(markLength, currentRun.getTextLength() - markLength, false);
    }

    private void restoreRuns(Footnote footnote) throws Exception
    {
        Paragraph firstPara = footnote.getFirstParagraph();

        // After a split, the trimmed run is still first in the paragraph, so it is dropped before
        // the saved runs go back in.
        if (splitRun)
        {
            firstPara.getFirstRun().remove();
            splitRun = false;
        }

        // Because the stack is LIFO, each pop goes in front of the one before. Pushes r1 then c2
        // pop as c2, then r1, which rebuilds r1, c2 in order.
        while (pendingRuns.size() > 0)
            firstPara.insertBefore(pendingRuns.pop(), firstPara.getFirstRun());
    }

    private ObjectStack<Run> pendingRuns = new ObjectStack<Run>();
    private boolean splitRun;
    private StyleTracker styleHelper;
    private ExportContext context;
}
