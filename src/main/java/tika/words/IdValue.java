package tika.words;

final class IdValue
    implements ComplexAttribute, Cloneable {
    /// Returns a value indicating whether the object is a inherited from the parent style or is explicitly set in this object.
    /// Returns false.
    @Override
    public final boolean isInheritedComplexAttr() {
        return false;
    }

    /// Gets a deep copy of the ComplexValue object.
    @Override
    public final ComplexAttribute deepCloneComplexAttr() {
        return (IdValue) this.memberwiseClone();
    }

    /// Determines whether the specified IdValue has the same values as the current IdValue.
    private boolean matches(IdValue other) {
        boolean result;
        if (this.level == other.level &&
            this.id == other.id) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }


    IdValue(int level, int id) {
        this.level = level;
        this.id = id;
    }

    /// Determines whether the specified object has the same values as the current IdValue.
    @Override
    public final boolean equals(Object obj) {
        if (obj != null &&
            this.getClass() == obj.getClass()) {
            return this.matches((IdValue) obj);
        } else {
            return false;
        }
    }

    /// Returns the hash code for the current IdValue.
    @Override
    public final int hashCode() {
        return level ^ id;
    }

    /// The level value.
    private int level;
    /// The id value.
    private int id;

    final int getLevel() {
        return level;
    }

    final void setLevel(int value) {
        level = value;
    }

    final int getId() {
        return id;
    }

    final void setId(int value) {
        id = value;
    }

    private Object memberwiseClone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }


}
