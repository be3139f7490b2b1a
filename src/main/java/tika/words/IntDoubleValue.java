/*
 * Mutable pair of an int index and a double value, both zero until set, compared by identity.
 */
package tika.words;

final class IntDoubleValue {
    
    final int getIndex() {
        return index;
    }
    
    final void setIndex(int value) {
        index = value;
    }
    
    final double getValue() {
        return scalar;
    }
    
    final void setValue(double value) {
        scalar = value;
    }
    
    private int index;
    private double scalar;
}
