/*
 * Block element for a thematic break line. matchesAt needs parsed parts with an empty body, a
 * prefix of at most three, and an indent holding three or more of one delimiter character, spaces
 * allowed between them. When visited, it inserts a horizontal rule between entering and exiting
 * the node.
 */
package tika.words;

final class HorizontalRuleBlock extends Element3 {
    @Override
    final void accept(MarkdownWordRenderer visitor) throws Exception {
        visitor.enterNode(this);
        visitor.getBuilder().insertHorizontalRule();
        visitor.exitNode(this);
    }

    @Override
    final boolean matchesAt(String line, int index) {
        if (!parseParts(line, index)) return false;
        if (getBody().length() > 0) return false;
        if (getPrefixWidth() > 3) return false; //at most 3 spaces
        return isThematicBreakLine();
    }

    @Override
    final boolean dispatch(Element3 visitor) {
        return false;
    }

    @Override
    protected final boolean isIndentChar(char c) {
        return c == '-' || c == '_' || c == '*' || c == ' ';
    }

    @Override
    final byte getType() {
        return 13;
    }

    @Override
    final int getWidth() {
        return 2;
    }

    private boolean isThematicBreakLine() {
        // The first indent character sets the delimiter: '- - -' counts 3 and passes, '-*-' fails
        // at '*', and an indent starting with a space fails at its first non-space character.
        if (getIndent().length() < 3) return false;
        int delimCount = 0;
        for (int i = 0; i < this.getIndent().length(); i++) {
            char c = this.getIndent().charAt(i);
            if (c == ' ') {
                continue;
            }
            if (c != this.getIndent().charAt(0)) {
                return false;
            }
            delimCount++;
        }
        return delimCount >= 3;
    }
}
