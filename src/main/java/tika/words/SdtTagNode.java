package tika.words;

import tika.words.internal.MessageFormatter;

/**
 * Text node for the title of the SDT wrapped by the parent SdtWrapperNode.
 */
final class SdtTagNode extends SdtChildNode
{
    SdtTagNode(Document doc, String text) throws Exception
    {
        super(doc, text);
    }

    @Override
    protected final void setText(String text)
    {
        StructuredDocumentTag sdt = getSdt();
        // A tag that matched the title follows it.
        if (MessageFormatter.areEqual(sdt.getTag(), sdt.getTitle()))
            sdt.setTag(text);
        // The title is set last so that the comparison above sees the title from before this call.
        sdt.setTitle(text);
    }

    @Override
    final int getKind()
    {
        return 5;
    }
}
