/*
 * Reads the styles part into the document's style collection. parseStyles walks the part's
 * children, sending latentStyles to parseDocDefaults, which resets the latent defaults and records
 * one entry per lsdException. Each style element goes to parseStyle, which builds a Style from its
 * attributes and children and, for table styles, adds table, row, cell and conditional formatting.
 * basedOn, next and link values are only captured into PendingStyleLinks during the walk.
 * StyleEntryList applies them after all children are read, and two fixed id sets decide
 * quick-style and latent flags.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ObjectSet;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class StylesParser {
    StylesParser(AnnotationTagHandler tableStyleHandler,
						RunPropertiesReader conditionalStyleHandler) {
        this.tableStyleHandler = tableStyleHandler;
        this.conditionalStyleHandler = conditionalStyleHandler;
    }

    final void parseStyles(WordMlDocumentParser yft) throws Exception {
        XmlReader reader = yft.getNodeBuilder();
        // In minimal load mode the styles part is skipped.
        if (yft.getLoadOptions().hasDocumentMode()) {
            reader.finishElement();
            return;
        }

        StyleEntryList styleList = new StyleEntryList();
        while (reader.moveToNextChild("styles")) {
            // Version elements match no work and are ignored; unknown elements are skipped whole,
            // so the loop resumes at the next sibling.
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 0:    // versionOfBuiltInStylenames
                    break;
                case 1:    // latentStyles
                    parseDocDefaults(yft);
                    break;
                case 2:    // style
                    parseStyle(yft, styleList);
                    break;
                default:
                    reader.skipElement();
                    break;
            }
        }
        // Runs only after every style has been added, so a pending link can name a style that
        // appears later in the part.
        styleList.applyStyles(yft);
    }

    private static void parseDocDefaults(WordMlDocumentParser yft) {
        StyleDefaults docDefaults;
        (docDefaults = yft.getDocument().getStyles().getExtraData()).setStyleLimit(0);
        docDefaults.setFirstColumn(false);
        docDefaults.setBandedRows(false);

        XmlReader reader = yft.getNodeBuilder();
        while (reader.moveToNextAttribute()) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 3:    // defLockedState
                    // The defLockedState value is stored through setHeaderRow and later read back
                    // by parseLatentStyles as the default lock state.
                    docDefaults.setHeaderRow(reader.getValueAsBoolean());
                    break;
                case 4:    // latentStyleCount
                    docDefaults.setStyleCount(reader.getIntValue());
                    break;
            }
        }

        while (reader.moveToNextChild("latentStyles")) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 5:    // lsdException
                    parseLatentStyles(yft);
                    break;
            }
        }
    }

    private static void parseLatentStyles(WordMlDocumentParser yft) {
        StyleDefaults docDefaults = yft.getDocument().getStyles().getExtraData();
        XmlReader reader = yft.getNodeBuilder();
        // An lsdException without a locked attribute inherits the value stored from
        // defLockedState.
        boolean defaultLocked = docDefaults.isHeaderRow();
        String styleName = "";
        while (reader.moveToNextAttribute()) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 6:    // locked
                    defaultLocked = reader.getValueAsBoolean();
                    break;
                case 7:    // name
                    styleName = reader.getValue();
                    break;
            }
        }
        // The name is mapped to a numeric style id, which is looked up in both fixed sets. For
        // example, id 7 is in both, so quickStyle and latent are true; id 111 is only in
        // latentQuickStyleIds, giving false and true.
        int id = ValueParser.parseStyleId(styleName);
        int styleLimit = docDefaults.getStyleLimit();
        boolean quickStyle = quickStyleIds.contains(id);
        boolean latent;
        boolean latentFlag = latent = latentQuickStyleIds.contains(id);
        // Id 4094 is never stored as a latent entry; every stored entry receives the same latent
        // value twice.
        if (id != 4094) {
            docDefaults.getStyles().put(new LatentStyleEntry(id, defaultLocked, quickStyle, latent, styleLimit, latentFlag));
        }
    }

    private void parseStyle(WordMlDocumentParser yft, StyleEntryList styleList) throws Exception {
        StyleCollection styles = yft.getDocument().getStyles();
        XmlReader reader = yft.getNodeBuilder();
        // Without a type attribute, the style is created with type value 1.
        int styleIndex = 1;
        String styleId = null;
        boolean isDefault = false;
        while (reader.moveToNextAttribute()) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 8:    // type
                    styleIndex = FormatValues.parseValue(reader.getValue());
                    break;
                case 9:    // default
                    isDefault = reader.getValueAsBoolean();
                    break;
                case 10:    // styleId
                    styleId = reader.getValue();
                    break;
                default:
                    // Unknown style attributes are reported as warnings and otherwise ignored.
                    reader.emitWarning(65536, 13, reader.getLocalName());
                    break;
            }
        }
        // The style object is created before any child is read, so its type is fixed by the
        // attribute alone.
        Style style = Style.createStyleOfType(styleIndex);
        // Collects the basedOn, next and link values for StyleEntryList; it is queued only if the
        // style ends up with a name.
        PendingStyleLinks entry = new PendingStyleLinks(style);
        String aliasesText = null;
        while (reader.moveToNextChild("style")) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 6:    // locked
                    style.setUnhideWhenUsed(reader.readOnOffValue());
                    break;
                case 7:    // name
                    String name;
                    // The name is applied to the style. styleId falls back to that name when the
                    // attribute was missing or empty, and setIntAttribute then records the id
                    // against the style's index.
                    if (StringUtil2.isNotEmpty(name = reader.getAttribute("val", null))) {
                        NodeUtils.applyStyleRef(name, styles, false, isDefault, false, style);
                        if (!StringUtil2.isNotEmpty(styleId))
                            styleId = name;
                        yft.setIntAttribute(styleId, style.getIndex());
                    }
                    break;
                case 11:    // aliases
                    // Kept raw here and split on commas only after all children are read; for
                    // example, "A,B" gives two aliases.
                    aliasesText = reader.getAttribute("val", null);
                    break;
                case 12:    // basedOn
                    entry.firstValue = reader.getAttribute("val", null);
                    break;
                case 13:    // next
                    entry.secondValue = reader.getAttribute("val", null);
                    break;
                case 14:    // link
                    entry.thirdValue = reader.getAttribute("val", null);
                    break;
                case 15:    // autoRedefine
                    style.setPrimaryFlag(reader.readOnOffValue());
                    break;
                case 16:    // hidden
                    style.setHidden(reader.readOnOffValue());
                    break;
                case 17:    // semiHidden
                    style.setSemiHiddenFlag(reader.readOnOffValue());
                    break;
                case 18:    // personal
                    style.setAuxFlagF(reader.readOnOffValue());
                    break;
                case 19:    // personalCompose
                    style.setPersonalFlag(reader.readOnOffValue());
                    break;
                case 20:    // personalReply
                    style.setRsidFlag(reader.readOnOffValue());
                    break;
                case 21:    // rsid
                    int parsed;
                    // The value is parsed as hex; Integer.MIN_VALUE marks a failed parse and
                    // leaves the index unchanged.
                    if ((parsed = SdtLockMode.parseHex(reader.getAttribute("val", null))) != Integer.MIN_VALUE)
                        style.setAuxIndex(parsed);
                    break;
                case 22:
                    // Paragraph and run properties are read together into the style's own
                    // collections.
                    tableStyleHandler.readChange(yft, style.getParagraphProps(), style.getRunProps());
                    break;
                case 23:
                    conditionalStyleHandler.readRunProperties(yft, style.getRunProps());
                    break;
                case 24:    // uiName
                    String uiName;
                    if (StringUtil2.isNotEmpty(uiName = reader.getAttribute("val", null)))
                        style.renameSilently(uiName);
                    break;
                case 25:    // uiPriority
                    style.setUiPriority(reader.readIntValue());
                    break;
                case 26:    // qFormat
                    style.isQuickStyle(true);
                    break;
                default:
                    // Every other child goes to parseTableStyle, which skips it unless the style
                    // is a table style.
                    parseTableStyle(yft, style);
                    break;
            }
        }

        String[] ss = null;
        if (aliasesText != null)
            ss = MessageFormatter.split(aliasesText, ',');

        // An identifier in quickStyleIds marks the style as a quick style even without a qFormat
        // child; identifiers 0 and 34 are examples.
        if (quickStyleIds.contains(Integer.valueOf(style.getStyleIdentifier()))) {
            style.isQuickStyle(true);
        }

        // A style that never received a name is neither added to the collection nor given pending
        // links.
        if (StringUtil2.isNotEmpty(style.getName())) {
            styles.addStyleWithAliases(style, ss);
            NodeUtils.add(styleList, entry);
        }
        // A default paragraph style with identifier 4094 becomes the parser's current style.
        if (isDefault && style.getType() == StyleType.PARAGRAPH && style.getStyleIdentifier() == 4094) {
            yft.currentStyle = style;
        }
    }

    /**
     * Reads one table-formatting child into the matching table, row or cell property set, or adds
     * a conditional style. Children of non-table styles, and unknown children, are skipped whole.
     */
    private void parseTableStyle(WordMlDocumentParser yft, Style style) throws Exception {
        XmlReader reader = yft.getNodeBuilder();
        TableStyle tableStyle;
        if ((tableStyle = NodeUtils.cast(style, TableStyle.class)) == null) {
            reader.skipElement();
            return;
        }
        switch (elementNames.indexOf(reader.getLocalName())) {
            case 27:
                TablePropertiesReader.readTablePrFull(tableStyle.getTableProperties(), yft);
                break;
            case 28:
                RowPropertiesReader.readRowProperties(tableStyle.getRowProperties(), yft);
                break;
            case 29:
                ReaderRegistry.getStyleReader().read(yft, tableStyle.getCellProperties());
                break;
            case 30:
                tableStyle.addConditionalStyle(parseConditionalStyle(yft));
                break;
            default:
                reader.skipElement();
                break;
        }
    }

    /**
     * The type attribute, which defaults to 0, picks the condition. Each recognised child gets a
     * fresh property collection before it is filled, so only the parts present in the markup are
     * set.
     */
    private ConditionalStyle parseConditionalStyle(WordMlDocumentParser yft) throws Exception {
        XmlReader reader = yft.getNodeBuilder();
        int type = 0;
        while (reader.moveToNextAttribute()) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 8:    // type
                    type = ValueParser.parseConditionalType(reader.getValue());
                    break;
            }
        }
        ConditionalStyle style = new ConditionalStyle(type);
        while (reader.moveToNextChild("")) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 22:
                    style.setParaAttrs(new ParagraphAttrCollection());
                    // Cases 22 and 23 use the same readers as parseStyle, but they write into the
                    // conditional style's new collections.
                    tableStyleHandler.readChange(yft, style.getParaAttrs(), style.getRunAttrs());
                    break;
                case 23:
                    style.setRunAttrs(new RunAttrCollection());
                    conditionalStyleHandler.readRunProperties(yft, style.getRunAttrs());
                    break;
                case 27:
                    style.setShadingAttrs(new PropertyCollection());
                    TablePropertiesReader.readTablePrFull(style.getShadingAttrs(), yft);
                    break;
                case 28:
                    style.setCellAttrs(new PropertyCollection());
                    RowPropertiesReader.readRowProperties(style.getCellAttrs(), yft);
                    break;
                case 29:
                    style.setBorderAttrs(new CellProperties());
                    ReaderRegistry.getStyleReader().read(yft, style.getBorderAttrs());
                    break;
            }
        }
        return style;
    }

    /**
     * Built-in style ids that count as quick styles: 0 through 9 plus 15 further ids, 25 in all.
     */
    private static ObjectSet<Integer> quickStyleIds = new ObjectSet<>();
    /**
     * Ids flagged as latent quick styles in parseLatentStyles: 7 to 9, 34, 105, 111 through 152,
     * 155 and 266, 49 in all.
     */
    private static ObjectSet<Integer> latentQuickStyleIds = new ObjectSet<>();
    private AnnotationTagHandler tableStyleHandler;
    private RunPropertiesReader conditionalStyleHandler;

    static {
        for (int i = 0; i <= 9; i++) {
            quickStyleIds.add(Integer.valueOf(i));
        }
        quickStyleIds.add(Integer.valueOf(34));
        quickStyleIds.add(Integer.valueOf(62));
        quickStyleIds.add(Integer.valueOf(74));
        quickStyleIds.add(Integer.valueOf(87));
        quickStyleIds.add(Integer.valueOf(88));
        quickStyleIds.add(Integer.valueOf(157));
        quickStyleIds.add(Integer.valueOf(179));
        quickStyleIds.add(Integer.valueOf(180));
        quickStyleIds.add(Integer.valueOf(181));
        quickStyleIds.add(Integer.valueOf(260));
        quickStyleIds.add(Integer.valueOf(261));
        quickStyleIds.add(Integer.valueOf(262));
        quickStyleIds.add(Integer.valueOf(263));
        quickStyleIds.add(Integer.valueOf(264));
        quickStyleIds.add(Integer.valueOf(266));

        latentQuickStyleIds.add(Integer.valueOf(7));
        latentQuickStyleIds.add(Integer.valueOf(8));
        latentQuickStyleIds.add(Integer.valueOf(9));
        latentQuickStyleIds.add(Integer.valueOf(34));
        latentQuickStyleIds.add(Integer.valueOf(105));


        for (int i = 111; i <= 152; i++) {
            latentQuickStyleIds.add(Integer.valueOf(i));
        }

        latentQuickStyleIds.add(Integer.valueOf(155));
        latentQuickStyleIds.add(Integer.valueOf(266));
    }

    /**
     * Case labels throughout this class are positions in this table, and several methods share it,
     * so inserting or reordering an entry shifts every switch that uses it.
     */
    private static final KeywordTable elementNames =
            new KeywordTable("versionOfBuiltInStylenames",    // 0
                    "latentStyles",    // 1
                    "style",    // 2
                    "defLockedState",    // 3
                    "latentStyleCount",    // 4
                    "lsdException",    // 5
                    "locked",    // 6
                    "name",    // 7
                    "type",    // 8
                    "default",    // 9
                    "styleId",    // 10
                    "aliases",    // 11
                    "basedOn",    // 12
                    "next",    // 13
                    "link",    // 14
                    "autoRedefine",    // 15
                    "hidden",    // 16
                    "semiHidden",    // 17
                    "personal",    // 18
                    "personalCompose",    // 19
                    "personalReply",    // 20
                    "rsid",    // 21
                    "",    // 22
                    "",    // 23
                    "uiName",    // 24
                    "uiPriority",    // 25
                    "qFormat",    // 26
                    "",    // 27
                    "",    // 28
                    "",    // 29
                    "");    // 30
}
