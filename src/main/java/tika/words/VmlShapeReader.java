/*
 * Walks each attribute of the current VML shadow element and passes each recognised one to the
 * shape as a numeric id with a parsed value, using the same ids that VmlShadowWriter.setAttribute
 * consumes. Unknown names produce a warning instead.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

// Reads all attributes of a <v:shadow> element from VML.
final class VmlShapeReader extends ShapeAttributes2
{
	static void readAttributes(ShapeBase shapeBase, XmlReader reader)
	{
		while (reader.moveToNextAttribute())
		{
			String value = reader.getValue();
			// The position of the name in ATTRIBUTE_NAMES selects the case, so the array order
			// must stay in step with the case numbers.
			switch (ATTRIBUTE_NAMES.indexOf(reader.getLocalName()))
			{
				case 0:
					setBoolAttr(shapeBase, 574, value, true);
					break;
				case 1:
					shapeBase.setShapeAttr(512, EnumMappings.parseEffect(value));
					break;
				case 2:
					shapeBase.setShapeAttr(513, ColorParser2.parseColor(value));
					break;
				case 3:
					shapeBase.setShapeAttr(514, ColorParser2.parseColor(value));
					break;
				case 4:
					setStringAttr(shapeBase, 516, value);
					break;
				case 5:
					setPairAttrs(shapeBase, 528, 529, value);
					break;
				case 6:
					setPairAttr(shapeBase, 517, 518, value); 
					break;
				case 7:
					setPairAttr(shapeBase, 519, 520, value);
					break;
				case 8:
					readMatrix(shapeBase, value);
					break;
				case 9:
					setBoolOrDefault(shapeBase, 575, value);
					break;
				default:
					reader.warn(65536, 4, MessageFormatter.format("Import of element '{0}' is not supported upon VML import by Aspose.Words.", reader.getLocalName()));
				    break;
			}
		}
	}
	
	private static void setPairAttr(ShapeBase shapeBase, int amlName1, int amlName2, String value)
	{
		VmlLength[] lengths = splitValues(value);
		setValueIfAvailable(shapeBase, amlName1, lengths[0]);
		if (lengths.length > 1)
			setValueIfAvailable(shapeBase, amlName2, lengths[1]);
	}
	
	/**
	 * Splits the list on commas. The first four entries are stored as raw strings under ids 521 to
	 * 524, and the next two are parsed as fixed values under 525 and 526, with empty ones among
	 * those two skipped. Reading stops as soon as the entries run out, so "1,2" sets only 521 and
	 * 522.
	 */
	private static void readMatrix(ShapeBase shapeBase, String value)
	{
		String[] After = MessageFormatter.split(value, ',');
		int pos = 0;
		int lastPos = After.length - 1;
	
		for (int amlName = 521; amlName <= 524; amlName++)
		{
			setStringAttr(shapeBase, amlName, After[pos]);
			if (++pos > lastPos) return;
		}
	
		for (int amlName = 525; amlName <= 526; amlName++)
		{
			String s = After[pos];
			if (!"".equals(s))
				shapeBase.setShapeAttr(amlName, WordArtFormat.parseFixed(s));
			if (++pos > lastPos) return;
		}
	}
	  
	private final static KeywordTable ATTRIBUTE_NAMES = new KeywordTable( new String[] { "on", "type", "color", "color2", "opacity", "origin", "offset", "offset2", "matrix", "obscured" });
}
