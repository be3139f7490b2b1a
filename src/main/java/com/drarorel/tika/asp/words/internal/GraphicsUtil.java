/*
 * Static helpers that turn stroke styles and page dimensions into small codes and fixed-point
 * shorts: end caps and joins become codes 0 to 3, dash lengths become fixed shorts padded to an
 * even count, and a page size is matched against a table of standard sizes.
 */
package com.drarorel.tika.asp.words.internal;

@SuppressWarnings("unused")
final class GraphicsUtil
{
static short toFixed(float val)
{
	return NodeUtils.toFixedShort(val);
}

static byte getEndCapCode(StrokeStyle s)
{
	int endCap = s.getEndCap();
	byte code;
	// Several inputs share one output; any value not listed falls to the default and yields 2.
	switch (endCap)
	{
	case 0:
	case 16:
	case 19:
	case 20:
	case 240:
	case 255:
	code = 0;
	break;
	case 1:
	case 17:
	code = 2;
	break;
	case 2:
	case 18:
	code = 1;
	break;
	case 3:
	code = 3;
	break;
	default:
	  code = 2;
	  break;
	}
	return code;
	}

static byte getJoinCode(StrokeStyle s)
{
	int j = s.getLineJoin();
	byte code;
	// Unlike getEndCapCode, unlisted values here yield 3 rather than 2.
	switch (j)
	{
		case 0:
		case 3:
			code = 0;
		break;
		case 1:
			code = 2;
		break;
		case 2:
			code = 1;
		break;
		default:
			code = 3;
	  break;
	}
	return code;
}

static short[] toShortDashes(StrokeStyle s)
{
	int count = s.getDashPattern().length;
	int c2 = count;
	// An odd count is rounded up to even and the extra slot holds 0; for example a three-value
	// pattern yields four shorts, the last being 0.
	if ((c2 % 2) == 1)
		c2++;
	
	short[] dashes = new short[c2];
	
	for (int i = 0; i < count; i++)
	{
		float f = s.getDashPattern()[i];
		dashes[i] = NodeUtils.toFixedShort(f);
	}
	
	if (count != c2)
		dashes[count] = 0;
	
	return dashes;
}

static int findPaperSize(int sizeX, int sizeY, boolean isLandscape)
{
	for (int i = 0; i < GraphicsUtil.paperSizes.length; i++)
	{
		// Index 19 is the no-match result and has no table entry, so it is skipped here and
		// returned when no entry lies within the 2 mm tolerance.
		if (i == 19)
			continue;
		
		long a = GraphicsUtil.paperSizes[i];
		// Each stored long is split into its low and high 32-bit halves, which are repacked and
		// compared with the requested size, passing the landscape flag through.
		if (NodeUtils.sizesMatch(FloatUtil.packFloats((int)a, (int)(a >>> 32)), 
			FloatUtil.packFloats(sizeX, sizeY), isLandscape,tolerance))
			return i;
	}
	
	return 19;
}

private static long[] paperSizes = new long[20];
private static int tolerance;
static
{
	GraphicsUtil.tolerance = NodeUtils.millimetersToUnits(2);

	GraphicsUtil.paperSizes[0] = NodeUtils.inchesToSize(8.5, 11);
	GraphicsUtil.paperSizes[1] = NodeUtils.inchesToSize(8.5, 14);
	GraphicsUtil.paperSizes[2] = NodeUtils.millimetersToSize(210, 297);
	GraphicsUtil.paperSizes[3] = NodeUtils.inchesToSize(7.25, 10.5);
	GraphicsUtil.paperSizes[4] = NodeUtils.inchesToSize(17, 11);
	GraphicsUtil.paperSizes[5] = NodeUtils.millimetersToSize(297, 420);
	GraphicsUtil.paperSizes[6] = NodeUtils.inchesToSize(4.1, 9.5);
	GraphicsUtil.paperSizes[7] = NodeUtils.inchesToSize(3.875, 7.5);
	GraphicsUtil.paperSizes[8] = NodeUtils.millimetersToSize(162, 229);
	GraphicsUtil.paperSizes[9] = NodeUtils.millimetersToSize(110, 220);
	GraphicsUtil.paperSizes[10] = NodeUtils.millimetersToSize(257, 364);
	GraphicsUtil.paperSizes[11] = NodeUtils.millimetersToSize(182, 257);
	GraphicsUtil.paperSizes[12] = NodeUtils.millimetersToSize(176, 250);
	GraphicsUtil.paperSizes[14] = NodeUtils.millimetersToSize(100, 148);
	GraphicsUtil.paperSizes[15] = NodeUtils.millimetersToSize(200, 148);
	GraphicsUtil.paperSizes[16] = NodeUtils.millimetersToSize(148, 210);
	GraphicsUtil.paperSizes[17] = NodeUtils.millimetersToSize(105, 148);
	GraphicsUtil.paperSizes[18] = NodeUtils.millimetersToSize(128, 182);
}
}
