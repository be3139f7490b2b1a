/*
 * Imports the office:styles section of an ODF package from the shared reader held by an
 * OdfReaderContext. Each child element is dispatched by its index in the NAMES keyword table.
 * Style-like elements go to shared importers; gradients, stroke dashes and markers become entries
 * in the context's style registry; notes-configuration updates the document's footnote or endnote
 * options; and line numbering fills a FlagSettings kept on the context. Unsupported elements and
 * attributes raise warnings through the context. Once all children are read, line spacing is
 * applied, registry family styles are turned into document styles or defaults, and based-on links
 * and list style ids are set in a final pass.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class OdfStylesReader
{
    /**
     * Each child is first offered to readCommonStyle; only names it does not handle reach the
     * switch below, whose labels are positions in NAMES.
     */
    static void readStyles(OdfReaderContext ctx) throws Exception {
        ReaderCursor r = ctx.getXmlReader();
        while (r.moveToNextChild("styles")) {
            if (!readCommonStyle(ctx, false)) {
                switch (NAMES.indexOf(r.getLocalName())) {
                    case 0: {
                        // default-style goes through the same importer as style, with the
                        // automatic-styles flag false.
                        StyleImporter.importStyleElement(ctx, false);
                        continue;
                    }
                    case 1: {
                        readNotesConfiguration(ctx);
                        continue;
                    }
                    case 2: {
                        readMarker(ctx);
                        continue;
                    }
                    case 3: {
                        readStrokeDash(ctx);
                        continue;
                    }
                    case 4: {
                        readGradient(ctx);
                        continue;
                    }
                    case 5: {
                        readLineNumbering(ctx);
                        continue;
                    }
                    case 6: {
                        ListStyleReader.read(ctx, "outline-style", false);
                        continue;
                    }
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        {
                        // Indices 7 to 15, bibliography-configuration through table-template, are
                        // known but unsupported and only produce a warning.
                        ctx.warnImportCurrentTag(256, true, "office:styles");
                        continue;
                    }
                    default: {
                        // Unknown children are skipped silently, without the unexpected-tag
                        // warning that unknown attributes get.
                        r.skipElement();
                        continue;
                    }
                }
            }
        }
        // Line spacing and family-style import run only after every child has been read, so the
        // registry holds all styles before they are turned into document styles.
        ctx.applyLineSpacing(true, false);
        importFamilyStyles(ctx);
    }
    
    private static void readLineNumbering(OdfReaderContext ctx) {
        // The settings object is stored on the context before the attributes are read, since the
        // attribute reader fetches it back from the context for every attribute.
        ctx.setListStyleInfo(new FlagSettings());
        readLineNumberingAttributes(ctx, "linenumbering-configuration");
        readLineNumberingChildren(ctx, "linenumbering-configuration");
    }
    
    private static void readLineNumberingChildren(OdfReaderContext ctx, String elementName) {
        final ReaderCursor r = ctx.getXmlReader();
        while (r.moveToNextChild(elementName)) {
            // Only the separator child is recognised, and it is reported as unsupported; all other
            // children are skipped.
            if ("linenumbering-separator".equals(r.getLocalName())) {
                ctx.warnImportCurrentTag(256, true, elementName);
            }
            else {
                r.skipElement();
            }
        }
    }
    
    private static void readLineNumberingAttributes(final OdfReaderContext ctx, final String elementName) {
        final ReaderCursor r = ctx.getXmlReader();
        while (r.moveToNextAttribute()) {
            final FlagSettings lineNumbering = ctx.getListStyleInfo();
            final String value = r.getValue();
            switch (NAMES.indexOf(r.getLocalName())) {
                // number-lines, increment, offset and restart-on-page (indices 16 to 19) are
                // stored as raw strings, without parsing.
                case 16: {
                    lineNumbering.setPrimary(value);
                    continue;
                }
                case 17: {
                    lineNumbering.setSecondary(value);
                    continue;
                }
                case 18: {
                    lineNumbering.setTertiary(value);
                    continue;
                }
                case 19: {
                    lineNumbering.setFallback(value);
                    continue;
                }
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25: {
                    // Indices 20 to 25, style-name through num-letter-sync, are known but
                    // unsupported.
                    ctx.warnImportCurrentTag(256, false, elementName);
                    continue;
                }
                default: {
                    ctx.warnUnexpectedTag("linenumbering-configuration", r.getLocalName());
                    continue;
                }
            }
        }
    }
    
    private static void readGradient(OdfReaderContext ctx) {
        final ReaderCursor r = ctx.getXmlReader();
        final ColorSettings tag = new ColorSettings();
        while (r.moveToNextAttribute()) {
            // Name attributes are consumed by the shared parser first; only the rest reach the
            // keyword switch.
            if (OdfReaderContext.parseStyleNameAttributes(r, tag)) {
                continue;
            }
            final String value = r.getValue();
            // Keyword to setter: style to top color, cx to bottom, cy to left, angle to right,
            // border to shadow, start-color to back, end-color to fore, start-intensity to fill
            // and end-intensity to stroke; all values are kept as strings.
            switch (NAMES.indexOf(r.getLocalName())) {
                case 26: {
                    tag.setTopColor(value);
                    continue;
                }
                case 27: {
                    tag.setBottomColor(value);
                    continue;
                }
                case 28: {
                    tag.setLeftColor(value);
                    continue;
                }
                case 29: {
                    tag.setRightColor(value);
                    continue;
                }
                case 30: {
                    tag.setShadowColor(value);
                    // border is both stored and reported as unsupported.
                    ctx.warnImportCurrentTag(256, false, "draw:gradient");
                    continue;
                }
                case 31: {
                    tag.setBackColor(value);
                    continue;
                }
                case 32: {
                    tag.setForeColor(value);
                    continue;
                }
                case 33: {
                    tag.setFillColor(value);
                    continue;
                }
                case 34: {
                    tag.setStrokeColor(value);
                    continue;
                }
                default: {
                    ctx.warnUnexpectedTag("gradient", r.getLocalName());
                    continue;
                }
            }
        }
        // The entry is added only once all attributes have been read.
        ctx.getStyleTable().add(tag, false, false);
    }
    
    /**
     * Shared with other style sections: x is passed through to each handler and selects
     * office:automatic-styles over office:styles in the warning text. It returns false for names
     * it does not handle, so the caller can try its own cases.
     */
    static boolean readCommonStyle(OdfReaderContext ctx, boolean x) throws Exception {
        final ReaderCursor r = ctx.getXmlReader();
        // Following NAMES: style goes to importStyleElement, date-style and time-style to
        // writeDateStyle, list-style to the list reader, number-style to writeTimeStyle and
        // text-style to writeBooleanStyle, while currency-, percentage- and boolean-style only
        // warn.
        switch (NAMES.indexOf(r.getLocalName())) {
            case 26: {
                StyleImporter.importStyleElement(ctx, x);
                return true;
            }
            case 36:
            case 37: {
                DataStyleFormatter.writeDateStyle(ctx, x);
                return true;
            }
            case 35: {
                ListStyleReader.read(ctx, "list-style", x);
                return true;
            }
            case 38: {
                DataStyleFormatter.writeTimeStyle(ctx, x);
                return true;
            }
            case 41:
            case 42:
            case 40: {
                ctx.warnImportCurrentTag(256, true, x ? "office:automatic-styles" : "office:styles");
                return true;
            }
            case 39: {
                DataStyleFormatter.writeBooleanStyle(ctx, x);
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    private static void readStrokeDash(final OdfReaderContext ctx) {
        final ReaderCursor r = ctx.getXmlReader();
        final ListStyle tag = new ListStyle();
        while (r.moveToNextAttribute()) {
            if (OdfReaderContext.parseStyleNameAttributes(r, tag)) {
                continue;
            }
            final String value = r.getValue();
            // style sets the list id, dots1 the level name, dots1-length the bullet name, dots2
            // the number format, dots2-length the prefix and distance the suffix.
            switch (NAMES.indexOf(r.getLocalName())) {
                case 26: {
                    tag.setListId(value);
                    continue;
                }
                case 43: {
                    tag.setLevelName(value);
                    continue;
                }
                case 44: {
                    tag.setBulletName(value);
                    continue;
                }
                case 47: {
                    tag.setSuffix(value);
                    continue;
                }
                case 46: {
                    tag.setPrefix(value);
                    continue;
                }
                case 45: {
                    tag.setNumberFormat(value);
                    continue;
                }
                default: {
                    ctx.warnUnexpectedTag("stroke-dash", r.getLocalName());
                    continue;
                }
            }
        }
        ctx.getStyleTable().add(tag, false, false);
    }
    
    private static void readMarker(final OdfReaderContext ctx) {
        final ReaderCursor r = ctx.getXmlReader();
        final StyleNames styleNames = new StyleNames();
        while (r.moveToNextAttribute()) {
            if (OdfReaderContext.parseStyleNameAttributes(r, styleNames)) {
                continue;
            }
            final String localName = r.getLocalName();
            // Only viewBox and d are kept, as header and footer style names; any other attribute
            // is dropped without a warning.
            if ("viewBox".equals(localName)) {
                styleNames.setHeaderStyleName(r.getValue());
            }
            else {
                if (!"d".equals(localName)) {
                    continue;
                }
                styleNames.setFooterStyleName(r.getValue());
            }
        }
        ctx.getStyleTable().add(styleNames, false, false);
    }
    
    private static void readNotesConfiguration(final OdfReaderContext ctx) {
        final ReaderCursor r = ctx.getXmlReader();
        final String noteClass = r.getAttribute("note-class", "");
        // A missing note-class reads as the empty default, and the element is then not imported at
        // all.
        if ("".equals(noteClass)) {
            return;
        }
        readNoteOptions(ctx, noteClass);
        readNotesConfigurationChildren(ctx);
    }
    
    private static void readNotesConfigurationChildren(OdfReaderContext ctx) {
        ReaderCursor r = ctx.getXmlReader();
        while (r.moveToNextChild("notes-configuration")) {
            if ("note-continuation-notice-forward".equals(r.getLocalName()) || "note-continuation-notice-backward".equals(r.getLocalName())) {
                ctx.warnImportCurrentTag(256, true, "text:notes-configuration");
            }
            else {
                r.skipElement();
            }
        }
    }
    
    private static void readNoteOptions(final OdfReaderContext ctx, final String content) {
        final ReaderCursor r = ctx.getXmlReader();
        // Only endnote selects the endnote options; any other class, footnote included, updates
        // the footnote options.
        final boolean equals = "endnote".equals(content);
        final NoteOptions noteOptions = equals ? ctx.getDocument().getEndnoteOptions() : ctx.getDocument().getFootnoteOptions();
        // Number style 255 and start number 0 are written first, so settings this element does not
        // give are not kept from earlier values.
        noteOptions.setNumberStyle(255);
        noteOptions.setStartNumber(0);
        r.moveToElement();
        while (r.moveToNextAttribute()) {
            final String value = r.getValue();
            switch (NAMES.indexOf(r.getLocalName())) {
                case 24: {
                    noteOptions.setNumberStyle(NumberingFormats.indexOfPattern(value));
                    continue;
                }
                case 25:
                case 54:
                case 55:
                case 56:
                case 57: {
                    ctx.warnImportCurrentTag(256, false, "text:notes-configuration");
                    continue;
                }
                case 48: {
                    // note-class was already read by readNotesConfiguration.
                    continue;
                }
                case 49: {
                    applyNoteStyle(ctx, value, equals, false);
                    continue;
                }
                case 50: {
                    applyNoteStyle(ctx, value, equals, true);
                    continue;
                }
                case 51: {
                    // start-value is shifted by one, so a value of 0 gives start number 1.
                    noteOptions.setStartNumber(r.getIntValue() + 1);
                    continue;
                }
                case 52: {
                    noteOptions.setLocation(OdfValueMapper.referenceScopeCode(value));
                    continue;
                }
                case 53: {
                    // A chapter value is still passed to scopeCode after the warning.
                    if ("chapter".equals(value)) {
                        ctx.addWarning(256, "Import of 'chapter' value for 'text:notes-configuration' -> 'start-numbering-at' attribute is not supported for this format by Aspose.Words");
                    }
                    noteOptions.setRestartRule(OdfValueMapper.scopeCode(value));
                    continue;
                }
                default: {
                    ctx.warnUnexpectedTag("notes-configuration", r.getLocalName());
                    continue;
                }
            }
        }
    }
    
    // Copies the run properties of the named ODF style onto the built-in style chosen by note class and citation kind.
    private static void applyNoteStyle(final OdfReaderContext ctx, final String styleName, final boolean isEndnote, final boolean isBody) {
        if (!MessageFormatter.isNullOrEmpty(styleName)) {
            return;
        }
        // Style identifier: footnote citation 38 and endnote citation 42, while a body style
        // overrides this to 29 for footnotes or 43 for endnotes; e.g. an endnote body style gives
        // 43.
        int i = 38;
        if (isEndnote) {
            i = 42;
        }
        if (isBody) {
            i = (isEndnote ? 43 : 29);
        }
        // The name is decoded before lookup, and a found entry is cast to TextBoxProperties, so it
        // must be of that type.
        final TextBoxProperties noteStyle = (TextBoxProperties) ctx.getStyleTable().find(FieldUtils.decodeEscapedChars(styleName), null, false, false);
        if (noteStyle != null) {
            // The new style gets type 2, the chosen identifier and the ODF style's name; its run
            // attributes are filled only when the registry entry has some.
            final Style style = Style.create(2, 0, i, noteStyle.getName());
            if (noteStyle.getStyle() != null) {
                noteStyle.getStyle().copyAllTo(style.getRunProps());
            }
        }
    }
    
    private static void importFamilyStyles(OdfReaderContext ctx) {
        // In registry order, paragraph-family entries go to the paragraph import and qualifying
        // text-family entries to the text import.
        for (int i = 0; i < ctx.getStyleTable().getCommonCount(); ++i) {
            final OdfNamedStyle commonAt = ctx.getStyleTable().getCommonAt(i);
            if (commonAt instanceof FamilyStyle) {
                final FamilyStyle familyStyle = NodeUtils.castTo(commonAt, FamilyStyle.class);
                if ("paragraph".equals(familyStyle.getFamily())) {
                    importParagraphStyle(ctx, familyStyle);
                }
                if (isUnresolvedTextStyle(ctx, familyStyle)) {
                    importTextStyle(ctx, familyStyle);
                }
            }
        }
        // Based-on links are resolved after every family style has been added, so parents are
        // found whatever their order in the registry.
        linkBasedOnStyles(ctx);
    }
    
    private static boolean isUnresolvedTextStyle(final OdfReaderContext ctx, final FamilyStyle tag) {
        // True only for the text family; beyond that it holds either by the isNullOrEmpty test on
        // the name or when the document has no style of that name yet.
        return "text".equals(tag.getFamily()) && (!MessageFormatter.isNullOrEmpty(tag.getName()) || ctx.getDocument().getStyles().getByName(tag.getName(), false) == null);
    }
    
    private static void importTextStyle(final OdfReaderContext ctx, final FamilyStyle familyStyle) {
        // Text styles named as a level text of any list style are left out here.
        if (isUsedByListStyle(ctx, familyStyle)) {
            return;
        }
        final TextBoxProperties textBoxProperties = (TextBoxProperties)familyStyle;
        final RunAttrCollection runProps = textBoxProperties.getStyle();
        final StyleCollection styles = ctx.getDocument().getStyles();
        // When isNullOrEmpty reports true for the name, a character style (type 2) is built from
        // the run attributes; otherwise the run attributes and any extra paragraph attributes are
        // merged into the document-wide defaults.
        if (MessageFormatter.isNullOrEmpty(familyStyle.getName())) {
            final Style style = createStyle(2, familyStyle.getName(), ctx.getDocument());
            if (runProps != null) {
                runProps.copyAllTo(style.getRunProps());
            }
            styles.addStyleWithAliases(style, (String[])null);
        }
        else {
            if (runProps != null) {
                runProps.copyAllTo(styles.getDefaultRunAttributes());
            }
            final ParagraphAttrCollection extraProps = textBoxProperties.getExtraProperties();
            if (extraProps != null) {
                extraProps.copyAllTo(styles.getDefaultParagraphAttributes());
            }
        }
    }
    
    private static boolean isUsedByListStyle(final OdfReaderContext ctx, final FamilyStyle familyStyle) {
        // Scans the whole registry on each call, so the family import as a whole grows with the
        // square of the registry size.
        for (int i = 0; i < ctx.getStyleTable().getCommonCount(); ++i) {
            final OdfNamedStyle commonAt = ctx.getStyleTable().getCommonAt(i);
            if (commonAt instanceof OdfListStyle) {
                final OdfListStyle listStyle2 = NodeUtils.castTo(commonAt, OdfListStyle.class);
                if (listStyle2.getLevelTexts().contains(familyStyle.getName())) {
                    return true;
                }
            }
        }
        return false;
    }
    
    private static Style createStyle(final int type, final String name, final Document document) {
        final Style styleOfType = Style.createStyleOfType(type);
        final String styleNameOdf = OdfValueMapper.styleNameOdf(name);
        // The mapped ODF name is used only for the style reference; the style itself is then named
        // with the name as given.
        com.drarorel.tika.asp.words.NodeUtils.applyStyleRef(styleNameOdf, document.getStyles(), false, false, false, styleOfType);
        styleOfType.setNameInternal(name, false);
        return styleOfType;
    }
    
    private static void importParagraphStyle(final OdfReaderContext ctx, final FamilyStyle familyStyle) {
        final StyleCollection styles = ctx.getDocument().getStyles();
        final BreakStyleTarget breakStyleTarget = (BreakStyleTarget)familyStyle;
        final RunAttrCollection rProps = breakStyleTarget.getStyle();
        final ParagraphAttrCollection paraProps = breakStyleTarget.getExtraProperties();
        // Same split as for text styles: one branch builds a paragraph style (type 1), the other
        // merges run and paragraph attributes into the document defaults.
        if (MessageFormatter.isNullOrEmpty(familyStyle.getName())) {
            final Style style = createStyle(1, familyStyle.getName(), ctx.getDocument());
            // Style identifier 0 marks the new style as a quick style.
            if (style.getStyleIdentifier() == 0) {
                style.isQuickStyle(true);
            }
            if (rProps != null) {
                rProps.copyAllTo(style.getRunProps());
            }
            if (paraProps != null) {
                paraProps.copyAllTo(style.getParagraphProps());
            }
            // -1 means no outline level; otherwise the level is stored as local paragraph
            // attribute 1280 and the style is also recorded in the registry's style list.
            if (breakStyleTarget.getOutlineLevel() != -1) {
                style.getParagraphProps().setLocal(1280, Integer.valueOf(breakStyleTarget.getOutlineLevel()));
                NodeUtils.add(ctx.getStyleTable().getStyleList(), style);
            }
            styles.addStyleWithAliases(style, (String[])null);
        }
        else {
            if (rProps != null) {
                rProps.copyAllTo(styles.getDefaultRunAttributes());
            }
            if (paraProps != null) {
                paraProps.copyAllTo(styles.getDefaultParagraphAttributes());
            }
        }
    }
    
    private static void linkBasedOnStyles(OdfReaderContext ctx) {
        final StyleCollection styles = ctx.getDocument().getStyles();
        final OdfStyleRegistry styleTable = ctx.getStyleTable();
        for (int i = 0; i < styles.getCount(); ++i) {
            final Style style = styles.get(i);
            // Styles with identifier 0 or 65 keep their based-on link unchanged.
            if (!isDefaultStyleIdentifier(style.getStyleIdentifier())) {
                final OdfNamedStyle find = styleTable.find(style.getName(), null, false, false);
                if (find instanceof FamilyStyle) {
                    final FamilyStyle familyStyle = NodeUtils.castTo(find, FamilyStyle.class);
                    final String parentStyleName = familyStyle.getParentStyleName();
                    if (parentStyleName != null) {
                        // getByName is called twice; isCompatibleStyle has already shown the
                        // second call returns a style.
                        if (isCompatibleStyle(styles.getByName(parentStyleName, false), style, familyStyle)) {
                            style.setBasedOnIndex(styles.getByName(parentStyleName, false).getIndex());
                        }
                    }
                }
            }
        }
        // Lists take the parent style of their first level's text style.
        for (int k = 0; k < styleTable.getCommonCount(); ++k) {
            final OdfListStyle listStyle2 = NodeUtils.castTo(styleTable.getCommonAt(k), OdfListStyle.class);
            if (listStyle2 != null) {
                final FamilyStyle familyStyle2 = (FamilyStyle)styleTable.find(listStyle2.getLevelTexts().get(0), "text", false, false);
                if (familyStyle2 != null) {
                    if (familyStyle2.getParentStyleName() != null) {
                        final Style byName = styles.getByName(familyStyle2.getParentStyleName(), false);
                        if (byName != null) {
                            final ListDefinition listDefinition = ctx.getDocument().getLists().getListByListId(listStyle2.getList().getListId()).getListDefinition();
                            // A parent with style identifier 107 is not used as the list's style.
                            if (byName.getStyleIdentifier() != 107) {
                                listDefinition.setStyleId(byName.getIndex());
                            }
                        }
                    }
                }
            }
        }
    }
    
    private static boolean isDefaultStyleIdentifier(final int n) {
        // True for identifiers 0 and 65 only.
        if (n != 0) {
            if (n != 65) {
                return false;
            }
        }
        return true;
    }
    
    private static boolean isCompatibleStyle(final Style style, final Style style2, final FamilyStyle familyStyle) {
        // Requires the parent to exist and share the child's type, and rejects a style that names
        // itself as parent, which would link it to itself.
        return style != null && style.getType() == style2.getType() && !MessageFormatter.areEqual(familyStyle.getName(), familyStyle.getParentStyleName());
    }
    
    /**
     * One keyword table serves readStyles, readCommonStyle and every attribute switch in this
     * class; each case label is a position in it, so reordering or inserting names changes the
     * meaning of every switch.
     */
    private static final KeywordTable NAMES;
    
    static {
        NAMES = new KeywordTable("default-style", "notes-configuration", "marker", "stroke-dash", "gradient", "linenumbering-configuration", "outline-style", "bibliography-configuration", "linearGradient", "radialGradient", "hatch", "fill-image", "opacity", "presentation-page-layout", "default-page-layout", "table-template", "number-lines", "increment", "offset", "restart-on-page", "style-name", "number-position", "count-empty-lines", "count-in-text-boxes", "num-format", "num-letter-sync", "style", "cx", "cy", "angle", "border", "start-color", "end-color", "start-intensity", "end-intensity", "list-style", "date-style", "time-style", "number-style", "text-style", "currency-style", "percentage-style", "boolean-style", "dots1", "dots1-length", "dots2", "dots2-length", "distance", "note-class", "citation-style-name", "citation-body-style-name", "start-value", "footnotes-position", "start-numbering-at", "default-style-name", "master-page-name", "num-prefix", "num-suffix");
    }
}
