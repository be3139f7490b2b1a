/*
 * Gathers lock flags from shape properties and writes them as one o:lock element. write emits
 * nothing unless some handled property has raised changeCount. Ids 828, 124 and 125 count only
 * when true, while 120 counts for any value, so applyProperty calls must all come before write.
 */
package com.drarorel.tika.asp.words;

final class ShapeLockWriter
{
	private WordXmlWriter writer;
	/**
	 * Counts accepted properties; only its being positive matters to write.
	 */
	private int changeCount;
	private String vertices;
	private String shapeType;
	private String text;
	private String aspectRatio;

	ShapeLockWriter(WordXmlWriter writer)
	{
		this.writer = writer;
	}

	final void applyProperty(int propertyId, Object value)
	{
		switch (propertyId)
		{
			case 828:
				if ((Boolean) value)
				{
					shapeType = VmlValueFormatter.formatBooleanIfChanged(value, false);
					changeCount++;
				}
				break;
			case 119:
				break;
			case 120:
				aspectRatio = VmlValueFormatter.formatNullableBool(value);
				changeCount++;
				break;
			case 121:
				break;
			case 122:
				break;
			case 123:
				break;
			case 124:
				if ((Boolean) value)
				{
					vertices = VmlValueFormatter.formatBooleanIfChanged(value, false);
					changeCount++;
				}
				break;
			case 125:
				if ((Boolean) value)
				{
					text = VmlValueFormatter.formatBooleanIfChanged(value, false);
					changeCount++;
				}
				break;
			case 126:
				break;
			case 127:
				break;
		}
	}

	final void write()
	{
		if (changeCount <= 0)
		{
			return;
		}

		writer.writeStartElement("o:lock");
		// v:ext is always "edit" once the element is emitted.
		writer.writeAttributeIfNotEmpty("v:ext", "edit");
		writer.writeAttributeIfNotEmpty("aspectratio", aspectRatio);
		writer.writeAttributeIfNotEmpty("verticies", vertices);
		writer.writeAttributeIfNotEmpty("text", text);
		writer.writeAttributeIfNotEmpty("shapetype", shapeType);
		writer.endElement();
	}
}
