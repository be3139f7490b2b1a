/*
 * Immutable spacing contribution of one box side: a length, a kind that BoxContext.accumulate uses
 * to collapse, commit or stop, and an auto flag.
 */
package tika.words;

final class BoxEdge {
    private LengthValue length;
    private int kind;
    private boolean auto;

    BoxEdge(LengthValue length, int kind,
            boolean auto) {
        this.length = length;
        this.kind = kind;
        this.auto = auto;
    }

    final LengthValue getLength() {
        return length;
    }

    final int getKind() {
        return kind;
    }

    final boolean isAuto() {
        return auto;
    }
}
