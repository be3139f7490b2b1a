/*
 * Holds the settings read when fields in one document are processed, mostly as plain stored
 * properties. A few work differently. The pre-process culture is kept as a CalendarFactory and
 * converted on each get and set. The field index format is not stored at all but is read from and
 * written to the owning document. The current user and TOA categories have package-private
 * accessors that fall back to defaults when unset.
 */
package tika.words;

import gti.cn.tika.words.net.System.Globalization.CultureInfo;

/*************************************************
 * Contains options that control how fields should be processed.
 ***************************************************/
public final class FieldOptions {
    /**
     * Package-private, so instances are created only inside this package, each with the document
     * it belongs to; the index format accessors act on that document.
     */
    FieldOptions(Document document) {
        // Starts as an empty array, so the paths getter returns a non-null value before any set.
        this.builtInTemplatesPaths = new String[0];
        this.document = document;
    }

    private IFieldUpdateCultureProvider cultureProvider;

    private int fieldUpdateCultureSource;

    public final int getFieldUpdateCultureSource() {
        return fieldUpdateCultureSource;
    }

    public final void setFieldUpdateCultureSource(int value) {
        fieldUpdateCultureSource = value;
    }

    public final IFieldUpdateCultureProvider getFieldUpdateCultureProvider() {
        return cultureProvider;
    }

    public final void setFieldUpdateCultureProvider(IFieldUpdateCultureProvider value) {
        cultureProvider = value;
    }

    private boolean bidiTextSupportedOnUpdate;

    public final boolean isBidiTextSupportedOnUpdate() {
        return bidiTextSupportedOnUpdate;
    }

    public final void isBidiTextSupportedOnUpdate(boolean value) {
        bidiTextSupportedOnUpdate = value;
    }

    private IFieldUserPromptRespondent userPromptRespondent;

    public final IFieldUserPromptRespondent getUserPromptRespondent() {
        return userPromptRespondent;
    }

    public final void setUserPromptRespondent(IFieldUserPromptRespondent value) {
        userPromptRespondent = value;
    }

    private IComparisonExpressionEvaluator comparisonExpressionEvaluator;

    public final IComparisonExpressionEvaluator getComparisonExpressionEvaluator() {
        return comparisonExpressionEvaluator;
    }

    public final void setComparisonExpressionEvaluator(IComparisonExpressionEvaluator value) {
        comparisonExpressionEvaluator = value;
    }

    private String defaultDocumentAuthor;

    public final String getDefaultDocumentAuthor() {
        return defaultDocumentAuthor;
    }

    public final void setDefaultDocumentAuthor(String value) {
        defaultDocumentAuthor = value;
    }

    private String customTocStyleSeparator;

    public final String getCustomTocStyleSeparator() {
        return customTocStyleSeparator;
    }

    public final void setCustomTocStyleSeparator(String value) {
        customTocStyleSeparator = value;
    }

    private boolean legacyNumberFormat;

    public final boolean getLegacyNumberFormat() {
        return legacyNumberFormat;
    }

    public final void setLegacyNumberFormat(boolean value) {
        legacyNumberFormat = value;
    }

    private boolean useInvariantCultureNumberFormat;

    public final boolean getUseInvariantCultureNumberFormat() {
        return useInvariantCultureNumberFormat;
    }

    public final void setUseInvariantCultureNumberFormat(boolean value) {
        useInvariantCultureNumberFormat = value;
    }

    private IBarcodeGenerator barcodeGenerator;

    public final IBarcodeGenerator getBarcodeGenerator() {
        return barcodeGenerator;
    }

    public final void setBarcodeGenerator(IBarcodeGenerator value) {
        barcodeGenerator = value;
    }

    /**
     * Culture kept in its converted form; package code reads it through getPreProcessCultureHolder
     * without converting back to CultureInfo.
     */
    private tika.words.internal.CalendarFactory preProcessCultureHolder;

    final tika.words.internal.CalendarFactory getPreProcessCultureHolder() {
        return this.preProcessCultureHolder;
    }

    /*************************************************
     * Gets pre-process culture used to adjust format of cultural-aware fields.
     */
    public final CultureInfo getPreProcessCulture() {
        // Converts the stored holder with toCultureInfo on every call; the setter keeps only the
        // fromCultureInfo form.
        return tika.words.internal.CalendarFactory.toCultureInfo(preProcessCultureHolder);
    }

    /*************************************************
     * Sets pre-process culture used to adjust format of cultural-aware fields.
     */
    public final void setPreProcessCulture(CultureInfo value) {
        preProcessCultureHolder = tika.words.internal.CalendarFactory.fromCultureInfo(value);
    }

    private UserInformation currentUser;

    public final UserInformation getCurrentUser() {
        return currentUser;
    }

    public final void setCurrentUser(UserInformation value) {
        currentUser = value;
    }

    /**
     * Lets callers skip a null check: an unset user yields UserInformation.getDefaultUser(), while
     * the public getter still returns null.
     */
    final UserInformation getCurrentUserOrDefault() {
        return this.getCurrentUser() != null ? this.getCurrentUser() : UserInformation.getDefaultUser();
    }

    private ToaCategories toaCategories;

    public final ToaCategories getToaCategories() {
        return toaCategories;
    }

    public final void setToaCategories(ToaCategories value) {
        toaCategories = value;
    }

    /**
     * Not backed by a field: the value is recomputed from the document by findMatchingStyle on
     * every call.
     */
    public final int getFieldIndexFormat() {
        return FieldIndexFormatUtil.findMatchingStyle(document);
    }

    /**
     * Writes through to the document with applyStyles instead of storing the value, so a later
     * read depends on what findMatchingStyle finds there.
     */
    public final void setFieldIndexFormat(int value) {
        FieldIndexFormatUtil.applyStyles(document, value);
    }

    /**
     * Same fallback pattern as the current user: unset categories yield
     * ToaCategories.getDefaultCategories().
     */
    final ToaCategories getToaCategoriesOrDefault() {
        return this.getToaCategories() != null ? this.getToaCategories() : ToaCategories.getDefaultCategories();
    }

    /**
     * The owning document, assigned once in the constructor and used only by the field index
     * format accessors.
     */
    private Document document;
    private String fileName;

    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(String value) {
        fileName = value;
    }

    private IFieldResultFormatter resultFormatter;

    public final IFieldResultFormatter getResultFormatter() {
        return resultFormatter;
    }

    public final void setResultFormatter(IFieldResultFormatter value) {
        resultFormatter = value;
    }

    private String[] builtInTemplatesPaths;

    /**
     * Returns the stored array itself, so changing its elements changes these options.
     */
    public final String[] getBuiltInTemplatesPaths() {
        return builtInTemplatesPaths;
    }

    public final void setBuiltInTemplatesPaths(String[] value) {
        // The value is passed to checkArgumentNotNull under the name value before it replaces the
        // stored array.
        tika.words.internal.CollectionUtil.checkArgumentNotNull(value, "value");
        builtInTemplatesPaths = value;
    }
}
