package tika.words;

/**
 * Builds a block element in a document builder.
 */
interface BlockBuilder
{
    /**
     * Writes into the supplied builder; any checked exception propagates to the caller.
     */
    void buildBlock(DocumentBuilder p0) throws Exception;
}
