/*
 * Lays out a chart legend: the constructor gathers label metrics from the legend text properties
 * and any per-entry overrides, then runs layout, which measures the entries collected through
 * addEntry and packs them into groups of up to columnCount entries stacked vertically in a
 * temporary canvas. Display order lives in the entryOrder permutation, so runs of stacked-chart
 * entries can be reversed without moving the entries themselves. positionEntries translates the
 * finished legend canvas once, guarded by positioned, and commit appends it to the current render
 * canvas. getAutoPosition may position early so it can measure the legend; commit then keeps that
 * placement. With no legend, layout and commit do nothing.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.Canvas2;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.Glyph2;
import tika.words.internal.MessageFormatter;
import tika.words.internal.Matrix;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PathList;
import tika.words.internal.Rect;
import tika.words.internal.ShapeBuilder;
import tika.words.internal.ShapeElement;

final class LegendLayout
{
	/**
	 * Largest slot width and height over all added entries, with hidden entries skipped;
	 * measureEntries hands both to every entry's computeLayout so entries share one box size.
	 */
	private float maxEntryWidth = 0;
	private float maxEntryHeight = 0;
	/**
	 * Largest line spacing among the legend text and every entry override; it drives gap sizes and
	 * the per-group overflow test in placeColumns.
	 */
	private float labelSize;
	/**
	 * legendGroup is what commit appends; tempGroup collects the vertically stacked groups and is
	 * appended into legendGroup by positionLegendBox.
	 */
	private Canvas2 legendGroup;
	private Canvas2 tempGroup;
	private RenderContext context;
	private ChartLegend legend;
	private ArrayList<ChartElementLayout> entries = new ArrayList<ChartElementLayout>();
	private float contentWidth;
	private float maxLabelWidth;
	private float columnWidth;
	private float rowHeight;
	/**
	 * Permutation of indexes into entries, read through getEntry; it starts as the identity and
	 * only groupReversedRanges changes it.
	 */
	private int[] entryOrder;
	/**
	 * Each tracker holds one group of up to columnCount consecutive entries; layoutColumnContents
	 * later stacks the groups by translating each along y.
	 */
	private ArrayList<OffsetTracker> columns = new ArrayList<OffsetTracker>();
	private float maxLabelHeight;
	/**
	 * Set by positionEntries so the translation is applied only once, even when both
	 * getAutoPosition and commit run.
	 */
	private boolean positioned = false;
	private int columnCount = 1;
	private boolean flipped;
	private Rect plotArea;
	/**
	 * Counts every addEntry call, hidden entries included, so it stays aligned with the legend's
	 * per-entry override index.
	 */
	private int entryIndex;
	private ShapeBuilder textMeasurer;

	/**
	 * The legend must be read before computeBounds, because getLegendStyle depends on it, and all
	 * label metrics must be known before layout runs, because the later steps read maxLabelHeight
	 * and labelSize.
	 */
	LegendLayout(DocumentShape parent, RenderContext context, Rect bounds)
			throws Exception
	{
		legend = parent.getGroup().getLegend();
		this.context = context;

		legendGroup = new Canvas2();
		tempGroup = new Canvas2();

		plotArea = ChartRenderUtil.computeBounds(bounds, this.getLegendStyle(),
				this.context);

		flipped = parent.getGroup().getContext()
				.hasSingleSeriesWithLabels();

		this.maxLabelWidth = NodeUtils.measureMaxWidth(getLegendData(),
				this.context);
		this.maxLabelHeight = ChartRenderUtil
				.measureDescentPoints(getLegendData(), this.context);
		this.labelSize = ChartRenderUtil
				.getLineSpacingPoints2(getLegendData(), this.context);

		// Per-entry overrides can use larger text, so each non-null override can only raise the
		// three maxima, never lower them.
		if (legend != null)
		{
			FloatArrayMap.ValueIterator entryMarkers = legend.getEntries()
					.iterator();

			while (entryMarkers.moveNext())
			{
				ChartElementState custom = ((ChartElementState) entryMarkers
						.current());

				if (custom != null)
				{
					maxLabelWidth = Math.max(maxLabelWidth,
							NodeUtils.measureMaxWidth(
									custom.getProperties(), this.context));
					maxLabelHeight = Math.max(maxLabelHeight, ChartRenderUtil
							.measureDescentPoints(custom.getProperties(),
									this.context));

					labelSize = Math
							.max(labelSize,
									ChartRenderUtil
											.getLineSpacingPoints2(
													custom.getProperties(),
													this.context));
				}
			}
		}

		// Runs the whole measuring pipeline now, so later getters such as getContentWidth return
		// final values.
		layout(parent);
	}

	final void commit()
	{
		// Without a legend nothing is positioned or appended.
		if (legend == null)
		{
			return;
		}

		positionEntries();

		// An empty legend canvas is left out of the render tree.
		if (legendGroup.getCount() > 0)
		{
			context.current().append(legendGroup);
		}
	}

	final void addEntry(LayoutSlot slot, String entryLabel) throws Exception
	{
		addEntryWithRenderer(slot, entryLabel, null);
	}

	final void addEntryWithRenderer(LayoutSlot slot, String entryLabel,
			ChartGroup renderer) throws Exception
	{
		// Assumes a legend is present, since legend is dereferenced directly; the index advances
		// before the hidden check so later entries still match their own overrides.
		ChartElementState entryOverride = this.legend
				.getEntry(this.entryIndex);

		this.entryIndex++;

		if (entryOverride != null
				&& entryOverride.isHidden())
		{
			return;
		}

		MeasureContext props = entryOverride != null
				? entryOverride.getProperties()
				: this.getLegendData();

		this.createEntry(props, entryLabel, slot, renderer);

		this.maxEntryWidth = Math.max(this.maxEntryWidth, slot.getWidth());
		this.maxEntryHeight = Math.max(this.maxEntryHeight, slot.getHeight());
	}

	/**
	 * When styled and not overlaid, measures the positioned legend against a rectangle built from
	 * the context's packed position (low 32 bits read as a float for width, unpackY for height)
	 * and picks the side with the smallest ratio. Otherwise the configured position is returned
	 * unchanged.
	 */
	final int getAutoPosition() throws Exception
	{
		if (hasStyle() && !getOverlay())
		{
			// Positions now so the measured bounds include the translation; the positioned flag
			// keeps commit from redoing it.
			positionEntries();

			Rect plotArea = new Rect(
					0,
					0,
					Float.intBitsToFloat((int) context
							.getPosition()),
					PackedFloatPair.unpackY(context
							.getPosition()));

			Rect legend = getTextMeasurer().measure(
					(Glyph2) legendGroup);

			float left = (legend.getRight() - plotArea.getLeft()) / plotArea
					.getHeight();

			float right = (plotArea.getRight() - legend.getLeft())
					/ plotArea.getHeight();

			float top = (legend.getBottom() - plotArea.getTop())
					/ plotArea.getWidth();

			float bottom = (plotArea.getBottom() - legend.getTop()) / plotArea
					.getWidth();

			// The configured side can only raise or lower its own ratio, which biases the choice
			// below toward or away from that side.
			switch (getPosition())
			{
			case 1:
				right = Math.max(legend.getHeight()
						/ plotArea.getHeight(), right);
				break;
			case 2:
				top = Math.min(legend.getWidth()
						/ plotArea.getWidth(), top);
				break;
			case 3:
			case 5:
				bottom = Math
						.max(legend.getWidth()
								/ plotArea.getWidth(),
								bottom);
				break;
			case 4:
				left = Math.min(legend.getHeight()
						/ plotArea.getHeight(), left);
				break;
			}

			int horizontal = left < right
					? 4
					: 1;

			int vertical = top < bottom
					? 2
					: 3;

			float fewerVerticalMoves = Math.min(left, right);
			float fewerHorizontalMoves = Math.min(top, bottom);

			// Example: left 0.2, right 0.5, top 0.3, bottom 0.4 gives horizontal 4 and min values
			// 0.2 against 0.3, so 4 is returned.
			return fewerVerticalMoves < fewerHorizontalMoves ? horizontal
					: vertical;
		}

		return getPosition();
	}

	private void positionEntries()
	{
		if (positioned)
		{
			return;
		}

		// Replaces any earlier transform so the translations below start from the origin.
		legendGroup.setTransform(new Matrix());

		if (!hasStyle())
		{
			switch (getPosition())
			{
			case 1: // bottom, centered
				legendGroup.getTransform().translate(
						plotArea.getX()
								+ (plotArea.getWidth() - this.columnWidth)
										/ 2,
						plotArea.getY()
								+ plotArea.getHeight()
								- this.rowHeight);

				break;
			case 4: // top, centered
				legendGroup.getTransform().translate(
						plotArea.getX()
								+ (plotArea.getWidth() - this.columnWidth)
										/ 2,
						plotArea.getY());

				break;
			case 2: // left, vertically centered
				legendGroup.getTransform().translate(
						plotArea.getX() + this.getItemSpacing() * 0.30f,
						plotArea.getY()
								+ (plotArea.getHeight() - this.rowHeight)
										/ 2);

				break;
			case 3: // right, vertically centered
				legendGroup.getTransform().translate(
						plotArea.getX() + plotArea.getWidth()
								- this.getItemSpacing() * 0.30f
								- this.columnWidth,
						plotArea.getY()
								+ (plotArea.getHeight() - this.rowHeight)
										/ 2);

				break;
			case 5: // top right corner
				legendGroup.getTransform().translate(
						plotArea.getX() + plotArea.getWidth()
								- this.getItemSpacing() * 0.30f
								- this.columnWidth,
						plotArea.getY());

				break;
			}
		}
		else
		{
			// A styled legend uses its computed bounds directly, with no centering.
			legendGroup.getTransform().translate(plotArea.getX(),
					plotArea.getY());
		}

		positioned = true;
	}

	private void layout(DocumentShape parent) throws Exception
	{
		if (legend == null)
		{
			return;
		}

		// Order matters: computeLegendSize calls layoutColumns(false), which fills columns;
		// layoutColumns(true) then rebuilds them only for a styled legend, because unstyled calls
		// return early once columns exist.
		measureEntries(parent);
		computeLegendSize();
		layoutColumns(true);
		layoutColumnContents();
		positionLegendBox();
	}

	private void measureEntries(DocumentShape parent) throws Exception
	{
		// Every group's applyDocument runs before any group's updateDocument.
		for (ChartGroup renderer : parent.getGroup().getContext()
				.getGroups())
		{
			renderer.applyDocument(this, context);
		}

		for (ChartGroup renderer : parent.getGroup().getContext()
				.getGroups())
		{
			renderer.updateDocument(this, context);
		}

		float maxLineWidth = 0;

		this.entryOrder = new int[entries.size()];

		for (int i = 0; i < entries.size(); i++)
		{
			// Entries are sized only after all have been added, so every one sees the final shared
			// maxima.
			entries.get(i).computeLayout(maxEntryWidth,
					this.maxEntryHeight, 0, this.maxLabelHeight,
					this.context);

			maxLineWidth = Math.max(
					maxLineWidth,
					Float.intBitsToFloat((int) entries.get(i)
							.getMaxOffset()));

			this.entryOrder[i] = i;
		}

		if (entries.size() > 0)
		{
			// The widest entry width is passed so grouping can be skipped when entries are narrow.
			this.groupReversedRanges(maxLineWidth);
		}
	}

	/**
	 * Only for horizontal positions whose widest entry reaches 0.45 of the context width. Example:
	 * renderers A, A, A, B with A stacked give entryOrder [2, 1, 0, 3].
	 */
	private void groupReversedRanges(float maxLineWidth)
	{
		if (!this.isHorizontalPosition())
		{
			return;
		}

		if (maxLineWidth < Float
				.intBitsToFloat(
						(int) context.getPosition())
				* .45f)
		{
			return;
		}

		int currentStart = -1;
		int currentEnd = -1;

		// Starting from entry 0's renderer means the first iteration never closes a run.
		ChartGroup currentRenderer = this.getEntry(0).getOptions();

		for (int i = 0; i < entries.size(); i++)
		{
			ChartGroup entryRenderer = this.getEntry(i).getOptions();

			// A run ends when the renderer changes, so adjacent stacked groups from different
			// renderers are reversed separately.
			if (entryRenderer != currentRenderer && currentStart != -1)
			{
				this.reverseRange(currentStart, currentEnd);

				currentStart = -1;
				currentEnd = -1;
			}

			// Consecutive stacked-chart entries are shown in reverse order
			if (entryRenderer != null
					&& ChartRenderUtil.isStackedChart(entryRenderer))
			{
				currentStart = currentStart == -1 ? i : currentStart;
				currentEnd = i;
			}

			// Closes a run still open at the last entry, since no renderer change follows it.
			if (i == this.entries.size() - 1 && currentStart != -1)
			{
				this.reverseRange(currentStart, currentEnd);
			}

			currentRenderer = entryRenderer;
		}
	}

	private void reverseRange(int start, int end)
	{
		// Swaps inclusive ends inward in place; a one-element range is left unchanged.
		for (int i = start, j = end; i < j; i++, j--)
		{
			int temp = this.entryOrder[i];

			this.entryOrder[i] = this.entryOrder[j];
			this.entryOrder[j] = temp;
		}
	}

	/**
	 * Starts from one group per entry (or a single column) and removes columns until the total
	 * width fits the available width, then rebalances the count. checkFit only matters when
	 * styled, where it switches to plot-area widths and the overflow test.
	 */
	private void layoutColumns(boolean checkFit)
	{
		// Unstyled layouts keep the groups built by the first call.
		if (!hasStyle() && columns.size() > 0)
		{
			return;
		}

		boolean checkHeight = (hasStyle() && checkFit);
		float gapSize;
		columns.clear();

		this.columnCount = isSingleColumn() ? 1 : entries.size();

		if (checkHeight)
		{
			gapSize = this.getItemSpacing() * .49f;
		}
		else
		{
			gapSize = this.labelSize / 4.40f;
		}

		// A single unstyled column uses a wider gap taken from the larger of item spacing and
		// label size.
		if (this.columnCount == 1 && !checkHeight)
		{
			gapSize = Math.max(this.getItemSpacing() * 1.10f,
					this.labelSize * .30f);
		}

		float totalWidth = 0;
		float[] widthList = computeColumnWidths();

		// The unstyled width comes from 0.9 of the context's packed x value minus a slice of item
		// spacing.
		float availableWidth = checkHeight
				? plotArea.getWidth()
				: Float.intBitsToFloat((int) context
						.getPosition())
						* .90f
						- this.getItemSpacing() * .40f;

		if (!isSingleColumn())
		{
			totalWidth = computeTotalWidth(widthList, gapSize, checkHeight);

			while (totalWidth > availableWidth && this.columnCount > 1)
			{
				this.columnCount--;
				widthList = computeColumnWidths();
				totalWidth = computeTotalWidth(widthList, gapSize, checkHeight);
			}

			// Rebalances so no group is left short without need: 5 entries with 4 columns gives 2
			// per group and then 3 columns.
			int itemsPerColumn = (int) Math.ceil((double) entries.size()
					/ this.columnCount);

			this.columnCount = (int) Math.ceil((double) entries.size()
					/ itemsPerColumn);

			widthList = computeColumnWidths();
			totalWidth = computeTotalWidth(widthList, gapSize, checkHeight);
		}

		// Widths are recomputed above with the final count, so the gap uses the true total.
		float columnGap = computeColumnGap(checkHeight, totalWidth,
				availableWidth);

		placeColumns(widthList, columnGap, gapSize, checkHeight);
	}

	/**
	 * Walks the entries in display order, opening a new tracker per group and advancing it by the
	 * gap before each entry.
	 */
	private void placeColumns(float[] widthList, float columnGap,
		float gapSize, boolean checkHeight)
	{
		for (int startIndex = 0; startIndex < entries.size();)
		{
			// Prevent last item from overflowing bottom of
			// chart:
			if (checkHeight)
			{
				// Stops once another group would overflow, but always keeps the first: labelSize
				// 10 with 3 groups placed needs about 34.1 of plot height.
				if (plotArea.getHeight() < this.labelSize
						* (columns.size() + 1) * .852230f
						&& startIndex > 0)
				{
					return;
				}
			}

			OffsetTracker currentLayout = new OffsetTracker();

			CollectionUtil.add(columns, currentLayout);

			if (!isSingleColumn())
			{
				currentLayout.advance(columnGap);
			}

			for (int i = 0; i < widthList.length; i++)
			{
				if (startIndex + i < entries.size())
				{
					currentLayout.advance(gapSize);

					ChartElementLayout entry = getEntry(startIndex
							+ i);

					// Each entry's extent uses its column width plus the column gap, paired with
					// the entry's own height.
					currentLayout.append(entry.getLayout(), 0,
							PackedFloatPair.packFloats(widthList[i]
									+ columnGap, PackedFloatPair
									.unpackY(entry.getMaxOffset())));
				}
			}

			startIndex += widthList.length;
		}
	}

	private float computeColumnGap(boolean checkHeight,
			float totalWidth, float availableWidth)
	{
		float columnGap;

		// Styled with checkFit spreads leftover width over columnCount + 1 gaps: width 300, total
		// 240 and 3 columns give 15.
		if (hasStyle())
		{
			columnGap = !checkHeight
					? 0
					: (plotArea.getWidth() - totalWidth)
							/ (this.columnCount + 1);
		}
		else
		{
			if (this.columnCount == 1)
			{
				columnGap = this.getItemSpacing() * .75f;
			}
			else if (this.columnCount == entries.size())
			{
				// One group per entry caps the gap at 0.75 of label size so large leftover space
				// does not scatter entries.
				columnGap = Math.min(this.labelSize * .75f,
						(availableWidth - totalWidth)
								/ (this.columnCount + 1));
			}
			else
			{
				columnGap = 0;
			}
		}

		return columnGap;
	}

	private ChartElementLayout getEntry(int order)
	{
		return entries.get(this.entryOrder[order]);
	}

	/**
	 * With one column per entry each keeps its own width; otherwise every column gets the widest
	 * entry width.
	 */
	private float[] computeColumnWidths()
	{
		float[] widthList = new float[this.columnCount];

		if (this.columnCount == entries.size())
		{
			for (int i = 0; i < entries.size(); i++)
			{
				widthList[i] = Float.intBitsToFloat(
						(int) this.getEntry(i).getMaxOffset());
			}
		}
		else
		{
			float maxWidth = 0;

			for (int i = 0; i < entries.size(); i++)
			{
				maxWidth = Math.max(maxWidth,
						Float.intBitsToFloat((int) this
								.getEntry(i).getMaxOffset()));
			}

			for (int i = 0; i < this.columnCount; i++)
			{
				widthList[i] = maxWidth;
			}
		}

		return widthList;
	}

	/**
	 * Sums gap plus width for each column; vertical styled layouts add half an item spacing.
	 */
	private float computeTotalWidth(float[] widthList, float gapSize,
			boolean checkHeight)
	{
		float totalWidth = 0;

		for (float width : widthList)
		{
			totalWidth += (gapSize + width);
		}

		if (!this.isHorizontalPosition() && checkHeight)
		{
			totalWidth += context.getCursor().itemSpacing
					* .50f;
		}

		return totalWidth;
	}

	/**
	 * Sets columnWidth and rowHeight for positionEntries and stacks the groups inside tempGroup.
	 */
	private void layoutColumnContents()
	{
		if (columns.size() == 0)
		{
			return;
		}

		float maxHeight = 0;
		float gapSize = maxLabelHeight / 2;
		float columnGap = context.getCursor().itemSpacing * 1.20f;

		for (OffsetTracker offset : columns)
		{
			// columnWidth only grows here, except that a styled legend overwrites it with the plot
			// width.
			columnWidth = Math.max(columnWidth,
					Float.intBitsToFloat((int) offset.getMaxOffset()));

			maxHeight = Math.max(maxHeight,
					PackedFloatPair.unpackY(offset.getMaxOffset()));
		}

		float height = maxHeight;

		if (isSingleColumn())
		{
			height += columnGap;
		}

		if (!isSingleColumn())
		{
			// Multi-column layouts subtract one half-descent gap, or two when groups are taller
			// than one label line.
			height -= maxHeight > this.labelSize
					? gapSize * 2
					: gapSize;
		}

		// Returns how many groups fit and sets rowHeight as a side effect.
		int numberOfRows = computeColumnCount(height);

		// Styled layouts spread leftover plot height evenly, or use no gap when even one group
		// barely fits.
		if (hasStyle())
		{
			columnGap = plotArea.getHeight() < maxHeight
					+ (maxLabelHeight / 2)
							? 0
							: (plotArea.getHeight() - maxHeight
									* numberOfRows)
									/ numberOfRows;

			this.columnWidth = plotArea.getWidth();
			this.rowHeight = plotArea.getHeight();
		}
		else
		{
			// Unstyled rowHeight is replaced only when the stacked height fits inside the plot
			// area.
			if ((height = ((maxHeight + columnGap)
					* numberOfRows)) < plotArea.getHeight())
			{
				this.rowHeight = height;
			}
		}

		float yOffset = 0;

		// Each group gets half a gap above and below: maxHeight 12 and gap 6 place groups at 3, 21
		// and 39.
		for (int i = 0; i < numberOfRows; i++)
		{
			OffsetTracker offset = columns.get(i);

			yOffset += columnGap / 2;

			offset.getContainer().setTransform(new Matrix());
			offset.getContainer().getTransform().translate(0, yOffset);

			yOffset += maxHeight + (columnGap / 2);

			tempGroup.append(offset.getContainer());
		}
	}

	/**
	 * Fits at least one and at most all groups, then tries one more using that group's own height:
	 * available 100, height 30 gives 3 rows and rowHeight 90; a next group of height 8 raises it
	 * to 4 rows and 98.
	 */
	private int computeColumnCount(float height)
	{
		int availableRows = Math.max(1, (int) (this
				.getAvailableHeight() / height));

		availableRows = Math.min(availableRows, columns.size());

		rowHeight = availableRows * height;

		if (availableRows >= columns.size())
		{
			return availableRows;
		}

		float nextHeight = rowHeight
				+ PackedFloatPair.unpackY(
						columns.get(availableRows).getMaxOffset());

		if (this.getAvailableHeight() >= nextHeight)
		{
			availableRows++;
			rowHeight = nextHeight;
		}

		return availableRows;
	}

	/**
	 * Builds a provisional unstyled layout and derives contentWidth from the row count, the text
	 * leading and fixed per-row allowances.
	 */
	private void computeLegendSize() throws Exception
	{
		layoutColumns(false);

		float maxHeight = 0;

		for (OffsetTracker offset : columns)
		{
			maxHeight = Math.max(maxHeight,
					PackedFloatPair.unpackY(offset.getMaxOffset()));
		}

		// With no groups maxHeight is 0, the division gives infinity, the int cast clamps it to
		// Integer.MAX_VALUE, and numberOfRows below becomes 0.
		int maxRowCount = Math.max((int) (((PackedFloatPair.unpackY(context
						.getPosition())
						/ 3.0f) + this.getItemSpacing() * 2)
						/ maxHeight), 1);

		int numberOfRows = Math.min(columns.size(), maxRowCount);
		float gapSize = ChartRenderUtil.measureLeadingPoints(
				getLegendData(), context);

		// Example: maxHeight 24, leading 10 and labelSize 12 give 2.
		float rowsPerColumn = (float) Math.ceil(maxHeight
				/ Math.max(gapSize, this.labelSize));

		float definedHeight = 0;
		float rowSize = CollectionUtil.toPoints(240);
		float columnSize = CollectionUtil.toPoints(90);
		float labelGap = CollectionUtil.toPoints(120);

		// The first row, the second row and each later row add different fixed amounts.
		for (int i = 0; i < numberOfRows; i++)
		{
			switch (i)
			{
			case 0:
				definedHeight += rowSize;
				break;
			case 1:
				definedHeight += columnSize;
				break;
			default:
				definedHeight += labelGap;
				break;
			}
		}

		this.contentWidth = (numberOfRows * rowsPerColumn * .99f * gapSize)
				+ definedHeight;
	}

	private void positionLegendBox() throws Exception
	{
		if (columns.size() == 0)
		{
			return;
		}

		OffsetTracker firstColumn = columns.get(0);
		Rect firstHeight = new Rect(0, 0, Float
				.intBitsToFloat((int) firstColumn.getMaxOffset()),
				rowHeight);

		// Centers the background under the first group: columnWidth 200 and a first group 150 wide
		// give x = -25.
		float columWidth = firstHeight.getX()
				- Math.max((this.columnWidth - firstHeight.getWidth())
						/ 2, 0);

		Rect backgroundBounds = new Rect(columWidth, 0, this.columnWidth,
				this.rowHeight);

		ShapeElement legendBackground = ShapeElement
				.fromRect(backgroundBounds);

		legendBackground.setFill(ChartRenderUtil.createFill(
				legend.getTextProperties(),
				context.getCursor().getColorScheme(),
				0, legendBackground));

		legendBackground
				.setGeometry(ChartRenderUtil.createSeriesLine(
						legend.getTextProperties(),
						context.getCursor().getColorScheme(),
						0));

		// Picture fills are rendered into legendGroup only when the background has some fill or
		// line format.
		if (ChartRenderUtil.hasAnyFormat(legendBackground))
		{
			ChartRenderUtil
					.renderPictureFill(
							legendBackground,
							legendGroup,
							legend.getTextProperties(),
							context.getCursor()
									.getColorScheme());
		}

		// A path with the background bounds goes into tempGroup before tempGroup is appended to
		// legendGroup.
		tempGroup.add(PathList.fromRect(backgroundBounds));

		legendGroup.append(tempGroup);
	}

	private void createEntry(MeasureContext props, String entryLabel,
			LayoutSlot slot, ChartGroup renderer) throws Exception
	{
		// The label area is what remains after the entry's marker slot.
		float availableWidth = this.getAvailableWidth() - slot.getWidth();

		TextFitOptions options = new TextFitOptions(props,
				new BorderSource(),
				context.getCursor().getDefaults()
						.getFontFamily(),
				context.getCursor().getDefaults()
						.getFontSize(),
				context.getCursor().getColorScheme(),
				this.getAvailableWidth() - slot.getWidth());

		// The label is fitted before the entry is built, so the entry's layout measures the
		// shortened text.
		entryLabel = fitLabel(props, entryLabel, availableWidth);

		ChartElementLayout entry = ChartElementLayout.create(entryLabel,
				options, slot, this.labelSize, context, renderer);

		CollectionUtil.add(entries, entry);
	}

	private String fitLabel(MeasureContext props, String entryLabel,
			float availableWidth) throws Exception
	{
		float entryWidth = ChartRenderUtil.measureMaxLineWidth(entryLabel,
				props, context);

		// A "#REF!" label is never shortened.
		if (!"#REF!".equals(entryLabel)
				&& availableWidth < entryWidth)
		{
			float ellipsisWidth = ChartRenderUtil.measureTextWidth("...",
					props, context);

			// Keeps at least one character before "...", so a label narrower than the ellipsis
			// alone still overflows.
			int fittedLength = entryLabel.length() - 1;
			String fittedText = entryLabel.substring(0, fittedLength);

			// Drop trailing characters until the text plus ellipsis fits
			while (ChartRenderUtil.measureMaxLineWidth(fittedText, props,
					context) + ellipsisWidth > availableWidth
					&& fittedLength > 1)
			{
				fittedLength--;
				fittedText = entryLabel.substring(0, fittedLength);
			}

			entryLabel = MessageFormatter.format("{0}...", fittedText);
		}

		return entryLabel;
	}

	/**
	 * Returns the point size of the override font for that index, or of the legend font when none
	 * exists.
	 */
	private double getEntryMeasure(final int index)
	{
		ChartElementState customEntry = this.legend.getEntry(
				index);

		MeasureContext entryData = customEntry != null
				? customEntry.getProperties()
				: this.getLegendData();

		return entryData.getFont().getFontInfo()
				.getPointSize();
	}

	final float getContentWidth()
	{
		return this.contentWidth;
	}

	final float getMaxLabelWidth()
	{
		return this.maxLabelWidth;
	}

	final float getColumnWidth()
	{
		return this.columnWidth;
	}

	/**
	 * Falls back to 0 when there is no legend.
	 */
	final int getPosition()
	{
		return this.legend == null
				? 0
				: this.legend.getPosition();
	}

	final boolean getOverlay()
	{
		return this.legend != null && this.legend.getOverlay();
	}

	final boolean isFlipped()
	{
		return flipped;
	}

	final Rect getPlotArea()
	{
		return plotArea;
	}

	final double getCurrentEntryMeasure()
	{
		return getEntryMeasure(this.entryIndex);
	}

	/**
	 * Without a legend a fresh default context is returned on every call.
	 */
	private MeasureContext getLegendData()
	{
		return this.legend != null ? this.legend.getLayout()
				: new MeasureContext();
	}

	private ChartRect getLegendStyle()
	{
		return this.legend != null
				? this.legend.getShapeProperties()
				: null;
	}

	private boolean hasStyle()
	{
		return this.getLegendStyle() != null;
	}

	/**
	 * A styled legend is never single-column; otherwise all positions but bottom and top stack in
	 * one column.
	 */
	private boolean isSingleColumn()
	{
		if (this.hasStyle())
		{
			return false;
		}

		return !this.isHorizontalPosition();
	}

	/**
	 * Dereferences legend directly, so it is only reached when a legend exists.
	 */
	private boolean isHorizontalPosition()
	{
		switch (this.legend.getPosition())
		{
		case 1: // bottom
		case 4: // top
			return true;
		}

		return false;
	}

	/**
	 * Styled uses plot width plus 1.7 item spacings, single-column uses a third of the context's
	 * packed x plus two spacings, and multi-column uses the plot width.
	 */
	private float getAvailableWidth()
	{
		if (this.hasStyle())
		{
			return this.plotArea.getWidth()
					+ this.getItemSpacing() * 1.70f;
		}

		if (this.isSingleColumn())
		{
			return Float
					.intBitsToFloat(
							(int) context
									.getPosition())
					/ 3.0f + 2 * this.getItemSpacing();
		}
		else
		{
			return this.plotArea.getWidth();
		}
	}

	/**
	 * The single-column case takes the smaller of plot height plus half a spacing and the
	 * context's packed y minus four spacings.
	 */
	private float getAvailableHeight()
	{
		if (this.hasStyle())
		{
			return this.plotArea.getHeight()
					+ this.getItemSpacing() * .40f;
		}

		if (this.isSingleColumn())
		{
			return Math.min(
					this.plotArea.getHeight()
							+ this.getItemSpacing() * .50f,
					PackedFloatPair
							.unpackY(context
									.getPosition())
							- this.getItemSpacing()
									* 4.00f);
		}

		return this.plotArea.getHeight() / 3.0f
				+ this.getItemSpacing() * 8.0f / 3.0f;
	}

	private float getItemSpacing()
	{
		return this.context.getCursor().itemSpacing;
	}

	/**
	 * Created on first use and reused afterward.
	 */
	private ShapeBuilder getTextMeasurer()
	{
		if (this.textMeasurer == null)
		{
			this.textMeasurer = new ShapeBuilder();
		}

		return this.textMeasurer;
	}
}
