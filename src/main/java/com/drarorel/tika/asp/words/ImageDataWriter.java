/*
 * Collects image attributes from property id and value pairs and writes them as one v:imagedata
 * element. Callers pass properties to applyProperty, may set the relationship id and image name,
 * and then call write. Each field stays null until its property arrives, and every attribute goes
 * through writeAttributeIfNotEmpty, so write emits only the values that were supplied.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class ImageDataWriter
{
	private WordXmlWriter writer;
	private ShapeBase shape;
	private ContentResolver context;
	private byte[] imageBytes;
	/**
	 * relId is only assigned through setRelId, so the relationship attribute stays null unless a
	 * caller sets it before write.
	 */
	private String relId = null;
	private String title = null;
	private String imageName = null;
	private String cropTop = null;
	private String cropBottom = null;
	private String cropLeft = null;
	private String cropRight = null;
	private String chromaKey = null;
	private String gain = null;
	private String blackLevel = null;
	private String gamma = null;
	private String embossColor = null;
	private String grayScale = null;
	private String biLevel = null;
	private String recolorTarget = null;

	ImageDataWriter(ShapeBase shape, WordXmlWriter writer, ContentResolver context)
	{
		this.writer = writer;
		this.shape = shape;
		this.context = context;
	}

	/**
	 * Ids outside the switch are ignored, several listed ids are explicit no-ops, and a repeated
	 * id overwrites the earlier value.
	 */
	final void applyProperty(int propertyId, Object value)
	{
		switch (propertyId)
		{
			case 258:
				cropLeft = VmlValueFormatter.formatNullableInt(value);
				break;
			case 259:
				cropRight = VmlValueFormatter.formatNullableInt(value);
				break;
			case 256:
				cropTop = VmlValueFormatter.formatNullableInt(value);
				break;
			case 257:
				cropBottom = VmlValueFormatter.formatNullableInt(value);
				break;
			case 269:
				break;
			case 270:
				break;
			case 265:
				blackLevel = VmlValueFormatter.formatNullableInt(value);
				break;
			case 266:
				gamma = VmlValueFormatter.formatNullableInt(value);
				break;
			case 264:
				gain = VmlValueFormatter.formatNullableInt(value);
				break;
			case 317:
				// Grayscale and bilevel are formatted by VmlValueFormatter.formatBooleanIfChanged,
				// with false passed as the default value.
				grayScale = VmlValueFormatter.formatBooleanIfChanged(value, false);
				break;
			case 285:
				break;
			case 313:
				break;
			case 318:
				biLevel = VmlValueFormatter.formatBooleanIfChanged(value, false);
				break;
			case 319:
				break;
			case 282:
				// The integer is unpacked into a Color2 and rebuilt from only its red, green and
				// blue parts before conversion to a string.
				Color2 gray = new Color2((Integer) value);
				Color2 graySwap = Color2.fromRgb(gray.getRed(), gray.getGreen(), gray.getBlue());
				recolorTarget = ColorConverter.toColorString(graySwap);
				break;
			case 316:
				break;
			case 268:
				// Emboss and chroma-key colours are formatted by the context rather than by
				// ColorConverter.
				embossColor = context.formatColor((Color2) value);
				break;
			case 263:
				chromaKey = context.formatColor((Color2) value);
				break;
			case 283:
				break;
			case 4104:
				imageName = (String) value;
				break;
			case 4102:
				imageBytes = (byte[]) value;
				break;
			case 4103:
				title = (String) value;
				break;
		}
	}

	final void write() throws Exception
	{
		// Crop, gain or gamma values alone never produce an element; at least one of bytes, name,
		// emboss colour or recolour target must be set.
		if (imageBytes == null && imageName == null && embossColor == null && recolorTarget == null)
		{
			return;
		}

		writer.writeStartElement("v:imagedata");
		writer.writeAttributeIfNotEmpty(context.getRelIdAttributeName(), relId);
		// The image name is written only when bytes exist and the name differs from relId.
		if (imageBytes != null && !MessageFormatter.areEqual(imageName, relId))
		{
			writer.writeAttributeIfNotEmpty(context.getImageNameAttributeName(), imageName);
		}

		if (shouldWriteTitle(title))
		{
			writer.writeAttributeIfNotEmpty("o:title", title);
		}

		writer.writeAttributeIfNotEmpty("croptop", cropTop);
		writer.writeAttributeIfNotEmpty("cropbottom", cropBottom);
		writer.writeAttributeIfNotEmpty("cropleft", cropLeft);
		writer.writeAttributeIfNotEmpty("cropright", cropRight);
		writer.writeAttributeIfNotEmpty("chromakey", chromaKey);
		writer.writeAttributeIfNotEmpty("gain", gain);
		writer.writeAttributeIfNotEmpty("blacklevel", blackLevel);
		writer.writeAttributeIfNotEmpty("gamma", gamma);
		writer.writeAttributeIfNotEmpty("grayscale", grayScale);
		writer.writeAttributeIfNotEmpty("bilevel", biLevel);
		writer.writeAttributeIfNotEmpty("embosscolor", embossColor);
		writer.writeAttributeIfNotEmpty("recolortarget", recolorTarget);
		writer.endElement();
	}

	/**
	 * Returns false only for a Shape with a null title, a context that does not force titles,
	 * shape type 75, and link-only image data.
	 */
	private boolean shouldWriteTitle(String title) throws Exception
	{
		if (shape instanceof Shape && title == null && !context.isTitleAlwaysWritten())
		{
			Shape shape = (Shape) this.shape;
			ImageData imageData = shape.getImageData();
			if (imageData != null && shape.getShapeType() == 75 && imageData.isLinkOnly())
			{
				return false;
			}
		}
		return true;
	}

	final byte[] getImageBytes()
	{
		return imageBytes;
	}

	final String getRelId()
	{
		return relId;
	}

	final void setRelId(String relId)
	{
		this.relId = relId;
	}

	final String getImageName()
	{
		return imageName;
	}

	final void setImageName(String imageName)
	{
		this.imageName = imageName;
	}
}
