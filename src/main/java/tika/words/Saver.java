package tika.words;

/**
 * Saves content and returns the output parameters.
 */
interface Saver
{
    /**
     * Has a single abstract method, so a lambda can implement it; may throw checked exceptions.
     */
    SaveOutputParameters save(ShapeSaver p0) throws Exception;
}
