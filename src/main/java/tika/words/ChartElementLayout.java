/*
 * Builds a chart element's drawing by combining a fitted text layout with an optional secondary
 * slot on one canvas. A caller obtains an instance through create, which splits the text into
 * lines, fits it with the given styles and measures an ascent used as the margin. computeLayout
 * must then run before getLayout or getMaxOffset return anything useful. It resizes and places the
 * secondary slot first, then offsets the source path to its right, and records the horizontal
 * extent with a vertical offset rounded up to whole page widths.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.Matrix;
import tika.words.internal.PackedFloatPair;

final class ChartElementLayout {
	private ChartElementLayout(LayoutResult source1, LayoutSlot secondary, float pageWidth, float margin,
			ChartGroup2 options) {
		source = source1;
		this.secondary = secondary;
		this.pageWidth = pageWidth;
		this.margin = margin;
		this.options = options;
	}

	/**
	 * Each call replaces the canvas, and it also moves the source pen and the secondary matrix
	 * again, so repeated calls add to the offsets already applied.
	 */
	final void computeLayout(float width, float height, float yExtra, float contentHeight, RenderContext3 gh) {
		layout = new Canvas2();
		boolean secondary = this.secondary != null;
		float secondaryX = 0f;
		float availableWidth = (float) (pageWidth - margin - contentHeight);
		// 内容高度超出页面宽度时，按页面宽度的整数倍递增
		float yOffset = pageWidth;
		if (source.getBounds().getHeight() > pageWidth) {
			// The 1.03 factor lets content slightly taller than a multiple pass without adding
			// another step: with pageWidth 100 and height 250, yOffset goes 100, 200, 300 and
			// stops because 309 is not below 250.
			while (yOffset * 1.03 < source.getBounds().getHeight()) {
				yOffset += pageWidth;
			}
		}
		if (secondary) {
			// Resizing must happen before getWidth is read below, because resize updates the slot
			// width that the source position depends on.
			this.secondary.resize(width, height);
			if (this.secondary.getContainer().getMatrix() == null)
				this.secondary.getContainer().setMatrix(new Matrix());

			secondaryX = yExtra;
			float secondaryY = (float) (pageWidth - this.secondary.getHeight() - contentHeight);
			this.secondary.getContainer().getMatrix().setOffset(secondaryX, secondaryY, 1);
			
			
		}
		// Used when there is no secondary slot or its width is below both thresholds; wider slots
		// switch to a fraction of the cursor width instead.
		float sourceX = 0.2867f * pageWidth - 12700;
		if (secondary) {
			if (this.secondary.getWidth() >= 323850) {
				sourceX = 0.70f * gh.getCursor().cursorWidth;
			} else if (this.secondary.getWidth() >= 242570) {
				sourceX = 0.45f * gh.getCursor().cursorWidth;
			}
		}
		// 如果存在辅助图层，则源图层右移至辅助图层之后
		sourceX += secondary ? secondaryX + this.secondary.getWidth() : 0;
		// 源图层添加沿y轴一定偏移量
		source.getPath().getPen().translate(sourceX, availableWidth);
		
		layout.append(source.getPath());
		if (secondary)
			layout.append(this.secondary.getContainer());
		
		
		// Records the right edge of the placed source path together with the page-rounded vertical
		// offset computed above.
		maxOffset = PackedFloatPair.packFloats(sourceX + source.getBounds().getWidth(), yOffset);
	}

	static ChartElementLayout create(String value, ChartStyleContext styles, LayoutSlot secondary, float pageWidth,
			RenderContext3 gh) throws Exception {
		return create(value, styles, secondary, pageWidth, gh, null);
	}

	static ChartElementLayout create(String value, ChartStyleContext styles, LayoutSlot secondary, float pageWidth,
			RenderContext3 gh, ChartGroup2 options) throws Exception {
		Run2 text = ChartRenderUtil.splitLines(value);
		LayoutResult source = LayoutResult.fit(text, styles, gh, false);
		float heightPoints = ChartRenderUtil.measureAscentPoints(styles.getParent(), gh);
		return new ChartElementLayout(source, secondary, pageWidth, heightPoints, options);
	}

	final Canvas2 getLayout() {
		return layout;
	}

	final long getMaxOffset() {
		return maxOffset;
	}

	final ChartGroup2 getOptions() {
		return options;
	}

	private long maxOffset = 0L;

	private LayoutResult source;

	private LayoutSlot secondary;

	private Canvas2 layout;

	private float pageWidth;

	private float margin;

	private ChartGroup2 options;
}
