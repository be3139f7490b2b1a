/*
 * Turns the tokens of an nth argument into an IndexExpression(a, b). The token texts, minus white
 * space, are joined and lower-cased, then tried as a keyword, a plain integer and finally the
 * a*n+b pattern. Anything else, or a number out of int range, gives null.
 */
package com.drarorel.tika.asp.words;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the argument of the CSS nth pseudo-classes (nth-child, nth-last-child, nth-of-type,
 * nth-last-of-type): "odd", "even", an integer b, or a*n+b where a and b are optional signed
 * integers, such as "2n+1", "-n+3" or "n". White space tokens are ignored and letters may be of
 * any case.
 */
final class NthParser
{
    /**
     * Groups: 1 is the sign of a, 2 its digits (may be empty), 3 the sign of b and 4 its digits. b
     * needs an explicit sign, so "2n3" does not match.
     */
    private static final Pattern AN_PLUS_B = Pattern.compile("([+-]?)(\\d*)n(?:([+-])(\\d+))?");
    private static final Pattern INTEGER = Pattern.compile("[+-]?\\d+");

    private final TokenList arguments;

    NthParser(TokenList arguments)
    {
        this.arguments = arguments;
    }

    /**
     * The expression of the argument, or null when the argument is not a valid a*n+b form.
     */
    final IndexExpression parseIndex()
    {
        StringBuilder sb = new StringBuilder();
        for (Token token : arguments)
        {
            // Type 18 is white space.
            if (token.getType() != 18)
                sb.append(token.getRawText());
        }
        String text = sb.toString().toLowerCase(java.util.Locale.ROOT);

        try
        {
            if ("odd".equals(text))
                return new IndexExpression(2, 1);
            if ("even".equals(text))
                return new IndexExpression(2, 0);

            // This is checked before the a*n+b pattern, so "5" gives a = 0, b = 5. A leading plus
            // is removed before parsing.
            if (INTEGER.matcher(text).matches())
                return new IndexExpression(0, Integer.parseInt(text.startsWith("+") ? text.substring(1) : text));

            Matcher m = AN_PLUS_B.matcher(text);
            if (!m.matches())
                return null;

            // A missing coefficient means 1: "n" is 1n and "-n" is -1n.
            int a = m.group(2).length() == 0 ? 1 : Integer.parseInt(m.group(2));
            // Example: "-n+3" has group 1 "-" and an empty group 2, so a = -1 and b = 3. "2n"
            // leaves group 3 null, so b = 0.
            if ("-".equals(m.group(1)))
                a = -a;
            int b = 0;
            if (m.group(3) != null)
            {
                b = Integer.parseInt(m.group(4));
                if ("-".equals(m.group(3)))
                    b = -b;
            }
            return new IndexExpression(a, b);
        }
        catch (NumberFormatException e)
        {
            // A number too large for an int makes the argument invalid.
            return null;
        }
    }
}
