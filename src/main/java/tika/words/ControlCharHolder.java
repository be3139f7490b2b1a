/*
 * Provides one shared BlockBuilder: a TextBlock built from ControlChar.zzZJT through a private
 * constructor, so no other instance is made.
 */
package tika.words;

final class ControlCharHolder extends TextBlock {
    private ControlCharHolder()
    {
        super(ControlChar.zzZJT);
    }

    static BlockBuilder instance = new ControlCharHolder();
}
