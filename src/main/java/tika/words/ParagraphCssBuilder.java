/*
 * Builds the CSS property set for one paragraph from its paragraph format. buildStyle first runs
 * createStyle, which writes margins, padding, text indent, alignment, page-break rules, widow
 * control, line height, borders, shading and writing mode. fillDefaults then adds each default
 * property that createStyle left unset. The defaults live in one static PropertySet3, built at
 * class load and used by every call. The edge argument controls how padding and borders are
 * handled: 0 renders the full border collection, while other values adjust padding and draw at
 * most the horizontal border.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.MathUtil2;
import tika.words.internal.MessageFormatter;

final class ParagraphCssBuilder
{
    private static PropertySet3 defaults;
    
    /**
     * fillDefaults copies these entries in wherever createStyle set nothing, so conditionally
     * written properties such as text-indent, widows and line-height still appear in the output.
     */
    static
    {
        defaults = new PropertySet3();

        defaults.addScaled("text-indent", 0.0, 4);  

        defaults.addLiteral("background-color", "transparent"); 
        defaults.addNumber("widows", 2.0d);
        defaults.addNumber("orphans", 2.0d);
        defaults.addLiteral("line-height", "normal");
        defaults.addLiteral("page-break-inside", "auto"); 
        defaults.addLiteral("page-break-after", "auto"); 
        defaults.addLiteral("page-break-before", "auto");
        defaults.addLiteral("text-align", "initial");
        defaults.addScaled("margin-top", 0.0, 4);
        defaults.addScaled("margin-right", 0.0, 4);
        defaults.addScaled("margin-bottom", 0.0, 4);
        defaults.addScaled("margin-left", 0.0, 4);
        defaults.addScaled("padding-top", 0.0, 4);
        defaults.addScaled("padding-right", 0.0, 4);
        defaults.addScaled("padding-bottom", 0.0, 4);
        defaults.addScaled("padding-left", 0.0, 4);
        defaults.setBackgroundImage(CssValue.DEFAULT_BACKGROUND_IMAGE, CssValue.DEFAULT_BACKGROUND_REPEAT, CssValue.DEFAULT_BACKGROUND_POSITION);  
    }

    static PropertySet3 buildStyle(Paragraph para, ParagraphFormat format, double inFontSize, int edge, boolean applyLeftIndent, boolean applyRightIndent, int guessedLevel, boolean collapseNestedBorders) throws Exception
    {
        PropertySet3 c = createStyle(para, format, inFontSize, edge, applyLeftIndent, applyRightIndent, guessedLevel, collapseNestedBorders);
        fillDefaults(c);
        return c;
    }

    static boolean sameStyleAsPrevious(Paragraph para)
    {
        // Applies only when the format asks for no space between same-style paragraphs; the
        // neighbor must then also be a Paragraph whose first paragraph style has the same name.
        if (para.getParagraphFormat().getNoSpaceBetweenParagraphsOfSameStyle() == false)
            return false;

        Paragraph prev = CollectionUtil.asType(para.getPreviousItem(), Paragraph.class);
        return prev != null && MessageFormatter.areEqual(para.getParagraphStyle(0).getName(), prev.getParagraphStyle(0).getName());
    }

    static boolean sameStyleAsNext(Paragraph para)
    {
        if (para.getParagraphFormat().getNoSpaceBetweenParagraphsOfSameStyle() == false)
            return false;

        Paragraph next = CollectionUtil.asType(para.getNextItem(), Paragraph.class);
        return next != null && MessageFormatter.areEqual(para.getParagraphStyle(0).getName(), next.getParagraphStyle(0).getName());
    }

    private static void applySpacing(Paragraph para, ParagraphFormat format, MarginShorthand marginStyle)
    {
    	ParagraphFormat paragraphformat = null;
        // A neighboring block counts only when its node type is 8, which the code casts to
        // Paragraph; its format is rebuilt from its own properties and the document's styles.
        Node prevNode = para.getPreviousBlock();
        if (prevNode != null && prevNode.getNodeType() == 8)
        {
            Paragraph paragraph = (Paragraph)prevNode;
            ParagraphProperties2 props = CssUtils.getParagraphProperties(paragraph);
            paragraphformat = new ParagraphFormat(props, paragraph.getDocument().getStyles());
        }
        
        ParagraphFormat paragraphformat1 = null;
        Node nextNode = para.getNextBlock();
        if (nextNode != null && nextNode.getNodeType() == 8)
        {
            Paragraph paragraph = (Paragraph)nextNode;
            ParagraphProperties2 props = CssUtils.getParagraphProperties(paragraph);
            paragraphformat1 = new ParagraphFormat(props, paragraph.getDocument().getStyles());
        }

        boolean topFlag = true;
        boolean bottomFlag = true;
        Document doc = (Document)para.getDocument();
        // There are two models. Without the compatibility option, auto spacing becomes a fixed 14,
        // suppressed at the document start, at cell edges and between list items. With it, each
        // margin is the paragraph's own spacing plus the neighbor's adjoining spacing.
        boolean compat = doc.getCompatibilityOptions().getDoNotUseHTMLParagraphAutoSpacing();
        if (!compat)
        {
            // Top auto spacing is dropped for the first paragraph of the first section's body and
            // for the first paragraph of an enclosing cell (ancestor type 7); bottom auto spacing
            // is dropped for a cell's last paragraph.
            if (para == doc.getFirstSection().getBody().getFirstParagraph())
                topFlag = false;

            Cell cell = (Cell)para.getAncestor(7);
            if (cell != null && para == cell.getFirstParagraph())
                topFlag = false;

            if (cell != null && para == cell.getLastParagraph())
                bottomFlag = false;

            if (paragraphformat != null && paragraphformat.isListItem() && format.isListItem())
                topFlag = false;

            if (paragraphformat1 != null && paragraphformat1.isListItem() && format.isListItem())
                bottomFlag = false;

            // Non-auto spacing always uses the explicit value; auto spacing gives 14, or 0 when
            // its flag was cleared.
            if (format.getSpaceBeforeAuto() && topFlag)
                marginStyle.setTop(14D);
            else if (!format.getSpaceBeforeAuto())
                marginStyle.setTop(format.getSpaceBefore());
            else
                marginStyle.setTop(0.0D);
            if (format.getSpaceAfterAuto() && bottomFlag)
                marginStyle.setBottom(14D);
            else if (format.getSpaceAfterAuto())
                marginStyle.setBottom(0.0D);
            else
                marginStyle.setBottom(format.getSpaceAfter());
        }
        else
        {
        	// Example: space before of 6, following a paragraph with space after of 12, gives a
        	// top margin of 18.
        	marginStyle.setTop(format.getSpaceBefore());
            if (paragraphformat != null)
            	marginStyle.setTop(marginStyle.getTop() + paragraphformat.getSpaceAfter());
            marginStyle.setBottom(format.getSpaceAfter());
            if (paragraphformat1 != null)
            	marginStyle.setBottom(marginStyle.getBottom() + paragraphformat1.getSpaceBefore());
        }
    }

    private static PropertySet3 createStyle(Paragraph para, ParagraphFormat format, double inFontSize, int edge, boolean applyLeftIndent, boolean applyRightIndent, int guessedLevel, boolean collapseNestedBorders) throws Exception
    {
        PropertySet3 c = new PropertySet3();
        // The arguments shift against applyMargins' parameter names: edge != 0 arrives as
        // applyLeftIndent, applyLeftIndent as applyRightIndent, and applyRightIndent as
        // alignRight.
        applyMargins(para, format, edge != 0, applyLeftIndent, applyRightIndent, guessedLevel, c);
        applyBorders(format, edge, applyLeftIndent, applyRightIndent, guessedLevel, c);

        ListLabelInfo li = ListLabelInfo.forParagraph(para);
        // text-indent comes from the list label info and is written only when nonzero; otherwise
        // fillDefaults supplies 0 later.
        double firstLineIndent = li.getFirstLineIndent();
        if (!MathUtil.isZero(firstLineIndent)){ 
            c.addScaled("text-indent", firstLineIndent, 4);
        }
        int oldalign = format.getAlignment();
        // text-align is omitted when the flipped value equals the natural start for the direction.
        // Example: bidi with alignment 0 flips to 2, which equals alignmentForBidi(true), so
        // nothing is written; non-bidi alignment 1 stays 1 and differs from 0, so it is written.
        int newalign = flipAlignment(oldalign, format.getBidi());
        if (newalign != alignmentForBidi(format.getBidi())){
            c.addLiteral("text-align", CssUtils.alignmentToCss(newalign));
        }
        if (format.getKeepTogether())
            c.addLiteral("page-break-inside", "avoid");

        if (format.getKeepWithNext())
            c.addLiteral("page-break-after", "avoid");

        if (format.getPageBreakBefore())
            c.addLiteral("page-break-before", "always");

        // With widow control off, both widows and orphans are written as 0; with it on, the
        // defaults of 2 are filled in.
        if (!format.getWidowControl())
        {
            c.addNumber("widows", 0.0D);
            c.addNumber("orphans", 0.0D);
        }
        double val = 0.0D;
        switch (format.getLineSpacingRule())
        {
        case 0: // '\0'
            // Rule 0 never lets the line height drop below the font size; for example, spacing 10
            // with font size 12 gives 12. Rule 1 uses the spacing as it is.
            c.addScaled("line-height", Math.max(format.getLineSpacing(), inFontSize), 4);
            break;

        case 1: // '\001'
            c.addScaled("line-height", format.getLineSpacing(), 4);
            break;

        case 2: // '\002'
            // multiple spacing, expressed as a percentage of a 12pt line
            val = MathUtil2.round((format.getLineSpacing() / 12D) * 100D);
            // Example: spacing 18 gives 150. Spacing of exactly 12 gives 100, which is left out so
            // the default applies, but font-size is still written.
            if (val != 100D)
                c.addLength("line-height", val);
            c.addScaled("font-size", inFontSize, 4);
            break;

        default:
            // Any rule outside 0 to 2 aborts building the style.
            throw new IllegalStateException("Unknown line spacing rule.");
        }
        
        BorderCollection b = format.getBorders();
        // Edge 0 renders the whole collection; any other edge except 3 draws only a visible
        // horizontal border, at position 0.
        if (edge == 0)
            BorderRenderer.renderCollection(c, b, false, false, collapseNestedBorders);
        else if (format.getBorders().getHorizontal().isVisible() && edge != 3)
            BorderRenderer.renderBorder(c, format.getBorders().getHorizontal(), 0, false, false, collapseNestedBorders);
        NodeUtils.applyShading(format.getShading(), c);
        String s = ParagraphCssUtils.writingModeForCode(format.getFrameAnchor());
        // writing-mode is written only when it differs from lr-tb.
        if (!"lr-tb".equals(s))
            c.addLiteral("writing-mode", s);
        
        return c;
    }

    private static void fillDefaults(PropertySet3 c)
    {
        // Existing values set by createStyle are never overwritten, because a default is added
        // only when its name has no value box yet.
        for (Declaration decl : defaults)
        {
            String name = decl.getName();
            if (c.getValueBox(name) == null)
                c.addValue(name, defaults.getValueBox(name));
        }
    }

    private static void applyMargins(Paragraph para, ParagraphFormat format, boolean applyLeftIndent, boolean applyRightIndent, boolean alignRight, int guessedLevel, PropertySet3 c) throws Exception
    {
        MarginShorthand style = new MarginShorthand();
        ListLabelInfo li = ListLabelInfo.forParagraph(para);
        if (applyLeftIndent)
        {
            style.setLeft(0.0D);
            // With applyLeftIndent, the left margin only absorbs a hanging first line and right is
            // 0. A first-line indent of -18 gives left 18; a non-negative indent gives 0.
            if (li.getFirstLineIndent() < 0.0D)
                style.setLeft(-li.getFirstLineIndent());
            style.setRight(0.0D);
        }
        else
        {
            style.setLeft(li.getLeftIndent());
            style.setRight(li.getRightIndent());
            // Each margin shrinks by its border's distance from text plus its width. Under bidi,
            // the right border pairs with the left margin. Example: indent 36, distance 4 and
            // width 1 give 31.
            Border bLeft = format.getBidi() ? format.getBorders().getRight() : format.getBorders().getLeft();
            style.setLeft(style.getLeft() - (bLeft.getDistanceFromText() + BorderRenderer.getBorderWidth(bLeft)));
            Border bRight = format.getBidi() ? format.getBorders().getLeft() : format.getBorders().getRight();
            style.setRight(style.getRight() - (bRight.getDistanceFromText() + BorderRenderer.getBorderWidth(bRight)));
        }
        applySpacing(para, format, style);
        // These zeroings run after applySpacing, so they override the spacing it computed.
        if (applyRightIndent || applyLeftIndent)
            style.setTop(0.0D);
        if (alignRight || applyLeftIndent)
            style.setBottom(0.0D);
        // adjustTop returns the style to use, so its result must be reassigned before the four
        // margins are written.
        style = style.adjustTop(guessedLevel, format.getBidi());
        c.addScaled("margin-top", style.getTop(), 4);
        c.addScaled("margin-right", style.getRight(), 4);
        c.addScaled("margin-bottom", style.getBottom(), 4);
        c.addScaled("margin-left", style.getLeft(), 4);
    }

    private static void applyBorders(ParagraphFormat format, int edge, boolean applyLeftIndent, boolean applyRightIndent, int guessedLevel, PropertySet3 c) throws Exception
    {
    	PaddingStyle ps = new PaddingStyle();
        double extraLeft = 0.0D;
        // Padding starts from the per-level, direction-aware base. Left and right then add their
        // own border's distance from text, with no bidi swap, unlike the margins.
        PaddingStyle style = ps.getAt(guessedLevel, format.getBidi());
        extraLeft += format.getBorders().getLeft().getDistanceFromText();
        style.setLeft(style.getLeft() + extraLeft);
        extraLeft = 0.0D;
        extraLeft += format.getBorders().getRight().getDistanceFromText();
        style.setRight(style.getRight() + extraLeft);
        
        // Edge 0 adds the top and bottom border distances unless applyLeftIndent or
        // applyRightIndent is set, respectively. Edge 1 always adds the top distance. Edges 1 and
        // 2 add space after to the bottom unless applyRightIndent is set, and add the top distance
        // when a horizontal border is visible. Edge 3 adds the bottom distance, plus the top
        // distance when a horizontal border is visible.
        switch (edge)
        {
        case 0: // '\0'
            if (!applyLeftIndent)
                style.setTop(style.getTop() + format.getBorders().getTop().getDistanceFromText());
            if (!applyRightIndent)
                style.setBottom(style.getBottom() + format.getBorders().getBottom().getDistanceFromText());
            break;

        case 1: // '\001'
            style.setTop(style.getTop() + format.getBorders().getTop().getDistanceFromText());
            if (format.getBorders().getHorizontal().isVisible())
                style.setBottom(style.getBottom() + format.getBorders().getTop().getDistanceFromText());
            if (!applyRightIndent)
                style.setBottom(style.getBottom() + format.getSpaceAfter());
            break;

        case 2: // '\002'
            if (!applyRightIndent)
                style.setBottom(style.getBottom() + format.getSpaceAfter());
            if (format.getBorders().getHorizontal().isVisible())
            {
                style.setTop(style.getTop() + format.getBorders().getTop().getDistanceFromText());
                style.setBottom(style.getBottom() + format.getBorders().getTop().getDistanceFromText());
            }
            break;

        case 3: // '\003'
            if (format.getBorders().getHorizontal().isVisible())
                style.setTop(style.getTop() + format.getBorders().getTop().getDistanceFromText());
            style.setBottom(style.getBottom() + format.getBorders().getBottom().getDistanceFromText());
            break;
        }
        style.setTopSpecified(true);
        style.setRightSpecified(true);
        style.setBottomSpecified(true);
        style.setLeftSpecified(true);
        style.writeTo(c);
    }

    /**
     * Under bidi, alignments 0 and 2 swap and any other value passes through; without bidi nothing
     * changes.
     */
    private static int flipAlignment(int orig, boolean bidi)
    {
        if (!bidi)
            return orig;
        switch (orig)
        {
        case 0: // '\0'
            return 2;

        case 2: // '\002'
            return 0;
        }
        return orig;
    }

    private static int alignmentForBidi(boolean bidi)
    {
        return !bidi ? 0 : 2;
    }
}
