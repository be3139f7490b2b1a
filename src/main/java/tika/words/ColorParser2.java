/*
 * Converts between VML color text and ColorValue. parseColor matches the whole string against one
 * regex and builds the result from whichever group matched. The alternatives are a modified scheme
 * color such as "fill darken(120)", bare six-digit hex, a name, and the #rrggbb, #rgb and #x
 * forms. formatColor goes the other way: it writes the scheme form when A is 239, otherwise a
 * known name, otherwise short or full hex.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.RegexMatcher;
import tika.words.internal.RegexPattern;
import tika.words.internal.StringUtil;

final class ColorParser2
{

    static ColorValue parseColor(String value)
    {
        RegexMatcher m = COLOR_PATTERN.match(value);

        // Group indexes follow the pattern's parentheses. Group 2 is the whole "type mod(n)"
        // alternative, 3 and 4 are its words, 5 its number, 6 bare hex, 8 a leading name, 10 six
        // digits after '#', 12 three digits after '#', and 13 the "#x" form including '#'.
        String typeMatch = m.getGroups().get(2).getValue();
        String colorNameMatch = m.getGroups().get(8).getValue();
        String hexMatch = m.getGroups().get(6).getValue();
        String hashMatch = m.getGroups().get(10).getValue();
        String hash4Match = m.getGroups().get(12).getValue();
        String hash2Match = m.getGroups().get(13).getValue();

        if (StringUtil.isNotNullOrEmpty(typeMatch))
        {
            int id;
            // The first word's position in TYPE_NAMES must be 0 to 3, which maps to ids 240 to
            // 243; any other position throws.
            switch (TYPE_NAMES.indexOf(m.getGroups().get(3).getValue()))
            {
                case 0:
                    id = 240;
                    break; // fill
                case 1:
                    id = 241;
                    break; // lineOrFill
                case 2:
                    id = 242;
                    break; // line
                case 3:
                    id = 243;
                    break; // shadow
                default:
                    throw new IllegalStateException(unknownColorMessage(value));
            }

            int modType;
            // The second word must sit at positions 4 to 6 (darken, lighten, add), which map to 1,
            // 2 and 3. For example, "line lighten(153)" yields ColorValue(239, 242, 2, 153).
            switch (TYPE_NAMES.indexOf(m.getGroups().get(4).getValue()))
            {
                case 4:
                    modType = 1;
                    break; // darken
                case 5:
                    modType = 2;
                    break; // lighten
                case 6:
                    modType = 3;
                    break; // add
                default:
                    throw new IllegalStateException(unknownColorMessage(value));
            }

            int modValue = NumberParser.parseInt(m.getGroups().get(5).getValue());
            return new ColorValue(239, id, modType, modValue);
        }

        if (StringUtil.isNotNullOrEmpty(colorNameMatch))
        {
            if ("window".equals(colorNameMatch)) { return ColorValue.WINDOW; }
            else if ("windowText".equals(colorNameMatch)) { return ColorValue.BLACK; }
            else if ("this".equals(colorNameMatch)) { return ColorValue.BLACK_KEY; }

            return NamedColors.fromName(colorNameMatch);
        }
        if (StringUtil.isNotNullOrEmpty(hexMatch)) { return SdtLockMode.parseColor(hexMatch); }

        if (StringUtil.isNotNullOrEmpty(hashMatch)) { return SdtLockMode.parseColor(hashMatch); }

        // Every digit is doubled, so "3a7" becomes "33aa77" before parsing.
        if (StringUtil.isNotNullOrEmpty(hash4Match))
        {
            StringBuilder full = new StringBuilder(6);
            for (int i = 0; i < hash4Match.length(); i++)
            {
                char c = hash4Match.charAt(i);
                full.append(c);
                full.append(c);
            }
            return SdtLockMode.parseColor(full.toString());
        }

        // Group 13 keeps the '#', so charAt(1) is the digit. It is doubled after four zeros, so
        // "#f" becomes "0000ff".
        if (StringUtil.isNotNullOrEmpty(hash2Match))
        {
            StringBuilder full = new StringBuilder(6);
            CollectionUtil.append(full, "0000");
            full.append(hash2Match.charAt(1));
            full.append(hash2Match.charAt(1));

            return SdtLockMode.parseColor(full.toString());
        }
        else { throw new IllegalStateException(unknownColorMessage(value)); }
    }


    static String toCssColor(ColorValue color)
    {
        return formatColor(color, true, false);
    }


    static String formatColor(ColorValue color, boolean allowName, boolean uppercase)
    {
        // An empty color is written as "this", the same keyword parseColor maps to
        // ColorValue.BLACK_KEY.
        if (color.isEmpty()) { return "this"; }

        // Here R 240 to 243 picks the type word, G the modifier and B the number, so (239, 240, 1,
        // 120) becomes "fill darken(120)". Below 240 only R 17 is known and is written as
        // "window". Any other combination returns null.
        if (color.getA() == 239)
        {
            StringBuilder sb = new StringBuilder();

            if (color.getR() >= 240)
            {
                switch (color.getR())
                {
                    case 240:
                        CollectionUtil.append(sb, "fill ");
                        break;
                    case 241:
                        CollectionUtil.append(sb, "lineOrFill ");
                        break;
                    case 242:
                        CollectionUtil.append(sb, "line ");
                        break;
                    case 243:
                        CollectionUtil.append(sb, "shadow ");
                        break;
                    default:
                        return null;
                }

                switch (color.getG())
                {
                    case 1:
                        CollectionUtil.append(sb, "darken");
                        break;
                    case 2:
                        CollectionUtil.append(sb, "lighten");
                        break;
                    case 3:
                        CollectionUtil.append(sb, "add");
                        break;
                    default:
                        return null;
                }

                CollectionUtil.appendFormat(sb, "({0})", new Object[]{Integer.valueOf(color.getB())});
            }
            else

            {
                switch (color.getR())
                {
                    case 17:
                        CollectionUtil.append(sb, "window");
                        break;
                    default:
                        return null;
                }
            }

            return sb.toString();
        }

        // toName returns an empty string when no name matches, and the method then falls through
        // to hex.
        String name = NamedColors.toName(color);
        if (!"".equals(name)) { return name; }

        // The short form is used only when allowed, A is 255 and each channel repeats its hex
        // digit. For example, R 0x33, G 0xAA and B 0x77 give '#' followed by the single digits 3,
        // A and 7.
        if (allowName && color.getA() == 255 && isRepeatedHex(color.getR()) && isRepeatedHex(color.getG()) &&
            isRepeatedHex(color.getB()))
        {
            return MessageFormatter.format(
                    "#{0}{1}{2}", new Object[]{NumberParser.toHexDigit(color.getR() % 16), NumberParser.toHexDigit(color.getG() % 16),
                    NumberParser.toHexDigit(color.getB() % 16)});
        }
        String res = MessageFormatter.format(
                "#{0}{1}{2}", new Object[]{NumberParser.toHexByte(color.getR()), NumberParser.toHexByte(color.getG()),
                NumberParser.toHexByte(color.getB())});

        // Uppercasing applies only to the six-digit form; names and short forms are returned
        // unchanged.
        if (uppercase) { return res.toUpperCase(); }

        return res;
    }


    private static String unknownColorMessage(String color)
    {
        return MessageFormatter.format("Unknown color type encountered during WordML import - {0}.", color);
    }


    /**
     * True when the byte's high and low hex digits match: 0x44 gives 4 and 4, so true, while 0x45
     * gives false.
     */
    private static boolean isRepeatedHex(int val)
    {
        return (val / 0x10) == (val % 0x10);
    }

    private static RegexPattern COLOR_PATTERN = new RegexPattern(
            "^((([a-z]+) ([a-z]+)\\((\\d+)\\))|([0-9a-f]{6})|(([a-z]+).*)|(#([0-9a-f]{6}).*)|(#([0-9a-f]{3}).*)|(#[0-9a-f]))$",
            66);

    /**
     * Positions 0 to 3 are color types and 4 to 6 are modifiers; parseColor's switches depend on
     * exactly these positions.
     */
    private static final KeywordTable TYPE_NAMES = new KeywordTable(
            "fill", "lineOrFill", "line", "shadow", "darken", "lighten", "add");
}
