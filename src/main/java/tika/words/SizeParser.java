package tika.words;

/**
 * Parses length/size strings into values.
 */
interface SizeParser
{
    /**
     * Returns a primitive double and declares no checked exception.
     */
    double parseSize(String p0);
}
