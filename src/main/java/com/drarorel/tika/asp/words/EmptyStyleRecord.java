/*
 * Adds nothing to AxisTickFormatter; it only passes the build context on.
 */
package com.drarorel.tika.asp.words;

final class EmptyStyleRecord extends AxisTickFormatter {
  EmptyStyleRecord(ChartBuildContext paramChartBuildContext) {
    super(paramChartBuildContext);
  }
}
