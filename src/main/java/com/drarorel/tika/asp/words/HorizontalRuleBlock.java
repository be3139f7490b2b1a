/*
 * Recognises a Markdown thematic-break line and writes it as a horizontal rule through the
 * writer's builder, with the insertion wrapped in enterNode and exitNode. A line matches only if
 * parsing succeeds, no body text follows the marker, the line has at most three leading spaces,
 * and the marker passes isValidThematicBreak. accepts always returns false, so this block never
 * takes child nodes.
 */
package com.drarorel.tika.asp.words;

final class HorizontalRuleBlock extends MarkdownNode
{
    @Override
    final void writeTo(MarkdownWordWriter writer) throws Exception
    {
        writer.enterNode(this);
        writer.getBuilder().insertHorizontalRule();
        writer.exitNode(this);
    }
    
    @Override
    final boolean matches(String source, int offset)
    {
        if (!this.parse(source, offset)) {
            return false;
        }
        if (this.getBody().length() > 0) {
            return false;
        }
        if (this.getLeadingSpaceWidth() > 3) {
            return false;
        }
        return this.isValidThematicBreak();
    }
    
    @Override
    final boolean accepts(MarkdownNode node)
    {
        return false;
    }
    
    @Override
    protected final boolean isMarkerChar(char ch)
    {
        // Counting the space as a marker character lets spaced forms such as "- - -" parse as one
        // marker.
        if (ch != '-' && ch != '_' && ch != '*' && ch != ' ') {
            return false;
        }
        return true;
    }
    
    @Override
    final byte getType()
    {
        return 13;
    }
    
    @Override
    final int getKind()
    {
        return 2;
    }
    
    // At least three identical marker characters, spaces ignored.
    private boolean isValidThematicBreak()
    {
        // A marker shorter than three characters is rejected before any counting. Because every
        // character is compared with charAt(0), a marker that begins with a space fails as soon as
        // a non-space character appears.
        if (this.getMarker().length() >= 3) {
            int characterCount = 0;
            for (int i = 0; i < this.getMarker().length(); ++i) {
                final char ch;
                if ((ch = this.getMarker().charAt(i)) != ' ') {
                    if (ch != this.getMarker().charAt(0)) {
                        return false;
                    }
                    ++characterCount;
                }
            }
            // "* * *" counts three '*' and passes, "- -" counts only two and fails, and "*-*"
            // fails on the mismatch.
            if (characterCount >= 3) {
                return true;
            }
        }
        return false;
    }
}
