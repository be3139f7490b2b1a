package tika.words;

final class KeyPair {

    /// Returns the id component.
    final int getId() {
        return this.id;
    }

    /// Returns the second component.
    final int getLength() {
        return this.length;
    }

    /// Determines whether the specified object has the same values as the current KeyPair.
    @Override
    public final boolean equals(Object obj) {
        if (obj != null &&
            this.getClass() == obj.getClass()) {
            return this.matches((KeyPair) obj);
        }
        return false;
    }

    /// Returns the hash code for the current KeyPair.
    @Override
    public final int hashCode() {
        return this.id * 397 ^ this.length;
    }

    /// Compares two KeyPair objects to determine whether they have the same field values.

    public static boolean equal(KeyPair x, KeyPair y) {
        return x.matches(y);
    }

    /// Determines whether the specified KeyPair has the same values as the current KeyPair.
    private boolean matches(KeyPair other) {
        boolean result;

        if (this.id == other.id &&
            this.length == other.length) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }


    KeyPair(int id, int length) {
        this.id = id;
        this.length = length;
    }

    /// Shared instance with both components set to Integer.MIN_VALUE.
    static KeyPair SENTINEL;

    /// The id value.
    private int id;
    /// The value paired with the id.
    private int length;

    public KeyPair() {
    }

    static {
        SENTINEL = new KeyPair(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }
}
