/*
 * Carries a run's text, alt text and binary style value, plus paragraph properties that are
 * created lazily. deepCopy duplicates those properties, so a copy can change them separately from
 * the original.
 */
package tika.words;

class TextRun extends StyleEntry
	{
    @Override
    public final StyleEntry deepCopy()
        {
        TextRun clone = (TextRun)super.deepCopy();
        if (properties != null)
            clone.properties = properties.deepCopy();
        return clone;
        }

    final ParagraphProperties getProperties()
        {
        // The properties are created on first access, so callers always get a non-null object, and
        // deepCopy copies only properties that already exist.
        if (properties == null)
            properties = new ParagraphProperties();
        return properties;
        }

    final tika.words.internal.BinaryAttrValue getStyle() { return style; }
    final void setStyle(tika.words.internal.BinaryAttrValue value) { style = value; }
    private tika.words.internal.BinaryAttrValue style = tika.words.internal.BinaryAttrValue.DEFAULT;

    final String getAltText()
    {
    // A null value, including one passed to setAltText, reads back as an empty string and is
    // stored that way.
    if (altText == null)
        altText = "";
    return altText;
    }
    
    final void setAltText(String value) { altText = value; }
    private String altText;


    final String getText()
    {
    // As with the alt text, null is turned into a stored empty string on first read.
    if (text == null)
        text = "";
    return text;
    }
    
    final void setText(String value) { text = value; }
    private String text;

    private ParagraphProperties properties;
	}
