/*
 * Holds an optional TextStyle2 that the setter replaces only with non-null values, so once set it
 * can change but is never cleared back to null.
 */
package tika.words;

final class BorderHolder implements Cloneable {
    /**
     * After the shallow clone, the style is replaced by its own copy so the copy and the original
     * never share one style object.
     */
    final BorderHolder copy() {
        BorderHolder borderHolder = (BorderHolder) memberwiseClone();
        if (null != border) {
            borderHolder.border = border.copy();
        }
        return borderHolder;
    }
    
    public final boolean isNull() {
        return true ? border == null : false;
    }
    
    public final TextStyle2 getBorder() {
        return border;
    }
    
    public final void setBorder(TextStyle2 value) {
        if (value == null) {
            return;
        }
        border = value;
    }
   
    private TextStyle2 border;
    
    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException exception) {
            throw new IllegalStateException(exception);
        }
        
    }
}
