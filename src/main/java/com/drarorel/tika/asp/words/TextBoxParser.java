/*
 * Reads a text-box element into an existing shape. Its attributes set size properties, its
 * children are parsed into the shape as a body, and the shape is then appended to the parent.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class TextBoxParser
{

    static void parseTextBox(OdfReaderContext reader, CompositeNode parent, Shape shape) throws Exception
    {
        reader.setStyleName(null);
        // When content is skipped, shape attributes 129 to 132 are set to 0 unless the shape
        // already has its own value.
        if (reader.isSkipContent())
            for (int key = 129; key <= 132; key++)
            {
                if (shape.getShapeAttrs().getOwn(key) == null)
                {
                    shape.getShapeAttrs().setLocal(key, 0);
                }
            }
        parseTextBoxAttributes(reader, shape);
        Shape textBox = shape;
        IndexBodyHandler.parseBody(reader, "text-box", textBox);
        reader.appendShape(parent, textBox);
    }

    /**
     * A min-height value is stored as property 4132, together with flag 190, only when 4132 has no
     * own value. A value of zero or less first removes 4132 and then stores it. For example,
     * min-height 0 removes 4132 and sets it back to 0.0 with 190 true. A missing attribute stays
     * NaN and changes nothing, since NaN <= 0.0 is false.
     */
    private static void parseTextBoxAttributes(OdfReaderContext reader, Shape textBox)
    {
        ReaderCursor xr = reader.getXmlReader();
        double minHeight = Double.NaN;
        double minWidth = Double.NaN;
        while (xr.moveToNextAttribute())
        {
            String tag = xr.getLocalName();
            switch (KEYWORDS.indexOf(tag))
            {
                case 0:
                    minHeight = LengthUnits.toPoints(xr.getValue());
                    break;
                case 1:
                    minWidth = LengthUnits.toPoints(xr.getValue());
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    reader.warnImportCurrentTag(256, false, "text-box");
                    break;

                default:
                    reader.warnUnexpectedTag("text-box", tag);
                    break;
            }

        }
        PropertySource shapeProps = textBox.getShapeAttrs();
        if (minHeight <= 0.0)
            shapeProps.remove(4132);
        if (minWidth <= 0.0)
            shapeProps.remove(4131);
        if (shapeProps.getOwn(4132) == null && !Double.isNaN(minHeight))
        {
            shapeProps.setLocal(4132, Double.valueOf(minHeight));
            shapeProps.setLocal(190, Boolean.valueOf(true));
        }
    }


    private static final KeywordTable KEYWORDS = new KeywordTable("min-height", "min-width", "chain-next-name", "corner-radius", "max-height", "max-width", "id");
}
