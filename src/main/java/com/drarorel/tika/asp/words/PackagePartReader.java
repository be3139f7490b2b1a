/*
 * Reads the settings of a WordprocessingML document into the document's DocumentSettings and its
 * variables. read opens the settings part by its relationship type, hands it to readSettings and
 * then pops the reader again. readSettings walks the children of a named element and looks each
 * local name up in settingNames. It passes each setting by that position to a setter or a helper
 * reader, and skips the rest. Because the parent name is an argument, the same loop can read
 * w:docPr as well as w:settings.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Reads the document settings part (settings.xml) into the document's display settings: the
 * elements that DocumentSettingsWriter.write writes (view and zoom, mirror margins, book fold or
 * two pages per sheet printing, the page borders' header and footer exclusion, mail merge, revision
 * tracking, the editing protection in force, the default tab stop, the hyphenation options, odd and
 * even headers, the drawing grid pitch, the compatibility flags and settings, the revision save ids,
 * the theme font languages) and the document variables. The WordML w:docPr element holds the same
 * elements.
 */
final class PackagePartReader
{
    static void read(final AbstractDocumentReader documentReader) throws Exception {
        // When there is no settings part, nothing is read and popReader is not called.
        if (documentReader.openReader(documentReader.getNameProvider().getRelationshipsNamespace() + "/settings") == null) {
            return;
        }
        readSettings(documentReader, "settings");
        // popReader runs only after a successful openReader, which keeps the reader stack
        // balanced.
        documentReader.popReader();
    }

    /**
     * Reads the children of the current element (named parentName) as document settings.
     */
    static void readSettings(final XmlDocumentReaderBase context, final String parentName) throws Exception {
        final XmlReader reader = context.getNodeBuilder();
        final DocumentBase document = context.getDocument();
        final DocumentSettings settings = document.getDisplaySettings();
        // moveToNextChild stops at the end of the parentName element, so each setting is visited
        // once in document order, and a repeated flag overwrites the earlier one.
        while (reader.moveToNextChild(parentName)) {
            // Case numbers are positions in settingNames; an unknown name falls to the default.
            switch (settingNames.indexOf(reader.getLocalName())) {
                case 0:
                    // A missing or unknown val gives ViewType.NONE.
                    settings.viewOptions.setViewType(toViewType(reader.getAttribute("val", null)));
                    break;
                case 1:
                    readZoom(reader, settings.viewOptions);
                    break;
                case 2:
                    settings.trackRevisions = reader.readOnOffValue();
                    break;
                case 3:
                    readProtection(reader, settings);
                    break;
                case 4:
                    // Stored in twips, as the writer writes it.
                    settings.defaultTabStop = reader.readIntValue();
                    break;
                case 5:
                    settings.oddAndEvenPages = reader.readOnOffValue();
                    break;
                case 6:
                    // Mail merge gets a fresh reader and the whole context, not just the XML
                    // reader.
                    new MailMergeReader().readMailMerge(context, settings.mailMergeSettings);
                    break;
                case 7:
                    readCompat(reader, document, settings.compatibilityOptions);
                    break;
                case 8:
                    readVariables(reader, document);
                    break;
                case 11:
                    readThemeFontLang(reader, settings.styleOptions);
                    break;
                case 12:
                    settings.suppressHeaderBorder = reader.readOnOffValue();
                    break;
                case 13:
                    settings.suppressFooterBorder = reader.readOnOffValue();
                    break;
                case 14:
                    // The drawing grid pitches are stored as the raw integers read.
                    settings.gridSpacingX = reader.readIntValue();
                    break;
                case 15:
                    settings.gridSpacingY = reader.readIntValue();
                    break;
                case 16:
                    DivisionReader.readRsidList(reader, settings);
                    break;
                case 17:
                // Mirror margins, book fold, reverse book fold and two-on-one printing share one
                // reader, which takes the context rather than a value read here.
                case 18:
                case 19:
                case 20:
                    DivisionReader.readBookFoldSetting(context, settings);
                    break;
                case 21:
                    settings.hyphenationOptions.setAutoHyphenation(reader.readOnOffValue());
                    break;
                case 22:
                    // The hyphen limit and the zone go through assign methods rather than plain
                    // setters.
                    settings.hyphenationOptions.assignConsecutiveHyphenLimit(reader.readIntValue());
                    break;
                case 23:
                    settings.hyphenationOptions.assignHyphenationZone(reader.readIntValue());
                    break;
                case 24:
                    // The element is a negative flag, so on turns HyphenateCaps off and off turns
                    // it on.
                    settings.hyphenationOptions.setHyphenateCaps(!reader.readOnOffValue());
                    break;
                case 9:
                case 10:
                    // The document-wide note options, written back from the same section format.
                    HeaderFooterRefReader.readReference(context, reader.getLocalName(), settings.sectionFormat);
                    break;
                default:
                    // Skipping the whole unknown element keeps the loop positioned at the next
                    // sibling.
                    reader.skipElement();
                    break;
            }
        }
    }

    private static int toViewType(final String value) {
        // Matching is exact and case-sensitive; null and any other value give ViewType.NONE.
        if ("print".equals(value))
            return ViewType.PAGE_LAYOUT;
        if ("outline".equals(value))
            return ViewType.OUTLINE;
        if ("web".equals(value))
            return ViewType.WEB;
        if ("normal".equals(value))
            return ViewType.NORMAL;
        return ViewType.NONE;
    }

    private static void readZoom(final XmlReader reader, final ViewOptions viewOptions) {
        // Attributes are read in any order; unknown ones are ignored, and a missing attribute
        // leaves that view option unchanged.
        while (reader.moveToNextAttribute()) {
            switch (reader.getLocalName()) {
                case "percent":
                    // A percentage may be written with a percent sign.
                    viewOptions.setZoomPercent(Integer.parseInt(reader.getValue().replace("%", "").trim()));
                    break;
                case "val":
                    viewOptions.setZoomType(toZoomType(reader.getValue()));
                    break;
                default:
                    break;
            }
        }
    }

    private static int toZoomType(final String value) {
        // Only three names map to a zoom type, with bestFit giving PAGE_WIDTH; every other value
        // gives NONE.
        switch (value) {
            case "fullPage":
                return ZoomType.FULL_PAGE;
            case "bestFit":
                return ZoomType.PAGE_WIDTH;
            case "textFit":
                return ZoomType.TEXT_FIT;
            default:
                return ZoomType.NONE;
        }
    }

    /**
     * The protection is in force only when enforcement is on; the stored password hash is not
     * read, so the document is protected without a password.
     */
    private static void readProtection(final XmlReader reader, final DocumentSettings settings) {
        int type = ProtectionType.NO_PROTECTION;
        // Both values are gathered before anything is set, so the order of the edit and
        // enforcement attributes does not matter.
        boolean enforced = false;
        while (reader.moveToNextAttribute()) {
            switch (reader.getLocalName()) {
                case "edit":
                    type = toProtectionType(reader.getValue());
                    break;
                case "enforcement":
                    // Only 1, on and true enforce; 0, off, false or any other value leave
                    // enforcement off.
                    enforced = "1".equals(reader.getValue()) || "on".equals(reader.getValue()) || "true".equals(reader.getValue());
                    break;
                default:
                    break;
            }
        }
        // When protection is not enforced, the protection already in settings is left as it was,
        // not reset.
        if (enforced)
            settings.protection.setProtection(type);
    }

    private static int toProtectionType(final String value) {
        // An unknown edit value gives NO_PROTECTION, as does a missing one, so enforcement without
        // an edit type sets no protection.
        switch (value) {
            case "readOnly":
                return ProtectionType.READ_ONLY;
            case "comments":
                return ProtectionType.ALLOW_ONLY_COMMENTS;
            case "trackedChanges":
                return ProtectionType.ALLOW_ONLY_REVISIONS;
            case "forms":
                return ProtectionType.ALLOW_ONLY_FORM_FIELDS;
            default:
                return ProtectionType.NO_PROTECTION;
        }
    }

    /**
     * The compatSetting entries are kept as attributes of the compatibility options; the
     * compatibility mode also sets the version of the document's compliance info.
     */
    private static void readCompat(final XmlReader reader, final DocumentBase document, final CompatibilityOptions options) {
        while (reader.moveToNextChild("compat")) {
            // Every child other than compatSetting is an on/off flag named by its element.
            if (!"compatSetting".equals(reader.getLocalName())) {
                setCompatFlag(options, reader.getLocalName(), reader.readOnOffValue());
                continue;
            }
            final String name = reader.getAttribute("name", null);
            final String uri = reader.getAttribute("uri", null);
            final String value = reader.getAttribute("val", null);
            // A compatSetting without a name is dropped entirely.
            if (name == null)
                continue;
            // The setting is kept with its uri and value even when these are null.
            options.getAttributes().add(new Attribute(name, uri, value));
            // The version is set only for a Document and a value made of digits: " 15 " trims to
            // 15 and is applied, while "15a" is kept only as an attribute.
            if ("compatibilityMode".equals(name) && document instanceof Document && value != null && value.trim().matches("\\d+"))
                DocumentCompliance.setCompatibilityVersion((Document) document, Integer.parseInt(value.trim()));
        }
    }

    /** Sets the w:compat flag the options model under the element's name; any other is not kept. */
    private static void setCompatFlag(final CompatibilityOptions options, final String name, final boolean value) {
        // Names are matched exactly; a flag whose name is not listed here is read but not stored.
        switch (name) {
            case "noLeading": options.setNoLeading(value); break;
            case "noColumnBalance": options.setNoColumnBalance(value); break;
            case "balanceSingleByteDoubleByteWidth": options.setBalanceSingleByteDoubleByteWidth(value); break;
            case "doNotLeaveBackslashAlone": options.setDoNotLeaveBackslashAlone(value); break;
            case "doNotExpandShiftReturn": options.setDoNotExpandShiftReturn(value); break;
            case "truncateFontHeightsLikeWP6": options.setTruncateFontHeightsLikeWP6(value); break;
            case "usePrinterMetrics": options.setUsePrinterMetrics(value); break;
            case "shapeLayoutLikeWW8": options.setShapeLayoutLikeWW8(value); break;
            case "doNotUseHTMLParagraphAutoSpacing": options.setDoNotUseHTMLParagraphAutoSpacing(value); break;
            case "applyBreakingRules": options.setApplyBreakingRules(value); break;
            case "useFELayout": options.setUseFELayout(value); break;
            case "doNotUseIndentAsNumberingTabStop": options.setDoNotUseIndentAsNumberingTabStop(value); break;
            case "autofitToFirstFixedWidthCell": options.setAutofitToFirstFixedWidthCell(value); break;
            case "splitPgBreakAndParaMark": options.setSplitPgBreakAndParaMark(value); break;
            case "doNotVertAlignInTxbx": options.setDoNotVertAlignInTxbx(value); break;
            default: break;
        }
    }

    /** w:themeFontLang: the language ids that pick the theme's script fonts (StyleOptions). */
    private static void readThemeFontLang(final XmlReader reader, final StyleOptions options) {
        // Each of the three attributes is independent; a missing or empty one keeps the language
        // already set.
        options.themeLang = themeLanguage(reader.getAttribute("val", null), options.themeLang);
        options.themeLangFe = themeLanguage(reader.getAttribute("eastAsia", null), options.themeLangFe);
        options.themeLangCs = themeLanguage(reader.getAttribute("bidi", null), options.themeLangCs);
    }

    private static int themeLanguage(final String value, final int defaultValue) {
        return value == null || value.isEmpty() ? defaultValue : BooleanParser.parseLocaleId(value, true);
    }

    private static void readVariables(final XmlReader reader, final DocumentBase document) {
        while (reader.moveToNextChild("docVars")) {
            // Variables are kept only when the target is a Document; for any other document every
            // docVar is ignored.
            if ("docVar".equals(reader.getLocalName()) && document instanceof Document) {
                final String name = reader.getAttribute("name", null);
                // A missing val is stored as the empty value, while a docVar without a name is not
                // added.
                final String value = reader.getAttribute("val", "");
                if (name != null)
                    ((Document) document).getVariables().add(name, value);
            }
        }
    }

    /**
     * Maps a setting's local name to its position in the table, which the switch in readSettings
     * uses as the case number.
     */
    private static final KeywordTable settingNames;

    static {
        // The order must match the case labels above.
        settingNames = new KeywordTable("view", "zoom", "trackRevisions", "documentProtection", "defaultTabStop", "evenAndOddHeaders", "mailMerge", "compat", "docVars", "footnotePr", "endnotePr", "themeFontLang", "bordersDoNotSurroundHeader", "bordersDoNotSurroundFooter", "drawingGridHorizontalSpacing", "drawingGridVerticalSpacing", "rsids", "mirrorMargins", "bookFoldPrinting", "bookFoldRevPrinting", "printTwoOnOne", "autoHyphenation", "consecutiveHyphenLimit", "hyphenationZone", "doNotHyphenateCaps");
    }
}
