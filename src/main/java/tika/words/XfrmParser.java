/*
 * Reads an xfrm or txXfrm element from an ElementReader2 into a transform. Flip and rotation come
 * from the start element's attributes, and off and ext children then set the position and size;
 * the TextTransform form also accepts chOff and chExt. Lengths are converted through the
 * SaveCompliance passed in, and absent values default to 0 or false. Each static entry point
 * checks the current local name and returns null on a mismatch; otherwise it builds a one-use
 * parser around the reader.
 */
package tika.words;

import tika.words.internal.KeywordTable;

/**
 * Builds transform metadata for drawn content.
 */
final class XfrmParser extends ShapeTagUtil {
    
	private ElementReader2 reader;
    private SaveCompliance unitConverter;

    private XfrmParser(ElementReader2 reader, SaveCompliance unitConverter)
    {
        this.reader = reader;
        this.unitConverter = unitConverter;
    }

    /**
     * Parses an xfrm element, including its child offset and extent.
     */
    static TextTransform parseTransform(ElementReader2 reader, SaveCompliance unitConverter)
    {
        // Only xfrm is accepted here; txXfrm yields null.
        if (!"xfrm".equals(reader.getLocalName()))
        {
            return null;
        }

        XfrmParser r = new XfrmParser(reader, unitConverter);
        TextTransform transform = new TextTransform();
        r.parseChildren(transform);
        return transform;
    }

    /**
     * Parses an xfrm or txXfrm element.
     */
    static ShapeTransform parseGroupTransform(ElementReader2 reader, SaveCompliance unitConverter)
    {
        // Both xfrm and txXfrm produce a plain ShapeTransform, which has no child offset or
        // extent.
        if (("xfrm".equals(reader.getLocalName()) == false) 
        		&& ("txXfrm".equals(reader.getLocalName()) == false))
        {
            return null;
        }

        XfrmParser r = new XfrmParser(reader, unitConverter);
        ShapeTransform transform = new ShapeTransform();
        r.parseGroupBody(transform);
        return transform;
    }

    private void parseChildren(TextTransform transform)
    {
        // Attributes are read before moveToNextChild steps into the children, while the reader
        // still sits on the start element.
        readFlipAndRotation(transform);

        while (reader.moveToNextChild("xfrm"))
        {
            // The index into childNames picks the branch; any other name falls to default and is
            // reported without stopping the loop.
            switch (childNames.indexOf(reader.getLocalName()))
            {
                case 0: // ext
                    readExtent(transform);
                    break;
                case 1: // off
                    readOffset(transform);
                    break;
                case 2: // chExt
                    // chExt and chOff set the TextTransform's child size and offset from the same
                    // cx/cy and x/y attributes that ext and off use.
                    transform.setChildWidth(reader.readLength("cx", 0.0, unitConverter));
                    transform.setChildHeight(reader.readLength("cy", 0.0, unitConverter));
                    break;
                case 3: // chOff
                    transform.setChildX(reader.readLength("x", 0.0, unitConverter));
                    transform.setChildY(reader.readLength("y", 0.0, unitConverter));
                    break;
                default:
                    reportUnexpectedTag(reader);
                    break;
            }
        }
    }

    private void parseGroupBody(ShapeTransform transform)
    {
        // The start tag is captured first so the loop ends at the matching end of whichever
        // element, xfrm or txXfrm, was opened.
        String startTag = reader.getLocalName();
        readFlipAndRotation(transform);

        while (reader.moveToNextChild(startTag))
        {
            switch (childNames.indexOf(reader.getLocalName()))
            {
                case 0: // ext
                    readExtent(transform);
                    break;
                case 1: // off
                    readOffset(transform);
                    break;
                // chExt and chOff are not expected here and go through reportUnexpectedTag.
                default:
                    reportUnexpectedTag(reader);
                    break;
            }
        }
    }

    private void readFlipAndRotation(ShapeTransform transform)
    {
        boolean h = reader.readBoolean("flipH", false);
        boolean v = reader.readBoolean("flipV", false);
        // flipH alone gives 1, flipV alone gives 2, and both together end at 3; with neither, the
        // existing code is left as it is, which is 0 on a new transform.
        if (h)
        {
            transform.setFlipOrientation(1);
        }

        if (v)
        {
            transform.setFlipOrientation(2);
        }

        if (h && v)
        {
            transform.setFlipOrientation(3);
        }

        // A missing rot reads as 0, and the raw number goes to Angle.ofNormalized without any
        // scaling here.
        transform.setRotation(Angle.ofNormalized(reader.readDouble("rot", 0.0)));
    }

    private void readOffset(ShapeTransform transform)
    {
        transform.setX(reader.readLength("x", 0.0, unitConverter));
        transform.setY(reader.readLength("y", 0.0, unitConverter));
    }

    private void readExtent(ShapeTransform transform)
    {
        transform.setWidth(reader.readLength("cx", 0.0, unitConverter));
        transform.setHeight(reader.readLength("cy", 0.0, unitConverter));
    }

    /**
     * The order fixes the switch indexes: 0 ext, 1 off, 2 chExt, 3 chOff.
     */
    private static final KeywordTable childNames = new KeywordTable("ext",
            "off", "chExt", "chOff");
}
