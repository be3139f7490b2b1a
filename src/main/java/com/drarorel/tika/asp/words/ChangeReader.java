/*
 * Walks the children of a paragraph properties element in document order and turns each one into a
 * keyed value on the paragraph bag, the list level or id, the tab stops, the mark run bag, or a
 * section read. readChange asks processChangeElement first and falls back to a switch on the
 * name's position in ELEMENTS. numPr goes through readNumbering, which asks processChangeAttribute
 * first in the same way, while framePr, tabs, spacing and ind are read attribute by attribute in
 * helper methods. Every switch shares ELEMENTS, so inserting, removing or reordering a name shifts
 * all the case labels after it.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Reads the paragraph properties element (w:pPr) of WordprocessingML into a ParagraphAttrCollection
 * bag, and the run properties of the paragraph mark that it holds into a RunAttrCollection.
 * Subclasses get the first look at each child element (processChangeElement: a pPrChange, an
 * annotation) and at each child of w:numPr (processChangeAttribute: ins, numberingChange); what
 * they leave is read here. The keys are those ParagraphFormat and FrameFormat read: 1000 style,
 * 1020 alignment, 1050 keep with next, 1110/1120 list level and list id, 1140 tab stops,
 * 1150/1160/1170 right, left and first-line indent in twips, 1200-1230 spacing before and after,
 * 1650 line spacing, 1280 outline level, 1350-1400 borders, 1460 shading, 1290-1500 frame.
 */
abstract class ChangeReader
{
    /**
     * @param runReader  reads the w:rPr of the paragraph mark; a RunPropertiesReader for
     *                   WordprocessingML documents (the 2003 reader's paragraph marks are read by
     *                   its own run reader)
     * @param sections   reads a w:sectPr met in the paragraph properties
     */
    protected ChangeReader(Object runReader, SectionHandler sections)
    {
        // Kept as Object; readMarkRunProperties only uses it when it is a RunPropertiesReader.
        this.runReader = runReader;
        this.sections = sections;
    }

    /**
     * Reads the children of the current pPr element. Returns true when they held section
     * properties, i.e. the paragraph ends a section.
     */
    final boolean readChange(XmlDocumentReaderBase builder, ParagraphAttrCollection pPr, RunAttrCollection markRunPr) throws Exception
    {
        XmlReader reader = builder.getNodeBuilder();
        DocumentCompliance compat = builder.getImportSettings();
        boolean sectionBreak = false;
        // The current element's own name bounds the loop, so moveToNextChild stops at its end tag
        // whatever the element is called.
        String parent = reader.getLocalName();
        while (reader.moveToNextChild(parent))
        {
            String name = reader.getLocalName();
            // A subclass that returns true must consume the element itself, since nothing below
            // runs for it.
            if (processChangeElement(name, builder, pPr, markRunPr))
                continue;

            // Names whose position has no case here, including names such as ilvl or top that
            // belong to nested elements, fall to default and are skipped.
            switch (ELEMENTS.indexOf(name))
            {
                case 0: // pStyle
                    // The style's string id is turned into the value stored under 1000 by
                    // builder.lookupId.
                    pPr.setLocal(1000, builder.lookupId(reader.getAttribute("val", null), 0));
                    break;
                case 1: // keepNext
                    pPr.setLocal(1050, reader.readOnOffValue());
                    break;
                case 2: // keepLines
                    pPr.setLocal(1040, reader.readOnOffValue());
                    break;
                case 3: // pageBreakBefore
                    pPr.setLocal(1060, reader.readOnOffValue());
                    break;
                case 4: // framePr
                    // framePr carries everything as attributes, so readFrame walks its attributes
                    // rather than children.
                    readFrame(reader, pPr, compat);
                    break;
                case 5: // widowControl
                    pPr.setLocal(1470, reader.readOnOffValue());
                    break;
                case 6: // numPr
                    readNumbering(reader, pPr);
                    break;
                case 7: // suppressLineNumbers
                    pPr.setLocal(1130, reader.readOnOffValue());
                    break;
                case 8: // pBdr
                    readBorders(reader, pPr);
                    break;
                case 9: // shd
                    pPr.setLocal(1460, reader.readShading());
                    break;
                case 10: // tabs
                    readTabs(reader, pPr, compat);
                    break;
                case 11: // suppressAutoHyphens
                    pPr.setLocal(1410, reader.readOnOffValue());
                    break;
                case 12: // kinsoku
                    pPr.setLocal(1070, reader.readOnOffValue());
                    break;
                case 13: // wordWrap
                    pPr.setLocal(1080, reader.readOnOffValue());
                    break;
                case 14: // overflowPunct
                    pPr.setLocal(1090, reader.readOnOffValue());
                    break;
                case 15: // topLinePunct
                    pPr.setLocal(1100, reader.readOnOffValue());
                    break;
                case 16: // autoSpaceDE
                    pPr.setLocal(1240, reader.readOnOffValue());
                    break;
                case 17: // autoSpaceDN
                    pPr.setLocal(1250, reader.readOnOffValue());
                    break;
                case 18: // bidi
                    pPr.setLocal(1560, reader.readOnOffValue());
                    break;
                case 19: // adjustRightInd
                    pPr.setLocal(1270, reader.readOnOffValue());
                    break;
                case 20: // snapToGrid
                    pPr.setLocal(1260, reader.readOnOffValue());
                    break;
                case 21: // spacing
                    readSpacing(reader, pPr, compat);
                    break;
                case 22: // ind
                    readIndents(reader, pPr, compat);
                    break;
                case 23: // contextualSpacing
                    pPr.setLocal(1022, reader.readOnOffValue());
                    break;
                case 24: // jc
                    // The stored alignment depends on compat as well as on the attribute value.
                    pPr.setLocal(1020, XmlEnumConverters.parseLineStyle(reader.getAttribute("val", null), compat));
                    break;
                case 25: // textAlignment
                    pPr.setLocal(1510, XmlEnumConverters.parseVerticalAlign(reader.getAttribute("val", null)));
                    break;
                case 26: // outlineLvl
                    pPr.setLocal(1280, reader.readIntValue());
                    break;
                case 27: // rPr
                    // Run properties of the paragraph mark go to markRunPr, never to pPr.
                    readMarkRunProperties(builder, markRunPr);
                    break;
                case 28: // sectPr
                    // The section properties belong to the section this paragraph ends.
                    sections.processSection(builder, builder.styleSettings);
                    // Stays true for the rest of the loop, so one sectPr anywhere among the
                    // children marks the paragraph as ending a section; the children after it are
                    // still read.
                    sectionBreak = true;
                    break;
                default:
                    // Children without a key in the model (cnfStyle, divId, textDirection,
                    // mirrorIndents, suppressOverlap, textboxTightWrap) are passed over.
                    reader.skipElement();
                    break;
            }
        }
        return sectionBreak;
    }

    /**
     * Gives a subclass the first look at a child of pPr. Returns true when it read the element.
     */
    protected abstract boolean processChangeElement(String identifier, XmlDocumentReaderBase builder, ParagraphAttrCollection paragraphProperties,
            RunAttrCollection sourceRunProps) throws Exception;

    /**
     * Gives a subclass the first look at a child of numPr. Returns true when it read the element.
     */
    protected abstract boolean processChangeAttribute(String identifier, XmlReader reader, ParagraphAttrCollection paragraphProperties)
            throws Exception;

    private void readMarkRunProperties(XmlDocumentReaderBase builder, RunAttrCollection markRunPr) throws Exception
    {
        // Any other runReader, null included since instanceof is false for null, has the rPr
        // element skipped, so the reader still moves past it and markRunPr gets nothing.
        if (runReader instanceof RunPropertiesReader)
            ((RunPropertiesReader) runReader).readRunProperties(builder, markRunPr);
        else
            builder.getNodeBuilder().skipElement();
    }

    final void readNumbering(XmlReader reader, ParagraphAttrCollection pPr) throws Exception
    {
        // The parent name is fixed to numPr, matching the element readChange hands over.
        while (reader.moveToNextChild("numPr"))
        {
            String name = reader.getLocalName();
            // Hook for list-change children; returning true means the subclass consumed the
            // element.
            if (processChangeAttribute(name, reader, pPr))
                continue;
            switch (ELEMENTS.indexOf(name))
            {
                case 29: // ilvl
                    // Level and list id use their own setters rather than setLocal keys.
                    pPr.setListLevel(reader.readIntValue());
                    break;
                case 30: // numId
                    pPr.setListId(reader.readIntValue());
                    break;
                default:
                    reader.skipElement();
                    break;
            }
        }
    }

    /** Borders: top 1350, left 1360, bottom 1370, right 1380, between 1390, bar 1400. */
    private static void readBorders(XmlReader reader, ParagraphAttrCollection pPr)
    {
        while (reader.moveToNextChild("pBdr"))
        {
            // Each child is a whole border element that readBorder reads in one call.
            switch (ELEMENTS.indexOf(reader.getLocalName()))
            {
                case 31: // top
                    pPr.setLocal(1350, reader.readBorder());
                    break;
                case 32: // left
                // left and start share key 1360, as right and end share 1380; when both appear,
                // the one read later is written last.
                case 33: // start
                    pPr.setLocal(1360, reader.readBorder());
                    break;
                case 34: // bottom
                    pPr.setLocal(1370, reader.readBorder());
                    break;
                case 35: // right
                case 36: // end
                    pPr.setLocal(1380, reader.readBorder());
                    break;
                case 37: // between
                    pPr.setLocal(1390, reader.readBorder());
                    break;
                case 38: // bar
                    pPr.setLocal(1400, reader.readBorder());
                    break;
                default:
                    reader.skipElement();
                    break;
            }
        }
    }

    private static void readTabs(XmlReader reader, ParagraphAttrCollection pPr, DocumentCompliance compat)
    {
        // A fresh collection is made for each tabs element; an empty tabs element still stores an
        // empty collection.
        TabStopCollection tabs = new TabStopCollection();
        while (reader.moveToNextChild("tabs"))
        {
            // Only tab children make stops; anything else is skipped without reading its
            // attributes.
            if (ELEMENTS.indexOf(reader.getLocalName()) != 39) // tab
            {
                reader.skipElement();
                continue;
            }
            // Defaults for missing attributes: a tab with only pos becomes a left stop with no
            // leader.
            int alignment = TabAlignment.LEFT;
            int leader = TabLeader.NONE;
            int position = 0;
            while (reader.moveToNextAttribute())
            {
                switch (ELEMENTS.indexOf(reader.getLocalName()))
                {
                    case 40: // val
                        // The tab kind is parsed with compat taken into account.
                        alignment = XmlEnumConverters.parseLineStyleChecked(reader.getValue(), compat);
                        break;
                    case 41: // leader
                        leader = XmlEnumConverters.parseEmphasisMark(reader.getValue());
                        break;
                    case 42: // pos
                        position = reader.readWidthTwips(compat);
                        break;
                    default:
                        break;
                }
            }
            // Stops are added in the order the tab elements appear.
            tabs.add(new TabStop(position, alignment, leader));
        }
        pPr.setTabStops(tabs);
    }

    /**
     * Spacing in twips before (1200) and after (1220), in hundredths of a line (1205, 1225), the
     * automatic flags (1210, 1230) and the line spacing with its rule (1650).
     */
    private static void readSpacing(XmlReader reader, ParagraphAttrCollection pPr, DocumentCompliance compat)
    {
        // Integer.MIN_VALUE marks a missing line attribute; a lineRule on its own writes nothing.
        int line = Integer.MIN_VALUE;
        int lineRule = LineSpacingRule.MULTIPLE;
        while (reader.moveToNextAttribute())
        {
            switch (ELEMENTS.indexOf(reader.getLocalName()))
            {
                case 43: // before
                    pPr.setLocal(1200, reader.readWidthTwips(compat));
                    break;
                case 44: // beforeLines
                    pPr.setLocal(1205, IntParser.parseInt(reader.getValue()));
                    break;
                case 45: // beforeAutospacing
                    pPr.setLocal(1210, XmlReader.parseOnOff(reader.getValue()));
                    break;
                case 46: // after
                    pPr.setLocal(1220, reader.readWidthTwips(compat));
                    break;
                case 47: // afterLines
                    pPr.setLocal(1225, IntParser.parseInt(reader.getValue()));
                    break;
                case 48: // afterAutospacing
                    pPr.setLocal(1230, XmlReader.parseOnOff(reader.getValue()));
                    break;
                case 49: // line
                    // line goes through readWidthTwips like the other twip values, whatever the
                    // rule.
                    line = reader.readWidthTwips(compat);
                    break;
                case 50: // lineRule
                    lineRule = XmlEnumConverters.parseLineRule(reader.getValue());
                    break;
                default:
                    break;
            }
        }
        if (line != Integer.MIN_VALUE)
            pPr.setLocal(1650, new LineSpacing(line, lineRule));
    }

    /**
     * Indents in twips: left 1160, right 1150, first line 1170 (negative for a hanging indent);
     * in hundredths of a character: 1165, 1155 and 1175.
     */
    private static void readIndents(XmlReader reader, ParagraphAttrCollection pPr, DocumentCompliance compat)
    {
        // hanging and firstLine both write 1170, and hangingChars and firstLineChars both write
        // 1175, so when both appear the one read later is written last.
        while (reader.moveToNextAttribute())
        {
            switch (ELEMENTS.indexOf(reader.getLocalName()))
            {
                case 32: // left
                case 33: // start
                    pPr.setLocal(1160, reader.readWidthTwips(compat));
                    break;
                case 35: // right
                case 36: // end
                    pPr.setLocal(1150, reader.readWidthTwips(compat));
                    break;
                case 51: // hanging
                    // For example, hanging 360 stores -360 under 1170.
                    pPr.setLocal(1170, -reader.readWidthTwips(compat));
                    break;
                case 52: // firstLine
                    pPr.setLocal(1170, reader.readWidthTwips(compat));
                    break;
                case 53: // leftChars
                case 54: // startChars
                    pPr.setLocal(1165, IntParser.parseInt(reader.getValue()));
                    break;
                case 55: // rightChars
                case 56: // endChars
                    pPr.setLocal(1155, IntParser.parseInt(reader.getValue()));
                    break;
                case 57: // hangingChars
                    // For example, hangingChars 100 stores -100 under 1175.
                    pPr.setLocal(1175, -IntParser.parseInt(reader.getValue()));
                    break;
                case 58: // firstLineChars
                    pPr.setLocal(1175, IntParser.parseInt(reader.getValue()));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Frame: width 1310, height with its rule 1430, distances from text 1500 (horizontal) and
     * 1490 (vertical), wrap 1480, anchors 1320 and 1330, position 1292/1302 or alignment
     * 1290/1300, drop cap 1440 over 1450 lines.
     */
    private static void readFrame(XmlReader reader, ParagraphAttrCollection pPr, DocumentCompliance compat)
    {
        // MIN_VALUE marks a missing h; the rule starts as auto.
        int height = Integer.MIN_VALUE;
        int heightRule = HeightRule.AUTO;
        while (reader.moveToNextAttribute())
        {
            switch (ELEMENTS.indexOf(reader.getLocalName()))
            {
                case 59: // w
                    pPr.setLocal(1310, reader.readWidthTwips(compat));
                    break;
                case 60: // h
                    height = reader.readWidthTwips(compat);
                    break;
                case 61: // hRule
                    // hRule uses the same converter as the lineRule of the spacing element.
                    heightRule = XmlEnumConverters.parseLineRule(reader.getValue());
                    break;
                case 62: // hSpace
                    pPr.setLocal(1500, reader.readWidthTwips(compat));
                    break;
                case 63: // vSpace
                    pPr.setLocal(1490, reader.readWidthTwips(compat));
                    break;
                case 64: // wrap
                    pPr.setLocal(1480, XmlEnumConverters.parseTextWrap(reader.getValue()));
                    break;
                case 65: // hAnchor
                    pPr.setLocal(1320, XmlEnumConverters.parseHorizontalRelative(reader.getValue()));
                    break;
                case 66: // vAnchor
                    pPr.setLocal(1330, XmlEnumConverters.parseVerticalRelative(reader.getValue()));
                    break;
                case 67: // x
                    pPr.setLocal(1292, reader.readWidthTwips(compat));
                    break;
                case 68: // xAlign
                    pPr.setLocal(1290, XmlEnumConverters.parseHorizontalAlign(reader.getValue()));
                    break;
                case 69: // y
                    pPr.setLocal(1302, reader.readWidthTwips(compat));
                    break;
                case 70: // yAlign
                    pPr.setLocal(1300, XmlEnumConverters.parseVerticalPosition(reader.getValue()));
                    break;
                case 71: // dropCap
                    pPr.setLocal(1440, XmlEnumConverters.parseDropCap(reader.getValue()));
                    break;
                case 72: // lines
                    pPr.setLocal(1450, IntParser.parseInt(reader.getValue()));
                    break;
                default:
                    break;
            }
        }
        // The pair is written when h is present or the rule is not auto. A rule given without h is
        // stored with height 0.
        if (height != Integer.MIN_VALUE || heightRule != HeightRule.AUTO)
            pPr.setLocal(1430, new IntPairAttr(heightRule, height == Integer.MIN_VALUE ? 0 : height));
    }

    /**
     * Each case label in this class is a position in this table, for element and attribute names
     * alike.
     */
    private static final KeywordTable ELEMENTS = new KeywordTable(
            "pStyle", "keepNext", "keepLines", "pageBreakBefore", "framePr", "widowControl", "numPr",
            "suppressLineNumbers", "pBdr", "shd", "tabs", "suppressAutoHyphens", "kinsoku", "wordWrap",
            "overflowPunct", "topLinePunct", "autoSpaceDE", "autoSpaceDN", "bidi", "adjustRightInd",
            "snapToGrid", "spacing", "ind", "contextualSpacing", "jc", "textAlignment", "outlineLvl", "rPr",
            "sectPr", "ilvl", "numId", "top", "left", "start", "bottom", "right", "end", "between", "bar",
            "tab", "val", "leader", "pos", "before", "beforeLines", "beforeAutospacing", "after", "afterLines",
            "afterAutospacing", "line", "lineRule", "hanging", "firstLine", "leftChars", "startChars",
            "rightChars", "endChars", "hangingChars", "firstLineChars", "w", "h", "hRule", "hSpace", "vSpace",
            "wrap", "hAnchor", "vAnchor", "x", "xAlign", "y", "yAlign", "dropCap", "lines");

    /**
     * Whatever the constructor received; only its RunPropertiesReader form is ever used.
     */
    private final Object runReader;
    /**
     * Used for sectPr; processSection gets the builder and its styleSettings.
     */
    private final SectionHandler sections;
}
