package tika.words;

/**
 * Holds paragraph and numbering property sets, created on first access, plus a font value.
 */
final class StyleProperties implements Cloneable
    {
    final StyleProperties copy()
        {
        // The memberwise clone is shallow, so the two mutable property holders are copied again to
        // keep the clone from sharing them with this instance. The font reference is still shared.
        StyleProperties clone = (StyleProperties)memberwiseClone();
        if (paragraphProperties != null)
            clone.paragraphProperties = paragraphProperties.copy();
        if (numberingProperties != null)
            clone.numberingProperties = numberingProperties.copy();
        return clone;
        }

    final DataSetLoader getParagraphProperties()
        {
        // Callers never get null here. A null stored through the setter is replaced by a fresh
        // empty holder on the next read.
        if (paragraphProperties == null)
            paragraphProperties = new DataSetLoader();
        return paragraphProperties;
        }
    
    final void setParagraphProperties(DataSetLoader value)
        {
        paragraphProperties = value;
        }
    private DataSetLoader paragraphProperties;

    final boolean isDirty() { return dirty; }
    final void markDirty(boolean state) { dirty = true; }
    private boolean dirty;

    final ContentBlock getNumberingProperties()
        {
        if (numberingProperties == null)
            numberingProperties = new ContentBlock();
        return numberingProperties;
        }
    
    final void setNumberingProperties(ContentBlock value)
        {
        numberingProperties = value;
        }
    private ContentBlock numberingProperties;

    final tika.words.internal.Rect getFont() { return font; }
    final void setFont(tika.words.internal.Rect value) { font = value; }
    private tika.words.internal.Rect font = tika.words.internal.Rect.DEFAULT;

    private Object memberwiseClone() { try { return clone(); } catch(CloneNotSupportedException exception) { throw new IllegalStateException(exception); } }
    } // StyleProperties
