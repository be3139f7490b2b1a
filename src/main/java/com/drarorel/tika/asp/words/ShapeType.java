/*
 * Holds shape type numbers as int constants and names them: presets 0 to 76 come from an array
 * indexed by number, and a few special values come from a switch.
 */
package com.drarorel.tika.asp.words;

/**
 * A shared constant enumerator of shape types: the preset shapes of the binary drawing format
 * (1 to 202) and the kinds of shape that have no preset, such as groups and OLE objects.
 */
public final class ShapeType {

	/**
	 * Private constructor: the class only holds constants and a static helper, so it is never
	 * instantiated.
	 */
	private ShapeType()
	{
	}

	/** The shape is an OLE object. */
	public final static int OLE_OBJECT = -2;

	/** The shape is a group. */
	public final static int GROUP = -1;

	/** A shape drawn from its own path. */
	public final static int NON_PRIMITIVE = 0;

	public final static int RECTANGLE = 1;

	public final static int ROUND_RECTANGLE = 2;

	public final static int ELLIPSE = 3;

	public final static int LINE = 20;

	/** The shape is a picture. */
	public final static int IMAGE = 75;

	public final static int TEXT_BOX = 202;

	/**
	 * The name of the type, used for example to name a shape that has none ("Rectangle 5").
	 * Presets without a name here are called "Shape".
	 */
	public static String toString(int shapeType)
	{
		// The array is checked first, so any number from 0 to 76 takes its array name. TEXT_BOX
		// (202), the negative values and any other number reach the switch. For example, 20 gives
		// "Line", 202 gives "TextBox" and 100 gives "Shape".
		if (shapeType >= 0 && shapeType < PRESET_NAMES.length)
			return PRESET_NAMES[shapeType];

		// Numbers outside the array that have no case here, such as 77 or 150, all come back as
		// "Shape".
		switch (shapeType)
		{
			case OLE_OBJECT:
				return "OleObject";
			case GROUP:
				return "Group";
			case TEXT_BOX:
				return "TextBox";
			default:
				return "Shape";
		}
	}

	/**
	 * The presets 0 to 76, by their number in the binary drawing format.
	 */
	private static final String[] PRESET_NAMES = {
		"NonPrimitive", "Rectangle", "RoundRectangle", "Ellipse", "Diamond", "Triangle",
		"RightTriangle", "Parallelogram", "Trapezoid", "Hexagon", "Octagon", "Plus", "Star",
		"Arrow", "ThickArrow", "HomePlate", "Cube", "Balloon", "Seal", "Arc", "Line", "Plaque",
		"Can", "Donut", "TextSimple", "TextOctagon", "TextHexagon", "TextCurve", "TextWave",
		"TextRing", "TextOnCurve", "TextOnRing", "StraightConnector1", "BentConnector2",
		"BentConnector3", "BentConnector4", "BentConnector5", "CurvedConnector2",
		"CurvedConnector3", "CurvedConnector4", "CurvedConnector5", "Callout1", "Callout2",
		"Callout3", "AccentCallout1", "AccentCallout2", "AccentCallout3", "BorderCallout1",
		"BorderCallout2", "BorderCallout3", "AccentBorderCallout1", "AccentBorderCallout2",
		"AccentBorderCallout3", "Ribbon", "Ribbon2", "Chevron", "Pentagon", "NoSmoking", "Seal8",
		"Seal16", "Seal32", "WedgeRectCallout", "WedgeRRectCallout", "WedgeEllipseCallout", "Wave",
		"FoldedCorner", "LeftArrow", "DownArrow", "UpArrow", "LeftRightArrow", "UpDownArrow",
		"IrregularSeal1", "IrregularSeal2", "LightningBolt", "Heart", "Image", "QuadArrow" };
}
