/*
 * Collects a shape's fill properties one key at a time and later writes them as VML markup.
 * setProperty stores each value as a ready-formatted string, or as a raw byte array for key 4110,
 * and resolves colors through the ContentResolver. It also keeps a running count in openDepth that
 * decides whether a v:fill element is needed at all. writeFilledAttributes puts filled and
 * fillcolor on the element that is already open, while writeFill emits a separate v:fill element
 * with the remaining values. All properties, and the title from setTitle, must be supplied before
 * either write method runs.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;

final class ShapeFillWriter
{
	ShapeFillWriter(ShapeBase shape, WordXmlWriter writer, ContentResolver nameResolver)
	{
		this.writer = writer;
		this.shape = shape;
		this.nameResolver = nameResolver;
	}

	final void setProperty(int key, Object value)
	{
		// Every key, unknown ones included, first counts toward openDepth; the cases below that
		// belong on the shape element or carry a false flag take the count back, so receiving only
		// such keys, for example fill color 385 alone, leaves the count at 0 and writeFill writes
		// nothing.
		++openDepth;
		switch (key)
		{
			case 384:
				type = AttributeValueParser.formatFillType((Integer)value);
				// Besides the formatted type, value 5 or 10 also selects the o:fill extension that
				// writeFill adds at the end of the element.
				if (((Integer)value).intValue() == 5)
				{
					gradientCenter = true;
				}
				else if (((Integer)value).intValue() == 10)
				{
					gradientUnscaled = true;
				}
				break;
			case 385:
				fillColor = nameResolver.formatColor((Color2)value);
				--openDepth;
				break;
			case 386:
				opacity = VmlValueFormatter.formatNullableInt(value);
				break;
			case 387:
				color2 = nameResolver.formatColor((Color2)value);
				break;
			case 388:
				opacity2 = VmlValueFormatter.formatNullableInt(value);
				break;
			case 389:
				break;
			case 391:
				altTitle = (String)value;
				break;
			case 392:
			case 393:
			case 394:
				break;
			case 395:
				angle = VmlValueFormatter.formatNullableInt(value);
				break;
			case 396:
				focus = VmlValueFormatter.formatPercent((Integer)value);
				break;
			case 397:
				focusX = VmlValueFormatter.formatIntValue((Integer)value, false);
				break;
			case 398:
				focusY = VmlValueFormatter.formatIntValue((Integer)value, false);
				break;
			case 399:
			case 400:
			case 401:
			case 402:
			case 403:
			case 404:
				break;
			case 405:
				aspect = AttributeValueParser.formatLimitType((Integer)value);
				break;
			case 406:
			default:
				break;
			case 407:
				colors = VmlValueFormatter.formatIndexedRules((ResourceRef[])value, nameResolver);
				break;
			case 408:
				originX = VmlValueFormatter.formatNullableInt(value);
				break;
			case 409:
				originY = VmlValueFormatter.formatNullableInt(value);
				break;
			case 410:
				positionX = VmlValueFormatter.formatNullableInt(value);
				break;
			case 411:
				positionY = VmlValueFormatter.formatNullableInt(value);
				break;
			case 412:
				// Only this exact value yields "linear sigma"; every other value, zero included,
				// gives "none".
				if (((Integer)value).intValue() == 1073741835)
				{
					method = "linear sigma";
				}
				else
				{
					method = "none";
				}
				break;
			case 414:
				--openDepth;
				break;
			case 415:
				--openDepth;
				break;
			case 416:
				break;
			case 418:
				break;
			case 419:
				break;
			case 420:
				break;
			case 422:
				--openDepth;
				break;
			case 423:
				break;
			case 441:
				// A true flag is stored and counted; a false one is neither stored nor counted, so
				// recolor keeps whatever it held before and does not cause a v:fill element.
				if ((Boolean)value)
				{
					recolor = VmlValueFormatter.formatNullableBool(value);
				}
				else
				{
					--openDepth;
				}
				break;
			case 442:
				if ((Boolean)value)
				{
					rotate = VmlValueFormatter.formatNullableBool(value);
				}
				else
				{
					--openDepth;
				}
				break;
			case 443:
				// Unlike 441 and 442, filled is stored whether true or false, but it is written on
				// the shape element by writeFilledAttributes, so it never counts toward v:fill.
				filled = VmlValueFormatter.formatNullableBool(value);
				--openDepth;
				break;
			case 444:
				--openDepth;
				break;
			case 445:
				--openDepth;
				break;
			case 446:
				--openDepth;
				break;
			case 447:
				detectMouseClick = VmlValueFormatter.formatNullableBool(value);
				break;
			case 4110:
				// Kept as raw bytes for getImageBytes and not formatted, yet the key still counts
				// toward openDepth.
				imageBytes = (byte[])value;
				break;
			case 4122:
				break;
		}

	}

	final void writeFilledAttributes()
	{
		// Shapes of type 20 never get the filled attribute, while fillcolor is offered for every
		// shape.
		if (shape.getShapeType() != 20)
		{
			writer.writeAttributeIfNotEmpty("filled", filled);
		}

		writer.writeAttributeIfNotEmpty("fillcolor", fillColor);
	}

	final void writeFill()
	{
		// setTitle does not touch openDepth, so a title with no counted property is never written.
		if (openDepth > 0)
		{
			writer.writeStartElement("v:fill");
			writer.writeAttributeIfNotEmpty(nameResolver.getRelIdAttributeName(), title);
			// o:title depends on the title from setTitle being set, but its value is altTitle from
			// key 391.
			if (title != null)
			{
				writer.writeAttribute("o:title", altTitle);
			}

			writer.writeAttributeIfNotEmpty("opacity", opacity);
			writer.writeAttributeIfNotEmpty("color2", color2);
			writer.writeAttributeIfNotEmpty("o:opacity2", opacity2);
			writer.writeAttributeIfNotEmpty("aspect", aspect);
			writer.writePairAttribute("origin", originX, originY);
			writer.writePairAttribute("position", positionX, positionY);
			writer.writeAttributeIfNotEmpty("recolor", recolor);
			writer.writeAttributeIfNotEmpty("rotate", rotate);
			writer.writeAttributeIfNotEmpty("angle", angle);
			writer.writeAttributeIfNotEmpty("colors", colors);
			// focussize is written empty whenever either focus coordinate was set, and
			// writePairAttribute then receives the other half even if it is null.
			if (focusX != null || focusY != null)
			{
				writer.writePairAttribute("focusposition", focusX, focusY);
				writer.writeAttribute("focussize", "");
			}

			writer.writeAttributeIfNotEmpty("method", method);
			writer.writeAttributeIfNotEmpty("focus", focus);
			writer.writeAttributeIfNotEmpty("type", type);
			writer.writeAttributeIfNotEmpty("o:detectmouseclick", detectMouseClick);
			// If separate 384 calls set both flags, gradientCenter wins.
			if (gradientCenter || gradientUnscaled)
			{
				writer.writeElementWithAttrs("o:fill", "v:ext", "view", "type", gradientCenter ? "gradientCenter" : "gradientUnscaled");
			}

			writer.endElement();
		}
	}

	final byte[] getImageBytes()
	{
		return imageBytes;
	}

	final void setTitle(String title)
	{
		this.title = title;
	}

	private WordXmlWriter writer;
	private ShapeBase shape;
	private ContentResolver nameResolver;
	/**
	 * Net count of received keys minus those that belong elsewhere or were false; writeFill writes
	 * only when it is above 0.
	 */
	private int openDepth = 0;
	private byte[] imageBytes;
	private String title = null;
	private boolean gradientCenter = false;
	private boolean gradientUnscaled = false;
	private String type = null;
	private String fillColor = null;
	private String opacity = null;
	private String color2 = null;
	private String opacity2 = null;
	private String altTitle = null;
	private String angle = null;
	private String focus = null;
	private String focusX = null;
	private String focusY = null;
	private String aspect = null;
	private String colors = null;
	private String originX = null;
	private String originY = null;
	private String positionX = null;
	private String positionY = null;
	private String method = null;
	private String recolor = null;
	private String rotate = null;
	private String filled = null;
	private String detectMouseClick = null;
}
