/*
 * Run processor that skips structural and inline-story nodes and turns each spacing character into
 * a plain space as text is appended.
 */
package tika.words;

import tika.words.internal.CachedChar;
import tika.words.internal.CharNode;
import tika.words.internal.CharUtils;
import tika.words.internal.TextBuffer2;

class SpacingFilter extends FieldAwareRunProcessor
{

    SpacingFilter(NodeRange2 range)
    {
        super(range, true);
    }

    @Override
    protected boolean acceptNode(Node transitionNode, Node refNode)
    {
        // Any structural or InlineStory node is rejected and every other node accepted, whatever
        // transitionNode is.
        if ((NodeUtils.isStructural(refNode)) || ((refNode instanceof InlineStory))) {
            return false;
        }
        return true;
    }

    @Override
    protected TextBuffer2 appendChar(TextBuffer2 buffer, CharNode charNode, int startIndex)
    {
        // Spacing characters are replaced by a plain space
        return super.appendChar(buffer, CharUtils.isSpacing(((CachedChar) charNode).getChar3()) ? CachedChar.valueOf(' ') : charNode, startIndex);
    }
}
