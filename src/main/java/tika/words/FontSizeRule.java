package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;

/// <summary>
/// Rule for font-size
/// </summary>

final class FontSizeRule extends Property2
{
    ///Creates font-size rule
    ///@param supportRelative Passed on when matching relative values
    FontSizeRule(boolean supportRelative)
    {
        super("font-size", true, ItemSink.MEDIUM);
        keepRelative = supportRelative;
    }

    ///<summary>
    ///Apply rule
    ///</summary>
    ///@param value Property value
    ///@param ma Match result
    ///<returns>Result value</returns>
    ///@remark Performs special handling if it is of LengthValue type
    @Override
    final PropertyValue apply(PropertyValue value, MatchResult ma)
    {
        // Normalizing and resolving happen only for a single-term value; multi-term values go
        // straight to the base apply.
        if (value.getCount() == 1)
        {
            ItemSink nb = value.getFirstTerm();
            ItemSink old = nb;
            nb = normalizeSize(nb);
            // A new value is built only when normalizing changed the term, so an unchanged value
            // keeps its original object.
            if (!CollectionUtil.equalsSafe(nb, old))
                value = new PropertyValue(nb);

            LengthValue2 lv = CollectionUtil.asType(value.getFirstTerm(), LengthValue2.class);
            // Font-relative lengths are resolved to an absolute number against the font size of
            // the rules already matched.
            if (lv != null && lv.isFontRelative())
            {
                double res = CssValueUtils.computeLength(lv, ma.getOtherRules(), CssValueUtils.fontSizeOf(ma.getMatchedRules()));
                // -Double.MAX_VALUE marks a length that could not be computed; in that case the
                // normalized value is kept.
                if (!MathUtil.isSameDouble(res, -Double.MAX_VALUE))
                    value = new PropertyValue(CssValueParser.unitNumberTerm(res, 4));
            }
        }
        return super.apply(value, ma);
    }

    ///<summary>
    ///Tests nb matches rule
    ///</summary>
    ///@param nb nb to test
    ///<returns>true if matches</returns>
    @Override
    protected final boolean matches(ItemSink nb)
    {
        // Named and larger/smaller keywords are accepted without the sign check below.
        boolean pc = isNamedSize(nb) || isKeywordSize(nb);
        if (pc)
            return true;

        if (nb.getType() == 5 ||
                nb.matchesRelative(keepRelative))
            pc = true;

        // Percentages and relative items must be non-negative, e.g. -10% fails.
        return pc && nb.getNumericValue() >= 0;
    }
    private boolean keepRelative;

    //Normalizes the size
    //@param nb Number to normalize
    private static ItemSink normalizeSize(ItemSink nb)

    {
        ItemSink nv = nb;
        switch (nb.getType())
        {
            // A percentage becomes a unit-7 factor: 150% gives 1.5.
            case 5:
                PercentValue pv = (PercentValue) nb;
                double val = pv.getNumericValue() / 100d;
                nv = CssValueParser.unitNumberTerm(val, 7);
                break;
            // Named sizes map to fixed unit-4 numbers, e.g. medium gives 12 and xx-large gives 24.
            case 0:
                double size = -1;
                if (nb.matchesValue(ItemSink.XX_SMALL))
                    size = 7;
                else if (nb.matchesValue(ItemSink.X_SMALL))
                    size = 7.5;
                else if (nb.matchesValue(ItemSink.SMALL))
                    size = 10;
                else if (nb.matchesValue(ItemSink.MEDIUM))
                    size = 12;
                else if (nb.matchesValue(ItemSink.LARGE))
                    size = 13.5;
                else if (nb.matchesValue(ItemSink.X_LARGE))
                    size = 18;
                else if (nb.matchesValue(ItemSink.XX_LARGE))
                    size = 24;
                else if (nb.matchesValue(ItemSink.XXX_LARGE))
                    size = 36;
                else if (nb.matchesValue(ItemSink.LARGER)) //1.2 value
                    nv = CssValueParser.unitNumberTerm(1.2, 7);
                else if (nb.matchesValue(ItemSink.SMALLER)) //100/120 value
                    nv = CssValueParser.unitNumberTerm(0.8333333333333334, 7);
                // Only named sizes set size. Larger and smaller become unit-7 factors 1.2 and
                // 1/1.2 with size left at -1. Other type-0 items come back unchanged.
                if (size > 0)
                    nv = CssValueParser.unitNumberTerm(size, 4);
                break;
        }
        return nv;
    }

    //Checks if it named size
    //@param nb Number to check
    //<returns>True if it is named one</returns>
    private static boolean isNamedSize(ItemSink nb)
    {
        return nb.matchesValue(ItemSink.XX_SMALL) || nb.matchesValue(ItemSink.X_SMALL) ||
                nb.matchesValue(ItemSink.SMALL) || nb.matchesValue(ItemSink.MEDIUM) ||
                nb.matchesValue(ItemSink.XX_LARGE) || nb.matchesValue(ItemSink.X_LARGE) ||
                nb.matchesValue(ItemSink.LARGE) || nb.matchesValue(ItemSink.XXX_LARGE);
    }

    //Checks if it keyword size
    //@param nb Number to check
    //<returns>True if it is keyword one</returns>
    private static boolean isKeywordSize(ItemSink nb)
    {

        return nb.matchesValue(ItemSink.LARGER) || nb.matchesValue(ItemSink.SMALLER);
    }

}
