/*
 * Marks a chart title node as an axis title by reporting kind 3, and inherits all title handling
 * from ChartTitleNode.
 */
package tika.words;

final class ChartAxisTitleNode extends ChartTitleNode
{
    ChartAxisTitleNode(Document doc, ChartTitle title) throws Exception
    {
        super(doc, title);
    }

    @Override
    final int getKind()
    {
        return 3;
    }
}
