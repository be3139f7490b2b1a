/*
 * Reads table-property XML from tblPr and tblPrEx into a RowProperties object. Each recognised
 * element or attribute goes to a setter or to a keyed setAttr call. Names are resolved by their
 * position in the one shared tablePropertyNames table, so every case number in every switch is an
 * index into that table. Both tblPr entry points share one body and differ only in whether tblpPr
 * is read. When the load options skip table formatting, tblPr keeps only tblLayout and tblPrEx is
 * skipped whole. Elements that both containers accept are handled by readTablePropertyElement.
 */
package tika.words;

import tika.words.internal.KeywordTable;

final class TablePropertiesReader {
    /**
     * Reads a tblPr element, including the floating-position attributes carried on its tblpPr
     * child.
     */
    static void readTableProperties(BaseDocumentBuilder reader,
                                    RowProperties saved) {
        readTablePropertiesBody(reader, saved, false);
    }

    /**
     * Same as readTableProperties, but with the flag set to true, so case 1 never reads the tblpPr
     * attributes.
     */
    static void readTablePropertiesSkipStyle(BaseDocumentBuilder reader,
                                             RowProperties saved) {
        readTablePropertiesBody(reader, saved, true);
    }

    private static void readTablePropertiesBody(BaseDocumentBuilder reader,
                                                RowProperties saved,
                                                boolean skipStyle) {
        ElementReader2 nr = reader.getNodeWriter();
        SaveCompliance history = reader.getImporter();
        // enterElement runs before the skip check, so readTableLayoutOnly walks the children of
        // this same element by its local name.
        nr.enterElement();
        if (reader.getLoadOptions().skipTableFormatting()) {
            readTableLayoutOnly(reader, saved);
            return;
        }
        // The parent's name is captured first because getLocalName returns each child's name once
        // readChildElement has moved the reader.
        String local = nr.getLocalName();
        while (nr.readChildElement(local)) {
            // The index is the position in tablePropertyNames: "tblStyle" is 0 and "tblOverlap" is
            // 2. Names with no case here, such as "tblW" at 16, fall through to the default.
            switch (tablePropertyNames.indexOf(nr.getLocalName())) {
                case 0:
                    saved.setStyleId(reader.getObjectId(nr.getAttribute("val", null), 11));
                    break;
                case 1:
                    if (!skipStyle)
                        readTableMeasures(nr, saved, history);
                    break;
                case 2:
                    // Only the value "never" stores false. Any other value, or no val attribute,
                    // leaves this attribute unset.
                    if ("never".equals(nr.getAttribute("val", null)))
                        saved.setAttr(4350, Boolean.FALSE);
                    break;
                case 3:
                    saved.setAttr(4380, nr.readOnOff());
                    break;
                case 4:
                    saved.setAttr(4500, nr.readIntValue());
                    break;
                case 5:
                    saved.setAttr(4510, nr.readIntValue());
                    break;
                // Handles the names that tblPrEx also accepts, and skips any unknown element.
                default:
                    readTablePropertyElement(reader, saved);
            }
        }
    }

    /**
     * Used when table formatting is skipped: every child except tblLayout goes to finishSimple, so
     * only the layout type is kept.
     */
    private static void readTableLayoutOnly(BaseDocumentBuilder reader, RowProperties saved) {
        ElementReader2 nr;
        String local = (nr = reader.getNodeWriter()).getLocalName();
        while (nr.readChildElement(local)) {
            if ("tblLayout".equals(nr.getLocalName()))
                readTableLayout(nr, saved);
            else
                nr.finishSimple();
        }
    }

    private static void readTableMeasures(ElementReader2 nr,
                                          RowProperties saved,
                                          SaveCompliance history) {
        // Walks the attributes of tblpPr rather than its children. Attribute names outside indexes
        // 6 to 15, or absent from the table, match no case and are ignored.
        while (nr.readAttribute()) {
            switch (tablePropertyNames.indexOf(nr.getLocalName())) {
                case 6:
                    saved.setAttr(4210, nr.readTwipsInt(history));
                    break;
                case 7:
                    saved.setAttr(4270, nr.readTwipsInt(history));
                    break;
                case 8:
                    saved.setAttr(4220, nr.readTwipsInt(history));
                    break;
                case 9:
                    saved.setAttr(4280, nr.readTwipsInt(history));
                    break;
                case 10:
                    saved.setAttr(4160, RtfCodeLookup.parseVerticalAnchor(nr.getValue()));
                    break;
                case 11:
                    saved.setAttr(4150, RtfCodeLookup.parseHorizontalAnchor(nr.getValue()));
                    break;
                case 12:
                    saved.setAttr(4180, RtfCodeLookup.parseHorizontalPosition(nr.getValue()));
                    break;
                case 13:
                    // The tblpX and tblpY offsets go through NodeUtils.setPositionAttr, while the
                    // Spec variants are parsed from text by RtfCodeLookup.
                    NodeUtils.setPositionAttr(saved, 4170, nr.readTwipsInt(history));
                    break;
                case 14:
                    saved.setAttr(4200, RtfCodeLookup.parseVerticalPosition(nr.getValue()));
                    break;
                case 15:
                    NodeUtils.setPositionAttr(saved, 4190, nr.readTwipsInt(history));
                    break;
            }
        }
    }

    /**
     * Unlike tblPr, there is no enterElement call here, and the loop matches children against the
     * literal name "tblPrEx".
     */
    static void readTablePrEx(BaseDocumentBuilder reader, RowProperties saved) {
        ElementReader2 nr = reader.getNodeWriter();
        if (reader.getLoadOptions().skipTableFormatting()) {
            nr.finishSimple();
            return;
        }
        // Each child goes straight to readTablePropertyElement, so tblPrEx takes only the names in
        // cases 16 to 28. Anything else is skipped.
        while (nr.readChildElement("tblPrEx"))
            readTablePropertyElement(reader, saved);
    }

    /**
     * Handles the single element the reader is on. The default skipElement consumes unknown
     * elements, so the caller's child loop stays in step.
     */
    private static void readTablePropertyElement(BaseDocumentBuilder reader,
                                                 RowProperties saved) {
        ElementReader2 nr;
        switch (tablePropertyNames.indexOf((nr = reader.getNodeWriter()).getLocalName())) {
            case 16:
                saved.setAttr(4230, nr.readPreferredWidth(reader.getImporter()));
                break;
            case 17:
                saved.setAlignment(TableEnumMapper.parseTableAlignment(nr.getAttribute("val", null), reader.getImporter()));
                break;
            case 18:
                PreferredWidth spacing;
                // readOptionalWidth may return null. In that case nothing is stored, and any value
                // set earlier remains.
                if ((spacing = nr.readOptionalWidth(reader.getImporter())) != null)
                    saved.setAttr(4290, spacing);
                break;
            case 19:
                saved.setAttr(4340, nr.readTwips(reader.getImporter()));
                break;
            case 20:
                readTableBorders(nr, saved, reader.getImporter());
                break;
            case 21:
                saved.setAttr(4330, nr.readShading());
                break;
            case 22:
                readTableLayout(nr, saved);
                break;
            case 23:
                readTableCellMargins(nr, saved, reader.getImporter());
                break;
            case 24:
                saved.setAttr(4140, TableLookParser.readTableLook(nr, reader.getImporter()));
                break;
            case 25:
            // Both tblPrChange and tblPrExChange go to readRowRevision with the same saved
            // properties.
            case 26:
                RevisionReader.readRowRevision(reader, saved);
                break;
            case 27:
                saved.setDescription(nr.getAttribute("val", null));
                break;
            case 28:
                saved.setTitle(nr.getAttribute("val", null));
                break;
            default:
                nr.skipElement();
        }
    }

    /**
     * Border sides map to six attribute keys. "start" shares the key of "left" and "end" shares
     * the key of "right", each preceded by history.ensureAtLeastOne(). If both names of a pair
     * appear, the later one wins.
     */
    private static void readTableBorders(ElementReader2 nr,
                                         RowProperties saved,
                                         SaveCompliance history) {
        while (nr.readChildElement("tblBorders")) {
            switch (tablePropertyNames.indexOf(nr.getLocalName())) {
                case 29:
                    saved.setAttr(4050, nr.readBorder());
                    break;
                case 30:
                    saved.setAttr(4060, nr.readBorder());
                    break;
                case 31:
                    history.ensureAtLeastOne();
                    saved.setAttr(4060, nr.readBorder());
                    break;
                case 32:
                    saved.setAttr(4070, nr.readBorder());
                    break;
                case 33:
                    saved.setAttr(4080, nr.readBorder());
                    break;
                case 34:
                    history.ensureAtLeastOne();
                    saved.setAttr(4080, nr.readBorder());
                    break;
                case 35:
                    saved.setAttr(4090, nr.readBorder());
                    break;
                case 36:
                    saved.setAttr(4100, nr.readBorder());
                    break;
                default:
                    nr.skipElement();
            }
        }
    }

    /**
     * Only the type attribute is read: "fixed" stores false and any other value stores true, so
     * type="autofit" stores true. Without a type attribute, nothing is stored.
     */
    private static void readTableLayout(ElementReader2 nr, RowProperties saved) {
        while (nr.readAttribute()) {
            switch (tablePropertyNames.indexOf(nr.getLocalName())) {
                case 37:
                    saved.setAttr(4240, !"fixed".equals(nr.getValue()));
                    break;
            }
        }
    }

    /**
     * Uses the same name mapping as the borders, but into padding setters. insideH and insideV (35
     * and 36) have no case here and are skipped.
     */
    private static void readTableCellMargins(ElementReader2 nr,
                                             RowProperties saved,
                                             SaveCompliance history) {
        while (nr.readChildElement("tblCellMar")) {
            switch (tablePropertyNames.indexOf(nr.getLocalName())) {
                case 29:
                    saved.setTopPadding(nr.readTwips(history));
                    break;
                case 30:
                    saved.setLeftPadding(nr.readTwips(history));
                    break;
                case 31:
                    history.ensureAtLeastOne();
                    saved.setLeftPadding(nr.readTwips(history));
                    break;
                case 32:
                    saved.setBottomPadding(nr.readTwips(history));
                    break;
                case 33:
                    saved.setRightPadding(nr.readTwips(history));
                    break;
                case 34:
                    history.ensureAtLeastOne();
                    saved.setRightPadding(nr.readTwips(history));
                    break;
                default:
                    nr.skipElement();
            }
        }
    }

    /**
     * Switches in this class use the positions here as case labels, so inserting or reordering
     * names shifts every mapping.
     */
    private static final KeywordTable tablePropertyNames = new KeywordTable(
            "tblStyle", "tblpPr", "tblOverlap", "bidiVisual",
            "tblStyleRowBandSize", "tblStyleColBandSize",
            "leftFromText", "rightFromText", "topFromText", "bottomFromText",
            "vertAnchor", "horzAnchor", "tblpXSpec", "tblpX", "tblpYSpec", "tblpY",
            "tblW", "jc", "tblCellSpacing", "tblInd",
            "tblBorders", "shd", "tblLayout", "tblCellMar",
            "tblLook", "tblPrChange", "tblPrExChange",
            "tblDescription", "tblCaption",
            "top", "left", "start", "bottom", "right", "end",
            "insideH", "insideV", "type");
}
