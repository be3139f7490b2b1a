/*
 * Wraps a chart shape in a tree of editable text nodes: one chart title, then each group's X, Y
 * and Z axis titles where present, then each group's series names. Edits to a child's text are
 * written back to the chart object it holds. When the wrapper is rebound to another shape,
 * syncChildren walks the same order over the new chart and rebinds each child in place. This only
 * works if the new chart has the same layout.
 */
package com.drarorel.tika.asp.words;

final class ChartNode2 extends ChartNodeBase {
    ChartNode2(Document document, Shape node) throws Exception
    {
        super(document);
        this.shape = node;
        // The children must be built before the wrapper is used, since syncChildren and
        // NodeMirror's kind lookups expect them to be there.
        this.appendChildren(document);
    }
    
    private void appendChildren(Document document) throws Exception
    {
        // Child order is the contract with syncChildren: title first, then per group axes X, Y, Z
        // and then the series, in iteration order.
        final Chart chart = this.shape.getChart();
        Node node = new ChartTitleNode(document, chart.getTitle());
        this.appendChild(node);
        for (ChartGroupBase group : WordsUtil.getChartGroups(this.shape)) {
            this.appendAxisTitle(document, group.getChart().getAxisX());
            this.appendAxisTitle(document, group.getChart().getAxisY());
            this.appendAxisTitle(document, group.getChart().getAxisZ());
            for (ChartSeries series : group.getSeries()) {
                node = new ChartSeriesNode(document, series);
                this.appendChild(node);
            }
        }
    }
    
    @Override
    final boolean isValidChild(Node node)
    {
        // Only title, axis title and series nodes may be children, which keeps the cast in
        // ChartNodeBase.stripTrailingCharacter valid.
        return node instanceof ChartTextNode;
    }
    
    @Override
    final void setWrappedNode(Node value)
    {
        this.shape = (Shape)value;
        // Rebinding without a resync would leave the children editing the old shape's chart.
        this.syncChildren();
    }
    
    private void appendAxisTitle(Document document, ChartAxis axis) throws Exception
    {
        // Null axes and axes without a title add no node, so a chart with only an X axis title
        // gets just one axis child per group.
        if (axis == null) {
            return;
        }
        if (axis.getTitle() != null) {
            this.appendChild(new ChartAxisTitleNode(document, axis.getTitle()));
        }
    }
    
    // Rebinds the existing child nodes, in creation order, to the current shape's chart objects.
    private void syncChildren()
    {
        final ChartTitleNode titleNode = (ChartTitleNode)this.getFirstChild();
        titleNode.setTitle(this.shape.getChart().getTitle());
        Node child = titleNode.getNextSibling();
        for (ChartGroupBase group : WordsUtil.getChartGroups(this.shape)) {
            child = advanceAxisTitle(group.getChart().getAxisX(), child);
            child = advanceAxisTitle(group.getChart().getAxisY(), child);
            child = advanceAxisTitle(group.getChart().getAxisZ(), child);
            for (ChartSeries series : group.getSeries()) {
                // Assumes the new chart has the same number of axis titles and series as when the
                // children were built. Otherwise the cast fails or child becomes null.
                final ChartSeriesNode seriesNode = (ChartSeriesNode)child;
                seriesNode.setSeries(series);
                child = child.getNextSibling();
            }
        }
    }
    
    /**
     * Returns the next child to rebind. The child is consumed only when this axis has a title,
     * mirroring appendAxisTitle exactly.
     */
    private static Node advanceAxisTitle(ChartAxis axis, Node child)
    {
        if (axis == null) {
            return child;
        }
        if (axis.getTitle() == null) {
            return child;
        }
        final ChartTitleNode axisTitleNode = (ChartTitleNode)child;
        axisTitleNode.setTitle(axis.getTitle());
        child = axisTitleNode.getNextSibling();
        return child;
    }
    
    @Override
    final Node getWrappedNode()
    {
        return this.shape;
    }
    
    @Override
    final int getNodeKind()
    {
        // Kind 0 marks the chart wrapper; NodeMirror.findChartNode and isInChart search ancestors
        // for this kind.
        return 0;
    }
    
    private Shape shape;
}
