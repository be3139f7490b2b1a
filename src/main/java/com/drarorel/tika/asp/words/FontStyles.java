/*
 * Turns a Word font into CSS run properties in three steps. buildFontStyle maps the font's own
 * settings, addDefaults fills every property still missing from a shared base style, and
 * applyFlags forces chosen properties back to neutral values. The result is then merged into the
 * caller's style. The base style is built once in the static initializer, and addDefaults is the
 * only code here that iterates it.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;

/**
 * Builds CSS text styles from the font (run) properties of Word.
 */
final class FontStyles {

	/**
	 * Base values for every property that buildFontStyle may leave unset, filled in once by the
	 * static block below.
	 */
	private static StyleBlock m_defaultStyle;
	
	static 
	{
        StyleBlock baseStyle = new StyleBlock();
        baseStyle.setColor("color", Color2.BLACK);
        baseStyle.setKeyword("display", "inline");

        baseStyle.setFontFamily("Times New Roman");
        baseStyle.setLength("font-size", 10, 4);
        baseStyle.setKeyword("font-style", "normal");
        baseStyle.setKeyword("font-variant", "normal");
        baseStyle.setKeyword("font-weight", "normal");
        baseStyle.setKeyword("letter-spacing", "normal");
        baseStyle.setKeyword("text-transform", "none");
        baseStyle.setKeyword("vertical-align", "baseline");

        //no text decoration and no border
        baseStyle.setTextDecorations(new ValueList(CssValue.NONE));
        baseStyle.setBorder(CssValue.NONE, CssValue.MEDIUM, CssValue.CURRENT_COLOR);

        baseStyle.setKeyword("background-color", "transparent");

        m_defaultStyle = baseStyle;
    }

	/**
	 * Order matters: the defaults are added after the font's own values so that they only fill
	 * gaps, and the modifier flags run last so that they override both. The modifiers value is a
	 * bit set: 4 resets text decoration to none, 1 resets the border, and 2 makes the background
	 * transparent.
	 */
	static void applyFont(StyleBlock style, Font font, int codePage,
            int modifiers, FontFamilyResolver fontFamilies, ShadingStack shading,
            boolean useFontScheme) throws Exception {

		StyleBlock fontStyle;

        //build the base style from the font
        fontStyle = buildFontStyle(font, codePage, fontFamilies, shading,
            useFontScheme);
        
        //add the default values to the style
        addDefaults(fontStyle);
        
        //apply the requested modifications
        applyFlags(fontStyle, modifiers);
        
        //apply the updated style to the target
        style.merge(fontStyle);
    }

    private static StyleBlock buildFontStyle(Font font, int codePage,
            FontFamilyResolver fontFamilies, ShadingStack shading,
            boolean useFontScheme) throws Exception {
    	StyleBlock style = new StyleBlock();

        //family name
        style.setFontFamily(fontFamilies.getFontNames(font, codePage));

        //font size
        boolean isCmplx =
            font.getBidi() || font.getComplexScript();

        // Runs with the bidi or complex-script flag take their size, bold and italic from the Bi
        // getters, and all other runs use the plain ones.
        double size = isCmplx ? font.getSizeBi() : font.getSize();
        if (font.getVerticalAlignment() != 0) {
            // Any vertical alignment other than 0 scales the size by 0.75/1.125, which is two
            // thirds, so a size of 12 becomes 8.
            size *= 0.75d / 1.125d;
        }
        style.setLength("font-size", size, 4);

        //bold
        boolean bold = isCmplx ? font.getBoldBi() : font.getBold();
        // Outline, emboss and engrave also force bold, even when the bold flag is off.
        if (bold || font.getOutline() || font.getEmboss() || font.getEngrave()) {
            style.setKeyword("font-weight", "bold");
        }
        
        //italic
        boolean italic = isCmplx ? font.getItalicBi() : font.getItalic();
        if (italic) {
            style.setKeyword("font-style", "italic");
        }

        //small caps
        if (font.getSmallCaps()) {
            style.setKeyword("font-variant", "small-caps");
        }

        //caps
        if (font.getAllCaps()) {
            style.setKeyword("text-transform", "uppercase");
        }
        
        //strike-through
        ValueList decorations = new ValueList();
        // Single and double strike-through both map to the same line-through value.
        if (font.getStrikeThrough() || font.getDoubleStrikeThrough()) {
            decorations.add(CssValue.LINE_THROUGH);
        }
        
        //underline
        if (font.getUnderline() != 0) {
            // Any non-zero underline value becomes a plain underline.
            decorations.add(CssValue.UNDERLINE);
        }
        
        //default decoration is none
        if (decorations.getCount() == 0) {
            // None is added only when no decoration was added, so the list always has at least one
            // entry.
            decorations.add(CssValue.NONE);
        }
        
        style.setTextDecorations(decorations);

        //spacing
        if (font.getSpacing() != 0) {
            style.setLength("letter-spacing", font.getSpacing(),
                4);
        }

        //position
        if (font.getPosition() != 0) {
            // A non-zero position wins over subscript and superscript, and subscript wins when
            // both of those are set.
            style.setLength("vertical-align", font.getPosition(),
                4);
        }
        else if (font.getSubscript()) {
            style.setKeyword("vertical-align", "sub");
        }
        else if (font.getSuperscript()) {
            style.setKeyword("vertical-align", "super");
        }

        // The text color is set only when a shading stack is given; with null, the color later
        // comes from the default (black).
        if (shading != null) {
            Color2 color = shading.resolveColor(font.getColorValue());
            style.setColor("color", color);
        }

        if (font.getHidden()) {
            // Hidden text gets display none, which addDefaults then keeps instead of the default
            // inline.
            style.setKeyword("display", "none");
        }

        // A non-empty getHighlightColorValue() value becomes the background color, and the font shading is then not
        // applied.
        if (!font.getHighlightColorValue().isEmpty()) {
            style.setColor("background-color", font.getHighlightColorValue());
        }
        else {
            ShadingStyleWriter.write(font.getShading(), style);
        }

        // The same font border is passed for all four sides.
        BorderStyleUtils.applyBorders(style, font.getBorder(), font.getBorder(), font.getBorder(), font.getBorder(), false, false, useFontScheme);

        return style;
    }

    private static void addDefaults(StyleBlock style) {
    	// A default is copied only when the font style has no value under its name, so values
    	// taken from the font are never overwritten.
    	for (CssDeclaration prop : m_defaultStyle) 
    	{
            //only add a property if it hasn't already been set
            if (style.getPropertyValue(prop.getName()) == null) 
            {
                style.addProperty(prop);
            }
        }
    }

    private static void applyFlags(StyleBlock fontStyle, int modifiers) {
        //text decoration
        if ((modifiers & 4) != 0) {
            // Bit 4 replaces any strike-through or underline with none.
            fontStyle.setTextDecorations(new ValueList(CssValue.NONE));
        }

        //border
        if ((modifiers & 1) != 0) {
            // Bit 1 resets the border to none, medium and currentColor, the same values as the
            // default.
            fontStyle.setBorder(CssValue.NONE,
                CssValue.MEDIUM, CssValue.CURRENT_COLOR);
        }

        //background
        if ((modifiers & 2) != 0) {
            //replace any background color with 'transparent'
            fontStyle.remove("background-color");
            // Bit 2 replaces any highlight or shading background with transparent.
            fontStyle.setKeyword("background-color", "transparent");
        }
    }
    
}
