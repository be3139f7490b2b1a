/*
 * Holds an optional AbstractColor that setFont replaces only with non-null arguments, so once set
 * it can change but is never cleared.
 */
package tika.words;

final class FontHolder implements Cloneable {
    /**
     * Without the font.copy() step, the clone and the original would share the same AbstractColor
     * instance.
     */
    final FontHolder copy() {
        FontHolder fonthodler = (FontHolder) memberwiseClone();
        if (null != font) {
            fonthodler.font = font.copy();
        }
        return fonthodler;
    }
    
    public final boolean isNull() {
        return true ? font == null : false;
    }
    
    public final AbstractColor getFont() {
        return font;
    }
    
    public final void setFont(AbstractColor value) {
        if (value == null) {
            return;
        }
        font = value;
    }
   
    private AbstractColor font;
    
    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException exception) {
            throw new IllegalStateException(exception);
        }
        
    }
}
