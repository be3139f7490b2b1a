package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Reads the styles part of a DOCX package into the document's StyleCollection: document
 * defaults, latent style settings and the style definitions. Each element and attribute is read
 * into the same member that DocxPartWriter writes it from, so a document round-trips.
 */
final class StylesReader {
    StylesReader(ParagraphPropertiesChangeReader paragraphReader, RunPropertiesReader runReader) {
        this.paragraphReader = paragraphReader;
        this.runReader = runReader;
    }

    /**
     * Does nothing in document mode. If the part is missing, or has no docDefaults element, the
     * built-in paragraph and run defaults are applied instead.
     */
    final void readStyles(AbstractDocumentReader loader) throws Exception {
        if (loader.getLoadOptions().hasDocumentMode())
            return;

        boolean hasDocDefaults = false;
        XmlReader xml;
        // A null reader means the styles part is absent; only the built-in defaults then apply.
        if ((xml = loader.openReader(loader.getNameProvider().getStylesRelationship())) != null) {
            StyleEntryList styleList = new StyleEntryList();
            while (xml.moveToNextChild("styles")) {
                switch (tagNames.indexOf(xml.getLocalName())) {
                    case 0: // docDefaults
                        hasDocDefaults = true;
                        readDocDefaults(loader);
                        break;
                    case 1: // latentStyles
                        readLatentStyles(loader);
                        break;
                    case 2: // style
                        readStyle(loader, styleList);
                        break;
                    default:
                        xml.skipElement();
                        break;
                }
            }

            // Deferred until every style is read: entries hold basedOn, next and link as style ids,
            // which may name styles defined further on in the part.
            styleList.applyStyles(loader);
            // Pairs with the openReader above.
            loader.popReader();
        }

        if (!hasDocDefaults) {
            applyDefaultParagraphProps(loader);
            applyDefaultRunProps(loader);
        }
    }

    /**
     * Each half of the defaults is handled on its own. If only rPrDefault or only pPrDefault is
     * present, the built-in values fill in just the missing one.
     */
    private void readDocDefaults(AbstractDocumentReader loader) throws Exception {
        boolean hasRunDefault = false;
        boolean hasParaDefault = false;

        XmlReader xml = loader.getNodeBuilder();
        while (xml.moveToNextChild("docDefaults")) {
            switch (tagNames.indexOf(xml.getLocalName())) {
                case 3: // rPrDefault
                    hasRunDefault = true;
                    readRunDefaults(loader);
                    break;
                case 4: // pPrDefault
                    hasParaDefault = true;
                    readParagraphDefaults(loader);
                    break;
                default:
                    xml.skipElement();
                    break;
            }
        }

        if (!hasRunDefault)
            applyDefaultRunProps(loader);
        if (!hasParaDefault)
            applyDefaultParagraphProps(loader);
    }

    private void readRunDefaults(AbstractDocumentReader loader) throws Exception {
        StyleCollection styles = loader.getDocument().getStyles();
        XmlReader xml = loader.getNodeBuilder();

        while (xml.moveToNextChild("rPrDefault")) {
            switch (tagNames.indexOf(xml.getLocalName())) {
                case 5: // rPr
                    // Read straight into the collection's default run attributes, the
                    // document-wide run defaults.
                    runReader.readRunProperties(loader, styles.getDefaultRunAttributes());
                    break;
                default:
                    xml.skipElement();
                    break;
            }
        }
    }

    private void readParagraphDefaults(AbstractDocumentReader loader) throws Exception {
        StyleCollection styles = loader.getDocument().getStyles();
        XmlReader xml = loader.getNodeBuilder();

        while (xml.moveToNextChild("pPrDefault")) {
            switch (tagNames.indexOf(xml.getLocalName())) {
                case 6: // pPr
                    // Run properties met inside pPr go to the same default run attributes as
                    // rPrDefault.
                    paragraphReader.readChange(loader, styles.getDefaultParagraphAttributes(),
                            styles.getDefaultRunAttributes());
                    break;
                default:
                    xml.skipElement();
                    break;
            }
        }
    }

    /**
     * The latent defaults go into the StyleDefaults members that DocxPartWriter.writeLatentStyles
     * writes them from: defLockedState to headerRow, defUIPriority to styleLimit, defSemiHidden to
     * firstColumn, defUnhideWhenUsed to bandedRows, defQFormat to totalRow and count to
     * styleCount. The exceptions read afterwards start from these defaults.
     */
    private static void readLatentStyles(AbstractDocumentReader loader) {
        StyleDefaults latentStyles = loader.getDocument().getStyles().getExtraData();
        XmlReader xml = loader.getNodeBuilder();

        while (xml.moveToNextAttribute()) {
            switch (tagNames.indexOf(xml.getLocalName())) {
                case 7: // count
                    latentStyles.setStyleCount(xml.getIntValue());
                    break;
                case 8: // defLockedState
                    latentStyles.setHeaderRow(xml.getValueAsBoolean());
                    break;
                case 9: // defQFormat
                    latentStyles.setTotalRow(xml.getValueAsBoolean());
                    break;
                case 10: // defSemiHidden
                    latentStyles.setFirstColumn(xml.getValueAsBoolean());
                    break;
                case 11: // defUIPriority
                    latentStyles.setStyleLimit(xml.getIntValue());
                    break;
                case 12: // defUnhideWhenUsed
                    latentStyles.setBandedRows(xml.getValueAsBoolean());
                    break;
            }
        }

        while (xml.moveToNextChild("latentStyles")) {
            switch (tagNames.indexOf(xml.getLocalName())) {
                case 13: // lsdException
                    readLatentStyleException(loader);
                    break;
                default:
                    xml.skipElement();
                    break;
            }
        }
    }

    /**
     * Each exception starts from the latent defaults and overrides only the attributes it carries;
     * the attributes map to the LatentStyleEntry fields that writeLatentStyles compares: locked to
     * hidden, semiHidden to quickFormat, uiPriority to priority, unhideWhenUsed to locked and
     * qFormat to semiHidden.
     */
    private static void readLatentStyleException(AbstractDocumentReader loader) {
        StyleDefaults latentStyles = loader.getDocument().getStyles().getExtraData();

        boolean locked = latentStyles.isHeaderRow();
        String name = "";
        boolean quickStyle = latentStyles.isTotalRow();
        boolean semiHidden = latentStyles.isFirstColumn();
        int uiPriority = latentStyles.getStyleLimit();
        boolean unhideWhenUsed = latentStyles.isBandedRows();
        XmlReader xml = loader.getNodeBuilder();

        while (xml.moveToNextAttribute()) {
            switch (tagNames.indexOf(xml.getLocalName())) {
                case 14: // locked
                    locked = xml.getValueAsBoolean();
                    break;
                case 15: // name
                    name = xml.getValue();
                    break;
                case 16: // qFormat
                    quickStyle = xml.getValueAsBoolean();
                    break;
                case 17: // semiHidden
                    semiHidden = xml.getValueAsBoolean();
                    break;
                case 18: // uiPriority
                    uiPriority = xml.getIntValue();
                    break;
                case 19: // unhideWhenUsed
                    unhideWhenUsed = xml.getValueAsBoolean();
                    break;
            }
        }

        // Exceptions whose name is not a built-in style (identifier 4094) are dropped.
        int identifier = ValueParser.parseStyleId(name);
        if (identifier != 4094) {
            latentStyles.getStyles().put(new LatentStyleEntry(identifier, locked, quickStyle, semiHidden,
                    uiPriority, unhideWhenUsed));
        }
    }

    /**
     * Reads one style element. Attributes are read first, because the type selects the Style
     * class, then the child elements. A style that ends up with no name is neither added to the
     * collection nor passed on for later linking.
     */
    private void readStyle(AbstractDocumentReader loader, StyleEntryList styleList) throws Exception {
        XmlReader xml = loader.getNodeBuilder();
        StyleCollection styles = loader.getDocument().getStyles();

        boolean customStyle = false;
        String styleId = null;
        // Used when the element carries no type attribute.
        int type = StyleType.PARAGRAPH;
        boolean isDefault = false;

        while (xml.moveToNextAttribute()) {
            switch (tagNames.indexOf(xml.getLocalName())) {
                case 20: // customStyle
                    customStyle = xml.getValueAsBoolean();
                    break;
                case 21: // default
                    isDefault = xml.getValueAsBoolean();
                    break;
                case 22: // styleId
                    styleId = xml.getValue();
                    break;
                case 23: // type
                    type = parseStyleType(xml.getValue());
                    break;
                default:
                    // An unknown attribute only produces a warning; reading goes on.
                    xml.emitWarning(16777216, 9, MessageFormatter.format(
                            "Unexpected attribute '{0}' is occurred while reading document, ignored.",
                            xml.getLocalName()));
                    break;
            }
        }

        Style style = Style.createStyleOfType(type);
        PendingStyleLinks entry = new PendingStyleLinks(style);

        String name = null;
        String aliases = null;
        while (xml.moveToNextChild("style")) {
            switch (tagNames.indexOf(xml.getLocalName())) {
                case 5: // rPr
                    runReader.readRunProperties(loader, style.getRunProps());
                    break;
                case 6: // pPr
                    paragraphReader.readChange(loader, style.getParagraphProps(), style.getRunProps());
                    break;
                case 14: // locked
                    style.setUnhideWhenUsed(xml.readOnOffValue());
                    break;
                case 15: // name
                    name = xml.getAttribute("val", null);
                    break;
                case 16: // qFormat
                    style.isQuickStyle(xml.readOnOffValue());
                    break;
                case 17: // semiHidden
                    style.setSemiHiddenFlag(xml.readOnOffValue());
                    break;
                case 18: // uiPriority
                    style.setUiPriority(xml.readIntValue());
                    break;
                case 19: // unhideWhenUsed
                    style.setLocked(xml.readOnOffValue());
                    break;
                case 24: // aliases
                    aliases = xml.getAttribute("val", null);
                    break;
                case 25: // basedOn
                    entry.firstValue = xml.getAttribute("val", null);
                    break;
                case 26: // next
                    entry.secondValue = xml.getAttribute("val", null);
                    break;
                case 27: // link
                    entry.thirdValue = xml.getAttribute("val", null);
                    break;
                case 28: // autoRedefine
                    style.setPrimaryFlag(xml.readOnOffValue());
                    break;
                case 29: // hidden
                    style.setHidden(xml.readOnOffValue());
                    break;
                case 30: // personal
                    style.setAuxFlagF(xml.readOnOffValue());
                    break;
                case 31: // personalCompose
                    style.setPersonalFlag(xml.readOnOffValue());
                    break;
                case 32: // personalReply
                    style.setRsidFlag(xml.readOnOffValue());
                    break;
                case 33: // rsid
                    int rsid;
                    // Integer.MIN_VALUE marks a value that could not be parsed; the rsid then
                    // stays unset.
                    if ((rsid = SdtLockMode.parseHex(xml.getAttribute("val", null))) != Integer.MIN_VALUE)
                        style.setAuxIndex(rsid);
                    break;
                default:
                    // Any other child goes to readTableStyle, which skips it for styles that are
                    // not table styles.
                    readTableStyle(loader, style);
                    break;
            }
        }

        // Name and id stand in for each other when one is missing. The id is mapped to the style
        // index so that later references by id resolve.
        if (!StringUtil2.isNotEmpty(name) && StringUtil2.isNotEmpty(styleId))
            name = styleId;
        if (StringUtil2.isNotEmpty(name)) {
            NodeUtils.applyStyleRef(name, styles, customStyle, isDefault, false, style);
            if (!StringUtil2.isNotEmpty(styleId))
                styleId = name;
            loader.setIntAttribute(styleId, style.getIndex());
        }

        String[] aliasList = null;
        if (aliases != null)
            aliasList = MessageFormatter.split(aliases, ',');

        // A nameless style is not added and its entry is dropped, so applyStyles never sees it.
        if (StringUtil2.isNotEmpty(style.getName())) {
            styles.addStyleWithAliases(style, aliasList);
            styleList.add(entry);
        }
    }

    /**
     * Handles exactly one child element per call; the caller's loop drives the iteration.
     */
    private void readTableStyle(AbstractDocumentReader loader, Style style) throws Exception {
        XmlReader xml = loader.getNodeBuilder();
        TableStyle tableStyle;
        if ((tableStyle = NodeUtils.cast(style, TableStyle.class)) == null) {
            xml.skipElement();
            return;
        }

        switch (tagNames.indexOf(xml.getLocalName())) {
            case 34: // tblPr
                TablePropertiesReader.readTablePrFull(tableStyle.getTableProperties(), loader);
                break;
            case 35: // trPr
                RowPropertiesReader.readRowProperties(tableStyle.getRowProperties(), loader);
                break;
            case 36: // tcPr
                DocumentReaderFactory.getRunReader().read(loader, tableStyle.getCellProperties());
                break;
            case 37: // tblStylePr
                tableStyle.addConditionalStyle(readConditionalStyle(loader));
                break;
            default:
                xml.skipElement();
                break;
        }
    }

    /**
     * Reads one tblStylePr element. The type stays 0 when the attribute is absent. Each property
     * group gets a fresh object, so a repeated element replaces the earlier one; groups that do
     * not appear stay unset.
     */
    private ConditionalStyle readConditionalStyle(AbstractDocumentReader loader) throws Exception {
        XmlReader xml = loader.getNodeBuilder();
        int type = 0;

        while (xml.moveToNextAttribute()) {
            switch (tagNames.indexOf(xml.getLocalName())) {
                case 23: // type
                    type = ValueParser.parseConditionalType(xml.getValue());
                    break;
            }
        }

        ConditionalStyle style = new ConditionalStyle(type);
        while (xml.moveToNextChild("tblStylePr")) {
            switch (tagNames.indexOf(xml.getLocalName())) {
                case 5: // rPr
                    style.setRunAttrs(new RunAttrCollection());
                    runReader.readRunProperties(loader, style.getRunAttrs());
                    break;
                case 6: // pPr
                    style.setParaAttrs(new ParagraphAttrCollection());
                    paragraphReader.readChange(loader, style.getParaAttrs(), style.getRunAttrs());
                    break;
                case 34: // tblPr
                    style.setShadingAttrs(new PropertyCollection());
                    TablePropertiesReader.readTablePrFull(style.getShadingAttrs(), loader);
                    break;
                case 35: // trPr
                    style.setCellAttrs(new PropertyCollection());
                    RowPropertiesReader.readRowProperties(style.getCellAttrs(), loader);
                    break;
                case 36: // tcPr
                    style.setBorderAttrs(new CellProperties());
                    DocumentReaderFactory.getRunReader().read(loader, style.getBorderAttrs());
                    break;
                default:
                    xml.skipElement();
                    break;
            }
        }
        return style;
    }

    /**
     * The inverse of SdtEnumParser.typeName: "paragraph", "character", "table" and "numbering".
     * Any other value gives a paragraph style, as a missing type attribute does.
     */
    private static int parseStyleType(String value) {
        if (value == null)
            return StyleType.PARAGRAPH;
        switch (value) {
            case "character":
                return StyleType.CHARACTER;
            case "table":
                return StyleType.TABLE;
            case "numbering":
                return StyleType.LIST;
            default:
                return StyleType.PARAGRAPH;
        }
    }

    /**
     * Built-in paragraph defaults for a package without pPrDefault: space after and line spacing
     * (auto rule) of the version the document is loaded as; versions 3 and 4 take the older
     * values 200 and 276, every later one 160 and 259.
     */
    private static void applyDefaultParagraphProps(AbstractDocumentReader loader) {
        ParagraphAttrCollection paraProps = loader.getDocument().getStyles().getDefaultParagraphAttributes();
        switch (loader.getLoadOptions().getMswVersion()) {
            case 3:
            case 4:
                paraProps.setSpaceAfter(200);
                paraProps.setLineSpacingValue(276);
                break;
            default:
                paraProps.setSpaceAfter(160);
                paraProps.setLineSpacingValue(259);
                break;
        }
        paraProps.setLineSpacingRule(LineSpacingRule.MULTIPLE);
    }

    /**
     * Built-in run defaults for a package without rPrDefault: the minor theme fonts and 11 points
     * (22 half-points) for both the normal and the complex script size.
     */
    private static void applyDefaultRunProps(AbstractDocumentReader loader) {
        RunAttrCollection runProps = loader.getDocument().getStyles().getDefaultRunAttributes();
        runProps.setAsciiFont(FontRef.ofThemeFont(131076));
        runProps.setOtherFont(FontRef.ofThemeFont(131076));
        runProps.setFarEastFont(FontRef.ofThemeFont(131075));
        runProps.setBidiFont(FontRef.ofThemeFont(131074));
        runProps.setSize(22);
        runProps.setSizeBi(22);
    }

    private ParagraphPropertiesChangeReader paragraphReader;
    private RunPropertiesReader runReader;

    /**
     * The index of each name is the case label used in the switches above, so entries must not be
     * reordered or removed. Element and attribute names share this one table.
     */
    private static final KeywordTable tagNames = new KeywordTable(
            "docDefaults",       // 0
            "latentStyles",      // 1
            "style",             // 2
            "rPrDefault",        // 3
            "pPrDefault",        // 4
            "rPr",               // 5
            "pPr",               // 6
            "count",             // 7
            "defLockedState",    // 8
            "defQFormat",        // 9
            "defSemiHidden",     // 10
            "defUIPriority",     // 11
            "defUnhideWhenUsed", // 12
            "lsdException",      // 13
            "locked",            // 14
            "name",              // 15
            "qFormat",           // 16
            "semiHidden",        // 17
            "uiPriority",        // 18
            "unhideWhenUsed",    // 19
            "customStyle",       // 20
            "default",           // 21
            "styleId",           // 22
            "type",              // 23
            "aliases",           // 24
            "basedOn",           // 25
            "next",              // 26
            "link",              // 27
            "autoRedefine",      // 28
            "hidden",            // 29
            "personal",          // 30
            "personalCompose",   // 31
            "personalReply",     // 32
            "rsid",              // 33
            "tblPr",             // 34
            "trPr",              // 35
            "tcPr",              // 36
            "tblStylePr"         // 37
    );
}
