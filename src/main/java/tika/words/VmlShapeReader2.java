/*
 * Reads VML fill attributes from the resolver's XmlReader onto a shape's keyed attributes, with a
 * keyword table whose positions select the cases. Images named by id or src are loaded through the
 * resolver, gradient stops are parsed into BindingPair arrays, and colors go through ColorParser2.
 * After the attribute loop, a gradient fill type triggers a scan of the following fill elements,
 * whose type attribute may override fill type key 384. Unsupported attributes are reported as
 * warnings.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

final class VmlShapeReader2 extends ShapeAttributes2
{
	static void readShapeAttributes(ShapeBase shape, DocumentPartResolver resolver) throws Exception
	{
		XmlReader reader = resolver.getReader();
		boolean hasGradient = false;
		while (reader.hasNext())
		{
			String text = reader.getValue();
			switch (attributeNames.indexOf(reader.getLocalName()))
			{
				case 0:
				case 1:
				{
					readImage(resolver, shape, text);
					break;
				}
				case 2:
				{
					// A title is stored only when key 391 has no value yet, so a value already
					// present is kept.
					if (!shape.getShapeAttrs().hasShapeAttr(391))
					{
						shape.setShapeAttr(391, text);
					}
					break;
				}
				case 3:
				{
					setStringAttr(shape, 386, text);
					break;
				}
				case 4:
				{
					shape.setShapeAttr(385, ColorParser2.parseColor(text));
					break;
				}
				case 5:
				{
					shape.setShapeAttr(387, ColorParser2.parseColor(text));
					break;
				}
				case 6:
				{
					setStringAttr(shape, 388, text);
					break;
				}
				case 7:
				{
					shape.setShapeAttr(405, EnumMappings.parseLimitType(text));
					break;
				}
				case 8:
				{
					setPairAttrs(shape, 408, 409, text);
					break;
				}
				case 9:
				{
					setPairAttrs(shape, 410, 411, text);
					break;
				}
				case 11:
				{
					setBooleanAttr(shape, 441, text);
					break;
				}
				case 12:
				{
					setBooleanAttr(shape, 442, text);
					break;
				}
				case 13:
				{
					setStringAttr(shape, 395, text);
					break;
				}
				case 14:
				{
					shape.setShapeAttr(407, parseBindingPairs(text));
					break;
				}
				case 15:
				{
					// focusposition fills both pairs, 397/398 and 399/400, from the same text.
					// ShapeFillAdapter reads 397 and 398 as the gradient center.
					setPairAttrs(shape, 397, 398, text);
					setPairAttrs(shape, 399, 400, text);
					break;
				}
				case 17:
				{
					// Only the exact text linear sigma stores the non-zero method constant; any
					// other method text stores 0.
					if ("linear sigma".equals(text))
					{
						shape.setShapeAttr(412, (int) 1073741835);
					}
					else
					{
						shape.setShapeAttr(412, 0);
					}
					break;
				}
				case 18:
				{
					setStringValue(shape, 396, text);
					break;
				}
				case 19:
				{
					shape.setShapeAttr(384, EnumMappings.parseFillType(text));
					// gradient and gradientRadial also mark the shape for the fill element scan
					// that runs after the loop.
					if ("gradientRadial".equals(text) || "gradient".equals(text))
					{
						hasGradient = true;
					}
					break;
				}
				case 20:
				{
					setBooleanAttr(shape, 447, text);
					break;
				}
				case 21:
				{
					reader.warn(1, 4, MessageFormatter.format("Import of element '{0}' is not supported upon VML import by Aspose.Words.", reader.getLocalName()));
					break;
				}
				case 22:
				{
					reader.warn(1, 4, MessageFormatter.format("Import of element '{0}' is not supported upon VML import by Aspose.Words.", reader.getLocalName()));
					break;
				}
				case 23:
				{
					shape.setShapeAttr(443, reader.readBoolean());
					break;
				}
				case 10:
				case 16:
				{
					break;
				}
				default:
				{
					reader.warn(65536, 4, MessageFormatter.format("Import of element '{0}' is not supported upon VML import by Aspose.Words.", reader.getLocalName()));
					break;
				}
			}
		}
		if (hasGradient)
		{
			// Each following fill element's type is looked up in the same table. gradientCenter at
			// 24 sets fill type 5, gradientUnscaled at 25 sets 10, and any other type changes
			// nothing.
			while (reader.nextElementIs("fill"))
			{
				String fillType = reader.getAttribute("type", "");
				switch (attributeNames.indexOf(fillType))
				{
					case 24:
					{
						shape.setShapeAttr(384, 5);
						break;
					}
					case 25:
					{
						shape.setShapeAttr(384, 10);
						break;
					}
				}
			}
		}
	}

	/**
	 * Each ';'-separated stop is a position followed by a color, separated by a space. A single
	 * stop whose position is not a valid fixed value makes the whole result null instead of a
	 * partial array.
	 */
	private static BindingPair[] parseBindingPairs(String text)
	{
		String[] array = MessageFormatter.split(text, ';');
		BindingPair[] array2 = new BindingPair[array.length];
		for (int i = 0; i < array.length; i++)
		{
			String[] array3 = MessageFormatter.split(array[i], ' ');
			VmlLength length = new VmlLength(array3[0]);
			if (!length.isValidFixed())
			{
				return null;
			}
			BindingPair pair = new BindingPair();
			pair.index = length.toFixedValue();
			pair.binding = ColorParser2.parseColor(array3[1]);
			array2[i] = pair;
		}
		return array2;
	}

	/**
	 * Only a non-empty result is stored under key 4110, so an image that yields null or zero bytes
	 * leaves any existing image attribute untouched.
	 */
	private static void readImage(DocumentPartResolver resolver, ShapeBase shape, String text) throws Exception
	{
		boolean hasPart = resolver.hasPart(text);
		byte[] array = (hasPart ? null : resolver.getPart(text));
		byte[] array2 = (hasPart ? NodeUtils.createImage(resolver.getPartBytes(text), resolver.getDocument()) : ShapeImage.normalizeImage(array));
		if (array2 != null && array2.length > 0)
		{
			shape.setShapeAttr(4110, array2);
		}
	}

	/**
	 * Positions here are the case numbers above. The last two entries are matched against fill
	 * type values in the fill element scan, not against attribute names.
	 */
	private static final KeywordTable attributeNames = new KeywordTable("id", "src", "title", "opacity", "color", "color2", "opacity2", "aspect", "origin", "position", "size", "recolor", "rotate", "angle", "colors", "focusposition", "focussize", "method", "focus", "type", "detectmouseclick", "href", "althref", "on", "gradientCenter", "gradientUnscaled");
}
