/*
 * Translates a shape's numbered attribute table into a frame style record, then writes that record
 * as one ODF style:graphic-properties element. writeShape drives the path. A fresh FrameProperties
 * is filled by applyProperties, which sets defaults, the inherited stroke state, one applyProperty
 * call per non-null attribute, and then a series of finishing defaults. writeGraphicProperties
 * then emits the attributes from that record. The record's zIndex field acts as a count of applied
 * properties, and nothing is written while it is zero or below. Many record fields hold values
 * unrelated to their names, and each writer method reads the field that the matching applyProperty
 * case filled.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class GraphicPropertiesWriter
{
	/**
	 * Record being filled and written. It is replaced on each writeShape call or by
	 * setFrame/setShapeProperties, and every writer method reads it, so it must be set before
	 * writeGraphicProperties runs.
	 */
	private FrameProperties shapeProps;
	/**
	 * Output context that supplies the XML writer, unit formatting, save options, style maps and
	 * the frame and gradient counters shared with the rest of the export.
	 */
	private OdtWriter context;
	
	GraphicPropertiesWriter(OdtWriter context)
	{
		this.context = context;			
	}
	
	/**
	 * Starts from a new record so nothing from the previous shape carries over; the inline flag
	 * only decides whether position attributes are written.
	 */
	final void writeShape(ShapeBase shape) throws Exception
	{
		this.shapeProps = new FrameProperties();	
		this.applyProperties(shape);
		this.writeGraphicProperties(shape.isInline());		
	}
		
	/**
	 * Sets the frame properties that writeGraphicProperties writes, for a frame that is not made
	 * from a shape.
	 */
	final void setFrame(FrameProperties frameProperties)
	{
		this.shapeProps = frameProperties;
	}

	/**
	 * The early return relies on zIndex, which applied properties and several defaults raise, so a
	 * record with no counted entries produces no element at all. Attribute order follows the
	 * calls: markers, stroke, fill with shadow, picture adjustments, borders, position, then clip,
	 * flow, wrap and auto-grow.
	 */
	final void writeGraphicProperties(boolean inLineMode) 
    {
        if(this.shapeProps.zIndex <= 0) return;
            
        OdfXmlWriter writer;
        
        (writer = this.context.getXmlWriter()).writeStartElement("style:graphic-properties");        
        this.writeMarkerAttributes();        
        this.writeStrokeAttributes();        
        this.writeFillAttributes();
        
        // These picture adjustments come from attributes 265, 264 and 317/318, stored in
        // fontFamily, fontName and textAlign.
        writer.writeAttributeIfNotEmpty("draw:luminance", this.shapeProps.fontFamily);
        writer.writeAttributeIfNotEmpty("draw:contrast", this.shapeProps.fontName);
        writer.writeAttributeIfNotEmpty("draw:color-mode", this.shapeProps.textAlign);
        
        this.writeBorderAttributes();        
        this.writePositionAttributes(inLineMode);
                        
        writer.writeAttributeIfNotEmpty("fo:clip", this.shapeProps.caption);        
        writer.writeAttributeIfNotEmpty("style:flow-with-text", shapeProps.description);
        writer.writeAttributeIfNotEmpty("style:wrap", shapeProps.borderStyle);
        writer.writeAttributeIfNotEmpty("style:run-through", shapeProps.sourceUrl);
        writer.writeAttributeIfNotEmpty("fo:wrap-option", shapeProps.className);
        
        // Both auto-grow attributes take the single locked flag set by attribute 190, so they
        // always agree.
        writer.writeAttributeIfNotEmpty("draw:auto-grow-height", shapeProps.locked ? "true" : "false");
        writer.writeAttributeIfNotEmpty("draw:auto-grow-width", shapeProps.locked ? "true" : "false");
                        
        writer.closeElementNamed("style:graphic-properties");
    }
    
	/**
	 * draw:fill is "none" whenever the fill-visible flag is off, whatever fill type is held in
	 * comment.
	 */
	private void writeFillAttributes()
    {
        OdfXmlWriter writer;
        
        (writer = this.context.getXmlWriter()).writeAttributeIfNotEmpty("draw:fill", this.shapeProps.visible ? this.shapeProps.comment : "none");
        writer.writeAttributeIfNotEmpty("draw:fill-gradient-name", this.shapeProps.tagName);
        
        // Shadow attributes are emitted here, between the gradient name and the opacity.
        this.writeShadowAttributes();
        
        // For a gradient fill, opacity, transparency and the plain fill colors are left out; the
        // gradient style built by applyGradient carries its own colors and opacities.
        if(!"gradient".equals(this.shapeProps.comment))
        {
            writer.writeAttributeIfNotEmpty("draw:opacity", this.shapeProps.status);

            // Not written for the strict schema.
            if(!this.context.getSaveOptions().isStrictSchema11())
            {
                writer.writeAttributeIfNotEmpty("style:background-transparency", this.shapeProps.version);
            }

            // Fill colors are only emitted while the fill is visible; in that case
            // defaultFillColors has already replaced empty ones with white.
            if(this.shapeProps.visible)
            {
                writer.writeAttributeIfNotEmpty("draw:fill-color", this.shapeProps.shadowStyle);
                writer.writeAttributeIfNotEmpty("fo:background-color", this.shapeProps.getBackgroundColor());
            }
        }
        
        // The secondary fill color from attribute 647 is written for any fill type.
        writer.writeAttributeIfNotEmpty("draw:secondary-fill-color", this.shapeProps.layoutMode);
    }
	
	/**
	 * Inline shapes get no horizontal or vertical anchoring attributes.
	 */
	private void writePositionAttributes(boolean inLineMode)
    {
        if(inLineMode) return;
        
        OdfXmlWriter writer;
        
        (writer = this.context.getXmlWriter()).writeAttributeIfNotEmpty("style:horizontal-pos", this.shapeProps.wrapMode);
        writer.writeAttributeIfNotEmpty("style:horizontal-rel", this.shapeProps.relativeTo);
        writer.writeAttributeIfNotEmpty("style:vertical-pos", this.shapeProps.verticalAlign);
        writer.writeAttributeIfNotEmpty("style:vertical-rel", this.shapeProps.anchorType);
    }
	
	/**
	 * Values come from attributes 513 (color), 574 (visible/hidden), 516 (opacity) and 517/518
	 * (offsets).
	 */
	private void writeShadowAttributes()
    {
        OdfXmlWriter writer;
        
        (writer = this.context.getXmlWriter()).writeAttributeIfNotEmpty("draw:shadow-color", this.shapeProps.createdDate);
        writer.writeAttributeIfNotEmpty("draw:shadow", this.shapeProps.modifiedDate);
        writer.writeAttributeIfNotEmpty("draw:shadow-opacity", this.shapeProps.revision);
        writer.writeAttributeIfNotEmpty("draw:shadow-offset-x", this.shapeProps.styleName);
        writer.writeAttributeIfNotEmpty("draw:shadow-offset-y", this.shapeProps.ownerName);
    }
	
	/**
	 * The stroke type in contentType is set by updateStrokeState, applyStrokeFlag and
	 * createDashStyle to "none", "solid" or "dash", or kept from the inherited record.
	 */
	private void writeStrokeAttributes()
    {
        OdfXmlWriter writer;
        
        (writer = this.context.getXmlWriter()).writeAttributeIfNotEmpty("draw:stroke", this.shapeProps.contentType);
        writer.writeAttributeIfNotEmpty("draw:stroke-dash", this.shapeProps.charset);
        writer.writeAttributeIfNotEmpty("svg:stroke-width", this.shapeProps.keywords);
        
        // The stroke color is suppressed when the stroke is off, but width and opacity are still
        // passed on.
        if(!"none".equals(this.shapeProps.contentType))
        {
            writer.writeAttributeIfNotEmpty("svg:stroke-color", this.shapeProps.language);
        }

        writer.writeAttributeIfNotEmpty("svg:stroke-opacity", this.shapeProps.author);
    }
	
	/**
	 * Widths are filled in by applyMarkerSizes only when the matching marker style name is
	 * present.
	 */
	private void writeMarkerAttributes()
    {
        OdfXmlWriter writer;
        
        (writer = this.context.getXmlWriter()).writeAttributeIfNotEmpty("draw:marker-start-width", this.shapeProps.alternateText);
        writer.writeAttributeIfNotEmpty("draw:marker-end-width", this.shapeProps.linkTarget);
        writer.writeAttributeIfNotEmpty("draw:marker-start", this.shapeProps.backgroundImage);
        writer.writeAttributeIfNotEmpty("draw:marker-end", this.shapeProps.titleText);
    }
	
	/**
	 * Order matters here. Defaults come first. updateStrokeState then sets the base stroke type
	 * before attributes can override it. finishProperties runs last because several of its
	 * defaults depend on what the attributes left unset.
	 */
	private void applyProperties(ShapeBase shape) throws Exception
    {        
        this.initDefaults(shape);        
        PropertySource propertySource = shape.getShapeAttrs();
        
        this.updateStrokeState(shape, propertySource);
        
        int propertyIndex = 0;        
        Object propertyValue = null; 
        
        for (propertyIndex = 0; propertyIndex < propertySource.getCount(); propertyIndex++)
        {
            propertyValue = propertySource.valueAt(propertyIndex);
            
            // Null values are skipped and not counted.
            if(propertyValue == null) continue;
            
            // A true result means the property was applied and counts toward zIndex; unsupported
            // or unknown keys return false.
            if(this.applyProperty(shape, propertySource.keyAt(propertyIndex), propertyValue))
            {
                this.shapeProps.zIndex++;                
            }
        }
        
        this.finishProperties(shape, propertySource);                 
    }
	
	/**
	 * Each of the four sides writes padding, border and margin, and the context adds double-border
	 * widths; the shadow for the whole border set follows once.
	 */
	private void writeBorderAttributes()
    {
        this.writeBorderSide("top");
        this.writeBorderSide("bottom");
        this.writeBorderSide("left");
        this.writeBorderSide("right");
        
        this.context.writeShadow(this.shapeProps.getBorders());
    }

	/**
	 * For example, side "top" produces fo:padding-top, fo:border-top and fo:margin-top.
	 */
	private void writeBorderSide(String side)
    {
        OdfXmlWriter writer;
        
        (writer = this.context.getXmlWriter()).writeAttributeIfNotEmpty(MessageFormatter.format("fo:padding-{0}", side), this.sideBorderWidth(side));
        writer.writeAttributeIfNotEmpty(MessageFormatter.format("fo:border-{0}", side), this.sideBorderStyle(side));
        writer.writeAttributeIfNotEmpty(MessageFormatter.format("fo:margin-{0}", side), this.sideMargin(side));
        
        this.context.writeDoubleBorderWidth(this.shapeProps.getBorders(), side);
    }
	
	/**
	 * The border's own distance wins when it is positive. Otherwise the per-side space is used,
	 * with Integer.MIN_VALUE meaning unset. The result is null when neither applies.
	 */
	private String sideBorderWidth(String side)
    {
        Border frSide; 
        int chars;
        
        if((frSide = this.shapeProps.getBorders().getBorder(side)) != null && frSide.getRawDistance() > 0)
        {
            return this.context.formatMeasure(frSide.getRawDistance());
        }
        
        //If we have no border for this side, maybe the space attribute is set
        if((chars = this.shapeProps.getBorderSpace(side)) != Integer.MIN_VALUE)
        {
            return this.context.formatTwips(chars);
        }            
        
        return null;
    }
	
	/**
	 * Integer.MIN_VALUE marks an unset width; other values are divided by 12700 before formatting,
	 * so 25400 becomes 2.0.
	 */
	private String sideMargin(String side)
    {
        int frBorder;
        
        if((frBorder = this.shapeProps.getBorderWidth(side)) == Integer.MIN_VALUE)
        {
            return null;
        }
        
        return this.context.formatMeasure(( (double) frBorder)/ ( 12700.0));
    }
	
	/**
	 * Decision order: with no source URL no border is written. Both a stroke color and a nonzero
	 * stroke width make the stroke win. Next comes a renderable side border, then a default black
	 * line when the stroke is solid. Then the stroke color alone is used with width 50, and
	 * finally "none", a black default from the stroke type, or null.
	 */
	private String sideBorderStyle(String side)
    {
        Border frSide = null;

        if (!this.shapeProps.hasSourceUrl())
        {
            return null;
        }
        
        frSide = this.shapeProps.getBorders().getBorder(side);
        
        // For example, color "#ff0000" and width W with no side border gives "#ff0000 W solid"; a
        // side border with a line style puts that style's ODF name in place of "solid".
        if(this.hasBorderColor() && this.hasBorderWidth())
        {
            if(frSide == null || frSide.getLineStyle() == LineStyle.NONE)
            {
                return MessageFormatter.format("{0} {1} solid", this.shapeProps.language, this.shapeProps.keywords);
            }
            else
            {
                return MessageFormatter.format("{0} {1} {2}", this.shapeProps.language, this.shapeProps.keywords, OdfValueMapper.borderStyleName(frSide.getLineStyle()));
            }
        }

        // Use the border itself if it can be rendered.
        if(frSide != null)
        {
            if(BorderSides.isRenderable(frSide))
            {
                return this.context.getBorderValue(frSide);
            }
            else if(this.hasBorderStyle() && "solid".equals(this.shapeProps.contentType))
            {
                return MessageFormatter.format("#000000 {0} solid", this.context.formatMeasureWithUnit(10));
            }                
        }

        // Otherwise fall back to the stroke color or stroke type.
        if(this.hasBorderColor())
        {
            String lineWidth = this.context.formatMeasureWithUnit(50);
            return MessageFormatter.format("{0} {1} solid", this.shapeProps.language, lineWidth);
        }
        else
        {
            if ("none".equals(this.shapeProps.contentType))
            {
                return "none";
            }
            if ("solid".equals(this.shapeProps.contentType))
            {
                return MessageFormatter.format("#000000 {0} solid", this.context.formatMeasureWithUnit(10));
            }
        }
        
        return null;
    }
		
	/**
	 * The stroke type becomes "none" unless an enclosing Shape is stroked and is not a fixed
	 * image; in that case the current value is kept. For plain shapes, the effective value of
	 * attribute 508, including its default, can then switch the stroke to "solid" regardless of
	 * the parent.
	 */
	private void updateStrokeState(ShapeBase shape, PropertySource propertySource) throws Exception
    {
        boolean useParentStrokeSetting = false;
        
        Shape parentShape = NodeUtils.findAncestor(shape, Shape.class);
        
        useParentStrokeSetting = parentShape != null && parentShape.getStroked() && !parentShape.isImageFixed();
                        
        if(!useParentStrokeSetting)
        {
            this.shapeProps.contentType = "none";
        }
            
        // Attribute 508 must resolve to a Boolean for this cast.
        if(shape.isPlainShape() && (Boolean) propertySource.getValueOrDefault(508))
        {
            this.shapeProps.contentType = "solid";            
        }
    }
    
	/**
	 * Runs after every attribute has been seen. registerDashStyle needs the sourceName from
	 * attribute 471. applyGradient comes last so it sees the final fill type, colors, focus and
	 * rotation.
	 */
	private void finishProperties(ShapeBase shape, PropertySource ps) throws Exception
    {
        this.defaultFillColors();
        this.applyMarkerSizes(ps);
        this.registerDashStyle(shape);
        
        this.applyClip(shape);
        this.resolvePosition();
        this.resolveWrap(shape);
        this.defaultFlowWithText();
                
        this.applyGradient();        
    }

	/**
	 * These defaults are not counted in zIndex. Run-through stays foreground until attribute 954
	 * says otherwise, shapes that pass needsTextWrap get wrap-option "wrap", and images start with
	 * the fill hidden.
	 */
	private void initDefaults(ShapeBase shape)
    {
        this.shapeProps.sourceUrl = "foreground";
        
        if(GraphicPropertiesWriter.needsTextWrap(shape))
        {
            this.shapeProps.className = "wrap";
        }
        
        if(shape.isImage())
        {
            this.shapeProps.visible = false;
        }        
    }
    
	/**
	 * Returns true when the key was applied, so the caller counts it. applyBorder on the record
	 * gets the first chance at each key. Keys in the long unsupported list raise a warning and
	 * return false, and unknown keys return false silently. Most supported cases break to the
	 * final return true, while a few return false on purpose or adjust zIndex themselves.
	 */
	private boolean applyProperty(ShapeBase shape, int key, Object value)
    { 
        PropertySource ps = shape.getShapeAttrs();
		ColorSettings colorStyle = this.shapeProps.borderColors;
        
    	if(this.shapeProps.applyBorder(key, value)) return true;    	
    	
        switch(key)
        {
            // Properties that are not supported.
            case 118:
            case 119:
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
            case 127:
            case 128:
            case 134:
            case 135:
            case 137:
            case 138:
            case 139:
            case 140:
            case 141:
            case 142:
            case 187:
            case 188:
            case 189:
            case 191:
            case 193:
            case 194:
            case 195:
            case 196:
            case 197:
            case 198:
            case 240:
            case 242:
            case 243:
            case 244:
            case 245:
            case 246:
            case 247:
            case 248:
            case 249:
            case 250:
            case 251:
            case 252:
            case 253:
            case 254:
            case 255:
            case 260:
            case 261:
            case 263:
            case 266:
            case 267:
            case 268:
            case 269:
            case 270:
            case 277:
            case 279:
            case 282:
            case 283:
            case 284:
            case 285:
            case 286:
            case 287:
            case 313:
            case 316:
            case 319:
            case 339:
            case 340:
            case 378:
            case 379:
            case 381:
            case 382:
            case 383:
            case 389:
            case 391:
            case 392:
            case 394:
            case 400:
            case 401:
            case 402:
            case 403:
            case 404:
            case 405:
            case 406:
            case 408:
            case 409:
            case 410:
            case 411:
            case 414:
            case 415:
            case 416:
            case 417:
            case 418:
            case 419:
            case 420:
            case 421:
            case 422:
            case 423:
            case 441:
            case 444:
            case 445:
            case 446:
            case 447:
            case 450:
            case 451:
            case 452:
            case 454:
            case 455:
            case 456:
            case 457:
            case 458:
            case 460:
            case 461:
            case 463:
            case 470:
            case 473:
            case 474:
            case 475:
            case 476:
            case 477:
            case 478:
            case 479:
            case 480:
            case 481:
            case 482:
            case 503:
            case 504:
            case 505:
            case 506:
            case 507:
            case 509:
            case 510:
            case 511:
            case 512:
            case 514:
            case 515:
            case 519:
            case 520:
            case 521:
            case 522:
            case 523:
            case 524:
            case 525:
            case 526:
            case 527:
            case 528:
            case 529:
            case 530:
            case 531:
            case 532:
            case 533:
            case 534:
            case 535:
            case 536:
            case 537:
            case 538:
            case 539:
            case 575:
            case 576:
            case 577:
            case 578:
            case 579:
            case 580:
            case 581:
            case 582:
            case 583:
            case 584:
            case 585:
            case 586:
            case 587:
            case 639:
            case 643:
            case 646:
            case 648:
            case 649:
            case 650:
            case 651:
            case 652:
            case 653:
            case 663:
            case 666:
            case 702:
            case 706:
            case 707:
            case 708:
            case 709:
            case 714:
            case 763:
            case 772:
            case 773:
            case 774:
            case 777:
            case 778:
            case 779:
            case 780:
            case 822:
            case 823:
            case 824:
            case 825:
            case 826:
            case 827:
            case 828:
            case 829:
            case 830:
            case 832:
            case 833:
            case 834:
            case 835:
            case 836:
            case 837:
            case 889:
            case 890:
            case 891:
            case 892:
            case 893:
            case 894:
            case 895:
            case 896:
            case 899:
            case 904:
            case 909:
            case 915:
            case 916:
            case 917:
            case 918:
            case 920:
            case 921:
            case 922:
            case 923:
            case 924:
            case 925:
            case 926:
            case 937:
            case 938:
            case 944:
            case 945:
            case 946:
            case 947:
            case 948:
            case 949:
            case 950:
            case 951:
            case 953:
            case 955:
            case 956:
            case 957:
            case 958:
            case 959:
            case 1087:
            case 1280:
            case 1281:
            case 1282:
            case 1283:
            case 1284:
            case 1285:
            case 1286:
            case 1287:
            case 1288:
            case 1289:
            case 1340:
            case 1341:
            case 1342:
            case 1343:
            case 1728:
            case 1729:
            case 1730:
            case 1790:
            case 1791:
            case 1792:
            case 1855:
            case 1921:
            case 1922:
            case 1923:
            case 1924:
            case 1925:
            case 1926:
            case 1927:
            case 1928:
            case 1980:
            case 1981:
            case 1982:
            case 1983:
            case 1984:
            case 1985:
            case 1986:
            case 1987:
            case 1988:
            case 1989:
            case 1990:
            case 1991:
            case 4099:
            case 4103:
            case 4110:
            case 4111:
            case 4115:
            case 4116:
            case 4117:
            case 4118:
            case 4119:
            case 4121:
            case 4122:
            case 4124:
            case 4131:
            case 4140:
            case 4141:
            case 4142:
            case 4143:
            case 4144:
            case 4145:
            case 4146:
            case 4147:
            case 4148:
            case 4149:
                // Every key in the list above ends here: a warning is issued and the key is not
                // counted.
                this.context.warnUnsupportedModifier(key, "shape", true, false);
                return false;
            
            /* Text insets */
            case 129:
                // A zero inset is not stored, but the case still breaks to true, so it still
                // raises the count; the same holds for the next three insets.
                double space = ((Integer) value).intValue();
                if (space != 0) shapeProps.setSpaceLeft((Integer)value);
                break;

            case 130:
                double spaceTop = ((Integer) value);
                if (spaceTop != 0) shapeProps.setSpaceTop((Integer)value);
                break;
            
            case 131:
                double spacRight = ((Integer) value).intValue() ;
                if(spacRight != 0) shapeProps.setSpaceRight((Integer)value);
                break;

            case 132:
                double spacBottom = ((Integer) value).intValue();
                if (spacBottom != 0) shapeProps.setSpaceBottom((Integer)value);
                break;
            
            case 133:
                // Only values 2 and 0 change the wrap option; any other value keeps the default
                // but is still counted.
                applyWrapOption(value);
                break;
            
            case 190:
                shapeProps.locked = ((Boolean) value).booleanValue();
                break; 
            
            /* Crop values, stored as 16.16 fixed point */
            case 256:
            {
            	// For example, 32768 becomes 0.5 and 65536 becomes 1.0; hasNoCrop and applyClip
            	// read these fractions.
            	int margin = (int)value;
                this.shapeProps.marginLeft = margin / 65536.0;
                break;
            }
            
            case 257:
            {
            	int marginRight = (int)value;
                this.shapeProps.marginRight = marginRight / 65536.0;
                break;
            }
            
            case 258:
            {
            	int marginTop = (int)value;
                this.shapeProps.marginTop = marginTop / 65536.0;
                break;
            }
            
            case 259:
            {
        		int marginBottom = (int)value; 
                this.shapeProps.marginBottom = marginBottom / 65536.0;
                break;
            }
            
            // Contrast and luminance end up in fontName and fontFamily and are written as
            // draw:contrast and draw:luminance.
            case 264:
                shapeProps.fontName = FieldUtils.toDoublePercent((int)value);
                break;
            case 265:
                shapeProps.fontFamily = FieldUtils.toSignedPercent((int)value);
                break;
            
            // applyColorMode undoes the count when the flag is false, offsetting the final return
            // true. If both 317 and 318 are true, the one seen later wins.
            case 317:
                this.applyColorMode(value, "greyscale");
                break;
            case 318:
                this.applyColorMode(value, "mono");
                break;
            
            /* Background/Fill */
            case 384:
			{
				// The fill type name is skipped only when the context mode is 0 and the value is
				// 3; the gradient type name is recorded either way.
				int value1 = (int)value;
            	if (context.getMode() != 0 || value1 != 3)
            	{
            		shapeProps.comment = OdfValueMapper.fillStyleName(value1);
            	}
				colorStyle.setTopColor(OdfValueMapper.gradientStyleName(value1));
                break;
			}
			
			// This color feeds draw:fill-color, fo:background-color and the gradient's back color,
			// and it turns the fill on.
			case 385:
                shapeProps.setBackgroundColor(FieldUtils.toHexColor((Color2)value));
                shapeProps.shadowStyle = shapeProps.getBackgroundColor();
                colorStyle.setBackColor(shapeProps.getBackgroundColor());
                shapeProps.visible = true;
                break;
            
            //Fill opacity
            case 386:
				// Opacity is stored three times: as draw:opacity, inverted as background
				// transparency, and as the gradient's fill opacity.
				shapeProps.status = FieldUtils.toPercentage((int)value);
				shapeProps.version = FieldUtils.toInvertedPercentage((int)value);
                colorStyle.setFillColor(shapeProps.status);
                break;            
            
            case 387:
                colorStyle.setForeColor(FieldUtils.toHexColor((Color2)value));
                break;            
            
            case 388:
                colorStyle.setStrokeColor(FieldUtils.toPercentage((int)value));
                break;
            
            // rightIndent holds the rotation; isValidGradientRange reads it again when deciding
            // whether to swap gradient ends.
            case 395:
				shapeProps.rightIndent = (int)value;
				colorStyle.setRightColor( 
					FieldUtils.toRotationString(shapeProps.rightIndent));
                break;
            
            // Setting the focus also sets floating, which isValidGradientRange combines with a
            // negative rotation.
            case 396:
                shapeProps.gradientFocus = (int)value;
                shapeProps.floating = true;
                break;
			
			case 397:
				colorStyle.setBottomColor( 
					FieldUtils.toPercentValue((int)value));
                break;
			
			case 398:
				colorStyle.setLeftColor(
					FieldUtils.toPercentValue((int)value));
                break;
			
			// With more than two entries, the first two become the gradient back and fore colors
			// for non-WordArt shapes, yet the key is still reported as unsupported and is not
			// counted.
			case 407:
                ResourceRef[] colors = (ResourceRef[]) value;                
                
                if(!shape.isWordArt())
                {
                    if (colors.length > 2)
                    {
                        colorStyle.setBackColor(FieldUtils.toHexColor(colors[0].style));
                        colorStyle.setForeColor(FieldUtils.toHexColor(colors[1].style));
                    }
                }
				
                this.context.warnUnsupportedModifier(key, "shape", true, false);
                return false;            
            
            // autoFit is true only for that exact value; mapDefaultColor later uses it to choose
            // the substitute color.
            case 412:
                this.shapeProps.autoFit = ((Integer) value).intValue() == 1073741835;
                break;
            
            // When the fill is turned off for shape type 202, or type 1 with children, opacity and
            // its inverted transparency are recomputed from 0.
            case 443:
                this.shapeProps.visible = ((Boolean) value).booleanValue();
				
				if (!this.shapeProps.visible &&
					(shape.getShapeType() == 202 ||
					 (shape.getShapeType() == 1 && shape.hasChildNodes())))
				{
					this.shapeProps.status = FieldUtils.toPercentage(0);
					this.shapeProps.version = FieldUtils.toInvertedPercentage(0);
				}
                break;
            
            /* Border/Stroke Properties */
            case 448:
                // applyForegroundColor stores the stroke color; hasBorderColor later treats any
                // stored value as a border color.
                this.applyForegroundColor(value);
                break;

            case 449:
                this.shapeProps.author = FieldUtils.toPercentage((int)value);
                break;
            
            case 459:
                // hasBorderWidth compares this formatted stroke width with the context's zero
                // measure.
                this.shapeProps.keywords = this.context.formatTwips((int)value);
                break;
            
            case 462:
                // A non-zero dash type also switches the stroke type to "dash", which
                // applyStrokeFlag then leaves alone.
                this.shapeProps.parentContainer = this.createDashStyle(shape, value);
                break;
            
            // A non-empty marker name here later triggers a marker width in applyMarkerSizes.
            case 464:
                this.shapeProps.backgroundImage = this.context.getStyleName(ps, (int)value, true);
                break;
                
            case 465:
                this.shapeProps.titleText = this.context.getStyleName(ps, (int)value, false);
                break;

            // columnCount and rowSpan hold line-width codes; computeMarkerSize maps them to start
            // and end marker widths.
            case 466:
                this.shapeProps.columnCount = (int)value;
                break;

            case 468:
                this.shapeProps.rowSpan = (int)value;
                break;
            
            //Used for determining rect vs round shape settings.
            case 471:            	
            	// Reads the shape's own value for 471 rather than the passed value; 0 gives
            	// "round" and anything else "rect", later used as the dash style's list id.
            	int shapeType = (Integer)shape.getShapeAttrs().getOwn(471);
            	this.shapeProps.sourceName = shapeType == 0 ? "round" : "rect";
            	break;
            
            // Counted even when applyStrokeFlag keeps a dash, because that method decrements
            // zIndex to offset the count.
            case 508:
                this.applyStrokeFlag(value);
                break;

            /* Shadow */
            case 513:
                this.shapeProps.createdDate = FieldUtils.toHexColor((Color2)value);
                break;

            case 516:
                this.shapeProps.revision = FieldUtils.toPercentage((int)value);
                break;

            case 517:
                this.shapeProps.styleName = this.context.formatTwips((int)value);
                break;

            case 518:
                this.shapeProps.ownerName = this.context.formatTwips((int)value);
                break;
            
            case 574: // Shadow enabled.
                this.shapeProps.modifiedDate = ((Boolean) value).booleanValue() ? "visible" : "hidden";
                break;

            case 647:
                this.shapeProps.layoutMode = FieldUtils.toHexColor((Color2)value);
                break;
            
            /* Wrap distances; zero values are not counted */
            case 900:
                // Unlike the text insets, zero wrap distances are not counted.
                if (((Integer) value).intValue() != 0)
                {
                    shapeProps.setWidthLeft((Integer)value);
                    return true;
                }
                return false;
            
            case 901:
                if (((Integer) value).intValue() != 0)
                {
                    shapeProps.setWidthTop((Integer)value);
                    return true;
                }
                return false;
            
            case 902:
                if (((Integer) value).intValue() != 0)
                {
                    shapeProps.setWidthRight((Integer)value);
                    return true;
                }
                return false;
            
            case 903:
                if (((Integer) value).intValue() != 0)
                {
                    shapeProps.setWidthBottom((Integer)value);
                    return true;
                }
                return false;
            
            /* Position properties */
            case 911:
                // The four position names land in wrapMode, relativeTo, verticalAlign and
                // anchorType; resolvePosition fills defaults for any that are missing.
                this.shapeProps.wrapMode = OdfValueMapper.horizontalPositionName((int)value);
                break;
            
            case 912:
                shapeProps.relativeTo = OdfValueMapper.relativeToName((int)value);
                break;
            
            case 913:
                int verticalRelative = ((Integer) value).intValue();
                shapeProps.verticalAlign = OdfValueMapper.verticalRelativeName(verticalRelative);
                break;
            
            case 914:
                shapeProps.anchorType = OdfValueMapper.anchorTypeName((int)value);
                break;
            
            //BG image to flow below text
            case 954:
                // Selects style:run-through; false restores the default set in initDefaults.
                shapeProps.sourceUrl = ((Boolean) value).booleanValue() ? "background" : "foreground";
                break;
            
            /* Text-wrap properties */
            case 4097:
                // Keys 4097 and 0x1002 (4098) are kept raw; resolveWrap combines them into the
                // style:wrap value.
                shapeProps.borderWidth = ((Integer)value).intValue();
                break;
            
            case 0x1002:
                shapeProps.borderSpacing = ((Integer)value).intValue();
                break;
                
            // Keys handled neither here nor by applyBorder are ignored without a warning.
            default:
                return false;
        }

        return true;
    }

	/**
	 * Sets the color mode only when the flag is on. Otherwise it decrements zIndex to cancel the
	 * increment applyProperties adds for the case, so an off flag counts as nothing.
	 */
	private void applyColorMode(Object value, String fallbackValue)
    {
        if (((Boolean) value).booleanValue())
        {
            this.shapeProps.textAlign = fallbackValue;
        }
        else
        {
            this.shapeProps.zIndex--;
        }        
    }

	/**
	 * A dash set earlier by attribute 462 is kept, and in that case the count is cancelled. If 508
	 * arrives before 462, the dash still wins because createDashStyle overwrites the stroke type.
	 */
	private void applyStrokeFlag(Object value)
    {
        if(!"dash".equals(this.shapeProps.contentType))
        {
            this.shapeProps.contentType = ((Boolean) value).booleanValue() ? "solid" : "none";
        }
        else
        {
            this.shapeProps.zIndex--;
        }        
    }

	/**
	 * Defaults flow-with-text to "false" and counts it; no other code in this class assigns
	 * description.
	 */
	private void defaultFlowWithText()
    { 
        if (this.shapeProps.description != null) return;
        
        this.shapeProps.description = "false";
        this.shapeProps.zIndex++;
    }
    
	/**
	 * The wrap value is counted only when the mapper returns a name.
	 */
	private void resolveWrap(ShapeBase shape)
    {
        this.shapeProps.borderStyle = OdfValueMapper.wrapModeName(this.shapeProps.borderWidth, this.shapeProps.borderSpacing, shape);
        
        if(this.shapeProps.borderStyle != null)
        {
            this.shapeProps.zIndex++;
        }
    }

	/**
	 * A missing vertical position is set to "from-top" and counted; an anchor of "line" also
	 * forces "from-top" but without counting. A "from-top" position with no anchor then gets
	 * anchor "paragraph", and a missing horizontal position becomes "from-left" and is counted.
	 */
	private void resolvePosition()
    { 
        if (this.shapeProps.verticalAlign == null || "line".equals(this.shapeProps.anchorType))
        {
            if(this.shapeProps.verticalAlign == null)
            {
                this.shapeProps.zIndex++;
            }
            
            this.shapeProps.verticalAlign = "from-top";            
        }

        // The anchor default is not counted.
        if ("from-top".equals(this.shapeProps.verticalAlign) && !StringUtil2.isNotEmpty(this.shapeProps.anchorType))
        {
            this.shapeProps.anchorType = "paragraph";
        }

        if(shapeProps.wrapMode != null) return;
        
        this.shapeProps.wrapMode = "from-left";
        this.shapeProps.zIndex++;
    }

	private void defaultFillColors()
    {
        // Fill colors default to white only when the fill is on.
        if(!this.shapeProps.visible)
        {
            return;
        }
        
        // Attribute 385 sets both colors at once, so these defaults matter when attribute 443
        // alone turned the fill on.
        if(!StringUtil2.isNotEmpty(this.shapeProps.shadowStyle))
        {
            this.shapeProps.shadowStyle = "#ffffff";
        }

        if(!StringUtil2.isNotEmpty(this.shapeProps.getBackgroundColor()))
        {
            this.shapeProps.setBackgroundColor("#ffffff");
        }
    }
    
    /**
     * Runs after the attribute loop, so the order in which the marker name and line-width code
     * arrive does not matter.
     */
    private void applyMarkerSizes(PropertySource ps)
    {    
        
        if(StringUtil2.isNotEmpty(this.shapeProps.backgroundImage))
        {
            this.shapeProps.alternateText = this.computeMarkerSize(ps, this.shapeProps.columnCount, true);
        }
        
        if(StringUtil2.isNotEmpty(this.shapeProps.titleText))
        {                    
            this.shapeProps.linkTarget = this.computeMarkerSize(ps, this.shapeProps.rowSpan, false);
        }
    } 
        
    
	/**
	 * Only shapes for which OdtWriter.isTopLevelPlaceholder is true register their dash style
	 * here. A style whose name is already in style map A is not added again.
	 */
	private void registerDashStyle(ShapeBase shape)
    {
        ListStyle dashStyle = null;
        
        if((dashStyle = this.shapeProps.parentContainer) == null || !OdtWriter.isTopLevelPlaceholder(shape))            return;
        
        dashStyle.setListId(this.shapeProps.sourceName);
                
        if(this.context.getStyleMapA().find(dashStyle.getName(), null, false, false) == null)
        {
            this.context.getStyleMapA().add(dashStyle, false, false);                
        }            
    }		
	
	/**
	 * Values other than 2 and 0 leave the option unchanged.
	 */
	private void applyWrapOption(Object value)
    {
        int wpwrap = ((Integer) value).intValue();
        
        if(wpwrap == 2) this.shapeProps.className = "no-wrap";            
        if(wpwrap == 0) this.shapeProps.className = "wrap";
    }

	/**
	 * Type 0 means no dash and leaves the stroke type alone. Other types get a numeric id: style
	 * map A's nextId for top-level placeholders, otherwise the context frame counter, which is
	 * advanced so the next shape gets a new number.
	 */
	private ListStyle createDashStyle(ShapeBase shape, Object value)
    {
        int type = ((Integer) value).intValue();
        int dashValue = 0;
        
        if(type == 0)
        {
            return null;
        }
        
        if(OdtWriter.isTopLevelPlaceholder(shape))
        {
            dashValue = this.context.getStyleMapA().nextId();
        }
        else
        {
            dashValue = this.context.getFrameCount();
            this.context.setFrameCount(this.context.getFrameCount() + 1);
        }
        
        ListStyle dashStyle = OdfValueMapper.buildDashStyle(shape, dashValue);
    	// The style name goes to draw:stroke-dash.
    	this.shapeProps.charset = dashStyle.getName();
    	this.shapeProps.contentType = "dash";
            
    	return dashStyle;
    }

	/**
	 * Empty or transparent colors become black before conversion to hex.
	 */
	private void applyForegroundColor(Object value)
    {
        Color2 color = (Color2)value;
        
        if(color.isEmpty() || Color2.areEqual(color, Color2.TRANSPARENT))
        {
            color = Color2.BLACK;
        }
        
        this.shapeProps.language = FieldUtils.toHexColor(color);
    }
    
	/**
	 * True only for shapes with nested children, or WordArt, that are not groups.
	 */
	private static boolean needsTextWrap(ShapeBase shape)
    {
        boolean abyContainer = shape.hasNestedChildren() || shape.isWordArt();
        
        if(!abyContainer || shape.isGroup()) return false;
        
        return true;
    }
	
	/**
	 * Only gradient fills are handled. Each gradient is named "G" plus the context footer counter,
	 * which is then advanced: counter 3 gives "G3" and leaves 4 for the next one. The name reaches
	 * draw:fill-gradient-name through tagName. The swaps and default-color mapping run after the
	 * style is added to style map C.
	 */
	private void applyGradient()
    {
        String stopName = null;
		ColorSettings colorStyle = this.shapeProps.borderColors;
        
    	if(!"gradient".equals(this.shapeProps.comment)) return;
    	
        stopName = MessageFormatter.format("G{0}", IntParser.format(this.context.getFooterCount()));
        
        colorStyle.setName(stopName);
        this.context.setFooterCount(this.context.getFooterCount() +1);
		this.shapeProps.tagName = colorStyle.getName();
			
        this.context.getStyleMapC().add(colorStyle, false, false);
            
        //Handle square plus swapped gradient settings
        this.swapGradientEnds(colorStyle);
                
        this.applyAxialGradient(colorStyle);                
        
        // The substitution runs after the swaps, so it applies to whichever color ends up in each
        // slot.
        colorStyle.setBackColor(GraphicPropertiesWriter.mapDefaultColor(colorStyle.getBackColor(), this.shapeProps.autoFit));
        colorStyle.setForeColor(GraphicPropertiesWriter.mapDefaultColor(colorStyle.getForeColor(), this.shapeProps.autoFit));
    }

	/**
	 * Swaps back and fore colors for a square gradient with positive focus, or for any gradient
	 * with focus exactly -100.
	 */
	private void swapGradientEnds(ColorSettings colorStyle)
    {
        String color;
        
        if(GraphicPropertiesWriter.isSquareGradient(colorStyle.getTopColor(), this.shapeProps.gradientFocus))
        {
            color = colorStyle.getBackColor();
            colorStyle.setBackColor(colorStyle.getForeColor());
            colorStyle.setForeColor(color);                            
        }
    }
	
	/**
	 * Only linear gradients change here. Focus 50 becomes axial and, being in range, swaps colors
	 * and opacities. Focus 100 stays linear with no swap, and focus 0 stays linear but swaps.
	 * Focus -50 becomes axial without swapping.
	 */
	private void applyAxialGradient(ColorSettings colorStyle)
    {
        String temp = null;        
        
        if(!"linear".equals(colorStyle.getTopColor()))
        {
            return;
        }
            
        if(this.shapeProps.gradientFocus % 100 != 0)
        {
            colorStyle.setTopColor("axial");
        }
        
        // The colors and opacities are swapped only for a focus in [0, 100). They are not swapped
        // when a negative rotation was set together with an explicit focus (396 sets floating).
        if(!this.isValidGradientRange(this.shapeProps.gradientFocus)) return;

        //Swap colors and opacities
        temp = colorStyle.getBackColor();
        colorStyle.setBackColor(colorStyle.getForeColor());
        colorStyle.setForeColor(temp);
        
        // The gradient's fill and stroke slots hold the two opacities, set by attributes 386 and
        // 388.
        temp = colorStyle.getFillColor();
        colorStyle.setFillColor(colorStyle.getStrokeColor());
        colorStyle.setStrokeColor(temp);
    }
	
	/**
	 * Called with the gradient focus. Returns true for 0 to 99, unless the rotation is negative
	 * and floating is set.
	 */
	private boolean isValidGradientRange(int angle)
    {
        if (angle < 0 || angle >= 100 || (this.shapeProps.rightIndent < 0 && this.shapeProps.floating))
        {
            return false;
        }

        return true;
    }
	
	private static boolean isSquareGradient(String gradientType, int angle)
    {
        // For example, "square" with 30 gives true, any type with -100 gives true, and "square"
        // with 0 gives false.
        return ("square".equals(gradientType) && angle > 0) || angle == - 100;
    }
	
	// Replaces the "#eff00266" color with a fixed one depending on the flag.
    private static String mapDefaultColor(String color, boolean autoFit)
    {            
        if("#eff00266".equals(color))
        {
            // autoFit comes from attribute 412.
            if(autoFit)
            {
                return "#ff9999";
            }
            return "#fbd8bb";
        }
        
        return color;
    }
	
	/**
	 * Writes fo:clip only for top-level Shape objects with a nonzero crop, a fixed image and a
	 * valid image size. Each crop fraction is multiplied by an image dimension in points (0.25 ×
	 * 200 gives 50) and then formatted. The resulting clip is counted.
	 */
	private void applyClip(ShapeBase shape) throws Exception
    {
        ImageSize size = null;
        
        if(!shape.isTopLevel() || !(shape instanceof Shape)) return;
        
        if(this.hasNoCrop()) return;
        
        Shape bgShape = (Shape) shape;
        
        if(!bgShape.isImageFixed()) return;
        
        if(!(size = bgShape.getImageData().getImageSize()).isValid()) return;
            
        String crop = MessageFormatter.format("rect({0} {1} {2} {3})", 
            this.context.formatMeasure(this.shapeProps.marginLeft * size.getHeightPoints()),
            this.context.formatMeasure(this.shapeProps.marginBottom *  size.getWidthPoints()),
            this.context.formatMeasure(this.shapeProps.marginRight * size.getHeightPoints()),
            this.context.formatMeasure(this.shapeProps.marginTop * size.getWidthPoints()));
        
        this.shapeProps.caption = crop;
        this.shapeProps.zIndex++;       
    }
	
	/**
	 * The size index is read from the shape's own value under the marker key, 464 for start and
	 * 465 for end, and the result is null when that key is absent. Line-width code 2 chooses
	 * between 420 and 350, code 1 between 315 and 210, and any other code between 245 and 140.
	 */
	private String computeMarkerSize(PropertySource ps, int lineWidth, boolean start)
    {
        int width = 0;
        int markerAttr = start ? 464 : 465;
        
        if(!ps.containsKey(markerAttr))
        {
            return null;
        }
    
        width = (Integer) ps.getOwn(markerAttr);
        
        if (lineWidth == 2)
        {
            return this.pickMarkerSize(width, 420, 350);
        }
        
        if (lineWidth == 1)
        {
            return this.pickMarkerSize(width, 315, 210);
        }
        
        return this.pickMarkerSize(width, 245, 140);
    }
	
	/**
	 * Only size index 5 selects the larger width; with code 1, index 5 gives
	 * formatMeasureWithUnit(315) and any other index gives 210.
	 */
	private String pickMarkerSize(int sizeIndex, int largeWidth, int smallWidth)
    {
        if(sizeIndex == 5)
        {
            return this.context.formatMeasureWithUnit(largeWidth);
        }
        else
        {
            return this.context.formatMeasureWithUnit(smallWidth);
        }        
    }
	
	/**
	 * True when all four crop fractions are zero according to DoubleUtil.isZero.
	 */
	private boolean hasNoCrop()
    {
        if( DoubleUtil.isZero(this.shapeProps.marginTop) &&
            DoubleUtil.isZero(this.shapeProps.marginBottom) &&
            DoubleUtil.isZero(this.shapeProps.marginLeft) &&
            DoubleUtil.isZero(this.shapeProps.marginRight))
        {
            return true;
        }

        return false;
    }
	
	/**
	 * Same effect as setFrame.
	 */
	final void setShapeProperties(FrameProperties properties)
    {
        this.shapeProps = properties;
    }
	
	private boolean hasBorderStyle()
    {
        return this.hasBorderColor() || this.hasBorderWidth();
    }

	/**
	 * A border color counts as present once attribute 448 has stored a stroke color.
	 */
	private boolean hasBorderColor()
    {
        return this.shapeProps.language != null;
    }
    
	/**
	 * A width equal to the context's zero measure counts as absent.
	 */
	private boolean hasBorderWidth()
    {
        return this.shapeProps.keywords != null && !MessageFormatter.areEqual(this.shapeProps.keywords , this.context.getZeroMeasure());
    }
}
