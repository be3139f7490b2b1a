/*
 * Reads a VML diagram element into a shape. Each attribute is matched by local name against one
 * keyword table and stored on the shape under the same numeric ids that DiagramWriter reads back.
 * A nested relationtable becomes a DiffCursor array. readShape walks the attributes of the current
 * element first and then its children, and unknown attribute names raise a warning instead of
 * failing.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class VmlDiagramReader extends VmlAttributeHelper {
    VmlDiagramReader() {
    }

    static void readShape(ShapeBase shape, XmlReader xmlReader) {
        // Ids 1281 and 1285..1287 take integer values and 1288 an int array, while 1340 and 1341
        // go through the inherited setBooleanAttr.
        while (xmlReader.moveToNextAttribute()) {
            switch (attributeTable.indexOf(xmlReader.getLocalName())) {
                case 0:
                    // the v:ext attribute carries nothing to import
                    break;

                case 1:
                    shape.setShapeAttr(1281, xmlReader.getIntValue());
                    break;

                case 2:
                    shape.setShapeAttr(1285, xmlReader.getIntValue());
                    break;

                case 3:
                    shape.setShapeAttr(1286, xmlReader.getIntValue());
                    break;

                case 4:
                    shape.setShapeAttr(1287, xmlReader.getIntValue());
                    break;

                case 5:
                    shape.setShapeAttr(1288, VmlValueFormatter.parseIntArray(xmlReader.getValue()));
                    break;

                case 6:
                    setBooleanAttr(shape, 1340, xmlReader.getValue());
                    break;

                case 7:
                    setBooleanAttr(shape, 1341, xmlReader.getValue());
                    break;

                // idsrc, iddest and idcntr belong on rel children, so on the diagram element they
                // fall into the warning like any unknown name.
                case 8:
                case 9:
                case 10:
                default:
                    xmlReader.emitWarning(65536, 4, MessageFormatter
                            .format("Import of element '{0}' is not supported upon VML import by Aspose.Words.",
                                    xmlReader.getLocalName()));
                    break;
            }
        }
        // Children other than relationtable are passed over here.
        for (; xmlReader.moveToNextChild("diagram"); ) {
            if ("relationtable".equals(xmlReader.getLocalName())) {
                readRelationTable(shape, xmlReader);
            }
        }

    }

    /**
     * Collects one DiffCursor per rel child and stores them under 1284. A table with no rel
     * children stores an empty array, for which DiagramWriter writes no relation table.
     */
    private static void readRelationTable(ShapeBase shape, XmlReader xmlReader) {
        ArrayList relations = new ArrayList();
        while (xmlReader.moveToNextChild("relationtable")) {
            if ("rel".equals(xmlReader.getLocalName()))
                NodeUtils.addItem(relations, readRelation(xmlReader));
        }
        // The zero-length array only gives toArray its element type; toArray allocates an array of
        // the right size.
        DiffCursor[] diffCursors = new DiffCursor[0];
        shape.setShapeAttr(1284, (DiffCursor[]) relations.toArray(diffCursors));
    }

    /**
     * Reads only the three id attributes and skips any other attribute. A missing id leaves that
     * field as the DiffCursor constructor set it.
     */
    private static DiffCursor readRelation(XmlReader xmlReader) {
        DiffCursor diffCursor = new DiffCursor();
        while (xmlReader.moveToNextAttribute()) {
            String s = xmlReader.getValue();
            switch (attributeTable.indexOf(xmlReader.getLocalName())) {
                case 8:
                    diffCursor.line = VmlValueFormatter.parseBytesValue(s);
                    break;

                case 9:
                    diffCursor.column = VmlValueFormatter.parseBytesValue(s);
                    break;

                case 10:
                    diffCursor.offset = VmlValueFormatter.parseBytesValue(s);
                    break;
            }
        }
        return diffCursor;
    }

    /**
     * The order fixes the indexes used in both switches: 0..7 for diagram attributes and 8..10 for
     * rel attributes.
     */
    private static final KeywordTable attributeTable = new KeywordTable("ext", "dgmstyle", "dgmscalex", "dgmscaley",
            "dgmfontsize", "constrainbounds", "autoformat", "reverse", "idsrc", "iddest", "idcntr");

}
