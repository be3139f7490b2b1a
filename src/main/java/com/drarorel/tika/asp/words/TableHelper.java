package com.drarorel.tika.asp.words;


import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.ObjectStack;

// / <summary>
// / Helper class for <see cref="Table" /> and its children which does some routine work for them.
// / </summary>
class TableHelper
{
    /// <summary>
    /// Applies the document's theme to its styles.
    /// </summary>
    static void applyThemeToDocument(Document doc)
    {
        // Does nothing when the document has no styles or no theme.
        applyThemeToStyles(doc.getStyles(), doc.getThemeOrNull());
    }

    static void applyThemeToStyle(Style style, Theme theme)
    { 
        // Only table styles have conditional styles. Border colors are resolved for every style.
        TableStyle tableStyle = NodeUtils.safeCast(style, TableStyle.class);

        if (tableStyle != null)
            applyThemeToConditionalStyles(tableStyle.getConditionalStyles().getAllStyles(), theme);

        applyThemeToBorders(style.getParagraphProps(), theme);
    }

    /// <summary>
    /// Applies the theme to every style in the collection.
    /// </summary>
    private static void applyThemeToStyles(StyleCollection styles, Theme theme)
    {
        if (styles == null || theme == null)
            return;

        for (Style style : styles)
            applyThemeToStyle(style, theme);
    }

    /// <summary>
    /// Updates themed colors in the row that uses this theme.
    /// </summary>
    /// <param name="row">The row to be processed.</param>
    static void applyThemeToRow(Row row)
    {
        Theme theme = row.getDocument().getThemeOrNull();

        if (theme == null)
            return;

        PropertyCollection props = row.getRowProperties();

        // Fix the shading.
        if (props.containsKey(4330))
            applyThemeToShading(props.getShading(), theme);

        // Fix the border colors.
        for (int attr : PropertyCollection.possibleBorderKeys.getValueList())
        {
            // Unset borders come back null and are ignored by applyThemeToBorder.
            Border border = (Border)props.get(attr);
            applyThemeToBorder(border, theme);
        }
    }

    /// <summary>
    /// Updates themed colors in the cell that uses this theme.
    /// </summary>
    /// <param name="cell">The cell to be processed.</param>
    static void applyThemeToCell(Cell cell)
    {
        Theme theme = cell.getDocument().getThemeOrNull();

        if (theme == null)
            return;

        CellProperties cf = cell.getCellAttributes();

        // Fix the shading.
        if (cf.containsKey(3170))
            applyThemeToShading(cf.getShading(), theme);

        // Fix borders of the cell.
        for (int borderIndex : CellProperties.borderKeys)
        {
            Border border = (Border)cf.get(borderIndex);
            applyThemeToBorder(border, theme);
        }
    }

    static void applyThemeToProperties(RunAttrCollection charProperties, Theme theme)
    {
        // Without a theme color attribute, the explicit color is kept.
        Object themeColorValue = charProperties.get(500);

        if (themeColorValue == null)
            return;

        // Tint (520) then shade (510), as the shading and border calls pass them.
        Color2 themeColor = com.drarorel.tika.asp.words.NodeUtils.resolveThemeColor(themeColorValue, charProperties.get(520), charProperties.get(510), theme);

        // Only replace the color when it differs noticeably from the current one.
        if (themeColor != null && !themeColor.isEmpty())
        {
            // Replaced only if some channel differs by more than 3. (100,100,100) against
            // (103,101,100) keeps the old color; 104 in red replaces it.
            if (colorDistance(charProperties.getColor(), themeColor) > 0x3)
            {
                charProperties.setColor(themeColor);
            }
        }
    }

    /// <summary>
    /// Updated theme colors in the shading.
    /// </summary>
    private static void applyThemeToShading(Shading shading, Theme theme)
    {
        Color2 backgroundColor = com.drarorel.tika.asp.words.NodeUtils.resolveThemeColor(shading.getBackgroundThemeColor(), shading.getBackgroundThemeShade(), shading.getBackgroundThemeTint(), theme);
        // A null result leaves the existing color unchanged.
        if (backgroundColor != null)
            shading.setBackgroundPatternColorData(backgroundColor);

        Color2 foregroundColor = com.drarorel.tika.asp.words.NodeUtils.resolveThemeColor(shading.getForegroundThemeColor(), shading.getForegroundThemeShade(), shading.getForegroundThemeTint(), theme);
        if (foregroundColor != null)
            shading.setForegroundPatternColorData(foregroundColor);
    }

    /// <summary>
    /// Updates the themed color of the border.
    /// </summary>
    private static void applyThemeToBorder(Border border, Theme theme)
    {
        // Fix the theme colors.
        if (theme == null || border == null)
            return;

        Color2 borderColor = com.drarorel.tika.asp.words.NodeUtils.resolveThemeColor(border.getArtId(), border.getArtFontName(), border.getArtFileName(), theme);
        if (borderColor != null)
            border.setColorValue(borderColor);
    }

    /// <summary>
    /// Updates themed shading colors in the conditional styles.
    /// </summary>
    private static void applyThemeToConditionalStyles(Iterable<ConditionalStyle> conditionalStyles, Theme theme)
    {
        for (ConditionalStyle condStyle : conditionalStyles)
        {
            // Null conditional styles and styles without shading are skipped.
            if (condStyle != null && condStyle.hasBorderAttrs() && condStyle.getBorderAttrs().getShading() != null)
                applyThemeToShading(condStyle.getBorderAttrs().getShading(), theme);
        }
    }

    /// <summary>
    /// Updates themed border colors in the paragraph properties.
    /// </summary>
    private static void applyThemeToBorders(ParagraphAttrCollection props, Theme theme)
    {
        for (int attrId : ParagraphAttrCollection.attrIndexMap.values())
        {
            Border border = (Border)props.get(attrId);
            applyThemeToBorder(border, theme);
        }
    }

    /// <summary>
    /// Computes largest difference between corresponding RGB byte components.
    /// </summary>
    private static int colorDistance(Color2 color1, Color2 color2)
    {
        // Largest per-channel difference. (10,20,30) against (13,25,30) gives 5.
        int aDist = Math.abs(color1.getRed() - color2.getRed());
        int bDist = Math.abs(color1.getGreen() - color2.getGreen());
        int cDist = Math.abs(color1.getBlue() - color2.getBlue());
        return Math.max(Math.max(aDist, bDist), cDist);
    }

    // / <summary>
    // / Pushes a context inherited by tables onto the inner stack.
    // / </summary>
    void pushContext(LayoutBox box)
    {
        if (box == null)
            return;

        // Get the background color if it is specified directly.
        PropertyValue background = NodeUtils.safeCast(box.getStyle().get("background-color"), PropertyValue.class);

        // A transparent background counts as none, so it does not replace the inherited one.
        if (background != null && background.getValue().matchesSingle(CssValue.TRANSPARENT))
            background = null;

        // html and body never contribute their background as a left or right edge.
        boolean isRoot = "html".equals(box.element.getLanguage()) || "body".equals(box.element.getLanguage());
        PropertyValue left = currentContext().getLeft();
        PropertyValue right = currentContext().getRight();

        if (!isRoot && background != null)
        {
            // A box starting a block resets both edges. Otherwise only the right edge changes and
            // the left is inherited.
            if (box.block)
            {
                // Assign as far as containing box starts in the next or current block.
                left = background;
                right = null;
            }
            else
            {
                // Assign as a right one as far as layout box finishes in the next block.
                right = background;
            }
        }

        // The new node keeps the current context as its parent, forming the chain.
        ChainNode context = new ChainNode(left, right, isRoot, currentContext(), isBodyLike(box));
        contextStack.push(context);

    }

    // / <summary>
    // / Pops a context from the inner stack.
    // / </summary>
    void popContext()
    {
        // Popping an empty stack is a no-op, so an extra pop does not throw.
        if (contextStack.size() == 0)
            return;

        contextStack.pop();
    }

    /**
     * Indicates whether the layout box is body or may be its substitute.
     */
    private static boolean isBodyLike(LayoutBox box)
    {
        return "body".equals(box.element.getLanguage()) || box.level == 5
            || box.level == 13;
    }

    // / <summary>
    // / Returns current chain node.
    // / </summary>
    ChainNode currentContext()
    {
        // An empty stack or a closed top gives a new root node each call; it is never pushed.
        if (contextStack.size() == 0 || contextStack.peek().isClosed())
            return new ChainNode(null, null, true, null, true);

        return contextStack.peek();
    }

    // / <summary>
    // / A chain of inherited background colors.
    // / </summary>
    private ObjectStack<ChainNode> contextStack = new ObjectStack<ChainNode>();
}
