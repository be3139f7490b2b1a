/*
 * Length attribute pairing a value with a kind, where kind 2 and value 0 are tied together.
 * Setting kind 2 zeroes the value, setting value 0 forces kind 2, and a non-zero value turns kind
 * 2 into 0. Both setters call notifyChanging before changing anything. Equality and hashing use
 * both fields, and a deep clone is a field copy made by Object.clone.
 */
package tika.words;

/// <summary>
/// Defines a length value together with its kind.
/// </summary>
final class LengthValue3 extends InternableComplexAttr implements ComplexAttribute, Cloneable {
    /// <summary>
    /// Creates a new LengthValue3 object.
    /// </summary>
    LengthValue3(int absoluteUnits, int value) {
        // The order matters: setValue runs last, so a zero value overrides the given kind; for
        // example (1, 0) ends with kind 2.
        this.setKind(absoluteUnits);
        this.setValue(value);
    }

    final int getKind() {
        return kind;
    }

    final void setKind(int value) {
        this.notifyChanging();
        this.kind = value;
        if (value == 2)
            this.value = 0;
    }
    private int kind;

    final int getValue() {
        // Kind 2 reports 0 even if the stored value is somehow non-zero.
        if (kind == 2)
            return 0;
        else
            return value;
    }

    final void setValue(int value) {
        this.notifyChanging();
        // For example, kind 2 then setValue(5) gives kind 0 and value 5, while kind 1 then
        // setValue(5) keeps kind 1.
        if (value == 0)
            kind = 2;
        else if (kind == 2)
            kind = 0;
        this.value = value;
    }
    private int value;

    @Override
    public final boolean isInheritedComplexAttr() {
        return false;
    }

    @Override
    public final ComplexAttribute deepCloneComplexAttr() {
        return (LengthValue3)this.memberwiseClone();
    }

    private boolean isEqualTo(LengthValue3 other) {
        return value == other.value
                && kind == other.kind;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) return false;
        if (this.getClass() != obj.getClass()) return false;
        return this.isEqualTo((LengthValue3)obj);
    }

    @Override
    public final int hashCode() {
        int hashCode = value;
        hashCode = (hashCode * 397) ^ kind;
        return hashCode;
    }

    private Object memberwiseClone() {
        try {
            return this.clone();
        }
        catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
