/*
 * Builds a Shape node for the connector element at the reader's position and appends it to the
 * parent. Attributes go into a separate property set, which has key 4155 preset. Graphic
 * properties then fill the main set, and child elements are walked. The main set is installed on
 * the shape first, and the attribute set is copied onto it afterwards.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class ConnectorShapeParser
{
	static void parseConnector(OdfReaderContext context, CompositeNode parent, RunAttrCollection textProps) throws Exception
	{
		Shape shape = new Shape(context.getDocument());
		// Run attributes are copied only when the caller passes them; with null the shape keeps
		// its own.
		if (textProps != null)
			textProps.copyAllWithDefaultsTo(shape.getRunAttrs());

		PropertySource mainProps = new PropertySource();
		PropertySource textExtProps = new PropertySource();

		textExtProps.set(4155, 32);
		parseConnectorAttributes(context, textExtProps);

		OdfFrameConverter.applyGraphicProperties(context, mainProps);
		parseConnectorChildren(context, textExtProps);

		shape.setShapeAttrs(mainProps);
		textExtProps.copyAllTo(shape.getShapeAttrs());
		parent.appendChild(shape);
	}

	private static void parseConnectorAttributes(OdfReaderContext c, PropertySource z)
	{
		c.setStyleName(null);

		ReaderCursor j = c.getXmlReader();
		double[] extents = new double[4];

		c.parseChildren(j, z, "connector");

		while (j.moveToNextAttribute())
		{
			// Transform attributes that the context handles skip both the keyword switch and the
			// extent reading below.
			if (c.parseTransformChild(c, z,"connector"))
				continue;

			switch(connectorKeywordIndex.indexOf(j.getLocalName()))
			{
				case 0: // type
					z.set(771, OdfValueMapper.connectorTypeCode(j.getValue()));
					break;

				case 1: // end-glue-point
				case 2: // end-shape
				case 3: // line-skew
				case 4: // start-glue-point
				case 5: // start-shape
				case 6: // d
				case 7: // viewBox
					// These recognized attributes are not imported; each one only raises an import
					// warning.
					c.warnImportCurrentTag(256, false, "connector");
					break;

				default:
					c.warnUnexpectedTag("connector", j.getLocalName());
					break;
			}

			// Every other attribute is also offered to the extent reader, which fills the
			// four-slot array that is applied once after the loop.
			NodeUtils.readExtents(j, extents);
		}

		NodeUtils.applyExtents(z, extents);
	}

	private static void parseConnectorChildren(OdfReaderContext c, PropertySource z)
	{
		ReaderCursor j = c.getXmlReader();

		while (j.moveToNextChild("connector"))
		{
			// Description and title children are consumed first. Ignored elements, lists and
			// paragraphs raise a warning, and other children get no handling here.
			if (c.parseDescAndTitle(z))
				continue;

			String localName = j.getLocalName();

			if (OdfReaderContext.isIgnoredElement(localName) || "list".equals(localName) || "p".equals(localName))
				c.warnImportCurrentTag(1, true,  "connector");
		}
	}

	// Keywords used to decode attribute names of a connector.
	private static final KeywordTable connectorKeywordIndex = new KeywordTable(
		"type",
		"end-glue-point",
		"end-shape",
		"line-skew",
		"start-glue-point",
		"start-shape",
		"d",
		"viewBox");
}
