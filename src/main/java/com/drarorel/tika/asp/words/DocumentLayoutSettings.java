/*
 * Holds the per-document settings that the page layout and renderer read, and keeps them in step
 * with the document's layout options and with the options of each save. applyLayoutOptions copies
 * layout and revision options only when those options report a change. applySaveOptions records
 * the save format, effect modes, form field, numeral and note settings. Whenever a setting that
 * shapes the layout changes value, the private helper extracted drops the document's cached page
 * layout so it is rebuilt on next use. copy makes a shallow clone, so mutable members such as the
 * RevisionStyler are shared between copies.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;

final class DocumentLayoutSettings implements Cloneable {
	private boolean showFieldCodes;
	private boolean showParagraphMarks;
	private boolean showBookmarks;
	private boolean showHiddenText;
	private boolean preserveFormFields;
	private boolean createNoteHyperlinks;
	private boolean exportBookmarks;
	private boolean includeTaggedStructure;

	/**
	 * Each color starts as Color2.EMPTY rather than null; of these, only backColor has a setter
	 * here.
	 */
	private Color2 fillColor = Color2.EMPTY;
	private Color2 strokeColor = Color2.EMPTY;
	private Color2 textColor = Color2.EMPTY;
	private Color2 backColor = Color2.EMPTY;
	private Color2 pageColor = Color2.EMPTY;
	private Color2 gridColor = Color2.EMPTY;
	private Color2 markupColor = Color2.EMPTY;
	private Color2 lineColor = Color2.EMPTY;

	/**
	 * Stored as last received; getNumeralFormat returns it unchanged, unlike the two effect modes,
	 * which are normalized on read.
	 */
	private int numeralFormat;
	private boolean hideComments;

	private RevisionStyler revisionSettings;

	private LayoutCollector layoutCollector;

	private int dmlEffectsMode;
	private boolean optimizeOutput;
	private FixedPageSaveOptions saveOptions;
	private boolean compatMode;
	private int dml3DEffectsMode;
	private ITextShaperFactory textShaperFactory;
	private IPageLayoutCallback callback;

	private int saveFormat;

	private boolean ignorePrinterMetrics;

	/**
	 * ignorePrinterMetrics is the one flag that starts true. revisionSettings is created here, so
	 * getRevisionSettings is never null and applyLayoutOptions can call its setters without a
	 * check.
	 */
	DocumentLayoutSettings() {
		numeralFormat = 0;
		revisionSettings = new RevisionStyler();
		dmlEffectsMode = 0;
		dml3DEffectsMode = 0;
		ignorePrinterMetrics = true;
	}

	final DocumentLayoutSettings copy() {
		// Object.clone copies fields shallowly, so the copy shares revisionSettings, saveOptions,
		// the callback and the other objects with this instance.
		return (DocumentLayoutSettings) memberwiseClone();
	}

	/**
	 * Clears only the four display flags; every other setting keeps its value.
	 */
	final void resetFlags(boolean useFieldShading) {
		showFieldCodes = false;
		showBookmarks = false;
		showParagraphMarks = false;
		showHiddenText = false;
	}

	final FixedPageSaveOptions getSaveOptions() {
		// Falls back to a new PdfSaveOptions when applySaveOptions has not stored fixed-page
		// options, so the result is never null and later reads see PDF defaults.
		if (saveOptions == null) {
			saveOptions = new PdfSaveOptions();
		}

		return saveOptions;
	}

	final boolean getShowFieldCodes() {
		return showFieldCodes;
	}

	final void setShowFieldCodes(boolean value) {
		showFieldCodes = value;
	}

	final boolean getShowParagraphMarks() {
		return showParagraphMarks;
	}

	final void setShowParagraphMarks(boolean value) {
		showParagraphMarks = value;
	}

	final boolean getShowBookmarks() {
		return showBookmarks;
	}

	final void setShowBookmarks(boolean value) {
		showBookmarks = value;
	}

	final boolean getShowHiddenText() {
		return showHiddenText;
	}

	final boolean getHideComments() {
		return hideComments;
	}

	private boolean dirty;

	final boolean getDirty() {
		return dirty;
	}

	/**
	 * Sets the flag to true whatever the argument is; nothing in this class clears it again.
	 */
	final void markDirty(boolean flag) {
		dirty = true;
	}

	/**
	 * Set while a single shape is laid out on its own, so the page layout is not rebuilt meanwhile.
	 * The callers save the old value and restore it afterwards.
	 */
	final boolean getSuppressLayout() {
		return suppressLayout;
	}

	final void setSuppressLayout(boolean value) {
		suppressLayout = value;
	}

	private boolean suppressLayout;

	final boolean getPreserveFormFields() {
		return preserveFormFields;
	}

	final boolean isPreserveFormFields() {
		return preserveFormFields;
	}

	final boolean hasPreserveFormFields() {
		return preserveFormFields != false;
	}

	final boolean getCreateNoteHyperlinks() {
		return createNoteHyperlinks;
	}

	final boolean getExportBookmarks() {
		return exportBookmarks;
	}

	final void setExportBookmarks(boolean value) {
		exportBookmarks = value;
	}

	final boolean getIncludeTaggedStructure() {
		return includeTaggedStructure;
	}

	final void setIncludeTaggedStructure(boolean value) {
		includeTaggedStructure = value;
	}

	final IPageLayoutCallback getCallback() {
		return callback;
	}

	final boolean getIgnorePrinterMetrics2() {
		return ignorePrinterMetrics;
	}

	final Color2 getFillColor() {
		return fillColor;
	}

	final Color2 getStrokeColor() {
		return strokeColor;
	}

	/**
	 * The color the renderer fills the area of each text run with (not shape runs); empty for none.
	 */
	final Color2 getTextColor() {
		return textColor;
	}

	/**
	 * The color the renderer fills the area of each rendered line with; empty for none.
	 */
	final Color2 getLineColor() {
		return lineColor;
	}

	final Color2 getBackColor() {
		return backColor;
	}

	final void setBackColor(Color2 value) {
		backColor = value;
	}

	final public Color2 getPageColor() {
		return pageColor;
	}

	final public Color2 getGridColor() {
		return gridColor;
	}

	final public Color2 getMarkupColor() {
		return markupColor;
	}

	final RevisionStyler getRevisionSettings() {
		return revisionSettings;
	}

	final int getNumeralFormat() {
		return numeralFormat;
	}

	final LayoutCollector getLayoutCollector() {
		return layoutCollector;
	}

	final void setLayoutCollector(LayoutCollector value) {
		layoutCollector = value;
	}

	final boolean getOptimizeOutput() {
		return optimizeOutput;
	}

	final int getDmlEffectsMode() {

		// Values outside 0 to 2 read back as 0, e.g. a stored 5 gives 0.
		return normalizeEffectsMode(dmlEffectsMode);
	}

	private static int normalizeEffectsMode(int value) {

		switch (value) {
		case 0:

			return 0;
		case 1:

			return 1;
		case 2:

			return 2;
		default:

			return 0;
		}
	}

	final int getDml3DEffectsMode() {

		// Only 0 and 1 are kept; any other value, including 2, reads back as 0.
		switch (dml3DEffectsMode) {
		case 0:

			return 0;
		case 1:

			return 1;
		default:

			return 0;
		}
	}

	final void applyLayoutOptions(Document document) {
		// Each block runs only when its options report a modification. Without one, repeated calls
		// keep the values copied earlier. Comments are hidden when the options say they are not
		// shown, hence the negation.
		if (document.getLayoutOptions().takeModified(true)) {
			showHiddenText = document.getLayoutOptions().getShowHiddenText();
			showParagraphMarks = document.getLayoutOptions().getShowParagraphMarks();
			hideComments = !document.getLayoutOptions().getShowComments();
			textShaperFactory = document.getLayoutOptions().getTextShaperFactory();
			callback = document.getLayoutOptions().getCallback();
			ignorePrinterMetrics = document.getLayoutOptions().getIgnorePrinterMetrics();
		}

		if (document.getLayoutOptions().getRevisionOptions().isModifiedAndReset(true)) {
			// The mappings are kept as written: insertions follow the negated ShowRevisionMarks,
			// moves follow ShowOriginalRevision, and deletions follow the negated
			// ShowRevisionBars.
			revisionSettings.setShowInsertions(!document.getLayoutOptions().getRevisionOptions().getShowRevisionMarks());
			revisionSettings.setShowMoves(document.getLayoutOptions().getRevisionOptions().getShowOriginalRevision());
			revisionSettings.setShowDeletions(!document.getLayoutOptions().getRevisionOptions().getShowRevisionBars());
			revisionSettings.setShowInBalloons(document.getLayoutOptions().getRevisionOptions().getShowInBalloons());
			RevisionOptions revisionOptions = document.getLayoutOptions().getRevisionOptions();
			// The five text formats are passed in this fixed order: inserted, deleted, moved-from,
			// moved-to, revised properties.
			revisionSettings.setRevisionTypes(new RevisionKind[] {
					revisionOptions.getInsertedTextFormat(),
					revisionOptions.getDeletedTextFormat(),
					revisionOptions.getMovedFromTextFormat(),
					revisionOptions.getMovedToTextFormat(),
					revisionOptions.getRevisedPropertiesFormat() });
			// empty or transparent colors fall back to the color with index 11
			Color2 baseColor = Color2
					.areEqual(baseColor = RevisionStyler.getCachedColor(revisionOptions.getRevisionBarsColor()), Color2.EMPTY)
							|| Color2.areEqual(baseColor, Color2.TRANSPARENT) ? RevisionStyler.getCachedColor(11) : baseColor;
			revisionSettings.setBaseColor(baseColor);
			// The comment color takes the same index 11 fallback, but on an empty or null color
			// rather than on a transparent one.
			Color2 accentColor = Color2
					.areEqual(accentColor = RevisionStyler.getCachedColor(revisionOptions.getCommentColor()), Color2.EMPTY)
							|| accentColor == null ? RevisionStyler.getCachedColor(11) : accentColor;
			revisionSettings.setAccentColor(accentColor);
			revisionSettings.setOpacity(revisionOptions.getRevisionBarsWidth());
			revisionSettings.setThickness(revisionOptions.getRevisionBarsPosition());
		}
	}

	final void applySaveOptions(Document document, SaveOptions saveOptions) {
		// Options whose format does not support text flow must be FixedPageSaveOptions, or this
		// cast throws; they become what getSaveOptions returns.
		if (!saveOptions.supportsTextFlow()) {
			FixedPageSaveOptions fixedPageOptions = (FixedPageSaveOptions) saveOptions;
			this.saveOptions = fixedPageOptions;
		}
		if (textShaperFactory != null) {
			// The layout is dropped when the old and new formats differ in being fixed. For
			// example, from 0 (not fixed) to 40 (fixed), both sides are true, so the layout is
			// cleared. It must run before saveFormat is overwritten below.
			extracted(
					!isFixedFormat(saveFormat) == isFixedFormat(saveOptions.getSaveFormat()),
					document);
			// Shaping only applies to fixed formats, so a non-fixed target raises a minor
			// formatting-loss warning, but only if the document has a warning callback.
			if (!isFixedFormat(saveOptions.getSaveFormat()) && document.getWarningCallback() != null) {
				document.getWarningCallback()
						.warning(new WarningInfo(WarningType.MINOR_FORMATTING_LOSS, WarningSource.LAYOUT, "Text shaping is not supported for saving to the specified format."));
			}
		}
		saveFormat = saveOptions.getSaveFormat();
		// Compares the stored mode with the new one before storing it, so a change invalidates the
		// layout built with the old mode.
		extracted(dmlEffectsMode != saveOptions.getDmlEffectsRenderingMode(), document);
		this.dmlEffectsMode = saveOptions.getDmlEffectsRenderingMode();
		// Reads through getSaveOptions. When this save is a flow format, that is a previously
		// stored fixed-page options object or a default PdfSaveOptions.
		this.optimizeOutput = getSaveOptions().getOptimizeOutput();
		this.dml3DEffectsMode = saveOptions.getDml3DEffectsRenderingMode();

		// Each helper compares old and new values and drops the cached layout itself when one
		// changes.
		applyFormFieldOptions(saveOptions, document);
		applyFixedPageOptions(saveOptions, document);
		applyPdfNoteOptions(saveOptions, document);

		// A pending modification of the layout or revision options also invalidates the layout
		// here, though their values are copied only by applyLayoutOptions.
		extracted(document.getLayoutOptions().takeModified(false), document);
		extracted(document.getLayoutOptions().getRevisionOptions().isModifiedAndReset(false), document);
	}

	final ITextShaperFactory getTextShaperFactory() {
		return textShaperFactory;
	}

	final void setTextShaperFactory(ITextShaperFactory value) {
		textShaperFactory = value;
	}

	/**
	 * True while the layout is built for a fixed-page save (PDF or XPS).
	 */
	final boolean isPageMode() {
		return isFixedFormat(saveFormat);
	}

	/**
	 * True while the layout is built for a save to any other known format.
	 */
	final boolean isFlowMode() {
		// Format 0, the value before any applySaveOptions, counts as neither page mode nor flow
		// mode.
		return saveFormat != 0 && !isFixedFormat(saveFormat);
	}

	final boolean isLayoutEnabled() {
		return layoutEnabled;
	}

	final void setLayoutEnabled(boolean value) {
		layoutEnabled = value;
	}

	final boolean isRenderingEnabled() {
		return renderingEnabled;
	}

	final void setRenderingEnabled(boolean value) {
		renderingEnabled = value;
	}

	final boolean isMeasuringEnabled() {
		return measuringEnabled;
	}

	final void setMeasuringEnabled(boolean value) {
		measuringEnabled = value;
	}

	private boolean layoutEnabled;
	private boolean renderingEnabled;
	private boolean measuringEnabled;

	private static boolean isFixedFormat(int format) {
		// Only 40 and 41 count as fixed; every other value is treated as a flow format.
		return format == 40 || format == 41;
	}

	final boolean needsTextShaping() {
		if (textShaperFactory == null) {
			return false;
		} else {
			// With no stored save options the format is assumed to be 40, so a shaper factory
			// alone makes this return true.
			int format = saveOptions == null ? 40 : getSaveOptions().getSaveFormat();
			return isFixedFormat(format);
		}
	}

	private void applyPdfNoteOptions(SaveOptions saveOptions, Document document) {
		PdfSaveOptions pdfOptions;
		// Only PDF options carry this setting; for other formats createNoteHyperlinks keeps its
		// earlier value.
		if ((pdfOptions = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(saveOptions, PdfSaveOptions.class)) == null) {
			return;
		}
		extracted(createNoteHyperlinks != pdfOptions.getCreateNoteHyperlinks(), document);
		createNoteHyperlinks = pdfOptions.getCreateNoteHyperlinks();
	}

	private void applyFormFieldOptions(SaveOptions saveOptions, Document document) {
		PdfSaveOptions pdfOptions;
		if ((pdfOptions = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(saveOptions, PdfSaveOptions.class)) != null) {
			// PDF options honor PreserveFormFields only when the internal options report PDF 1.5
			// or 1.7. Otherwise the flag is forced to false, and the layout is dropped only if it
			// was true.
			if (pdfOptions.getInternalOptions().isPdf15Or17()) {
				extracted(preserveFormFields != pdfOptions.getPreserveFormFields(), document);
				this.preserveFormFields = pdfOptions.getPreserveFormFields();
			} else {
				extracted(preserveFormFields, document);
				this.preserveFormFields = false;
			}
		}

		HtmlFixedSaveOptions htmlOptions;
		if ((htmlOptions = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(saveOptions,
				HtmlFixedSaveOptions.class)) != null) {
			// Fixed HTML options overwrite the flag from ExportFormFields without dropping the
			// cached layout.
			this.preserveFormFields = htmlOptions.getExportFormFields();
		}
	}

	private void applyFixedPageOptions(SaveOptions saveOptions, Document document) {
		FixedPageSaveOptions fixedPageOptions;
		if ((fixedPageOptions = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(saveOptions,
				FixedPageSaveOptions.class)) == null) {
			return;
		}
		// The local variable shadows the field, hence this. on the comparison and the store.
		int numeralFormat = fixedPageOptions.numeralFormatInternal();
		extracted(this.numeralFormat != numeralFormat, document);
		this.numeralFormat = numeralFormat;
	}

	final boolean getCompatMode() {
		return compatMode;
	}

	final void setCompatMode(boolean value) {
		compatMode = value;
	}

	// drops the document's cached page layout when a setting that affects it has changed
	private static void extracted(boolean changed, Document document) {
		if (changed) {
			// A document without a cached layout has nothing to clear.
			if (document.hasPageLayout() != false) {
				document.clearPageLayout();
			}
		}
	}

	private Object memberwiseClone() {
		try {
			// The class implements Cloneable, so Object.clone is not expected to throw; the
			// checked exception is wrapped so callers need no handler.
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
