/*
 * Lays out a chart group on the Perspective3DAxis base, taking one of two paths depending on
 * whether the plot's chart type code is 14. For code 14, the scale is divided over the maximum
 * point count and both vertical margins grow by computeOffset. Otherwise the series are stepped
 * along Y, counting one fewer than the plot holds. onFinalize then caps that stack at three
 * quarters of scaleX: taller stacks are squeezed and placed vertically, shorter ones are centred
 * horizontally.
 */
package tika.words;

import tika.words.internal.Rect;

final class PieChartGroup extends Perspective3DAxis {
  PieChartGroup(
    ChartTitleModel chart,
    ChartGroup2 chartGroup,
    RenderContext3 renderer,
    Rect bounds,
    boolean hasLegend
  ) {
    super(chart, chartGroup, renderer, bounds, hasLegend);
  }

  private boolean isPieChart() {
    return this.plotData.getChartType() == 14;
  }

  @Override
  protected final int getSeriesCount() {
    // A plot with n series yields n - 1.
    return this.plotData.getSeries().size() - 1;
  }

  @Override
  protected final boolean isReversed() {
    return true;
  }

  @Override
  protected final int getRotation() {
    // The base-class rotation applies only to code 14; every other chart uses 90.
    return this.isPieChart() ? super.getRotation() : 90;
  }

  // Extra margin once scaleX exceeds 0.42 of scaleY.
  static float computeOffset(float scaleY, float scaleX) {
    // For example, scaleY 100 and scaleX 60 give (60 - 42) / 4 = 4.5. A ratio of 0.42 or less
    // gives 0.
    if ((scaleX / scaleY) > 0.42) {
      float delta = (scaleX - ((float) 0.42f * scaleY)) / (float) 4.0f;
      return delta;
    }

    return 0;
  }

  @Override
  protected final void recalculateScale() {
    if (this.isPieChart()) {
      this.applyScale(this.getScaleX() / this.plotData.getMaxPointCount());
      if (!this.isStacked() && this.isPieChart()) {
        // Width is passed as scaleY and height as scaleX, so the margin grows once the height
        // exceeds 0.42 of the width. Top and bottom grow by the same delta.
        float delta = PieChartGroup.computeOffset(this.bounds.getWidth(), this.bounds.getHeight());
        this.topMargin += delta;
        this.bottomMargin += delta;
      }
    }
    else {
      this.stepX = 0;
      this.stepY = this.getScaleY() / this.getSeriesCount();
    }
  }

  @Override
  protected final void onFinalize() throws Exception {
    super.onFinalize();
    if (!this.isPieChart()) {
      // Compares the full stack height with three quarters of scaleX.
      float scaleY = this.stepY * this.getSeriesCount();
      float scaleX = (float) this.getScaleX() * (float) 0.75f;
      if (scaleY > scaleX) {
        scaleX = (float) this.getScaleX() * (float) 0.75f;
        this.stepY = scaleX / this.getSeriesCount();
        // Crossing position 0 keeps the larger bottom margin; any other position keeps the
        // smaller. The top margin then takes whatever height remains.
        boolean isHorizontalAxis = this.primaryAxis
          .getEffectiveCrossingPosition() == 0;

        this.bottomMargin = isHorizontalAxis
          ? Math.max(this.bottomMargin, (this.getBounds().getHeight() - scaleX) / 2f)
          : Math.min(this.bottomMargin, (this.getBounds().getHeight() - scaleX) / 2f);

        this.topMargin = this.getBounds().getHeight() - this.bottomMargin - scaleX;
      }
      else {
        // Centres the stack: the spare width, scaleX minus 4/3 of the stack height, is split
        // equally between the left and right margins.
        float delta = (this.getScaleX() - ((float) scaleY * 4f / 3f)) / 2f;
        this.leftMargin += delta;
        this.rightMargin += delta;
      }
    }
  }

  @Override
  protected final void layoutTickLabels() {
  }
}
