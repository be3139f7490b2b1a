/*
 * Contract for serializing to a stream, with optional type information.
 */
package tika.words;

interface Writable
{
    void writeTo(final tika.words.internal.StreamWriter sw, final boolean includeType) throws Exception;
    
    /**
     * The same includeType flag should be passed here as to writeTo.
     */
    int computeSize(final boolean includeType);
    
    int hashCode();
}
