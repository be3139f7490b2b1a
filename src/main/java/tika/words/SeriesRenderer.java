/*
 * Base for renderers of one chart group's series. render builds a ChartContext2 calculator and
 * makes point canvas 15 current while the subclass's renderContent runs. Other methods add legend
 * entries, draw drop lines and up/down bar lines into point canvases for certain chart types,
 * collect data label layouts and finish them in two passes, and lazily build min and max series
 * gathered from every series.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.PackedPoint;
import tika.words.internal.ShapeElement;

import java.util.ArrayList;

abstract class SeriesRenderer
{
	protected SeriesRenderer(ChartGroup2 group)
	{ this.group = group; }

	final void render(ChartRenderer renderer, RenderContext3 context) throws Exception
	{
		this.calculator = new ChartContext2(context, this.group, renderer.getBounds());
		// Canvas 15 receives what renderContent draws; pop then returns to the previous canvas.
		context.push(context.pointAt(15));
		this.renderContent(renderer, context);
		context.pop();
	}

	protected abstract void renderContent(ChartRenderer renderer, RenderContext3 context) throws Exception;

	final void renderByPosition(LegendLayout layout, RenderContext3 context) throws Exception
	{
		// Flipped layouts get one entry per point of the first series, otherwise one entry per
		// series.
		if (layout.isFlipped())
			this.renderLabels(layout, context);
		else
			this.renderValues(layout, context);
	}

	final void applyFormat(LegendLayout layout, RenderContext3 context) throws Exception
	{ TrendlineBuilder.collectTrendlines(this.group, layout, context); }

	final void finishItems() throws Exception
	{
		// Every leader line is drawn before any label is laid out; two loops keep that order.
		for (DataLabelLayout item : this.items)
			item.drawLeaderLines();

		for (DataLabelLayout item : this.items)
			item.layout();
	}

	protected void renderLabels(LegendLayout layout, RenderContext3 context) throws Exception
	{
		// Needs at least one series; every entry uses the first series' index and a point name
		// from its value text.
		ChartSeries primary = this.group.getSeries().get(0); int i;
		String[] names = SeriesRenderer.namesOf(primary);

		for (i = 0; i < names.length; ++i)
			this.renderPoint(layout, context, primary.getIndex(), primary.getPointByIndex(i), names[i]);
	}

	protected void renderValues(LegendLayout layout, RenderContext3 context) throws Exception
	{
		// Reversed entries go through renderPoint with no group, forward ones carry this group;
		// series without category points are skipped in both.
		if (this.shouldReverse(layout.getPosition()))
		{
			for (int i = this.group.getSeries().size() - 1; i >= 0; --i)
			{
				ChartSeries cSer;
				if ((cSer = this.group.getSeries().get(i)).hasCategoryPoints())
					this.renderPoint(layout, context, cSer.getIndex(), cSer.getDefaultDataPoint(), cSer.getName());
			}
		}
		else
		{
			for (ChartSeries cSer : this.group.getSeries())
			{
				if (cSer.hasCategoryPoints())
					this.renderPointInGroup(layout, context, cSer.getIndex(), cSer.getDefaultDataPoint(), cSer.getName(), this.group);
			}
		}
	}

	protected final void renderPoint(LegendLayout layout, RenderContext3 context, int index, ChartDataPoint pt, String name) throws Exception
	{ this.renderPointInGroup(layout, context, index, pt, name, null); }

	private void renderPointInGroup(LegendLayout layout, RenderContext3 context, int index, ChartDataPoint pt, String name, ChartGroup2 group) throws Exception
	{ layout.addEntryWithRenderer(this.createPointInfo(index, pt, layout, context), name, group); }

	protected LayoutSlot createPointInfo(int index, ChartDataPoint point, LegendLayout layout, RenderContext3 context) throws Exception
	{
		return NodeUtils.createLayoutSlot(index,
			point, layout.getMaxLabelWidth(),
			layout.getCurrentEntryMeasure(), context);
	}

	protected final void addPoints(long[] points, long center, RenderContext3 context, Canvas2 cluster) throws Exception
	{
		// Only chart types 1 and 3 get these lines.
		if (this.group.getChartType() != 1)
		{
			if (this.group.getChartType() != 3)
				return;
		}

		ShapeProperties2 props = (ShapeProperties2)this.group.getChartData().getRaw(4);

		for (long pt : points)
			SeriesRenderer.addLine(pt, PackedPoint.packFloats(Float.intBitsToFloat((int)(pt)), PackedPoint.unpackY(center)), props, context, cluster);

		return;
	}

	protected final void addUpBars(ChartRenderer renderer, RenderContext3 context) throws Exception
	{
		// Up-bar lines are drawn for types 0, 2 and 4.
		if (this.group.getChartType() != 0)
		{
			if (this.group.getChartType() != 2)
			{
				if (this.group.getChartType() != 4)
					return;
			}
		}

		this.addFromSeries(renderer, context, true);

		return;
	}

	protected final void addDownBars(ChartRenderer renderer, RenderContext3 context) throws Exception
	{
		// Down-bar lines are drawn only for types 2 and 4.
		if (this.group.getChartType() != 2)
		{
			if (this.group.getChartType() != 4)
				return;
		}

		this.addFromSeries(renderer, context, false);

		return;
	}

	private void addFromSeries(ChartRenderer renderer, RenderContext3 context, boolean direction) throws Exception
	{
		// Only the y half of the renderer count, read as a packed point, is used, as the end
		// height of up lines.
		long p1, pos = renderer.getCount();

		// Up lines use chart data key 4, down lines key 6.
		ShapeProperties2 p = direction ? (ShapeProperties2)this.group.getChartData().getRaw(4) : (ShapeProperties2)this.group.getChartData().getRaw(6);

		for (int i = 0; i < this.group.getMaxPointCount(); ++i)
		{
			CellValue fp = this.getMinSeries().getValues().getPoint(i);
			CellValue fp1 = this.getMinSeries().getCategories().getPoint(i);
			CellValue fp2 = this.getMaxSeries().getCategories().getPoint(i);

			// An index is skipped when the min series value or either extreme category is missing.
			if (!CellValue.isMissing(fp) && !CellValue.isMissing(fp1) && !CellValue.isMissing(fp2))
			{
				long x1 = renderer.computeX(fp.getValue(), fp1.getValue());
				long x2 = renderer.computeX(fp.getValue(), fp2.getValue());

				// Up: lines from x1 and from x2 to x1's x at pos's y, in canvas 17; down: one line
				// from x1 to x2, in canvas 18.
				if (direction)
				{
					var cluster = context.pointAt(17);

					p1 = PackedPoint.packFloats(Float.intBitsToFloat((int)(x1)), PackedPoint.unpackY(pos));

					SeriesRenderer.addLine(x1, p1, p, context, cluster);
					SeriesRenderer.addLine(x2, p1, p, context, cluster);
				}
				else
					SeriesRenderer.addLine(x1, x2, p, context, context.pointAt(18));
			}
		}

		return;
	}

	private static void addLine(long x1, long x2, ShapeProperties2 props, RenderContext3 context, Canvas2 cluster) throws Exception
	{
		ShapeElement path = ShapeElement.fromPoint(x1, x2);
		path.applyPath(ChartRenderUtil.createSeriesLine(props, context.getPartFactoryCache().getH3(), 0));
		cluster.add(path);

		return;
	}

	static String[] namesOf(ChartSeries series)
	{
		// A null point gets an empty name, keeping names aligned with point indices.
		String[] s = new String[series.getPointCount()];

		for (int i = 0; i < series.getPointCount(); ++i)
		{
			CellValue fp = series.getValues().getPoint(i);
			s[i] = fp != null ? fp.getText() : "";
		}

		return s;
	}

	final void addItem(DataLabelLayout item)
	{
		if (item != null)
			CollectionUtil.add(this.items, item);

		return;
	}

	final void addItems(DataLabelLayout[] items)
	{
		for (DataLabelLayout item : items)
			this.addItem(item);

		return;
	}

	protected final ChartSeriesWriter getCache()
	{
		if (this.cache == null)
			this.cache = new ChartSeriesWriter(this.group);

		return this.cache;
	}

	private void buildExtremes()
	{
		// Both series start with empty data over the first series' value and category state; every
		// non-missing value of every series goes into both, and each non-missing category goes to
		// trackExtremes.
		ChartSeries series = this.group.getSeries().get(0);

		this.minSeries = new ChartSeries(this.group);
		this.minSeries.getValues().setData(new DataSeries(series.getValues().getState(), false));
		this.minSeries.getCategories().setData(new DataSeries(series.getCategories().getState(), false));

		this.maxSeries = new ChartSeries(this.group);
		this.maxSeries.getValues().setData(new DataSeries(series.getValues().getState(), false));
		this.maxSeries.getCategories().setData(new DataSeries(series.getCategories().getState(), false));

		for (ChartSeries cSer : this.group.getSeries())
		{
			for (int i = 0; i < this.group.getMaxPointCount(); ++i)
			{
				this.addToExtremes(cSer.getValues().getPoint(i));

				CellValue fp;
				if (!CellValue.isMissing(fp = cSer.getCategories().getPoint(i)))
					this.trackExtremes(fp, i);
			}
		}
	}

	private void addToExtremes(CellValue xPoint)
	{
		if (CellValue.isMissing(xPoint))
			return;

		this.minSeries.getValues().getData().add(xPoint);
		this.maxSeries.getValues().getData().add(xPoint);
	}

	private void trackExtremes(CellValue xPoint, int index)
	{
		// A category is added to the max side when the stored point at that index is missing or
		// smaller, and to the min side when missing or larger.
		CellValue xPoint1; if (CellValue.isMissing(xPoint1 = this.maxSeries.getCategories().getPoint(index))
			|| xPoint1.getValue() < xPoint.getValue())
			this.maxSeries.getCategories().getData().add(xPoint);

		CellValue xPoint2; if (CellValue.isMissing(xPoint2 = this.minSeries.getCategories().getPoint(index))
			|| xPoint2.getValue() > xPoint.getValue())
			this.minSeries.getCategories().getData().add(xPoint);

		return;
	}

	protected ChartSeries getMinSeries()
	{
		// Either getter builds both series on first use.
		if (this.minSeries == null)
			this.buildExtremes();
		return this.minSeries;
	}

	protected ChartSeries getMaxSeries()
	{
		if (this.maxSeries == null)
			this.buildExtremes();
		return this.maxSeries;
	}

	private boolean shouldReverse(int position)
	{
		// Legend positions 2, 3 and 5 count as side positions.
		int sidePosition = (position == 2 || position == 3 || position == 5) ? 1 : 0;

		if (this.group.supportsMarkers())
		{
			ChartAxis primary = ((ChartAxes)this.group).getPrimaryAxis();
			// Reverses for an unreversed value axis on an unstacked chart, or for a non-value axis
			// on a stacked chart with a side legend; groups without marker support never reverse.
			int reverseForValueAxis = (primary.isValueAxisKind() && !primary.getReverseOrder() && !ChartRenderUtil.isStackedChart(this.group)
				? 1 : 0);

			int reverseForStacked = (!primary.isValueAxisKind() && ChartRenderUtil.isStackedChart(this.group) && sidePosition != 0
				? 1 : 0);

			return (reverseForValueAxis != 0 || reverseForStacked != 0);
		}

		return false;
	}

	protected final ChartContext2 getCalculator()
	{ return this.calculator; }

	/**
	 * Filled by addItem and addItems and finished by finishItems.
	 */
	protected ArrayList<DataLabelLayout> items = new ArrayList();

	private ChartContext2 calculator;
	private ChartSeriesWriter cache;
	private ChartSeries maxSeries;
	private ChartSeries minSeries;
	private ChartGroup2 group;
}
