/*
 * Reads a document background element into a shape and installs it as the document's background
 * shape. Colour attributes are gathered first; then the children are read as a VML shape, an
 * AlternateContent block whose supported Choice and Fallback are merged into one shape, or a
 * drawing. Attribute and element names are matched by their position in one keyword table, so
 * every case number depends on that table's order.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.KeywordTable;
import tika.words.internal.StringUtil;

final class ShapeReader
{
	static void readShapeProperties(DocumentReaderBase z) throws Exception
	{
		ElementReader2 reader = z.getReader();
		ColorValue color = null;
		String colorTheme = null;
		String colorThemeShade = null;
		String colorThemeTint = null;

		// Attributes are read before the children, and moveToElement returns the reader to the
		// element so that readShape can walk its children.
		while (reader.moveToNextAttribute())
		{
			switch (SHAPE_ELEMENT_NAMES.indexOf(reader.getLocalName()))
			{
				case 0: // color
					color = ColorParser2.parseColor(reader.getValue());
					// An empty colour counts as absent, so no colour attribute is set for it.
					if (ColorValue.areEqual(color, ColorValue.EMPTY))
						color = null;
					break;
				case 1: // themeColor
					colorTheme = reader.getValue();
					break;
				case 2: // themeShade
					colorThemeShade = reader.getValue();
					break;
				case 3: // themeTint
					colorThemeTint = reader.getValue();
					break;
				default:
					break;
			}
		}
		reader.moveToElement();

		Shape shape = readShape(z);
		// A background with no usable child still gets a new shape, so the colour attributes below
		// always have a target.
		if (shape == null)
			shape = createShape(z.getDocument());

		z.getDocument().setBackgroundShapeRaw(shape);
		if (color != null)
			shape.setShapeAttr(385, color);
		if (colorTheme != null)
			shape.setShapeAttr(4147, colorTheme);
		if (colorThemeShade != null)
			shape.setShapeAttr(4148, colorThemeShade);
		if (colorThemeTint != null)
			shape.setShapeAttr(4149, colorThemeTint);
	}

	private static Shape createShape(DocumentBase doc)
	{
		return new Shape(doc, 1);
	}

	private static Shape readShape(DocumentReaderBase z) throws Exception
	{
		Shape shape = null;
		ElementReader2 reader = z.getReader();

			// Each matching child replaces the earlier result, so the last shape-producing child
			// wins.
			for (String name = reader.getLocalName(); reader.readNextChild(name); )
			{
				switch (SHAPE_ELEMENT_NAMES.indexOf(reader.getLocalName()))
				{
					case 4:
						shape = createShape(z.getDocument());
						VmlShapeListReader.readShapeElement(z, shape);
						break;
					case 5:
						shape = readAlternateContent(z);
						break;
					case 6:
						RunProperties2 props = new RunProperties2();
						shape = (Shape)z.readDrawing();
						// The drawing is detached from the document after it is read, so that it
						// is held only as the background.
						z.getDocument().removeChild(shape);
						break;
					default:
						reader.skipElement();
						break;
				}
			}
		

		return shape;
	}

	private static Shape readAlternateContent(DocumentReaderBase z) throws Exception
	{
		Shape shape = null;
		Shape fallback = null;

		ElementReader2 reader = z.getReader();
			while (reader.readNextChild("AlternateContent"))
			{

				switch (SHAPE_ELEMENT_NAMES.indexOf(reader.getLocalName()))
				{
					case 7:
						shape = readChoice(z);
						break;
					case 8:
						fallback = readShape(z);
						break;
					default:
						reader.finishWithWarning(16777216, 14, reader.getLocalName());
						break;
				}
			}

			// A lone fallback whose markup language is 1 is returned as it is. Otherwise an empty
			// shape with a new choice attribute stands in, and the fallback, wrapped in a new
			// paragraph, becomes that attribute's node.
			if (fallback != null)
			{
				if (shape == null)
				{	
					if (fallback.getMarkupLanguage() == 1)
					{
						// Return the fallback as is.
						return fallback;
					}

					shape = createShape(z.getDocument());
					shape.getRunAttrs().setAttr(new BorderComplexAttr());
				}

				// Just add the fallback as the content of the choice shape.
				BorderComplexAttr choiceAttr = shape.getRunAttrs().getChoiceAttr();
				Paragraph fallbackParent = new Paragraph(z.getDocument());
				fallbackParent.appendChild(fallback);
				choiceAttr.setNode(fallbackParent);
			}
			else if (shape != null)
			{
				// Without a fallback the choice shape keeps no content attribute.
				shape.getRunAttrs().remove(790);
			}
		

		return shape;
	}

	private static Shape readChoice(DocumentReaderBase z) throws Exception
	{
		// A Choice counts only when its Requires prefix maps to a namespace that isSupportedChoice
		// accepts. Otherwise the element is skipped and null is returned, so AlternateContent
		// relies on its Fallback.
		boolean valid = false;
		Shape shape = null;
		BorderComplexAttr choiceAttr = new BorderComplexAttr();

		ElementReader2 reader = z.getReader();

			while (reader.moveToNextAttribute())
			{
				switch (SHAPE_ELEMENT_NAMES.indexOf(reader.getLocalName()))
				{
					case 9: // Requires
						String requires = reader.getValue();
						if (!StringUtil.isNotEmpty(requires))
							break;

						int requiresId = reader.getNamespaceId(requires);
						if (!BodyElementReader.isSupportedChoice(requiresId))
							break;

						// Found a supported choice.
						valid = true;
						choiceAttr.setValue(requires);
						break;
					default:
						reader.warn(16777216, 14, reader.getLocalName());
						break;
				}
			}

			reader.moveToElement();

			if (valid)
			{
				shape = readShape(z);
				if (shape == null)
					shape = createShape(z.getDocument());

				shape.getRunAttrs().setAttr(choiceAttr);
				return shape;
			}

		reader.skipElement();
		return null;
	}

	/**
	 * Indices 0–3 are colour attributes, 4–8 are elements, and 9 is the Choice attribute.
	 * Reordering this table changes the meaning of every switch case above.
	 */
	private static final KeywordTable SHAPE_ELEMENT_NAMES = new KeywordTable(
		"color", "themeColor", "themeShade", "themeTint",
		"background", "AlternateContent", "drawing", "Choice", "Fallback", "Requires");
}
