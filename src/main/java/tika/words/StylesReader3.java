/*
 * Imports the styles section of an ODT package into the reader's style sheet and into the target
 * document's style collection. readStyles walks each child element. It first offers the element to
 * readStyleChild, which handles the shared style kinds and takes an automatic flag, and then
 * dispatches the remaining names to small readers that fill style-sheet objects or the document's
 * note options. Once all children are read, it applies list indents and runs resolveStyles.
 * resolveStyles turns paragraph and text family styles into document Style objects, then calls
 * fixStyleLinks to set base styles and list style ids from master page names. A single
 * attributeNames table serves both element and attribute names, so every switch case number is a
 * position in it.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class StylesReader3
{
    static void readStyles(OdtReader reader) throws Exception
    {
        ElementReader parser = reader.getXmlReader();
        while (parser.hasElement("styles")) {
            // readStyleChild gets the first chance at each child; a true result means the element
            // was consumed, so "style" (index 26) never reaches the switch below.
            if (readStyleChild(reader, false)) {
                continue;
            }

            // Cases 0 to 6 map to "default-style", "notes-configuration", "marker", "stroke-dash",
            // "gradient", "linenumbering-configuration" and "outline-style"; cases 7 to 15 only
            // warn.
            switch (attributeNames.indexOf(parser.getLocalName())) {
                case 0:
                    StyleElementImporter.importStyle(reader, false);
                    break;
                case 1:
                    readNotes(reader);
                    break;
                case 2:
                    readPath(reader);
                    break;
                case 3:
                    readStrokeDash(reader);
                    break;
                case 4:
                    readGradient(reader);
                    break;
                case 5:
                    readLineNumbering(reader);
                    break;
                case 6:
                    // The outline style read here is added to the style sheet, while the
                    // list-style result in readStyleChild is not stored by that method.
                    reader.getStyleSheet().addStyle(ListStyleConverter.readList(reader, "outline-style", false));
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    reader.warnUnsupportedNode(256, true, "office:styles");
                    break;
                default:
                    // Unknown children are skipped silently, whereas unknown attributes elsewhere
                    // raise an unexpected-tag warning.
                    parser.skipUnknownElement();
                    break;
            }
        }

        // Both calls run only after the loop, so every list and family style from this section is
        // already in the style sheet when indents and links are resolved.
        reader.applyListIndent(true, false);
        resolveStyles(reader);
    }

    private static void readLineNumbering(OdtReader reader)
    {
        // A fresh LinkOptions object is installed first, because readLineNumberingConfig fetches
        // its target from the draw context on every attribute.
        reader.setDrawContext(new LinkOptions());

        // Attributes are consumed before the child elements of the same configuration element are
        // walked.
        readLineNumberingConfig(reader, "linenumbering-configuration");
        readLineNumberingSeparator(reader, "linenumbering-configuration");
    }

    private static void readLineNumberingSeparator(OdtReader reader, String tag)
    {
        ElementReader parser = reader.getXmlReader();
        while (parser.hasElement(tag)) {
            // Only the separator child raises a warning; any other child is skipped.
            if ("linenumbering-separator".equals(parser.getLocalName())) {
                reader.warnUnsupportedNode(256, true, tag);
                continue;
            }

            parser.skipUnknownElement();
        }
    }

    private static void readLineNumberingConfig(OdtReader reader, String tag)
    {
        ElementReader parser = reader.getXmlReader();
        while (parser.nextAttribute()) {

            LinkOptions options = reader.getDrawContext();
            String val = parser.getValue();

            // Cases 16 to 19 are "number-lines", "increment", "offset" and "restart-on-page", each
            // stored as raw text; cases 20 to 25 only warn.
            switch (attributeNames.indexOf(parser.getLocalName())) {
                case 16:
                    options.setTrueText(val);
                    break;
                case 17:
                    options.setFirstText(val);
                    break;
                case 18:
                    options.setSecondText(val);
                    break;
                case 19:
                    options.setFalseText(val);
                    break;
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                    reader.warnUnsupportedNode(256, false, tag);
                    break;
                default:
                    reader.warnUnexpectedTag("linenumbering-configuration", parser.getLocalName());
                    break;
            }
        }
    }

    private static void readGradient(OdtReader reader)
    {
        ElementReader parser = reader.getXmlReader();

        ShapeColors colors = new ShapeColors();

        while (parser.nextAttribute()) {
            // Attributes claimed by readCommonAttributes are not looked up in the table, so they
            // never trigger the unexpected-tag warning.
            if (!OdtReader.readCommonAttributes(parser, colors)) {
                String val = parser.getValue();

                // Cases 26 to 34 run from "style" through "end-intensity"; "border" (30) stores
                // its value and also warns.
                switch (attributeNames.indexOf(parser.getLocalName())) {
                    case 26:
                        colors.setTitle(val);
                        break;
                    case 27:
                        colors.setFillColor(val);
                        break;
                    case 28:
                        colors.setStrokeColor(val);
                        break;
                    case 29:
                        colors.setShadowColor(val);
                        break;
                    case 30:
                        colors.setTextColor(val);
                        reader.warnUnsupportedNode(256, false, "draw:gradient");
                        break;
                    case 31:
                        colors.setBackgroundColor(val);
                        break;
                    case 32:
                        colors.setBorderColor(val);
                        break;
                    case 33:
                        colors.setHighlightColor(val);
                        break;
                    case 34:
                        colors.setLinkColor(val);
                        break;
                    default:
                        reader.warnUnexpectedTag("gradient", parser.getLocalName());
                        break;
                }
            }
        }

        // The colors object is added even when no attribute matched, so each gradient element
        // yields one style-sheet entry.
        reader.getStyleSheet().addStyle(colors, false, false);
    }

    /**
     * Returns true when the current element was handled, even if handling was only a warning, and
     * false to let the caller dispatch it further.
     */
    static boolean readStyleChild(OdtReader reader, boolean automatic) throws Exception
    {
        ElementReader parser = reader.getXmlReader();

        // Case 26 is "style", 35 is "list-style", 36 to 39 are "date-style", "time-style",
        // "number-style" and "text-style", and 40 to 42 are the currency, percentage and boolean
        // styles, which only warn.
        switch (attributeNames.indexOf(parser.getLocalName())) {
            case 26:
                StyleElementImporter.importStyle(reader, automatic);
                break;
            case 35:
                ListStyleConverter.readList(reader, "list-style", automatic);
                break;
            case 36:
            case 37:
                DateStyleWriter.writeNumberStyle(reader, automatic);
                break;
            case 38:
                DateStyleWriter.writeDateStyle(reader, automatic);
                break;
            case 39:
                DateStyleWriter.writeTimeStyle(reader, automatic);
                break;
            case 40:
            case 41:
            case 42:
                // The warning names the section being read, taken from the automatic flag.
                reader.warnUnsupportedNode(256, true, automatic ? "office:automatic-styles" : "office:styles");
                break;
            default:
                return false;
        }

        return true;
    }

    private static void readStrokeDash(OdtReader reader)
    {
        ElementReader parser = reader.getXmlReader();

        FormatStyle style = new FormatStyle();

        while (parser.nextAttribute()) {
            if (!OdtReader.readCommonAttributes(parser, style)) {
                String val = parser.getValue();

                // Cases 26 and 43 to 47 are "style", "dots1", "dots1-length", "dots2",
                // "dots2-length" and "distance"; each stores the raw string in a FormatStyle
                // setter.
                switch (attributeNames.indexOf(parser.getLocalName())) {
                    case 26:
                        style.setDataStyleName(val);
                        break;
                    case 43:
                        style.setStyleName(val);
                        break;
                    case 44:
                        style.setClassName(val);
                        break;
                    case 45:
                        style.setListStyleName(val);
                        break;
                    case 46:
                        style.setDefaultOutlineLevel(val);
                        break;
                    case 47:
                        style.setAutoUpdate(val);
                        break;
                    default:
                        reader.warnUnexpectedTag("stroke-dash", parser.getLocalName());
                        break;
                }
            }
        }

        reader.getStyleSheet().addStyle(style, false, false);
    }

    private static void readPath(OdtReader reader)
    {
        ElementReader parser = reader.getXmlReader();

        PageStyleNames pageStyle = new PageStyleNames();

        while (parser.nextAttribute()) {
            if (!OdtReader.readCommonAttributes(parser, pageStyle)) {
                // Only "viewBox" and "d" are kept; any other attribute not claimed as common is
                // ignored without a warning.
                if ("viewBox".equals(parser.getLocalName())) {
                    pageStyle.setHeaderStyleName(parser.getValue());
                } else if ("d".equals(parser.getLocalName())) {
                    pageStyle.setFooterStyleName(parser.getValue());
                }
            }
        }

        reader.getStyleSheet().addStyle(pageStyle, false, false);
    }

    private static void readNotes(OdtReader reader)
    {
        ElementReader parser = reader.getXmlReader();

        // The note class is read before attributes are iterated; an empty or absent class returns
        // early, so neither options nor children are read.
        String noteClass = parser.getAttributeOr("note-class", "");
        if ("".equals(noteClass)) {
            return;
        }

        readNotesOptions(reader, noteClass);
        readNotesConfiguration(reader);
    }

    private static void readNotesConfiguration(OdtReader reader)
    {
        ElementReader parser = reader.getXmlReader();

        while (parser.hasElement("notes-configuration")) {
            if ("note-continuation-notice-forward".equals(parser.getLocalName()) ||
                    "note-continuation-notice-backward".equals(parser.getLocalName())) {
                reader.warnUnsupportedNode(256, true, "text:notes-configuration");
                continue;
            }

            parser.skipUnknownElement();
        }
    }

    private static void readNotesOptions(OdtReader reader, String noteClass)
    {
        ElementReader parser = reader.getXmlReader();

        // Only the exact value "endnote" selects the endnote options; any other non-empty class
        // updates the footnote options.
        boolean isEndnote = "endnote".equals(noteClass);
        ListLevelFormat2 options = isEndnote ? reader.getDocument().getEndnoteOptions() : reader.getDocument().getFootnoteOptions();

        // Number style and start number are reset before reading, so these values remain when the
        // matching attributes are absent.
        options.setNumberStyle(255);
        options.setStartNumber(0);

        while (parser.nextAttribute()) {
            String val = parser.getValue();

            switch (attributeNames.indexOf(parser.getLocalName())) {
                case 24:
                    options.setNumberStyle(NumberingFormats.toNumberingCode(val));
                    break;

                case 48:
                    // "note-class" was already read through getAttributeOr, so it is ignored here.
                    break;

                case 49:
                    applyNoteStyle(reader, val, isEndnote, false);
                    break;

                case 50:
                    applyNoteStyle(reader, val, isEndnote, true);
                    break;

                case 51:
                    // The attribute value is shifted by one, e.g. start-value "0" stores 1.
                    options.setStartNumber(parser.getIntValue() + 1);
                    break;

                case 52:
                    options.setLocation(ValueParser.parseLocation(val));
                    break;

                case 53:
                    // "chapter" only adds a warning; the value is still passed to parseRestartRule
                    // like any other.
                    if ("chapter".equals(val)) {
                        reader.emitWarning(256, "Import of 'chapter' value for 'text:notes-configuration' -> 'start-numbering-at' attribute is not supported for this format by Aspose.Words");
                    }
                    options.setRestartRule(ValueParser.parseRestartRule(val));
                    break;

                // "num-letter-sync" (25) and indexes 54 to 57 ("default-style-name",
                // "master-page-name", "num-prefix", "num-suffix") are reported as unsupported.
                case 25:
                case 54:
                case 55:
                case 56:
                case 57:
                    reader.warnUnsupportedNode(256, false, "text:notes-configuration");
                    break;
                default:
                    reader.warnUnexpectedTag("notes-configuration", parser.getLocalName());
                    break;
            }
        }
    }

    private static void applyNoteStyle(OdtReader reader, String styleName, boolean isEndnote, boolean isContinuation)
    {
        // An empty or missing style name leaves the note options untouched.
        if (!StringUtil.hasText(styleName)) {
            return;
        }

        // The identifier depends on both flags: footnote 38, endnote 42, footnote continuation 29,
        // endnote continuation 43.
        int styleIdentifier = isEndnote ? 42 : 38;
        if (isContinuation) {
            styleIdentifier = isEndnote ? 43 : 29;
        }

        // The name is unescaped before lookup, and the found style is cast to
        // ParagraphProperties3.
        ParagraphProperties3 refStyle = (ParagraphProperties3) reader.getStyleSheet().findStyle(
                FieldUtils.unescapeSymbols(styleName), null, false, false);

        if (refStyle != null) {
            Style style = Style.create(2, 0, styleIdentifier, refStyle.getName());

            if (refStyle.getBorders() != null) {
                refStyle.getBorders().copyFrom(style.getRunProperties());
            }
        }
    }

    private static void resolveStyles(OdtReader reader)
    {
        // Each style-sheet entry is visited once by index; entries that are not FamilyStyle are
        // ignored.
        for (int i = 0; i < reader.getStyleSheet().getAllCount(); i++) {
            BaseStyle style = reader.getStyleSheet().getAllStyleAt(i);

            if (style instanceof FamilyStyle) {
                FamilyStyle odtStyle = CollectionUtil.cast(style, FamilyStyle.class);

                // A style has only one family, so a paragraph style never passes the text-family
                // test in needsStyleCopy.
                if ("paragraph".equals(odtStyle.getFamily())) {
                    applyParagraphStyle(reader, odtStyle);
                }

                // Runs after the paragraph branch, so paragraph styles added earlier in the loop
                // are already in the document when later text styles are checked.
                if (needsStyleCopy(reader, odtStyle)) {
                    applyParentStyle(reader, odtStyle);
                }
            }
        }

        // Links are fixed only after every family style has been copied, because fixStyleLinks
        // looks styles up by name in the document.
        fixStyleLinks(reader);
    }

    private static boolean needsStyleCopy(OdtReader reader, FamilyStyle odtStyle)
    {
        // True for a text-family style whose name is blank or not yet in the document, so existing
        // named styles are not copied again.
        if ("text".equals(odtStyle.getFamily()) &&
                (!StringUtil.hasText(odtStyle.getName()) ||
                        reader.getDocument().getStyles().getByName(odtStyle.getName(), false) == null)) {
            return true;
        }

        return false;
    }

    private static void applyParentStyle(OdtReader reader, FamilyStyle odtStyle)
    {
        // Text styles whose names appear in any list style's level number formats are left alone.
        if (isUsedByList(reader, odtStyle)) {
            return;
        }

        ParagraphProperties3 style = (ParagraphProperties3) odtStyle;

        PropertyCollection2 formatting = style.getBorders();
        StyleCollection styles = reader.getDocument().getStyles();

        // A named style becomes a new document Style created with type 2 and added under its name.
        if (StringUtil.hasText(odtStyle.getName())) {
            Style copy = createNamedStyle(2, odtStyle.getName(), reader.getDocument());

            if (formatting != null) {
                formatting.copyFrom(copy.getRunProperties());
            }

            styles.addStyleWithAliases(copy, null);
            return;
        }

        // An unnamed style has no Style of its own, so its formatting is combined through copyFrom
        // with the collection's document-wide character and paragraph attributes.
        if (formatting != null) {
            formatting.copyFrom(styles.getCharacterAttributes());
        }

        FrameProperties frame = style.getShading();
        if (frame != null) {
            frame.copyFrom(styles.getParagraphAttributes());
        }
    }

    private static boolean isUsedByList(OdtReader reader, FamilyStyle odtStyle)
    {
        for (int i = 0; i < reader.getStyleSheet().getAllCount(); i++) {
            BaseStyle style = reader.getStyleSheet().getAllStyleAt(i);
            if (style instanceof ListStyle) {
                ListStyle list = CollectionUtil.cast(style, ListStyle.class);
                if (list.getLevelNumberFormats().contains(odtStyle.getName())) {
                    return true;
                }
            }
        }

        return false;
    }

    private static Style createNamedStyle(int styleType, String name, Document document)
    {
        // The style identifier is derived from the name, and the definition for that identifier is
        // applied before the name is set without the flag.
        Style copy = Style.createStyle(styleType);

        String styleId = ValueParser.toStyleIdentifier(name);
        NodeUtils.applyStyleDefinition(styleId, document.getStyles(), false, false, false, copy);
        copy.setNameWithFlag(name, false);

        return copy;
    }

    private static void applyParagraphStyle(OdtReader reader, FamilyStyle odtStyle)
    {
        StyleCollection styles = reader.getDocument().getStyles();

        ParagraphStyle2 style = (ParagraphStyle2) odtStyle;

        PropertyCollection2 formatting = style.getRunProperties();
        FrameProperties frame = style.getShading();

        if (StringUtil.hasText(odtStyle.getName())) {
            Style copy = createNamedStyle(1, odtStyle.getName(), reader.getDocument());

            // A new paragraph style whose identifier is 0 is marked as a quick style.
            if (copy.getStyleIdentifier() == 0) {
                copy.isQuickStyle(true);
            }

            if (formatting != null) {
                formatting.copyFrom(copy.getRunProperties());
            }

            if (frame != null) {
                frame.copyFrom(copy.getShading());
            }

            // -1 is treated as "no outline level"; any other level is stored under property 1280,
            // and the style is also recorded in the style sheet's list styles.
            if (style.getOutlineLevel() != -1) {
                copy.getShading().setProperty(1280, style.getOutlineLevel());
                CollectionUtil.addToList(reader.getStyleSheet().getListStyles(), copy);
            }

            styles.addStyleWithAliases(copy, null);
            return;
        }

        if (formatting != null) {
            formatting.copyFrom(styles.getCharacterAttributes());
        }

        if (frame != null) {
            frame.copyFrom(styles.getParagraphAttributes());
        }
    }

    private static void fixStyleLinks(OdtReader reader)
    {
        StyleCollection styles = reader.getDocument().getStyles();
        StyleRegistry2 styleStylesheet = reader.getStyleSheet();

        for (int i = 0; i < styles.getCount(); i++) {
            Style style = styles.get(i);
            // Styles whose identifier isDefaultStyleId accepts (0 or 65) keep their current base
            // style.
            if (isDefaultStyleId(style.getStyleIdentifier())) {
                continue;
            }

            // Each document style is matched back to its style-sheet entry by name; the master
            // page name of that entry is used as the name of the base style.
            BaseStyle odtStyle = styleStylesheet.findStyle(style.getName(), null, false, false);
            if (odtStyle instanceof FamilyStyle) {
                FamilyStyle odtTypicalStyle = CollectionUtil.cast(odtStyle, FamilyStyle.class);
                String masterName = odtTypicalStyle.getMasterPageName();
                if (masterName == null) {
                    continue;
                }

                Style master = styles.getByName(masterName, false);
                // The base index is set only when the master exists, has the same type, and is not
                // the style itself by name.
                if (canInheritStyle(master, style, odtTypicalStyle)) {
                    style.setBaseIndex(styles.getByName(masterName, false).getStyleIndex());
                }
            }
        }

        /// list styles link to character styles by nums
        for (int i = 0; i < styleStylesheet.getAllCount(); i++) {
            // Entries for which the cast yields null are skipped.
            ListStyle list = CollectionUtil.cast(styleStylesheet.getAllStyleAt(i), ListStyle.class);
            if (list == null) {
                continue;
            }

            // Only the first level's format name is used, looked up as a "text" family style.
            FamilyStyle nameStyle = (FamilyStyle)
                    styleStylesheet.findStyle((String) list.getLevelNumberFormats().get(0), "text", false, false);
            if (nameStyle == null || nameStyle.getMasterPageName() == null) {
                continue;
            }

            Style masterStyle = styles.getByName(nameStyle.getMasterPageName(), false);
            if (masterStyle == null) {
                continue;
            }

            ListDefinition numberingDefinition = reader.getDocument().getLists()
                    .getListByListId(list.getList().getListId()).getListDefinition();

            // A master style with identifier 107 leaves the list definition's style id unchanged.
            if (masterStyle.getStyleIdentifier() != 107) {
                numberingDefinition.setStyleId(masterStyle.getStyleIndex());
            }
        }
    }

    private static boolean isDefaultStyleId(int styleId)
    {
        // Only identifiers 0 and 65 count as default.
        if (styleId == 0 || styleId == 65) {
            return true;
        }

        return false;
    }

    private static boolean canInheritStyle(Style master, Style style, FamilyStyle odtTypicalStyle)
    {
        // The name check keeps a style from being based on itself when its master page name refers
        // to its own name.
        if (master != null &&
                master.getType() == style.getType() &&
                !MessageFormatter.isSameStyleName(odtTypicalStyle.getName(), odtTypicalStyle.getMasterPageName())) {
            return true;
        }

        return false;
    }

    /**
     * Element and attribute names share this table, so every case number in this class is a
     * position in it, counted from 0 ("default-style") to 57 ("num-suffix").
     */
    private static final KeywordTable attributeNames = new KeywordTable(
            "default-style",
            "notes-configuration",
            "marker",
            "stroke-dash",
            "gradient",
            "linenumbering-configuration",
            "outline-style",
            "bibliography-configuration",
            "linearGradient",
            "radialGradient",
            "hatch",
            "fill-image",
            "opacity",
            "presentation-page-layout",
            "default-page-layout",
            "table-template",
            "number-lines",
            "increment",
            "offset",
            "restart-on-page",
            "style-name",
            "number-position",
            "count-empty-lines",
            "count-in-text-boxes",
            "num-format",
            "num-letter-sync",
            "style",
            "cx",
            "cy",
            "angle",
            "border",
            "start-color",
            "end-color",
            "start-intensity",
            "end-intensity",
            "list-style",
            "date-style",
            "time-style",
            "number-style",
            "text-style",
            "currency-style",
            "percentage-style",
            "boolean-style",
            "dots1",
            "dots1-length",
            "dots2",
            "dots2-length",
            "distance",
            "note-class",
            "citation-style-name",
            "citation-body-style-name",
            "start-value",
            "footnotes-position",
            "start-numbering-at",
            "default-style-name",
            "master-page-name",
            "num-prefix",
            "num-suffix");
}
