/*
 * Turns laid-out ShapeInfo records into DrawingML shapes for one render. buildShapeProperties
 * attaches a new DmlShape to the context's root shape, then sets a transform from the bounds and
 * angle, a preset geometry adjusted by the info's effects, and an image fill from its bytes.
 * applyFont and applyArrow add styling from the context's style definition and colours definition,
 * falling back to a built-in colour scheme when a label is not stored.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.HashMap;
import java.util.Map;

import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil;

final class ShapeBuilder {
	
	private RenderContext2 renderContext;
	
	public ShapeBuilder(RenderContext2 renderContext)
	{
		this.renderContext = renderContext;
	}
	
	public final DmlShape buildShapeProperties(ShapeInfo shapeInfo, 
			RectF bounds)
	{
		final DmlShape shape;
		
		// Empty bounds yield no shape at all, while a null info still yields a bare shape attached
		// to the root.
		if(bounds.isEmpty())
		{
			return null;
		}
		
		bounds = com.drarorel.tika.asp.words.internal.DoubleUtil.normalize(bounds);
		
		shape = new DmlShape(0);
		
		shape.attachShape(renderContext.getRootShape());
		
		if(shapeInfo == null)
		{
            return shape;
		}
		
		shape.setTransform(computeBounds(bounds, shapeInfo.getAngle()));
		
		shape.setGeometry(buildChartModel(shapeInfo));
		
		shape.setFillFormat(buildTextBox(shapeInfo));
		
		return shape;
	}
	
	public static ShapeGeometry buildChartModel(ShapeInfo shapeInfo)
	{
		final ShapeGeometry customGeometry;
		
		// Hidden shapes get an empty geometry, as do names GeometryParser does not return a preset
		// for.
		if(shapeInfo.isHidden())
		{
			return new ShapeGeometry();
		}
		
		customGeometry = GeometryParser.parsePreset(shapeInfo.getName());
		
		if(customGeometry == null)
		{
            return new ShapeGeometry();
		}
		
		applyEntries(shapeInfo, customGeometry);
		
		return customGeometry;
	}

	private static void applyEntries(ShapeInfo shapeInfo, 
			ShapeGeometry customGeometry)
	{
		Map<String, String> customExtensions;
		int seriesIndex;
		String seriesName;
		
		if(shapeInfo.getEffects() == null 
				|| shapeInfo.getEffects().length == 0)
		{
			return;
		}
		
		// Values are gathered first and the guides change only after the loop, so every kind
		// indexes the preset's original guide list; a later effect on the same guide name
		// overwrites an earlier one.
		customExtensions = new HashMap<String, String>();

		for(DiagramAdjust range : shapeInfo.getEffects())
		{
			seriesName = getSeriesName(customGeometry, range.getKind());
			seriesIndex = findSeriesIndex(customGeometry, seriesName);
			
			// Effects whose kind is out of range get an empty name and are dropped.
			if(StringUtil2.isNotEmpty(seriesName))
			{
				// A handle score of 0 falls back to mode 2; for example 0.25 with no matching
				// handle becomes 25000 and is stored as "val" followed by that number as
				// IntParser.formatDouble writes it.
				customExtensions.put(seriesName, formatValue(seriesIndex != 0 
						? seriesIndex : 2, range.getValue()));
			}
		}
		
		for (Map.Entry<String, String> extension : customExtensions.entrySet())
        {
            customGeometry.getGuides().addEntry(extension.getKey(),
                    extension.getValue(), false);
        }
	}

	private static String formatValue(int index, double sourceValue)
	{
		double scaledValue;
		
		scaledValue = scaleValue(index, sourceValue);
		
		return MessageFormatter.format("val {0}", IntParser.formatDouble(scaledValue));
	}

	private static double scaleValue(int index, double sourceValue)
	{
        // Mode 1 reads the value as degrees and stores the Angle's own value, mode 2 multiplies by
        // 100000, and any other mode writes 0.
        switch (index)
        {
            case 1:
                return Angle.fromDegrees(sourceValue).getValue();
            case 2:
                return sourceValue * 100000;
            default:
                return 0;
        }
	}

	private static int findSeriesIndex(ShapeGeometry customGeometry, 
			String seriesName)
	{
		if(!StringUtil2.isNotEmpty(seriesName))
		{
			return 0;
		}
		
		// The first handle with a non-zero score decides; later handles are not consulted.
		for(NameMatcher matcher : customGeometry.getHandles())
		{
            int result = matcher.matchScore(seriesName);
            
            if (result != 0)
            {
                return result;
            }

		}
		
		return 0;
	}

	private static String getSeriesName(ShapeGeometry customGeometry, 
			int index)
	{
		AdjustmentEntry mapping;
		
		// kind is 1-based: kind 1 reads entry 0, while 0, negatives or anything past the list size
		// return "".
		if (index <= 0 || index > customGeometry.getGuides()
                .getEntries().size())
            return "";
		
		mapping = customGeometry.getGuides().getEntries().get(index - 1);
		
		return mapping.getName();
	}
    
	// Size of the box that, rotated by the angle, fits into the bounds.
    public static ShapeTransform computeBounds(RectF bounds, Angle angle)
    {
    	final ShapeTransform transform;
    	double xScale, yScale;
    	double length, width, imageXShiftCorrection, imageYShiftCorrection;
    	double ratio, x, y;
    	
        double cosine = Math.abs(Math.cos(angle.getRadians()));
        double sine = Math.abs(Math.sin(angle.getRadians()));

        double c, b;

        // The longer side is treated as length and the shorter as width whatever the orientation;
        // the results are swapped back below.
        if (bounds.getWidth() > bounds.getHeight())
        {
            length = bounds.getWidth();
            width = bounds.getHeight();
        }
        else
        {
        	length = bounds.getHeight();
        	width = bounds.getWidth();
        }

        // At 0 degrees sine is 0, so b and ratio become Infinity in double arithmetic and the
        // correction branch is taken.
        c = width / 2 / cosine;
        b = width / 2 / sine;

        ratio = Math.sqrt(c * c + b * b);

        imageXShiftCorrection = (width * cosine - length * sine) 
        			/ (cosine * cosine - sine * sine);
        imageYShiftCorrection = (length * cosine - width * sine) 
        			/ (cosine * cosine - sine * sine);

        // Trace for bounds 200 wide and 100 high: at 0 degrees xScale is 100 and yScale 200,
        // giving a 200 by 100 box; at 90 degrees they are 200 and 100, giving a 100 by 200 box
        // that fills the bounds once rotated.
        xScale = ratio > length ? imageXShiftCorrection : c;
        yScale = ratio > length ? imageYShiftCorrection : b;

        if (bounds.getWidth() > bounds.getHeight())
        {
        	x = yScale;
        	y = xScale;
        }
        else 
        {
        	x = xScale;
        	y = yScale;
        }

        transform = new ShapeTransform();
        
        // Centres the box in the bounds; in the 90 degree trace above the offset is left plus 50
        // and top minus 50.
        transform.setOffsetX(bounds.getLeft() 
        		+ (bounds.getWidth() - x) / 2);
        transform.setOffsetY(bounds.getTop() 
        		+ (bounds.getHeight() - y) / 2);
        transform.setWidth(x);
        transform.setHeight(y);
        transform.setRotation(angle);

        return transform;
    }

    public static FormatSource buildTextBox(ShapeInfo shapeInfo) 
    {
    	final DecorationFormat textBox;
    	
    	// Without image bytes no fill is built, and buildShapeProperties stores null as the fill
    	// format.
    	if(shapeInfo.getData() == null)
    	{
    		return null;
    	}
    	
    	textBox = new DecorationFormat();
    	
    	textBox.setImage(new BlipData());
    	
    	textBox.getImage()
    		.setImageData(shapeInfo.getData());
    	
    	return textBox;
    }
	
	public final void applyFont(DmlShape shape, String styleLabelName, 
			boolean disableFillApplication)
	{
        // The text style comes from the context's layout definition, the colours from its colours
        // definition or the built-in default.
        NamedFormatting sourceFont = 
        		renderContext.getFontTable()
        			.findStyleLabel(styleLabelName);
        StyleReferenceSet style = getArrowStyle(styleLabelName);
        
        if(sourceFont != null)
        {
        	shape.setShapeStyle(sourceFont.getTextFormat());
        }
        
        // Fill type 0 keeps the existing fill; otherwise only the first fill colour is used, and
        // only when the caller has not disabled it.
        if(shape.getFillFormat().getFillType() 
        		!= 0 && !disableFillApplication)
        {
        	if(!isEmptyList(style.getFillStyle()))
        	{
        		DmlColor color = style.getFillStyle()
            			.getColors()[0];
        		
        		shape.setFillFormat(new ShadingAdapter(color));
        	}
        }

        // The line colour is applied even when fill was skipped, creating a line format if the
        // shape had none.
        if(!isEmptyList(style.getLineStyle()))
        {
        	if(shape.getLineFormat() == null)
        	{
        		shape.setLineFormat(new LineFormat());
        	}
        	
        	DmlColor color = style.getLineStyle()
        			.getColors()[0];
        	
        	shape.getLineFormat()
        		.setGeometry(new ShadingAdapter(color));
        }
	}

	private StyleReferenceSet getArrowStyle(String styleLabelName)
	{
        StyleReferenceSet definedStyle;
        SchemeColor firstColor, secondColor;
        
        // A stored label wins; otherwise a fresh default set is built on each call.
        definedStyle = renderContext.getStyleStore()
        		.getStyleLabel(styleLabelName);
        if (definedStyle != null)
        {
        	return definedStyle;
        }
        
        // The default uses scheme index 0 for fill and line and index 1 for the outer fill, and
        // sets no inner fill, so applyArrow adds no outline for labels that are not stored.
        firstColor = new SchemeColor();
        firstColor.setSchemeIndex(0);

        secondColor = new SchemeColor();
        secondColor.setSchemeIndex(1);

        definedStyle = new StyleReferenceSet();
        
        definedStyle.setFillStyle(new ColorStyleEntry());
        
        definedStyle.getFillStyle().setMethod(1);
        
        definedStyle.getFillStyle()
        	.setColors(new DmlColor[] { firstColor });
        
        definedStyle.setLineStyle(new ColorStyleEntry());
        
        definedStyle.getLineStyle().setMethod(1);
        
        definedStyle.getLineStyle()
        	.setColors(new DmlColor[] { firstColor });
        
        definedStyle.setOuterFillStyle(new ColorStyleEntry());
        
        definedStyle.getOuterFillStyle().setMethod(1);
        
        definedStyle.getOuterFillStyle()
        	.setColors(new DmlColor[] { secondColor });

        return definedStyle;
	}

	private static boolean isEmptyList(ColorStyleEntry list)
	{
		// Null and empty entries are treated alike, so callers need only one check before reading
		// colour 0.
		if(list == null || list.isEmpty())
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * The outer fill colour wins over the text format's fill reference. The default style always
	 * has an outer fill, so the text-format branch is reached only for stored labels. A new line
	 * is set only when an inner fill exists. Both go into the paragraph's default run properties:
	 * the fill colours the text, the line (filled with the inner colour) outlines it.
	 */
	public final void applyArrow(DmlShape shape, 
			ShapeGroup shapeGroup, String styleLabelName)
	{
        StyleReferenceSet style = getArrowStyle(styleLabelName);
        DmlColor shapeFillColor = null;

        if (!isEmptyList(style.getOuterFillStyle()))
        {
        	shapeFillColor = style.getOuterFillStyle()
        			.getColors()[0];
        }
        else if (shape.getShapeStyle() != null)
        {
        	shapeFillColor = shape.getShapeStyle()
        			.getFillRef()
    				.getFormatData();
        }

        if (shapeFillColor != null)
        {
        	shapeGroup.getProperties().getTabList()
        		.setFill(new ShadingAdapter(shapeFillColor));
        }

        if (!isEmptyList(style.getInnerFillStyle()))
        {
        	shapeGroup.getProperties().getTabList()
    			.setEffects(new LineFormat());
        	
        	shapeGroup.getProperties().getTabList()
        		.getEffects()
        		.setGeometry(new ShadingAdapter(
        				style.getInnerFillStyle().getColors()[0]));
        }
	}
}
