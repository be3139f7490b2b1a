/*
 * Turns a section-properties element into SectionFormat attributes by moving one XmlReader forward
 * through the markup. processSection first scans the element's own attributes, then visits each
 * child and dispatches on the child's position in TAG_NAMES. indexOf camel-cases hyphenated names
 * before that lookup, and lookup strips hyphens and case from values, so both spellings reach the
 * same case and the same code. Each read helper consumes its element's attributes, and for
 * pgBorders and cols its children too, before returning, so the outer loop resumes on the next
 * sibling. Names nothing recognises produce a reader warning rather than an exception, and
 * children outside the table go to parseHeaderElement.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.Locale;

/**
 * Reads a section properties element (sectPr) into a SectionFormat: page size and margins, paper
 * trays, page borders, line and page numbering, columns, vertical alignment, text flow, the
 * document grid and the section flags. Children that depend on the file format (header and footer
 * references, note properties, revisions) go to {@link #parseHeaderElement}. Both the
 * WordprocessingML spellings ("nextPage") and the hyphenated WordML 2003 ones ("next-page") of the
 * values are accepted.
 */
abstract class SectionHandler
{
    /**
     * Reads the sectPr element the builder's reader stands on. Its rsidSect attribute is read only
     * from a WordprocessingML package; otherwise only the children are parsed.
     */
    final void processSection(XmlDocumentReaderBase builder, SectionFormat sectionProps) throws Exception
    {
        // The same reader is handed to every helper below and each one advances it, so the calls
        // happen in document order.
        XmlReader reader = builder.getNodeBuilder();
        // The compliance setting is passed to every readTwipsAsInt call, so all lengths in the
        // element are read under the same settings.
        DocumentCompliance compliance = builder.getImportSettings();
        // Both flags are taken before any child is read, so parseHeaderElement sees the state on
        // entry, not what this call adds.
        boolean hasProps = sectionProps.getCount() > 0;
        // currentSection returns null when no Section encloses the builder's current composite,
        // and hasHeaders is then false.
        Section section = currentSection(builder);
        boolean hasHeaders = section != null && section.getHeadersFooters().getCount() > 0;

        // Attributes of sectPr itself are scanned only when the builder reports it is inside a
        // field; otherwise no attribute of sectPr is read.
        if (builder.isInsideField())
        {
            while (reader.moveToNextAttribute())
            {
                // Only index 0, rsidSect, is recognised here, and other attributes are skipped
                // without the warning the helpers give.
                if (indexOf(reader.getLocalName()) == 0)
                {
                    int value = SdtLockMode.parseHex(reader.getValue());
                    // An unparsable value leaves the attribute unset.
                    if (value != Integer.MIN_VALUE)
                        sectionProps.set(2250, value);
                }
            }
        }

        // The loop runs once per child of sectPr, so each case must leave the reader ready for the
        // next sibling.
        while (reader.moveToNextChild("sectPr"))
        {
            switch (indexOf(reader.getLocalName()))
            {
                case 1:
                    // For example val="odd-page" normalises to "oddpage" and stores ODD_PAGE,
                    // while an absent or unknown value stores NEW_PAGE rather than leaving the
                    // attribute unset.
                    sectionProps.setSectionStart(lookup(reader.getAttribute("val", null), SECTION_STARTS, SectionStart.NEW_PAGE));
                    break;
                case 2:
                    readPageSize(reader, sectionProps, compliance);
                    break;
                case 3:
                    readPageMargins(reader, sectionProps, compliance);
                    break;
                case 4:
                    readPaperSource(reader, sectionProps);
                    break;
                case 5:
                    readPageBorders(reader, sectionProps);
                    break;
                case 6:
                    readLineNumbering(reader, sectionProps, compliance);
                    break;
                case 7:
                    // The builder is passed here only so that the warning for an unknown attribute
                    // can depend on isInsideField.
                    readPageNumbering(builder, reader, sectionProps);
                    break;
                case 8:
                    readColumns(reader, sectionProps, compliance);
                    break;
                case 9:
                    // The stored flag holds the inverse of formProt.
                    sectionProps.setProtectedFlag(!reader.readOnOffValue());
                    break;
                case 10:
                    // Both "both" and "justify" give 2, and an unknown value gives 0, the same
                    // code as top.
                    sectionProps.set(2340, lookup(reader.getAttribute("val", null), VERTICAL_ALIGNMENTS, 0));
                    break;
                case 11:
                    sectionProps.set(2100, reader.readOnOffValue());
                    break;
                case 12:
                    sectionProps.setDifferentFirstPageHeaderFooter(reader.readOnOffValue());
                    break;
                // textDirection and textFlow set the same attribute, so the one read last wins.
                case 13:
                case 14:
                    // For example val="tb-rl" normalises to "tbrl" and stores DOWNWARD; an unknown
                    // value stores HORIZONTAL and still overwrites an earlier textDirection or
                    // textFlow.
                    sectionProps.set(2440, lookup(reader.getAttribute("val", null), TEXT_FLOWS, TextOrientation.HORIZONTAL));
                    break;
                case 15:
                    sectionProps.set(2450, reader.readOnOffValue());
                    break;
                case 16:
                    sectionProps.set(2410, reader.readOnOffValue());
                    break;
                case 17:
                    readDocumentGrid(reader, sectionProps);
                    break;
                case 18:
                {
                    // Only a positive count is stored.
                    int value = reader.readIntValue();
                    // Zero or a negative count leaves any earlier value in place.
                    if (value > 0)
                        sectionProps.set(2540, value);
                    break;
                }
                default:
                    // Other children go to the subclass together with the flags taken on entry.
                    parseHeaderElement(reader.getLocalName(), builder, sectionProps, hasProps, hasHeaders);
                    break;
            }
        }
    }

    /**
     * Reads a child of sectPr that depends on the file format, such as a header reference.
     *
     * @param hasProps whether the section format held attributes before this element was read
     * @param hasHeaders whether the section had headers or footers before this element was read
     */
    protected abstract void parseHeaderElement(String localName, XmlDocumentReaderBase builder, SectionFormat sectionProps,
            boolean hasProps, boolean hasHeaders) throws Exception;

    /** The section the builder is filling: the current composite or its nearest section ancestor. */
    private static Section currentSection(XmlDocumentReaderBase builder)
    {
        // Walks up from the composite being built; the cast below cannot fail because the loop
        // stops only on null or a Section.
        Node node = builder.getCurrentComposite();
        while (node != null && !(node instanceof Section))
            node = node.getParentNode();
        return (Section) node;
    }

    /**
     * Reads the attributes of pgSz; width and height go through readTwipsAsInt, while orient and
     * code do not.
     */
    private static void readPageSize(XmlReader reader, SectionFormat sectionProps, DocumentCompliance compliance)
    {
        while (reader.moveToNextAttribute())
        {
            switch (indexOf(reader.getLocalName()))
            {
                case 19:
                    sectionProps.set(2260, reader.readTwipsAsInt(compliance));
                    break;
                case 20:
                    sectionProps.set(2270, reader.readTwipsAsInt(compliance));
                    break;
                case 21:
                    // Only "landscape" gives LANDSCAPE; any other text, such as "sideways", stores
                    // PORTRAIT rather than leaving the attribute unset.
                    sectionProps.set(2210, lookup(reader.getValue(), ORIENTATIONS, Orientation.PORTRAIT));
                    break;
                case 22:
                    // The paper code is a plain number, not a measure.
                    sectionProps.set(2090, reader.getIntValue());
                    break;
                default:
                    warnUnknown(reader, reader.getLocalName());
                    break;
            }
        }
    }

    /**
     * Reads the attributes of pgMar, one length per side, header, footer or gutter.
     */
    private static void readPageMargins(XmlReader reader, SectionFormat sectionProps, DocumentCompliance compliance)
    {
        while (reader.moveToNextAttribute())
        {
            // marginKey maps the keyword index to an attribute key, so supporting another margin
            // needs both a TAG_NAMES entry and a case there.
            int key = marginKey(indexOf(reader.getLocalName()));
            // 0 marks a name that is not a margin; no key returned by marginKey is 0.
            if (key == 0)
                warnUnknown(reader, reader.getLocalName());
            else
                sectionProps.set(key, reader.readTwipsAsInt(compliance));
        }
    }

    /** The attribute of a pgMar attribute's keyword index, or 0 for none. */
    private static int marginKey(int index)
    {
        // The side indices 23 to 26 are shared with the pgBorders children, so reordering
        // TAG_NAMES changes both readers.
        switch (index)
        {
            case 23: return 2300; // top
            case 24: return 2290; // right
            case 25: return 2310; // bottom
            case 26: return 2280; // left
            case 27: return 2320; // header
            case 28: return 2330; // footer
            case 29: return 2312; // gutter
            default: return 0;
        }
    }

    /**
     * Reads the tray attributes of paperSrc; any attribute other than first and other warns with
     * its name.
     */
    private static void readPaperSource(XmlReader reader, SectionFormat sectionProps)
    {
        while (reader.moveToNextAttribute())
        {
            switch (indexOf(reader.getLocalName()))
            {
                // The trays are plain numbers.
                case 30:
                    sectionProps.set(2070, reader.getIntValue());
                    break;
                case 31:
                    sectionProps.set(2080, reader.getIntValue());
                    break;
                default:
                    warnUnknown(reader, reader.getLocalName());
                    break;
            }
        }
    }

    /**
     * Reads the attributes of pgBorders first, then its side children.
     */
    private static void readPageBorders(XmlReader reader, SectionFormat sectionProps)
    {
        while (reader.moveToNextAttribute())
        {
            switch (indexOf(reader.getLocalName()))
            {
                case 32:
                    // front puts the borders in front of the text, back behind it.
                    switch (normalize(reader.getValue()))
                    {
                        case "front":
                            sectionProps.set(2230, true);
                            break;
                        case "back":
                            sectionProps.set(2230, false);
                            break;
                        default:
                            warnUnknown(reader, reader.getValue());
                            break;
                    }
                    break;
                case 33:
                    // For example "not-first-page" normalises to "notfirstpage" and gives 2;
                    // unknown text gives 0, the same code as allpages.
                    sectionProps.set(2220, lookup(reader.getValue(), BORDER_DISPLAYS, 0));
                    break;
                case 34:
                    // An unknown value gives 0, the same code as "text".
                    sectionProps.setBorderDistanceFrom(lookup(reader.getValue(), BORDER_OFFSETS, 0));
                    break;
                default:
                    warnUnknown(reader, reader.getLocalName());
                    break;
            }
        }

        // Each side child is read as a border; because only the indices 23 to 26 have cases,
        // header, footer or gutter children fall to the warning.
        while (reader.moveToNextChild("pgBorders"))
        {
            switch (indexOf(reader.getLocalName()))
            {
                // The sides use the pgMar keywords.
                case 23:
                    sectionProps.set(2130, reader.readBorder());
                    break;
                case 24:
                    sectionProps.set(2160, reader.readBorder());
                    break;
                case 25:
                    sectionProps.set(2150, reader.readBorder());
                    break;
                case 26:
                    sectionProps.set(2140, reader.readBorder());
                    break;
                default:
                    warnUnknown(reader, reader.getLocalName());
                    break;
            }
        }
    }

    /**
     * Reads lnNumType; countBy and start are plain numbers, while distance goes through
     * readTwipsAsInt.
     */
    private static void readLineNumbering(XmlReader reader, SectionFormat sectionProps, DocumentCompliance compliance)
    {
        while (reader.moveToNextAttribute())
        {
            switch (indexOf(reader.getLocalName()))
            {
                case 35:
                    // countBy is stored as given, including 0.
                    sectionProps.set(2120, reader.getIntValue());
                    break;
                case 36:
                    // The stored start is one higher: start="0" is kept as 1.
                    sectionProps.set(2180, reader.getIntValue() + 1);
                    break;
                case 37:
                    sectionProps.set(2400, reader.readTwipsAsInt(compliance));
                    break;
                case 38:
                    // An unknown restart value, like an absent one, gives RESTART_PAGE.
                    sectionProps.set(2110, lookup(reader.getValue(), LINE_NUMBER_RESTARTS, LineNumberRestartMode.RESTART_PAGE));
                    break;
                default:
                    warnUnknown(reader, reader.getLocalName());
                    break;
            }
        }
    }

    /**
     * Reads pgNumType; it reuses the start keyword of lnNumType but stores it differently.
     */
    private static void readPageNumbering(XmlDocumentReaderBase builder, XmlReader reader, SectionFormat sectionProps)
    {
        while (reader.moveToNextAttribute())
        {
            switch (indexOf(reader.getLocalName()))
            {
                case 36:
                    // Unlike in lnNumType, start is stored as given, with no 1 added.
                    sectionProps.setPageStartingNumber(reader.getIntValue());
                    // A start value also turns page number restarting on.
                    sectionProps.setRestartPageNumbering(true);
                    break;
                case 39:
                    // fmt is camel-cased but not normalised, so "upper-roman" reaches
                    // parseNumberStyle as "upperRoman" and the case of the letters is kept.
                    sectionProps.setPageNumberStyle(SdtEnumParser.parseNumberStyle(camelCase(reader.getValue())));
                    break;
                case 40:
                    sectionProps.setHeadingLevelForChapter(reader.getIntValue());
                    break;
                case 41:
                    // For example "em-dash" normalises to "emdash" and gives 3; unknown text gives
                    // 0, the hyphen code.
                    sectionProps.setChapterPageSeparator(lookup(reader.getValue(), CHAPTER_SEPARATORS, 0));
                    break;
                default:
                    // This is the only helper whose warning depends on the builder's state, which
                    // is why it takes the builder.
                    reader.emitWarning(65536, builder.isInsideField() ? 9 : 13, reader.getLocalName());
                    break;
            }
        }
    }

    /**
     * Reads the attributes of cols, then its col children into a new column list.
     */
    private static void readColumns(XmlReader reader, SectionFormat sectionProps, DocumentCompliance compliance)
    {
        while (reader.moveToNextAttribute())
        {
            switch (indexOf(reader.getLocalName()))
            {
                case 42:
                    // The count is stored as given and is not checked against the number of col
                    // children.
                    sectionProps.setColumnsCount(reader.getIntValue());
                    break;
                case 43:
                    sectionProps.setLineBetween(reader.getValueAsBoolean());
                    break;
                case 44:
                    sectionProps.setColumnSpacing(reader.readTwipsAsInt(compliance));
                    break;
                case 45:
                    sectionProps.setEqualWidth(reader.getValueAsBoolean());
                    break;
                default:
                    warnUnknown(reader, reader.getLocalName());
                    break;
            }
        }

        // A fresh collection is built for each cols element, so its columns never merge with an
        // earlier list.
        ColumnCollection columns = new ColumnCollection();
        while (reader.moveToNextChild("cols"))
        {
            // Only col children become columns, and they are added in document order.
            if (indexOf(reader.getLocalName()) == 46)
                columns.addColumn(readColumn(reader, compliance));
            else
                warnUnknown(reader, reader.getLocalName());
        }

        // The list is stored only when at least one col was read, so an earlier value stays
        // otherwise.
        if (columns.getCount() > 0)
            sectionProps.setColumnCollection(columns);
    }

    /**
     * Builds one column from a col element; an attribute that col lacks leaves whatever a new
     * TextColumn holds.
     */
    private static TextColumn readColumn(XmlReader reader, DocumentCompliance compliance)
    {
        TextColumn column = new TextColumn();
        while (reader.moveToNextAttribute())
        {
            switch (indexOf(reader.getLocalName()))
            {
                // col reuses the w keyword of pgSz for its width and the space keyword of cols for
                // the gap after it.
                case 19:
                    column.setWidthTwips(reader.readTwipsAsInt(compliance));
                    break;
                case 44:
                    column.setSpaceAfterTwips(reader.readTwipsAsInt(compliance));
                    break;
                default:
                    warnUnknown(reader, reader.getLocalName());
                    break;
            }
        }
        return column;
    }

    /**
     * Reads the attributes of docGrid; linePitch and charSpace are stored as plain numbers, not
     * through readTwipsAsInt.
     */
    private static void readDocumentGrid(XmlReader reader, SectionFormat sectionProps)
    {
        while (reader.moveToNextAttribute())
        {
            switch (indexOf(reader.getLocalName()))
            {
                // On docGrid, the type keyword is the grid type attribute.
                case 1:
                    // For example "lines-and-chars" normalises to "linesandchars" and gives GRID;
                    // an unknown value gives DEFAULT.
                    sectionProps.set(2430, lookup(reader.getValue(), GRID_TYPES, SectionLayoutMode.DEFAULT));
                    break;
                case 47:
                    sectionProps.set(2170, reader.getIntValue());
                    break;
                case 48:
                    sectionProps.set(2420, reader.getIntValue());
                    break;
                default:
                    warnUnknown(reader, reader.getLocalName());
                    break;
            }
        }
    }

    /**
     * The position of a name in TAG_NAMES. A hyphenated WordML 2003 name such as "offset-from"
     * is looked up under its camel-case form.
     */
    private static int indexOf(String name)
    {
        // Names are not lower-cased here, unlike values in lookup, so element and attribute names
        // keep their case.
        return TAG_NAMES.indexOf(camelCase(name));
    }

    /**
     * Every helper except readPageNumbering warns through here with the same two leading
     * arguments.
     */
    private static void warnUnknown(XmlReader reader, String name)
    {
        reader.emitWarning(65536, 0, name);
    }

    /**
     * The code of a value in a table of {name, code} pairs. Names compare without case and
     * without hyphens, so "nextPage" and "next-page" match alike; an absent or unknown value gives
     * the fallback.
     */
    private static int lookup(String value, Object[][] table, int fallback)
    {
        if (!StringUtil2.isNotEmpty(value))
            return fallback;

        String key = normalize(value);
        for (Object[] entry : table)
        {
            // Only the value side is normalised, so table names must already be lower-case and
            // hyphen-free; an entry written "nextPage" could never match.
            if (entry[0].equals(key))
                return (Integer) entry[1];
        }
        return fallback;
    }

    /**
     * Gives the form that lookup compares, and null becomes an empty string so the switch in
     * readPageBorders needs no null check.
     */
    private static String normalize(String value)
    {
        // Locale.ROOT keeps lower-casing independent of the default locale; under a Turkish
        // default "I" would otherwise not become "i".
        return value == null ? "" : value.replace("-", "").toLowerCase(Locale.ROOT);
    }

    /** "upper-roman" becomes "upperRoman"; a name without hyphens is returned as it is. */
    private static String camelCase(String value)
    {
        if (value == null || value.indexOf('-') < 0)
            return value;

        StringBuilder sb = new StringBuilder(value.length());
        boolean upper = false;
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (c == '-')
            {
                // A run of hyphens only sets the flag once and a trailing one is dropped, so
                // "a--b" gives "aB" and "a-" gives "a".
                upper = true;
                continue;
            }
            // Character.toUpperCase leaves a digit or other non-letter after a hyphen unchanged.
            sb.append(upper ? Character.toUpperCase(c) : c);
            upper = false;
        }
        return sb.toString();
    }

    /**
     * The names in this and the tables below are lower-case and hyphen-free, as lookup requires.
     */
    private static final Object[][] SECTION_STARTS = {
        {"continuous", SectionStart.CONTINUOUS}, {"nextcolumn", SectionStart.NEW_COLUMN},
        {"nextpage", SectionStart.NEW_PAGE}, {"evenpage", SectionStart.EVEN_PAGE}, {"oddpage", SectionStart.ODD_PAGE}};

    private static final Object[][] ORIENTATIONS = {
        {"portrait", Orientation.PORTRAIT}, {"landscape", Orientation.LANDSCAPE}};

    /** Vertical alignment of the text on the page: top, center, justified, bottom. */
    private static final Object[][] VERTICAL_ALIGNMENTS = {
        {"top", 0}, {"center", 1}, {"both", 2}, {"justify", 2}, {"bottom", 3}};

    /**
     * Each orientation has two names, and any value that normalises to either of them gives the
     * same code.
     */
    private static final Object[][] TEXT_FLOWS = {
        {"lrtb", TextOrientation.HORIZONTAL}, {"tb", TextOrientation.HORIZONTAL},
        {"tbrl", TextOrientation.DOWNWARD}, {"rl", TextOrientation.DOWNWARD},
        {"btlr", TextOrientation.UPWARD}, {"lr", TextOrientation.UPWARD},
        {"lrtbv", TextOrientation.HORIZONTAL_ROTATED_FAR_EAST}, {"tbv", TextOrientation.HORIZONTAL_ROTATED_FAR_EAST},
        {"tbrlv", TextOrientation.VERTICAL_FAR_EAST}, {"rlv", TextOrientation.VERTICAL_FAR_EAST},
        {"tblrv", TextOrientation.VERTICAL_ROTATED_FAR_EAST}, {"lrv", TextOrientation.VERTICAL_ROTATED_FAR_EAST}};

    /** The pages a page border is drawn on: all, the first only, all but the first. */
    private static final Object[][] BORDER_DISPLAYS = {
        {"allpages", 0}, {"firstpage", 1}, {"notfirstpage", 2}};

    /** What the page border distance is measured from: the text or the page edge. */
    private static final Object[][] BORDER_OFFSETS = {
        {"text", 0}, {"page", 1}};

    private static final Object[][] LINE_NUMBER_RESTARTS = {
        {"newpage", LineNumberRestartMode.RESTART_PAGE}, {"newsection", LineNumberRestartMode.RESTART_SECTION},
        {"continuous", LineNumberRestartMode.CONTINUOUS}};

    /** The separator between chapter and page number: hyphen, period, colon, em dash, en dash. */
    private static final Object[][] CHAPTER_SEPARATORS = {
        {"hyphen", 0}, {"period", 1}, {"colon", 2}, {"emdash", 3}, {"endash", 4}};

    private static final Object[][] GRID_TYPES = {
        {"default", SectionLayoutMode.DEFAULT}, {"linesandchars", SectionLayoutMode.GRID},
        {"lines", SectionLayoutMode.LINE_GRID}, {"snaptochars", SectionLayoutMode.SNAP_TO_CHARS}};

    /**
     * Element and attribute names; their positions are the case numbers above. Hyphenated
     * spellings of WordML 2003 find the same positions through {@link #indexOf(String)}.
     */
    private static final KeywordTable TAG_NAMES = new KeywordTable(
        "rsidSect",         // 0
        "type",             // 1
        "pgSz",             // 2
        "pgMar",            // 3
        "paperSrc",         // 4
        "pgBorders",        // 5
        "lnNumType",        // 6
        "pgNumType",        // 7
        "cols",             // 8
        "formProt",         // 9
        "vAlign",           // 10
        "noEndnote",        // 11
        "titlePg",          // 12
        "textDirection",    // 13
        "textFlow",         // 14
        "bidi",             // 15
        "rtlGutter",        // 16
        "docGrid",          // 17
        "footnoteColumns",  // 18
        "w",                // 19
        "h",                // 20
        "orient",           // 21
        "code",             // 22
        "top",              // 23
        "right",            // 24
        "bottom",           // 25
        "left",             // 26
        "header",           // 27
        "footer",           // 28
        "gutter",           // 29
        "first",            // 30
        "other",            // 31
        "zOrder",           // 32
        "display",          // 33
        "offsetFrom",       // 34
        "countBy",          // 35
        "start",            // 36
        "distance",         // 37
        "restart",          // 38
        "fmt",              // 39
        "chapStyle",        // 40
        "chapSep",          // 41
        "num",              // 42
        "sep",              // 43
        "space",            // 44
        "equalWidth",       // 45
        "col",              // 46
        "linePitch",        // 47
        "charSpace");       // 48
}
