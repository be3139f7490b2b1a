/*
 * Gathers stroke properties by numeric code and writes them to two places. writeStrokeAttributes
 * emits stroked, strokecolor, strokeweight and insetpen, and writeStroke emits a v:stroke element
 * holding the rest. changeCount decides whether v:stroke is written: setProperty and setJoinStyle
 * raise it, and codes that are ignored or that belong to writeStrokeAttributes give the increment
 * back. The StringCodec turns colors into names and supplies the name of the color attribute.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.StringUtil;

    final class StrokeWriter
    {
        /**
         * Increments changeCount first. Ignored codes decrement and return, break cases fall
         * through to the final decrement, and every other case keeps the increment. Example: 448
         * with a color leaves the count unchanged, while 462 raises it by one. An unknown code
         * reaches default and stays counted.
         */
        final void setProperty(int dataType, Object value)
        {
            changeCount++;
            switch (dataType)
            {
				// The image bytes and the title both count as changes; the bytes are read back
				// only through getImageBytes.
				case 4111:
					imageBytes = (byte[])value;
					return;
               case 454:
                   title = (String) value;
                   return;

               case 455:
               case 457:
               case 458:

               case 510:

               case 4121:
            	   changeCount--;
                   return;
               case 456:
               case 509:

            	   changeCount--;
                   return;
               case 471:
                   // Integer codes are formatted into VML keyword strings by WordArtFormat; a
                   // value that is not an Integer throws ClassCastException.
                   endCap = WordArtFormat.formatLineCap((Integer) value);
                   return;

               case 470:
                   joinStyle = WordArtFormat.formatLineJoin((Integer) value);
                   return;

               case 469:
                   endArrowLength = WordArtFormat.formatArrowLength((Integer) value);
                   return;

               case 468:
                   endArrowWidth = WordArtFormat.formatLineWidth((Integer) value);
                   return;

               case 465:
                   endArrow = WordArtFormat.formatArrowType((Integer) value);
                   return;

               case 467:
                   startArrowLength = WordArtFormat.formatArrowLength((Integer) value);
                   return;

               case 466:
                   startArrowWidth = WordArtFormat.formatLineWidth((Integer) value);
                   return;

               case 464:
                   startArrow = WordArtFormat.formatArrowType((Integer) value);
                   return;

               case 463:
            	   changeCount--;
                   return;

               case 451:
               case 473:
               case 474:
               case 475:
               case 481:
            	   changeCount--;
                   return;

               case 462:
                   dashStyle = WordArtFormat.formatDashStyle((Integer) value);
                   return;

               case 461:
                   lineStyle = WordArtFormat.formatCompoundLine((Integer) value);
                   return;

               case 459:
            	   if ((Integer)value > 0)
                       strokeWeight = VmlValueFormat.emuToPoints((Integer) value);
                   break;

               case 460:
               case 511:

            	   changeCount--;
                   return;

               case 452:
                   fillType = WordArtFormat.formatFillPattern((Integer) value);
                   return;

               case 450:
                   color2 = mapper.getNameOf((ColorValue) value);
                   return;

               case 449:
                   opacity = VmlValueFormat.nullableIntString(value);
                   return;

               case 448:
                   // The stroke color is named by the mapper and given back by the break, because
                   // writeStrokeAttributes writes it.
                   strokeColor = mapper.getNameOf((ColorValue) value);
                   break;

               case 503:

            	   changeCount--;
                   return;

               case 504:
               case 506:

            	   changeCount--;
                   return;

               case 505:
                   insetPen = VmlValueFormat.boolString(value);
                   break;

               case 507:

            	   changeCount--;
                   return;

               case 508:
                   stroked = VmlValueFormat.boolString(value);
                   break;

               case 477:
               case 478:
               case 479:
               case 482:
            	   changeCount--;
            	   return;

               default:
                   return;
            }
            // values written on the shape element itself do not count towards v:stroke
            changeCount--;
        }

        /**
         * Writes the four values that setProperty keeps out of changeCount, and it does not check
         * the count.
         */
        final void writeStrokeAttributes()
        {
            OoxmlElementWriter writer = this.writer;

            writer.writeAttribute("stroked", stroked);
            writer.writeAttribute("strokecolor", strokeColor);
            writer.writeAttribute("strokeweight", strokeWeight);
            writer.writeAttribute("insetpen", insetPen);
        }

        final void writeStroke()
        {
        	// A count of zero or less means nothing for v:stroke was set, so no empty element is
        	// written.
        	if (changeCount <= 0)
        		return;
            writer.startElement("v:stroke");
            // The attribute name comes from mapper.getPrefix() and the value from setColorValue,
            // which leaves changeCount unchanged.
            writer.writeAttribute(mapper.getPrefix(), colorValue);
            // The title element is written when a title was set or the color value has text, so in
            // the second case it can be written with a null title.
            if (title != null || StringUtil.hasText(colorValue))
                writer.writeElement("o:title", title);
            writer.writeAttribute("joinstyle", joinStyle);
            writer.writeAttribute("dashstyle", dashStyle);
            writer.writeAttribute("linestyle", lineStyle);
            writer.writeAttribute("endcap", endCap);
            writer.writeAttribute("startarrow", startArrow);
            writer.writeAttribute("startarrowwidth", startArrowWidth);
            writer.writeAttribute("startarrowlength", startArrowLength);
            writer.writeAttribute("endarrow", endArrow);
            writer.writeAttribute("endarrowwidth", endArrowWidth);
            writer.writeAttribute("endarrowlength", endArrowLength);
            writer.writeAttribute("opacity", opacity);
            writer.writeAttribute("color2", color2);
            writer.writeAttribute("filltype", fillType);
            writer.endElement();
        }

        private OoxmlElementWriter writer;
        private StringCodec mapper;
        /**
         * Number of settings that belong in v:stroke; writeStroke writes nothing while it is zero
         * or below.
         */
        private int changeCount = 0;

        private byte[] imageBytes;
        StrokeWriter(OoxmlElementWriter writer, StringCodec mapper)
        {
            this.writer = writer;
            this.mapper = mapper;
        }

        final byte[] getImageBytes() {
            return imageBytes;
        }

        final void setColorValue(String colorValue) {
    		this.colorValue = colorValue;
    	}
        
        final String getJoinStyle() {
        	return joinStyle;
        }
        
        /**
         * Counts only a change from an empty join style to a non-empty one, so setting it again
         * does not raise the count twice, and clearing it does not lower the count.
         */
        final void setJoinStyle(String joinStyle) {
        	if (!StringUtil.hasText(this.joinStyle) && StringUtil.hasText(joinStyle))
        		changeCount++;
            this.joinStyle = joinStyle;
        }
    	private String colorValue = null;

        private String strokeColor = null;
        private String opacity = null;
        private String color2 = null;
        private String fillType = null;
        private String title = null;
        private String strokeWeight = null;
        private String lineStyle = null;
        private String dashStyle = null;
        private String startArrow = null;
        private String endArrow = null;
        private String startArrowWidth = null;
        private String startArrowLength = null;
        private String endArrowWidth = null;
        private String endArrowLength = null;
        private String joinStyle = null;
        private String endCap = null;
        private String insetPen = null;
        private String stroked = null;
    }
