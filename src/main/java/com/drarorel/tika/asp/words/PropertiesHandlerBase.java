/*
 * Walks the children of a tcPr element and stores each recognised one in CellProperties under a
 * fixed key. read loops with moveToNextChild, looks each name up in ELEMENT_NAMES and branches on
 * its position; borders and margins go one level deeper through readBorders and readMargins, which
 * share sideKey. Unknown names go to handleElement and are skipped only when it declines, so every
 * child is consumed either way.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Reads the cell properties element (tcPr) of a table cell, of a table style or of a cell
 * revision into a CellProperties, with the keys that NodeUtils.writeCellAttributes writes. Both
 * the WordprocessingML and the WordML 2003 forms are read. A child not known here goes to
 * handleElement, where the subclasses read their revision markup; one nobody handles is skipped.
 */
abstract class PropertiesHandlerBase
{
    /**
     * @param paragraphReader the paragraph reader of the same document format, kept for the
     *                        subclasses.
     */
    protected PropertiesHandlerBase(ParagraphElementReader paragraphReader)
    {
        this.paragraphReader = paragraphReader;
    }

    protected final ParagraphElementReader paragraphReader;

    /**
     * Reads the tcPr element the builder's reader stands on. With formatting ignored (document
     * mode loading) the element is skipped.
     */
    final void read(XmlDocumentReaderBase builder, CellProperties props) throws Exception
    {
        // The reader must stand on the tcPr start element when read is called.
        XmlReader reader = builder.getNodeBuilder();
        // finishElement consumes the whole element, so the caller's loop goes on after it as if it
        // had been read.
        if (builder.getLoadOptions().hasDocumentMode())
        {
            reader.finishElement();
            return;
        }

        // Passed on to the width reads of tcW and tcMar.
        DocumentCompliance compliance = builder.getImportSettings();
        // The element's own name bounds the child loop: moveToNextChild stops at the end of that
        // element.
        String localName = reader.getLocalName();
        while (reader.moveToNextChild(localName))
        {
            String name = reader.getLocalName();
            // An unknown name gives a negative index and falls to default, as do the side names at
            // 16 and above, which have no case here.
            switch (ELEMENT_NAMES.indexOf(name))
            {
                case 0:
                    // cnfStyle is derived from the table style and not kept.
                    reader.finishElement();
                    break;
                case 1:
                    // tcW, the preferred cell width, goes under key 3020; gridSpan below under
                    // 3900.
                    props.setLocal(3020, reader.readPreferredWidth(compliance));
                    break;
                case 2:
                    props.setLocal(3900, reader.readIntValue());
                    break;
                case 3:
                // hMerge and hmerge are two spellings read alike into key 3040, as vMerge and
                // vmerge are into 3030.
                case 4:
                    props.setLocal(3040, readMerge(reader));
                    break;
                case 5:
                case 6:
                    props.setLocal(3030, readMerge(reader));
                    break;
                case 7:
                    readBorders(reader, props);
                    break;
                case 8:
                    props.setLocal(3170, reader.readShading());
                    break;
                case 9:
                    // Text wraps by default; the stored flag is the inverse of noWrap.
                    props.setLocal(3180, !reader.readOnOffValue());
                    break;
                case 10:
                    readMargins(reader, props, compliance);
                    break;
                case 11:
                // textDirection and textFlow both give key 3050 through the same parser.
                case 12:
                    props.setLocal(3050, NodeUtils.parseTextDirection(reader.getAttribute("val", null)));
                    break;
                case 13:
                    props.setLocal(3190, reader.readOnOffValue());
                    break;
                case 14:
                    props.setLocal(3060, AlignmentParser.parseVerticalAlignment(reader.getAttribute("val", null)));
                    break;
                case 15:
                    props.setLocal(3220, reader.readOnOffValue());
                    break;
                default:
                    // Only a child that handleElement refuses is skipped; one it accepts must
                    // already have been consumed by it.
                    if (!handleElement(name, builder, props))
                        reader.skip();
                    break;
            }
        }
    }

    /**
     * Reads a child of tcPr that the base does not know. Returns false when the child is not
     * handled, so the base skips it.
     */
    protected abstract boolean handleElement(String localName, XmlDocumentReaderBase builder, CellProperties props)
            throws Exception;

    /**
     * A merge element without a val continues the merge.
     */
    private static int readMerge(XmlReader reader)
    {
        // A bare merge element yields CellMerge.PREVIOUS; one with a val goes through
        // parseNumberRestart.
        String value = reader.getAttribute("val", null);
        return value == null ? CellMerge.PREVIOUS : AlignmentParser.parseNumberRestart(value);
    }

    private static void readBorders(XmlReader reader, CellProperties props)
    {
        // Each tcBorders child is one side: top 3110, left or start 3120, bottom 3130, right or
        // end 3140, insideH 3200, insideV 3210, tl2br 3160, tr2bl 3150. A side giving key 0 is
        // skipped so the reader stays in step.
        while (reader.moveToNextChild("tcBorders"))
        {
            int key = sideKey(reader.getLocalName(), true);
            if (key != 0)
                props.setLocal(key, reader.readBorder());
            else
                reader.skip();
        }
    }

    private static void readMargins(XmlReader reader, CellProperties props, DocumentCompliance compliance)
    {
        // Margins use the other keys: top 3070, left or start 3090, bottom 3080, right or end
        // 3100; inside and diagonal names give 0 and are skipped.
        while (reader.moveToNextChild("tcMar"))
        {
            int key = sideKey(reader.getLocalName(), false);
            if (key != 0)
                props.setLocal(key, reader.readWidthValue(compliance));
            else
                reader.skip();
        }
    }

    /**
     * The key of a border (borders true) or margin side; 0 for a name that is not one.
     */
    private static int sideKey(String name, boolean borders)
    {
        // Sharing ELEMENT_NAMES means a tcPr-level name such as shd met inside tcBorders falls to
        // default and returns 0.
        switch (ELEMENT_NAMES.indexOf(name))
        {
            case 16:
                return borders ? 3110 : 3070;
            case 17:
            case 18:
                return borders ? 3120 : 3090;
            case 19:
                return borders ? 3130 : 3080;
            case 20:
            case 21:
                return borders ? 3140 : 3100;
            case 22:
                return borders ? 3200 : 0;
            case 23:
                return borders ? 3210 : 0;
            case 24:
                return borders ? 3160 : 0;
            case 25:
                return borders ? 3150 : 0;
            default:
                return 0;
        }
    }

    /**
     * Positions in this table are the case labels above.
     */
    private static final KeywordTable ELEMENT_NAMES = new KeywordTable("cnfStyle", "tcW", "gridSpan",
            "hMerge", "hmerge", "vMerge", "vmerge", "tcBorders", "shd", "noWrap", "tcMar",
            "textDirection", "textFlow", "tcFitText", "vAlign", "hideMark",
            "top", "left", "start", "bottom", "right", "end", "insideH", "insideV", "tl2br", "tr2bl");
}
