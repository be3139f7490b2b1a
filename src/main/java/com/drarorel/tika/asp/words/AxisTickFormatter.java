/*
 * Chooses a line style for an axis from one of two static registries indexed by the chart count,
 * using the plain set when lines are shown and shadows are enabled.
 */
package com.drarorel.tika.asp.words;

class AxisTickFormatter extends RenderState {
	AxisTickFormatter(ChartBuildContext context) {
		super(context);
		setStyleInfo(!isLineHidden() && !isShadowDisabled()
				? plainFormats.getStyle(context.getChartCount())
				: scaledFormats.getStyle(context.getChartCount()));
	}

	private static StyleRegistry plainFormats = new StyleRegistry();
	private static StyleRegistry scaledFormats = new StyleRegistry();

	static {
		plainFormats.setStyle(1,
				new StyleEntry(new LineShape(0, 12, null)));
		plainFormats.setStyle(33, new StyleEntry(new LineShape(0, 0, null)));
		plainFormats.setStyle(41, new StyleEntry(new LineShape(0, 1, null)));

		// The scaled registry repeats keys 1 and 33 with a 75 percent fraction; key 41 is set only
		// in the plain registry.
		scaledFormats.setStyle(1,
				new StyleEntry(new LineShape(0, 12,
						ChartConstants.percentFraction(75.0))));
		scaledFormats.setStyle(33,
				new StyleEntry(new LineShape(0, 0,
						ChartConstants.percentFraction(75.0))));
	}
}
