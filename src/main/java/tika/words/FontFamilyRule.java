/*
 * Matches and rebuilds font-family values using term types. Types 0 and 1 start an entry and type
 * 7 separates entries. A type-1 term must be followed by a separator, while type-0 terms may run
 * one after another. matchFamily counts how many terms from a start position fit that pattern.
 * collectFamilies joins each run of type-0 terms into one name and wraps the entries in a
 * FontFamilyList.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import gti.cn.tika.words.ref.RefInt;

/// <summary>
/// Rule for font families
/// </summary>

final class FontFamilyRule extends FamilyRule
{
    ///Creates font family rule
    ///@remark Terminator is ','
    FontFamilyRule()
    {
        super("font-family", true, null);
    }

    ///<summary>
    ///Matches the family segment
    ///</summary>
    ///@param terms set to find
    ///@param start Start position
    ///@param required IS required
    ///@param matchCount Returns match count
    ///<returns>Property values</returns>
    @Override
    final Segment2D matchFamily(RenderContext3 terms, int start, boolean required, RefInt matchCount)
    {
        boolean failed = false;
        boolean lastReached = false;
        // Starting as if a separator had just been seen means the first term must be type 0 or 1.
        int lastSymbolType = 7;
        matchCount.set(0);
        for (int i = start; i < terms.getCount() && !failed && !lastReached; i++)
        {
            ItemSink nb = terms.get(i);
            switch (lastSymbolType)
            {
                case 0:
                    if (nb.getType() == 0 || nb.getType() == 7)
                        matchCount.set(matchCount.get() + 1);
                    else failed = true;
                    break;

                case 1:
                    if (nb.getType() == 7)
                        matchCount.set(matchCount.get() + 1);
                    else failed = true;
                    break;

                case 7:
                    if (nb.getType() == 1 || nb.getType() == 0)
                        matchCount.set(matchCount.get() + 1);
                    else lastReached = true;
                    break;
            }
            lastSymbolType = nb.getType();
        }
        // A term other than 0 or 1 after a separator sets lastReached. A term that breaks the
        // pattern sets failed but keeps the count so far: for types 0,0,3 the count is 2 and a
        // value is built. No match, a trailing separator or lastReached each reset the count and
        // return null.
        if (matchCount.get() != 0 && !lastReached && lastSymbolType != 7)
            return createValue(terms.subList(start, matchCount.get()), required);
        else
        {
            matchCount.set(0);
            return null;
        }
    }

    ///<summary>
    ///Collect families
    ///</summary>
    ///@param valueList collect values
    ///<returns>Collected value</returns>
    @Override
    protected final PropertyValue collectFamilies(RenderContext3 valueList)
    {
        RenderContext3 resultList = new RenderContext3();
        boolean success = true;
        int lastSymbolType = 7;
        String nameStr = "";
        for (int i = 0; i < valueList.getCount() && success; i++)
        {
            ItemSink nb = valueList.get(i);
            switch (lastSymbolType)
            {
                case 0:
                    if (nb.getType() == 0)
                    {
                        // Adjacent type-0 terms are joined with single spaces, so Times, New and
                        // Roman become one name.
                        if (!MessageFormatter.equalsText(nameStr, ""))
                            nameStr = MessageFormatter.concat(nameStr, " ");

                        nameStr = MessageFormatter.concat(nameStr, (((ExpressionValue) nb).getValue()));
                    }
                    else if (nb.getType() == 7)
                    {
                        MessageFormatter.equalsText(nameStr, "");
                        // A finished name that contains a space becomes an identifier term, and a
                        // single word becomes a string term. The buffer is then cleared for the
                        // next entry.
                        resultList.add(nameStr.contains(" ") ? CssValueParser.identTerm(nameStr) : CssValueParser.stringTerm(nameStr));
                        nameStr = "";
                    }
                    else success = false;
                    break;

                case 1:
                    // After a type-1 term only a separator may follow.
                    success = (nb.getType() == 7);
                    break;

                case 7:
                    if (nb.getType() == 1)
                        resultList.add(nb);
                    else
                    if (nb.getType() == 0)
                        nameStr = ((ExpressionValue) nb).getValue();
                    else success = false;
                    break;
            }

            lastSymbolType = nb.getType();
        }
        // A name still open at the end, with no closing separator, goes through keywordOrString.
        // Any broken pattern makes the whole result null.
        if (success && !MessageFormatter.equalsText(nameStr, ""))
            resultList.add(CssValueParser.keywordOrString(nameStr));
        return success ? new FontFamilyList(resultList) : null;
    }
}
