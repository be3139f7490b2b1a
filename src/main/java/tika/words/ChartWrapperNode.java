/*
 * Builds children that mirror a chart shape's text parts and can later rebind them to another
 * shape. The constructor appends the main title node, then for each chart group the titled X, Y
 * and Z axes, then one node per series. syncChildren walks the existing children in exactly that
 * order. The two routines must therefore keep the same order, and a new shape must have the same
 * titled axes and series count per group.
 */
package tika.words;

/**
 * Wrapper node for a chart shape. Holds nodes for the chart title, the axis titles and the
 * series names.
 */
final class ChartWrapperNode extends WrapperNode2
{
    ChartWrapperNode(Document doc, Shape shape) throws Exception
    {
        super(doc);
        this.shape = shape;
        appendChildren(doc);
    }

    private void appendChildren(Document doc) throws Exception
    {
        appendChild(new ChartTitleNode(doc, shape.getChart().getTitle()));

        // Each group adds its axis titles before its series, which is the order syncChildren
        // expects.
        for (ChartGroup group : NodeUtils.getChartGroups(shape))
        {
            appendAxisTitle(doc, group.getChart().getAxisX());
            appendAxisTitle(doc, group.getChart().getAxisY());
            appendAxisTitle(doc, group.getChart().getAxisZ());

            for (ChartSeries series : group.getSeries())
                appendChild(new ChartSeriesNode(doc, series));
        }
    }

    @Override
    final boolean canContain(Node node)
    {
        return (node instanceof ChartTextNode);
    }

    @Override
    final void setNode(Node node)
    {
        // The node must be a Shape whose chart has the same layout, and the cast throws
        // ClassCastException otherwise.
        shape = (Shape)node;
        syncChildren();
    }

    private void appendAxisTitle(Document doc, ChartAxis axis) throws Exception
    {
        // A missing axis, or one without a title, adds no node, so syncAxisTitle skips it too.
        if (axis != null)
            if (axis.getTitle() != null)
                appendChild(new ChartAxisTitleNode(doc, axis.getTitle()));
    }

    private void syncChildren()
    {
        // The first child is always the main title node appended first by the constructor.
        ChartTitleNode title = (ChartTitleNode)getFirstChild(); 
        title.setTitle(shape.getChart().getTitle());
        Node nextChild = title.getNextSibling();

        for (ChartGroup group : NodeUtils.getChartGroups(shape))
        {
            nextChild = syncAxisTitle(group.getChart().getAxisX(), nextChild);
            nextChild = syncAxisTitle(group.getChart().getAxisY(), nextChild);
            nextChild = syncAxisTitle(group.getChart().getAxisZ(), nextChild);

            // Each series takes the next sibling in turn, which must be a ChartSeriesNode.
            for (ChartSeries series : group.getSeries())
            {
                ((ChartSeriesNode)nextChild).setSeries(series);
                nextChild = nextChild.getNextSibling();
            }
        }
    }

    private static Node syncAxisTitle(ChartAxis axis, Node node)
    {
        if (axis != null)
            if (axis.getTitle() != null)
            {
                ((ChartTitleNode)node).setTitle(axis.getTitle());
                // Advances only when a title node was used, mirroring the skip rule in
                // appendAxisTitle.
                node = node.getNextSibling();
            }
        return node;
    }

    @Override
    final Node getNode()
    {
        return shape;
    }

    @Override
    final int getKind()
    {
        // NodeMapper.getChartNode searches the ancestors for kind 0.
        return 0;
    }

    private Shape shape;
}
