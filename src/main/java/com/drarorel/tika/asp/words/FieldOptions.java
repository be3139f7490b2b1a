/*
 * Holds the settings that field updates read: interface-typed hooks (culture provider, user prompt
 * respondent, comparison evaluator, barcode generator, result formatter), plain flags and strings,
 * and a few values with fallbacks. Most properties are bare fields with no checks, read and
 * written directly. Three differ: the field index format keeps no field and goes straight to the
 * owning Document's TOC styles; the preprocess culture is kept in a converted ColorValue form; and
 * the built-in template paths start empty and are checked on set. Instances can only be created
 * inside the package, each bound to one Document.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ColorValue;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.net.System.Globalization.CultureInfo;

public final class FieldOptions
{
    public final int getFieldUpdateCultureSource()
    {
        return fieldUpdateCultureSource;
    }
    public final void setFieldUpdateCultureSource(int value)
    {
        fieldUpdateCultureSource = value;
    }
    private int fieldUpdateCultureSource;
    public final IFieldUpdateCultureProvider getFieldUpdateCultureProvider()
    {
        return fieldUpdateCultureProvider;
    }
    public final void setFieldUpdateCultureProvider(IFieldUpdateCultureProvider value)
    {
        fieldUpdateCultureProvider = value;
    }
    private IFieldUpdateCultureProvider fieldUpdateCultureProvider;
    public final boolean isBidiTextSupportedOnUpdate()
    {
        return bidiTextSupportedOnUpdate;
    }
    public final void isBidiTextSupportedOnUpdate(boolean value)
    {
        bidiTextSupportedOnUpdate = value;
    }
    private boolean bidiTextSupportedOnUpdate;
    public final IFieldUserPromptRespondent getUserPromptRespondent()
    {
        return userPromptRespondent;
    }
    public final void setUserPromptRespondent(IFieldUserPromptRespondent value)
    {
        userPromptRespondent = value;
    }
    private IFieldUserPromptRespondent userPromptRespondent;
    public final IComparisonExpressionEvaluator getComparisonExpressionEvaluator()
    {
        return comparisonExpressionEvaluator;
    }
    public final void setComparisonExpressionEvaluator(IComparisonExpressionEvaluator value)
    {
        comparisonExpressionEvaluator = value;
    }
    private IComparisonExpressionEvaluator comparisonExpressionEvaluator;
    public final String getDefaultDocumentAuthor()
    {
        return defaultDocumentAuthor;
    }
    public final void setDefaultDocumentAuthor(String value)
    {
        defaultDocumentAuthor = value;
    }
    private String defaultDocumentAuthor;
    public final String getCustomTocStyleSeparator()
    {
        return customTocStyleSeparator;
    }
    public final void setCustomTocStyleSeparator(String value)
    {
        customTocStyleSeparator = value;
    }
    private String customTocStyleSeparator;
    public final boolean getLegacyNumberFormat() { return legacyNumberFormat; }
    public final void setLegacyNumberFormat(boolean value)
    {
        legacyNumberFormat = value;
    }
    private boolean legacyNumberFormat;
    public final boolean getUseInvariantCultureNumberFormat() { return useInvariantCultureNumberFormat; }
    public final void setUseInvariantCultureNumberFormat(boolean value)
    {
        useInvariantCultureNumberFormat = value;
    }
    private boolean useInvariantCultureNumberFormat;
    public final IBarcodeGenerator getBarcodeGenerator() { return barcodeGenerator; }
    public final void setBarcodeGenerator(IBarcodeGenerator value)
    {
        barcodeGenerator = value;
    }
    private IBarcodeGenerator barcodeGenerator;
    /**
     * Returns the stored ColorValue form as is, with no conversion back to a CultureInfo.
     */
    final ColorValue getPreProcessCultureInternal() { return preProcessCultureInternal; }
    private ColorValue preProcessCultureInternal;
    /**
     * Converts back through ColorValue.toCultureInfo on every call, because only the converted
     * form is stored.
     */
    public final CultureInfo getPreProcessCulture() { return ColorValue.toCultureInfo(preProcessCultureInternal); }
    public final void setPreProcessCulture(CultureInfo value)
    {
        preProcessCultureInternal = ColorValue.fromCultureInfo(value);
    }
    public final UserInformation getCurrentUser() { return currentUser; }
    public final void setCurrentUser(UserInformation value)
    {
        currentUser = value;
    }
    private UserInformation currentUser;
    /**
     * Falls back to UserInformation.getDefaultUser() when no user was set, and leaves the stored
     * field null, so a later setCurrentUser still takes effect.
     */
    final UserInformation getCurrentUserOrDefault()
    {
        return getCurrentUser() != null ? getCurrentUser() : UserInformation.getDefaultUser();
    }
    public final ToaCategories getToaCategories()
    {
        return toaCategories;
    }
    public final void setToaCategories(ToaCategories value)
    {
        toaCategories = value;
    }
    private ToaCategories toaCategories;
    /**
     * There is no backing field here. The getter reads the style id from the bound document
     * through TocStyles.findMatchingStyleId, and the setter writes through TocStyles.apply, so the
     * value lives in the document and needs the document passed to the constructor.
     */
    public final int getFieldIndexFormat() { return TocStyles.findMatchingStyleId(document); }
    public final void setFieldIndexFormat(int value)
    {
        TocStyles.apply(document, value);
    }
    /**
     * Uses the same fallback pattern as getCurrentUserOrDefault:
     * ToaCategories.getDefaultCategories() is returned while nothing is set, and nothing is
     * stored.
     */
    final ToaCategories getToaCategoriesOrDefault()
    {
        return getToaCategories() != null
                ? getToaCategories()
                : ToaCategories.getDefaultCategories();
    }
    public final String getFileName()
    {
        return fileName;
    }
    public final void setFileName(String value)
    {
        fileName = value;
    }
    private String fileName;
    public final IFieldResultFormatter getResultFormatter() { return resultFormatter; }
    public final void setResultFormatter(IFieldResultFormatter value)
    {
        resultFormatter = value;
    }
    private IFieldResultFormatter resultFormatter;
    public final String[] getBuiltInTemplatesPaths()
    {
        return builtInTemplatesPaths;
    }
    /**
     * Passes the argument to NodeUtils.checkNotNull before assigning it. The caller's array
     * reference itself is kept, so later changes to that array show through the getter.
     */
    public final void setBuiltInTemplatesPaths(String[] value)
    {
        NodeUtils.checkNotNull(value, "value");
        builtInTemplatesPaths = value;
    }
    private String[] builtInTemplatesPaths;

	/**
	 * Starting with an empty array means getBuiltInTemplatesPaths returns an array, not null,
	 * before any setter call.
	 */
	FieldOptions(Document document) {
		this.builtInTemplatesPaths=new String[0];
		this.document=document;

	}
    /**
     * The owning document, used only by the field index format property.
     */
    private Document document;
}
