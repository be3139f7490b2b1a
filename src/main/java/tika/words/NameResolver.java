package tika.words;

/**
 * Resolves names or identifiers.
 */
interface NameResolver
{
    /**
     * May throw a checked exception, unlike isKnown, so callers must handle it.
     */
    String lookupName(int p0) throws Exception;
    
    boolean isKnown(String p0);
}
