/*
 * Declares a chart renderer: setup and layout calls, coordinate and series computation, flushing,
 * and accessors for geometry, scale, font and value range.
 */
package tika.words;

interface ChartRenderer {
    void prepare() throws Exception;

    /**
     * Both coordinate computations return long values and may throw.
     */
    long computeX(double series, double slotCount) throws Exception;
    long computeY(double innerBottom, double innerLeft, boolean innerRight) throws Exception;
    long[] getSeriesValues(ChartSeries equalizer) throws Exception;
    /**
     * Returns indices for the given series and, unlike getSeriesValues, declares no checked
     * exception.
     */
    int[] getSeriesIndices(ChartSeries equalizers);
    long getCount() throws Exception;
    void setBounds(float rect, float invert, float width, float leftMargin) throws Exception;
    void beginLayout() throws Exception;
    void endLayout() throws Exception;

    void flush() throws Exception;

    tika.words.internal.Rect getPalette();
    tika.words.internal.Matrix getPoint(int value, int invert);
    tika.words.internal.Matrix getPointAt(int offset);
    float measure(int length, int margin, int seriesCount) throws Exception;
    boolean contains(tika.words.internal.Rect clipRect);
    tika.words.internal.Rect getBounds();

    /**
     * The accessors from here through getIndex declare no checked exceptions.
     */
    float getScaleX();
    float getScaleY();
    float getOffsetX();
    float getOffsetY();
    float getWidth();
    float getHeight();
    int getColumnCount();
    float getMarginLeft();
    float getMarginTop();
    long getTickCount();
    ChartFont getFont();
    float getLineWidth();
    int getRowCount();
    int getIndex();
    DataPoint[] getSegments() throws Exception;
    float getMinValue();
    float getMaxValue();
}
