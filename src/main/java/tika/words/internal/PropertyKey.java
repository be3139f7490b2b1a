package tika.words.internal;

/**
 * Key used to look up a font in a font source pool.
 */
final class PropertyKey {
    private final String lookupName;

    PropertyKey(String lookupName) {
        this.lookupName = lookupName;
    }

    /**
     * Looks the font up by the stored name. The cache option is passed through unchanged.
     */
    final FontFile resolve(int cacheCollectionOption, FontSourcePool fontSourcePool) {
        return fontSourcePool.getFont(lookupName, cacheCollectionOption);
    }
}
