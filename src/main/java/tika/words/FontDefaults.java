package tika.words;

import tika.words.internal.ColorValue;

/// <summary>
/// Rules for default font
/// </summary>

final class FontDefaults
{
    /**
     * Filled once in the static block. addMissingDefaults copies from it for every font applied.
     */
    private static PropertySet3 defaults;
    static
    {
        defaults = new PropertySet3();
        defaults.addColor("color", ColorValue.BLACK);
        defaults.addLiteral("display", "inline");
        defaults.setFontFamily("Times New Roman");
        defaults.addScaled("font-size", 10d, 4);
        defaults.addLiteral("font-style", "normal");
        defaults.addLiteral("font-variant", "normal");
        defaults.addLiteral("font-weight", "normal");
        defaults.addLiteral("letter-spacing", "normal");
        defaults.addLiteral("text-transform", "none");
        defaults.addLiteral("vertical-align", "baseline");
        defaults.setTextDecoration(new RenderContext3(ItemSink.NONE));
        defaults.setTranslate(ItemSink.NONE, ItemSink.MEDIUM, ItemSink.AUTO);
        defaults.addLiteral("background-color", "transparent");
    }

    ///Apply font style to style values
    ///@param style Style to set
    ///@param font Font for which style needs to be applied
    ///@param flags Apply builder flags
    ///@param mflags Flags to apply
    ///@param resolver Resolve fonts
    ///@param shading Resolve colors
    ///@param fallback Passed on to border rendering
    static void applyFont(PropertySet3 style, Font font, int flags, int mflags, FontFamilyResolver resolver, ShadingStack shading, boolean fallback) throws Exception
    {
        // Order: build from the font, fill gaps from the defaults, let the flags override, then
        // merge into the target.
        PropertySet3 eStyle = buildFontStyle(font, flags, resolver, shading, fallback);
        addMissingDefaults(eStyle);
        applyFlags(eStyle, mflags);
        style.merge(eStyle);
    }

    //Builds the font style
    //@param font Font info
    //@param flags Apply builder flags
    //@param resolver Font family resolver
    //@param shading Resolve colors
    //@param fallback Passed on to border rendering
    //<returns>New Font style</returns>
    private static PropertySet3 buildFontStyle(Font font, int flags, FontFamilyResolver resolver, ShadingStack shading, boolean fallback) throws Exception
    {
        PropertySet3 style = new PropertySet3();
        style.setFontFamily(resolver.getFontNames(font, flags));
        boolean bidi = false;
        // Bidi or complex-script runs take the Bi variants of size, bold and italic.
        if (font.getBidi() || font.getComplexScript())
            bidi = true;

        double fontSize = bidi ? font.getSizeBi() : font.getSize();
        // Any non-zero vertical alignment shrinks the size to two thirds, e.g. 12 becomes 8.
        if (font.getVerticalAlignment() != 0)
            fontSize *= 2d / 3d;

        style.addScaled("font-size", fontSize, 4);
        boolean bold = bidi ? font.getBoldBi() : font.getBold();
        // Outline, emboss and engrave are also rendered as bold.
        if (bold || font.getOutline() || font.getEmboss() || font.getEngrave())
            style.addLiteral("font-weight", "bold");

        boolean italic = bidi ? font.getItalicBi() : font.getItalic();
        if (italic)
            style.addLiteral("font-style", "italic");

        if (font.getSmallCaps())
            style.addLiteral("font-variant", "small-caps");

        if (font.getAllCaps())
            style.addLiteral("text-transform", "uppercase");

        RenderContext3 decorationValue = new RenderContext3();
        // Single and double strikethrough both map to line-through. Any non-zero underline kind
        // maps to underline.
        if (font.getStrikeThrough() || font.getDoubleStrikeThrough())
            decorationValue.add(ItemSink.LINE_THROUGH);

        if (font.getUnderline() != 0)
            decorationValue.add(ItemSink.UNDERLINE);

        // With no decoration, none is written explicitly.
        if (decorationValue.getCount() == 0)
            decorationValue.add(ItemSink.NONE);

        style.setTextDecoration(decorationValue);
        if (font.getSpacing() != 0)
            style.addScaled("letter-spacing", font.getSpacing(), 4);

        // A non-zero position wins over subscript, and subscript wins over superscript.
        if (font.getPosition() != 0)
            style.addScaled("vertical-align", font.getPosition(), 4);
        else

        if (font.getSubscript())
            style.addLiteral("vertical-align", "sub");
        else if (font.getSuperscript())
            style.addLiteral("vertical-align", "super");

        // Color is set only when a shading stack is given; otherwise black comes from the
        // defaults.
        if (shading != null)
			style.addColor("color", shading.resolveDefault(font.getColorValue()));
        if (font.getHidden())
            style.addLiteral("display", "none");

        // A highlight color takes precedence over the font shading for the background.
        if (!font.getHighlightColorValue().isEmpty())
            style.addColor("background-color", font.getHighlightColorValue());
        else NodeUtils.export(font.getShading(), style);
        BorderRenderer.renderBorderSides(font.getBorder(), style, fallback);
        return style;
    }

    //Add missing defaults
    //@param style Current values
    private static void addMissingDefaults(PropertySet3 style)
    {
        for (Segment2D sg : defaults)
        {
            // Only names the built style lacks are copied, so defaults never overwrite font
            // values.
            if (style.getValueBox(sg.getName()) == null)
                style.add(sg);
        }
    }

    //Apply flags
    //@param style Style to change
    //@param mflags Flags
    private static void applyFlags(PropertySet3 style, int mflags)
    {
        // Flag bits: 4 resets decoration to none, 1 resets the translate values, and 2 forces a
        // transparent background.
        if ((mflags & 4) != 0)
            style.setTextDecoration(new RenderContext3(ItemSink.NONE));

        if ((mflags & 1) != 0)
            style.setTranslate(ItemSink.NONE, ItemSink.MEDIUM, ItemSink.AUTO);

        if ((mflags & 2) != 0)
        {
            // Removed first, so only the transparent value remains.
            style.remove("background-color");
            style.addLiteral("background-color", "transparent");
        }
    }
}
