/*
 * Pairs a font key with a typeface. copy returns a shallow Object.clone copy that shares both
 * strings, and because the class is Cloneable the wrapped exception is not expected.
 */
package tika.words;

final class FontEntry implements Cloneable {
    FontEntry(String key, String typeface) {
        this.key = key;
        this.typeface = typeface;
    }

    final FontEntry copy() {
        return (FontEntry) this.memberwiseClone();
    }

    final String getKey() {
        return this.key;
    }

    final String getTypeface() {
        return this.typeface;
    }

    private Object memberwiseClone() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private String key;
    private String typeface;
}
