/*
 * Builds a Shape from a caption drawing element and appends it to the given node. importShape uses
 * two attribute tables. captionProps is seeded, filled from the element's own attributes by
 * readCaptionAttributes, and later applied onto the shape's attributes. graphicProps is filled by
 * ShapeBuilder2.applyGraphicProps. Child elements are read into the shape between those steps, and
 * the reader's in-drawing flag is raised for the import and lowered after the shape is appended.
 */
package tika.words;

/**
 * Reads caption shapes.
 * */
final class CaptionShapeImporter
{


    /**
     * Imports a caption shape.
     * */
    static void importShape(OdtReader reader, CompositeNode node, RunProperties2 runProps) throws Exception
    {
        reader.setInDrawing(true);
        Shape shape = new Shape(reader.getDocument());
        if (runProps != null)
        {
            // Run properties are copied onto the shape's run attributes only when they are
            // supplied.
            runProps.applyTo(shape.getRunAttrs());
        }
        ShapeLayout3 graphicProps = new ShapeLayout3();
        ShapeLayout3 captionProps = new ShapeLayout3();
        captionProps.setAttr(4155, 48);

        readCaptionAttributes(reader, captionProps);

        ShapeBuilder2.applyGraphicProps(reader, graphicProps);
        readCaptionChildren(reader, shape, captionProps);

        graphicProps.setAttr(190, false);

        // graphicProps becomes the shape's attribute table first, and captionProps is then applied
        // onto that table, so caption values are layered after the graphic ones.
        shape.setShapeAttrs(graphicProps);
        captionProps.applyTo(shape.getShapeAttrs());

        node.appendChild(shape);
        reader.setInDrawing(false);
    }

    /**
     * Reads caption attributes.
     * */
    private static void readCaptionAttributes(OdtReader reader, ShapeLayout3 attrs)
    {
        reader.setStyleName(null);
        ElementReader xmlReader = reader.getXmlReader();
        // The height defaults to 21600 unless the table already holds key 4126. With 21600, key
        // 327 is set to 0 and keys 328 and 330 are both set to 10800.
        int viewboxHeight = 21600;
        Object value;
        if ((value = attrs.getAttr(4126)) != null)
        {
            viewboxHeight = (Integer)value;
        }

        attrs.setAttr(327, 0);
        attrs.setAttr(328, viewboxHeight / 2);
        attrs.setAttr(330, viewboxHeight / 2);
        reader.processChildren(xmlReader, attrs, "caption");
        while (xmlReader.moveToNextAttribute())
        {
            // Each attribute is offered to parseFrameAttr first. Only attributes it rejects are
            // looked up by local name in captionAttributes, and that table's order fixes the case
            // numbers.
            if (!reader.parseFrameAttr(reader, attrs, "caption"))
            {
                switch (captionAttributes.indexOf(xmlReader.getLocalName()))
                {
                    case 0: // caption-point-x
                    {
                        int w = 21600;
                        Object wo;
                        if ((wo = attrs.getAttr(4125)) != null)
                        {
                            w = (Integer)wo;
                        }
                        // Scales the point length by width over key 4131, which must already hold
                        // a Double. With width 21600, key 4131 at 100.0 and a value of 10 points,
                        // the ratio is 216, px is 2160 and key 329 gets 1080. Integer division
                        // truncates an odd px.
                        double ratio = (double)w / (Double)attrs.getAttr(4131);
                        int px = (int)(ratio * LengthUnits.toPoints(xmlReader.getValue()));
                        attrs.setAttr(331, px);
                        attrs.setAttr(329, px / 2);
                        break;
                    }
                    case 1: // caption-point-y
                    {
                        // Applies the same scaling for y, using viewboxHeight over key 4132.
                        double ratio = (double)viewboxHeight / (Double)attrs.getAttr(4132);
                        attrs.setAttr(332, (int)(ratio * LengthUnits.toPoints(xmlReader.getValue())));
                        break;
                    }
                    case 2: // caption-id
                    case 3: // class-names
                    case 4: // corner-radius
                    case 5: // id
                    case 6: // layer
                    case 7: // name
                    case 8: // style-name
                    case 9: // text-style-name
                    case 10: // transform
                    case 11: // z-index
                    case 12: // end-cell-address
                    case 13: // end-x
                    case 14: // end-y
                    case 15: // table-background
                    case 16: // anchor-page-number
                    case 17: // anchor-type
                    {
                        // Attributes that are known but have no mapping are reported as
                        // unsupported rather than as unexpected.
                        reader.warnUnsupportedNode(256, false, "caption");
                        break;
                    }
                    default:
                    {
                        reader.warnUnexpectedTag("caption", xmlReader.getLocalName());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reads caption shapes.
     * */
    private static void readCaptionChildren(OdtReader reader, Shape shape, ShapeLayout3 attrs) throws Exception
    {
        ElementReader xmlReader = reader.getXmlReader();
        while (xmlReader.moveToNextChild("caption"))
        {
            String localName;
            // A child consumed as a shape element, or as a description or title, needs no further
            // handling. Ignored elements are reported as unsupported.
            if (OdtReader.parseShapeElement(reader, shape) || reader.parseDescTitle(attrs))
            {
                // parsed
            }
            else if (OdtReader.isIgnoredElement(localName = xmlReader.getLocalName()))
            {
                reader.warnUnsupportedNode(1, true, "caption");
            }
        }
    }

    private static final tika.words.internal.KeywordTable captionAttributes =
        new tika.words.internal.KeywordTable("caption-point-x", "caption-point-y", "caption-id", "class-names", "corner-radius",
            "id", "layer", "name", "style-name", "text-style-name", "transform", "z-index", "end-cell-address", "end-x",
            "end-y", "table-background", "anchor-page-number", "anchor-type");
}
