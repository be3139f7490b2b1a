package tika.words;

/**
 * Resolves the effective {@link Theme}.
 */
interface ThemeProvider {
    /**
     * Theme resolution may throw any checked Exception, so callers must handle failure.
     */
    Theme getTheme() throws Exception;
}
