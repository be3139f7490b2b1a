package tika.words;

/**
 * Exposes a chart title, its automatic generation, visibility and the
 * "title deleted" flag.
 */
interface ChartTitleHolder {
    /**
     * Generates a title as a Run2 from the supplied render context.
     */
    Run2 generateAutoTitle(RenderContext3 cloneContext);
    ChartTitle getTitle();
    void setTitle(ChartTitle value);
    int getTitlePosition();
    boolean isVisible();
    boolean getTitleDeleted();
    void setTitleDeleted(boolean value);
}
