package tika.words;

/**
 * Extracts text content from a node.
 */
interface TextExtractor2
{
    /**
     * Has a single abstract method, so a lambda can implement it; may throw checked exceptions.
     */
    String extractText(Node p0) throws Exception;
}
