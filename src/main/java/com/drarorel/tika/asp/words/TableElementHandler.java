/*
 * Maps presentational attributes of a table element onto style properties. applyRule seeds the
 * builder with defaultTableStyle and then layers align, rules, border, frame, cellpadding,
 * cellspacing, hspace, vspace, size, background and bordercolor in a fixed order, so a later step
 * that writes the same property replaces an earlier one. Keyword attributes resolve to positions
 * in tableAttributeValues, and the switch cases depend on that order. The kind value, fixed at
 * construction, only changes behaviour when it equals 2, adding resets in applyRule and
 * renderExtra.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class TableElementHandler extends PresentationalRule
{
    /**
     * Set by the caller; the value 2 makes both rule methods reset text and font properties to
     * INITIAL.
     */
    private int kind;

    TableElementHandler(int kind)
    {
        this.kind = kind;
    }

    @Override
    protected final void applyRule(StyledElement zio, PropertyMapBuilder sg)
    {
        // Seeds padding, display, spacing, collapse and gray border colors; every step below may
        // overwrite these.
        sg.replaceAll(defaultTableStyle);

        String value;

        // Indexes 0 to 2 are left, right and center; an absent attribute reads as the empty
        // string, which is not in the table, so nothing is set. Center gives auto side margins,
        // which a later hspace attribute replaces.
        switch (tableAttributeValues.indexOf(MessageFormatter.toLower(zio.getAttributeValue(
                        "align", ""))))
        {
            case 0:
                sg.replace(new StyleProperty("float", CssValue.LEFT));
                break;

            case 1:
                sg.replace(new StyleProperty("float", CssValue.RIGHT));
                break;

            case 2:
                sg.replace(new StyleProperty("margin-left", CssValue.AUTO));
                sg.replace(new StyleProperty("margin-right", CssValue.AUTO));
                break;
        }

        switch (tableAttributeValues.indexOf(MessageFormatter.toLower(zio.getAttributeValue(
                        "rules", ""))))
        {
            // Indexes 3 to 7 (none, groups, rows, cols, all) share one outcome: no outer border
            // styles, collapsed borders and black colors, whichever of these keywords is given.
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                sg.replace(new StyleProperty("border-top-style", CssValue.NONE));
                sg.replace(new StyleProperty("border-right-style", CssValue.NONE));
                sg.replace(new StyleProperty("border-bottom-style", CssValue.NONE));
                sg.replace(new StyleProperty("border-left-style", CssValue.NONE));

                sg.replace(new StyleProperty("border-collapse", CssValue.COLLAPSE));

                CssValue border;

                border = new ColorValue(Color2.BLACK);

                sg.replace(new StyleProperty("border-top-color", border));
                sg.replace(new StyleProperty("border-right-color", border));
                sg.replace(new StyleProperty("border-bottom-color", border));
                sg.replace(new StyleProperty("border-left-color", border));
                break;
        }

        // value is assigned inside the condition and stays null when the attribute is absent, so
        // the next block can test it again. A non-zero parse such as border="2" makes all four
        // sides solid; border="0" skips this but still sets widths below.
        if ((value = zio.getAttributeValue("border", null)) != null && CssValueParser.parseIntOrMinValue(value) != 0)
        {
            sg.replace(new StyleProperty("border-top-style", CssValue.SOLID));
            sg.replace(new StyleProperty("border-right-style", CssValue.SOLID));
            sg.replace(new StyleProperty("border-bottom-style", CssValue.SOLID));
            sg.replace(new StyleProperty("border-left-style", CssValue.SOLID));
        }

        if (value != null)
        {
            CssValue border;

            // When parseNumber yields null for the text, the width falls back to CssLength(1.0,
            // 6); all four sides share the same value object.
            if ((border = CssValueReader.parseNumber(value)) == null)
            {
                border = new CssLength(1.0, 6);
            }

            sg.replace(new StyleProperty("border-top-width", border));
            sg.replace(new StyleProperty("border-right-width", border));
            sg.replace(new StyleProperty("border-bottom-width", border));
            sg.replace(new StyleProperty("border-left-width", border));
        }

        // Runs after the border attribute, so a frame keyword decides the final side styles: void
        // hides all, above, below, lhs and rhs show one side, hsides shows top and bottom, vsides
        // right and left, and box or border all four.
        switch (tableAttributeValues.indexOf(MessageFormatter.toLower(zio.getAttributeValue(
                        "frame", ""))))
        {
            case 8:
                sg.replace(new StyleProperty("border-top-style", CssValue.NONE));
                sg.replace(new StyleProperty("border-right-style", CssValue.NONE));
                sg.replace(new StyleProperty("border-bottom-style", CssValue.NONE));
                sg.replace(new StyleProperty("border-left-style", CssValue.NONE));
                break;

            case 9:
                sg.replace(new StyleProperty("border-top-style", CssValue.SOLID));
                sg.replace(new StyleProperty("border-right-style", CssValue.NONE));
                sg.replace(new StyleProperty("border-bottom-style", CssValue.NONE));
                sg.replace(new StyleProperty("border-left-style", CssValue.NONE));
                break;

            case 10:
                sg.replace(new StyleProperty("border-top-style", CssValue.NONE));
                sg.replace(new StyleProperty("border-right-style", CssValue.NONE));
                sg.replace(new StyleProperty("border-bottom-style", CssValue.SOLID));
                sg.replace(new StyleProperty("border-left-style", CssValue.NONE));
                break;

            case 11:
                sg.replace(new StyleProperty("border-top-style", CssValue.SOLID));
                sg.replace(new StyleProperty("border-right-style", CssValue.NONE));
                sg.replace(new StyleProperty("border-bottom-style", CssValue.SOLID));
                sg.replace(new StyleProperty("border-left-style", CssValue.NONE));
                break;

            case 12:
                sg.replace(new StyleProperty("border-top-style", CssValue.NONE));
                sg.replace(new StyleProperty("border-right-style", CssValue.NONE));
                sg.replace(new StyleProperty("border-bottom-style", CssValue.NONE));
                sg.replace(new StyleProperty("border-left-style", CssValue.SOLID));
                break;

            case 13:
                sg.replace(new StyleProperty("border-top-style", CssValue.NONE));
                sg.replace(new StyleProperty("border-right-style", CssValue.SOLID));
                sg.replace(new StyleProperty("border-bottom-style", CssValue.NONE));
                sg.replace(new StyleProperty("border-left-style", CssValue.NONE));
                break;

            case 14:
                sg.replace(new StyleProperty("border-top-style", CssValue.NONE));
                sg.replace(new StyleProperty("border-right-style", CssValue.SOLID));
                sg.replace(new StyleProperty("border-bottom-style", CssValue.NONE));
                sg.replace(new StyleProperty("border-left-style", CssValue.SOLID));
                break;

            case 15:
            case 16:
                sg.replace(new StyleProperty("border-top-style", CssValue.SOLID));
                sg.replace(new StyleProperty("border-right-style", CssValue.SOLID));
                sg.replace(new StyleProperty("border-bottom-style", CssValue.SOLID));
                sg.replace(new StyleProperty("border-left-style", CssValue.SOLID));
                break;
        }

        // A second lookup of the same frame value: any recognized frame keyword, void included,
        // sets black on all sides, replacing the gray default; bordercolor further down can still
        // override it.
        switch (tableAttributeValues.indexOf(MessageFormatter.toLower(zio.getAttributeValue(
                        "frame", ""))))
        {
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                ColorValue bordercolor;

                bordercolor = new ColorValue(Color2.BLACK);

                sg.replace(new StyleProperty("border-top-color", bordercolor));
                sg.replace(new StyleProperty("border-right-color", bordercolor));
                sg.replace(new StyleProperty("border-bottom-color", bordercolor));
                sg.replace(new StyleProperty("border-left-color", bordercolor));
                break;
        }

        CssValue padding;

        // One parsed value is shared by all four padding sides, replacing the default
        // onePointLength padding.
        if ((padding = CssValueReader.parseNumber(zio.getAttributeValue("cellpadding", null))) != null)
        {
            sg.replace(new StyleProperty("padding-top", padding));
            sg.replace(new StyleProperty("padding-right", padding));
            sg.replace(new StyleProperty("padding-bottom", padding));
            sg.replace(new StyleProperty("padding-left", padding));
        }

        CssValue padding1;

        // Replaces the default border-spacing of CssLength(2.0, 6).
        if ((padding1 = CssValueReader.parseNumber(zio.getAttributeValue("cellspacing", null))) != null)
        {
            sg.replace(new StyleProperty("border-spacing", padding1));
        }

        CssValue padding2;

        // hspace and vspace go through parseInteger rather than parseNumber; hspace runs after the
        // align step, so it wins over center's auto margins.
        if ((padding2 = CssValueReader.parseInteger(zio.getAttributeValue("hspace", null))) != null)
        {
            sg.replace(new StyleProperty("margin-left", padding2));
            sg.replace(new StyleProperty("margin-right", padding2));
        }

        CssValue padding3;

        if ((padding3 = CssValueReader.parseInteger(zio.getAttributeValue("vspace", null))) != null)
        {
            sg.replace(new StyleProperty("margin-top", padding3));
            sg.replace(new StyleProperty("margin-bottom", padding3));
        }

        // Size and background handling run here, after the spacing attributes and before
        // bordercolor.
        applyHeight(zio, sg);
        applyWidth(zio, sg);
        applyBackground(zio, sg);

        CssValue padding5;

        // Runs last among the color steps, so a parsable bordercolor overrides both the gray
        // default and the black set by rules or frame.
        if ((padding5 = CssValueReader.parseColor(zio.getAttributeValue("bordercolor", null))) != null)
        {
            sg.replace(new StyleProperty("border-top-color", padding5));
            sg.replace(new StyleProperty("border-right-color", padding5));
            sg.replace(new StyleProperty("border-bottom-color", padding5));
            sg.replace(new StyleProperty("border-left-color", padding5));
        }

        // Only kind 2 gets these resets; other kinds leave line-height, white-space and text-align
        // as earlier steps set them.
        if (kind == 2)
        {
            sg.replace(new StyleProperty("line-height", CssValue.INITIAL));
            sg.replace(new StyleProperty("white-space", CssValue.INITIAL));
            sg.replace(new StyleProperty("text-align", CssValue.INITIAL));
        }
    }

    /**
     * Second hook with the same kind test, resetting font weight, style, variant and size for kind
     * 2 and doing nothing for other kinds.
     */
    @Override
    protected final void renderExtra(StyledElement zio, PropertyMapBuilder sg)
    {
        if (kind == 2)
        {
            sg.replace(new StyleProperty("font-weight", CssValue.INITIAL));
            sg.replace(new StyleProperty("font-style", CssValue.INITIAL));
            sg.replace(new StyleProperty("font-variant", CssValue.INITIAL));
            sg.replace(new StyleProperty("font-size", CssValue.INITIAL));
        }
    }

    /**
     * Static fields initialize in textual order, so this and defaultBorderColor must stay above
     * defaultTableStyle, which reads them while it is built.
     */
    private static CssValue onePointLength = CssValueReader.createNumber(
            1.0, 6);
    private static CssValue defaultBorderColor = new ColorValue(Color2.GRAY);
    /**
     * Template passed to replaceAll at the start of applyRule: onePointLength padding on all
     * sides, CssLength(2.0, 6) spacing with separate borders, and gray colors.
     */
    private static PropertySet defaultTableStyle =
            new PropertySet(new StyleProperty("padding-top", onePointLength),
            new StyleProperty("padding-right", onePointLength),
            new StyleProperty("padding-bottom", onePointLength),
            new StyleProperty("padding-left", onePointLength),
            new StyleProperty("display", CssValue.TABLE),
            new StyleProperty("border-spacing",
                    new CssLength(2.0, 6)),
            new StyleProperty("border-collapse", CssValue.SEPARATE),
            new StyleProperty("border-top-color", defaultBorderColor),
            new StyleProperty("border-right-color", defaultBorderColor),
            new StyleProperty("border-bottom-color", defaultBorderColor),
            new StyleProperty("border-left-color", defaultBorderColor));
    /**
     * Each keyword's position in this list is the number a switch tests: 0-2 for align, 3-7 for
     * rules, 8-16 for frame. Inserting or reordering a keyword shifts the indexes and breaks those
     * cases.
     */
    private static final KeywordTable tableAttributeValues = new KeywordTable("left",
            "right", "center", "none", "groups", "rows", "cols", "all", "void",
            "above", "below", "hsides", "lhs", "rhs", "vsides", "box",
            "border");

}
