/*
 * Builds a readable, comma-separated summary of the formatting carried by a revision's attribute
 * collection. describeParagraph is the entry point. It adds the style name, then the font,
 * paragraph-format and page-size text, each built by a helper that checks attribute keys and adds
 * phrases through appendPart. Lower-level helpers map numeric codes to display names, convert twip
 * values into the measurement unit chosen in the revision options, and name colors from static
 * tables. The only shared state is the two static tables, which are filled once when the class
 * loads and only read afterwards.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.HashMap;

/**
 * A holder of static helpers only; every method is static and most return an empty string when
 * there is nothing to describe, so callers can pass results straight to appendPart.
 */
final class FormatDescriptions {
    /**
     * Maps a fixed set of RGB colors to display names; describeColor prints a name from here
     * instead of the custom RGB form when a color is found.
     */
    private static HashMap<Color2, String> colorNames = new HashMap<Color2, String>();

    static {
        // Filled once in the static initializer; the map is never written to again, so lookups in
        // describeColor see only these entries.
        NodeUtils.put(colorNames, Color2.fromRgb(192, 0, 0), "Dark Red");
        NodeUtils.put(colorNames, Color2.fromRgb(255, 255, 0), "Yellow");
        NodeUtils.put(colorNames, Color2.fromRgb(255, 0, 0), "Red");
        NodeUtils.put(colorNames, Color2.fromRgb(0, 176, 80), "Green");
        NodeUtils.put(colorNames, Color2.fromRgb(146, 208, 80), "Light Green");
        NodeUtils.put(colorNames, Color2.fromRgb(112, 48, 160), "Purple");
        NodeUtils.put(colorNames, Color2.fromRgb(0, 32, 96), "Dark Blue");
        NodeUtils.put(colorNames, Color2.fromRgb(0, 112, 192), "Blue");
        NodeUtils.put(colorNames, Color2.fromRgb(255, 192, 0), "Orange");
        NodeUtils.put(colorNames, Color2.fromRgb(0, 0, 0), "Black");
    }

    /// The index of this table determines the meaning of theme color index.
    private static final KeywordTable themeColorNames = new KeywordTable("accent1", "accent2", "accent3", "accent4", "accent5",
            "accent6",
            "text1", "text2", "background1", "background2");

    /**
     * Concatenates the style name (when key 1000 is present), the font text, the paragraph-format
     * text and the page-size text, joined with ", ". Each empty part is skipped by appendPart, so
     * a revision with no recognised keys yields "".
     */
    static String describeParagraph(RevisionInfo revision, DocumentBase doc) {
        WordAttrCollection attrs = revision.getRevisionProps();

        StringBuilder sb = new StringBuilder();

        if (attrs.containsKey(1000)) {
            // Key 1000 holds an Integer index into the document's styles; the style found there
            // supplies the name shown first.
            Style s = doc.getStyles().getByIndex(((Integer) attrs.get(1000)).intValue(), false);
            appendPart(sb, s.getName());
        }

        appendPart(sb, describeFont(attrs, doc));
        appendPart(sb, describeParagraphFormat(attrs, doc));
        appendPart(sb, describePageSize(attrs));

        return sb.toString();
    }

    /**
     * Builds two groups in a scratch builder, one from keys 230/190/60/70 and one from keys
     * 270/350/250/260, each wrapped as "Font: ..." or "Complex Script Font: ...". It then adds
     * standalone phrases for underline, colors, strike, position, scale, spacing, border,
     * highlight and text effects to the main builder.
     */
    private static String describeFont(AttrCollection attrs, DocumentBase doc) {
        StringBuilder sb = new StringBuilder();
        StringBuilder sbEastAsianFontDesc = new StringBuilder();
        //Ascii-font
        if (attrs.containsKey(230)) {
            FontRef fontRef = (FontRef) attrs.get(230);
            String fontName = FontRef.resolveName(fontRef, doc.getThemeOrNull());
            if (fontRef.isThemeFont()) {
                // The theme font id is masked to its 0xff0000 bits and compared with 65536
                // (0x010000); for example an id of 0x010002 masks to 0x010000 and gives "+Headings
                // (name)", while any other masked value gives "+Body (name)".
                String themeName = (fontRef.getThemeFontId() & 0xff0000) == 65536
                        ? "+Headings ({0})"
                        : "+Body ({0})";
                fontName = MessageFormatter.format(themeName, fontName);
            }
            if (attrs.containsKey(270))
                fontName = MessageFormatter.format("(Default) {0}", fontName);
            appendPart(sbEastAsianFontDesc, fontName);
        }

        //Ascii-font Size
        if (attrs.containsKey(190)) {
            // The stored size is halved with integer division, so 24 gives "12 pt" and an odd
            // value such as 23 is truncated to "11 pt".
            appendPart(sbEastAsianFontDesc, MessageFormatter.format("{0} pt", (Integer) attrs.get(190) / 2));
        }

        //Ascii-font Bold/Italic...
        appendFlag(sbEastAsianFontDesc, attrs, 60, "Bold");
        appendFlag(sbEastAsianFontDesc, attrs, 70, "Italic");

        // The group is wrapped only when something was added, so no bare "Font: " label appears.
        if (sbEastAsianFontDesc.length() > 0) {
            appendPart(sb, MessageFormatter.format("Font: {0}", sbEastAsianFontDesc));
        }

        if (attrs.containsKey(140))
            appendPart(sb, underlineName((Integer) attrs.get(140)));

        if (attrs.containsKey(450))
            appendPart(sb,
                    MessageFormatter.format("Underline color: {0}",
                            describeColor(attrs.get(450), attrs.get(521))));

        // Key 500 is passed as the theme argument; when it is absent describeColor falls back to
        // the RGB value from key 160.
        if (attrs.containsKey(160))
            appendPart(sb,
                    MessageFormatter.format("Font color: {0}", describeColor(attrs.get(160), attrs.get(500))));

        //cs-font
        sbEastAsianFontDesc.setLength(0);

        // The scratch builder was just cleared, so this second group starts empty and does not
        // repeat the first group's text.
        if (attrs.containsKey(270)) {
            FontRef fontRef = (FontRef) attrs.get(270);
            String fontName = FontRef.resolveName(fontRef, doc.getThemeOrNull());
            if (fontRef.isThemeFont()) {
                String themeName = (fontRef.getThemeFontId() & 0xff0000) == 65536
                        ? "+Headings ({0})"
                        : "+Body ({0})";
                fontName = MessageFormatter.format(themeName, fontName);
            }
            appendPart(sbEastAsianFontDesc, fontName);
        }
        if (attrs.containsKey(350))
            appendPart(sbEastAsianFontDesc,
                    MessageFormatter.format("{0} pt", (Integer) attrs.get(350) / 2));

        appendFlag(sbEastAsianFontDesc, attrs, 250, "Bold");
        appendFlag(sbEastAsianFontDesc, attrs, 260, "Italic");

        if (sbEastAsianFontDesc.length() > 0) {
            appendPart(sb, MessageFormatter.format("Complex Script Font: {0}", sbEastAsianFontDesc));
        }

        appendFlag(sb, attrs, 80, "Strikethrough");
        appendFlag(sb, attrs, 300, "Double strikethrough");
        if (attrs.containsKey(210))
            appendPart(sb, verticalAlignmentName((Integer) attrs.get(210)));
        appendFlag(sb, attrs, 110, "Small caps");

        if (attrs.containsKey(290))
            appendPart(sb, MessageFormatter.format("Character scale: {0}%", (Integer) attrs.get(290)));

        if (attrs.containsKey(150))
            appendPart(sb, MessageFormatter.format("Expanded by {0} pt", (Integer) attrs.get(150) / 20));

        if (attrs.containsKey(200)) {
            appendPart(sb, MessageFormatter.format("Raised by {0} pt", (Integer) attrs.get(200) / 2));
        }


        if (attrs.containsKey(220))
            appendPart(sb, MessageFormatter.format("Kern at {0} pt", (Integer) attrs.get(220) / 2));

        if (attrs.containsKey(360))
            appendPart(sb, MessageFormatter.format("Border: {0}", describeBorder("", (Border) attrs.get(360))));

        // Only the presence of the key matters here; the stored value is never read.
        appendIfSet(sb, attrs, 20, "Highlight");

        // Effects are gathered separately so they can share a single "Text " prefix, for example
        // "Text Outline, Glow".
        StringBuilder sbEffects = new StringBuilder();
        appendIfSet(sbEffects, attrs, 825, "Outline");
        appendIfSet(sbEffects, attrs, 810, "Glow");
        appendIfSet(sbEffects, attrs, 820, "Reflection");
        appendIfSet(sbEffects, attrs, 830, "Fill");
        appendIfSet(sbEffects, attrs, 840, "Bevel");

        if (sbEffects.length() > 0)
            appendPart(sb, MessageFormatter.format("Text {0}", sbEffects));

        return sb.toString();
    }

    /**
     * Reads the measurement unit from the main document's revision options and uses it for
     * indents, tab stops and numbering. Space before and after and line spacing are always in
     * points, whatever the unit.
     */
    private static String describeParagraphFormat(AttrCollection attrs, DocumentBase doc) {
        int unit = doc.getMainDocument().getLayoutOptions().getRevisionOptions().getMeasurementUnit();
        StringBuilder sb = new StringBuilder();

        if (attrs.containsKey(1020))
            appendPart(sb, alignmentName((Integer) attrs.get(1020)));

        // describeIndents returns "" when none of the indent keys is present, and the check then
        // skips the "Indent: " label.
        String indentChange = describeIndents(attrs, unit);
        if (StringUtil2.isNotEmpty(indentChange))

            appendPart(sb, MessageFormatter.format("Indent: {0}",
                    indentChange));

        if (attrs.containsKey(1120))
            appendPart(sb, describeNumbering(attrs, doc));

        StringBuilder sbTab = new StringBuilder();
        if (attrs.containsKey(1140)) {

            TabStopCollection tabStops = (TabStopCollection) attrs.get(1140);
            // The loop covers indices 0 through getCount() - 1; an empty collection adds nothing
            // and the "Tab stops" label is then left out.
            for (int i = 0; i <= tabStops.getCount() - 1; i++)
                appendPart(sbTab, describeTabStop(tabStops.get(i), unit));
            if (sbTab.length() > 0) {
                appendPart(sb, MessageFormatter.format("Tab stops: {0}", sbTab));
            }
        }

        // sbTab is reused as a scratch builder three times; clearing it here keeps tab-stop text
        // out of the "Space" group.
        sbTab.setLength(0);

        if (attrs.containsKey(1200))
            appendPart(sbTab, MessageFormatter.format("Before: {0} pt", (Integer) attrs.get(1200) / 20));

        if (attrs.containsKey(1220))
            appendPart(sbTab, MessageFormatter.format("After: {0} pt", (Integer) attrs.get(1220) / 20));

        if (sbTab.length() > 0) {
            appendPart(sb, MessageFormatter.format("Space {0}", sbTab));
        }

        if (attrs.containsKey(1650))
            appendPart(sb,
                    MessageFormatter.format("Line spacing: {0}",
                            describeLineSpacing((LineSpacing) attrs.get(1650))));

        // Each pair adds the first text when the Boolean stored under the key is true, the second
        // when it is false, and nothing when the key is absent.
        appendFlagPair(sb, attrs, 1270, "Automatically adjust right indent when grid is defined",
                "Don't automatically adjust right indent when grid is defined");
        appendFlagPair(sb, attrs, 1022, "Don't add space between paragraphs of the same style",
                "Add space between paragraphs of the same style");
        appendFlagPair(sb, attrs, 1470, "Widow/orphan control", "No widow/orphan control");
        appendFlagPair(sb, attrs, 1060, "Page break before", "No page break before");
        appendFlagPair(sb, attrs, 1050, "Keep with next", "Don't keep with next");
        appendFlagPair(sb, attrs, 1040, "Keep lines together", "Don't keep lines together");
        appendFlagPair(sb, attrs, 1130, "Suppress line numbers", "Don't suppress line numbers");
        appendFlagPair(sb, attrs, 1410, "Don't hyphenate", "Hyphenate");
        appendFlagPair(sb, attrs, 1070, "Use Asian rules to control first and last character",
                "Don't use Asian rules to control first and last character");
        appendFlagPair(sb, attrs, 1080, "Don't allow text to wrap in the middle of a word",
                "Allow text to wrap in the middle of a word");
        appendFlagPair(sb, attrs, 1090, "Allow hanging punctuation", "Don't allow hanging punctuation");
        appendFlagPair(sb, attrs, 1240,
                "Adjust space between Latin and Asian text", "Don't adjust space between Latin and Asian text");
        appendFlagPair(sb, attrs, 1250,
                "Adjust space between Asian text and numbers", "Don't adjust space between Asian text and numbers");
        appendFlagPair(sb, attrs, 1260, "Snap to grid", "Don't snap to grid");
        appendFlagPair(sb, attrs, 1145, "Don't swap indents on facing pages",
                "Not Don't swap indents on facing pages");
        appendFlagPair(sb, attrs, 1100, "Compress initial punctuation",
                "Don't compress initial punctuation");

        // Cleared again so the "Space" text is not repeated inside the "Border" group.
        sbTab.setLength(0);
        // describeBorders is called only when at least one of the six border keys is present.
        if (attrs.containsKey(1360) || attrs.containsKey(1380) || attrs.containsKey(1350)
                || attrs.containsKey(1400) || attrs.containsKey(1390) || attrs.containsKey(1370))
            appendPart(sbTab, describeBorders(attrs));
        if (sbTab.length() > 0) {
            appendPart(sb, MessageFormatter.format("Border: {0}", sbTab));
        }

        // The value under key 1460 must be a Shading; its description is added without a label.
        if (attrs.containsKey(1460))
            appendPart(sb, describeShading((Shading) attrs.get(1460)));

        return sb.toString();
    }

    /**
     * Converts six twip values to centimetres, each rounded to two places and each added only when
     * its key is present. This ignores the measurement unit used by describeParagraphFormat.
     */
    private static String describePageSize(AttrCollection attrs) {
        StringBuilder sb = new StringBuilder();

        if (attrs.containsKey(2280))
            appendPart(sb,
                    MessageFormatter.format("Left: {0} cm", twipsToCm(((Integer) attrs.get(2280)).intValue())));

        if (attrs.containsKey(2290))
            appendPart(sb,
                    MessageFormatter.format("Right: {0} cm", twipsToCm(((Integer) attrs.get(2290)).intValue())));

        if (attrs.containsKey(2300))
            appendPart(sb, MessageFormatter.format("Top: {0} cm", twipsToCm(((Integer) attrs.get(2300)).intValue())));

        if (attrs.containsKey(2310))
            appendPart(sb,
                    MessageFormatter.format("Bottom: {0} cm", twipsToCm(((Integer) attrs.get(2310)).intValue())));

        if (attrs.containsKey(2260))
            appendPart(sb, MessageFormatter.format("Width: {0} cm", twipsToCm(((Integer) attrs.get(2260)).intValue())));

        if (attrs.containsKey(2270))
            appendPart(sb,
                    MessageFormatter.format("Height: {0} cm", twipsToCm(((Integer) attrs.get(2270)).intValue())));

        return sb.toString();
    }

    /**
     * Called only when key 1120 exists. List id 0 means no numbering. Otherwise it looks up the
     * list and the level from key 1110 (or its default) and writes one " + "-joined string.
     */
    private static String describeNumbering(AttrCollection attrs, DocumentBase doc) {
        int listId = (Integer) attrs.get(1120);
        int listLvl = (Integer) attrs.getValueOrDefault(1110);
        // Paragraph does not have numbering applied.
        if (listId == 0)
            return "No bullets or numbering";

        List list = doc.getLists().getListByListId(listId);
        // The level index comes straight from the paragraph attributes and is used without a range
        // check against the level collection.
        ListLevel listLevel = list.getListLevels().get(listLvl);

        //Get the paragraph indents.
        int unit = doc.getMainDocument().getLayoutOptions().getRevisionOptions().getMeasurementUnit();
        // The "Aligned at" position is the level's key 1160 plus key 1170, each taken from the
        // level's paragraph attributes or their defaults; "Indent at" below uses key 1160 alone.
        int leftIndent = ((Integer) listLevel.getParagraphAttrs().getValueOrDefault(1160)).intValue()
                + ((Integer) listLevel.getParagraphAttrs().getValueOrDefault(1170)).intValue();

        StringBuilder sb = new StringBuilder();
        //Add list level number.
        NodeUtils.append(sb, MessageFormatter.format("Numbered + Level: {0} + ", listLvl + 1));

        NodeUtils.append(sb, MessageFormatter.format("Numbering Style: {0} + ", numberStyleName(listLevel.getNumberStyle())));

        NodeUtils.append(sb,
                MessageFormatter.format("Aligned at: {0} + ",
                        formatMeasurement(unit, leftIndent)));

        // A "Tab after" part appears only when the level has exactly one tab stop, and it is
        // always in centimetres regardless of unit.
        if (listLevel.getParagraphAttrs().getTabStops() != null && listLevel.getParagraphAttrs().getTabStops().getCount() == 1) {
            NodeUtils.append(sb,
                    MessageFormatter.format("Tab after: {0} cm + ",
                            twipsToCm(listLevel.getParagraphAttrs().getTabStops().get(0).getPositionTwips())));
        }
        int leftIndent2 = (Integer) listLevel.getParagraphAttrs().getValueOrDefault(1160);

        NodeUtils.append(sb, MessageFormatter.format("Indent at: {0}", formatMeasurement(unit, leftIndent2)));

        return sb.toString();
    }

    /**
     * Only three codes are named; any other returns "", which still leaves "Numbering Style:  + "
     * in the numbering text because NodeUtils.append is used there rather than appendPart.
     */
    private static String numberStyleName(int numberStyle) {
        switch (numberStyle) {
            case 0:
                return "1, 2, 3, ...";
            case 1:
                return "I, II, III, ...";
            case 23:
                return "Bullet";
            default:
                return "";
        }
    }

    /**
     * The stored value must be a BoolEx; a false value produces "Not " plus the description, and a
     * missing key adds nothing.
     */
    private static void appendFlag(StringBuilder sb, AttrCollection attrs, int propId, String description) {
        Object value = attrs.get(propId);
        if (value != null)
            appendPart(sb, describeBoolean((BoolEx) value, description));
    }

    private static void appendIfSet(StringBuilder sb, AttrCollection attrs, int propId, String description) {
        if (attrs.containsKey(propId))
            appendPart(sb, description);
    }

    /**
     * The stored value must be a java.lang.Boolean, unlike appendFlag, which expects a BoolEx.
     */
    private static void appendFlagPair(StringBuilder sb, AttrCollection attrs, int propId, String trueDescription,
                                        String falseDescription) {
        Object value;
        if ((value = attrs.get(propId)) != null)
            appendPart(sb, chooseText(((Boolean) value).booleanValue(), trueDescription, falseDescription));
    }

    /**
     * Builds "Left", "Right" and a first-line or hanging part. The left value adds key 1170 to key
     * 1160, so a left indent of 720 with a first-line indent of -360 is shown as 360 twips in the
     * chosen unit.
     */
    private static String describeIndents(AttrCollection attrs, int unit) {
        StringBuilder sb = new StringBuilder();
        if (attrs.containsKey(1160)) {
            int leftIndent = ((Integer) attrs.get(1160)).intValue() + ((Integer) attrs.getValueOrDefault(1170)).intValue();
            appendPart(sb, MessageFormatter.format("Left: {0}", formatMeasurement(unit, leftIndent)));
        }

        if (attrs.containsKey(1150))
            appendPart(sb, MessageFormatter.format("Right: {0}", formatMeasurement(unit, ((Integer) attrs.get(1150)).intValue())));

        if (attrs.containsKey(1170)) {
            int firstLineIndent = (Integer) attrs.get(1170);
            // Zero is skipped. A positive value is labelled "First Line" and a negative one
            // "Hanging", using the absolute value always in centimetres; for example -567 gives
            // "Hanging" with about 1 cm.
            if (firstLineIndent != 0) {
                appendPart(sb, MessageFormatter.format("{0}: {1} cm", firstLineIndent > 0 ? "First Line" : "Hanging",
                        twipsToCm(Math.abs(firstLineIndent))));
            }
        }
        return sb.toString();
    }

    /**
     * Only RIGHT and LIST get their own names; any other alignment code falls through to "Left".
     */
    private static String tabAlignmentName(int alignment) {
        switch (alignment) {
            case TabAlignment.RIGHT:
                return "Right";
            case TabAlignment.LIST:
                return "List";
            default:
                return "Left";
        }
    }

    private static String describeTabStop(TabStop tabStop, int unit) {
        // A clear tab stop is described as "Not at position" with no alignment; others give
        // "position, alignment".
        if (tabStop.isClear())
            return MessageFormatter.format("Not at {0}", formatMeasurement(unit, tabStop.getPositionTwips()));

        return MessageFormatter.format("{0}, {1}", formatMeasurement(unit, tabStop.getPositionTwips()),
                tabAlignmentName(tabStop.getAlignment()));
    }

    /**
     * Texture 1 (solid) shows only the foreground color and texture 0 (clear) only the background
     * color; any other texture shows both, labelled Foreground and Background.
     */
    private static String describeShading(Shading shading) {
        StringBuilder sb = new StringBuilder();
        if (shading.getTexture() == 1) {
            appendPart(sb, MessageFormatter.format("Pattern: {0} ({1})", patternName(shading.getTexture()),
                    describeColor(shading.getForegroundPatternColorData(), shading.getForegroundThemeColor())));
        } else if (shading.getTexture() == 0) {
            appendPart(sb, MessageFormatter.format("Pattern: {0} ({1})", patternName(shading.getTexture()),
                    describeColor(shading.getBackgroundPatternColorData(), shading.getBackgroundThemeColor())));
        } else {
            appendPart(sb,
                    MessageFormatter.format("Pattern: {0} ({1} Foreground, {2} Background)",
                            patternName(shading.getTexture()),
                            describeColor(shading.getForegroundPatternColorData(), shading.getForegroundThemeColor()),
                            describeColor(shading.getBackgroundPatternColorData(), shading.getBackgroundThemeColor())));
        }

        return sb.toString();
    }

    private static String alignmentName(int alignment) {
        switch (alignment) {
            case 0:
                return "Left";
            case 1:
                return "Centered";
            case 2:
                return "Right";
            default:
                // Unknown codes return "?" rather than "", so appendPart still adds them.
                return "?";
        }
    }

    /**
     * Rule 2 treats the value as a multiple of 240, with 240 shown as "Single", 480 as "Double"
     * and, for example, 360 as 1.5 lines. Rule 1 prints "Exactly" and every other rule "At least",
     * with the value divided by 20.0 to give points, so 300 becomes 15 pt.
     */
    private static String describeLineSpacing(LineSpacing lineSpacing) {
        switch (lineSpacing.getRule()) {
            case 2:
                if (lineSpacing.getValue() == 240)
                    return "Single";

                if (lineSpacing.getValue() == 480)
                    return "Double";

                return MessageFormatter.format("{0} lines", lineSpacing.getValue() / 240.0);
            default:
                return MessageFormatter.format("{0} {1} pt",
                        lineSpacing.getRule() == 1 ? "Exactly" : "At least", lineSpacing.getValue() / 20.0);
        }
    }

    private static String verticalAlignmentName(int verticalAlignment) {
        switch (verticalAlignment) {
            case 0:
                return "Baseline";
            case 1:
                return "Superscript";
            case 2:
                return "Subscript";
            default:
                return "";
        }
    }

    /**
     * Uses toBool() on the BoolEx, so the result follows however that type collapses its value to
     * a boolean.
     */
    private static String describeBoolean(BoolEx flag, String description) {
        if (flag.toBool())
            return description;

        return MessageFormatter.format("Not {0}", description);
    }

    private static String chooseText(boolean flag, String trueText, String falseText) {
        if (flag)
            return trueText;

        return falseText;
    }

    private static String patternName(int pattern) {
        switch (pattern) {
            case 0:
                return "Clear";
            case 1:
                return "Solid (100%)";
            case 4:
                return "20%";
            case 14:
                return "Dk Horizontal";
            case 18:
                return "Dk Grid";
            case 24:
                return "Lt Grid";
            case 25:
                return "Lt Trellis";
            case 37:
                return "12.5%";
            case 51:
                return "62.5%";
            default:
                return "";
        }
    }

    /**
     * Only the listed line styles are named; others return "" and leave an empty slot before the
     * comma in describeBorder output.
     */
    private static String borderStyleName(int lineStyle) {
        switch (lineStyle) {
            case 1:
                return "Single solid line";
            case 6:
                return "Dotted";
            case 7:
                return "Dashed (large gap)";
            case 9:
                return "Dash dot dot";
            case 10:
                return "Triple solid lines";
            case 21:
                return "Double wavy";
            case 22:
                return "Dashed (small gap)";
            case 23:
                return "Dash dot (stroked)";
            default:
                return "";
        }
    }

    /**
     * Adds "Between" and "Bar" borders first, then either one "Box" part when four borders are
     * present and equal, or up to four separate parts; absent borders add nothing.
     */
    private static String describeBorders(AttrCollection attrs) {
        StringBuilder sb = new StringBuilder();

        // Build up the borders string.
        Border betweenBorder = (Border) attrs.get(1390);
        Border barBorder = (Border) attrs.get(1400);

        appendPart(sb, describeBorder("Between", betweenBorder));
        appendPart(sb, describeBorder("Bar", barBorder));

        Border o_BorderTop = (Border) attrs.get(1360);
        Border o_BorderLeft = (Border) attrs.get(1380);
        Border o_BorderBottom = (Border) attrs.get(1350);
        Border o_BorderRight = (Border) attrs.get(1370);

        // bordersEqual returns false when either side is null, so "Box" is used only when all four
        // of these keys hold equal borders.
        if (o_BorderTop != null && bordersEqual(o_BorderTop, o_BorderLeft) && bordersEqual(o_BorderTop, o_BorderBottom)
                && bordersEqual(o_BorderTop, o_BorderRight)) {
            appendPart(sb, describeBorder("Box", o_BorderTop));
        } else {
            appendPart(sb, describeBorder("Top", o_BorderBottom));
            appendPart(sb, describeBorder("Bottom", o_BorderRight));
            appendPart(sb, describeBorder("Left", o_BorderTop));
            appendPart(sb, describeBorder("Right", o_BorderLeft));
        }

        return sb.toString();
    }

    /**
     * Returns "" for a null border so appendPart drops it; otherwise the result is "Name: (" plus
     * an optional "Shadowed " prefix, the style, the color and the width in points, then ")".
     */
    private static String describeBorder(String borderName, Border border) {
        // Omit the border if no border is defined.
        if (border == null)
            return "";

        return MessageFormatter.format("{0}: ({1}{2}, {3}, {4} pt Line width)", borderName, border.getShadow() ? "Shadowed " : "",
                borderStyleName(border.getLineStyle()),
                describeColor(border.getColorValue(), border.getArtId()),
                border.getLineWidth());
    }

    /**
     * When theme is null, color must be a Color2. An empty color gives "Auto", a color found in
     * colorNames gives its name, and anything else gives "Custom Color(RGB(r,g,b))". When theme is
     * set, it must be a String, and the color argument is ignored.
     */
    private static String describeColor(Object color, Object theme) {
        if (theme == null) {
            Color2 color2 = (Color2) color;
            if (color2.isEmpty())
                return "Auto";

            String colorName;
            if (StringUtil2.isNotEmpty(colorName = NodeUtils.get(colorNames, (Color2) color)))
                return colorName;

            return MessageFormatter.format("Custom Color(RGB({0},{1},{2}))", color2.getRed(), color2.getGreen(), color2.getBlue());
        }

        // The index in themeColorNames picks the display name, so "text1" at index 6 gives "Text
        // 1"; any other result, including a name not in the table, gives "".
        switch (themeColorNames.indexOf((String) theme)) {
            case 0:
                return "Accent 1";
            case 1:
                return "Accent 2";
            case 2:
                return "Accent 3";
            case 3:
                return "Accent 4";
            case 4:
                return "Accent 5";
            case 5:
                return "Accent 6";
            case 6:
                return "Text 1";
            case 7:
                return "Text 2";
            case 8:
                return "Background 1";
            case 9:
                return "Background 2";
            default:
                return "";
        }
    }

    /**
     * Unlisted underline codes return "", which appendPart then skips.
     */
    private static String underlineName(int underline) {
        switch (underline) {
            case 1:
                return "Underline";
            case 3:
                return "Double underline";
            case 4:
                return "Dotted underline";
            case 6:
                return "Thick underline";
            case 7:
                return "Dashed underline";
            case 9:
                return "Dot-dash underline";
            case 10:
                return "Dot-dot-dash underline";
            case 11:
                return "Wave underline";
            case 43:
                return "Wave double underline";
            default:
                return "";
        }
    }

    /**
     * Skips any string that StringUtil2.isNotEmpty rejects, and puts ", " before each part except
     * the first, so callers never get leading or doubled separators from empty parts.
     */
    private static void appendPart(StringBuilder sb, String s) {
        if (!StringUtil2.isNotEmpty(s))
            return;

        if (sb.length() > 0)
            NodeUtils.append(sb, ", ");

        NodeUtils.append(sb, s);
    }

    /**
     * Two borders match only when both are non-null and every compared field agrees; line width
     * uses DoubleUtil.areEqual, while the art fields use MessageFormatter.areEqual.
     */
    private static boolean bordersEqual(Border a, Border b) {
        return (a != null && b != null)
                && a.getLineStyle() == b.getLineStyle()
                && DoubleUtil.areEqual(a.getLineWidth(), b.getLineWidth())
                && a.getColorValue().equals(b.getColorValue())
                && a.isFrame() == b.isFrame()
                && a.getShadow() == b.getShadow()
                && MessageFormatter.areEqual(a.getArtId(), b.getArtId())
                && MessageFormatter.areEqual(a.getArtFileName(), b.getArtFileName())
                && MessageFormatter.areEqual(a.getArtFontName(), b.getArtFontName());
    }

    /**
     * There are about 56.69 twips in a millimetre, so dividing by it and then by 10 gives
     * centimetres rounded to two places; 1440 twips becomes 2.54.
     */
    private static double twipsToCm(int twips) {
        return MathUtil.round(twips / 56.69291338582678 / 10.0, 2);
    }

    /**
     * Divisors are twips per unit: 1440 per inch, about 566.93 per centimetre, about 56.69 per
     * millimetre, 20 per point and 240 per pica. An unknown unit gives NaN.
     */
    private static double toUnitValue(int unit, int value) {
        switch (unit) {
            case 0:
                return value / 1440.0;
            case 1:
                return value / 566.9291338582677;
            case 2:
                return value / 56.69291338582678;
            case 3:
                return value / 20.0;
            case 4:
                return value / 240.0;
            default:
                return Double.NaN;
        }
    }

    /**
     * The unit decides both the suffix and the rounding: two places for inches and centimetres,
     * one for millimetres and picas, none for points. For example, 720 twips in unit 1 gives 1.27
     * cm, and 250 in unit 3 gives 12.5 rounded to whole points. An unknown unit returns "".
     */
    private static String formatMeasurement(int unit, int value) {
        double unitValue = toUnitValue(unit, value);
        switch (unit) {
            case 0:
                return MessageFormatter.format("{0}\"", MathUtil.round(unitValue, 2));
            case 1:
                return MessageFormatter.format("{0} cm", MathUtil.round(unitValue, 2));
            case 2:
                return MessageFormatter.format("{0} mm", MathUtil.round(unitValue, 1));
            case 3:
                return MessageFormatter.format("{0} pt", MathUtil.round(unitValue, 0));
            case 4:
                return MessageFormatter.format("{0} pi", MathUtil.round(unitValue, 1));
            default:
                return "";
        }
    }
}
