/*
 * Exposes a surface chart's axes and band settings by reading raw chart data slots and resolving
 * axis ids through the container. The renderer uses getBandFormats for each band's format and
 * isWireframe to choose outlines over filled shapes.
 */
package com.drarorel.tika.asp.words;

/**
 * Reads its settings from chart data slots 0, 1, 2, 34 and 35. Slot 2 is optional and gives -1
 * when null; the other casts throw when their slot is null.
 */
class SurfaceChartGroup extends ChartGroupBase implements ChartAxisGroup {
    @Override
    int getChartType() {
        return 13;
    }

    private int getPrimaryAxisId() {
        return (int) getChartData().getRawValue(0);
    }

    private int getValueAxisId() {
        return (int) getChartData().getRawValue(1);
    }

    private int getSecondaryAxisId() {
        Object obj;
        return (obj = getChartData()
                .getRawValue(2)) != null
                ? (int) obj
                : -1;
    }

    @Override
    public final ChartAxis getPrimaryAxis() {
        return getContainer().findAxisById(
                getValueAxisId(), getPrimaryAxisId());
    }

    @Override
    public final ChartAxis getValueAxis() {
        // The value axis is looked up by its own id alone.
        return getContainer().getAxis(
                getValueAxisId());
    }

    @Override
    public final ChartAxis getSecondaryAxis() {
        // With slot 2 empty, the container receives the id -1.
        return getContainer().getAxis(
                getSecondaryAxisId());
    }

    final LabelList getBandFormats() {
        return (LabelList) getChartData().getRawValue(34);
    }

    final boolean isWireframe() {
        return (boolean) getChartData().getRawValue(35);
    }
}
