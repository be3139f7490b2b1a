package com.drarorel.tika.asp.words;

abstract class ChartObject {
    protected OdfStyleRegistry document;
    private String styleName;

    /**
     * Returns the number format of the data style referenced by the chart style,
     * or null if there is none or it is "0".
     */
    final String getNumberFormat() {
        FamilyStyle chartStyle = getChartStyle();
        if (chartStyle == null) return null;
        // Unlike getChartStyle, this lookup passes no family. A null chart style or an unresolved
        // data style both yield null.
        StyledFormatNode np = (StyledFormatNode) document.lookup(chartStyle.getDataStyleName(), null);
        if (np == null) return null;

        String format = np.resolveFormat(document);//樣式
        // A format of "0" counts as no format, so callers only ever see null or a format other
        // than "0".
        return "0".equals(format) ? null : format;
    }

    // 构造 ChartObject
    protected ChartObject(OdfStyleRegistry document) {
        this.document = document;
    }

    /**
     * 返回或设置附加到节点的样式名称。
     * <p/>
     * String, 节点已分配给名称的样式。
     */
    public final String getStyleName() {
        return styleName;
    }

    public final void setStyleName(String value) {
        styleName = value;
    }

    /**
     * Resolves styleName within the "chart" family of the style registry.
     */
    public final ChartNode getChartStyle() {
        return (ChartNode) document.lookup(styleName, "chart");
    }
}
