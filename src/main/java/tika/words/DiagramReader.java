/*
 * Reads a VML diagram element into shape attributes, mirroring DiagramAttrs. readShape first walks
 * the element's attributes and stores each known one under the same numeric id DiagramAttrs reads.
 * It then walks the children and hands any relationtable to readRelationTable, which collects rel
 * entries into a DiffCounts array stored under 1284.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

import java.util.ArrayList;
import java.util.List;

final class DiagramReader extends ShapeAttributes2
{

    static void readShape(ShapeBase base, XmlReader reader)
    {
        while (reader.moveToNextAttribute())
        {
            // Recognized attributes use continue to skip the warning below. Unknown names, and
            // idsrc, iddest or idcntr found on the diagram element itself, fall through to the
            // warning.
            switch (ATTRIBUTE_NAMES.indexOf(reader.getLocalName()))
            {
                case 0: // ext
                    continue;
                case 1: // dgmstyle
                    base.setShapeAttr(1281, reader.getValueAsInt());
                    continue;
                case 2: // dgmscalex
                    base.setShapeAttr(1285, reader.getValueAsInt());
                    continue;
                case 3: // dgmscaley
                    base.setShapeAttr(1286, reader.getValueAsInt());
                    continue;
                case 4: // dgmfontsize
                    base.setShapeAttr(1287, reader.getValueAsInt());
                    continue;
                case 5: // constrainbounds
                    base.setShapeAttr(1288, WordArtFormat.parseIntList(reader.getValue()));
                    continue;
                case 6: // autoformat
                    setBooleanAttr(base, 1340, reader.getValue());
                    continue;
                case 7: // reverse
                    setBooleanAttr(base, 1341, reader.getValue());
                    continue;
            }

            reader.warn(
                    65536, 4,
                    MessageFormatter.format(
                            "Import of element '{0}' is not supported upon VML import by Aspose.Words.", reader.getLocalName()));
        }

        // Only relationtable children are read here; children with any other name are ignored.
        while (reader.moveToNextChild("diagram"))
        {
            if ("relationtable".equals(reader.getLocalName())) { readRelationTable(base, reader); }
        }
    }


    private static void readRelationTable(ShapeBase base, XmlReader reader)
    {
        List<DiffCounts> relations = new ArrayList<DiffCounts>();
        while (reader.moveToNextChild("relationtable"))
        {
            if ("rel".equals(reader.getLocalName())) { CollectionUtil.add(relations, readRelation(reader)); }
        }

        // An empty table still stores an empty array under 1284, which counts toward writing
        // o:diagram even though no relationtable is written back.
        base.setShapeAttr(1284, relations.toArray(new DiffCounts[0]));
    }


    private static DiffCounts readRelation(XmlReader reader)
    {
        // offset, size and count receive idsrc, iddest and idcntr. Missing attributes leave their
        // field at the DiffCounts default, and unknown attributes are skipped silently, without
        // the warning readShape gives.
        DiffCounts mb = new DiffCounts();

        while (reader.moveToNextAttribute())
        {
            String val = reader.getValue();

            switch (ATTRIBUTE_NAMES.indexOf(reader.getLocalName()))
            {
                case 0: // ext
                    break;
                case 8: // idsrc
                    mb.offset = WordArtFormat.readCompressedInt(val);
                    break;
                case 9: // iddest
                    mb.size = WordArtFormat.readCompressedInt(val);
                    break;
                case 10: // idcntr
                    mb.count = WordArtFormat.readCompressedInt(val);
                    break;
            }
        }

        return mb;
    }


    private static final KeywordTable ATTRIBUTE_NAMES =
            new KeywordTable("ext", "dgmstyle", "dgmscalex", "dgmscaley", "dgmfontsize", "constrainbounds", "autoformat",
                             "reverse", "idsrc", "iddest", "idcntr");
}
