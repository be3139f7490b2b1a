/*
 * Collects the properties of one \pn group as its control words and texts arrive, then at the end
 * of the group builds the list label and looks up or makes a list for it. The lookup key joins
 * every property, so identical numbering in a later paragraph finds the same list id in a
 * per-document map, and the handler then sets that list id and level on the enclosing paragraph's
 * properties.
 */
package com.drarorel.tika.asp.words;

import java.util.HashMap;
import java.util.WeakHashMap;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Reads the paragraph numbering of older RTF writers (the \pn destination, type 118): the level
 * (\pnlvlN for an outline level, \pnlvlbody for simple numbering, \pnlvlblt for a bullet,
 * \pnlvlcont for a paragraph that goes on without a number), the number style (\pndec, \pnucrm and
 * the other words of RtfKeywordTables.listNumberFormatCode), the start number, the alignment, the
 * font of the label and the texts before (\pntxtb) and after (\pntxta) the number. When the group
 * ends, the paragraph it belongs to is put in a list whose level shows that label. Paragraphs with
 * the same numbering share one list, so their numbers run on.
 */
final class LegacyNumberingHandler extends ElementHandler
{
    LegacyNumberingHandler(RtfReaderState readerState)
    {
        super(readerState);
    }

    @Override
    final void handleProperty(RtfToken token) throws Exception
    {
        // indexOf gives the word's position in CONTROL_WORDS, so the case numbers follow that
        // table's order; words not in it fall to default.
        switch (CONTROL_WORDS.indexOf(token.getName()))
        {
            case 0: // pnlvl
                // Outline levels are 1 to 9.
                levelIndex = Math.max(0, Math.min(8, token.readParam() - 1));
                return;
            case 1: // pnlvlbody
                levelIndex = 0;
                return;
            case 2: // pnlvlblt
                levelIndex = 0;
                bullet = true;
                // Once bullet is set, later number-style words fail the check below, so the bullet
                // style stays.
                numberStyle = BULLET;
                return;
            case 3: // pnlvlcont
                continuation = true;
                return;
            case 4: // pnstart
                startAt = token.readParam();
                return;
            case 5: // pnql
                alignment = 0;
                return;
            case 6: // pnqc
                alignment = 1;
                return;
            case 7: // pnqr
                alignment = 2;
                return;
            case 8: // pnf
                fontIndex = token.readParam();
                return;
            default:
                int style = RtfKeywordTables.listNumberFormatCode(token.getName());
                // Integer.MIN_VALUE marks a word that is no number style; such words, negative
                // codes and any style after \pnlvlblt go to handleUnknown.
                if (style != Integer.MIN_VALUE && style >= 0 && !bullet)
                {
                    numberStyle = style;
                    return;
                }
                handleUnknown(token);
                return;
        }
    }

    /**
     * The text of \pntxtb goes before the number, that of \pntxta after it.
     */
    @Override
    final void handleValue(RtfToken token)
    {
        String name = getCurrentKey().getName();
        // Texts are appended, so a text split over several tokens is joined.
        if ("\\pntxtb".equals(name))
            textBefore += token.getText();
        else if ("\\pntxta".equals(name))
            textAfter += token.getText();
    }

    @Override
    final void endElement() throws Exception
    {
        // Only the \pn group itself, type 118, makes a list; a \pnlvlcont group returns here and
        // assigns nothing.
        if (getCurrentKey().getType() != 118 || continuation)
            return;

        // A bullet uses only the first character of the before text. A number puts the character
        // whose code is the level index between the two texts, so "(" and ")" at level 0 give "(",
        // char 0, ")", that character standing for the number of the level.
        String numberFormat = bullet
                ? (textBefore.length() > 0 ? textBefore.substring(0, 1) : DEFAULT_BULLET)
                : textBefore + (char) levelIndex + textAfter;

        // The outer map is synchronized and weakly keyed, so a document's entry is dropped once
        // the document is no longer referenced.
        HashMap<String, Integer> lists = LISTS.get(getDocument());
        if (lists == null)
        {
            lists = new HashMap<String, Integer>();
            LISTS.put(getDocument(), lists);
        }

        // Every property is in the key, so two paragraphs differing only in start number get
        // separate lists.
        String key = numberStyle + "|" + numberFormat + "|" + levelIndex + "|" + startAt + "|" + alignment + "|" + fontIndex;
        Integer listId = lists.get(key);
        if (listId == null)
        {
            List list = getDocument().getLists().add(bullet ? ListTemplate.BULLET_DEFAULT : ListTemplate.NUMBER_DEFAULT);
            ListLevel level = list.getListLevels().get(levelIndex);
            level.setNumberStyle(numberStyle);
            level.applyNumberFormat(numberFormat);
            level.applyStartAt(startAt);
            level.setAlignment(alignment);
            // fontIndex stays -1 unless \pnf was read, so otherwise the level keeps the template's
            // font.
            if (fontIndex >= 0)
            {
                FontRef font = readerState.getFontByIndex(fontIndex);
                level.getRunAttrs().setAsciiFont(font);
                level.getRunAttrs().setOtherFont(font);
            }
            listId = list.getListId();
            lists.put(key, listId);
        }

        // The group is nested in the paragraph's group, whose properties the paragraph takes.
        DestinationState paragraphState = readerState.getElementStack().getParent();
        // With no enclosing state the list is still made and recorded, but no paragraph is
        // assigned to it.
        if (paragraphState != null)
        {
            paragraphState.getParagraphProperties().setListId(listId);
            paragraphState.getParagraphProperties().setListLevel(levelIndex);
        }
    }

    private int levelIndex;
    private int numberStyle;
    /**
     * Numbering starts at 1 unless \pnstart gives another number.
     */
    private int startAt = 1;
    private int alignment;
    private int fontIndex = -1;
    private boolean bullet;
    private boolean continuation;
    private String textBefore = "";
    private String textAfter = "";

    /** The number style of a bullet. */
    private static final int BULLET = 23;
    /** The bullet shown when \pnlvlblt gives no text. */
    private static final String DEFAULT_BULLET = "\u2022";

    /** The lists made for each document read, by their numbering. */
    private static final java.util.Map<Document, HashMap<String, Integer>> LISTS =
            java.util.Collections.synchronizedMap(new WeakHashMap<Document, HashMap<String, Integer>>());

    private static final KeywordTable CONTROL_WORDS = new KeywordTable(
            "\\pnlvl",
            "\\pnlvlbody",
            "\\pnlvlblt",
            "\\pnlvlcont",
            "\\pnstart",
            "\\pnql",
            "\\pnqc",
            "\\pnqr",
            "\\pnf");
}
