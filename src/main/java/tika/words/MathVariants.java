/*
 * Helpers for styling math text. They read the number out of a length string, test font-style
 * strings, and collapse runs of whitespace. They also map variant names to (fontStyle, fontClass)
 * pairs held in Span2, and map such codes back to names. The name table is filled once by the
 * static initializer and afterwards only read, by lookupVariant. mathVariantName switches on the
 * codes directly instead of consulting the table.
 */
package tika.words;

import gti.cn.tika.words.ref.Ref;

import java.util.HashMap;

final class MathVariants {
    /**
     * The input is trimmed and matched against an optional minus sign, digits, an optional point,
     * digits and an optional unit. Only the numeric group is kept, so "2.5em" and "2.5pt" both
     * give 2.5. A string the pattern rejects, or a number that parses to NaN, gives 1.
     */
    static double parseLength(String value, double defaultValue) {
        tika.words.internal.RegexPattern rx = new tika.words.internal.RegexPattern("^(-?[0-9]*\\.?[0-9]*)(em|ex|px|in|cm|mm|pt|pc|%)?$");
        tika.words.internal.RegexMatcher matcher = rx.match(tika.words.internal.MessageFormatter.trim(value));
        if (!matcher.isSuccess() || matcher.getGroups().getCount() < 2)
            return 1;
        double number = tika.words.internal.NumberParser.parseDouble(matcher.getGroups().get(1).getValue());
        if (Double.isNaN(number))
            number = 1;
        return number;
    }

    /**
     * With exactly set, value must match "italic" when italic is true and "normal" otherwise.
     * Without it, either of the two names passes whatever italic is.
     */
    static boolean matchesFontStyle(String value, boolean exactly, boolean italic) {
        if (exactly)
            return tika.words.internal.MessageFormatter.areEqual(value, italic ? "italic" : "normal");
        else
            return "normal".equals(value) || "italic".equals(value);
    }

    /**
     * Returns null for a name absent from the table, so callers must handle unknown variants.
     */
    static Span2 lookupVariant(String name) {
        Ref<Span2> variant = new Ref<Span2>(null);
        boolean notSpecified = !tika.words.internal.CollectionUtil.tryGetValue(variantsByName, name, variant);
        return notSpecified ? null : variant.get();
    }

    /**
     * fontClass picks the family, and the default branch covers class 0 and any unlisted class.
     * For example, class 4 with style 3 gives "sans-serif-bold-italic", class 7 with style 1 gives
     * "bold", and classes 3 and 5 ignore fontStyle.
     */
    static String mathVariantName(int fontStyle, int fontClass) {
        switch (fontClass) {
            case 3:
                return "double-struck";
            case 2:
                switch (fontStyle) {
                    case 1:
                        return "bold-fraktur";
                    default:
                        return "fraktur";
                }
            case 5:
                return "monospace";
            case 4:
                switch (fontStyle) {
                    case 1:
                        return "bold-sans-serif";
                    case 2:
                        return "sans-serif-italic";
                    case 3:
                        return "sans-serif-bold-italic";
                    default:
                        return "sans-serif";
                }
            case 1:
                switch (fontStyle) {
                    case 1:
                        return "bold-script";
                    default:
                        return "script";
                }
            default:
                switch (fontStyle) {
                    case 1:
                        return "bold";
                    case 2:
                        return "italic";
                    case 3:
                        return "bold-italic";
                    default:
                        return "normal";
                }
        }
    }

    /**
     * The check on the builder's length keeps leading whitespace from producing a space, and
     * trailing whitespace adds nothing because a space is only written before a kept character.
     * Tabs, CR and LF count as whitespace like spaces. Example: "  a \n b " becomes "a b".
     */
    static String collapseWhitespace(String value) {
        StringBuilder builder = new StringBuilder(value.length());
        boolean afterWhitespace = true;
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            boolean whitespace = ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n';
            if (!whitespace) {
                if (afterWhitespace && builder.length() > 0)
                    builder.append(' ');
                builder.append(ch);
            }
            afterWhitespace = whitespace;
        }
        return builder.toString();
    }

    private static void registerVariant(String name, int fontStyle, int fontClass) {
        tika.words.internal.CollectionUtil.put(variantsByName, name, new Span2(fontStyle, fontClass));
    }

    /**
     * Maps a variant name to a Span2 built from the (fontStyle, fontClass) pair passed to
     * registerVariant.
     */
    private static HashMap<String, Span2> variantsByName = new HashMap<String, Span2>();
    static {
        // Static initializers run in textual order, so the map field above already exists when
        // these calls run.
        registerVariant("normal", 0, 0);
        registerVariant("bold", 1, 0);
        registerVariant("italic", 2, 0);
        registerVariant("bold-italic", 3, 0);
        registerVariant("script", 2, 1);
        registerVariant("bold-script", 1, 1);
        registerVariant("fraktur", 2, 2);
        registerVariant("bold-fraktur", 1, 2);
        registerVariant("sans-serif", 0, 4);
        registerVariant("bold-sans-serif", 1, 4);
        registerVariant("sans-serif-italic", 2, 4);
        registerVariant("sans-serif-bold-italic", 3, 4);
        registerVariant("double-struck", 2, 3);
        registerVariant("monospace", 2, 5);
    }

}
