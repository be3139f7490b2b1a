/*
 * Reads table-level property elements into a PropertyCollection, mapping each recognised child
 * element or attribute to a numeric property key. All three entry points funnel into
 * readTablePrProps, which walks the children of the element the reader stands on. Names it does
 * not handle fall through to readTablePrExChild, which readTablePrEx also calls directly. A single
 * KeywordTable resolves every name, and its positions are the case labels of every switch here.
 * Nested groups (floating position attributes, borders, layout, cell margins) each have their own
 * loop. When the load options report document mode, the element is consumed without storing
 * anything.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class TablePropertiesReader {
    /**
     * Reads the tblPr or tblPrEx element of a table properties change (tblPrChange,
     * tblPrExChange) the builder's reader stands on into its former properties.
     */
    static void read(XmlDocumentReaderBase dBuilder, PropertyCollection rowProp) {
        // A tblPrEx element is read with isEx set, so no defaults are applied and a tblpPr child
        // is ignored. Any other element name is read as a plain tblPr.
        readTablePrProps(rowProp, dBuilder, "tblPrEx".equals(dBuilder.getNodeBuilder().getLocalName()));
    }

    static void readTablePr(PropertyCollection rowProp, XmlDocumentReaderBase dBuilder) {
        TablePropertiesReader.readTablePrProps(rowProp, dBuilder, false);
    }

    /**
     * Passes isEx = true, so, unlike readTablePr, no defaults are set and a tblpPr child is not
     * read.
     */
    static void readTablePrFull(PropertyCollection rowProp, XmlDocumentReaderBase dBuilder) {
        TablePropertiesReader.readTablePrProps(rowProp, dBuilder, true);
    }

    private static void readTablePrProps(PropertyCollection rowProp, XmlDocumentReaderBase dBuilder, boolean isEx) {
        XmlReader xmlRdr;
        (xmlRdr = dBuilder.getNodeBuilder()).moveToElement();
        // The reader is first moved back to the element node, so the name and child loop below
        // refer to the element and not to an attribute. In document mode the element is then
        // consumed whole.
        if (dBuilder.getLoadOptions().hasDocumentMode()) {
            xmlRdr.finishElement();
        }
        else {
            // Defaults are applied before any child is read, so an explicit tblLook child (which
            // also writes key 4140 through readTablePrExChild) replaces the 1536 set here.
            if (!isEx) {
                rowProp.setAllowAutoFit(true);
                rowProp.setLocal(4140, 1536);
            }
            // The element's own name bounds the child loop, so the same code reads tblPr, tblPrEx
            // or whatever wrapper it is called on.
            String extName = xmlRdr.getLocalName();
            while (xmlRdr.moveToNextChild(extName)) {
                // Only positions 0 to 6 are handled here. Any other index, including one for a
                // name not in the table, goes to readTablePrExChild.
                switch (TablePropertiesReader.tablePropertyElements.indexOf(xmlRdr.getLocalName())) {
                    case 0:
                        // The val attribute is resolved to a style index through the builder's id
                        // lookup, called with the fixed argument 11.
                        rowProp.setStyleIndex(dBuilder.lookupId(xmlRdr.getAttribute("val", null), 11));
                    break;
                    case 1:
                        if (!isEx) {
                            TablePropertiesReader.readTablePosition(rowProp, xmlRdr, dBuilder.getImportSettings());
                        }
                    break;
                    case 2:
                        // Only "never" (OOXML) or "Never" (WordML 2003) is stored, as false. Any
                        // other value leaves 4350 unset.
                        if ("never".equalsIgnoreCase(xmlRdr.getAttribute("val", null))) {
                            rowProp.setLocal(4350, Boolean.FALSE);
                        }
                    break;
                    case 3:
                        // tblRtl is consumed with its subtree and stores nothing.
                        xmlRdr.skipElement();
                    break;
                    case 4:
                        rowProp.setLocal(4380, xmlRdr.readOnOffValue());
                    break;
                    case 5:
                        rowProp.setLocal(4500, xmlRdr.readIntValue());
                    break;
                    case 6:
                        rowProp.setLocal(4510, xmlRdr.readIntValue());
                    break;
                    default:
                        TablePropertiesReader.readTablePrExChild(rowProp, dBuilder);
                    break;
                }
            }
        }
    }

    /**
     * Reads each attribute of tblpPr (table positions 7 to 16). Distances from text become twips
     * widths, and the X and Y offsets go through NodeUtils.setPosition instead of setLocal. Any
     * other attribute name throws IllegalArgumentException, which ends the whole read.
     */
    private static void readTablePosition(PropertyCollection rowProp, XmlReader xmlRdr, DocumentCompliance compat) {
        while (xmlRdr.moveToNextAttribute()) {
            switch (TablePropertiesReader.tablePropertyElements.indexOf(xmlRdr.getLocalName())) {
                case 7:
                    rowProp.setLocal(4210, xmlRdr.readWidthTwips(compat));
                break;
                case 8:
                    rowProp.setLocal(4270, xmlRdr.readWidthTwips(compat));
                break;
                case 9:
                    rowProp.setLocal(4220, xmlRdr.readWidthTwips(compat));
                break;
                case 10:
                    rowProp.setLocal(4280, xmlRdr.readWidthTwips(compat));
                break;
                case 11:
                    rowProp.setLocal(4160, EnumParser.parseVertAnchor(xmlRdr.getValue()));
                break;
                case 12:
                    rowProp.setLocal(4150, EnumParser.parseHorzAnchor(xmlRdr.getValue()));
                break;
                case 13:
                    rowProp.setLocal(4180, EnumParser.parseXAlign(xmlRdr.getValue()));
                break;
                case 14:
                    NodeUtils.setPosition(rowProp, 4170, xmlRdr.readWidthTwips(compat));
                break;
                case 15:
                    rowProp.setLocal(4200, EnumParser.parseYAlign(xmlRdr.getValue()));
                break;
                case 16:
                    NodeUtils.setPosition(rowProp, 4190, xmlRdr.readWidthTwips(compat));
                break;
                default:
                    throw new IllegalArgumentException(new StringBuilder("Specified argument was out of the range of valid values.\r\nParameter name: ").append(xmlRdr.getLocalName()).toString());
            }
        }
    }

    /**
     * Each child of tblPrEx goes straight to readTablePrExChild, so only positions 17 to 26 are
     * stored and every other child is skipped.
     */
    static void readTablePrEx(PropertyCollection rowProp, XmlDocumentReaderBase dBuilder) {
        XmlReader xmlRdr;
        for (xmlRdr = dBuilder.getNodeBuilder(); xmlRdr.moveToNextChild("tblPrEx");) {
            TablePropertiesReader.readTablePrExChild(rowProp, dBuilder);
        }
    }

    private static void readTablePrExChild(PropertyCollection rowProp, XmlDocumentReaderBase dBuilder) {
        XmlReader xmlRdr;
        // Serves both tblPr and tblPrEx for positions 17 to 26. Anything else, including names not
        // in the table, is skipped with its subtree.
        switch (TablePropertiesReader.tablePropertyElements.indexOf((xmlRdr = dBuilder.getNodeBuilder()).getLocalName())) {
            case 17:
                rowProp.setLocal(4230, xmlRdr.readPreferredWidth(null));
            break;
            case 18:
                rowProp.setAlignment(AlignmentParser.parseJustification(xmlRdr.getAttribute("val", null), null));
            break;
            case 19:
                PreferredWidth readResult;
                // The spacing is stored only when readOptionalWidth returns a value. A null result
                // leaves key 4290 unchanged.
                if ((readResult = xmlRdr.readOptionalWidth(null)) != null) {
                    rowProp.setLocal(4290, readResult);
                }
            break;
            case 20:
                rowProp.setLocal(4340, xmlRdr.readWidthValue(null));
            break;
            case 21:
                TablePropertiesReader.readTableBorders(rowProp, xmlRdr);
            break;
            case 22:
                rowProp.setLocal(4330, xmlRdr.readShading());
            break;
            case 23:
                TablePropertiesReader.readTableLayout(rowProp, xmlRdr);
            break;
            case 24:
                TablePropertiesReader.readCellMargins(rowProp, xmlRdr);
            break;
            case 25:
                // The val attribute is parsed as hexadecimal and converted before storage,
                // overwriting any earlier value under 4140.
                rowProp.setLocal(4140, PropertyCollection.convertTableLook(SdtLockMode.parseHexInt(xmlRdr.getAttribute("val", null))));
            break;
            case 26:
                // An annotation inside table properties is read as an inserted revision attached
                // to the same collection.
                AnnotationDispatcher.readInsertedRevision(dBuilder, rowProp);
            break;
            default:
                xmlRdr.skipElement();
            break;
        }
    }

    /**
     * The six side names at positions 27 to 32 map to keys 4050 to 4100 in steps of ten. For
     * example, insideV (32) is stored under 4100. Unknown children are skipped.
     */
    private static void readTableBorders(PropertyCollection rowProp, XmlReader xmlRdr) {
        while (xmlRdr.moveToNextChild("tblBorders")) {
            switch (TablePropertiesReader.tablePropertyElements.indexOf(xmlRdr.getLocalName())) {
                case 27:
                    rowProp.setLocal(4050, xmlRdr.readBorder());
                break;
                case 28:
                    rowProp.setLocal(4060, xmlRdr.readBorder());
                break;
                case 29:
                    rowProp.setLocal(4070, xmlRdr.readBorder());
                break;
                case 30:
                    rowProp.setLocal(4080, xmlRdr.readBorder());
                break;
                case 31:
                    rowProp.setLocal(4090, xmlRdr.readBorder());
                break;
                case 32:
                    rowProp.setLocal(4100, xmlRdr.readBorder());
                break;
                default:
                    xmlRdr.skipElement();
                break;
            }
        }
    }

    /**
     * Only the type attribute counts. Other attributes are stepped over without effect.
     */
    private static void readTableLayout(PropertyCollection rowProp, XmlReader xmlRdr) {
        while (xmlRdr.moveToNextAttribute()) {
            if ("type".equals(xmlRdr.getLocalName())) {
                // Layout counts as auto unless type is "fixed" (OOXML) or "Fixed" (WordML 2003).
                // Without a type attribute, 4240 stays unset.
                rowProp.setLocal(4240, !"fixed".equalsIgnoreCase(xmlRdr.getValue()));
            }
        }
    }

    /**
     * Reuses the side names at positions 27 to 30. Top and bottom set padding, and left and right
     * set margins. insideH and insideV have no case here and are skipped.
     */
    private static void readCellMargins(PropertyCollection rowProp, XmlReader xmlRdr) {
        while (xmlRdr.moveToNextChild("tblCellMar")) {
            switch (TablePropertiesReader.tablePropertyElements.indexOf(xmlRdr.getLocalName())) {
                case 27:
                    rowProp.setTopPad(xmlRdr.readWidthValue(null));
                break;
                case 28:
                    rowProp.setLeftMargin(xmlRdr.readWidthValue(null));
                break;
                case 29:
                    rowProp.setBottomPad(xmlRdr.readWidthValue(null));
                break;
                case 30:
                    rowProp.setRightMargin(xmlRdr.readWidthValue(null));
                break;
                default:
                    xmlRdr.skipElement();
                break;
            }
        }
    }

    /**
     * One table serves every switch in this class: 0 to 6 are tblPr children, 7 to 16 tblpPr
     * attributes, 17 to 26 children shared with tblPrEx, and 27 to 32 side names. Reordering
     * entries changes which branch runs.
     */
    private static final KeywordTable tablePropertyElements;
    static {
        tablePropertyElements = new KeywordTable("tblStyle", "tblpPr", "tblOverlap", "tblRtl", "bidiVisual", "tblStyleRowBandSize", "tblStyleColBandSize", "leftFromText", "rightFromText", "topFromText", "bottomFromText", "vertAnchor", "horzAnchor", "tblpXSpec", "tblpX", "tblpYSpec", "tblpY", "tblW", "jc", "tblCellSpacing", "tblInd", "tblBorders", "shd", "tblLayout", "tblCellMar", "tblLook", "annotation", "top", "left", "bottom", "right", "insideH", "insideV");
    }
}
