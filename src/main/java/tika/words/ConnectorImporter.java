/*
 * Builds a Shape for a connector element and appends it to the parent node. Connector attributes
 * and children fill one property set and graphic properties fill a second. The second becomes the
 * shape's attributes, and the first is then copied into them.
 */
package tika.words;

import tika.words.internal.KeywordTable;

final class ConnectorImporter
{
    static void importConnector(OdtReader reader, CompositeNode parentNode, PropertyCollection2 inheritedRunAttrs) throws Exception
    {
        Shape shape = new Shape(reader.getDocument());
        // Inherited run attributes are optional; when null the shape's run attributes stay as
        // constructed.
        if (inheritedRunAttrs != null)
            inheritedRunAttrs.copyTo(shape.getRunAttrs());

        PropertySource graphicProps = new PropertySource();
        PropertySource shapeProps = new PropertySource();

        // Preset before any attribute is read, so the connector starts with this value under key
        // 4155.
        shapeProps.setAttr(4155, 0x20);

        importConnectorAttributes(reader, shapeProps);
        ShapeBuilder2.applyGraphicProps(reader, graphicProps);
        importConnectorChildren(reader, shapeProps);

        // Graphic properties are installed first; the connector's own properties are copied onto
        // them afterwards.
        shape.setShapeAttrs(graphicProps);
        shapeProps.copyTo(shape.getShapeAttrs());

        parentNode.appendChild(shape);
    }

    private static void importConnectorAttributes(OdtReader reader, PropertySource shapeProps)
    {
        reader.setStyleName(null);
        ElementReader xmlReader = reader.getXmlReader();
        double[] pos = new double[4];

        reader.processChildren(xmlReader, shapeProps, "connector");

        while (xmlReader.moveToNextAttribute())
        {
            // parseFrameAttr gets first claim on each attribute; only attributes it declines reach
            // the connector keywords below.
            if (!reader.parseFrameAttr(reader, shapeProps, "connector"))
            {
                switch (elementNames.indexOf(xmlReader.getLocalName()))
                {
                case 0: shapeProps.setAttr(771, ValueParser.parseConnectorType(xmlReader.getValue())); break;
                case 1: reader.warnUnsupportedNode(256, false, "connector"); break;
                case 2: reader.warnUnsupportedNode(256, false, "connector"); break;
                case 3: reader.warnUnsupportedNode(256, false, "connector"); break;
                case 4: reader.warnUnsupportedNode(256, false, "connector"); break;
                case 5: reader.warnUnsupportedNode(256, false, "connector"); break;
                case 6: reader.warnUnsupportedNode(256, false, "connector"); break;
                case 7: reader.warnUnsupportedNode(256, false, "connector"); break;
                default: reader.warnUnexpectedTag("connector", xmlReader.getLocalName()); break;
                }
                // Runs for every attribute parseFrameAttr declined, known or not, passing it to
                // readPosition with the shared pos array.
                NodeUtils.readPosition(xmlReader, pos);
            }
        }

        // The four collected position values are applied once, after the last attribute.
        NodeUtils.applyPosition(shapeProps, pos);
    }

    private static void importConnectorChildren(OdtReader reader, PropertySource shapeProps)
    {
        ElementReader xmlReader = reader.getXmlReader();

        while (xmlReader.moveToNextChild("connector"))
        {
            String nodeName;
            if (!reader.parseDescTitle(shapeProps))
            {
                // Description and title children go to parseDescTitle; ignored elements, lists and
                // paragraphs only raise a warning.
                if (OdtReader.isIgnoredElement(nodeName = xmlReader.getLocalName()) || "list".equals(nodeName) || "p".equals(nodeName))
                    reader.warnUnsupportedNode(1, true, "connector");
            }
        }
    }

    private static final KeywordTable elementNames = new KeywordTable(
            "type",
            "end-glue-point",
            "end-shape",
            "line-skew",
            "start-glue-point",
            "start-shape",
            "d",
            "viewBox");
}
