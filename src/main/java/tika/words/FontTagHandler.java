/*
 * Maps the color, face and size attributes of a font element onto CSS color, font-family and
 * font-size properties. Each property is replaced only when its attribute parses to a value.
 */
package tika.words;

import tika.words.internal.MessageFormatter;

final class FontTagHandler extends ElementStyleHandler
{
    @Override
    protected final void applyStyle(FlagHolder __context, CopyOnWritePropertyMap __properties)
    {
        CssValue v;
        if ((v = CssValueParser.parseColor(__context.resolveName("color"))) != null)
            __properties.replace(new Property("color", v));

        String value;
        // A face that is missing, empty or only whitespace leaves font-family unchanged.
        if ((value = __context.resolveName("face")) != null
                && !MessageFormatter.areEqual(MessageFormatter.trim(value), ""))
        {
            String[] values = MessageFormatter.split(value, ',');

            TermList tl = new TermList();
            for (String s : values)
            {
                String ss;
                // Blank entries between commas are dropped, so "Arial, ,Serif" yields two family
                // names.
                if (!MessageFormatter.isNullOrEmpty(ss = MessageFormatter.trim(s)))
                {
                    tl.add(CssValueParser.parseFamilyName(ss));
                }
            }
            __properties.replace(new Property("font-family", new FontFamilyList(tl)));
        }

        CssValue size;
        if ((size = CssValueParser.parseFontSize(__context.resolveName("size"))) != null)
            __properties.replace(new Property("font-size", size));
    }
}
