/*
 * Turns footnote and endnote nodes into text:note markup, and acts in one of two ways chosen by
 * context.isTextMode(). In text mode, the start step detaches the runs that hold a custom
 * reference mark from the note's first paragraph and may ask StyleTracker for a footnote style;
 * the end step does nothing. Otherwise the start step opens span, note, citation and note-body,
 * and the end step closes them in reverse and puts the detached runs back. Runs detached during a
 * text-mode start are only restored by a later non-text-mode end, through the shared savedRuns
 * stack and runSplit flag. Both visit methods always return 0.
 */
package com.drarorel.tika.asp.words;

/**
 * Visitor that converts footnote/endnote nodes into ODT note structures.
 */
final class FootnoteVisitor
{
    // -- Fields --

    private com.drarorel.tika.asp.words.OdtWriter context;
    /**
     * This visitor's own StyleTracker, used for span style names and footnote styles.
     */
    private com.drarorel.tika.asp.words.StyleTracker styleWriter;
    /**
     * Runs removed from the note's first paragraph, in document order; popping yields them in
     * reverse.
     */
    private com.drarorel.tika.asp.words.internal.ObjectStack<com.drarorel.tika.asp.words.Run> savedRuns;
    /**
     * Set when the mark ended partway through a run, meaning the top of savedRuns is a clone and
     * the paragraph's first run must be removed before restoring.
     */
    private boolean runSplit;

    // -- Constructor --

    FootnoteVisitor(com.drarorel.tika.asp.words.OdtWriter context) throws Exception
    {
        savedRuns = new com.drarorel.tika.asp.words.internal.ObjectStack<com.drarorel.tika.asp.words.Run>();
        this.context = context;
        styleWriter = new StyleTracker(this.context);
        runSplit = false;
    }

    // -- Entry / Exit --

    final int visitFootnoteStart(com.drarorel.tika.asp.words.Footnote footnote) throws Exception
    {
        // The body/shape marks are set before the skip check, so skipped notes still record them.
        if (footnote.getFootnoteType() == FootnoteType.ENDNOTE)
            context.markBody(true);
        if (footnote.getFootnoteType() == FootnoteType.FOOTNOTE)
            context.markShape(true);
        if (shouldSkipNote(footnote))
            return 0;
        if (context.isTextMode())
        {
            writeNoteContent(footnote);
            return 0;
        } else
        {
            writeNoteStart(footnote);
            return 0;
        }
    }

    final int visitFootnoteEnd(com.drarorel.tika.asp.words.Footnote footnote) throws Exception
    {
        if (shouldSkipNote(footnote))
            return 0;
        if (context.isTextMode())
        {
            return 0;
        } else
        {
            com.drarorel.tika.asp.words.OdfXmlWriter odfDocumentWriter2;
            odfDocumentWriter2 = context.getXmlWriter();
            odfDocumentWriter2.closeElementNamed("text:note-body");
            odfDocumentWriter2.closeElementNamed("text:note");
            // Closing body, then note, then the span mirrors the opening order in writeNoteStart.
            odfDocumentWriter2.writeEndTag("text:span");
            restoreReferenceMark(footnote);
            return 0;
        }
    }

    // -- Note Content --

    private void writeNoteStart(com.drarorel.tika.asp.words.Footnote footnote)
    {
        com.drarorel.tika.asp.words.OdfXmlWriter odfDocumentWriter2;
        String s;
        odfDocumentWriter2 = context.getXmlWriter();
        // Any type other than ENDNOTE is labelled "footnote".
        s = footnote.getFootnoteType() != FootnoteType.ENDNOTE ? "footnote" : "endnote";
        odfDocumentWriter2.writeStartTag("text:span");
        // Each note's span gets a fresh name from nextTextName.
        odfDocumentWriter2.writeOpenTag("text:style-name", styleWriter.nextTextName());
        odfDocumentWriter2.writeStartElement("text:note");
        odfDocumentWriter2.writeAttributeIfNotEmpty("text:note-class", s);
        writeNoteCitation(footnote);
        odfDocumentWriter2.writeStartElement("text:note-body");
    }

    private void writeNoteCitation(com.drarorel.tika.asp.words.Footnote footnote)
    {
        com.drarorel.tika.asp.words.OdfXmlWriter odfDocumentWriter2;
        odfDocumentWriter2 = context.getXmlWriter();
        odfDocumentWriter2.writeStartElement("text:note-citation");
        // Auto-numbered notes get an empty citation; a custom mark is written both as the
        // text:label attribute and as the citation text.
        if (!footnote.isAuto())
        {
            odfDocumentWriter2.writeAttributeIfNotEmpty("text:label", footnote.getReferenceMark());
            odfDocumentWriter2.writeText(footnote.getReferenceMark());
        }
        odfDocumentWriter2.closeElementNamed("text:note-citation");
    }

    private void writeNoteContent(com.drarorel.tika.asp.words.Footnote footnote) throws Exception
    {
        // Only custom marks are extracted, so savedRuns stays empty and runSplit false for
        // auto-numbered notes.
        if (!footnote.isAuto())
            extractReferenceMark(footnote);
        com.drarorel.tika.asp.words.ParagraphAttrCollection paragraphProperties2;
        paragraphProperties2 = footnote.getParentParagraph().getParagraphProperties();
        // A footnote style is written only when the parent paragraph's properties lack key 1330.
        if (!paragraphProperties2.containsKey(1330))
            styleWriter.writeFootnoteStyle(footnote);
    }

    // -- Guard Logic --

    private boolean shouldSkipNote(com.drarorel.tika.asp.words.Footnote footnote)
    {
        // && binds tighter than ||, so this reads as (parent paragraph not in body AND
        // header/footer mode) OR mode 5 OR mode 6. Modes 5 and 6 skip every note.
        return !footnote.getParentParagraph().isInBody() && context.isHeaderOrFooterMode() || context.getMode() == 5 || context.getMode() == 6;
    }

    // -- Reference Mark Management --

    private void extractReferenceMark(com.drarorel.tika.asp.words.Footnote footnote) throws Exception
    {
        int len;
        com.drarorel.tika.asp.words.Run run;
        len = footnote.getReferenceMark().length();
        run = footnote.getFirstParagraph().getFirstRun();
        // Example: for the mark "12" over the runs "1","2","text", "1" is taken (len 2→1), then
        // "2" (len 1→0), and the len<=0 exit returns with runSplit still false.
        while (run.getTextLength() <= len)
        {
            com.drarorel.tika.asp.words.Run nextRun;
            nextRun = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(run.getNextSibling(), com.drarorel.tika.asp.words.Run.class);
            savedRuns.push(run);
            run.remove();
            len -= run.getTextLength();
            run = nextRun;
            if (len <= 0 || run == null || run.getNodeType() != NodeType.RUN)
                return;
        }
        // Reached when a run is longer than the remaining mark length. A deep clone of it is saved
        // first, then cloneSubstring is called from offset len for the rest of its text.
        runSplit = true;
        savedRuns.push((com.drarorel.tika.asp.words.Run)run.deepClone(false));
        run.cloneSubstring(len, run.getTextLength() - len, false);
    }

    private void restoreReferenceMark(com.drarorel.tika.asp.words.Footnote footnote) throws Exception
    {
        com.drarorel.tika.asp.words.Paragraph paragraph;
        paragraph = footnote.getFirstParagraph();
        if (runSplit)
        {
            // Removes the leftover fragment so the saved clone can take its place.
            paragraph.getFirstRun().remove();
            runSplit = false;
        }
        // Each pop is inserted before the current first run, so the last-pushed run goes in first
        // and the earliest ends up first. For "1","2" this restores "1","2","text".
        for (; savedRuns.size() > 0; paragraph.insertBefore(savedRuns.pop(), paragraph.getFirstRun()));
    }
}
