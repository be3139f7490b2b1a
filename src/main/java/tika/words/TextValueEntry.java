/*
 * Holds a text, a value and a boolean flag, set only by the constructor and read through getters.
 */
package tika.words;

final class TextValueEntry
{
    TextValueEntry(final String text, final String value, final boolean flag) {
        this.text = text;
        this.value = value;
        this.flag = flag;
    }
    
    final String getText() {
        return this.text;
    }
    
    final boolean getFlag() {
        return this.flag;
    }
    
    final String getValue() {
        return this.value;
    }
    
    private String value;
    private String text;
    private boolean flag;
}
