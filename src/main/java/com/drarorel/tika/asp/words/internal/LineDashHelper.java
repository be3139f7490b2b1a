/*
 * Turns a StrokeStyle's join, cap and dash settings into small integer codes and dash arrays, and
 * tests codes against patterns. In the join and start-cap mappings, codes 1 and 2 are swapped
 * between style and result, and 0 is returned when nothing matches.
 */
package com.drarorel.tika.asp.words.internal;

final class LineDashHelper
{
    static int getJoinCode(StrokeStyle style)
    {
        switch (style.getLineJoin())
        {
            case 2: return 1;
            case 1: return 2;
        }

        // Reached only when the line join is neither 1 nor 2; the end cap then decides, with the
        // same swap of 2 to 1 and 1 to 2.
        switch (style.getEndCap())
        {
            case 2: return 1;
            case 1: return 2;
        }

        // Dash cap counts only for dashed lines, and only value 2 maps, to 1.
        if (style.getDashStyle() != 0)
        {
			switch (style.getDashCap())
			{
				case 2: return 1;
			}
		}
		
        return 0;
    }

    static boolean matchesJoin(int subject, int pattern)
    {
        switch (pattern)
        {
        default:
            return false;
        case 0:
            return subject == 0;
        case 1:
            return subject == 2;
        case 2:
            return subject == 1;
        }
    }

    /**
     * Unlike matchesJoin, pattern 2 has no case here and so never matches.
     */
    static boolean matchesCap(int subject, int pattern)
    {
        switch (pattern)
        {
        default:
            return false;
        case 0:
            return subject == 0;
        case 1:
            return subject == 2;
        }
    }

    static int getStartCapCode(StrokeStyle style)
    {
        switch(style.getStartCap())
        {
        case 2:
            return 1;
        case 1:
            return 2;
        default:
            return 0;
        }
    }
    
    static float[] getDashArray(StrokeStyle style, boolean odd)
    {
        float[] source;

        switch (style.getDashStyle())
        {
        case 0:
            source = emptyPattern;
            break;
        case 1:
            source = dashPattern;
            break;
        case 2:
            source = dotPattern;
            break;
        case 3:
            source = dashDotPattern;
            break;
        case 4:
            source = dashDotDotPattern;
            break;
        case 5:
            source = style.getDashPattern();
            break;
        default:
            throw new IllegalStateException("Unknown dash style.");
        }

        float[] array = new float[source.length];
        // The copy keeps scaleDashes from rewriting the static presets or the style's own pattern
        // in place.
        System.arraycopy(source, 0, array, 0, source.length);
        scaleDashes(style, array, odd);
        return array;
    }

    private static void scaleDashes(StrokeStyle style, float[] array, boolean even)
    {
        // Zero width is treated as 1. Example: for dash {3, 1} at width 2, setting the flag grows
        // the even slot by 1 and shrinks the odd one by 1, giving {8, 0}; without the flag the
        // result is {6, 2}.
        float width = DoubleUtil.isZero(style.getWidth()) ? 1: style.getWidth();
        for (int i = 0; i < array.length; i++)
        {
            if (DoubleUtil.isEven(i))
            {
                array[i] = (even ? (array[i] + 1) : array[i]) * width;
            }
            else
            {
                array[i] = (even ? (array[i] - 1) : array[i]) * width;
            }
        }
    }

    private static float[] emptyPattern = new float[0];
    private static float[] dashPattern = new float[] { 3, 1 };
    private static float[] dotPattern = new float[] { 1, 1 };
    private static float[] dashDotPattern = new float[] { 3, 1, 1, 1 };
    private static float[] dashDotDotPattern = new float[] { 3, 1, 1, 1, 1, 1 };
}
