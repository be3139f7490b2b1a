/*
 * Static helpers that translate drawing attributes from one numeric encoding to another. Small
 * switch tables remap alignment, anchor, cap and join codes, and each sends unknown input to a
 * fixed fallback. Other helpers turn a list of positioned gradient stops into ResourceRef entries,
 * pack anchor offsets as fixed-point pairs, and scale the ratio of two values into a signed
 * integer. One shared IdMap links preset geometry names to shape-type codes and is read in both
 * directions by the two lookups at the end. The static initializer fills it once when the class
 * loads, and no method writes to it afterwards.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.IdMap;
import com.drarorel.tika.asp.words.internal.MathUtil;

import java.util.ArrayList;

final class AutoShapeTypes
{
	/**
	 * Returns null only for an EmptyHolder; any other value, null included, comes back exactly as
	 * given.
	 */
	static Object nullIfPlaceholder(Object obj)
	{
		return obj instanceof EmptyHolder ? null : obj;
	}

	static int mapJustification(int alignment, boolean justifyLastRow)
	{
		// The last-row flag overrides alignment: when it is set the result is 4, whatever
		// alignment holds.
		if (justifyLastRow)
		{
			return 4;
		}
		else
		{
			// The table is not an identity: 1 and 5 both give 5, and 4 gives 1. Input 3, like any
			// value outside 0 to 5, falls to 0.
			switch (alignment)
			{
				case 0 :
					return 0;
				case 1 :
				case 5 :
					return 5;
				case 2 :
					return 2;
				case 4 :
					return 1;
				default :
					return 0;
			}
		}
	}

	/**
	 Maps a text anchor value.
	
	 @param anchor The value to map.
	 @return The mapped anchor value.
	*/
	static int mapTextAnchor(int anchor)
	{
		// Inputs 3 and 5 share 1, and 1 becomes 4. Input 4 has no case, so like any unlisted
		// value, negatives included, it falls to the default 0.
		switch (anchor)
		{
			case 0:
				return 0;
			case 1:
				return 4;
			case 2:
				return 2;
			case 3:
			case 5:
				return 1;

			default:
				return 0;
		}
	}

	static int mapCapStyle(int capStyle)
	{
		// Values 0 to 2 pass through unchanged and every other value collapses to 0, so the result
		// always lies in 0 to 2.
		switch (capStyle)
		{
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 2;
			default:
				return 0;
		}
	}

	static int mapJoinStyle(int joinStyle)
	{
		// Same rule as the cap table: 0 to 2 pass through unchanged and any other value becomes 0.
		switch (joinStyle)
		{
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 2;
			default:
				return 0;
		}
	}

	static ResourceRef[] toGradientStops(ArrayList<PositionedEntry> stops, ColorContext context)
	{
		// The output keeps the input's length and order, one ResourceRef per stop, so an empty
		// list yields an empty array.
		ResourceRef[] result = new ResourceRef[stops.size()];
		for (int i = 0; i < stops.size(); i++)
		{
			PositionedEntry entry = stops.get(i);

			// Worked example for the position below: a converted value of 50000 gives 50000 /
			// 100000 * 65536 = 32768, and 100000 gives 65536, so 100000 is scaled to one whole
			// unit.
			ResourceRef resource = new ResourceRef();
			// Each stop's shape format is resolved against the shared colour context to give that
			// stop's style.
			resource.style = entry.getShapeFormat().resolve(context, null);
			// Position converted to a 16.16 fixed-point value.
			resource.styleId = DoubleUtil.roundToInt(PercentConverter.toFixedPoint(entry.getPosition()) / 100000.0 * 65536.0);

			result[i] = resource;
		}
		return result;
	}

	/**
	 * -0.5f, -0.5f -> TopLeft
	 * 0f, -0.5f    -> TopCenter
	 * 0.5f, -0.5f  -> TopRight
	 * -0.5f, 0f    -> MiddleLeft
	 * 0f, 0f       -> MiddleCenter
	 * 0.5f, 0f     -> MiddleRight
	 * -0.5f, 0.5f  -> BottomLeft
	 * 0f, 0.5f     -> BottomCenter
	 * 0.5f, 0.5f   -> BottomRight
	 * Other        -> Empty
	 */
	static long getAnchorOffset(int anchor)
	{
		switch (anchor)
		{
			case 0:
				return FixedPoint.pack(-0.5f, -0.5f);

			case 1:
				return FixedPoint.pack(0f, -0.5f);

			case 2:
				return FixedPoint.pack(0.5f, -0.5f);

			case 3:
				return FixedPoint.pack(-0.5f, 0f);

			case 4:
	        // Anchor 9 reuses the centre offset of anchor 4 rather than falling to the default.
	        case 9:
	            return FixedPoint.pack(0f, 0f);

			case 5:
				return FixedPoint.pack(0.5f, 0f);

			case 6:
				return FixedPoint.pack(-0.5f, 0.5f);

			case 7:
				return FixedPoint.pack(0f, 0.5f);

			case 8:
				return FixedPoint.pack(0.5f, 0.5f);

			default:
				return 0L;
		}
	}

	/**
	 * Measures how far the smaller value falls short of the larger one as a fraction, scaled by
	 * magnitude, with the sign showing which side is larger. For example, source 200, target 100
	 * and magnitude 1000 give (1 - 0.5) * 1000 = 500, and swapping source and target gives -500.
	 */
	static int computeScaledDelta(double source, double target, int magnitude)
	{
		// Values that DoubleUtil counts as equal return 0 before any ratio is taken. In the two
		// branches below, the divisor is whichever value is larger.
		if (DoubleUtil.areEqual(source, target))
			return 0;
		else if (source > target)
			return (int)MathUtil.round((1f - target / source) * magnitude);
		else
			return (int)MathUtil.round((1f - source / target) * -magnitude);
	}

	/**
	 * Name-to-code table shared by both lookups. It is only written in the static block below, and
	 * class initialisation runs that block before any static method can read the table.
	 */
	private static IdMap shapeTypeCodes = new IdMap();
	
    /**
     * Many preset names are stored with code 0. getShapeTypeCode cannot tell such a name apart
     * from one absent from the table, and getPresetName refuses to reverse 0.
     */
    static
	{
		shapeTypeCodes.add("accentBorderCallout1", 50);
		shapeTypeCodes.add("accentBorderCallout2", 51);
		shapeTypeCodes.add("accentBorderCallout3", 52);
		shapeTypeCodes.add("accentCallout1", 44);
		shapeTypeCodes.add("accentCallout2", 45);
		shapeTypeCodes.add("accentCallout3", 46);
		shapeTypeCodes.add("actionButtonBackPrevious", 194);
		shapeTypeCodes.add("actionButtonBeginning", 196);
		shapeTypeCodes.add("actionButtonBlank", 189);
		shapeTypeCodes.add("actionButtonDocument", 198);
		shapeTypeCodes.add("actionButtonEnd", 195);
		shapeTypeCodes.add("actionButtonForwardNext", 193);
		shapeTypeCodes.add("actionButtonHelp", 191);
		shapeTypeCodes.add("actionButtonHome", 190);
		shapeTypeCodes.add("actionButtonInformation", 192);
		shapeTypeCodes.add("actionButtonMovie", 200);
		shapeTypeCodes.add("actionButtonReturn", 197);
		shapeTypeCodes.add("actionButtonSound", 199);
		shapeTypeCodes.add("arc", 0);
		shapeTypeCodes.add("bentArrow", 0);
		shapeTypeCodes.add("bentConnector2", 33);
		shapeTypeCodes.add("bentConnector3", 34);
		shapeTypeCodes.add("bentConnector4", 35);
		shapeTypeCodes.add("bentConnector5", 36);
		shapeTypeCodes.add("bentUpArrow", 0);
		shapeTypeCodes.add("bevel", 84);
		shapeTypeCodes.add("blockArc", 0);
		shapeTypeCodes.add("borderCallout1", 47);
		shapeTypeCodes.add("borderCallout2", 48);
		shapeTypeCodes.add("borderCallout3", 49);
		shapeTypeCodes.add("bracePair", 186);
		shapeTypeCodes.add("bracketPair", 185);
		shapeTypeCodes.add("callout1", 41);
		shapeTypeCodes.add("callout2", 42);
		shapeTypeCodes.add("callout3", 43);
		shapeTypeCodes.add("can", 22);
		shapeTypeCodes.add("chartPlus", 0);
		shapeTypeCodes.add("chartStar", 0);
		shapeTypeCodes.add("chartX", 0);
		shapeTypeCodes.add("chevron", 55);
		shapeTypeCodes.add("chord", 0);
		shapeTypeCodes.add("circularArrow", 0);
		shapeTypeCodes.add("cloud", 0);
		shapeTypeCodes.add("cloudCallout", 106);
		shapeTypeCodes.add("corner", 0);
		shapeTypeCodes.add("cornerTabs", 0);
		shapeTypeCodes.add("cube", 16);
		shapeTypeCodes.add("curvedConnector2", 37);
		shapeTypeCodes.add("curvedConnector3", 38);
		shapeTypeCodes.add("curvedConnector4", 39);
		shapeTypeCodes.add("curvedConnector5", 40);
		shapeTypeCodes.add("curvedDownArrow", 105);
		shapeTypeCodes.add("curvedLeftArrow", 103);
		shapeTypeCodes.add("curvedRightArrow", 102);
		shapeTypeCodes.add("curvedUpArrow", 104);
		shapeTypeCodes.add("decagon", 0);
		shapeTypeCodes.add("diagStripe", 0);
		shapeTypeCodes.add("diamond", 4);
		shapeTypeCodes.add("dodecagon", 0);
		shapeTypeCodes.add("donut", 23);
		shapeTypeCodes.add("doubleWave", 188);
		shapeTypeCodes.add("downArrow", 67);
		shapeTypeCodes.add("downArrowCallout", 80);
		shapeTypeCodes.add("ellipse", 3);
		shapeTypeCodes.add("ellipseRibbon", 107);
		shapeTypeCodes.add("ellipseRibbon2", 108);
		shapeTypeCodes.add("flowChartAlternateProcess", 176);
		shapeTypeCodes.add("flowChartCollate", 125);
		shapeTypeCodes.add("flowChartConnector", 120);
		shapeTypeCodes.add("flowChartDecision", 110);
		shapeTypeCodes.add("flowChartDelay", 135);
		shapeTypeCodes.add("flowChartDisplay", 134);
		shapeTypeCodes.add("flowChartDocument", 114);
		shapeTypeCodes.add("flowChartExtract", 127);
		shapeTypeCodes.add("flowChartInputOutput", 111);
		shapeTypeCodes.add("flowChartInternalStorage", 113);
		shapeTypeCodes.add("flowChartMagneticDisk", 132);
		shapeTypeCodes.add("flowChartMagneticDrum", 133);
		shapeTypeCodes.add("flowChartMagneticTape", 131);
		shapeTypeCodes.add("flowChartManualInput", 118);
		shapeTypeCodes.add("flowChartManualOperation", 119);
		shapeTypeCodes.add("flowChartMerge", 128);
		shapeTypeCodes.add("flowChartMultidocument", 115);
		shapeTypeCodes.add("flowChartOfflineStorage", 129);
		shapeTypeCodes.add("flowChartOffpageConnector", 177);
		shapeTypeCodes.add("flowChartOnlineStorage", 130);
		shapeTypeCodes.add("flowChartOr", 124);
		shapeTypeCodes.add("flowChartPredefinedProcess", 112);
		shapeTypeCodes.add("flowChartPreparation", 117);
		shapeTypeCodes.add("flowChartProcess", 109);
		shapeTypeCodes.add("flowChartPunchedCard", 121);
		shapeTypeCodes.add("flowChartPunchedTape", 122);
		shapeTypeCodes.add("flowChartSort", 126);
		shapeTypeCodes.add("flowChartSummingJunction", 123);
		shapeTypeCodes.add("flowChartTerminator", 116);
		shapeTypeCodes.add("foldedCorner", 65);
		shapeTypeCodes.add("frame", 0);
		shapeTypeCodes.add("funnel", 0);
		shapeTypeCodes.add("gear6", 0);
		shapeTypeCodes.add("gear9", 0);
		shapeTypeCodes.add("halfFrame", 0);
		shapeTypeCodes.add("heart", 0);
		shapeTypeCodes.add("heptagon", 0);
		shapeTypeCodes.add("hexagon", 9);
		shapeTypeCodes.add("homePlate", 15);
		shapeTypeCodes.add("horizontalScroll", 98);
		shapeTypeCodes.add("irregularSeal1", 71);
		shapeTypeCodes.add("irregularSeal2", 72);
		shapeTypeCodes.add("leftArrow", 66);
		shapeTypeCodes.add("leftArrowCallout", 77);
		shapeTypeCodes.add("leftBrace", 87);
		shapeTypeCodes.add("leftBracket", 85);
		shapeTypeCodes.add("leftCircularArrow", 0);
		shapeTypeCodes.add("leftRightArrow", 69);
		shapeTypeCodes.add("leftRightArrowCallout", 81);
		shapeTypeCodes.add("leftRightCircularArrow", 0);
		shapeTypeCodes.add("leftRightRibbon", 0);
		shapeTypeCodes.add("leftRightUpArrow", 0);
		shapeTypeCodes.add("leftUpArrow", 0);
		shapeTypeCodes.add("lightningBolt", 73);
		shapeTypeCodes.add("line", 20);
		shapeTypeCodes.add("lineInv", 0);
		shapeTypeCodes.add("mathDivide", 0);
		shapeTypeCodes.add("mathEqual", 0);
		shapeTypeCodes.add("mathMinus", 0);
		shapeTypeCodes.add("mathMultiply", 0);
		shapeTypeCodes.add("mathNotEqual", 0);
		shapeTypeCodes.add("mathPlus", 0);
		shapeTypeCodes.add("moon", 184);
		shapeTypeCodes.add("nonIsoscelesTrapezoid", 0);
		shapeTypeCodes.add("noSmoking", 57);
		shapeTypeCodes.add("notchedRightArrow", 94);
		shapeTypeCodes.add("octagon", 10);
		shapeTypeCodes.add("parallelogram", 7);
		shapeTypeCodes.add("pentagon", 56);
		shapeTypeCodes.add("pie", 0);
		shapeTypeCodes.add("pieWedge", 0);
		shapeTypeCodes.add("plaque", 21);
		shapeTypeCodes.add("plaqueTabs", 0);
		shapeTypeCodes.add("plus", 11);
		shapeTypeCodes.add("quadArrow", 0);
		shapeTypeCodes.add("quadArrowCallout", 0);
		shapeTypeCodes.add("rect", 1);
		shapeTypeCodes.add("ribbon", 53);
		shapeTypeCodes.add("ribbon2", 54);
		shapeTypeCodes.add("rightArrow", 13);
		shapeTypeCodes.add("rightArrowCallout", 78);
		shapeTypeCodes.add("rightBrace", 88);
		shapeTypeCodes.add("rightBracket", 86);
		shapeTypeCodes.add("round1Rect", 0);
		shapeTypeCodes.add("round2DiagRect", 0);
		shapeTypeCodes.add("round2SameRect", 0);
		shapeTypeCodes.add("roundRect", 0);
		shapeTypeCodes.add("rtTriangle", 0);
		shapeTypeCodes.add("smileyFace", 96);
		shapeTypeCodes.add("snip1Rect", 0);
		shapeTypeCodes.add("snip2DiagRect", 0);
		shapeTypeCodes.add("snip2SameRect", 0);
		shapeTypeCodes.add("snipRoundRect", 0);
		shapeTypeCodes.add("squareTabs", 0);
		shapeTypeCodes.add("star10", 0);
		shapeTypeCodes.add("star12", 0);
		shapeTypeCodes.add("star16", 59);
		shapeTypeCodes.add("star32", 60);
		shapeTypeCodes.add("star4", 187);
		shapeTypeCodes.add("star5", 0);
		shapeTypeCodes.add("star6", 0);
		shapeTypeCodes.add("star7", 0);
		shapeTypeCodes.add("star8", 58);
		shapeTypeCodes.add("straightConnector1", 32);
		shapeTypeCodes.add("stripedRightArrow", 93);
		shapeTypeCodes.add("sun", 183);
		shapeTypeCodes.add("swooshArrow", 0);
		shapeTypeCodes.add("teardrop", 0);
		shapeTypeCodes.add("trapezoid", 0);
		shapeTypeCodes.add("triangle", 5);
		shapeTypeCodes.add("upArrow", 68);
		shapeTypeCodes.add("upArrowCallout", 79);
		shapeTypeCodes.add("upDownArrow", 70);
		shapeTypeCodes.add("upDownArrowCallout", 82);
		shapeTypeCodes.add("uturnArrow", 0);
		shapeTypeCodes.add("verticalScroll", 97);
		shapeTypeCodes.add("wave", 64);
		shapeTypeCodes.add("wedgeEllipseCallout", 63);
		shapeTypeCodes.add("wedgeRectCallout", 61);
		shapeTypeCodes.add("wedgeRoundRectCallout", 62);
	}

	/**
	 * The shape type of a DrawingML preset geometry name; 0 for a name without one.
	 */
	static int getShapeTypeCode(String presetName)
	{
		// A missing name comes back as IdMap's missing marker, which becomes 0. Callers therefore
		// get the same result for an unknown name as for a name stored with 0.
		int code = shapeTypeCodes.get(presetName);
		return IdMap.isMissing(code) ? 0 : code;
	}

	/**
	 * The first preset geometry name of the table with the given shape type; null for 0 or a type
	 * no name has.
	 */
	static String getPresetName(int shapeType)
	{
		// Zero is rejected up front because many names map to it, so no single name can stand for
		// it.
		return shapeType == 0 ? null : shapeTypeCodes.findKey(shapeType);
	}
}
