/*
 * Gathers diagram attributes set by numeric id and writes them as an o:diagram element with an
 * optional o:relationtable of o:rel children. Relation entries hold integer indexes that
 * idResolver turns back into strings at write time. The layout type is kept for getLayoutType, but
 * its counter increment is undone, so on its own it never makes write emit anything.
 */
package tika.words;

import tika.words.internal.NumberParser;

final class DiagramAttrs
{
    DiagramAttrs(StringCodec idResolver, XmlWriter3 writer)
    {
        this.writer = writer;
        this.idResolver = idResolver;
    }

    final void setAttribute(int attrId, Object value)
    {
        // Every call counts, whatever the id or value. Once any id other than 1280 has been set,
        // including an unknown one, write produces an element.
        depth = depth + 1;
        switch (attrId)
        {
            case 1284:
                {
                    relations = (DiffCounts[])value;
                    break;
                }
            case 1281:
                {
                    style = NumberParser.intToString((int)value);
                    break;
                }
            case 1286:
                {
                    scaleY = NumberParser.intToString((int)value);
                    break;
                }
            case 1285:
                {
                    scaleX = NumberParser.intToString((int)value);
                    break;
                }
            case 1287:
                {
                    fontSize = NumberParser.intToString((int)value);
                    break;
                }
            case 1288:
                {
                    constrainBounds = SdtLockMode.joinIntList((int[])value);
                    break;
                }
            case 1340:
                {
                    autoFormat = WordArtFormat.boolString(value);
                    break;
                }
            case 1341:
                {
                    reverse = WordArtFormat.boolString(value);
                    break;
                }
            case 1280:
                {
                    layoutType = EnumMappings.formatSmartArtLayout((int)value);
                    // The layout type alone does not cause the diagram element to be written.
                    depth = depth - 1;
                    break;
                }
        }
    }

    final void write()
    {
        // Zero here means nothing except possibly the layout type was set.
        if (depth <= 0) { return; }

        writer.startElement("o:diagram");
        writer.writeAttribute("v:ext", "edit");

        writer.writeAttribute("dgmstyle", style);
        writer.writeAttribute("dgmscalex", scaleX);
        writer.writeAttribute("dgmscaley", scaleY);
        writer.writeAttribute("dgmfontsize", fontSize);
        writer.writeAttribute("constrainbounds", constrainBounds);

        writer.writeAttribute("autoformat", autoFormat);
        writer.writeAttribute("reverse", reverse);

        // A null or empty array writes no relationtable, but the o:diagram element itself is still
        // written.
        if (relations != null && relations.length > 0)
        {
            writer.startElement("o:relationtable");
            writer.writeAttribute("v:ext", "edit");

            for (DiffCounts mb : relations)
            {
                writer.startElement("o:rel");
                writer.writeAttribute("v:ext", "edit");

                // DiffCounts fields are reused for relations: offset is the source index, size the
                // destination and count the connector, each resolved through idResolver.
                writer.writeAttribute("idsrc", idResolver.getStringByIndex(mb.offset));
                writer.writeAttribute("iddest", idResolver.getStringByIndex(mb.size));
                writer.writeAttribute("idcntr", idResolver.getStringByIndex(mb.count));

                writer.endElement();
            }

            writer.endElement();
        }


        writer.endElement();
    }

    final String getLayoutType()
    {
        return layoutType;
    }

    private XmlWriter3 writer;

    private StringCodec idResolver;

    private int depth = 0;

    private String layoutType = null;
    private String style;
    private String scaleX;
    private String scaleY;
    private String fontSize;
    private String constrainBounds;

    private String autoFormat;
    private String reverse;

    /**
     * Array built by DiagramReader.readRelationTable; it stays null until id 1284 is set.
     */
    private DiffCounts[] relations;
}
