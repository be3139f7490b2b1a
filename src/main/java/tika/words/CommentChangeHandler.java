/*
 * Compares a pair of comment nodes. It first passes a formatted source-to-target message to
 * TextEscaper.validate, which happens even when comments are ignored. Unless the pair context's
 * options ignore comments, it then merges the two comments through DocumentMerger.
 */
package tika.words;

import tika.words.internal.MessageFormatter;

final class CommentChangeHandler
    extends NodeComparer
{
    CommentChangeHandler(DocumentPairContext converter)
    {
        this.converter = converter;
    }

    @Override
    protected final void compareNodes(Node sourceNode, Node targetNode)
        throws Exception
    {
        Comment source = (Comment)sourceNode;
        Comment target = (Comment)targetNode;

        TextEscaper.validate(MessageFormatter.format("\n{{Comment}} \'{0}\' -> \'{1}\'", source, target));

        if (converter.options.getIgnoreComments())
            return;

        DocumentMerger.mergeNodes(source, target, converter);
    }

    private DocumentPairContext converter;
}
