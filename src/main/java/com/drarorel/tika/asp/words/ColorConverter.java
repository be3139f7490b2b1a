/*
 * Turns VML color text into Color2 and back. parseColor matches the string against one regex and
 * takes the first non-empty group in this order: scheme color with modifier, bare name, six hex
 * digits without '#', '#rrggbb', '#rgb', then '#' with one digit. Anything else throws
 * IllegalStateException. formatColor works the other way: empty colors become "this", alpha-239
 * colors become scheme text, then the NamedColors table is tried, then short or long hex.
 * SdtLockMode does the hex parsing in every hex branch.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Converts between VML color strings and Color2.
 */
final class ColorConverter {

    static Color2 parseColor(String colorStr) {

        RegexMatcher regexMatcher = colorPattern.match(colorStr);

        String val2 = regexMatcher.getGroups().getGroup(2).getValue();
        String val8 = regexMatcher.getGroups().getGroup(8).getValue();
        String val6 = regexMatcher.getGroups().getGroup(6).getValue();
        String val10 = regexMatcher.getGroups().getGroup(10).getValue();
        String val12 = regexMatcher.getGroups().getGroup(12).getValue();
        String val13 = regexMatcher.getGroups().getGroup(13).getValue();

        if (StringUtil2.isNotEmpty(val2)) {
            // scheme color, e.g. "fill darken(128)"
            int type;
            // Group 3 must be one of the first four keywords, and table index 0..3 becomes type
            // 240..243; for example "line" is index 2 and gives 242.
            switch (attributeTable.indexOf(regexMatcher.getGroups().getGroup(3).getValue())) {
                case 0:
                    type = 240;
                    break;
                case 1:
                    type = 241;
                    break;
                case 2:
                    type = 242;
                    break;
                case 3:
                    type = 243;
                    break;
                default:
                    throw new IllegalStateException(unknownColorMessage(colorStr));
            }

            int tint;
            // Group 4 must be a modifier keyword, and index 4..6 becomes 1..3, so "lighten" gives
            // 2. A part keyword in this place, as in "fill fill(1)", throws.
            switch (attributeTable.indexOf(regexMatcher.getGroups().getGroup(4).getValue())) {
                case 4:
                    tint = 1;
                    break;
                case 5:
                    tint = 2;
                    break;
                case 6:
                    tint = 3;
                    break;
                default:
                    throw new IllegalStateException(unknownColorMessage(colorStr));
            }

            // formatColor reads the four constructor arguments back as alpha, red, green and blue.
            // So "line lighten(64)" becomes Color2(239, 242, 2, 64), and 239 marks it as a scheme
            // color.
            int rgb = IntParser.parseInt(regexMatcher.getGroups().getGroup(5).getValue());
            return new Color2(239, type, tint, rgb);
        }
        if (StringUtil2.isNotEmpty(val8)) {
            // The name is the leading run matched by [a-z]+, and any text after it is ignored.
            // Three names are fixed here, and any other name is looked up in NamedColors.
            if ("window".equals(val8)) {
                return Color2.WHITE;
            }
            if ("windowText".equals(val8)) {
                return Color2.BLACK;
            }
            if ("this".equals(val8)) {
                return Color2.EMPTY;
            }
            return NamedColors.fromName(val8);
        }
        // Six bare hex digits are tried before the '#' forms; the '#' forms also ignore any text
        // after their digits.
        if (StringUtil2.isNotEmpty(val6)) {
            return SdtLockMode.parseColor(val6);
        }
        if (StringUtil2.isNotEmpty(val10)) {
            return SdtLockMode.parseColor(val10);
        }
        if (StringUtil2.isNotEmpty(val12)) {
            // short form "#rgb": every digit is doubled
            StringBuilder builder = new StringBuilder(6);
            for (int i = 0; i < val12.length(); i++) {
                char circul2 = val12.charAt(i);

                builder.append(circul2);
                builder.append(circul2);
            }
            // For "#1a3" the builder holds "11aa33" before parsing.
            return SdtLockMode.parseColor(builder.toString());
        }
        // A '#' with a single hex digit: the text becomes four zeros followed by that digit twice,
        // so "#7" is parsed as "000077".
        if (StringUtil2.isNotEmpty(val13)) {
            StringBuilder builder = new StringBuilder(6);
            NodeUtils.appendText(builder, "0000");
            val13.length();
            builder.append(val13.charAt(1));
            builder.append(val13.charAt(1));
            return SdtLockMode.parseColor(builder.toString());
        }
        // Input that fills none of the checked groups ends here with the same message as an
        // unknown scheme keyword.
        throw new IllegalStateException(unknownColorMessage(colorStr));
    }

    /**
     * The default output form: the short "#rgb" form is allowed and uppercase conversion is off.
     */
    static String toColorString(Color2 color) {
        return formatColor(color, true, false);
    }

    /**
     * For alpha 239, red 240..243 with green 1..3 gives "<part> <modifier>(blue)", and red 17
     * gives "window". Any other code there returns null. Every other color yields a string.
     */
    static String formatColor(Color2 color, boolean allowShortHandForm, boolean toUpper) {
        if (color.isEmpty()) {
            return "this";
        }
        if (color.getAlpha() == 239) {
            StringBuilder builder = new StringBuilder();
            if (color.getRed() >= 240) {
                switch (color.getRed()) {
                    case 240:
                        NodeUtils.appendText(builder, "fill ");
                        break;

                    case 241:
                        NodeUtils.appendText(builder, "lineOrFill ");
                        break;

                    case 242:
                        NodeUtils.appendText(builder, "line ");
                        break;

                    case 243:
                        NodeUtils.appendText(builder, "shadow ");
                        break;

                    default:
                        return null;
                }
                switch (color.getGreen()) {
                    case 1:
                        NodeUtils.appendText(builder, "darken");
                        break;

                    case 2:
                        NodeUtils.appendText(builder, "lighten");
                        break;

                    case 3:
                        NodeUtils.appendText(builder, "add");
                        break;

                    default:
                        return null;
                }
                NodeUtils.appendFormatted(builder, "({0})", new Object[]{color.getBlue()});
            } else {
                switch (color.getRed()) {
                    case 17:
                        NodeUtils.appendText(builder, "window");
                        break;

                    default:
                        return null;
                }
            }
            return builder.toString();
        }

        // Names win over hex, so any color equal to a table entry, such as Color2.RED, is written
        // as its name.
        String namedColor = NamedColors.toName(color);
        if (!"".equals(namedColor)) {
            return namedColor;
        }

        // The short form needs alpha 255 and each component with two equal hex digits. For
        // example, red 17, green 170 and blue 51 pass, and component % 16 gives the digits 1, 10
        // and 3.
        if (allowShortHandForm && color.getAlpha() == 255 && isShortHex(color.getRed()) && isShortHex(color.getGreen())
                && isShortHex(color.getBlue())) {
            return MessageFormatter.format("#{0}{1}{2}",
                    new Object[]{IntParser.toHexDigit(color.getRed() % 16),
                    IntParser.toHexDigit(color.getGreen() % 16),
                    IntParser.toHexDigit(color.getBlue() % 16)});
        } else {
            // Every other color gets a two-digit pair per component. A color whose alpha is not
            // 255 also ends here, and its alpha is not written.
            String colorVal = MessageFormatter.format("#{0}{1}{2}",
                    new Object[]{IntParser.toHexPair(color.getRed()),
                    IntParser.toHexPair(color.getGreen()),
                    IntParser.toHexPair(color.getBlue())});
            if (toUpper) {
                return colorVal.toUpperCase();
            } else {
                return colorVal;
            }
        }
    }

    private static String unknownColorMessage(String color) {
        return MessageFormatter.format("Unknown color type encountered during WordML import - {0}.", color);
    }

    // true when both hex digits of the component are equal, so "#rgb" can stand for it
    private static boolean isShortHex(int component) {
        // Example: 51 gives 51/16 = 3 and 51%16 = 3, so true; 52 gives 3 and 4, so false.
        return component / 16 == component % 16;
    }

    /**
     * The group numbers read in parseColor depend on the order of the parentheses, so adding or
     * moving a group shifts every later group number.
     */
    private static RegexPattern colorPattern = new RegexPattern(
            "^((([a-z]+) ([a-z]+)\\((\\d+)\\))|([0-9a-f]{6})|(([a-z]+).*)|(#([0-9a-f]{6}).*)|(#([0-9a-f]{3}).*)|(#[0-9a-f]))$",
            66);
    /**
     * Index positions matter: 0..3 are the parts and 4..6 the modifiers, as used by the two
     * switches in parseColor.
     */
    private static final KeywordTable attributeTable = new KeywordTable(
            "fill", "lineOrFill", "line", "shadow", "darken", "lighten", "add");

}
