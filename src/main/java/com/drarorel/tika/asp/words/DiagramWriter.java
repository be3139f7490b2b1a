/*
 * Gathers o:diagram attributes by numeric id, mostly as formatted strings, and writes them as one
 * o:diagram element. When relations were given, it nests an o:relationtable of o:rel entries,
 * whose ids are turned into strings through the ContentResolver at write time. Every setAttribute
 * call must come before writeDiagram. The layout id is kept only for getLayoutId and is not
 * written by writeDiagram.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;

final class DiagramWriter {
    DiagramWriter(ContentResolver ccntentResolver, WordXmlWriter openXmlWriter) {
        idMapper = ccntentResolver;
        writer = openXmlWriter;
    }

    /**
     * Every call counts as a change, even an id not handled below. The value is cast by id: int[]
     * for 1288, DiffCursor[] for 1284 and Integer for the other numeric ids.
     */
    final void setAttribute(int attrId, Object objVal) {
        changeCount++;
        switch (attrId) {
            case 1288:
                constrainBounds = SdtLockMode.joinIntegers((int[]) objVal);
                return;

            case 1281:
                diagramStyle = IntParser.formatInt(((Integer) objVal));
                return;

            case 1284:
                // The array is kept by reference and read only when writeDiagram runs.
                relations = (DiffCursor[]) objVal;
                return;

            case 1280:
                layoutId = AttributeValueParser.formatSmartArtLayout(((Integer) objVal));
                // the layout id alone does not make the diagram element worth writing
                changeCount--;
                return;

            case 1340:
                autoFormat = VmlValueFormatter.formatNullableBool(objVal);
                return;

            case 1341:
                reverse = VmlValueFormatter.formatNullableBool(objVal);
                return;

            case 1285:
                scaleX = IntParser.formatInt(((Integer) objVal));
                return;

            case 1286:
                scaleY = IntParser.formatInt(((Integer) objVal));
                return;

            case 1287:
                fontSize = IntParser.formatInt(((Integer) objVal));
                return;

            default:
                break;
        }
    }

    /**
     * changeCount stays at 0 when only the layout id was set, since one call with 1280 adds one
     * and removes one; then no element is written.
     */
    final void writeDiagram() {
        if (changeCount > 0) {
            writer.writeStartElement("o:diagram");
            writer.writeAttributeIfNotEmpty("v:ext", "edit");
            writer.writeAttributeIfNotEmpty("dgmstyle", diagramStyle);
            writer.writeAttributeIfNotEmpty("dgmscalex", scaleX);
            writer.writeAttributeIfNotEmpty("dgmscaley", scaleY);
            writer.writeAttributeIfNotEmpty("dgmfontsize", fontSize);
            writer.writeAttributeIfNotEmpty("constrainbounds", constrainBounds);
            writer.writeAttributeIfNotEmpty("autoformat", autoFormat);
            writer.writeAttributeIfNotEmpty("reverse", reverse);
            // A null or empty relation array writes no relation table, though the diagram element
            // itself is still written.
            if (relations != null && relations.length > 0) {
                writer.writeStartElement("o:relationtable");
                writer.writeAttributeIfNotEmpty("v:ext", "edit");
                DiffCursor aarelation[];
                int i = (aarelation = relations).length;
                for (int j = 0; j < i; j++) {
                    // line, column and offset supply the idsrc, iddest and idcntr values, each
                    // mapped through resolveId.
                    DiffCursor relation = aarelation[j];
                    writer.writeStartElement("o:rel");
                    writer.writeAttributeIfNotEmpty("v:ext", "edit");
                    writer.writeAttributeIfNotEmpty("idsrc", idMapper.resolveId(relation.line));
                    writer.writeAttributeIfNotEmpty("iddest", idMapper.resolveId(relation.column));
                    writer.writeAttributeIfNotEmpty("idcntr", idMapper.resolveId(relation.offset));
                    writer.endElement();
                }

                writer.endElement();
            }
            writer.endElement();
        }
    }

    final String getLayoutId() {
        return layoutId;
    }

    /**
     * Net count of setAttribute calls not counting the layout id; writeDiagram writes only when it
     * is positive.
     */
    private int changeCount;
    private String layoutId;
    private String diagramStyle;
    private String scaleX;
    private String scaleY;
    private String fontSize;
    private String constrainBounds;
    private String autoFormat;
    private String reverse;
    private DiffCursor relations[];
    private WordXmlWriter writer;
    private ContentResolver idMapper;
}
