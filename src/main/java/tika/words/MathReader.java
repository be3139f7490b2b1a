package tika.words;

/**
 * Reads math objects from byte data.
 */
interface MathReader
{
    /**
     * Reads from a byte array with an int argument; may throw checked exceptions.
     */
    OfficeMath readMath(byte[] p0, int p1) throws Exception;
}
