/*
 * Builds one two-way code table shared by all instances: each code from 32 to 255 maps to itself
 * plus 61440 and back, e.g. 65 to 61505 and 61505 to 65.
 */
package tika.words.internal;

/**
 * Predefined Symbol Encoding
 * */
final class SymbolEncoding extends ExcludedValueCollector {

    public SymbolEncoding() {
        super(mapping);
    }

    private static ChangeSet mapping = new ChangeSet();

    // Static Constructor
    static {
        for (int code = 32; code <= 255; code++)
        {
            mapping.put(code, code + 61440);
            mapping.put(code + 61440, code);
        }
    }

}
