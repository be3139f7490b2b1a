/*
 * Imports the attributes of a VML fill element into numbered shape attributes, loading any
 * referenced image bytes along the way. readShapeData walks the attributes once, dispatching on
 * each name's position in vmlAttrNames. When the fill type is gradient or gradientRadial, it then
 * scans fill children whose type attribute can override the stored fill type. Colour lists become
 * arrays of ResourceRef stops through parseColorStops. The keys written match ones
 * ShapeFillAdapter reads, such as 385 and 387 for the two colours and 4110 for image bytes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class VmlFillImporter extends VmlAttributeHelper
{
	/// <summary>
	/// Reads fill attributes from VML element.
	/// </summary>
	static void readShapeData(ShapeBase shape, VmlReaderContext context) throws Exception
	{
		XmlReader reader = context.getNodeBuilder();

		boolean shouldLoadGradient = false;

		while (reader.moveToNextAttribute())
		{
			// Holds the attribute value, not its name; every case below parses it.
			String name = reader.getValue();


			switch (vmlAttrNames.indexOf(reader.getLocalName()))
			{
				// Both id and src are treated as image references and passed to loadImageData.
				case 0: // id
                case 1: // src
					loadImageData(context, shape, name);
					break;
                case 2: // title
                {
                    // An existing 391 entry is kept, so the first title seen wins over any later
                    // one.
                    if (!shape.getShapeAttrs().containsKey(391))
                        shape.setShapeAttr(391, name);
                    break;
                }
                case 3: // opacity
                    setStringAttr(shape, 386, name);
                    break;
                case 4: // color
                    shape.setShapeAttr(385, ColorConverter.parseColor(name));
                    break;
                case 5: // color2
                    shape.setShapeAttr(387, ColorConverter.parseColor(name));
                    break;
                case 6: // opacity2
                    setStringAttr(shape, 388, name);
                    break;
                case 7: // aspect
                    shape.setShapeAttr(405, AttributeValueParser.parseLimitType(name));
                    break;
                case 8: // origin
                    setPairAttrs(shape, 408, 409, name);
                    break;
                case 9: // position
                    setPairAttrs(shape, 410, 411, name);
                    break;
                case 10: // size
                case 16: // focussize
                    break;
                case 11: // recolor
                    setBooleanAttr(shape, 441, name);
                    break;
                case 12: // rotate
                    setBooleanAttr(shape, 442, name);
                    break;
                case 13: // angle
                    setStringAttr(shape, 395, name);
                    break;
                case 14: // colors
                    shape.setShapeAttr(407, parseColorStops(name));
                    break;
                case 15: // focusposition
                    setPairAttrs(shape, 397, 398, name);
                    // The same pair is stored under two key pairs, 397/398 and 399/400;
                    // ShapeFillAdapter reads 397 and 398 as gradient angle and offset.
                    setPairAttrs(shape, 399, 400, name);
                    break;
                case 17: // method
                    // Only the exact text linear sigma gets the non-zero constant; every other
                    // method value stores 0.
                    if ("linear sigma".equals(name))
                        shape.setShapeAttr(412, 1073741835);
                    else
                        shape.setShapeAttr(412, 0);
                    break;
                case 18: // focus
                    setFlagAttr(shape, 396, name);
                    break;
                case 19: // type
                    shape.setShapeAttr(384, AttributeValueParser.parseFillType(name));
                    // Only these two type values enable the child scan after the loop;
                    // parseFillType has already stored its result, which that scan may override.
                    if ("gradientRadial".equals(name) || "gradient".equals(name))
                        shouldLoadGradient = true;
                    break;
                case 20: // detectmouseclick
                    setBooleanAttr(shape, 447, name);
                    break;
                case 21: // href
                    // href and althref are reported with a different warning level than unknown
                    // names, and neither is imported.
                    reader.emitWarning(1, 4,
						MessageFormatter.format("Import of element '{0}' is not supported upon VML import by Aspose.Words.", reader.getLocalName()));
                    break;
                case 22: // althref
                    reader.emitWarning(1, 4,
						MessageFormatter.format("Import of element '{0}' is not supported upon VML import by Aspose.Words.", reader.getLocalName()));
                    break;
                case 23: // on
                    shape.setShapeAttr(443, reader.getValueAsBoolean());
                    break;
				default:
					reader.emitWarning(65536, 4,
						MessageFormatter.format("Import of element '{0}' is not supported upon VML import by Aspose.Words.", reader.getLocalName()));
					break;
			}
		}

		// Runs after all attributes so that a child's type overrides what the type attribute
		// stored under 384; with several matching children, the last one wins.
		if (shouldLoadGradient)
		{
			while (reader.moveToNextChild("fill"))
			{
				String attr = reader.getAttribute("type", "");

				// Reuses the attribute table, so only its two trailing entries match here; other
				// child types change nothing.
				switch (vmlAttrNames.indexOf(attr))
				{
					case 24: // gradientCenter
						shape.setShapeAttr(384, 5);
						break;
					case 25: // gradientUnscaled
						shape.setShapeAttr(384, 10);
						break;
					default:
						break;
				}
			}
		}
	}

    private static ResourceRef[] parseColorStops(String value)
    {
        // Items are separated by semicolons, and each must hold a position and a colour separated
        // by a space, since parts[1] is read without a check.
        String[] items = MessageFormatter.split(value, ';');
        ResourceRef[] stops = new ResourceRef[items.length];
        for (int i = 0; i < items.length; i++)
        {
            String stopStr = items[i];
            String[] parts = MessageFormatter.split(stopStr, ' ');
            VmlLengthValue position = new VmlLengthValue(parts[0]);
            // One non-fixed position discards the whole list: with two items where only the second
            // is not fixed, the result is null, not a one-stop array.
            if (!position.isFixed())
                return null;

            ResourceRef stop = new ResourceRef();
            // The fixed position goes into styleId and the parsed colour into style.
            stop.styleId = position.getFixedValue();
            stop.style = ColorConverter.parseColor(parts[1]);
            stops[i] = stop;
        }

        return stops;
    }

	private static void loadImageData(VmlReaderContext context, ShapeBase shape, String imageId) throws Exception
    {
        // Images of an external target load from the target their relation names. Only images in
        // the package read raw data and normalize it.
        boolean isEmbedded = context.isExternalTarget(imageId);

		// Package bytes are fetched only for targets that are not external; external targets skip
		// this and load by resolved name below.
		byte[] imgData = isEmbedded ? null : context.getImageBytes(imageId);

		byte[] internalImageBytes = isEmbedded
            ? NodeUtils.loadImage(context.resolveName(imageId), context.getDocument())
			: ShapeImage.normalizeImage(imgData);

		// A null or empty result leaves 4110 untouched, so earlier bytes survive an unreadable
		// image; unlike ShapeFillAdapter.setImageBytes, the pattern type is not changed here.
		if (internalImageBytes != null && internalImageBytes.length > 0)
		{
			shape.setShapeAttr(4110, internalImageBytes);
		}
	}

	/**
	 * Each index is a case label in readShapeData; the last two are matched only against the type
	 * values of child elements.
	 */
	private final static KeywordTable vmlAttrNames = new KeywordTable
	(
		"id",
        "src",
        "title",
        "opacity",
		"color",
		"color2",
        "opacity2",
        "aspect",
        "origin",
        "position",
        "size",
		"recolor",
		"rotate",
		"angle",
        "colors",
        "focusposition",
        "focussize",
        "method",
        "focus",
		"type",
		"detectmouseclick",
		"href",
        "althref",
        "on",
        "gradientCenter",
        "gradientUnscaled"
	);
}
