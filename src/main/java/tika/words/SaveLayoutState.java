/*
 * Holds the layout and rendering settings that decide whether a document's cached page layout is
 * still valid for the next save. readLayoutOptions copies the document's layout and revision
 * options, but only when their modified flags report a change. applySaveOptions then compares each
 * stored value with the new save options and clears the page layout before overwriting a value
 * that differs. Most other members are plain accessors over these fields.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.CollectionUtil;

/**
 * Starts with ignorePrinterMetrics true, every other flag false, every color at
 * ColorValue.BLACK_KEY and both DrawingML effects modes at 0.
 */
final class SaveLayoutState implements Cloneable {
    private boolean ignorePrinterMetrics;
    private boolean useEmbeddedFonts;
    private boolean createNoteHyperlinks;
    private boolean exportBookmarks;
    private boolean showComments;
    private boolean showHiddenText;
    private ColorValue commentFontColor = ColorValue.BLACK_KEY;
    private ColorValue revisionBarsFontColor = ColorValue.BLACK_KEY;
    private ColorValue insertedTextColor = ColorValue.BLACK_KEY;
    private ColorValue deletedTextColor = ColorValue.BLACK_KEY;
    private ColorValue commentColor = ColorValue.BLACK_KEY;
    private ColorValue revisionBarsColor = ColorValue.BLACK_KEY;
    private ColorValue commentBarsColor = ColorValue.BLACK_KEY;
    private boolean preserveFormFields;
    private boolean suppressBlankPages;
    private boolean showParagraphMarks;
    private int numeralFormat = 0;
    private boolean hideComments;
    private boolean layoutDirty;
    /**
     * Never reassigned after construction, so a copy from copy() shares this same styler with the
     * original.
     */
    private RevisionStyler revisionOptions = new RevisionStyler();
    private int dmlEffectsRenderingMode = 0;
    private int dml3DEffectsRenderingMode = 0;
    private FixedPageSaveOptions saveOptions;
    private int saveFormat;
    private LayoutCollector layoutCollector;
    private ITextShaperFactory textShaperFactory;
    private boolean keepLayoutState;
    private IPageLayoutCallback pageLayoutCallback;

    SaveLayoutState() {
        this.ignorePrinterMetrics = true;
    }

    /**
     * Shallow field-by-field copy through Object.clone; reference fields such as revisionOptions,
     * saveOptions and layoutCollector end up shared by both instances.
     */
    final SaveLayoutState copy() {
        return (SaveLayoutState) memberwiseClone();
    }

    final void resetDisplayFlags(boolean keepRevision) {
        suppressBlankPages = false;
        showComments = false;
        showParagraphMarks = false;
        showHiddenText = false;
    }

    /**
     * Lazily creates default PdfSaveOptions when no fixed-page options have been stored, so this
     * never returns null; applySaveOptions reads optimizeOutput through here even when saving to a
     * text-flow format.
     */
    final FixedPageSaveOptions getSaveOptions() {
        if (saveOptions == null) {
            saveOptions = new PdfSaveOptions();
        }

        return saveOptions;
    }

    final boolean isSuppressBlankPages() {
        return suppressBlankPages;
    }

    final void setSuppressBlankPages(boolean value) {
        suppressBlankPages = value;
    }

    final boolean isShowParagraphMarks() {
        return showParagraphMarks;
    }

    final void setShowParagraphMarks(boolean value) {
        showParagraphMarks = value;
    }

    final boolean isShowComments() {
        return showComments;
    }

    final void setShowComments(boolean value) {
        showComments = value;
    }

    final boolean isShowHiddenText() {
        return showHiddenText;
    }

    final boolean isHideComments() {
        return hideComments;
    }

    final boolean isLayoutDirty() {
        return layoutDirty;
    }

    final void markLayoutDirty(boolean immediateEntry) {
        layoutDirty = true;
    }

    final boolean isPreserveFormFields() {
        return preserveFormFields;
    }

    final boolean isPreserveFormFieldsFlag() {
        return preserveFormFields;
    }

    final boolean hasPreserveFormFields() {
        if (preserveFormFields)
            return true;
        return false;
    }

    final boolean isCreateNoteHyperlinks() {
        return createNoteHyperlinks;
    }

    final boolean isExportBookmarks() {
        return exportBookmarks;
    }

    final void setExportBookmarks(boolean value) {
        exportBookmarks = value;
    }

    final boolean isUseEmbeddedFonts() {
        return useEmbeddedFonts;
    }

    final void setUseEmbeddedFonts(boolean value) {
        useEmbeddedFonts = value;
    }

    final IPageLayoutCallback getCallback() {
        return pageLayoutCallback;
    }

    final boolean isIgnorePrinterMetrics() {
        return ignorePrinterMetrics;
    }

    final ColorValue getCommentFontColor() {
        return commentFontColor;
    }

    final ColorValue getRevisionBarsFontColor() {
        return revisionBarsFontColor;
    }

    final ColorValue getInsertedTextColor() {
        return insertedTextColor;
    }

    final ColorValue getDeletedTextColor() {
        return deletedTextColor;
    }

    final void setDeletedTextColor(ColorValue value) {
        deletedTextColor = value;
    }

    public final ColorValue getCommentColor() {
        return commentColor;
    }

    public final ColorValue getRevisionBarsColor() {
        return revisionBarsColor;
    }

    public final ColorValue getCommentBarsColor() {
        return commentBarsColor;
    }

    final RevisionStyler getRevisionOptions() {
        return revisionOptions;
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

    /**
     * Maps the stored mode through toDmlEffectsMode, so an out-of-range stored value is reported
     * as 0.
     */
    final int getDmlEffectsRenderingMode() {
        return toDmlEffectsMode(dmlEffectsRenderingMode);
    }

    /**
     * Passes 0, 1 and 2 through unchanged and maps every other value to 0; for example 5 becomes
     * 0.
     */
    private static int toDmlEffectsMode(int mode) {
        switch (mode) {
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

    /**
     * Only 0 and 1 pass through; any other value, such as 2, is reported as 0.
     */
    final int getDml3DEffectsRenderingMode() {
        switch (dml3DEffectsRenderingMode) {
            case 0:
                return 0;
            case 1:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Each block runs only when consumeModifiedFlag(true) reports a change, so unchanged options
     * leave the fields as they were; hideComments stores the negation of getShowComments.
     */
    final void readLayoutOptions(Document document) {
        if (document.getLayoutOptions().consumeModifiedFlag(true)) {
            showHiddenText = document.getLayoutOptions().getShowHiddenText();
            showParagraphMarks = document.getLayoutOptions().getShowParagraphMarks();
            hideComments = !document.getLayoutOptions().getShowComments();
            textShaperFactory = document.getLayoutOptions().getTextShaperFactory();
            pageLayoutCallback = document.getLayoutOptions().getCallback();
            ignorePrinterMetrics = document.getLayoutOptions().getIgnorePrinterMetrics();
        }

        if (document.getLayoutOptions().getRevisionOptions().consumeModifiedFlag(true)) {
            // The insertions flag is the negation of getShowRevisionMarks and the deletions flag
            // the negation of getShowRevisionBars; moves and balloons are copied as they are.
            revisionOptions.setShowInsertions(!document.getLayoutOptions().getRevisionOptions().getShowRevisionMarks());
            revisionOptions.setShowMoves(document.getLayoutOptions().getRevisionOptions().getShowOriginalRevision());
            revisionOptions.setShowDeletions(!document.getLayoutOptions().getRevisionOptions().getShowRevisionBars());
            revisionOptions.setShowInBalloons(document.getLayoutOptions().getRevisionOptions().getShowInBalloons());
            RevisionOptions options = document.getLayoutOptions().getRevisionOptions();
            // Five formats go in this fixed order: inserted, deleted, moved-from, moved-to,
            // revised properties.
            revisionOptions.setKinds(new IntPair[]{options.getInsertedTextFormat(), options.getDeletedTextFormat(), options.getMovedFromTextFormat(), options.getMovedToTextFormat(), options.getRevisedPropertiesFormat()});
            ColorValue revisionColor = RevisionStyler.colorOf(options.getRevisionBarsColor());
            // A bar color that resolves to BLACK_KEY or TRANSPARENT is replaced by the color for
            // index 11.
            if (ColorValue.sameColor(revisionColor, ColorValue.BLACK_KEY) || ColorValue.sameColor(revisionColor, ColorValue.TRANSPARENT)) {
                revisionColor = RevisionStyler.colorOf(11);
            }
            revisionOptions.setBackground(revisionColor);
            ColorValue commentColor = RevisionStyler.colorOf(options.getCommentColor());
            // The comment color falls back to the same index-11 color when it resolves to
            // BLACK_KEY or to null.
            if (ColorValue.sameColor(commentColor, ColorValue.BLACK_KEY) || commentColor == null) {
                commentColor = RevisionStyler.colorOf(11);
            }
            revisionOptions.setTextColor(commentColor);
            revisionOptions.setOpacity(options.getRevisionBarsWidth());
            revisionOptions.setLineWidth(options.getRevisionBarsPosition());
        }
    }

    /**
     * Options that do not support text flow are assumed to be FixedPageSaveOptions and are kept
     * for getSaveOptions; text-flow options leave the stored fixed-page options as they were.
     */
    final void applySaveOptions(Document document, SaveOptions saveOptions) {
        if (!saveOptions.supportsTextFlow()) {
            FixedPageSaveOptions fixedSaveOptions = ((FixedPageSaveOptions) saveOptions);
            this.saveOptions = fixedSaveOptions;
        }
        if (textShaperFactory != null) {
            // With a text shaper set, switching between fixed-page and other formats invalidates
            // the layout; the comparison uses saveFormat before it is overwritten below.
            clearPageLayoutIf(SaveLayoutState.isFixedPageFormat(saveFormat) != SaveLayoutState.isFixedPageFormat(saveOptions.getSaveFormat()), document);

            if (!isFixedPageFormat(saveOptions.getSaveFormat()) && document.getWarningCallback() != null) {
                document.getWarningCallback().warning(NodeUtils.createWarning("Text shaping is not supported for saving to the specified format.", null));
            }
        }
        saveFormat = saveOptions.getSaveFormat();
        // Compares before assigning so that a changed effects mode clears the existing layout, for
        // example a switch from 0 to 1.
        clearPageLayoutIf(dmlEffectsRenderingMode != saveOptions.getDmlEffectsRenderingMode(), document);
        dmlEffectsRenderingMode = saveOptions.getDmlEffectsRenderingMode();
        optimizeOutput = getSaveOptions().getOptimizeOutput();
        dml3DEffectsRenderingMode = saveOptions.getDml3DEffectsRenderingMode();
        // A PDF options object is a FixedPageSaveOptions, so it passes through all three helpers;
        // each helper returns or skips when the cast fails.
        applyHtmlOptions(saveOptions, document);
        applyFixedPageOptions(saveOptions, document);
        applyPdfOptions(saveOptions, document);
        // Passing false here checks the modified flags; any pending change in layout or revision
        // options also clears the layout.
        clearPageLayoutIf(document.getLayoutOptions().consumeModifiedFlag(false), document);
        clearPageLayoutIf(document.getLayoutOptions().getRevisionOptions().consumeModifiedFlag(false), document);
    }

    final ITextShaperFactory getTextShaperFactory() {
        return textShaperFactory;
    }

    final void setTextShaperFactory(ITextShaperFactory value) {
        textShaperFactory = value;
    }

    /**
     * Only formats 40 and 41 count as fixed-page.
     */
    private static boolean isFixedPageFormat(int saveFormat) {
        if (saveFormat != 40 && saveFormat != 41)
            return false;
        return true;
    }

    final boolean isTextShapingActive() {
        if (textShaperFactory == null)
            return false;

        // With no stored options the format is taken as 40, so a set text shaper alone makes this
        // return true.
        int format = saveOptions == null ? 40 : getSaveOptions().getSaveFormat();
        return isFixedPageFormat(format);
    }

    private void applyPdfOptions(SaveOptions saveOptions, Document document) {
        PdfSaveOptions pdfSaveOptions;
        if ((pdfSaveOptions = CollectionUtil.castTo(saveOptions, PdfSaveOptions.class)) == null)
            return;

        // A change in the note-hyperlink setting invalidates the layout before the new value is
        // stored.
        clearPageLayoutIf(createNoteHyperlinks != pdfSaveOptions.getCreateNoteHyperlinks(), document);
        createNoteHyperlinks = pdfSaveOptions.getCreateNoteHyperlinks();
    }

    private void applyHtmlOptions(SaveOptions saveOptions, Document document) {
        PdfSaveOptions pdfSaveOptions;

        // For PDF the flag follows getPreserveFormFields only when the save settings are enabled;
        // otherwise it is forced off, clearing the layout if it was on.
        if ((pdfSaveOptions = CollectionUtil.castTo(saveOptions, PdfSaveOptions.class)) != null) {
            if (pdfSaveOptions.getSaveSettings().isEnabled()) {
                clearPageLayoutIf(preserveFormFields != pdfSaveOptions.getPreserveFormFields(), document);
                preserveFormFields = pdfSaveOptions.getPreserveFormFields();
            } else {
                clearPageLayoutIf(preserveFormFields, document);
                preserveFormFields = false;
            }
        }

        HtmlFixedSaveOptions htmlFixedSaveOptions;
        if ((htmlFixedSaveOptions = CollectionUtil.castTo(saveOptions, HtmlFixedSaveOptions.class)) != null) {
            // For fixed HTML the flag is taken from getExportFormFields without checking whether
            // the existing layout must be cleared.
            preserveFormFields = htmlFixedSaveOptions.getExportFormFields();
        }
    }

    private void applyFixedPageOptions(SaveOptions saveOptions, Document document) {
        FixedPageSaveOptions fixedPageSaveOptions;
        if ((fixedPageSaveOptions = CollectionUtil.castTo(saveOptions, FixedPageSaveOptions.class)) == null)
            return;

        // A different numeral format clears the layout; for example, going from 0 to 1 clears it
        // before 1 is stored.
        clearPageLayoutIf(numeralFormat != fixedPageSaveOptions.getNumeralFormat(), document);
        numeralFormat = fixedPageSaveOptions.getNumeralFormat();
    }

    final boolean isKeepLayoutState() {
        return keepLayoutState;
    }

    final void setKeepLayoutState(boolean value) {
        keepLayoutState = value;
    }

    /**
     * Does nothing when the condition is false or the document has no page layout yet.
     */
    private static void clearPageLayoutIf(boolean condition, Document document) {
        if (condition && document.hasPageLayout()) {
            document.clearPageLayout();
        }
    }

    /**
     * The class implements Cloneable, so the CloneNotSupportedException branch is not expected to
     * be reached.
     */
    private Object memberwiseClone() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private boolean optimizeOutput;
}
