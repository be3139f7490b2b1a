package com.drarorel.tika.asp.words;

/**
 * Holds the horizontal and vertical position terms; the base value lists them in x, y order.
 */
final class BackgroundPositionValue extends CssValue2 {
    private ItemSink xValue;
    private ItemSink yValue;

    BackgroundPositionValue(ItemSink nb, ItemSink nb2) {
        super(new ValueList(nb, nb2));
        this.xValue = nb;
        this.yValue = nb2;
    }

    final ItemSink getXValue() {
        return this.xValue;
    }

    final ItemSink getYValue() {
        return this.yValue;
    }
}
