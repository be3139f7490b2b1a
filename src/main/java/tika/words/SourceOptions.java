/*
 * Pairs a source location held as Text2 with a linked flag. The string constructor wraps a literal
 * as an unlinked location.
 */
package tika.words;

final class SourceOptions {
    SourceOptions(Text2 text, boolean isLinked) {
        location = text;
        linked = isLinked;
    }

    SourceOptions(String textLiteral) {
        this(Text2.fromString(textLiteral), false);
    }

    final Text2 getLocation() {
        return location;
    }

    final boolean isLinked() {
        return linked;
    }

    private Text2 location;

    private boolean linked;
}
