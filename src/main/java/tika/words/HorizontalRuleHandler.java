/*
 * Builds the default styles for a horizontal rule. It starts with a block that has inset borders
 * on all four sides and auto side margins, and then adds properties for the same names from the
 * align, color, noshade and size attributes. Common styles come last. Every attribute-driven
 * property is added after the default it shares a name with, so the order of steps sets which
 * value comes later in the map.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

final class HorizontalRuleHandler extends ElementStyleHandler
{
    @Override
    protected final void applyDefaultStyles(FlagHolder tag, CopyOnWritePropertyMap m)
    {
        // A single ColorValue3 built from ColorValue.OPAQUE is used for the text color and, when
        // only noshade applies, also for the border and background colors.
        ColorValue3 c3 = new ColorValue3(ColorValue.OPAQUE);

        m.add(new Property("display", ItemSink.BLOCK));
        m.add(new Property("color", c3));

        // One LengthValue2 of 1 in unit code 6 is shared by all four border widths. The size
        // handling below counts these borders as taking two units of the requested height.
        LengthValue2 borderWidth = new LengthValue2(1, 6);
        m.add(new Property("border-top-width", borderWidth));
        m.add(new Property("border-right-width", borderWidth));
        m.add(new Property("border-bottom-width", borderWidth));
        m.add(new Property("border-left-width", borderWidth));
        m.add(new Property("border-top-style", ItemSink.INSET));
        m.add(new Property("border-right-style", ItemSink.INSET));
        m.add(new Property("border-bottom-style", ItemSink.INSET));
        m.add(new Property("border-left-style", ItemSink.INSET));

        m.add(new Property("margin-right", ItemSink.AUTO));
        m.add(new Property("margin-left", ItemSink.AUTO));

        // Apply the align attribute.
        switch (ALIGN_KEYWORDS.indexOf(MessageFormatter.toLower(tag.getAttributeValue("align", ""))))
        {
        // The cases follow the order of ALIGN_KEYWORDS: 0 center, 1 left, 2 right. For left or
        // right, the margin on the aligned side becomes zero and the other stays auto.
        case 0:
            m.add(new Property("margin-left", ItemSink.AUTO));
            m.add(new Property("margin-right", ItemSink.AUTO));
            break;
        case 1:
            m.add(new Property("margin-left", ItemSink.ZERO));
            m.add(new Property("margin-right", ItemSink.AUTO));
            break;
        case 2:
            m.add(new Property("margin-left", ItemSink.AUTO));
            m.add(new Property("margin-right", ItemSink.ZERO));
            break;
        }

        // A color or noshade attribute draws the rule as a solid line.
        if (tag.findAttribute("color") != null || tag.findAttribute("noshade") != null)
        {
            // Solid styles for all four sides follow the inset ones added above. They apply
            // whether color, noshade or both are present.
            m.add(new Property("border-top-style", ItemSink.SOLID));
            m.add(new Property("border-right-style", ItemSink.SOLID));
            m.add(new Property("border-bottom-style", ItemSink.SOLID));
            m.add(new Property("border-left-style", ItemSink.SOLID));
            ItemSink color = null;
            // A color that parses wins over noshade. If color is present but does not parse,
            // noshade still gives the opaque default color. With neither yielding a color, only
            // the solid styles are added.
            if ((color = CssValueParser.parseColor(tag.findAttribute("color"))) != null)
            {
                m.add(new Property("border-top-color", color));
                m.add(new Property("border-right-color", color));
                m.add(new Property("border-bottom-color", color));
                m.add(new Property("border-left-color", color));
                m.add(new Property("background-color", color));
            }
            else if (tag.findAttribute("noshade") != null)
            {
                m.add(new Property("border-top-color", c3));
                m.add(new Property("border-right-color", c3));
                m.add(new Property("border-bottom-color", c3));
                m.add(new Property("border-left-color", c3));
                m.add(new Property("background-color", c3));
            }
        }

        String size;
        if ((size = tag.findAttribute("size")) == null)
        {
            // With no size attribute the height is zero, so the rule shows only its borders.
            m.add(new Property("height", new LengthValue2(0, 6)));
        }
        else
        {
            int pixels;
            // The borders take two pixels of the requested size.
            if ((pixels = CssUtils.parseIntStrict(size)) <= 1)
            {
                // A parsed size of 1 or less, including 0 and negatives, zeroes the bottom border
                // width and the height, leaving only the top border visible.
                m.add(new Property("border-bottom-width", new LengthValue2(0, 6)));
                m.add(new Property("height", new LengthValue2(0, 6)));
            }
            else
            {
                // Example: size "5" gives a height of 3 in unit code 6. The top and bottom borders
                // of 1 each make up the other two.
                m.add(new Property("height", new LengthValue2(pixels - 2, 6)));
            }
        }
        // Common styles are added after every rule-specific property.
        applyCommonStyles(tag, m);
    }

    /**
     * Keywords searched by the align switch; their order fixes which case each value reaches.
     */
    private final static KeywordTable ALIGN_KEYWORDS = new KeywordTable("center", "left", "right");
}
