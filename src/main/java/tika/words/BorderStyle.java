package tika.words;

/**
 * Instances that share a scaleType are built identically, whatever the other two arguments are.
 */
final class BorderStyle extends ChartElementGroup
{
    // only the first argument is passed on; the others are ignored
    BorderStyle(int scaleType, int lineType, ContextNode valueNode)
    {
        super(scaleType, 0, null);
    }
}
