/*
 * Stack entry that reports node type 8 and says it is floating.
 */
package tika.words;

final class EightBitFlag extends StackEntry
{
    @Override
    final int getNodeType()
    {
        return 8;
    }

    @Override
    final boolean isFloating()
    {
        return true;
    }
}
