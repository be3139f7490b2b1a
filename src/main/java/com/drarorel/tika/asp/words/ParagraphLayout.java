package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.Transform;

/**
 * A layout holder for paragraphs with and without labels.
 */
final class ParagraphLayout {
	/**
	 * Initializes a new instance of the {@link ParagraphLayout} class.
	 * <p>
	 * Creates a {@link ParagraphLayout} instance with the specified paragraph, label, page height and bottom margin.</p>
	 *
	 * @param paragraph The paragraph text to layout.
	 * @param label     The label to layout.
	 * @param height    The page height.
	 * @param bottom    The reserved bottom margin.
	 * @param context   The chart group.
	 */
	private ParagraphLayout(TextShapeBuilder paragraph, ShapeResizer label, float height, float bottom, ChartGroupBase context) {
		this.fit = paragraph;
		this.header = label;
		this.pageSize = height;
		this.bottomMargin = bottom;
		this.options = context;
	}

	/**
	 * Lays out the paragraph and the optional label.
	 * <p>This method changes the transforms of the paragraph and label.</p>
	 */
	final void layout(float cx, float cy, float paddingLeft, float paddingRight, ChartBuildContext context) {
		this.result = new DrawCanvas();

		boolean noLabel;
		noLabel = this.header == null;

		float x = 0, y = 0;

		// The text starts at the page height less the bottom margin and paddingRight.
		y = (this.pageSize - this.bottomMargin) - paddingRight;

		float height = 0;
		height = this.pageSize;

		//check the content height
		if (this.fit.getBounds().getHeight() > this.pageSize) {
			//expand the height by whole pages
			while (height * 1.03 < this.fit.getBounds().getHeight())
				height += this.pageSize;
		}

		if (!noLabel) {
			// Must run before the label's width and height are read below.
			this.header.resize(cx, cy);
			if (this.header.getElements().getTransform() == null)
				this.header.getElements().setTransform(new Transform());

			// The left padding applies only when a label exists. Without one, x starts at 0.
			x = paddingLeft;
			float ty = this.pageSize - this.header.getHeight() - paddingRight;

			this.header.getElements().getTransform().translate(x, ty, 1);
		}

		//wide labels replace the margin by a share of the base size
		float margin = this.pageSize * 0.2867f - 12700.0f;
		// The larger threshold is tested first. Swapping the tests would give every wide label the
		// 0.45 share.
		if (!noLabel) {
			if (this.header.getWidth() >= 323850.0f)
				margin = context.getMetrics().defaultLineWidth * 0.7f;
			else if (this.header.getWidth() >= 242570.0f)
				margin = context.getMetrics().defaultLineWidth * 0.45f;
		}

		// For example, page 100000 gives a margin of 28670 - 12700 = 15970, unless a wide label
		// replaced it.
		x += margin;
		if (!noLabel)
			x += this.header.getWidth();

		this.fit.getLayout().getTransform().translate(x, y);
		// The paragraph is appended before the label.
		this.result.append(this.fit.getLayout());
		if (!noLabel)
			this.result.append(this.header.getElements());

		// The limit packs the right edge of the text (x plus content width) with the page-rounded
		// height.
		this.limit = FloatUtil.packFloats(x + this.fit.getBounds().getWidth(), height);
	}

	/**
	 * Creates a {@link ParagraphLayout} instance for the specified source and label.
	 *
	 * @param source  The data source.
	 * @param config  The text fit configuration.
	 * @param label   The label to layout.
	 * @param height  The page height.
	 * @param context The rendering context.
	 * @return An initialized {@link ParagraphLayout} instance.
	 */
	static ParagraphLayout create(String source, LayoutContext config, ShapeResizer label, float height, ChartBuildContext context) throws Exception {
		// No chart group is passed, so getOptions returns null for layouts built this way.
		return create(source, config, label, height, context, null);
	}

	/**
	 * Creates a {@link ParagraphLayout} instance for the specified source and label.
	 *
	 * @param source   The data source.
	 * @param config   The text fit configuration.
	 * @param label    The label to layout.
	 * @param height   The page height.
	 * @param context  The rendering context.
	 * @param settings The chart options.
	 * @return An initialized {@link ParagraphLayout} instance.
	 */
	static ParagraphLayout create(String source, LayoutContext config, ShapeResizer label, float height, ChartBuildContext context, ChartGroupBase settings) throws Exception {
		ChartText document;
		document = AxisFormats.toTitle(source);

		TextShapeBuilder fit;
		fit = TextShapeBuilder.build(document, config, context, false);

		//the bottom margin
		float bottomMargin = AxisFormats.ascent(config.getParent(), context);

		return new ParagraphLayout(fit, label, height, bottomMargin, settings);
	}

	/**
	 * Gets the layout arrangement result.
	 */
	final DrawCanvas getResult() {
		return this.result;
	}

	/**
	 * Gets the layout limit.
	 */
	final long getLimit() {
		return this.limit;
	}

	/**
	 * Gets the chart group.
	 */
	final ChartGroupBase getOptions() {
		return this.options;
	}

	private ShapeResizer header;
	private TextShapeBuilder fit;
	private DrawCanvas result;
	private ChartGroupBase options;
	private float pageSize;
	private float bottomMargin;
	private long limit = 0/*sizeless*/;
}
