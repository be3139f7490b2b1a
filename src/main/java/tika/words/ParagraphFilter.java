package tika.words;

/**
 * Filters paragraph nodes.
 */
interface ParagraphFilter
{
    /**
     * Declares no checked exception, unlike most callbacks in this package.
     */
    boolean accepts(Paragraph p0);
    
    void reset();
}
