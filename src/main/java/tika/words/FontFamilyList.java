/*
 * Holds font family terms and writes them out separated by commas.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

/// <summary>
/// List of font names
/// </summary>

final class FontFamilyList extends PropertyValue
{

    FontFamilyList(ItemSink value)
    {
        super(value);
    }

    FontFamilyList(RenderContext3 nbs)
    {
        super(nbs);
    }

    @Override
    protected final void appendTerms(StringBuilder str)
    {
        for (int i = 0; i < getCount(); i++)
        {
            // The separator goes before every term but the first, so a single family prints with
            // no comma.
            if (i != 0)
                CollectionUtil.append(str, ", ");
            ItemSink nb = get(i);
            nb.appendTo(str);
        }
    }
}
