/*
 * Writes an HTML export's note references and note bodies in two passes over shared state. In the
 * main visit, finishFootnote writes an anchor and a bracketed link for each note, records a
 * NoteEntry in the footnote or endnote list, and skips the body. processNotes runs after that
 * pass: it sets collecting and writes each list behind a separator. While collecting is set,
 * applyFontToMark or applyFontToSpecialChar writes each entry's back link once, and finishFootnote
 * with processFootnote takes a custom mark run out of a note and puts it back.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Writes the footnotes and endnotes of an HTML export. Each reference is written inline as a
 * bracketed link to the note; the notes are collected and processNotes writes all footnotes (type
 * 0) and then all endnotes (type 1) after a separator, each with a link back to its reference.
 */
final class NoteHtmlWriter
{
    /**
     * Ids and visible numbers are counted separately for each type. Ids always begin at _ftn1 and
     * _edn1, while visible numbers begin at each options object's start number. So with a footnote
     * start number of 5, the first auto footnote is numbered 5 but its ids still use 1.
     */
    NoteHtmlWriter(HtmlExportVisitor visitor, HyperlinkEmitter linkWriter, HtmlBookmarkExporter bookmarkWriter,
            HtmlRunWriter fontWriter, NoteOptions footnoteOptions, NoteOptions endnoteOptions, boolean exportAwAttributes)
    {
        this.visitor = visitor;
        this.linkWriter = linkWriter;
        this.bookmarkWriter = bookmarkWriter;
        this.fontWriter = fontWriter;
        this.footnoteOptions = footnoteOptions;
        this.endnoteOptions = endnoteOptions;
        this.footnoteCounter = 1;
        this.endnoteCounter = 1;
        this.footnoteNumber = footnoteOptions.getStartNumber();
        this.endnoteNumber = endnoteOptions.getStartNumber();
        this.exportAwAttributes = exportAwAttributes;
    }

    /**
     * Writes the collected notes. While they are written, the note bodies are visited: a footnote
     * start then strips a custom mark instead of adding a new reference.
     */
    final void processNotes() throws Exception
    {
        // collecting switches finishFootnote, processFootnote and the two label methods to their
        // note-body behaviour. It is reset afterwards, so a later reference is written inline
        // again. Footnotes always come before endnotes in the output.
        collecting = true;
        writeNoteSection(0);
        writeNoteSection(1);
        collecting = false;
    }

    /**
     * At a footnote start: outside the note section writes the reference link (after an anchor the
     * note links back to) and skips the note's content; inside it strips a custom reference mark
     * typed as the note's first run.
     */
    final int finishFootnote(Footnote footnote) throws Exception
    {
        // Types other than 0 and 1 produce no output and their content is skipped.
        if (!isNoteType(footnote))
            return VisitorAction.SKIP_THIS_NODE;
        // While the lists are being written, no new entry is added, so writeNoteEntries can
        // iterate them without the list growing under it.
        if (collecting)
            return removeExistingReference(footnote);

        TreeBuilder builder = visitor.getTreeBuilder();
        bookmarkWriter.closePendingAnchor();
        builder.openElement("a", 0);
        // refId is read before writeNoteReference advances the counter, so the anchor and the
        // entry's href share one number: the first footnote gets anchor _ftnref1, and its note
        // links back to #_ftnref1.
        builder.addAttribute("id", refId(footnote.getFootnoteType()));
        builder.endElement("a");
        return writeNoteReference(footnote);
    }

    /** At a footnote end: a stripped custom mark is put back once the note is written. */
    final int processFootnote(Footnote footnote) throws Exception
    {
        if (!isNoteType(footnote))
            return VisitorAction.SKIP_THIS_NODE;
        // savedRun is set only by removeExistingReference, so a run is put back only after one was
        // taken out. It returns before the paragraph's current first run, its old place. It is
        // cleared so it cannot be inserted twice.
        if (collecting && savedRun != null)
        {
            footnote.getFirstParagraph().insertBefore(savedRun, footnote.getFirstParagraph().getFirstRun());
            savedRun = null;
        }
        return VisitorAction.CONTINUE;
    }

    /**
     * At the start of a paragraph of a note body: a note with a custom mark gets its label, a link
     * back to the reference, in the note's font, once.
     */
    final void applyFontToMark() throws Exception
    {
        // currentEntry is non-null only inside writeNoteEntries's loop, so this does nothing
        // outside a note being written. pendingFont limits the label to one per entry, at the
        // first paragraph start of a custom-mark note.
        if (!collecting || currentEntry == null)
            return;
        if (pendingFont && !currentEntry.footnote.isAuto())
        {
            writeLabel(currentEntry.footnote.getFont());
            pendingFont = false;
        }
    }

    /** At the number character of an auto-numbered note: its label, in that character's font. */
    final void applyFontToSpecialChar(SpecialChar specialChar) throws Exception
    {
        if (!collecting || currentEntry == null)
            return;
        // The isAuto test splits the work with applyFontToMark, so at most one of the two writes a
        // given note's label. Here the special character's own font is used, not the note's.
        if (pendingFont && currentEntry.footnote.isAuto())
        {
            writeLabel(specialChar.getFont());
            pendingFont = false;
        }
    }

    private void writeNoteSection(int noteType) throws Exception
    {
        // An empty group writes no separator at all.
        if (getNotes(noteType).size() > 0)
        {
            writeSeparator(noteType);
            writeNoteEntries(noteType);
        }
    }

    private static boolean isNoteType(Footnote footnote)
    {
        return footnote.getFootnoteType() == 0 || footnote.getFootnoteType() == 1;
    }

    private void writeNoteEntries(int noteType) throws Exception
    {
        // Entries are written in the order their references appeared, then cleared, so a later
        // call writes only notes added since.
        TreeBuilder builder = visitor.getTreeBuilder();
        for (NoteEntry entry : getNotes(noteType))
        {
            // These two fields are the state the label methods read while the body is visited.
            // currentEntry is cleared after the div, so nothing outside an entry gets a label.
            currentEntry = entry;
            pendingFont = true;
            builder.openElement("div", 0);
            // The div id is the target of the inline link, for example _ftn2, so following the
            // reference lands on the note.
            builder.addAttribute("id", entry.id);
            if (exportAwAttributes)
            {
                StyleBlock style = new StyleBlock();
                style.setStringValue("-aw-footnote-isauto", entry.footnote.isAuto() ? "1" : "0");
                builder.addStyle(style.build());
            }
            // Only the note's children are passed to the visitor, not the Footnote node itself.
            for (Node child = entry.footnote.getFirstChild(); child != null; child = child.getNextSibling())
                visitor.acceptNode(child);
            builder.endElement("div");
            currentEntry = null;
        }
        getNotes(noteType).clear();
    }

    private void writeSeparator(int noteType)
    {
        TreeBuilder builder = visitor.getTreeBuilder();
        // Each non-empty section gets its own rule, left-aligned and a third of the width. With
        // exportAwAttributes it also carries the type, number style and start number from that
        // type's options.
        builder.openElement("hr", 1);
        StyleBlock style = new StyleBlock();
        style.setPercent("width", 33.0);
        style.setLength("height", 1.0, 6);
        style.setKeyword("text-align", "left");
        if (exportAwAttributes)
        {
            style.setNumber("-aw-footnote-type", noteType);
            style.setNumber("-aw-footnote-numberstyle", getOptions(noteType).getNumberStyle());
            style.setNumber("-aw-footnote-startnumber", getOptions(noteType).getStartNumber());
        }
        builder.addStyle(style.build());
        builder.endElement("hr");
    }

    /**
     * A custom mark typed as the first run of the note body is taken out while the note is written
     * and put back at the footnote end. Auto-numbered notes are never stripped.
     */
    private int removeExistingReference(Footnote footnote)
    {
        if (!footnote.isAuto())
        {
            Paragraph paragraph = footnote.getFirstParagraph();
            // The run is taken only when its text equals the reference mark, for example both "*".
            // Only one run is held, in savedRun, until processFootnote reinserts it.
            if (paragraph != null && paragraph.getFirstRun() != null
                    && MessageFormatter.areEqual(paragraph.getFirstRun().getText(), footnote.getReferenceMark()))
            {
                savedRun = paragraph.getFirstRun();
                savedRun.remove();
            }
        }
        return VisitorAction.CONTINUE;
    }

    /**
     * The reference: a link to the note labelled "[n]" in the note's number style, or "[mark]"
     * for a custom mark. Custom marks don't use up a number: with start 1, auto, "*", auto gives
     * [1], [*], [2]. The note's content is not written here.
     */
    private int writeNoteReference(Footnote footnote) throws Exception
    {
        int type = footnote.getFootnoteType();
        String label = buildLabel(footnote);
        // The entry reuses the inline label, takes the note id as its own id, and takes the
        // reference anchor as its back link: for the second footnote, _ftn2 and #_ftnref2.
        getNotes(type).add(new NoteEntry(label, noteId(type), "#" + refId(type), footnote));
        linkWriter.startLink("#" + noteId(type), null, null, false);
        fontWriter.writeTextRun(footnote.getFont(), label);
        linkWriter.endLink();
        // The id counter moves for every reference, but the display number moves only for auto
        // notes. So auto, "*", auto gives ids _ftn1, _ftn2, _ftn3, while the labels only reach 2.
        if (type == 0)
            footnoteCounter++;
        else
            endnoteCounter++;
        if (footnote.isAuto())
        {
            if (type == 0)
                footnoteNumber++;
            else
                endnoteNumber++;
        }
        return VisitorAction.SKIP_THIS_NODE;
    }

    private void writeLabel(Font font) throws Exception
    {
        linkWriter.startLink(currentEntry.href, null, null, false);
        fontWriter.writeTextRun(font, currentEntry.label);
        linkWriter.endLink();
    }

    private String buildLabel(Footnote footnote)
    {
        if (footnote.isAuto())
        {
            int type = footnote.getFootnoteType();
            // The display number is read before writeNoteReference advances it, so the label shows
            // the current number in the number style of the same type's options.
            String number = NumberFormatter.formatNumber(type == 0 ? footnoteNumber : endnoteNumber,
                    getOptions(type).getNumberStyle(), true);
            return MessageFormatter.format("[{0}]", number);
        }
        return MessageFormatter.format("[{0}]", footnote.getReferenceMark());
    }

    private NoteOptions getOptions(int noteType)
    {
        // Any type other than 1 maps to the footnote options; for types 0 and 1 this agrees with
        // getNotes.
        return noteType == 1 ? endnoteOptions : footnoteOptions;
    }

    private ArrayList<NoteEntry> getNotes(int noteType)
    {
        // Any type other than 0 goes to the endnote list.
        return noteType == 0 ? footnotes : endnotes;
    }

    /** The id of the anchor at the reference, "_ftnref3" for the third footnote. */
    private String refId(int noteType)
    {
        return noteType == 0 ? "_ftnref" + footnoteCounter : "_ednref" + endnoteCounter;
    }

    /** The id of the note, "_ftn3" for the third footnote. */
    private String noteId(int noteType)
    {
        return noteType == 0 ? "_ftn" + footnoteCounter : "_edn" + endnoteCounter;
    }

    /** A collected note: its label, its id, the href back to its reference and the note. */
    private static final class NoteEntry
    {
        NoteEntry(String label, String id, String href, Footnote footnote)
        {
            this.label = label;
            this.id = id;
            this.href = href;
            this.footnote = footnote;
        }

        private final String label;
        private final String id;
        private final String href;
        private final Footnote footnote;
    }

    private final HtmlExportVisitor visitor;
    private final HyperlinkEmitter linkWriter;
    private final HtmlBookmarkExporter bookmarkWriter;
    private final HtmlRunWriter fontWriter;
    private final NoteOptions footnoteOptions;
    private final NoteOptions endnoteOptions;
    /** Counters start at 1 and advance for every reference; they only build the ids. */
    private int footnoteCounter;
    private int endnoteCounter;
    /** Display numbers start at the start number and advance only for auto-numbered notes. */
    private int footnoteNumber;
    private int endnoteNumber;
    private final boolean exportAwAttributes;
    private final ArrayList<NoteEntry> footnotes = new ArrayList<NoteEntry>();
    private final ArrayList<NoteEntry> endnotes = new ArrayList<NoteEntry>();
    private boolean collecting;
    private NoteEntry currentEntry;
    private boolean pendingFont;
    private Run savedRun;
}
