/*
 * Applies RTF border control words to the borders currently listed in the reader context. Value
 * words carrying a number set width, colour, spacing, frame, shadow or art style; words without a
 * number set the line style or mark a border explicit. Returning false tells the calling
 * applyProperty the token was not a border property.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class BorderHandler extends PropertyHandler
{ 
    BorderHandler(RtfReaderState readerState) 
    {
        super(readerState);
    }

    @Override
    protected final boolean applyValueProperty(RtfToken token) throws Exception 
    {
        ArrayList<Border> borders = getContext().getBorders();
        // With no open borders nothing can take the setting, so the token is left for other
        // handlers.
        if (borders.size() == 0)
        {
            return false;
        }

        String tag = token.getName();
        for (Border b : borders)
        {
            // The tag's position in borderValueTags picks the case; an unlisted tag falls to
            // default and returns false on the first border.
            switch(borderValueTags.indexOf(tag))
            {
            case 0:
                // A border marked explicit, for example by \brdrnone, keeps its width.
                if (!b.isExplicitlySet())
                {
                    // convert the incoming width in Twips into an equivalent
                    // floating-point width
                    int param = token.readParam();
                    double w;
                    if (b.isArtLine())
                    {
                        w = RtfUtils.fromTwentieths(param);
                    }
                    else
                    {
                        // Twips to points: a parameter of 15 gives 0.75.
                        w = ((double)param) / (double)20;
                    }
                    b.setLineWidthUnchecked(w);
                }
                break;
            case 1:
                // convert the incoming color index to a color value
                b.setColorValue(getContext().getShadingState().getColor(token.readParam()));
                break;
            case 2:
                // convert the incoming distance in Twips to points
                b.setDistanceUnchecked(((double)token.readParam()) / (double)20);
                break;
            case 3:
                b.setFrame(true);
                break;
            case 4:
                b.setShadow(true);
                break;
            case 5:
                b.setLineStyleRaw(RtfUtils.addBias(token.readParam()));
                break;
            default:
                return false;
            }
        }
        return true;
    }

    @Override
    protected final boolean applyFlagProperty(RtfToken token) throws Exception 
    {
        // The same empty-list rule as for value properties applies here.
        if(getContext().getBorders().size() == 0)
        {
            return false;
        }
        String tag = token.getName();
        for(Border b : getContext().getBorders())
        {
            // handle \brdrnone because that symbol does explicitly set the
            // border type
            if("\\brdrnone".equals(tag))
            {
                // Both this branch and the style branch below return right away, so only the first
                // border in the list is changed.
                b.markExplicit(true);
                return true;
            }

            // set the border line style
            int n;
            if((n = RtfTokenMaps.lookupBorderCode(tag)) != Integer.MIN_VALUE)
            {
                if(n == 2)
                {
                    // Border code 2 is stored as style 1.
                    n = 1;
                }
                b.setLineStyleRaw(n);
                return true;
            }
        }
        return false;
    }

    private static final KeywordTable borderValueTags = new KeywordTable("\\brdrw",
            "\\brdrcf", "\\brsp", "\\brdrframe", "\\brdrsh", "\\brdrart");
}
