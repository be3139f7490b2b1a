/*
 * Reads the attributes of a VML extrusion element into a shape's numbered attributes.
 * readExtrusion walks the reader's attributes in order and maps each local name to its position in
 * extrusionAttrNames. It dispatches on that position to a VmlAttributeHelper setter or to one of
 * the private helpers, which split lists into components stored under consecutive keys. Names not
 * in the table produce a warning and the import continues, while ext and colormode are accepted
 * and dropped. The keys written here are the ones ExtrusionWriter.setAttribute turns back into
 * attribute text.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class ExtrusionReader extends VmlAttributeHelper
{
	static void readExtrusion(ShapeBase shape, XmlReader reader)
	{
		while (reader.moveToNextAttribute())
		{
			// The raw text is captured once per attribute; shininess is the only case that asks
			// the reader for an integer instead of using this text.
			String text = reader.getValue();

			// The case numbers are positions in extrusionAttrNames, so they stay correct only
			// while that table keeps its order.
			switch (extrusionAttrNames.indexOf(reader.getLocalName()))
			{
                // Accepted without storing anything, so these two names are neither imported nor
                // reported as unsupported.
                case 0: // ext
                case 27: // colormode
                    break;
                case 1: // specularity
                    setStringAttr(shape, 640, text);
                    break;
                case 2: // diffusity
                    setStringAttr(shape, 641, text);
                    break;
                case 3: // shininess
                    shape.setShapeAttr(642, reader.getIntValue());
                    break;
                case 4: // edge
                    setNumericAttr(shape, 643, text);
                    break;
                case 5: // foredepth
                    setNumericAttr(shape, 644, text);
                    break;
                case 6: // backdepth
                    setNumericAttr(shape, 645, text);
                    break;
                case 7: // plane
                    shape.setShapeAttr(646, AttributeValueParser.parseAxis(text));
                    break;
                case 8: // color
                    shape.setShapeAttr(647, ColorConverter.parseColor(text));
                    break;
                case 9: // on
                    setBooleanAttr(shape, 700, text);
                    break;
                case 10: // metal
                    setBooleanAttr(shape, 701, text);
                    break;
                case 11: // lightface
                    setBooleanAttr(shape, 703, text);
                    break;
                case 12: // rotationangle
                    readRotationAngle(shape, text);
                    break;
                case 13: // orientation
                    readTriple(shape, 706, 707, 708, text);
                    break;
                case 14: // orientationangle
                    setAttrIfValid(shape, 709, new VmlLengthValue(text));
                    break;
                case 15: // rotationcenter
                    readRotationCenter(shape, text);
                    break;
                case 16: // render
                    shape.setShapeAttr(713, AttributeValueParser.parseShading(text));
                    break;
                case 17: // facet
                    setStringAttr(shape, 714, text);
                    break;
                case 18: // viewpoint
                    readViewpoint(shape, 715, 716, 717, text);
                    break;
                case 19: // viewpointorigin
                    setPairAttrs(shape, 718, 719, text);
                    break;
                case 20: // skewangle
                    setAttrIfValid(shape, 720, new VmlLengthValue(text));
                    break;
                case 21: // skewamt
                    setFlagAttr(shape, 721, text);
                    break;
                case 22: // brightness
                    setStringAttr(shape, 722, text);
                    break;
                case 23: // lightposition
                    readTriple(shape, 723, 724, 725, text);
                    break;
                case 24: // lightlevel
                    setStringAttr(shape, 726, text);
                    break;
                case 25: // lightposition2
                    readTriple(shape, 727, 728, 729, text);
                    break;
                case 26: // lightlevel2
                    setStringAttr(shape, 730, text);
                    break;
                case 28: // lockrotationcenter
                    setBooleanAttr(shape, 763, text);
                    break;
                case 29: // autorotationcenter
                    setBooleanAttr(shape, 764, text);
                    break;
                case 30: // type
                    // Only the exact value perspective is recorded, as false under 765; any other
                    // type leaves 765 untouched, and ExtrusionWriter writes perspective back only
                    // when 765 is false.
                    if ("perspective".equals(text))
                        shape.setShapeAttr(765, Boolean.FALSE);
                    break;
                case 31: // lightharsh
                    setBooleanAttr(shape, 766, text);
                    break;
                case 32: // lightharsh2
                    setBooleanAttrDefault(shape, 767, text);
                    break;
				// Reached for names absent from the table, so one unknown attribute is reported
				// and the loop moves on to the next one.
				default:
					reader.emitWarning(65536, 4,
						MessageFormatter.format("Import of element '{0}' is not supported upon VML import by Aspose.Words.", reader.getLocalName()));
					break;
			}
		}
	}

    private static void readRotationCenter(ShapeBase shape, String text)
    {
        // values[0] is read without a length check, so the split must yield at least one entry;
        // the third entry is stored with setAttrValue rather than setAttrIfPresent.
        VmlLengthValue[] values = splitValues(text);
        setAttrIfPresent(shape, 710, values[0]);
        if (values.length > 1)
            setAttrIfPresent(shape, 711, values[1]);
        if (values.length > 2)
            setAttrValue(shape, 712, values[2]);
    }

    private static void readRotationAngle(ShapeBase shape, String text)
    {
        // The first entry goes to 705 and the second to 704; ExtrusionWriter writes 705 before 704
        // in its rotationangle pair, so two entries a,b come back out as a,b.
        VmlLengthValue[] values = splitValues(text);

        setAttrIfValid(shape, 705, values[0]);
        if (values.length > 1)
            setAttrIfValid(shape, 704, values[1]);
    }

    private static void readTriple(ShapeBase shape, int attr1, int attr2, int attr3, String text)
    {
        // Splits on commas only; with three tokens the first goes to attr1, the second to attr2
        // and the third to attr3, a single token sets only attr1, and any fourth token is ignored.
        String[] tokens = MessageFormatter.split(text, ',');

        setEncodedAttr(shape, attr1, tokens[0]);
        if (tokens.length > 1)
            setEncodedAttr(shape, attr2, tokens[1]);
        if (tokens.length > 2)
            setEncodedAttr(shape, attr3, tokens[2]);
    }

    private static void readViewpoint(ShapeBase shape, int attr1, int attr2, int attr3, String text)
    {
        // Stores up to three entries under 715, 716 and 717 in that order, which ExtrusionWriter
        // formats as the viewpoint triple; entries past the third are ignored.
        VmlLengthValue[] values = splitValues(text);
        setAttrValue(shape, 715, values[0]);
        if (values.length > 1)
            setAttrValue(shape, 716, values[1]);
        if (values.length > 2)
            setAttrValue(shape, 717, values[2]);
    }

	/**
	 * Each name's index is its case label in readExtrusion, so inserting a name anywhere but the
	 * end shifts every later case.
	 */
	private final static KeywordTable extrusionAttrNames = new KeywordTable
	(
		"ext",
        "specularity",
		"diffusity",
        "shininess",
        "edge",
        "foredepth",
        "backdepth",
        "plane",
        "color",
		"on",
        "metal",
		"lightface",
        "rotationangle",
		"orientation",
        "orientationangle",
		"rotationcenter",
        "render",
		"facet",
        "viewpoint",
		"viewpointorigin",
        "skewangle",
		"skewamt",
        "brightness",
		"lightposition",
        "lightlevel",
		"lightposition2",
		"lightlevel2",
        "colormode",
        "lockrotationcenter",
        "autorotationcenter",
        "type",
        "lightharsh",
        "lightharsh2"
	);
}
