/*
 * Composite key over a fixed number of value slots; two keys are equal when slot counts match and
 * CollectionUtil.equal accepts each pair.
 */
package tika.words.internal;

class ValueKey
{
    ValueKey(final int slots) {
        this.values = new Object[slots];
    }
    
    @Override
    public boolean equals(final Object obj) {
        final ValueKey other = CollectionUtil.<ValueKey>cast(obj, ValueKey.class);
        if (other == null) {
            return false;
        }
        if (other.values.length != this.values.length) {
            return false;
        }
        for (int i = 0; i < this.values.length; ++i) {
            if (!CollectionUtil.equal(other.values[i], this.values[i])) {
                return false;
            }
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        // Multiplier-31 polynomial with null as 0: slot hashes 2 and 5 give 2*31+5 = 67.
        int code = 0;
        for (int i = 0; i < this.values.length; ++i) {
            final Object value;
            final int n = (value = this.values[i]) != null ? value.hashCode() : 0;
            code = code * 31 + n;
        }
        return code;
    }
    
    /**
     * Returns the live array; changing slots after storing the key in a hash map changes its hash
     * and equality.
     */
    final Object[] getValues() {
        return this.values;
    }
    
    private Object[] values;
}
