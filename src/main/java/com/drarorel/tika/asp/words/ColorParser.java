/*
 * Reads DrawingML text markup from the reader's XmlReader into the document model, one element per
 * method, each entered with the cursor on its element. Each method first walks the attributes with
 * moveToNextAttribute and calls moveToElement. It then loops over the children with
 * moveToNextChild on the element's own name until that element ends, dispatching on the local
 * name. parse(reader) reaches parse(reader, body, endTag), which sends paragraphs to
 * readParagraph, runs and fields to readRun, run properties to readTextBody, list styles to
 * parseGeometry and body properties to parseLayout. Unkept children are skipped with skipElement;
 * unknown children of bodies, paragraphs, runs and list styles go to unexpectedAttributeError.
 */
package com.drarorel.tika.asp.words;

/**
 * Reader of DrawingML text: a text body (a:bodyPr, a:lstStyle and the paragraphs a:p with their
 * runs a:r, breaks a:br and fields a:fld), body properties, list styles and run properties.
 * <p>
 * Codes kept for the enumerations: text alignment (algn) l 0, ctr 1, r 2, just 3, justLow 4,
 * dist 5, thaiDist 6; underline (u) none 0, words 1, sng 2, dbl 3, heavy 4 and the other
 * ST_TextUnderlineType values in schema order; text anchoring (anchor) t 0, ctr 1, b 2, just 3,
 * dist 4; vertical text (vert) horz 0, vert 1, vert270 2, wordArtVert 3, eaVert 4, mongolianVert 5,
 * wordArtVertRtl 6; wrap square 0, none 1. Font sizes are kept in points, lengths in EMU.
 */
final class ColorParser extends ShapeXmlHelper
{
    private ColorParser()
    {
    }

    /**
     * The text of a shape (wps:txSp): its text body (txBody) and the transform of the text
     * rectangle (xfrm).
     */
    static TextFormat parse(AbstractDocumentReader reader) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        // The loop stops at the end of whatever element the cursor is on, so the caller's element
        // name is not fixed here.
        String tag = xml.getLocalName();
        TextFormat text = new TextFormat();
        while (xml.moveToNextChild(tag))
        {
            switch (xml.getLocalName())
            {
                case "txBody":
                    // The text body is read into the TextFormat's getParaProps container and ends
                    // at txBody.
                    parse(reader, text.getParaProps(), "txBody");
                    break;
                case "xfrm":
                    // The transform is read with the reader's import settings and stored through
                    // setRunProps.
                    text.setRunProps(XfrmParser.parseTransform(xml, reader.getImportSettings()));
                    break;
                default:
                    // useSpRect and the extensions are not kept.
                    xml.skipElement();
                    break;
            }
        }
        return text;
    }

    /**
     * Reads the children of the element named endTag into body: its body properties, list style
     * and paragraphs.
     */
    static void parse(AbstractDocumentReader reader, ElementContainer body, String endTag) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        // endTag comes from the caller, so the same loop serves any element whose content is a
        // text body.
        while (xml.moveToNextChild(endTag))
        {
            switch (xml.getLocalName())
            {
                case "p":
                    body.appendChild(readParagraph(reader));
                    break;
                case "lstStyle":
                    // lstStyle goes to parseGeometry with the body's getCharProperties set; bodyPr
                    // below goes to parseLayout.
                    parseGeometry(reader, body.getCharProperties());
                    break;
                case "bodyPr":
                    parseLayout(reader, body.getSectionProperties(), reader.getImportSettings());
                    break;
                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
    }

    /** a:p: the paragraph properties, the runs, breaks and fields, and the end of paragraph run properties. */
    static ShapeGroup readParagraph(AbstractDocumentReader reader) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        ShapeGroup paragraph = new ShapeGroup();
        // The loop ends at the paragraph's own end tag, and children are added in document order.
        while (xml.moveToNextChild("p"))
        {
            switch (xml.getLocalName())
            {
                case "pPr":
                    readParagraphProperties(reader, paragraph.getProperties());
                    break;
                case "r":
                case "fld":
                {
                    TextRun run = readRun(reader);
                    // markBreakBefore looks at the last child already in the paragraph, so it must
                    // run before addChild; afterwards the last child would be the run itself.
                    markBreakBefore(paragraph, run);
                    paragraph.addChild(run);
                    break;
                }
                case "br":
                {
                    // The break becomes a child at once; its rPr, if any, fills its own
                    // getEffects, and no other child is allowed inside br.
                    TextRun lineBreak = new TextRun();
                    paragraph.addChild(lineBreak);
                    while (xml.moveToNextChild("br"))
                    {
                        if ("rPr".equals(xml.getLocalName()))
                            readTextBody(lineBreak.getEffects(), reader);
                        else
                            unexpectedAttributeError(xml);
                    }
                    // The text is set after the children are read; markBreakBefore later compares
                    // against this text.
                    lineBreak.setText(ControlChar.LINE_BREAK);
                    // The run before the break records it as its trailing char type.
                    if (paragraph.getChildren().size() > 1)
                        paragraph.getChildren().get(paragraph.getChildren().size() - 2).getEffects().setTrailingCharType(ControlChar.LINE_BREAK_CHAR);
                    break;
                }
                case "endParaRPr":
                    // endParaRPr fills the paragraph's own getEffects, separate from any run.
                    readTextBody(paragraph.getEffects(), reader);
                    break;
                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
        return paragraph;
    }

    /** A run that follows a line break records it as its leading char type. */
    private static void markBreakBefore(ShapeGroup paragraph, TextRun run)
    {
        // A run that opens the paragraph has no predecessor and is left unmarked.
        if (paragraph.getChildren().size() == 0)
            return;
        ShapeNode previous = paragraph.getChildren().get(paragraph.getChildren().size() - 1);
        // A preceding break is recognised by its text equalling ControlChar.LINE_BREAK, as the br
        // case sets it.
        if (previous instanceof TextRun && ControlChar.LINE_BREAK.equals(((TextRun) previous).getText()))
            run.getEffects().setLeadingCharType(ControlChar.LINE_BREAK_CHAR);
    }

    /** a:r or a:fld: the run properties and the text (a field shows its current result). */
    private static TextRun readRun(AbstractDocumentReader reader) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        // The element name is r or fld, so one loop reads both and ends at the right tag.
        String tag = xml.getLocalName();
        TextRun run = new TextRun();
        StringBuilder text = new StringBuilder();
        while (xml.moveToNextChild(tag))
        {
            switch (xml.getLocalName())
            {
                case "rPr":
                    readTextBody(run.getEffects(), reader);
                    break;
                case "t":
                    // Several t elements are joined in order; a run with none gets empty text.
                    text.append(xml.readElementText());
                    break;
                case "pPr":
                    // A field may carry paragraph properties; they belong to its paragraph.
                    xml.skipElement();
                    break;
                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
        run.setText(text.toString());
        return run;
    }

    /**
     * Paragraph properties (pPr, defPPr, lvlNpPr): algn, lvl, marL, indent and rtl, the space
     * before in points, and the default run properties (defRPr).
     */
    private static void readParagraphProperties(AbstractDocumentReader reader, ParagraphProperties properties)
            throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        // Attributes are read first, and moveToElement then returns the cursor to the element so
        // its children can be walked.
        String tag = xml.getLocalName();
        while (xml.moveToNextAttribute())
        {
            String value = xml.getValue();
            switch (xml.getLocalName())
            {
                case "algn":
                    // Codes are positions in ALIGNMENTS: "ctr" gives 1, and an unknown value gives
                    // 0, the same as "l".
                    properties.setAlignment(indexOf(ALIGNMENTS, value, 0));
                    break;
                case "lvl":
                    // A value that is not an integer falls back to 0; an absent attribute leaves
                    // the property untouched.
                    properties.setLevel(parseInt(value, 0));
                    break;
                case "marL":
                    properties.setLeftMargin(parseInt(value, 0));
                    break;
                case "indent":
                    properties.setIndentFirst(parseInt(value, 0));
                    break;
                case "rtl":
                    properties.setRtl(parseBoolean(value));
                    break;
                default:
                    // defTabSz, fontAlgn, latinLnBrk and the other layout attributes are not kept.
                    break;
            }
        }
        xml.moveToElement();

        while (xml.moveToNextChild(tag))
        {
            switch (xml.getLocalName())
            {
                case "defRPr":
                    // defRPr is read as run properties into getTabList.
                    readTextBody(properties.getTabList(), reader);
                    break;
                case "spcBef":
                    // Only spcPts is read; spcPct and anything else inside spcBef are skipped.
                    while (xml.moveToNextChild("spcBef"))
                    {
                        if ("spcPts".equals(xml.getLocalName()))
                            properties.setSpaceBefore(xml.getIntAttribute("val", 0) / 100);
                        xml.skipElement();
                    }
                    break;
                case "extLst":
                    // The extension list is read by DrawingElementReader and kept as a whole.
                    properties.setExtensions(DrawingElementReader.read(reader));
                    break;
                default:
                    // Line spacing, space after, bullets and tab stops are not kept.
                    xml.skipElement();
                    break;
            }
        }
    }

    /**
     * Run properties (rPr, defRPr, endParaRPr) into properties: bold, italic, size (sz, in
     * hundredths of a point), underline, character spacing, kerning, caps and baseline, the latin
     * and East Asian typefaces, the fill, the outline (ln), the effects and the extensions.
     */
    static void readTextBody(RunProperties properties, AbstractDocumentReader reader) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        String tag = xml.getLocalName();
        while (xml.moveToNextAttribute())
        {
            String value = xml.getValue();
            switch (xml.getLocalName())
            {
                case "b":
                    properties.setBold(parseBoolean(value));
                    break;
                case "i":
                    properties.setItalic(parseBoolean(value));
                    break;
                case "sz":
                    // sz is in hundredths of a point and is divided as a double, so 1150 gives
                    // 11.5 and an unparseable value gives 10.0; it is stored through setScale.
                    properties.setScale(parseInt(value, 1000) / 100.0);
                    break;
                case "u":
                    // Codes are positions in UNDERLINES: "sng" gives 2, and an unknown value gives
                    // 0, as "none" does.
                    properties.setUnderline(indexOf(UNDERLINES, value, 0));
                    break;
                case "spc":
                    properties.setSpacing(parseInt(value, 0));
                    break;
                case "kern":
                    properties.setKerning(parseInt(value, 0));
                    break;
                case "cap":
                    // Both flags are set from the one cap value: "all" sets caps only, "small"
                    // sets small caps only, and "none" or anything else clears both.
                    properties.setCaps("all".equals(value));
                    properties.setSmallCaps("small".equals(value));
                    break;
                case "baseline":
                    properties.setPosition(parseInt(value, 0));
                    break;
                default:
                    // lang, altLang, dirty, err and the other attributes are not kept.
                    break;
            }
        }
        xml.moveToElement();

        while (xml.moveToNextChild(tag))
        {
            switch (xml.getLocalName())
            {
                case "latin":
                    properties.setFont(readTypeface(xml));
                    break;
                case "ea":
                    properties.setEastAsiaFont(readTypeface(xml));
                    break;
                case "noFill":
                case "solidFill":
                case "gradFill":
                case "blipFill":
                case "pattFill":
                case "grpFill":
                    // All six fill elements go to FillParser.parseFill with the cursor still on
                    // the fill element.
                    properties.setFill(FillParser.parseFill(reader));
                    break;
                case "ln":
                    // The outline is stored through setEffects and the effect list through
                    // setStyleLink; the last argument of parseEffectList is false for effectLst
                    // and true for effectDag.
                    properties.setEffects(LineStyleParser.parseLine(reader));
                    break;
                case "effectLst":
                    properties.setStyleLink(EffectParser.parseEffectList(reader, false, false));
                    break;
                case "effectDag":
                    properties.setStyleLink(EffectParser.parseEffectList(reader, false, true));
                    break;
                case "extLst":
                    properties.setExtensions(DrawingElementReader.read(reader));
                    break;
                default:
                    // Complex script and symbol fonts, highlight and hyperlinks are not kept.
                    xml.skipElement();
                    break;
            }
        }
    }

    private static TextStyle readTypeface(XmlReader xml)
    {
        TextStyle face = new TextStyle();
        // A missing typeface attribute gives an empty name rather than null; panose, pitchFamily
        // and charset are not read.
        face.setFontName(xml.getAttribute("typeface", ""));
        // skipElement moves past the element, so the caller's child loop continues with the next
        // sibling.
        xml.skipElement();
        return face;
    }

    /**
     * Body properties (bodyPr): rotation, wrapping, insets, vertical text, columns, anchoring,
     * upright text and WordArt, then autofit, the 3D scene and shape, and the extensions.
     */
    static void readTable(AbstractDocumentReader reader, SectionProperties properties, DocumentCompliance compliance)
            throws Exception
    {
        // readTable and parseLayout read the same attributes and children into the same setters
        // and differ only in the target type, so a change to one needs the same change in the
        // other.
        XmlReader xml = reader.getNodeBuilder();
        String tag = xml.getLocalName();
        while (xml.moveToNextAttribute())
        {
            String value = xml.getValue();
            switch (xml.getLocalName())
            {
                case "rot":
                    // rot is parsed as an int and turned into an Angle by Angle.fromAngle before
                    // setPreferredWidth stores it.
                    properties.setPreferredWidth(Angle.fromAngle(parseInt(value, 0)));
                    break;
                case "wrap":
                    // Only "none" gives 1; "square" and any other value give 0.
                    properties.setLevel("none".equals(value) ? 1 : 0);
                    break;
                case "lIns":
                    // The inset defaults apply only to a value that is present but unparseable; an
                    // absent inset leaves the property as it was.
                    properties.setHangingIndent(parseInt(value, 91440));
                    break;
                case "tIns":
                    properties.setLeftIndent(parseInt(value, 45720));
                    break;
                case "rIns":
                    properties.setFirstLineIndent(parseInt(value, 91440));
                    break;
                case "bIns":
                    properties.setRightIndent(parseInt(value, 45720));
                    break;
                case "vert":
                    // vert codes are positions in VERTICAL_TYPES, and an unknown value gives 0, as
                    // horz does.
                    properties.setStyleId(indexOf(VERTICAL_TYPES, value, 0));
                    break;
                case "numCol":
                    // numCol falls back to 1 on an unparseable value.
                    properties.setColumnNumber(parseInt(value, 1));
                    break;
                case "rtlCol":
                    properties.setRightToLeft(parseBoolean(value));
                    break;
                case "upright":
                    properties.setPageBreakBefore(parseBoolean(value));
                    break;
                case "fromWordArt":
                    properties.setLocked(parseBoolean(value));
                    break;
                case "anchor":
                    // anchor codes are positions in ANCHORS: "b" gives 2, and an unknown value
                    // gives 0.
                    properties.setOutlineLevel(indexOf(ANCHORS, value, 0));
                    break;
                default:
                    // spcCol, anchorCtr, the overflow modes and the rest are not kept.
                    break;
            }
        }
        xml.moveToElement();

        while (xml.moveToNextChild(tag))
        {
            switch (xml.getLocalName())
            {
                // spAutoFit turns autofit on while noAutofit and normAutofit both turn it off; the
                // scaling attributes of normAutofit are skipped with the element.
                case "spAutoFit":
                    properties.setAutoFit(true);
                    xml.skipElement();
                    break;
                case "noAutofit":
                case "normAutofit":
                    properties.setAutoFit(false);
                    xml.skipElement();
                    break;
                case "scene3d":
                    properties.setStyle(Scene3DReader.parseScene3d(reader, compliance));
                    break;
                case "sp3d":
                    properties.setNumbering(Scene3DReader.parseShape3d(reader, compliance));
                    break;
                case "extLst":
                    properties.setExtensions(DrawingElementReader.read(reader));
                    break;
                default:
                    // Preset text warps and flat text are not kept.
                    xml.skipElement();
                    break;
            }
        }
    }

    /**
     * Body properties (bodyPr) of a text body or of a theme's text defaults, with the same
     * attributes and children as readTable reads.
     */
    static void parseLayout(AbstractDocumentReader reader, VheaTable properties, DocumentCompliance compliance)
            throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        String tag = xml.getLocalName();
        while (xml.moveToNextAttribute())
        {
            String value = xml.getValue();
            switch (xml.getLocalName())
            {
                case "rot":
                    properties.setPreferredWidth(Angle.fromAngle(parseInt(value, 0)));
                    break;
                case "wrap":
                    // The same mapping as in readTable: only "none" gives 1.
                    properties.setLevel("none".equals(value) ? 1 : 0);
                    break;
                case "lIns":
                    properties.setHangingIndent(parseInt(value, 91440));
                    break;
                case "tIns":
                    properties.setLeftIndent(parseInt(value, 45720));
                    break;
                case "rIns":
                    properties.setFirstLineIndent(parseInt(value, 91440));
                    break;
                case "bIns":
                    properties.setRightIndent(parseInt(value, 45720));
                    break;
                case "vert":
                    properties.setStyleId(indexOf(VERTICAL_TYPES, value, 0));
                    break;
                case "numCol":
                    properties.setColumnNumber(parseInt(value, 1));
                    break;
                case "rtlCol":
                    properties.setRightToLeft(parseBoolean(value));
                    break;
                case "upright":
                    properties.setPageBreakBefore(parseBoolean(value));
                    break;
                case "fromWordArt":
                    properties.setLocked(parseBoolean(value));
                    break;
                case "anchor":
                    properties.setOutlineLevel(indexOf(ANCHORS, value, 0));
                    break;
                default:
                    break;
            }
        }
        xml.moveToElement();

        // Preset warps, flat text and other children are skipped here, as in readTable.
        while (xml.moveToNextChild(tag))
        {
            switch (xml.getLocalName())
            {
                case "spAutoFit":
                    properties.setAutoFit(true);
                    xml.skipElement();
                    break;
                case "noAutofit":
                case "normAutofit":
                    properties.setAutoFit(false);
                    xml.skipElement();
                    break;
                case "scene3d":
                    properties.setStyle(Scene3DReader.parseScene3d(reader, compliance));
                    break;
                case "sp3d":
                    properties.setNumbering(Scene3DReader.parseShape3d(reader, compliance));
                    break;
                case "extLst":
                    properties.setExtensions(DrawingElementReader.read(reader));
                    break;
                default:
                    xml.skipElement();
                    break;
            }
        }
    }

    /**
     * A list style (lstStyle): the default paragraph properties (defPPr, level 0) and those of the
     * levels 1 to 9 (lvl1pPr to lvl9pPr).
     */
    static void parseGeometry(AbstractDocumentReader reader, BorderSet levels) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        String tag = xml.getLocalName();
        while (xml.moveToNextChild(tag))
        {
            String name = xml.getLocalName();
            // level starts at -1, so names that are neither defPPr nor lvlNpPr fail the range
            // check.
            int level = -1;
            if ("defPPr".equals(name))
                level = 0;
            else if (name.length() == 7 && name.startsWith("lvl") && name.endsWith("pPr"))
                level = name.charAt(3) - '0';

            if (level >= 0 && level <= 9)
                readParagraphProperties(reader, levels.getEdge(level));
            else if ("extLst".equals(name))
                xml.skipElement();
            else
                unexpectedAttributeError(xml);
        }
    }

    /**
     * The search is linear and case-sensitive; the first equal name wins, and a null value matches
     * nothing and gives defaultValue.
     */
    private static int indexOf(String[] names, String value, int defaultValue)
    {
        for (int i = 0; i < names.length; i++)
        {
            if (names[i].equals(value))
                return i;
        }
        return defaultValue;
    }

    private static int parseInt(String value, int defaultValue)
    {
        try
        {
            // trim allows surrounding spaces, so " 12 " gives 12. "12.5", an empty string or null
            // gives defaultValue, since NumberFormatException and the NullPointerException from
            // trim are both RuntimeExceptions.
            return Integer.parseInt(value.trim());
        }
        catch (RuntimeException e)
        {
            return defaultValue;
        }
    }

    private static boolean parseBoolean(String value)
    {
        // The test is case-sensitive: "1", "true" and "on" are true; "True", "0", "off" and null
        // are false.
        return "1".equals(value) || "true".equals(value) || "on".equals(value);
    }

    /**
     * An element's position in each array is the code stored for that value, so the order must
     * stay as it is and new values go at the end.
     */
    private static final String[] ALIGNMENTS = {"l", "ctr", "r", "just", "justLow", "dist", "thaiDist"};

    private static final String[] UNDERLINES = {"none", "words", "sng", "dbl", "heavy", "dotted", "dottedHeavy",
            "dash", "dashHeavy", "dashLong", "dashLongHeavy", "dotDash", "dotDashHeavy", "dotDotDash",
            "dotDotDashHeavy", "wavy", "wavyHeavy", "wavyDbl"};

    private static final String[] ANCHORS = {"t", "ctr", "b", "just", "dist"};

    private static final String[] VERTICAL_TYPES = {"horz", "vert", "vert270", "wordArtVert", "eaVert",
            "mongolianVert", "wordArtVertRtl"};
}
