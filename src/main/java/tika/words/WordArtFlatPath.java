/*
 * A MailMergeRegion for a document whose canSkip always reports true.
 */
package tika.words;

final class WordArtFlatPath extends MailMergeRegion
{
    WordArtFlatPath(Document doc)
    {
        super(doc);
    }


    @Override
    final boolean canSkip()
    {
        return true;
    }
}
