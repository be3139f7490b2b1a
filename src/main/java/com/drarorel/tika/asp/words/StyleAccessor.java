/*
 * Base for typed style views. It holds one property set and gives subclasses raw values by numeric
 * id.
 */
package com.drarorel.tika.asp.words;

abstract class StyleAccessor {
    private OdfChartPropertySet dataset;

    // 构造 StyleAccessor
    protected StyleAccessor(OdfChartPropertySet dataset) {
        this.dataset = dataset;
    }

    protected final Object getProperty(int oid) {
        return dataset.getValue(oid);
    }
}
