package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.KeywordTable;
import tika.words.internal.MathUtil;
import tika.words.internal.MathUtil2;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

import java.util.HashMap;

/**
 * Produces a human-readable description of the formatting held in a
 * revision's properties: style, character, paragraph and page layout parts.
 */
final class FormatDescriber
{
    /**
     * Maps exact RGB values to display names. describeColor looks up a non-theme colour here by
     * its ColorValue key and falls back to a "Custom Color(RGB(r,g,b))" string when no name is
     * found.
     */
    private static HashMap<ColorValue, String> colorNames = new HashMap<ColorValue, String>();
    static
    {
        CollectionUtil.put(colorNames, ColorValue.fromRgb(192, 0, 0), "Dark Red");
        CollectionUtil.put(colorNames, ColorValue.fromRgb(255, 255, 0), "Yellow");
        CollectionUtil.put(colorNames, ColorValue.fromRgb(255, 0, 0), "Red");
        CollectionUtil.put(colorNames, ColorValue.fromRgb(0, 176, 80), "Green");
        CollectionUtil.put(colorNames, ColorValue.fromRgb(146, 208, 80), "Light Green");
        CollectionUtil.put(colorNames, ColorValue.fromRgb(112, 48, 160), "Purple");
        CollectionUtil.put(colorNames, ColorValue.fromRgb(0, 32, 96), "Dark Blue");
        CollectionUtil.put(colorNames, ColorValue.fromRgb(0, 112, 192), "Blue");
        CollectionUtil.put(colorNames, ColorValue.fromRgb(255, 192, 0), "Orange");
        CollectionUtil.put(colorNames, ColorValue.fromRgb(0, 0, 0), "Black");
    }
    /**
     * The order of these keywords is significant: describeColor switches on the index returned
     * here, so 0 gives "Accent 1" and 9 gives "Background 2". Inserting or reordering entries
     * would shift every label after the change.
     */
    static private final KeywordTable themeColorNames = new KeywordTable("accent1", "accent2", "accent3", "accent4", "accent5", "accent6", "text1", "text2", "background1", "background2");

    /**
     * Builds one comma-separated summary from the revision's properties. The style name comes
     * first, and only when key 1000 is present; its int value is used as the style id. Character,
     * paragraph and page-layout text follow in that order. Since appendPart drops empty parts, a
     * section with nothing set adds no stray comma.
     */
    static String describe(RevisionInfo revision, DocumentBase document)
    {
        StringBuilder result = new StringBuilder();
        WordAttrCollection props = revision.getRevisionProps();
        if (props.hasAttr(1000))
        {
            // The second argument to getByStyleId is passed as false, and the name of the style it
            // returns is appended directly.
            appendPart(result, document.getStyles().getByStyleId((int) props.get(1000), false).getName());
        }
        appendPart(result, describeCharacter(props, document));
        appendPart(result, describeParagraph(props, document));
        appendPart(result, describePageLayout(props));
        return result.toString();
    }

    /**
     * Collects run formatting into one list. The builder `style` is used for two font groups in
     * turn: first the regular font (keys 230, 190, 60, 70), then the complex-script font (keys
     * 270, 350, 250, 260). Each group is wrapped as "Font: ..." or "Complex Script Font: ..." only
     * when it gathered at least one part.
     */
    private static String describeCharacter(FillSource props, DocumentBase document)
    {
        StringBuilder runProps = new StringBuilder();
        StringBuilder style = new StringBuilder();
        if (props.hasAttr(230))
        {
            // The font entry is a PropertyKeys whose display name is resolved against the
            // document's theme.
            PropertyKeys palt = (PropertyKeys) props.get(230);
            String name = PropertyKeys.resolveName(palt, document.fetchTheme());
            if (palt.isThemeFont())
            {
                // Only the byte selected by the mask 0xFF0000 decides the label. Exactly 0x10000
                // gives "+Headings (name)"; any other value, for example 0x20000, gives "+Body
                // (name)".
                name = MessageFormatter.format((palt.getThemeFont() & 0xFF0000) == 0x10000 ? "+Headings ({0})" : "+Body ({0})", name);
            }
            // When key 270 is also present, the regular font is prefixed "(Default)". Key 270 is
            // read again further down as the complex-script font.
            if (props.hasAttr(270))
            {
                name = MessageFormatter.format("(Default) {0}", name);
            }
            appendPart(style, name);
        }
        if (props.hasAttr(190))
        {
            // The stored size is halved with integer division, so 24 yields "12 pt" and 25 also
            // yields "12 pt".
            appendPart(style, MessageFormatter.format("{0} pt", (Integer) props.get(190) / 2));
        }
        // appendFlag emits "Bold" or "Not Bold" depending on the stored toggle, and nothing when
        // the key has no value.
        appendFlag(style, props, 60, "Bold");
        appendFlag(style, props, 70, "Italic");
        if (style.length() > 0)
        {
            appendPart(runProps, MessageFormatter.format("Font: {0}", style));
        }

        if (props.hasAttr(140))
        {
            appendPart(runProps, underlineStyleName((int) props.get(140)));
        }
        if (props.hasAttr(450))
        {
            // Each colour key is paired with a second key that describeColor treats as a theme
            // colour name. When that name is present, it takes precedence over the RGB value.
            appendPart(runProps, MessageFormatter.format("Underline color: {0}", describeColor(props.get(450), props.get(521))));
        }
        if (props.hasAttr(160))
        {
            appendPart(runProps, MessageFormatter.format("Font color: {0}", describeColor(props.get(160), props.get(500))));
        }
        // Clears the builder so the complex-script group starts empty; without this the regular
        // font parts would be repeated under "Complex Script Font".
        style.setLength(0);
        if (props.hasAttr(270))
        {
            PropertyKeys fetl = (PropertyKeys) props.get(270);
            String name = PropertyKeys.resolveName(fetl, document.fetchTheme());
            if (fetl.isThemeFont())
            {
                name = MessageFormatter.format((fetl.getThemeFont() & 0xFF0000) == 0x10000 ? "+Headings ({0})" : "+Body ({0})", name);
            }
            appendPart(style, name);
        }
        if (props.hasAttr(350))
        {
            appendPart(style, MessageFormatter.format("{0} pt", (Integer) props.get(350) / 2));
        }
        appendFlag(style, props, 250, "Bold");
        appendFlag(style, props, 260, "Italic");
        if (style.length() > 0)
        {
            appendPart(runProps, MessageFormatter.format("Complex Script Font: {0}", style));
        }
        appendFlag(runProps, props, 80, "Strikethrough");
        appendFlag(runProps, props, 300, "Double strikethrough");
        if (props.hasAttr(210))
        {
            appendPart(runProps, verticalAlignmentName((int) props.get(210)));
        }
        appendFlag(runProps, props, 110, "Small caps");
        if (props.hasAttr(290))
        {
            appendPart(runProps, MessageFormatter.format("Character scale: {0}%", (Integer) props.get(290)));
        }
        if (props.hasAttr(150))
        {
            // Divided by 20 with integer division, so 30 yields "Expanded by 1 pt" and any value
            // below 20 yields 0.
            appendPart(runProps, MessageFormatter.format("Expanded by {0} pt", (Integer) props.get(150) / 20));
        }
        if (props.hasAttr(200))
        {
            // Halved with integer division, like the font size: 6 yields "Raised by 3 pt".
            appendPart(runProps, MessageFormatter.format("Raised by {0} pt", (Integer) props.get(200) / 2));
        }
        if (props.hasAttr(220))
        {
            appendPart(runProps, MessageFormatter.format("Kern at {0} pt", (Integer) props.get(220) / 2));
        }
        if (props.hasAttr(360))
        {
            // The border is passed with an empty name, so only the bracketed style, colour and
            // width text follows the name slot.
            appendPart(runProps, MessageFormatter.format("Border: {0}", describeBorder("", (Border) props.get(360))));
        }
        // For this key and the effect keys below, only presence matters; the stored value is never
        // read.
        appendIfSet(runProps, props, 20, "Highlight");
        StringBuilder effects = new StringBuilder();
        appendIfSet(effects, props, 825, "Outline");
        appendIfSet(effects, props, 810, "Glow");
        appendIfSet(effects, props, 820, "Reflection");
        appendIfSet(effects, props, 830, "Fill");
        appendIfSet(effects, props, 840, "Bevel");
        // Effects are grouped under one prefix, for example "Text Outline, Glow".
        if (effects.length() > 0)
        {
            appendPart(runProps, MessageFormatter.format("Text {0}", effects));
        }
        return runProps.toString();
    }

    /**
     * Builds the paragraph list. Indents, tab stops and list alignment use the measurement unit
     * from the main document's revision options, while spacing is always in points. The builder
     * `tabs` is reused for three groups (tab stops, spacing, borders) and is cleared with
     * setLength(0) before each new group.
     */
    private static String describeParagraph(FillSource props, DocumentBase document)
    {
        int units = document.getMainDocument().getLayoutOptions().getRevisionOptions().getMeasurementUnit();
        StringBuilder paragraph = new StringBuilder();
        if (props.hasAttr(1020))
        {
            appendPart(paragraph, alignmentName((int) props.get(1020)));
        }
        String indent;
        // describeIndents returns an empty string when no indent key is set, so no bare "Indent:"
        // is emitted.
        if (StringUtil.hasChars(indent = describeIndents(props, units)))
        {
            appendPart(paragraph, MessageFormatter.format("Indent: {0}", indent));
        }
        if (props.hasAttr(1120))
        {
            appendPart(paragraph, describeListLevel(props, document));
        }

        StringBuilder tabs = new StringBuilder();
        if (props.hasAttr(1140))
        {
            TabStopCollection tabStops = (TabStopCollection) props.get(1140);
            // Each tab stop contributes one part; cleared stops read "Not at ...".
            for (int i = 0; i < tabStops.getCount(); i++)
            {
                appendPart(tabs, describeTabStop(tabStops.get(i), units));
            }
            if (tabs.length() > 0)
            {
                appendPart(paragraph, MessageFormatter.format("Tab stops: {0}", tabs));
            }
        }

        tabs.setLength(0);
        if (props.hasAttr(1200))
        {
            // Spacing values are divided by 20 with integer division: 240 yields "Before: 12 pt".
            appendPart(tabs, MessageFormatter.format("Before: {0} pt", (Integer) props.get(1200) / 20));
        }
        if (props.hasAttr(1220))
        {
            appendPart(tabs, MessageFormatter.format("After: {0} pt", (Integer) props.get(1220) / 20));
        }
        if (tabs.length() > 0)
        {
            appendPart(paragraph, MessageFormatter.format("Space {0}", tabs));
        }

        if (props.hasAttr(1650))
        {
            // The stored value is an IntPair2 whose rule selects how describeLineSpacing reads the
            // number.
            appendPart(paragraph, MessageFormatter.format("Line spacing: {0}", describeLineSpacing((IntPair2) props.get(1650))));
        }

        // Each call below maps a boolean key to one of two phrases, and writes nothing when the
        // key is absent. A value that is not a Boolean would fail at the cast in
        // appendBooleanFlag.
        appendBooleanFlag(paragraph, props, 1270, "Automatically adjust right indent when grid is defined", "Don't automatically adjust right indent when grid is defined");
        appendBooleanFlag(paragraph, props, 1022, "Don't add space between paragraphs of the same style", "Add space between paragraphs of the same style");
        appendBooleanFlag(paragraph, props, 1470, "Widow/orphan control", "No widow/orphan control");
        appendBooleanFlag(paragraph, props, 1060, "Page break before", "No page break before");
        appendBooleanFlag(paragraph, props, 1050, "Keep with next", "Don't keep with next");
        appendBooleanFlag(paragraph, props, 1040, "Keep lines together", "Don't keep lines together");
        appendBooleanFlag(paragraph, props, 1130, "Suppress line numbers", "Don't suppress line numbers");
        appendBooleanFlag(paragraph, props, 1410, "Don't hyphenate", "Hyphenate");
        appendBooleanFlag(paragraph, props, 1070, "Use Asian rules to control first and last character", "Don't use Asian rules to control first and last character");
        appendBooleanFlag(paragraph, props, 1080, "Don't allow text to wrap in the middle of a word", "Allow text to wrap in the middle of a word");
        appendBooleanFlag(paragraph, props, 1090, "Allow hanging punctuation", "Don't allow hanging punctuation");
        appendBooleanFlag(paragraph, props, 1240, "Adjust space between Latin and Asian text", "Don't adjust space between Latin and Asian text");
        appendBooleanFlag(paragraph, props, 1250, "Adjust space between Asian text and numbers", "Don't adjust space between Asian text and numbers");
        appendBooleanFlag(paragraph, props, 1260, "Snap to grid", "Don't snap to grid");
        appendBooleanFlag(paragraph, props, 1145, "Don't swap indents on facing pages", "Not Don't swap indents on facing pages");
        appendBooleanFlag(paragraph, props, 1100, "Compress initial punctuation", "Don't compress initial punctuation");

        tabs.setLength(0);
        // The border section is entered when any of the six border keys is present;
        // describeBorders itself skips sides that are null.
        if (props.hasAttr(1360) || props.hasAttr(1380) || props.hasAttr(1350) || props.hasAttr(1400) || props.hasAttr(1390) || props.hasAttr(1370))
        {
            appendPart(tabs, describeBorders(props));
        }
        if (tabs.length() > 0)
        {
            appendPart(paragraph, MessageFormatter.format("Border: {0}", tabs));
        }

        if (props.hasAttr(1460))
        {
            appendPart(paragraph, describeShading((Shading) props.get(1460)));
        }
        return paragraph.toString();
    }

    /**
     * Page margins and size are always shown in centimetres, ignoring the revision measurement
     * unit. For example, 1440 yields "Left: 2.54 cm".
     */
    private static String describePageLayout(FillSource props)
    {
        StringBuilder page = new StringBuilder();
        if (props.hasAttr(2280))
        {
            appendPart(page, MessageFormatter.format("Left: {0} cm", twipsToCm((int) props.get(2280))));
        }
        if (props.hasAttr(2290))
        {
            appendPart(page, MessageFormatter.format("Right: {0} cm", twipsToCm((int) props.get(2290))));
        }
        if (props.hasAttr(2300))
        {
            appendPart(page, MessageFormatter.format("Top: {0} cm", twipsToCm((int) props.get(2300))));
        }
        if (props.hasAttr(2310))
        {
            appendPart(page, MessageFormatter.format("Bottom: {0} cm", twipsToCm((int) props.get(2310))));
        }
        if (props.hasAttr(2260))
        {
            appendPart(page, MessageFormatter.format("Width: {0} cm", twipsToCm((int) props.get(2260))));
        }
        if (props.hasAttr(2270))
        {
            appendPart(page, MessageFormatter.format("Height: {0} cm", twipsToCm((int) props.get(2270))));
        }
        return page.toString();
    }

    /**
     * List id 0 means numbering was removed, and the method returns before any list lookup.
     * Otherwise the list and its zero-based level are fetched, and the level is shown one-based.
     * "Aligned at" is the sum of the level's keys 1160 and 1170, while "Indent at" is key 1160
     * alone. With 1134 and -567 in the cm unit, this gives "Aligned at: 1.0 cm" and "Indent at:
     * 2.0 cm".
     */
    private static String describeListLevel(FillSource props, DocumentBase document)
    {
        int listId = (int) props.get(1120);
        int listLevel = (int) props.fetchAttr(1110);
        if (listId == 0)
        {
            return "No bullets or numbering";
        }
        List list = document.getLists().getListByListId(listId);
        ListLevel level = list.getListLevels().get(listLevel);
        int units = document.getMainDocument().getLayoutOptions().getRevisionOptions().getMeasurementUnit();
        int indent = (int) level.getParagraphProps().fetchAttr(1160) + (int) level.getParagraphProps().fetchAttr(1170);
        StringBuilder result = new StringBuilder();
        // Each segment ends with " + " except the final "Indent at" segment, which closes the
        // string.
        CollectionUtil.append(result, MessageFormatter.format("Numbered + Level: {0} + ", listLevel + 1));
        CollectionUtil.append(result, MessageFormatter.format("Numbering Style: {0} + ", numberStyleName(level.getNumberStyle())));
        CollectionUtil.append(result, MessageFormatter.format("Aligned at: {0} + ", formatMeasurement(units, indent)));
        // A "Tab after" position is added only when the level has exactly one tab stop, and it is
        // always given in centimetres.
        if (level.getParagraphProps().getTabStops() != null && level.getParagraphProps().getTabStops().getCount() == 1)
        {
            CollectionUtil.append(result, MessageFormatter.format("Tab after: {0} cm + ", twipsToCm(level.getParagraphProps().getTabStops().get(0).getPositionTwips())));
        }
        int indentAt = (int) level.getParagraphProps().fetchAttr(1160);
        CollectionUtil.append(result, MessageFormatter.format("Indent at: {0}", formatMeasurement(units, indentAt)));
        return result.toString();
    }

    /**
     * Maps the level's number style code; any code not listed yields an empty name.
     */
    private static String numberStyleName(int value)
    {
        switch (value)
        {
        case 23: return "Bullet";
        case 1: return "I, II, III, ...";
        case 0: return "1, 2, 3, ...";
        default: return "";
        }
    }

    /**
     * Reads the key with get and skips it when the value is null. Otherwise the value is cast to
     * FieldCodes, so describeToggle can produce either the text or "Not" plus the text.
     */
    private static void appendFlag(StringBuilder result, FillSource properties, int key, String text)
    {
        Object value;
        if ((value = properties.get(key)) != null)
        {
            appendPart(result, describeToggle((FieldCodes) value, text));
        }
    }

    private static void appendIfSet(StringBuilder result, FillSource properties, int key, String text)
    {
        if (properties.hasAttr(key))
        {
            appendPart(result, text);
        }
    }

    /**
     * Appends whenTrue or whenFalse depending on the stored Boolean, and nothing when get returns
     * null.
     */
    private static void appendBooleanFlag(StringBuilder result, FillSource properties, int key, String whenTrue, String whenFalse)
    {
        Object value;
        if ((value = properties.get(key)) != null)
        {
            appendPart(result, chooseText((boolean) value, whenTrue, whenFalse));
        }
    }

    /**
     * Left is key 1160 plus the first-line offset in key 1170, with 1170 read through fetchAttr
     * even when it is absent. Right comes from key 1150. A non-zero first-line value is labelled
     * "First Line" when positive and "Hanging" when negative, using its absolute value in
     * centimetres. For example, 1170 = -567 yields "Hanging: 1.0 cm".
     */
    private static String describeIndents(FillSource values, int units)
    {
        StringBuilder result = new StringBuilder();
        if (values.hasAttr(1160))
        {
            int left = (int) values.get(1160) + (int) values.fetchAttr(1170);
            appendPart(result, MessageFormatter.format("Left: {0}", formatMeasurement(units, left)));
        }
        if (values.hasAttr(1150))
        {
            appendPart(result, MessageFormatter.format("Right: {0}", formatMeasurement(units, (int) values.get(1150))));
        }
        int firstLine;
        // A first-line value of zero adds nothing, so a reset indent leaves no "First Line: 0"
        // text.
        if (values.hasAttr(1170) && (firstLine = (int) values.get(1170)) != 0)
        {
            appendPart(result, MessageFormatter.format("{0}: {1} cm", firstLine > 0 ? "First Line" : "Hanging", twipsToCm(Math.abs(firstLine))));
        }
        return result.toString();
    }

    /**
     * Only codes 2 and 6 get their own names; every other code falls back to "Left".
     */
    private static String tabAlignmentName(int value)
    {
        switch (value)
        {
        case 2: return "Right";
        case 6: return "List";
        default: return "Left";
        }
    }

    private static String describeTabStop(TabStop tab, int units)
    {
        if (tab.isClear())
        {
            return MessageFormatter.format("Not at {0}", formatMeasurement(units, tab.getPositionTwips()));
        }
        return MessageFormatter.format("{0}, {1}", formatMeasurement(units, tab.getPositionTwips()), tabAlignmentName(tab.getAlignment()));
    }

    /**
     * Texture 1 (solid) shows only the foreground colour, and texture 0 (clear) shows only the
     * background colour. Every other texture shows both colours, labelled "Foreground" and
     * "Background".
     */
    private static String describeShading(Shading shading)
    {
        StringBuilder result = new StringBuilder();
        if (shading.getTexture() == 1)
        {
            appendPart(result, MessageFormatter.format("Pattern: {0} ({1})", shadingPatternName(shading.getTexture()), describeColor(shading.getForegroundPattern(), shading.getThemeForegroundColor())));
        }
        else if (shading.getTexture() == 0)
        {
            appendPart(result, MessageFormatter.format("Pattern: {0} ({1})", shadingPatternName(shading.getTexture()), describeColor(shading.getBackgroundPattern(), shading.getThemeBackgroundColor())));
        }
        else
        {
            appendPart(result, MessageFormatter.format("Pattern: {0} ({1} Foreground, {2} Background)",
                new Object[]{shadingPatternName(shading.getTexture()), describeColor(shading.getForegroundPattern(), shading.getThemeForegroundColor()), describeColor(shading.getBackgroundPattern(), shading.getThemeBackgroundColor())}));
        }
        return result.toString();
    }

    /**
     * Codes other than 0, 1 and 2 yield "?".
     */
    private static String alignmentName(int value)
    {
        switch (value)
        {
        case 0: return "Left";
        case 1: return "Centered";
        case 2: return "Right";
        default: return "?";
        }
    }

    /**
     * Rule 2 reads the value in 240ths of a line: 240 is "Single", 480 is "Double", and 360 is
     * formatted from 1.5 as lines. Any other rule reads the value in 20ths of a point: rule 1 is
     * "Exactly", and every other rule is "At least". For example, 300 gives 15.0 pt.
     */
    private static String describeLineSpacing(IntPair2 spacing)
    {
        switch (spacing.getRule())
        {
        case 2:
            if (spacing.getValue() == 240)
            {
                return "Single";
            }
            if (spacing.getValue() == 480)
            {
                return "Double";
            }
            return MessageFormatter.format("{0} lines", spacing.getValue() / 240.0);
        default:
            return MessageFormatter.format("{0} {1} pt", spacing.getRule() == 1 ? "Exactly" : "At least", spacing.getValue() / 20.0);
        }
    }

    /**
     * Codes other than 0, 1 and 2 yield an empty string, which appendPart then skips.
     */
    private static String verticalAlignmentName(int value)
    {
        switch (value)
        {
        case 1: return "Superscript";
        case 2: return "Subscript";
        case 0: return "Baseline";
        default: return "";
        }
    }

    private static String describeToggle(FieldCodes field, String text)
    {
        return field.toBool() ? text : MessageFormatter.format("Not {0}", text);
    }

    private static String chooseText(boolean value, String whenTrue, String whenFalse)
    {
        return value ? whenTrue : whenFalse;
    }

    /**
     * Maps shading texture codes to labels; unlisted codes yield an empty name.
     */
    private static String shadingPatternName(int value)
    {
        switch (value)
        {
        case 1: return "Solid (100%)";
        case 0: return "Clear";
        case 37: return "12.5%";
        case 4: return "20%";
        case 51: return "62.5%";
        case 25: return "Lt Trellis";
        case 18: return "Dk Grid";
        case 24: return "Lt Grid";
        case 14: return "Dk Horizontal";
        default: return "";
        }
    }

    /**
     * Maps border line styles to labels; unlisted styles yield an empty name inside the bracket.
     */
    private static String borderStyleName(int value)
    {
        switch (value)
        {
        case 1: return "Single solid line";
        case 10: return "Triple solid lines";
        case 9: return "Dash dot dot";
        case 23: return "Dash dot (stroked)";
        case 7: return "Dashed (large gap)";
        case 22: return "Dashed (small gap)";
        case 21: return "Double wavy";
        case 6: return "Dotted";
        default: return "";
        }
    }

    /**
     * "Between" and "Bar" borders come first. When left is non-null and sameBorder matches it with
     * right, top and bottom, a single "Box" entry replaces the four sides. Because sameBorder
     * returns false for null, any missing side prevents Box. Otherwise each side is listed
     * separately, and null sides become empty strings that appendPart drops.
     */
    private static String describeBorders(FillSource props)
    {
        StringBuilder result = new StringBuilder();
        Border between = (Border) props.get(1390);
        Border bar = (Border) props.get(1400);
        appendPart(result, describeBorder("Between", between));
        appendPart(result, describeBorder("Bar", bar));
        Border left = (Border) props.get(1360);
        Border right = (Border) props.get(1380);
        Border top = (Border) props.get(1350);
        Border bottom = (Border) props.get(1370);
        if (left != null && sameBorder(left, right) && sameBorder(left, top) && sameBorder(left, bottom))
        {
            appendPart(result, describeBorder("Box", left));
        }
        else
        {
            appendPart(result, describeBorder("Top", top));
            appendPart(result, describeBorder("Bottom", bottom));
            appendPart(result, describeBorder("Left", left));
            appendPart(result, describeBorder("Right", right));
        }
        return result.toString();
    }

    /**
     * A null border yields an empty string so callers can pass absent sides unchecked. Otherwise
     * the format is "Name: (Shadowed Style, Colour, W pt Line width)", with "Shadowed " present
     * only when the border has a shadow.
     */
    private static String describeBorder(String name, Border border)
    {
        if (border == null)
        {
            return "";
        }
        return MessageFormatter.format("{0}: ({1}{2}, {3}, {4} pt Line width)",
            name, border.getShadow() ? "Shadowed " : "", borderStyleName(border.getLineStyle()), describeColor(border.getColorValue(), border.getThemeColor()), border.getLineWidth());
    }

    /**
     * A non-null theme name wins, and its position in themeColorNames selects the label; any index
     * outside 0 to 9 yields an empty string. Without a theme name, an empty ColorValue reads
     * "Auto", a colour in colorNames uses that name, and anything else becomes, for example,
     * "Custom Color(RGB(10,20,30))".
     */
    private static String describeColor(Object value, Object themeName)
    {
        if (themeName == null)
        {
            ColorValue color;
            if ((color = (ColorValue) value).isEmpty())
            {
                return "Auto";
            }
            String name;
            if (StringUtil.hasChars(name = CollectionUtil.get(colorNames, (ColorValue) value)))
            {
                return name;
            }
            return MessageFormatter.format("Custom Color(RGB({0},{1},{2}))", color.getRed(), color.getGreen(), color.getBlue());
        }
        switch (themeColorNames.indexOf((String) themeName))
        {
        case 0: return "Accent 1";
        case 1: return "Accent 2";
        case 2: return "Accent 3";
        case 3: return "Accent 4";
        case 4: return "Accent 5";
        case 5: return "Accent 6";
        case 6: return "Text 1";
        case 7: return "Text 2";
        case 8: return "Background 1";
        case 9: return "Background 2";
        default: return "";
        }
    }

    /**
     * Maps underline codes to labels; any unlisted code yields an empty string, which appendPart
     * then skips.
     */
    private static String underlineStyleName(int value)
    {
        switch (value)
        {
        case 9: return "Dot-dash underline";
        case 10: return "Dot-dot-dash underline";
        case 4: return "Dotted underline";
        case 43: return "Wave double underline";
        case 6: return "Thick underline";
        case 3: return "Double underline";
        case 7: return "Dashed underline";
        case 11: return "Wave underline";
        case 1: return "Underline";
        default: return "";
        }
    }

    /**
     * This is the single joining rule for the whole class: empty or null-free-of-characters parts
     * are ignored, and ", " is inserted only between two non-empty parts.
     */
    private static void appendPart(StringBuilder builder, String part)
    {
        if (!StringUtil.hasChars(part))
        {
            return;
        }
        if (builder.length() > 0)
        {
            CollectionUtil.append(builder, ", ");
        }
        CollectionUtil.append(builder, part);
    }

    /**
     * Two borders count as the same only when line style, colour, frame, shadow and the three
     * theme fields all match and the line widths are nearly equal by MathUtil. The theme fields
     * are compared with safeEquals because they may be null on either side. A null on either
     * border means not equal.
     */
    private static boolean sameBorder(Border a, Border b)
    {
        if (a == null || b == null)
        {
            return false;
        }
        if (a.getLineStyle() != b.getLineStyle() || !MathUtil.nearlyEqual(a.getLineWidth(), b.getLineWidth()) || !a.getColorValue().equals(b.getColorValue()) || a.getFrame() != b.getFrame() || a.getShadow() != b.getShadow())
        {
            return false;
        }
        if (!MessageFormatter.safeEquals(a.getThemeColor(), b.getThemeColor()) || !MessageFormatter.safeEquals(a.getThemeTint(), b.getThemeTint()) || !MessageFormatter.safeEquals(a.getThemeShade(), b.getThemeShade()))
        {
            return false;
        }
        return true;
    }

    // Twips to centimetres, rounded to two decimals.
    private static double twipsToCm(int value)
    {
        // 56.69291338582678 twips make one millimetre, so 1440 twips are 25.4 mm, which is 2.54
        // cm.
        return MathUtil2.round(value / 56.69291338582678 / 10.0, 2);
    }

    // Converts twips to the given measurement unit.
    private static double convertUnits(int units, int value)
    {
        // Unit codes map to divisors: 4 uses 240 twips per pica, 1 uses 566.93 twips per
        // centimetre, 2 uses 56.69 twips per millimetre, 0 uses 1440 twips per inch, and 3 uses 20
        // twips per point. An unknown code yields NaN.
        switch (units)
        {
        case 4: return value / 240.0;
        case 1: return value / 566.9291338582677;
        case 2: return value / 56.69291338582678;
        case 0: return value / 1440.0;
        case 3: return value / 20.0;
        default: return Double.NaN;
        }
    }

    /**
     * The result is rounded per unit: one decimal for pi and mm, two for cm and inches, and none
     * for pt. For example, unit 0 with 720 twips gives 0.5 followed by an inch mark. An unknown
     * unit yields an empty string, leaving only the caller's label text.
     */
    private static String formatMeasurement(int units, int value)
    {
        double converted = convertUnits(units, value);
        switch (units)
        {
        case 4: return MessageFormatter.format("{0} pi", MathUtil2.round(converted, 1));
        case 1: return MessageFormatter.format("{0} cm", MathUtil2.round(converted, 2));
        case 2: return MessageFormatter.format("{0} mm", MathUtil2.round(converted, 1));
        case 0: return MessageFormatter.format("{0}\"", MathUtil2.round(converted, 2));
        case 3: return MessageFormatter.format("{0} pt", MathUtil2.round(converted, 0));
        default: return "";
        }
    }
}
