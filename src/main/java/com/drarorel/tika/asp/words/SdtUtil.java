/*
 * Fills structured document tags from mapped values: setText swaps the tag's content for a single
 * run, applyDateValue parses an XML date and then goes through setText, clearContent empties the
 * tag, and insertDocument imports another document's body nodes. Every method branches on the
 * tag's level. Level 1 holds only inline nodes, level 2 must keep one paragraph, and other levels
 * have their first paragraph rewritten in place. setText and insertDocument both end by turning
 * off placeholder display, so the new content is what appears.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.IntParser;

import java.util.Locale;

/**
 * Replaces the content of a structured document tag with text, a date or the body of another
 * document, as the XML mapping of the tag requires. Level 1 tags (inside a paragraph) take runs;
 * tags at the other levels take their text in their first paragraph.
 */
final class SdtUtil
{
    private SdtUtil()
    {
    }

    /**
     * Shows the text in the tag: one run in the tag (level 1) or in its first paragraph. The run
     * takes the formatting of the first run the tag held, or else the tag's own run formatting.
     * The tag no longer shows its placeholder.
     */
    static void setText(StructuredDocumentTag sdt, String text) throws Exception
    {
        // The formatting source is read before any child is removed, because the first run is
        // discarded below.
        Run firstRun = (Run) sdt.getChild(NodeType.RUN, 0, true);
        RunAttrCollection runPr = firstRun != null ? firstRun.getRunProperties() : sdt.getRunAttrs();
        // Cloning keeps the new run from sharing one attribute object with the old run or the tag;
        // when neither has properties, the run starts with an empty collection.
        runPr = runPr != null ? (RunAttrCollection) runPr.deepClone() : new RunAttrCollection();
        Run run = new Run(sdt.getDocument(), text, runPr);

        if (sdt.getLevel() == 1)
        {
            sdt.removeAllChildren();
            sdt.appendChild(run);
        }
        else
        {
            // At levels other than 1, only the first paragraph is used; a tag without one gets a
            // new paragraph appended so the run has somewhere to go.
            Paragraph paragraph = (Paragraph) sdt.getChild(NodeType.PARAGRAPH, 0, true);
            if (paragraph == null)
            {
                paragraph = new Paragraph(sdt.getDocument());
                sdt.appendChild(paragraph);
            }
            else if (sdt.getLevel() == 2)
            {
                // A block level tag keeps one paragraph, with the properties of its first one.
                Paragraph kept = (Paragraph) paragraph.deepClone(false);
                sdt.removeAllChildren();
                sdt.appendChild(kept);
                paragraph = kept;
            }

            // At levels other than 1 and 2, the paragraph stays where it is and only its inline
            // content is replaced, so any later paragraphs of the tag remain.
            paragraph.removeAllChildren();
            paragraph.appendChild(run);
        }

        sdt.isShowingPlaceholderText(false);
    }

    /**
     * Stores the mapped value, an XML date, as the date of a date tag and shows it in the tag's
     * display format. Returns false, leaving the tag unchanged, when the value is no date.
     */
    static boolean applyDateValue(StructuredDocumentTag sdt, String text) throws Exception
    {
        DateValue date = IntParser.parseDateTime(text);
        // A text that does not parse comes back as DateValue.MIN_VALUE; on any other result the
        // stored date is set before the displayed text, so the two stay in step.
        if (date == DateValue.MIN_VALUE)
            return false;

        sdt.setFullDateInternal(date);
        // Month and day names are those of the invariant culture.
        setText(sdt, date.format(sdt.getDateDisplayFormat(), Locale.ROOT));
        return true;
    }

    /**
     * Removes the content of the tag. A tag that is not inside a paragraph keeps one empty
     * paragraph, which block content needs.
     */
    static void clearContent(StructuredDocumentTag sdt) throws Exception
    {
        // The paragraph is looked up before anything is removed, because level 2 rebuilds from it;
        // level 1 never needs it.
        Paragraph paragraph = sdt.getLevel() == 1 ? null : (Paragraph) sdt.getChild(NodeType.PARAGRAPH, 0, true);

        if (sdt.getLevel() == 1 || sdt.getLevel() == 2)
        {
            sdt.removeAllChildren();
            // Level 2 gets back a deepClone(false) copy of its first paragraph, or a new paragraph
            // when it had none; at other levels the first paragraph is emptied in place, and
            // nothing happens when there is no paragraph.
            if (sdt.getLevel() == 2)
                sdt.appendChild(paragraph != null ? paragraph.deepClone(false) : new Paragraph(sdt.getDocument()));
        }
        else if (paragraph != null)
        {
            paragraph.removeAllChildren();
        }
    }

    /**
     * The paragraph that directly follows node, or null when node is null or is followed by
     * anything else.
     */
    static Paragraph findNextParagraph(Node node)
    {
        if (node == null)
            return null;

        // Only the immediate sibling is checked, so a table in between yields null rather than a
        // later paragraph.
        Node next = node.getNextSibling();
        return next != null && next.getNodeType() == NodeType.PARAGRAPH ? (Paragraph) next : null;
    }

    /**
     * Replaces the content of the tag with the body content of every section of the document. A
     * level 1 tag takes the content of the paragraphs only, since it cannot hold blocks.
     *
     * @param keepSourceFormatting Whether the imported nodes keep the formatting of their own
     *                             styles rather than take the styles of the tag's document.
     */
    static void insertDocument(StructuredDocumentTag sdt, Document content, boolean keepSourceFormatting) throws Exception
    {
        // One importer serves every node of every section, with the format mode picked once from
        // keepSourceFormatting.
        NodeImporter importer = new NodeImporter(content, sdt.getDocument(),
                keepSourceFormatting ? ImportFormatMode.KEEP_SOURCE_FORMATTING : ImportFormatMode.USE_DESTINATION_STYLES);

        sdt.removeAllChildren();
        for (Section section : (Iterable<Section>) content.getSections())
        {
            for (Node block = section.getBody().getFirstChild(); block != null; block = block.getNextSibling())
            {
                // For a level 1 tag, tables and other non-paragraph blocks are skipped, and each
                // paragraph's children are appended directly, so paragraph boundaries and
                // paragraph properties are not carried over.
                if (sdt.getLevel() != 1)
                {
                    sdt.appendChild(importer.importNode(block, true));
                }
                else if (block.getNodeType() == NodeType.PARAGRAPH)
                {
                    for (Node inline = ((Paragraph) block).getFirstChild(); inline != null; inline = inline.getNextSibling())
                        sdt.appendChild(importer.importNode(inline, true));
                }
            }
        }

        // Placeholder display is turned off even when the document has no body nodes and the tag
        // ends up empty.
        sdt.isShowingPlaceholderText(false);
    }
}
