/*
 * Holds a string value and a boolean flag, set only by the constructor and read through getters.
 */
package tika.words;

final class ValueWithFlag
{
    ValueWithFlag(final String value, final boolean flag) {
        this.value = value;
        this.flag = flag;
    }
    
    final String getValue() {
        return this.value;
    }
    
    final boolean getFlag() {
        return this.flag;
    }
    
    private String value;
    private boolean flag;
}
