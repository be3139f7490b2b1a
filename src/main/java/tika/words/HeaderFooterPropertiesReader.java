/*
 * Reads a header-footer-properties element into a HeaderFooterStyle, first its attributes and then
 * its child elements. Margin attributes go into the style's border-and-padding holder. Heights and
 * the dynamic-spacing flag are stored on the style itself. Known border, padding, background and
 * shadow attributes only raise warnings.
 */
package tika.words;

import tika.words.internal.KeywordTable;

/**
 * Reads header/footer properties from XML.
 */
final class HeaderFooterPropertiesReader
{
	static void readHeaderFooterProperties(OdtReader reader, HeaderFooterStyle headerFooterStyle)
	{
		SectionProperties props = new SectionProperties();

		// Attributes are handled before the children loop, following the order in which the shared
		// reader cursor is consumed.
		readHeaderFooterAttributes(reader, headerFooterStyle);

		readBackgroundImage(reader);

		if (props.getCount() > 0)
			headerFooterStyle.setZoneStyle(props);
	}

	private static void readBackgroundImage(OdtReader reader)
	{
		ElementReader elementHelper = reader.getXmlReader();
		// Walks children until the end of header-footer-properties. A background-image child only
		// raises a warning, and any other child is skipped.
		while (elementHelper.moveToNextChild("header-footer-properties"))
		{
			if ("background-image".equals(elementHelper.getLocalName()))
				reader.warnUnsupportedNode(1, true, "style:header-footer-properties");
			else
				elementHelper.skip();
		}
	}

	private static void readHeaderFooterAttributes(OdtReader reader, HeaderFooterStyle headerFooterStyle)
	{
		ElementReader elementHelper = reader.getXmlReader();
		while (elementHelper.moveToNextAttribute())
		{
			// When parseMarginAll takes the attribute into the border-and-padding holder and
			// returns true, the switch below is bypassed.
			if (OdtReader.parseMarginAll(elementHelper, headerFooterStyle.getBorderAndPadding()))
				continue;

			// indexOf gives the attribute's position in headerFooterPropertyNames, so the case
			// numbers must match that table's order.
			switch (headerFooterPropertyNames.indexOf(elementHelper.getLocalName()))
			{
				case 0: //min-height
					headerFooterStyle.setMinHeight(LengthUnits.toIntLength(elementHelper.getValue()));
					break;
				case 1: //height
					headerFooterStyle.setHeight(LengthUnits.toIntLength(elementHelper.getValue()));
					break;
				case 2: //dynamic-spacing
					// Only the exact string "true" sets the flag; any other value, such as "1",
					// clears it.
					headerFooterStyle.setDynamicSpacing("true".equals(elementHelper.getValue()));
					break;
				case 3: //background-color
				case 4: //border
				case 5: //border-bottom
				case 6: //border-left
				case 7: //border-right
				case 8: //border-top
				case 9: //padding
				case 10: //padding-bottom
				case 11: //padding-left
				case 12: //padding-right
				case 13: //padding-top
				case 14: //border-line-width
				case 15: //border-line-width-bottom
				case 16: //border-line-width-left
				case 17: //border-line-width-right
				case 18: //border-line-width-top
				case 19: //shadow
					// These attributes are recognised but not imported, and each one produces a
					// warning.
					reader.warnUnsupportedNode(256, false, "style:header-footer-properties");
					break;
				default:
					// Names missing from the table fall to default and are reported as unexpected.
					reader.warnUnexpectedTag("style:header-footer-properties", elementHelper.getLocalName());
					break;
			}
		}
	}

	private static final KeywordTable headerFooterPropertyNames = new KeywordTable(
			"min-height", "height", "dynamic-spacing", "background-color", "border",
			"border-bottom", "border-left", "border-right", "border-top", "padding",
			"padding-bottom", "padding-left", "padding-right", "padding-top",
			"border-line-width", "border-line-width-bottom", "border-line-width-left", "border-line-width-right", "border-line-width-top", "shadow");
}
