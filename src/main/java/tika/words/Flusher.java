package tika.words;

/**
 * Flushes pending data.
 */
interface Flusher
{
    /**
     * Has a single abstract method, so a lambda can implement it; may throw checked exceptions.
     */
    void flush() throws Exception;
}
