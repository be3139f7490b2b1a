package tika.words;

import tika.words.internal.CollectionUtil;

/// <summary>
/// Font shorthand
/// </summary>
/// [font-style] [font-variant] [font-weight] font-size [/line-height] font-family

final class FontShorthand extends PropertyValue
{
    ///Creates font shorthand
    ///@param fstyle font-style value
    ///@param fvariant font-variant value
    ///@param fweight font-weight value
    ///@param fsize font-size value
    ///@param lineH line-height value
    ///@param family font-family value
    FontShorthand(ItemSink fstyle, ItemSink fvariant, ItemSink fweight, ItemSink fsize, ItemSink lineH, ItemSink family)
    {
        // The base term list is built first. The fields keep each part separately for appendTerms.
        super(buildList(fstyle, fvariant, fweight, fsize, lineH, family));
        fontStyle = fstyle;
        fontVariant = fvariant;
        fontWeight = fweight;
        fontSize = fsize;
        lineHeight = lineH;
        fontFamily = family;
    }
    private ItemSink fontStyle;
    private ItemSink fontVariant;
    private ItemSink fontWeight;
    private ItemSink fontSize;
    private ItemSink lineHeight;
    private ItemSink fontFamily;

    ///Creates font shorthand
    ///@param fsize font-size value
    ///@param family font-family value
    FontShorthand(ItemSink fsize, ItemSink family)
    {
        // In the size-and-family form, style, variant, weight and line height stay null and are
        // left out of the output.
        this(null, null, null, fsize, null, family);
    }

    //Append Terms
    //@param sb StringBuilder
    @Override
    protected final void appendTerms(StringBuilder sb)
    {
        // isFilled records whether a space is needed before the next part.
        boolean isFilled = false;
        if (fontStyle != null)
        {
            fontStyle.appendTo(sb);
            isFilled = true;
        }

        if (fontVariant != null)
        {
            if (isFilled)
                CollectionUtil.append(sb, " ");

            fontVariant.appendTo(sb);
            isFilled = true;
        }

        if (fontWeight != null)
        {
            if (isFilled)
                CollectionUtil.append(sb, " ");

            fontWeight.appendTo(sb);
            isFilled = true;
        }

        // Size and family are written unconditionally, so both must be non-null; the other parts
        // are optional.
        if (isFilled)
            CollectionUtil.append(sb, " ");

        fontSize.appendTo(sb);

        // Line height is joined to the size with a slash and no spaces, giving the shape "style
        // variant weight size/line family".
        if (lineHeight != null)
        {
            CollectionUtil.append(sb, "/");
            lineHeight.appendTo(sb);
        }

        CollectionUtil.append(sb, " ");
        fontFamily.appendTo(sb);
    }

    //Builds the term list
    private static RenderContext3 buildList(ItemSink fstyle, ItemSink fvariant, ItemSink fweight, ItemSink fsize, ItemSink lineH, ItemSink family)
    {
        RenderContext3 list = new RenderContext3();
        if (fstyle != null)
            list.add(fstyle);

        if (fvariant != null)
            list.add(fvariant);

        if (fweight != null)
            list.add(fweight);

        // Null parts are skipped, so the list holds between 2 and 6 items.
        list.add(fsize);
        if (lineH != null)
            list.add(lineH);

        list.add(family);
        return list;
    }
}
