/*
 * Sets the default styles for a top-level heading: block display with block styles, bold weight,
 * and a font size that shrinks for each sectioning element found by following the tag's getNext()
 * chain.
 */
package tika.words;

final class Heading1Handler extends ElementStyleHandler
{
    @Override
    protected final void applyDefaultStyles(FlagHolder tag, CopyOnWritePropertyMap m)
    {
        m.add(new Property("display", ItemSink.BLOCK));
        applyBlockStyles(tag, m, false);
    }

    @Override
    protected final void applyFontStyles(FlagHolder tag, CopyOnWritePropertyMap m)
    {
        // Each enclosing article, aside, nav or section element lowers the size by one heading level.
        int h1InSectionLevel = 0;
        // The walk follows getNext() and compares each getPrefix() value. It stops once the count
        // reaches 5, because 5 or more enclosing elements all select the same smallest size.
        for (XmlNode parentTag = tag.getNext(); parentTag != null && h1InSectionLevel < 5; parentTag = parentTag.getNext())
        {
            if ("article".equals(parentTag.getPrefix())
                    || "aside".equals(parentTag.getPrefix())
                    || "nav".equals(parentTag.getPrefix())
                    || "section".equals(parentTag.getPrefix()))
            {
                h1InSectionLevel++;
            }
        }

        LengthValue2 fontSize;
        // Example: a heading inside a section inside an article counts 2 and gets factor 1.17 in
        // unit code 7. Six enclosing elements stop counting at 5 and take the default 0.67.
        switch (h1InSectionLevel)
        {
        case 0:
            fontSize = new LengthValue2(2.00, 7);
            break;
        case 1:
            fontSize = new LengthValue2(1.50, 7);
            break;
        case 2:
            fontSize = new LengthValue2(1.17, 7);
            break;
        case 3:
            fontSize = new LengthValue2(1.00, 7);
            break;
        case 4:
            fontSize = new LengthValue2(0.83, 7);
            break;
        default:
            fontSize = new LengthValue2(0.67, 7);
            break;
        }

        m.add(new Property("font-size", fontSize));
        m.add(new Property("font-weight", ItemSink.BOLD));
    }
}
