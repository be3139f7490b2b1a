/*
 * Collects a shape's geometry settings through setProperty, keyed by numeric property id, and
 * later writes them as VML: the adj and path attributes, the v:formulas, v:path and v:handles
 * elements. Every setProperty call must come before the write methods that read the same fields.
 * The write methods share only these fields and call no one another, so the caller picks their
 * order. Formula and handle operands are turned into VML names, such as @n for a formula and #n
 * for an adjustment slot.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.StringBuilderUtil;

final class ShapeVmlWriter
{
	ShapeVmlWriter(ShapeBase shape, XmlWriter3 xmlWriter)
	{
		this.xmlWriter = xmlWriter;
		attributeWriter = new AttributeWriter(xmlWriter);
		this.shape = shape;
	}
	
	/**
	 * Ids the switch does not list are ignored. The value is cast to the type each id expects, so
	 * a value of the wrong type throws ClassCastException.
	 */
	void setProperty(int id, Object value)
	{
		switch (id)
		{
			case 378:
				shadowOk = (Boolean)value;
				return;
			case 379:
				extrusionOk = (Boolean)value;
				return;
			case 380:
				strokeOk = (Boolean)value;
				return;
			case 381:
				textPathOk = (Boolean)value;
				return;
			case 382:
				gradientShapeOk = (Boolean)value;
				return;
			case 383:
				fillOk = (Boolean)value;
				return;
			case 507:
				arrowOk = (Boolean)value;
				return;
			case 327:
			case 328:
			case 329:
			case 330:
			case 331:
			case 332:
			case 333:
			case 334:
			case 335:
			case 336:
				// Ids 327 to 336 fill adjustment slots 0 to 9. For example, id 330 with value 42
				// stores the formatted 42 in slot 3.
				adjustments[id - 327] = NumberParser.formatInt((Integer)value);
				return;
			case 342:
				formulas = (BitFlags[])value;
				return;
			case 339:
				limoX = (Integer)value;
				return;
			case 340:
				limoY = (Integer)value;
				return;
			case 341:
				handles = (PropertyFlags2[])value;
				return;
			case 343:
				textBoxRects = (PaddingSet[])value;
				return;
			case 325:
				pathPoints = (Point2[])value;
				return;
			case 326:
				pathSegments = (PathCommand[])value;
				return;
			case 337:
				connectLocs = (Point2[])value;
				return;
			case 338:
				connectAngles = (int[])value;
				return;
			case 344:
				connectType = EnumMappings.formatShapeGeometry((Integer)value);
				return;
		}
	}
	
	void writeAdjustments()
	{
		// Shape type 2 never gets an adj attribute.
		if (shape.getShapeType() == 2)
			return;
		
		// For shape type 100, any of slots 0 and 2 still unset gets a fixed default before the
		// list is built.
		if (shape.getShapeType() == 100)
		{
			if (adjustments[0] == null)
				adjustments[0] = "-11796480";
			
			if (adjustments[2] == null)
				adjustments[2] = "5400";
		}
		
		// Every slot adds a comma, empty or not. For example, slots 0 = "5" and 2 = "7" build
		// "5,,7,,,,,,,,", and trimEnd then cuts this to "5,,7". Inner empty slots keep their
		// place.
		StringBuilder buffer = new StringBuilder();
		
		for (int i = 0; i <= 9; i++)
		{
			if (adjustments[i] != null)
				StringBuilderUtil.append(buffer, adjustments[i]);
			
			buffer.append(',');
		}
		
		attributeWriter.writeValue("adj", MessageFormatter.trimEnd(buffer.toString(), ','));
	}
	
	/**
	 * Nothing is written unless both points and segments are non-empty.
	 */
	void writePath()
	{
		if (pathPoints == null || pathPoints.length == 0)
			return;
		
		if (pathSegments == null || pathSegments.length == 0)
			return;
		
		StringBuilder buffer = new StringBuilder();
		int paramIndex = 0;
		
		// Points are read in order across all segments. A segment whose command needs 1 point uses
		// point 0, and the next one, needing 2, uses points 1 and 2.
		for (int i = 0; i < pathSegments.length; i++)
		{
			PathCommand command = pathSegments[i];
			StringBuilderUtil.append(buffer, EnumMappings.formatShortCode(command.getPathType()));
			int totalPoints = command.totalPoints();
			
			for (int j = 0; j < totalPoints; j++)
			{
				// Throws when the segments ask for more points than were set. Extra points left
				// over are ignored.
				if (paramIndex >= pathPoints.length)
					throw new IllegalStateException("Not enough parameters in geometry path.");
			
				Point2 pt = pathPoints[paramIndex];
				StringBuilderUtil.append(buffer, formatOperand(pt.getX()));
				buffer.append(',');
				StringBuilderUtil.append(buffer, formatOperand(pt.getY()));
				buffer.append(',');
				paramIndex++;
			}
			
			// Drop the trailing comma after the last point of the segment.
			if (totalPoints > 0)
				buffer.delete(buffer.length() - 1, buffer.length() - 1 + 1);
		}
		
		xmlWriter.writeAttribute("path", buffer.toString());
	}
	
	/**
	 * A marked operand is written as a formula reference, @ followed by the raw value. Any other
	 * operand is formatted as a coordinate.
	 */
	private static String formatOperand(FlaggedValue2 op)
	{
		if (op.isMarked())
			return "@" + op.getValue();
		else
			return NumberParser.formatCoordinate(op.getValue());
	}
	
	/**
	 * Writes one v:f per formula, in array order. An empty array still writes an empty v:formulas
	 * element. Only null skips it.
	 */
	void writeFormulas()
	{
		if (formulas == null)
			return;
		
		xmlWriter.startElement("v:formulas");
		
		for (int i = 0; i < formulas.length; i++)
		{
			BitFlags formula = formulas[i];
			xmlWriter.startElement("v:f");
			xmlWriter.writeAttribute3("eqn", formatFormula(formula));
			xmlWriter.endElement();
		}
		
		xmlWriter.endElement();
	}
	
	void writeVmlPath()
	{
		// The whole v:path element is skipped when every setting still has its default.
		if (!hasNonDefaultPathAttributes())
			return;
		
		xmlWriter.startElement("v:path");
		
		// The third argument is the value the flag has when unset, matching the field
		// initializers. A flag is written only when it differs from it.
		attributeWriter.writeFlagIfChanged("arrowok", arrowOk, false);
		attributeWriter.writeFlagIfChanged("fillok", fillOk, true);
		attributeWriter.writeFlagIfChanged("strokeok", strokeOk, true);
		attributeWriter.writeFlagIfChanged("shadowok", shadowOk, true);
		attributeWriter.writeFlagIfChanged("o:extrusionok", extrusionOk, true);
		attributeWriter.writeFlagIfChanged("gradientshapeok", gradientShapeOk, false);
		attributeWriter.writeFlagIfChanged("textpathok", textPathOk, false);
		
		if (limoX != 0 || limoY != 0)
			xmlWriter.writeAttribute("limo", MessageFormatter.format("{0},{1}", limoX, limoY));
		
		// When connection points exist but no connect type was set, the type is forced to
		// "custom". Otherwise the type is passed with "none" as its default.
		if (connectLocs != null && connectLocs.length > 0 && connectType == null)
			xmlWriter.writeAttribute("o:connecttype", "custom");
		else
			xmlWriter.writeAttributeWithDefault("o:connecttype", connectType, "none");
		
		writeConnectLocs();
		writeConnectAngles();
		writeTextBoxRect();
		
		xmlWriter.endElement();
	}
	
	/**
	 * Must stay in step with the defaults used in writeVmlPath. A setting left out here is never
	 * written unless some other setting opens the element.
	 */
	private boolean hasNonDefaultPathAttributes()
	{
		return arrowOk ||
			!fillOk || !strokeOk || !shadowOk || !extrusionOk ||
			gradientShapeOk || textPathOk ||
			limoX != 0 || limoY != 0 ||
			hasConnectType() || hasConnectLocs() || hasConnectAngles() ||
			hasTextBoxRects();
	}
	
	private boolean hasConnectType()
	{
		return connectType != null && !"none".equals(connectType);
	}
	
	private boolean hasConnectLocs()
	{
		return connectLocs != null && connectLocs.length > 0;
	}
	
	private boolean hasConnectAngles()
	{
		return connectAngles != null && connectAngles.length > 0;
	}
	
	private boolean hasTextBoxRects()
	{
		// An empty array still counts, since only null is checked.
		return textBoxRects != null;
	}
	
	private void writeConnectLocs()
	{
		if (connectLocs == null || connectLocs.length <= 0)
			return;
		
		xmlWriter.writeAttribute("o:connectlocs", WordArtFormat.joinPairs(connectLocs, ',', ';'));
	}
	
	private void writeConnectAngles()
	{
		if (connectAngles == null || connectAngles.length <= 0)
			return;
		
		StringBuilder buffer = new StringBuilder(32);
		
		for (int i = 0; i < connectAngles.length; i++)
		{
			StringBuilderUtil.append(buffer, WordArtFormat.fixed16Dot16String(connectAngles[i]));
			buffer.append(',');
		}
		
		// Removes the comma after the last angle. The array is known to be non-empty here.
		buffer.delete(buffer.length() - 1, buffer.length() - 1 + 1);
		xmlWriter.writeAttribute("o:connectangles", buffer.toString());
	}
	
	private void writeTextBoxRect()
	{
		if (textBoxRects != null)
		{
			xmlWriter.writeAttribute("textboxrect", formatRects(textBoxRects));
		}
		else
		{
			// With no explicit rectangles, a shape of type 202 that has child nodes takes them
			// from its own getPathList. The cast assumes such a shape is a Shape.
			if (shape.hasChildNodes() && shape.getShapeType() == 202)
			{
				Shape shape2 = (Shape)shape;
				xmlWriter.writeAttribute("textboxrect", formatRects(shape2.getPathList()));
			}
		}
	}
	
	/**
	 * Each rectangle becomes top,left,bottom,right, and rectangles are joined by ';'. Two
	 * rectangles give "t,l,b,r;t,l,b,r", and an empty array gives "".
	 */
	private static String formatRects(PaddingSet[] rectangles)
	{
		StringBuilder buffer = new StringBuilder();
		
		for (int i = 0; i < rectangles.length; i++)
		{
			PaddingSet rect = rectangles[i];
			StringBuilderUtil.append(buffer, WordArtFormat.formatMargin(rect.topMargin));
			buffer.append(',');
			StringBuilderUtil.append(buffer, WordArtFormat.formatMargin(rect.leftMargin));
			buffer.append(',');
			StringBuilderUtil.append(buffer, WordArtFormat.formatMargin(rect.bottomMargin));
			buffer.append(',');
			StringBuilderUtil.append(buffer, WordArtFormat.formatMargin(rect.rightMargin));
			if (i < rectangles.length - 1)
				StringBuilderUtil.append(buffer, ";");
		}
		
		return buffer.toString();
	}
	
	void writeHandles()
	{
		if (handles == null || handles.length <= 0)
			return;
		
		xmlWriter.startElement("v:handles");
		
		for (int i = 0; i < handles.length; i++)
		{
			PropertyFlags2 handle = handles[i];
			xmlWriter.startElement("v:h");
			// Position is always written, and both of its values are wrapped as marked operands.
			// So 0, 1 and 2 become the named points, and larger values become @ or # references.
			writeRange("position", 
				new FlaggedValue2(handle.leftIndent.intValue(), true), 
				new FlaggedValue2(handle.rightIndent.intValue(), true));
			
			// Writes switch with an empty value whenever strike is set.
			if (handle.strike)
				xmlWriter.writeAttribute3("switch", "");
			
			if (handle.underline)
				writeRange("polar", handle.shadingRule, handle.tabRule);
			
			if (handle.italic)
				writeRange("map", handle.shadingRule, handle.tabRule);
			
			if (handle.keepTogether)
				writeRange("radiusrange", handle.frameRule, handle.numberRule);
			
			if (handle.bold)
			{
				// Ranges are written only when they are narrower than the full int range, which
				// counts as unbounded.
				if (handle.frameRule.getValue() != Integer.MIN_VALUE || handle.numberRule.getValue() != Integer.MAX_VALUE)
					writeRange("xrange", handle.frameRule, handle.numberRule);
				
				if (handle.bulletRule.getValue() != Integer.MIN_VALUE || handle.listRule.getValue() != Integer.MAX_VALUE)
					writeRange("yrange", handle.bulletRule, handle.listRule);
			}
			
			xmlWriter.endElement();
		}
		
		xmlWriter.endElement();
	}
	
	private void writeRange(String attrName, FlaggedValue2 min, FlaggedValue2 max)
	{
		xmlWriter.writeAttribute3(attrName, joinPair(formatHandleOperand(min), formatHandleOperand(max)));
	}
	
	private static String joinPair(String first, String second)
	{
		return MessageFormatter.format("{0},{1}", first, second);
	}
	
	private static String formatHandleOperand(FlaggedValue2 op)
	{
		if (op.isMarked())
		{
			switch (op.getValue())
			{
				case 0:
					return "topLeft";
				case 1:
					return "bottomRight";
				case 2:
					return "center";
				default:
				{
					// Values below 256 refer to formulas, the rest to adjustments.
					if (op.getValue() < 256)
						return "@" + (op.getValue() - 3);
					else
						return "#" + (op.getValue() - 256);
				}
			}
		}
		else
		{
			return Integer.toString(op.getValue());
		}
	}
	
	/**
	 * When size, length and index are all zero, the formula is a plain val of its offset operand.
	 * Size selects the function name and how many of offset, length and index follow. The
	 * isFlag20, isFlag40 and isFlag80 bits in turn mark each one as a reference rather than a
	 * number.
	 */
	private static String formatFormula(BitFlags formula)
	{
		if (formula.size == 0 && formula.length == 0 && formula.index == 0)
		{
			return joinSpaced("val", formatOperandName(formula.offset, formula.isFlag20()));
		}
		
		String funcName = EnumMappings.formatFormulaFunction(formula.size);
		
		switch (formula.size)
		{
			case 2:
			case 4:
			case 5:
			case 8:
			case 9:
			case 10:
				return joinSpaced(funcName,
					formatOperandName(formula.offset, formula.isFlag20()),
					formatOperandName(formula.length, formula.isFlag40()));
			case 3:
			case 13:
				return joinSpaced(funcName,
					formatOperandName(formula.offset, formula.isFlag20()));
			default:
				return joinSpaced(funcName,
					formatOperandName(formula.offset, formula.isFlag20()),
					formatOperandName(formula.length, formula.isFlag40()),
					formatOperandName(formula.index, formula.isFlag80()));
		}
	}
	
	/**
	 * Joins the fields with single spaces. It needs at least one field, or fields[0] throws.
	 */
	private static String joinSpaced(String... fields)
	{
		StringBuilder buffer = new StringBuilder(32);
		StringBuilderUtil.append(buffer, fields[0]);
		
		for (int i = 1; i < fields.length; i++)
		{
			buffer.append(' ');
			StringBuilderUtil.append(buffer, fields[i]);
		}
		
		return buffer.toString();
	}
	
	private static String formatOperandName(int name, boolean isReference)
	{
		if (isReference)
		{
			switch (name)
			{
				case 320:
					return "xcenter";
				case 321:
					return "ycenter";
				case 322:
					return "width";
				case 323:
					return "height";
				case 339:
					return "xlimo";
				case 340:
					return "ylimo";
				case 508:
					return "lineDrawn";
				case 1272:
					return "pixelWidth";
				case 1273:
					return "pixelHeight";
				case 1271:
					return "pixelLineWidth";
				case 1276:
					return "emuWidth";
				case 1277:
					return "emuHeight";
				case 1278:
					return "emuWidth2";
				case 1279:
					return "emuHeight2";
			}
			
			// From 1024 on the value refers to a formula, 327-336 to an adjustment.
			if (name >= 1024)
				return "@" + (name - 1024);
			
			if (name >= 327 && name <= 336)
				return "#" + (name - 327);
			
			throw new IllegalStateException("Unrecognized operand value in the formula.");
		}
		else
		{
			return NumberParser.formatInt(name);
		}
	}
	
	/**
	 * These four default to true and the other flags to false. writeVmlPath and
	 * hasNonDefaultPathAttributes compare against exactly these defaults.
	 */
	private boolean fillOk = true;
	private boolean strokeOk = true;
	private boolean shadowOk = true;
	private boolean extrusionOk = true;
	private boolean gradientShapeOk;
	private boolean textPathOk;
	private int limoX;
	private int limoY;
	private XmlWriter3 xmlWriter;
	private AttributeWriter attributeWriter;
	private ShapeBase shape;
	private boolean arrowOk;
	/**
	 * Holds ten slots, indexed by property id minus 327. A null slot was never set.
	 */
	private String[] adjustments = new String[10];
	private String connectType;
	private PaddingSet[] textBoxRects;
	private PathCommand[] pathSegments;
	private Point2[] connectLocs;
	private int[] connectAngles;
	private Point2[] pathPoints;
	private BitFlags[] formulas;
	private PropertyFlags2[] handles;
}
