package com.drarorel.tika.asp.words;

/**
 * 图表渲染器
 */
final class ChartShapeRenderer implements ResourceResolver {
    ChartShapeRenderer(ShapeBase shape) {
        this.shape = shape;
    }

    @Override
    public final com.drarorel.tika.asp.words.internal.Drawable resolve(SeriesData data) throws Exception {
        // The chart shape's frame transform (its xfrm), and its theme's color context if it
        // has one, are in place only while the layout is built. They are then restored in reverse
        // order.
        data.getStatistics().push(getChart().getTransform());
        boolean flag = getChart().getTheme() != null;
        ColorContext colorContext = data.getSource().getPosition();
        if (flag)
            data.getSource().setPosition(getChart().getTheme());
        ChartBuildContext ctx = new ChartBuildContext(getChart(), data);
        com.drarorel.tika.asp.words.internal.Drawable outputshape = ChartLayout.computeLayout(this.shape, ctx);
        if (flag)
            data.getSource().setPosition(colorContext);
        data.getStatistics().pop();
        return outputshape;
    }

    private DmlChartSpace getChart() {
        return com.drarorel.tika.asp.words.internal.NodeUtils.as(this.shape.getShapeData(), DmlChartSpace.class);
    }

    private ShapeBase shape;
}
