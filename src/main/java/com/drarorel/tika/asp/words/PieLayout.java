/*
 * Lays out 3D pie-style charts, branching on chart type 14. For type 14, depth comes from the X
 * offset divided by the maximum point count, and when not clipped to the plot, extra space is
 * added at top and bottom. For other types, depth is stacked vertically, one step per depth level,
 * with the total capped at three quarters of the X offset, and the elevation is fixed at 90.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RectF;

/// <summary>
  /// Defines layout of pie/doughnut charts.
  /// </summary>
final class PieLayout extends Perspective3DChartRenderer
{
  PieLayout(DmlChart chart, ChartGroupBase currentGroup, ChartBuildContext context, RectF bounds, boolean secondaryClipArea)
  {
    super(chart, currentGroup, context, bounds, secondaryClipArea);
  }


  static float computeSliceOffset(float vertExtent, float extent)
  {
    // Only the part of the extent beyond 0.42 of vertExtent counts, quartered, e.g. 100 and 60
    // give (60 − 42)/4 = 4.5; 42 or less gives 0.
    if (extent / vertExtent > 0.42)
    {
      extent -= 0.42f * vertExtent;

      return extent / 4.0f;
    }
    else
    {
      return 0.0f;
    }
  }

  @Override
  protected final void computeDepthOffsets()
  {
    if (isDoughnut())
    {
      setDepth(getOffsetX() / renderContext.getMaxPointCount());

      if (!isClipToPlot() && isDoughnut())
      {
        // The bounds width is passed as the vertical extent and the height as the extent, and the
        // offset is added to both top and bottom.
        float slice = computeSliceOffset(bounds.getWidth(), bounds.getHeight());

        topOffset += slice;
        bottomOffset += slice;
      }
    }
    else
    {
      // Horizontal depth is zero here; the zero check avoids dividing by zero when there is a
      // single series.
      depthOffsetX = 0.0f;
      // getDepthCount is one less than the number of series.
      depthOffsetY = getDepthCount() == 0 ? 0.0f : getOffsetY() / getDepthCount();
    }
  }

  @Override
  protected final void onAxesComputed() throws Exception
  {
    super.onAxesComputed();

    if (!isDoughnut())
    {
      float totalHeight = depthOffsetY * getDepthCount();

      // The total depth is capped at three quarters of the X offset and re-spread per level.
      if (totalHeight > 3 * getOffsetX() / 4.0f)
      {
        totalHeight = 3 * getOffsetX() / 4.0f;
        depthOffsetY = totalHeight / getDepthCount();
        // A crossing position of 0 keeps the larger of the current and the centred bottom offset,
        // otherwise the smaller, e.g. root 300 and total 90 centre at 105.
        bottomOffset = primaryAxis.getCrossingPosition() == 0 ? Math.max(bottomOffset, (getRoot().getHeight() - totalHeight) / 2) : Math.min(bottomOffset, (getRoot().getHeight() - totalHeight) / 2);

        topOffset = getRoot().getHeight() - bottomOffset;
      }
      else
      {
        // Otherwise the width beyond 4/3 of the depth is split evenly, e.g. offset 200 and depth
        // 120 add 20 per side.
        float additionalOffset = (getOffsetX() - 4 * totalHeight / 3.0f) / 2.0f;

        leftOffset += additionalOffset;
        rightOffset += additionalOffset;
      }
    }
  }

  @Override
  protected final void adjustDepthMargins()
  {
    // no-op
  }

  @Override
  protected final int getElevation()
  {
    if (isDoughnut())
    {
      return super.getElevation();
    }
    else
    {
      return 90;
    }
  }

  @Override
  protected final int getDepthCount()
  {
    return renderContext.getSeries().size() - 1;
  }

  @Override
  protected final boolean isLabelAtTick()
  {
    return true;
  }

  private boolean isDoughnut()
  {
    return renderContext.getChartType() == 14;
  }
}
