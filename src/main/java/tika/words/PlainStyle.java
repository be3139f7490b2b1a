/*
 * A ModuloThreeRule with type code 0; construction is left to the superclass.
 */
package tika.words;

final class PlainStyle extends ModuloThreeRule {

    @Override
    final int getType() {
        return 0;
    }

    public PlainStyle(MarkdownInline emphasis, int i) {
        super(emphasis, i);
    }
}
