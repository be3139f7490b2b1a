package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

/**
 * Reads the styles part into the document's StyleCollection: document defaults, latent style
 * settings and the style definitions themselves.
 */
final class StylesReader {
    /**
     * Does nothing when the load options skip styles. If the part is missing, or has no
     * docDefaults element, built-in paragraph and run defaults are applied instead.
     */
    final void readStyles(DocumentReaderBase loader) throws Exception {
        if (loader.getLoadOptions().isSkipStyles()) {
            return;
        }

        boolean hasDocDefaults = false;
        ElementReader2 xml;
        // A null reader means the styles part is absent. Only the built-in defaults below then
        // apply.
        if ((xml = loader.openPart(loader.getNumberingCache().getStylesPath())) != null) {
            StyleEntryList styleList = new StyleEntryList();
            while (xml.isElement("styles")) {
                switch (tagNames.indexOf(xml.getLocalName())) {
                    case 0: /*r.docDefaults*/
                        hasDocDefaults = true;
                        readDocDefaults(loader);
                        break;
                    case 1: //r.latentStyles
                        readLatentStyles(loader);
                        break;
                    case 2: //r.style
                        readStyle(loader, styleList);
                        break;
                    // Unknown children are skipped so the loop can move past them.
                    default:
                        xml.skip();
                        break;
                }
            }

            // Deferred until every style is read. Entries hold basedOn, next and link as names,
            // which may point at styles defined further on in the part.
            styleList.apply(loader);
            // Pairs with the openPart above and must run only when that part was opened.
            loader.popReader();
        }

        // Also reached when the part is absent, since the flag is then still false.
        if (!hasDocDefaults)
        {
            applyDefaultStyles(loader);
            applyDefaultRunProps(loader);
        }
    }

    /**
     * Each half of the defaults is handled on its own. If only rPrDefault or only pPrDefault is
     * present, the built-in values fill in just the missing one.
     */
    private void readDocDefaults(DocumentReaderBase loader) throws Exception {
        boolean hasRunDefault = false;
        boolean hasParaDefault = false;

        ElementReader2 xml = loader.getNodeWriter();
        while (xml.isElement("docDefaults")) {
            switch (tagNames.indexOf(xml.getLocalName())) {
                case 3: // r.rPrDefault:
                    hasRunDefault = true;
                    readRunDefaults(loader);
                    break;
                case 4: // r.pPrDefault:
                    hasParaDefault = true;
                    readParagraphDefaults(loader);
                    break;
                default:
                    xml.skip();
                    break;
            }
        }

        // Apply built-in defaults for the parts that were not present.
        if (!hasRunDefault) {
            applyDefaultRunProps(loader);
        }
        if (!hasParaDefault) {
            applyDefaultStyles(loader);
        }
    }

    private void readRunDefaults(DocumentReaderBase loader) throws Exception {
        StyleCollection styles = loader.getDocument().getStyles();
        ElementReader2 xml = loader.getNodeWriter();

        while (xml.isElement("rPrDefault")) {
            switch (tagNames.indexOf(xml.getLocalName())) {
                case 5: // r.rPr:
                    // Parsed straight into the collection's shared character attributes, which act
                    // as the document-wide run defaults.
                    RunProperties2 runProps = styles.getCharacterAttributes();
                    runHandler.parseRunProps(loader, runProps);
                    break;
                default:
                    xml.skip();
                    break;
            }
        }
    }

    private void readParagraphDefaults(DocumentReaderBase loader) throws Exception {
        StyleCollection styles = loader.getDocument().getStyles();
        ElementReader2 xml = loader.getNodeWriter();

        while (xml.isElement("pPrDefault")) {
            switch (tagNames.indexOf(xml.getLocalName())) {
                case 6: // r.pPr:
                    ParagraphProperties2 paraProps = styles.getParagraphAttributes();

                    // Run properties met inside pPr are handed the same document-wide character
                    // attributes as rPrDefault.
                    RunProperties2 runProps = styles.getCharacterAttributes();
                    paragraphHandler.applyParagraphProps(loader, paraProps, runProps);
                    break;
                default:
                    xml.skip();
                    break;
            }
        }

        // Runs even when no pPr was read, so layout properties never survive in the paragraph
        // defaults.
        styles.getParagraphAttributes().clearLayoutProperties();
    }

    /**
     * The setter names do not match the attributes: defLockedState goes to FirstRow, defQFormat to
     * LastRow, defSemiHidden to FirstColumn, defUIPriority to BaseStyleIndex and defUnhideWhenUsed
     * to LastColumn. readLatentStyleException reads them back through the matching getters, so
     * both places must change together.
     */
    private static void readLatentStyles(DocumentReaderBase loader) {
        TableStyleOptions2 options = loader.getDocument().getStyles().getExtensions();
        ElementReader2 xml = loader.getNodeWriter();

        while (xml.nextAttribute()) {
            switch (tagNames.indexOf(xml.getLocalName())) {
                case 7: // r.count:
                    options.setStyleLimit(xml.readInt());
                    break;
                case 8: // r.defLockedState:
                    options.setFirstRow(xml.readBool());
                    break;
                case 9: // r.defQFormat:
                    options.setLastRow(xml.readBool());
                    break;
                case 10: // r.defSemiHidden:
                    options.setFirstColumn(xml.readBool());
                    break;
                case 11: // r.defUIPriority:
                    options.setBaseStyleIndex(xml.readInt());
                    break;
                case 12: // r.defUnhideWhenUsed:
                    options.setLastColumn(xml.readBool());
                    break;
            }
        }

        while (xml.isElement("latentStyles")) {
            switch (tagNames.indexOf(xml.getLocalName())) {
                case 13: // r.lsdException:
                    readLatentStyleException(loader);
                    break;
            }
        }
    }

    /**
     * Each exception starts from the latent defaults stored by readLatentStyles and overrides only
     * the attributes it carries. Latent styles must therefore be read before their exceptions.
     */
    private static void readLatentStyleException(DocumentReaderBase loader) {
        TableStyleOptions2 options = loader.getDocument().getStyles().getExtensions();

        boolean locked = options.isFirstRow();
        String name = "";
        boolean quickStyle = options.isLastRow();
        boolean semiHidden = options.isFirstColumn();
        int uiPriority = options.getBaseStyleIndex();
        boolean unhideWhenUsed = options.isLastColumn();
        ElementReader2 xml = loader.getNodeWriter();

        while (xml.nextAttribute()) {
            switch (tagNames.indexOf(xml.getLocalName())) {
                case 14: // r.locked:
                    locked = xml.readBool();
                    break;
                case 15: // r.name:
                    name = xml.getValue();
                    break;
                case 16: // r.qFormat:
                    quickStyle = xml.readBool();
                    break;
                case 17: // r.semiHidden:
                    semiHidden = xml.readBool();
                    break;
                case 18: // r.uiPriority:
                    uiPriority = xml.readInt();
                    break;
                case 19: // r.unhideWhenUsed:
                    unhideWhenUsed = xml.readBool();
                    break;
            }
        }

        int styleIndex;
        // Exceptions whose name lookupCode maps to 0xFFE are dropped and not added to the list.
        if ((styleIndex = RtfCodeLookup.lookupCode(name)) != 0xFFE) {
            StyleEntry5 element = new StyleEntry5(styleIndex, locked, quickStyle,
                    semiHidden, uiPriority, unhideWhenUsed);
            options.getStyles().add(element);
        }
    }

    /**
     * Reads one style element. Attributes are read first, then child elements. A style that ends
     * up with no name is neither added to the collection nor passed on for later linking.
     */
    private void readStyle(DocumentReaderBase loader, StyleEntryList styles)
            throws Exception {
        ElementReader2 xml = loader.getNodeWriter();
        StyleCollection list = loader.getDocument().getStyles();

        boolean customStyle = false;
        String styleId = null;
        // Used when the element carries no type attribute.
        int type = 1;
        boolean isDefault = false;

        while (xml.nextAttribute()) {
            switch (tagNames.indexOf(xml.getLocalName())) {
                case 20: // r.customStyle:
                    customStyle = xml.readBool();
                    break;
                case 21: // r.default:
                    // Only the presence of the attribute is checked, so default="0" also marks the
                    // style as default.
                    isDefault = true;
                    break;
                case 22: // r.styleId:
                    styleId = xml.getValue();
                    break;
                case 23: // r.type:
                    type = DateParser.parseStyleType(xml.getValue());
                    break;
                default:
                    // An unknown attribute only produces a warning. Reading continues with the
                    // rest.
                    loader.reportWarning(16777216, 9,
                            MessageFormatter.format("Unexpected attribute '{0}' is occurred while reading document, ignored.",
                                    xml.getLocalName()));
                    break;
            }
        }

        // Created only after all attributes are read, because the type selects the Style class.
        // Table-only children later need a TableStyle.
        Style style = Style.ofType(type);
        StyleEntry4 entry = new StyleEntry4(style);

        String name = null;
        String aliases = null;
        while (xml.isElement("style")) {
            switch (tagNames.indexOf(xml.getLocalName())) {
                case 5: // r.rPr
                    runHandler.parseRunProps(loader, style.getRunPr());
                    break;
                case 6: // r.pPr
                    paragraphHandler.applyParagraphProps(loader,
                            style.getParaPr(), style.getRunPr());
                    break;
                case 14: // r.locked:
                    style.setLocked(xml.readOnOffVal());
                    break;
                case 15: // r.name:
                    name = xml.getAttributeValue("val", null);
                    break;
                case 16: // r.qFormat:
                    style.isQuickStyle(xml.readOnOffVal());
                    break;
                case 17: // r.semiHidden:
                    style.setSemiHidden(xml.readOnOffVal());
                    break;
                case 18: // r.uiPriority:
                    style.setUiPriority(xml.readIntVal());
                    break;
                case 19: // r.unhideWhenUsed:
                    style.setUnhideWhenUsed(xml.readOnOffVal());
                    break;
                case 24: // r.aliases:
                    aliases = xml.getAttributeValue("val", null);
                    break;
                case 25: // r.basedOn:
                    entry.basedOn = xml.getAttributeValue("val", null);
                    break;
                case 26: // r.next:
                    entry.next = xml.getAttributeValue("val", null);
                    break;
                case 27: // r.link:
                    entry.link = xml.getAttributeValue("val", null);
                    break;
                case 28: // r.autoRedefine:
                    style.setAutoRedefine(xml.readOnOffVal());
                    break;
                case 29: // r.hidden:
                    style.setHidden(xml.readOnOffVal());
                    break;
                case 30: // r.personal:
                    style.setPersonal(xml.readOnOffVal());
                    break;
                case 31: // r.personalCompose:
                    style.setPersonalCompose(xml.readOnOffVal());
                    break;
                case 32: // r.personalReply:
                    style.setPersonalReply(xml.readOnOffVal());
                    break;
                case 33: // r.rsid:
                    int rsid;
                    // Integer.MIN_VALUE marks a value that could not be parsed. The rsid is then
                    // left unset.
                    if ((rsid = StyleValues.parseIntegerValue(xml.getAttributeValue("val", null))) != Integer.MIN_VALUE) {
                        style.setRsid(rsid);
                    }
                    break;
                default:
                    // Any other child goes to readTableStyle, which skips it for styles that are
                    // not table styles.
                    readTableStyle(loader, style);
                    break;
            }
        }

        // Name and id stand in for each other when one is missing. The id is mapped to the style
        // index so later references by id resolve.
        if (!StringUtil.hasText(name) && StringUtil.hasText(styleId)) {
            name = styleId;
        }
        if (StringUtil.hasText(name)) {
            NodeUtils.configureStyle(name, list, customStyle, isDefault, false, style);
            styleId = StringUtil.hasText(styleId) ? styleId : name;
            loader.putObjectId(styleId, style.getStyleIndex());
        }

        String[] aliasList = null;
        if (aliases != null) {
            // The aliases value is a comma-separated list.
            aliasList = MessageFormatter.split(aliases, ',');
        }

        // Checks the name set on the style, not the local variable. A nameless style is not added
        // and its entry is dropped, so apply never sees it.
        if (StringUtil.hasText(style.getName())) {
            list.addStyleWithAliases(style, aliasList);
            CollectionUtil.addEntry(styles, entry);
        }
    }

    /**
     * Handles exactly one child element per call. The caller's loop drives the iteration.
     */
    private void readTableStyle(DocumentReaderBase loader, Style style) throws Exception {
        TableStyle tableStyle;
        ElementReader2 xml = loader.getNodeWriter();

        if ((tableStyle = CollectionUtil.castTo(style, TableStyle.class)) == null) {
            xml.skip();
            return;
        }

        switch (tagNames.indexOf(xml.getLocalName())) {
            case 34: // r.tblPr
                TablePropertiesReader.readTablePropertiesSkipStyle(loader, tableStyle.getShadingAttrs());
                break;
            case 35: // r.trPr
                CellPropertiesReader.readCellAttrs(loader, tableStyle.getCellAttrs());
                break;
            case 36: // r.tcPr
                ServiceLocator.getContentReader().readBorders(loader, tableStyle.getBorderAttrs());
                break;
            case 37: // r.tblStylePr
                tableStyle.addConditionalStyle(readConditionalStyle(loader));
                break;
            default:
                xml.skip();
                break;
        }
    }

    /**
     * Reads one tblStylePr element. The type stays 0 when the attribute is absent. Property groups
     * that do not appear are left unset on the conditional style.
     */
    private ConditionalStyle readConditionalStyle(DocumentReaderBase loader)
            throws Exception {
        ElementReader2 xml = loader.getNodeWriter();
        int type = 0;

        while (xml.nextAttribute()) {
            switch (tagNames.indexOf(xml.getLocalName())) {
                case 23: // r.type:
                    type = RtfCodeLookup.lookupType(xml.getValue());
                    break;
            }
        }

        ConditionalStyle style = new ConditionalStyle(type);
        while (xml.isElement("tblStylePr")) {
            switch (tagNames.indexOf(xml.getLocalName())) {
                case 5: // r.rPr:
                    // Each group gets a fresh object, so a repeated element replaces the earlier
                    // one rather than merging into it.
                    style.setRunAttrs(new RunProperties2());
                    runHandler.parseRunProps(loader, style.getRunPr());
                    break;
                case 6: // r.pPr:
                    style.setParaAttrs(new ParagraphProperties2());
                    paragraphHandler.applyParagraphProps(loader,
                            style.getParaPr(), style.getRunPr());
                    break;
                case 34: // r.tblPr:
                    style.setShadingAttrs(new RowProperties());
                    TablePropertiesReader.readTablePropertiesSkipStyle(loader,
                            style.getShadingAttrs());
                    break;
                case 35: // r.trPr:
                    style.setCellAttrs(new RowProperties());
                    CellPropertiesReader.readCellAttrs(loader,
                            style.getCellAttrs());
                    break;
                case 36: // r.tcPr:
                    style.setBorderAttrs(new CellFormat3());
                    ServiceLocator.getContentReader().readBorders(loader,
                            style.getBorderAttrs());
                    break;
            }
        }
        return style;
    }

    /**
     * Skipped entirely when the language preferences say to skip defaults. Versions 3 and 4 get
     * the legacy spacing, every other value gets the modern spacing.
     */
    private static void applyDefaultStyles(DocumentReaderBase loader) {
        if (loader.getLoadOptions().getLanguagePreferences().shouldSkipDefaults()) {
            return;
        }

        ParagraphProperties2 paraProps = loader.getDocument().getStyles().getParagraphAttributes();
        switch (loader.getLoadOptions().getMswVersion()) {
            case 3:
            case 4:
                applyLegacySpacing(paraProps);
                break;
            default:
                applyModernSpacing(paraProps);
                break;
        }
    }

    private static void applyLegacySpacing(ParagraphProperties2 paraProps) {
        paraProps.setRightIndent(200);
        paraProps.setLineSpacingValue(276);
        paraProps.setLineSpacingRule(2);
    }

    private static void applyModernSpacing(ParagraphProperties2 paraProps) {
        paraProps.setRightIndent(160);
        paraProps.setLineSpacingValue(259);
        paraProps.setLineSpacingRule(2);
    }

    private static void applyDefaultRunProps(DocumentReaderBase loader) {
        RunProperties2 runProps = loader.getDocument().getStyles().getCharacterAttributes();
        switch (loader.getLoadOptions().getMswVersion()) {
            // Every version takes the same font defaults.
            default:
                applyDefaultFont(runProps);
                break;
        }
    }

    private static void applyDefaultFont(RunProperties2 runProps) {
        runProps.setAsciiFont(FontReference.ofThemeIndex(0x20004));
        runProps.setHAnsiFont(FontReference.ofThemeIndex(0x20004));
        runProps.setEastAsiaFont(FontReference.ofThemeIndex(0x20003));
        runProps.setComplexScriptFont(FontReference.ofThemeIndex(0x20002));
        runProps.setSize(22);
        runProps.setComplexScriptSize(22);
    }

    private DataStream paragraphHandler;
    private RunPropertyParser runHandler;
    /**
     * The index of each name is the case label used in the switches above, so entries must not be
     * reordered or removed. Element and attribute names share this one table.
     */
    private static final KeywordTable tagNames = new KeywordTable(
            "docDefaults", 				// 0
            "latentStyles", 			// 1
            "style", 					// 2
            "rPrDefault", 				// 3
            "pPrDefault", 				// 4
            "rPr", 						// 5
            "pPr",						// 6
            "count", 					// 7
            "defLockedState", 			// 8
            "defQFormat", 				// 9
            "defSemiHidden", 			// 10
            "defUIPriority", 			// 11
            "defUnhideWhenUsed",		// 12
            "lsdException", 			// 13
            "locked", 					// 14
            "name", 					// 15
            "qFormat", 					// 16
            "semiHidden", 				// 17
            "uiPriority", 				// 18
            "unhideWhenUsed", 			// 19
            "customStyle", 				// 20
            "default", 					// 21
            "styleId", 					// 22
            "type", 					// 23
            "aliases", 					// 24
            "basedOn", 					// 25
            "next", 					// 26
            "link", 					// 27
            "autoRedefine", 			// 28
            "hidden", 					// 29
            "personal", 				// 30
            "personalCompose",			// 31
            "personalReply", 			// 32
            "rsid", 					// 33
            "tblPr", 					// 34
            "trPr", 					// 35
            "tcPr", 					// 36
            "tblStylePr"        		// 37
    );

    StylesReader(DataStream paragraphHandler, RunPropertyParser runHandler) {
        this.paragraphHandler = paragraphHandler;
        this.runHandler = runHandler;
    }
}
