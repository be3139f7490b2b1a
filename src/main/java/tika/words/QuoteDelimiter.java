/*
 * Single shared text item holding a double quote, reachable only as QUOTE.
 */
package tika.words;

final class QuoteDelimiter extends TextItem {
    private QuoteDelimiter() {
        super("\"");
    }

    static BlockBuildable QUOTE = new QuoteDelimiter();
}
