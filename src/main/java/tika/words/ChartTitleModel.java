/*
 * Holds a chart's title, line formats, legend, data table, chart group and shape format, and acts
 * as the title holder the renderer asks for title text. generateAutoTitle prefers an explicit
 * title run and otherwise derives text from the chart's only chart type. copy deep-copies each
 * part and points the copied title and chart back at the new model, while the owner shape is kept
 * as a shared reference. The owner also links to the document, which warn and getDocument reach
 * through it.
 */
package tika.words;

final class ChartTitleModel extends AbstractExtensible implements ChartTitleHolder, Cloneable {

	/**
	 * Returns null when there is no title at all, so an automatic title is produced only when a
	 * title object exists without its own run.
	 */
	@Override
	public final Run2 generateAutoTitle(RenderContext3 gh) {

		if (getTitle() == null)
			return null;

		if (getTitle().getTextRun() != null)
			return getTitle().getTextRun();

		String autoText = "Chart Title";
		if (chart.getChartTypes().size() == 1) {
			ChartGroup2 type = chart.getFirstChartType();
			// With exactly one series, or with a type that does not support markers and has at
			// least one series, the first series supplies the text; otherwise the default text is
			// kept.
			if (type.getSeries().size() == 1 || (!type.supportsMarkers() && type.getSeries().size() > 0)) {
				ChartSeries firstSeries = (ChartSeries) type.getSeries().get(0);
				if (firstSeries.getSeriesName() != null) {
					autoText = firstSeries.getName();
				}
			}
		}

		Run2 t = ChartRenderUtil.splitLines(autoText);
		return t;
	}

	/**
	 * Warnings are dropped when there is no owner or the document has no callback; each warning is
	 * sent with the fixed value 2 next to the caller's type.
	 */
	public final void warn(int type, String message) {
		if (owner == null)
			return;

		IWarningCallback callback = owner.getShape().getDocument().getWarningCallback();
		if (callback != null)
			callback.warning(new WarningInfo(type, 2, message));
	}

	final void setOwner(DocumentShape value) {
		owner = value;
	}

	/**
	 * The title and chart are re-pointed at the clone so that their back references do not lead to
	 * the original model.
	 */
	final ChartTitleModel copy() {
		ChartTitleModel clone = (ChartTitleModel) memberwiseClone();

		if (title != null) {
			clone.title = title.copy();
			clone.title.setOwner(clone);
		}

		if (lineFormat != null)
			clone.lineFormat = lineFormat.copy();

		if (primaryLine != null)
			clone.primaryLine = primaryLine.copy();

		if (secondaryLine != null)
			clone.secondaryLine = secondaryLine.copy();

		if (legend != null)
			clone.legend = legend.copy();

		if (dataTable != null)
			clone.dataTable = dataTable.copy();

		if (chart != null) {
			ChartGroup chartCopy = chart.copy();
			chartCopy.setContext(clone);
			clone.chart = chartCopy;
		}

		if (shapeFormat != null)
			clone.shapeFormat = shapeFormat.copy();

		clone.setExtensions(copyExtensions());

		return clone;
	}

	final DocumentShape getOwner() {
		return owner;
	}

	final boolean isDeletedFlag() {
		return deletedFlag;
	}

	final void setDeletedFlag(boolean value) {
		deletedFlag = value;
	}

	final boolean isOverlay() {
		return overlay;
	}

	final void setOverlay(boolean value) {
		overlay = value;
	}

	final boolean isAutoTitle() {
		return autoTitle;
	}

	final void setAutoTitle(boolean value) {
		autoTitle = value;
	}

	final ChartFormat getLineFormat() {
		return lineFormat;
	}

	final void setLineFormat(ChartFormat value) {
		lineFormat = value;
	}

	final ChartFormat getPrimaryLine() {
		return primaryLine;
	}

	final void setPrimaryLine(ChartFormat value) {
		primaryLine = value;
	}

	final ChartFormat getSecondaryLine() {
		return secondaryLine;
	}

	final void setSecondaryLine(ChartFormat value) {
		secondaryLine = value;
	}

	final int getLevel() {
		return level;
	}

	final void setLevel(int value) {
		level = value;
	}

	final ChartLegend getLegend() {
		return legend;
	}

	final void setLegend(ChartLegend value) {
		legend = value;
	}

	@Override
	public final ChartTitle getTitle() {
		return title;
	}

	@Override
	public final void setTitle(ChartTitle value) {
		title = value;
	}

	@Override
	public final int getTitlePosition() {
		return 0;
	}

	@Override
	public final boolean isVisible() {
		return !deletedFlag && getTitle() != null;
	}

	/**
	 * Needs an owner to be set; unlike warn, it does not check for null first.
	 */
	public final DocumentBase getDocument() {
		return owner.getShape().getDocument();
	}

	@Override
	public final boolean getTitleDeleted() {
		return deletedFlag;
	}

	@Override
	public final void setTitleDeleted(boolean value) {
		deletedFlag = value;
	}

	final PointCollection2 getDataTable() {
		return dataTable;
	}

	final void setDataTable(PointCollection2 value) {
		dataTable = value;
	}

	final ChartGroup getChart() {
		return chart;
	}

	final void setChart(ChartGroup value) {
		chart = value;
	}

	final ChartFont getShapeFormat() {
		return shapeFormat;
	}

	final void setShapeFormat(ChartFont value) {
		shapeFormat = value;
	}

	private int level = 2;

	private DocumentShape owner;

	private ChartFormat secondaryLine;

	private ChartLegend legend;

	private PointCollection2 dataTable;

	private ChartGroup chart;

	private boolean deletedFlag;

	private boolean overlay;

	private boolean autoTitle;

	private ChartFormat lineFormat;

	private ChartFormat primaryLine;

	private ChartTitle title;

	private ChartFont shapeFormat;

	private Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
