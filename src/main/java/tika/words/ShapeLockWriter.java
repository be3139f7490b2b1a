/*
 * Collects lock settings through setLockAttribute, then writeLockElement emits them as one o:lock
 * element, so every set call must come before the write. Only ids 120, 124, 125 and 828 are
 * recorded, and other ids leave the state unchanged.
 */
package tika.words;

final class ShapeLockWriter
{
	ShapeLockWriter(XmlWriter3 writer)
	{
		this.writer = writer;
	}

	final void setLockAttribute(int attribute, Object value)
	{
		//v:ext="edit" attribute is written always.

		switch (attribute)
		{
			case 119:
				return;

			// The aspect ratio is recorded for both true and false, unlike the three options
			// below.
			case 120: //LOCK_ASPECT_RATIO
				aspectRatio = WordArtFormat.boolString(value);
				changeCount++;
				break;

			case 121:
				return;

			case 122:
				return;

			case 123:
				return;

			case 124: //LOCK_VERTICES
				// A false value is skipped, so it neither fills the attribute nor counts as a
				// change.
				if ((boolean)value)
				{
					vertices = WordArtFormat.optionalBoolString(value, false);
					changeCount++;
				}
				break;

			case 125: //LOCK_TEXT
				if ((boolean)value)
				{
					text = WordArtFormat.optionalBoolString(value, false);
					changeCount++;
				}
				break;

			case 126:
				return;

			case 127:
				return;

			case 828: //LOCK_SHAPE_TYPE
				if ((boolean)value)
				{
					shapeType = WordArtFormat.optionalBoolString(value, false);
					changeCount++;
				}
				break;
		}
	}

	final void writeLockElement()
	{
		// When nothing was recorded, no element is written at all, not even an empty o:lock.
		if (changeCount <= 0)
			return;

		writer.startElement("o:lock");
		writer.writeAttribute("v:ext", "edit");

		writer.writeAttribute("aspectratio", aspectRatio);
		writer.writeAttribute("verticies", vertices);

		writer.writeAttribute("text", text);
		writer.writeAttribute("shapetype", shapeType);

		writer.endElement();
	}

	private XmlWriter3 writer;
	private int changeCount;

	private String aspectRatio;
	private String vertices;
	private String text;
	private String shapeType;
}
