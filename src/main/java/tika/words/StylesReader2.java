/*
 * Reads the styles part of a WordML document into the document's StyleCollection and its
 * table-style extensions. readStyles walks the children of styles. A latentStyles child goes to
 * readDocumentDefaults, which stores its attributes on the extensions and reads each lsdException
 * through readLatentStyles. Each style child goes to readStyle, which builds a Style from
 * attributes and children and hands table-only children to readStyleProperty and
 * readConditionalStyle. The basedOn, next and link values are collected in a StyleEntryList that
 * is applied to the reader only after the whole styles element has been read.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;
import tika.words.internal.UniqueSet;

final class StylesReader2
{
    /**
     * Identifiers treated as quick styles: 0 to 9 plus the values listed below. Both
     * readLatentStyles and readStyle consult this set.
     */
    private static UniqueSet<Integer> quickStyleIds;
    /**
     * Identifiers marked hidden for latent entries: 7, 8, 9, 34, 105, 111 to 152, 155 and 266.
     * Because 34 and 266 are also in quickStyleIds, a latent entry with either identifier is both
     * quick and hidden.
     */
    private static UniqueSet<Integer> hiddenStyleIds;
    static
    {
        quickStyleIds = new UniqueSet<Integer>();
        hiddenStyleIds = new UniqueSet<Integer>();
        for (int i = 0; i <= 9; i++)
            quickStyleIds.add(i);
        quickStyleIds.add(34);
        quickStyleIds.add(62);
        quickStyleIds.add(74);
        quickStyleIds.add(87);
        quickStyleIds.add(88);
        quickStyleIds.add(157);
        quickStyleIds.add(179);
        quickStyleIds.add(180);
        quickStyleIds.add(181);
        quickStyleIds.add(260);
        quickStyleIds.add(261);
        quickStyleIds.add(262);
        quickStyleIds.add(263);
        quickStyleIds.add(264);
        quickStyleIds.add(266);
        hiddenStyleIds.add(7);
        hiddenStyleIds.add(8);
        hiddenStyleIds.add(9);
        hiddenStyleIds.add(34);
        hiddenStyleIds.add(105);
        for (int i = 111; i <= 152; i++)
            hiddenStyleIds.add(i);
        hiddenStyleIds.add(155);
        hiddenStyleIds.add(266);
    }
    /**
     * The two formatters read pPr and rPr children, both for plain styles and for conditional
     * table formatting.
     */
    StylesReader2(AnnotationHandler tableStyleFormatter, RunPropertiesParser conditionalStyleFormatter)
    {
        this.tableStyleFormatter = tableStyleFormatter;
        this.conditionalStyleFormatter = conditionalStyleFormatter;
    }
    final void readStyles(WordXmlReader reader) throws Exception
    {
        final ElementReader2 nodeWriter;
        final ElementReader2 xml = nodeWriter = reader.getNodeWriter();
        // When content is skipped, the whole styles element is consumed unread and no entries are
        // applied.
        if (reader.getLoadOptions().isSkipContent())
        {
            xml.finishSimple();
            return;
        }
        final StyleEntryList entries = new StyleEntryList();
        while (xml.atElement("styles"))
        {
            switch (styleElementNames.indexOf(xml.getLocalName()))
            {
                case 0:
                    break;

                case 1:
                    readDocumentDefaults(reader);
                    break;

                case 2:
                    readStyle(reader, entries);
                    break;

                default:
                    xml.skipElement();
                    break;

            }
        }
        // Applied only after the loop, once every style element has been read and added to the
        // collection.
        entries.applyTo(reader);
    }

    private static void readDocumentDefaults(WordXmlReader reader)
    {
        TableStyleOptions2 options;
        (options = reader.getDocument().getStyles().getExtensions()).setBaseStyleIndex(0);
        options.setFirstColumn(false);
        options.setLastColumn(false);
        final ElementReader2 nodeWriter = reader.getNodeWriter();
        while (nodeWriter.nextAttribute())
        {
            switch (styleElementNames.indexOf(nodeWriter.getLocalName()))
            {
                case 3:
                    // defLockedState is stored through setFirstRow; readLatentStyles then uses
                    // that stored value as the default lock state of each entry.
                    boolean firstRow = nodeWriter.readBoolean();
                    options.setFirstRow(firstRow);
                    break;

                case 4:
                    int styleLimit = nodeWriter.readInt();
                    // latentStyleCount is stored as the style limit.
                    options.setStyleLimit(styleLimit);
                    break;
            }
        }
        while (nodeWriter.atElement("latentStyles"))
        {
            switch (styleElementNames.indexOf(nodeWriter.getLocalName()))
            {
                case 5:
                    readLatentStyles(reader);
                    continue;
            }
        }
    }

    private static void readLatentStyles(WordXmlReader reader)
    {
        final TableStyleOptions2 options = reader.getDocument().getStyles().getExtensions();
        final ElementReader2 nodeWriter = reader.getNodeWriter();
        // An lsdException without a locked attribute inherits the default read by
        // readDocumentDefaults.
        boolean locked = options.isFirstRow();
        String name = "";
        while (nodeWriter.nextAttribute())
            switch (styleElementNames.indexOf(nodeWriter.getLocalName()))
            {
                case 6:
                    locked = nodeWriter.readBoolean();
                    break;

                case 7:
                    name = nodeWriter.getValue();
                    break;
            }
        final int styleId = RtfCodeLookup.lookupLatentStyleId(name);
        // Every entry takes the base style index last set on the options, which is 0 after
        // readDocumentDefaults.
        int baseStyleIndex = options.getBaseStyleIndex();
        boolean isQuick = quickStyleIds.contains(styleId);
        boolean isHidden;
        isHidden = hiddenStyleIds.contains(styleId);
        // Entries whose looked-up identifier is 4094 are dropped; all others are appended to the
        // extension's style list.
        if (styleId != 4094)
            options.getStyles().add(new StyleEntry5(styleId, locked, isQuick, isHidden, baseStyleIndex, isHidden));
    }

    private void readStyle(WordXmlReader reader, StyleEntryList entries) throws Exception
    {
        final StyleCollection styles = reader.getDocument().getStyles();
        String styleId = null;
        boolean isDefault = false;
        // A style without a type attribute keeps type 1.
        int type = 1;
        final ElementReader2 xml = reader.getNodeWriter();
        while (xml.nextAttribute())
            switch (styleElementNames.indexOf(xml.getLocalName()))
            {
                case 8:
                    type = NumberParser2.parseInt(xml.getValue());
                    break;

                case 9:
                    isDefault = xml.readBoolean();
                    break;

                case 10:
                    styleId = xml.getValue();
                    break;

                default:
                    // An unknown attribute only raises a warning that carries its name, and
                    // reading goes on.
                    xml.warn(65536, 13, xml.getLocalName());
                    break;
            }
        // The Style subclass is chosen from the type, so type must be known before any child is
        // read; readStyleProperty later depends on that choice.
        final Style style_style = Style.create(type);
        final StyleEntry4 style_entry = new StyleEntry4(style_style);
        String aliasList = null;
        while (xml.atElement("style"))
            switch (styleElementNames.indexOf(xml.getLocalName()))
            {
                case 6:
                    style_style.setLocked(xml.readOnOffVal());
                    break;

                case 7:
                    final String name = xml.getAttribute("val", null);
                    if (StringUtil.hasText(name))
                    {
                        // The name element registers the style. If there was no styleId attribute,
                        // the name is also used as the key passed to putObjectId, so a style named
                        // Heading1 with no styleId is registered under Heading1.
                        NodeUtils.applyStyleById(name, styles, false, isDefault, false, style_style);
                        if (!StringUtil.hasText(styleId))
                            styleId = name;
                        reader.putObjectId(styleId, style_style.getStyleIndex());
                    }
                    break;

                case 11:
                    aliasList = xml.getAttribute("val", null);
                    break;

                case 12:
                    // basedOn, next and link are kept as raw strings on the entry until
                    // entries.applyTo runs.
                    style_entry.basedOnValue = xml.getAttribute("val", null);
                    break;

                case 13:
                    style_entry.nextValue = xml.getAttribute("val", null);
                    break;

                case 14:
                    style_entry.linkValue = xml.getAttribute("val", null);
                    break;

                case 15:
                    style_style.setAutoRedefine(xml.readOnOffVal());
                    break;

                case 16:
                    style_style.setHidden(xml.readOnOffVal());
                    break;

                case 17:
                    style_style.setSemiHidden(xml.readOnOffVal());
                    break;

                case 18:
                    style_style.setPersonal(xml.readOnOffVal());
                    break;

                case 19:
                    style_style.setPersonalCompose(xml.readOnOffVal());
                    break;

                case 20:
                    style_style.setPersonalReply(xml.readOnOffVal());
                    break;

                case 21:
                    final int rsid;
                    // A result of Integer.MIN_VALUE is treated as no value and leaves the rsid
                    // unchanged.
                    if ((rsid = StyleValues.parseIntegerValue(xml.getAttribute("val", null))) != Integer.MIN_VALUE)
                        style_style.setRsid(rsid);
                    break;

                case 22:
                    tableStyleFormatter.readParaAndRun(reader, style_style.getParaAttrs(), style_style.getRunAttrs());
                    break;

                case 23:
                    conditionalStyleFormatter.parseChildren(reader, style_style.getRunAttrs());
                    break;

                case 24:
                    final String uiName;
                    // Only a value that has text replaces the UI name.
                    if (StringUtil.hasText(uiName = xml.getAttribute("val", null)))
                        style_style.setUiName(uiName);
                    break;

                case 25:
                    int uiPriority = xml.readIntVal();
                    style_style.setUiPriority(uiPriority);
                    break;

                case 26:
                    // The mere presence of qFormat sets the quick flag; no attribute is read.
                    style_style.isQuickStyle(true);
                    break;

                default:
                    // Every other child, including tblPr, trPr, tcPr and tblStylePr, goes to
                    // readStyleProperty, which reads it only for table styles.
                    readStyleProperty(reader, style_style);
                    break;
            }
        String[] aliases = null;
        if (aliasList != null)
            aliases = MessageFormatter.split(aliasList, ',');
        // A style whose identifier is in quickStyleIds becomes quick even without qFormat.
        if (quickStyleIds.contains(style_style.getStyleIdentifier()))
            style_style.isQuickStyle(true);
        // A style without a name is not added to the collection, and its basedOn, next and link
        // values are dropped along with it.
        if (StringUtil.hasText(style_style.getName()))
        {
            styles.addStyleWithAliases(style_style, aliases);
            CollectionUtil.addEntry(entries, style_entry);
        }
        // Only a style marked default, of type 1 and with identifier 4094, becomes the reader's
        // default style; if several qualify, the last one read wins.
        if (isDefault && style_style.getType() == 1 && style_style.getStyleIdentifier() == 4094)
            reader.defaultStyle = style_style;
    }

    private void readStyleProperty(WordXmlReader reader, Style style) throws Exception
    {
        final ElementReader2 nodeWriter;
        final ElementReader2 xml = nodeWriter = reader.getNodeWriter();
        final TableStyle tableStyle;
        // Only table styles carry table, row and cell properties.
        if ((tableStyle = CollectionUtil.<TableStyle> cast(style, TableStyle.class)) == null)
        {
            // For any other style kind the element is skipped whole, so the outer loop continues
            // with the next sibling.
            xml.skipElement();
            return;
        }
        switch (styleElementNames.indexOf(xml.getLocalName()))
        {
            case 27:
                TablePropertiesReader2.readTablePropertiesEx(tableStyle.getTableAttrs(), reader);
                break;

            case 28:
                TableRowPropertiesParser.parseTableRowProps(tableStyle.getCellAttrs(), reader);
                break;

            case 29:
                WordReaders.getBodyHandler().readCellProperties(reader, tableStyle.getBorderAttrs());
                break;

            case 30:
                // Each tblStylePr adds one conditional style to the table style.
                tableStyle.addConditionalStyle(readConditionalStyle(reader));
                break;

            default:
                xml.skipElement();
                break;
        }
    }

    private ConditionalStyle readConditionalStyle(WordXmlReader reader) throws Exception
    {
        final ElementReader2 nodeWriter;
        final ElementReader2 xml = nodeWriter = reader.getNodeWriter();
        // Without a type attribute the condition type stays 0.
        int type = 0;
        while (xml.nextAttribute())
            switch (styleElementNames.indexOf(xml.getLocalName()))
            {
                case 8:
                    type = RtfCodeLookup.parseConditionType(xml.getValue());
                    break;
            }
        final ConditionalStyle conditionalStyle = new ConditionalStyle(type);
        while (xml.atElement("tblStylePr"))
        {
            switch (styleElementNames.indexOf(xml.getLocalName()))
            {
                case 22:
                    // Each child gets a fresh property object before it is read, so a repeated
                    // child replaces the earlier one instead of merging into it.
                    conditionalStyle.setParaAttrs(new ParagraphProperties2());
                    tableStyleFormatter.readParaAndRun(reader, conditionalStyle.getParaAttrs(), conditionalStyle.getRunAttrs());
                    continue;

                case 23:
                    conditionalStyle.setRunAttrs(new RunProperties2());
                    conditionalStyleFormatter.parseChildren(reader, conditionalStyle.getRunAttrs());
                    continue;

                case 27:
                    conditionalStyle.setShadingAttrs(new RowProperties());
                    TablePropertiesReader2.readTablePropertiesEx(conditionalStyle.getShadingAttrs(), reader);
                    continue;

                case 28:
                    conditionalStyle.setCellAttrs(new RowProperties());
                    TableRowPropertiesParser.parseTableRowProps(conditionalStyle.getCellAttrs(), reader);
                    continue;

                case 29:
                    conditionalStyle.setBorderAttrs(new CellFormat3());
                    WordReaders.getBodyHandler().readCellProperties(reader, conditionalStyle.getBorderAttrs());
                    continue;
            }
        }

        return conditionalStyle;
    }

    private AnnotationHandler tableStyleFormatter;
    private RunPropertiesParser conditionalStyleFormatter;
    /**
     * The index order is the case numbering used by every switch in this class. Attribute and
     * element names share this one table, so index 6 is both the locked attribute of lsdException
     * and the locked child of style, and index 8 is the type attribute of both style and
     * tblStylePr.
     */
    private static final KeywordTable styleElementNames = new KeywordTable(new String[] { "versionOfBuiltInStylenames", "latentStyles", "style", "defLockedState", "latentStyleCount", "lsdException", "locked", "name", "type", "default", "styleId", "aliases", "basedOn", "next", "link", "autoRedefine", "hidden", "semiHidden", "personal", "personalCompose", "personalReply", "rsid", "pPr", "rPr", "uiName", "uiPriority", "qFormat", "tblPr", "trPr", "tcPr", "tblStylePr" });

}
