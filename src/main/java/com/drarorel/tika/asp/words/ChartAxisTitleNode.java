/*
 * Chart text node for an axis title; it differs from a chart title only in reporting node kind 3.
 */
package com.drarorel.tika.asp.words;

final class ChartAxisTitleNode extends ChartTitleNode {
    ChartAxisTitleNode(Document document, ChartTitle title) throws Exception
    {
        super(document, title);
    }
    
    @Override
    final int getNodeKind()
    {
        return 3;
    }
}
