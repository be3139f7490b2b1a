/*
 * Maps a chart group's type code to a renderer bound to that group. Each call builds a new
 * renderer, so nothing is cached or shared between calls.
 */
package com.drarorel.tika.asp.words;

/**
 * Picks the renderer of a chart group by its chart type, the position of its element in a plot
 * area: 0-1 area, 2-3 line, 4 stock, 5 radar, 6 scatter, 7-9 pie, 3D pie and doughnut, 10-11 bar,
 * 12 pie of pie, 13-14 surface, 15 bubble.
 */
final class SeriesRendererFactory
{
    private SeriesRendererFactory()
    {
    }

    static SeriesRenderer create(ChartGroupBase group)
    {
        switch (group.getChartType())
        {
            case 0:
            case 1:
                // Area groups must be AreaChartGroup instances, or the cast throws
                // ClassCastException; the same holds for BarChartGroup at codes 10 and 11.
                return new CrossingSeriesRenderer((AreaChartGroup) group);
            case 2:
            case 3:
                return new LineSeriesRenderer(group);
            case 4:
                return new OhlcSeriesRenderer(group);
            case 5:
                return new RadarSeriesRenderer(group);
            case 6:
                return new ChartSeriesRenderer(group);
            case 7:
            case 8:
            case 9:
                return new PieChartRenderer(group);
            case 10:
            case 11:
                return new BarChartRenderer((BarChartGroup) group);
            case 12:
                return new PieOfPieChartRenderer(group);
            case 13:
            case 14:
                return new SurfaceChartRenderer(group);
            case 15:
                return new BubbleRenderer(group);
            default:
                // Any type code outside 0 to 15 throws, so a new chart type needs its own case
                // here.
                throw new IllegalStateException("Unknown chart type.");
        }
    }
}
