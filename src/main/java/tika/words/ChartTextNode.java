/*
 * Common base for the chart text nodes, the only children ChartWrapperNode accepts.
 */
package tika.words;

abstract class ChartTextNode extends TextContentNode
{
    protected ChartTextNode(Document doc, String text) throws Exception
    {
        super(doc, text);
    }
}
