package tika.words;

/**
 * Assigns a value at an index of a property collection.
 */
interface CellWriter3
{
    /**
     * The value is typed Object, so the compiler checks nothing about what is assigned.
     */
    void assign(PropertyCollection p0, int p1, Object p2);
}
