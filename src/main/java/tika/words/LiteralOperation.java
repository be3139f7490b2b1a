/*
 * Writes one fixed string to the content writer each time it is applied.
 */
package tika.words;

final class LiteralOperation extends Operation {
    private String text;

    LiteralOperation(String str) {
        this.text = str;
    }

    @Override
    final void apply(ContentWriter2 writer) {
        writer.appendText(this.text);
    }
}
