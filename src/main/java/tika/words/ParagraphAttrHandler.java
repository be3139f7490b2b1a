/*
 * Accepts a tag at a position only when parseParts succeeds, the position is not a nonzero end of
 * the string, and the parsed body is null or empty.
 */
package tika.words;

import tika.words.internal.StringUtil;

final class ParagraphAttrHandler extends Element3
{
    @Override
    final boolean matchesAt(String tag, int position)
    {
        if (!parseParts(tag, position))
            return false;

        // Example: position 4 on a four-character tag fails, while position 0 on an empty tag
        // passes this check.
        if (position > 0 && position == tag.length())
            return false;

        return StringUtil.isNullOrEmpty(getBody());
    }

    @Override
    final boolean dispatch(Element3 e)
    {
        return false;
    }

    @Override
    protected final boolean isSpace(char c)
    {
        return false;
    }

    @Override
    final byte getType()
    {
        return 10;
    }

    @Override
    final int getWidth()
    {
        return 0;
    }
}
