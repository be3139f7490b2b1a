package tika.words;

/**
 * Converts this object to its core representation.
 */
interface CoreConvertible {
    /**
     * Single conversion to a ValueSupplier that declares no checked exceptions.
     */
    tika.words.internal.ValueSupplier toCore();
}
