/*
 * A surface group variant whose only difference is the type number it reports.
 */
package com.drarorel.tika.asp.words;

/**
 * Same group, reporting type 14 instead of 13.
 */
final class Surface3DChartGroup extends SurfaceChartGroup {
    @Override
    final int getChartType() {
        return 14;
    }
}
