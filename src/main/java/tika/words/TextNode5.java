/*
 * A text node that writes its text through PrettyHtmlWriter.writeTextNode with the preserveSpace
 * flag it was built with.
 */
package tika.words;

final class TextNode5 extends Node3
{
    private String text;
    /**
     * Passed unchanged to writeTextNode on every write.
     */
    private boolean preserveSpace;

    TextNode5(String text, boolean preserveSpace)
    {
        this.text = text;
        this.preserveSpace = preserveSpace;
    }

    @Override
    final void write(PrettyHtmlWriter writer)
    {
        writer.writeTextNode(this.text, this.preserveSpace);
    }

    final String getText()
    {
        return this.text;
    }
}
