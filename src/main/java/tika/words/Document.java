package tika.words;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.print.attribute.AttributeSet;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.CharUtils;
import tika.words.internal.ChildList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ContentSource;
import tika.words.internal.DateTimeUtil;
import tika.words.internal.DateTimeValue;
import tika.words.internal.ExtensionList;
import tika.words.internal.FileNameUtils;
import tika.words.internal.FileUtils;
import tika.words.internal.FontSources;
import tika.words.internal.OutputSink;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PageContext;
import tika.words.internal.PathUtils;
import tika.words.internal.PrinterSettings;
import tika.words.internal.ReadableStream;
import tika.words.internal.StringUtil;

/**
 * Represents a Word document.
 * <p>
 * This is the top-most node of the document tree. The entire document is nested under this object
 * and is accessible from this object.
 */

public class Document extends DocumentBase<Node> implements DocumentElement, SectionAttributeSink {
    /**
     * Only the blank path loads content and forces sections to load here. Callers that pass false
     * load their own content afterwards.
     */
    Document(boolean isLoadBlank) throws Exception {
        if (isLoadBlank) {
            loadBlankDocument();
            ensureSectionsLoaded();
        }
    }

    /**
     * Loads from a stream that the caller keeps and closes. increaseCredit false lets template
     * loads skip the usage report.
     */
    Document(OutputSink stream, LoadOptions loadOptions, boolean increaseCredit) throws Exception {
        this(false);

        if (stream == null) {
            throw new NullPointerException("stream");
        }
        loadFrom(stream, loadOptions);

        if (increaseCredit) {
            UsageReporter usageReporter = UsageReporter.getInstance();
            // timeTracker is set by loadCore, and every load path, including the blank one, goes
            // through it before this point.
            ElapsedTimer timer = timeTracker;
            long ticks = timer.getPeriod();
            usageReporter.addCountAndMaybeReport(ticks, true);
        }
    }

    /**
     * Creates a new blank document.
     */
    public Document() throws Exception {
        this(true);
        {
            UsageReporter usageReporter = UsageReporter.getInstance();
            ElapsedTimer timer = timeTracker;
            long ticks = timer.getPeriod();
            usageReporter.addCountAndMaybeReport(ticks, true);
        }

    }

    /**
     * Opens an existing document from a file or a URL.
     *
     * @param fileName Document file name or a URL.
     */
    public Document(String fileName) throws Exception {
        this(fileName, null);
    }

    /**
     * Opens an existing document from a file or a URL.
     *
     * @param fileName    Document file name or a URL.
     * @param loadOptions Additional options for the document being opened; may be null.
     */
    public Document(String fileName, LoadOptions loadOptions) throws Exception {
        this(false);

        CollectionUtil.checkNotEmpty(fileName, "fileName");

        originalFileName = fileName;
        // Relative resources resolve against the file's full path, unless the load options supply
        // a base URI.
        baseUri = PathUtils.getFullPath(fileName);
        IResourceLoadingCallback callback = loadOptions != null ? loadOptions.getResourceLoadingCallback() : null;
        OutputSink stream;
        // A URL goes through the resource loading callback. A null result, for example when the
        // callback skips the resource, leaves the document without content and sends no usage
        // report.
        if ((stream = openSource(fileName, callback, true)) == null) {
            return;
        }
        try {
            loadFrom(stream, loadOptions);
        } finally {
            // The stream was opened here, so it is closed here even when loading fails.
            if ((stream) != null) {
                stream.close();
            }
        }
        {
            UsageReporter usageReporter = UsageReporter.getInstance();
            ElapsedTimer timer = timeTracker;
            long ticks = timer.getPeriod();
            usageReporter.addCountAndMaybeReport(ticks, true);
        }
    }

    private Document(OutputSink stream) throws Exception {
        this(stream, null);
    }

    /**
     * Opens an existing document from a stream.
     *
     * @param stream Contains the document to open.
     */
    public Document(InputStream stream) throws Exception {
        this(OutputSink.wrap(stream));
    }

    private Document(OutputSink stream, LoadOptions loadOptions) throws Exception {
        this(false);

        if (stream == null) {
            throw new NullPointerException("stream");
        }
        loadFrom(stream, loadOptions);
        {
            UsageReporter usageReporter = UsageReporter.getInstance();
            ElapsedTimer timer = timeTracker;
            long ticks = timer.getPeriod();
            usageReporter.addCountAndMaybeReport(ticks, true);
        }
    }

    /**
     * Opens an existing document from a stream.
     *
     * @param stream      Contains the document to open.
     * @param loadOptions Additional options for the document being opened; may be null.
     */
    public Document(InputStream stream, LoadOptions loadOptions) throws Exception {
        this(OutputSink.wrap(stream), loadOptions);
    }

    /**
     * Specifies the file name of the template attached to the document.
     */
    public String getAttachedTemplate() {
        return getThemeHolder().attachedTemplate;
    }

    public void setAttachedTemplate(String value) {
        // Null is rejected, but an empty string is accepted. updateStylesFromTemplate treats an
        // empty value as no template.
        CollectionUtil.checkNull((Object) value, "value");
        getThemeHolder().attachedTemplate = value;
    }

    /**
     * Allows automatically updating styles in the document when attached template is changed.
     */
    public boolean getAutomaticallyUpdateStyles() {
        return getThemeHolder().automaticallyUpdateStyles;
    }

    public void setAutomaticallyUpdateStyles(boolean value) {
        getThemeHolder().automaticallyUpdateStyles = value;
    }

    /**
     * If set to true, shades the form fields of the document.
     */
    public boolean getShadeFormData() {
        // Stored inverted, so the default false in the disabled field reads as true here.
        if (!getThemeHolder().shadeFormDataDisabled) {
            return true;
        } else {
            return false;
        }
    }

    public void setShadeFormData(boolean value) {
        getThemeHolder().shadeFormDataDisabled = !value;
    }

    /**
     * Specifies whether editing changes are tracked.
     */
    public boolean getTrackRevisions() {
        return getThemeHolder().trackRevisions;
    }

    public void setTrackRevisions(boolean value) {
        getThemeHolder().trackRevisions = value;
    }

    /**
     * Specifies whether grammatical errors are displayed in the document.
     */
    public boolean getShowGrammaticalErrors() {
        // Stored inverted, so the default false in the disabled field reads as true here.
        if (!getThemeHolder().showGrammaticalErrorsDisabled) {
            return true;
        } else {
            return false;
        }
    }

    public void setShowGrammaticalErrors(boolean value) {
        getThemeHolder().showGrammaticalErrorsDisabled = !value;
    }

    /**
     * Specifies whether spelling errors are displayed in the document.
     */
    public boolean getShowSpellingErrors() {
        // Stored inverted, so the default false in the disabled field reads as true here.
        if (!getThemeHolder().showSpellingErrorsDisabled) {
            return true;
        } else {
            return false;
        }
    }

    public void setShowSpellingErrors(boolean value) {
        getThemeHolder().showSpellingErrorsDisabled = !value;
    }

    /**
     * Check if the document has already been spell-checked.
     */
    public boolean getSpellingChecked() {
        // Stored as an int. Any nonzero value reads as true, and the setter writes only 1 or 0.
        if (getThemeHolder().spellingChecked != 0) {
            return true;
        } else {
            return false;
        }
    }

    public void setSpellingChecked(boolean value) {
        getThemeHolder().spellingChecked = value ? 1 : 0;
    }

    /**
     * Check if the document has already been grammar-checked.
     */
    public boolean getGrammarChecked() {
        // Stored as an int. Any nonzero value reads as true, and the setter writes only 1 or 0.
        if (getThemeHolder().grammarChecked != 0) {
            return true;
        } else {
            return false;
        }
    }

    public void setGrammarChecked(boolean value) {
        getThemeHolder().grammarChecked = value ? 1 : 0;
    }

    @Override
    public int getNodeType() {
        return 1;
    }

    /**
     * Gets access to built-in document properties such as title, subject etc.
     */
    public BuiltInDocumentProperties getBuiltInDocumentProperties() {
        return builtInProperties;
    }

    /**
     * Gets the collection of Web Extension Taskpane
     */
    public TaskPaneCollection getWebExtensionTaskPanes() {
        return taskPanes;
    }

    /**
     * Gets access to custom document properties.
     */
    public CustomDocumentProperties getCustomDocumentProperties() {
        // Created on first access. cloneInternal relies on this, so a clone always carries custom
        // properties.
        if (customProperties == null) {
            customProperties = new CustomDocumentProperties(this);
        }
        return customProperties;
    }

    /**
     * Provides access to the mail merge functionality.
     */
    public MailMerge getMailMerge() {
        // Created on first access and dropped on clone.
        if (mailMerge == null) {
            mailMerge = new MailMerge(this);
        }
        return mailMerge;
    }

    /**
     * Gets the protection type for the document.
     */
    public int getProtectionType() {
        return getThemeHolder().protectionSettings.getProtectionTypeValue();
    }

    /**
     * Gets the collection of sections in the document.
     */
    public SectionCollection getSections() {
        // Created on first access and dropped on clone.
        if (sections == null) {
            sections = new SectionCollection(this);
        }
        return sections;
    }

    /**
     * Gets the first section of the document.
     */
    public Section getFirstSection() {
        // Returns the first child of type 2, or null if there is none. ensureMinimum relies on
        // that null.
        return (Section) getChild(2, 0, false);
    }

    /**
     * Gets the last section of the document.
     */
    public Section getLastSection() {
        // Index -1 selects the last child of type 2.
        return (Section) getChild(2, -1, false);
    }

    /**
     * Specifies how the document is displayed.
     */
    public ViewOptions getViewOptions() {
        return getThemeHolder().viewOptions;
    }

    /**
     * Controls the read/write protection for a document.
     */
    public WriteProtection getWriteProtection() {
        return getThemeHolder().writeProtection;
    }

    /**
     * Provides access to the compatibility options of the document.
     */
    public CompatibilityOptions getCompatibilityOptions() {
        return getThemeHolder().compatibilityOptions;
    }

    /**
     * Provides access to the mail merge parameters of the document.
     */
    public MailMergeSettings getMailMergeSettings() {
        return getThemeHolder().mailMergeSettings;
    }

    public void setMailMergeSettings(MailMergeSettings value) {
        CollectionUtil.checkNull(value, "value");
        getThemeHolder().mailMergeSettings = value;
    }

    /**
     * Provides access to the hyphenation parameters of the document.
     */
    public HyphenationOptions getHyphenationOptions() {
        return getThemeHolder().hyphenationOptions;
    }

    /**
     * Returns true if there are revisions in the document.
     */
    public boolean hasRevisions() {
        if (getRevisions().getCount() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if VBA project is present.
     */
    public boolean hasMacros() {
        if (vbaProject != null) {
            return true;
        } else {
            return false;
        }
    }

    public Watermark getWatermark() {
        if (watermark == null) {
            watermark = new Watermark(this, this);
        }
        return watermark;
    }

    /**
     * Returns true if any macro source, record or attachment data is present.
     */
    final boolean hasMacroData() {
        // Any one of source bytes, records or attachments counts. The VBA project alone does not,
        // since only hasMacros checks it.
        if (!hasMacroBytes() && !hasMacroRecords() && !hasMacroAttachments()) {
            return false;
        }

        return true;
    }

    final boolean hasMacroBytes() {
        // An empty array counts as no data, the same as null.
        if (macroSourceBytes != null && macroSourceBytes.length > 0) {
            return true;
        } else {
            return false;
        }
    }

    final boolean hasMacroRecords() {
        if (macroRecords != null && macroRecords.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    final boolean hasMacroAttachments() {
        if (macroAttachments != null && macroAttachments.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public int getVersionsCount() {
        return getThemeHolder().versionsCount;
    }

    /**
     * Specifies the interval (in points) between default tab stops.
     */
    public double getDefaultTabStop() {
        // The value is stored in twips, 1/20 of a point. For example, 720 twips reads as 36.0
        // points.
        return getThemeHolder().defaultTabStop / 20.0;
    }

    public void setDefaultTabStop(double value) {
        // Negative values are rejected. Zero is allowed.
        if (value < 0.0) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
        }

        getThemeHolder().defaultTabStop = CollectionUtil.pointsToTwips(value);
    }

    /**
     * Gets the theme of the document, assigning a copy of the default theme if none is set.
     */
    public Theme getTheme() throws Exception {
        // A deep copy is taken, so edits to this document's theme never reach the shared default
        // theme.
        if (theme == null) {
            setTheme(Theme.getDefaultTheme().deepCopy());
        }
        return this.theme;
    }

    @Override
    final Theme getThemeData() {
        // Returns the raw field, which may be null. Unlike getTheme it never creates a theme.
        return this.theme;
    }

    final void setTheme(Theme theme) {
        // theme must not be null, because it is bound to this document right away.
        this.theme = theme;
        this.theme.setDocument(this);
    }

    /**
     * Returns all parts of documents custom xml data.
     */
    public CustomXmlPartCollection getCustomXmlParts() {
        return customXmlParts;
    }

    public void setCustomXmlParts(CustomXmlPartCollection value) {
        CollectionUtil.checkNull(value, "customXmlParts");

        customXmlParts = value;
    }

    public CustomPartCollection getPackageCustomParts() {
        return packageCustomParts;
    }

    public void setPackageCustomParts(CustomPartCollection value) {
        CollectionUtil.checkNull(value, "packageCustomParts");

        packageCustomParts = value;
    }

    final byte[] getMacroData() {
        return macroData;
    }

    final void setMacroData(byte[] macroData) {
        this.macroData = macroData;
    }

    final ByteBuffer2 getMacroStream() {
        return macroStream;
    }

    final void setMacroStream(ByteBuffer2 macroStream) {
        this.macroStream = macroStream;
    }

    final byte[] getMacroSignature() {
        return macroSignature;
    }

    final void setMacroSignature(byte[] macroSignature) {
        this.macroSignature = macroSignature;
    }

    final byte[] getMacroSourceBytes() {
        return macroSourceBytes;
    }

    final void setMacroSourceBytes(byte[] macroSourceBytes) {
        this.macroSourceBytes = macroSourceBytes;
    }

    final ArrayList<AutoNumHelper> getMacroRecords() {
        return macroRecords;
    }

    final void setMacroRecords(ArrayList<AutoNumHelper> macroRecords) {
        this.macroRecords = macroRecords;
    }

    final ArrayList<KeyMapInfo> getMacroAttachments() {
        return macroAttachments;
    }

    final void setMacroAttachments(ArrayList<KeyMapInfo> macroAttachments) {
        this.macroAttachments = macroAttachments;
    }

    final int getMacroCount() {
        return macroCount;
    }

    final void setMacroCount(int macroCount) {
        this.macroCount = macroCount;
    }

    /**
     * Provides access to the document variables collection.
     */
    @Override
    public VariableCollection getVariables() {
        return super.getVariables();
    }

    /**
     * Returns a reference to an object representing a document glossary.
     */
    public GlossaryDocument getGlossaryDocument() {
        return glossaryDocument;
    }

    public void setGlossaryDocument(GlossaryDocument value) {
        // value must not be null, because it is bound to this document right away.
        glossaryDocument = value;
        glossaryDocument.setDocument(this);
    }

    final String getBaseUri() {
        return baseUri;
    }

    final void setBaseUri(String value) {
        baseUri = value;
    }

    /**
     * Returns the file name the document was loaded from, or null if it was not loaded from a file.
     */
    public String getOriginalFileName() {
        return originalFileName;
    }

    /**
     * Returns the file name the document was last saved to.
     */
    final String getSavedFileName() {
        return savedFileName;
    }

    public int getOriginalLoadFormat() {
        return originalLoadFormat;
    }

    /**
     * Gets the compliance level recorded for the document, or 0 if none is recorded.
     */
    public int getCompliance() {
        // No recorded compliance, and any value other than 0, 1 or 2, both read as 0.
        if (compliance == null) {
            return 0;
        }

        switch (compliance.getCompliance()) {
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
     * Provides access to digital signatures collection.
     */
    public DigitalSignatureCollection getDigitalSignatures() {
        return digitalSignatures;
    }

    /**
     * Gets font settings or null if default font settings should be used for the document rendering.
     */
    public FontSettings getFontSettings() {
        return fontSettings;
    }

    public void setFontSettings(FontSettings value) {
        fontSettings = value;
    }

    /**
     * Gets effective font settings (i.e. falls back to default ones if custom font settings were not set).
     */
    final FontSettings getFontSettingsOrDefault() {
        // Falls back to the shared default instance when the load or caller left the settings
        // null.
        if (fontSettings != null) {
            return fontSettings;
        }

        return FontSettings.getDefaultInstance();
    }

    @Override
    final FontResolver getDocumentProperties() {
        // Created on first access and dropped on clone, so a clone builds its own resolver.
        if (fontFactory == null) {
            fontFactory = new FontResolver(this);
        }

        return fontFactory;
    }

    final VbaSigner getVbaSigner() {
        return vbaSigner;
    }

    final void setVbaSigner(VbaSigner vbaSigner) {
        this.vbaSigner = vbaSigner;
    }

    final FontInfo2 getStyleSheetRef() {
        return styleSheetRef;
    }

    final void setStyleSheetRef(FontInfo2 styleSheetRef) {
        this.styleSheetRef = styleSheetRef;
    }

    /**
     * Generates a unique ID.
     */
    final int nextUniqueId() {
        // Returns the current value, then advances it. With the starting value set below, the
        // first call yields 256000000 and the next 256000001.
        return uniqueIdCounter++;
    }

    @Override
    final Node cloneInternal(boolean isChildren, NodeCopyOptions options) {
        // The cloned document gets its own property objects, theme, compliance, parts and macro
        // project, so edits to the clone do not reach the source.
        Document d = (Document) super.cloneInternal(isChildren, options);
        d.builtInProperties = (BuiltInDocumentProperties) (this.builtInProperties.deepClone());
        // Goes through the getter, so the source's lazily created custom properties exist and are
        // cloned. The copy is then rebound to the clone.
        d.customProperties = (CustomDocumentProperties) (this.getCustomDocumentProperties().deepClone());
        d.customProperties.setDocument(d);
        if (this.glossaryDocument != null) {
            // setGlossaryDocument binds the cloned glossary to the clone rather than to this
            // document.
            d.setGlossaryDocument((GlossaryDocument) this.glossaryDocument.cloneInternal(true, options));
        }

        if (this.theme != null) {
            d.setTheme(this.theme.deepCopy());
        }

        if (this.compliance != null) {
            d.compliance = this.compliance.copy();
        }

        d.customXmlParts = this.customXmlParts.deepClone();
        d.packageCustomParts = this.packageCustomParts.deepClone();
        if (this.vbaProject != null) {
            d.vbaProject = this.vbaProject.deepClone();
        }

        d.layoutOptions = this.layoutOptions.copy();
        d.layoutCollector = this.layoutCollector.copy();
        // Caches tied to this document's tree are dropped, so the clone builds its own sections
        // view, layout, revisions, extractor and font resolver on demand.
        d.sections = null;
        d.mailMerge = null;
        d.pageLayout = null;
        d.shapeLayoutMap = null;
        d.footnoteOptions = null;
        d.endnoteOptions = null;
        d.revisions = null;
        d.pageExtractor = null;
        d.fontFactory = null;
        d.fieldStartMap = null;
        if (this.revisionAuthorInfo != null) {
            // A new AuthorInfo is built, so the clone does not share the source's author object.
            d.revisionAuthorInfo = new AuthorInfo(this.revisionAuthorInfo.getAuthor(), this.revisionAuthorInfo.getProvider());
        }

        // Runs after the child nodes are cloned, so the rebinding applies to the clone's tags.
        d.removeMacroFieldSources();
        // extraSettings are copied so changes made through the clone's settings stay out of the
        // source.
        d.getThemeHolder().extraSettings = this.getThemeHolder().extraSettings.copy();
        return d;
    }

    /**
     * Creates a deep clone of this document.
     */
    public Document deepClone() {
        return (Document) deepClone(true);
    }

    // Refreshes the XML mapping of every structured document tag in the document.
    private void removeMacroFieldSources() {
        // This is a deep search. Every node of type 28 is cast to StructuredDocumentTag.
        NodeCollection childNodes = getChildNodes(28, true);
        for (Iterator it = childNodes.iterator(); it.hasNext(); ) {
            ((StructuredDocumentTag) it.next())
                    .getXmlMapping().rebind();
        }
    }

    @Override
    public boolean accept(DocumentVisitor visitor) throws Exception {
        return acceptCore(visitor);
    }

    @Override
    final int getVisitorPreAction(DocumentVisitor visitor) throws Exception {
        return visitor.visitDocumentStart(this);
    }

    @Override
    final int getVisitorPostAction(DocumentVisitor visitor) throws Exception {
        return visitor.visitDocumentEnd(this);
    }

    /**
     * Appends a copy of the specified document to the end of this document.
     *
     * @param srcDoc           The document to append.
     * @param importFormatMode Controls how to handle conflicting styles.
     */
    public void appendDocument(Document srcDoc, int importFormatMode) throws Exception {
        appendDocument(srcDoc, importFormatMode, null);
    }

    /**
     * Appends a copy of the specified document to the end of this document.
     *
     * @param srcDoc              The document to append.
     * @param importFormatMode    Controls how to handle conflicting styles.
     * @param importFormatOptions The import format options.
     */
    public void appendDocument(Document srcDoc, int importFormatMode, ImportFormatOptions importFormatOptions) throws Exception {
        // The importer copies the source document's children after this document's existing
        // content. Nested tables of contents are refreshed after the import.
        NodeImporter importer = new NodeImporter(srcDoc, this, importFormatMode, importFormatOptions);
        importer.importNodeChildren(srcDoc, this);
        FieldToc.refreshNestedTocs(this);
    }

    /**
     * Saves the document to a file. The format is detected from the file name extension.
     *
     * @param fileName The name of the file to save to.
     */
    public SaveOutputParameters save(String fileName) throws Exception {
        return save(fileName, (SaveOptions) null);
    }

    /**
     * Saves the document to a file in the specified format.
     *
     * @param fileName   The name of the file to save the document to.
     * @param saveFormat Specifies the format of the saved document.
     */
    public SaveOutputParameters save(String fileName, int saveFormat) throws Exception {
        return save(fileName, SaveOptions.createSaveOptions(saveFormat));
    }

    /**
     * Saves the document to a file using the specified save options.
     *
     * @param fileName    The file name of the document to be saved.
     * @param saveOptions The save options; if null, they are deduced from the file name.
     */
    public SaveOutputParameters save(String fileName, SaveOptions saveOptions) throws Exception {
        if (saveOptions == null) {
            return saveCore(null, fileName, saveOptions);
        }
        // An empty file name is rejected here only for formats whose options do not support page
        // layout. With null options the check is left to saveCore.
        if (!saveOptions.supportsPageLayout()) {
            CollectionUtil.checkNotEmpty(fileName, "fileName");
        }

        return saveCore(null, fileName, saveOptions);
    }

    /**
     * Saves the document to the given stream or file; without save options they are deduced from the file name.
     */
    private SaveOutputParameters saveCore(OutputSink stream, String fileName, SaveOptions saveOptions) throws Exception {
        if (saveOptions == null) {
            // Without options, a file name selects the format by its extension. With no file name
            // either, DOC save options are used.
            saveOptions = fileName == null ? new DocSaveOptions() : SaveOptions.createSaveOptions(fileName);
        }

        ShapeSaver saver = new ShapeSaver(this, stream, fileName, saveOptions);
        DocumentSaver documentSaver = null;
        // The text-flow pre-save step runs before the main save so its math shapes can be handed
        // to the saver. finishSave runs only after the output is written.
        if (saveOptions.supportsTextFlow()) {
            documentSaver = new DocumentSaver();
            documentSaver.save(saver);
            saver.setOfficeMaths(documentSaver.getShapeMath());
        }

        SaveOutputParameters result;
        if (!saveOptions.supportsPageLayout()) {
            // A save needs either a stream or a non-empty file name. With neither, saving fails
            // before anything is written.
            if (stream == null && !StringUtil.isNotNullOrEmpty(fileName)) {
                throw new IllegalArgumentException("The arguments Stream and fileName cannot be null or empty string.");
            } else if (stream == null) {
                String dirName;
                if (StringUtil.isNotNullOrEmpty(dirName = PathUtils.getDirectoryName(PathUtils.getFullPath(fileName))) && !(FileUtils.exists(dirName))) {
                    FileUtils.createDirectory(dirName);
                }

                // With a page saving callback no file is opened here. Output is routed through the
                // callback instead.
                if (NodeUtils.getPageSavingCallback(saveOptions) != null) {
                    result = saveInternal(saver);
                } else {
                    ReadableStream fileStream = CollectionUtil.openFile(fileName);
                    try {
                        saver.writer = fileStream;
                        result = saveInternal(saver);
                    } finally {
                        // The file is closed even when saving throws.
                        fileStream.close();
                    }
                }
            } else {
                result = saveInternal(saver);
            }
        } else {
            result = saveInternal(saver);
        }

        if (documentSaver != null) {
            documentSaver.finishSave();
        }
        return result;
    }

    /**
     * Callback taken from the options, when set, replaces the document's callback. Otherwise the
     * document's callback is pushed into the options, so both report to the same place. Null
     * options leave both unchanged.
     */
    private void propagateWarningCallback(LoadOptions loadOptions) {
        if (loadOptions == null) {
            return;
        }

        if (loadOptions.getWarningCallback() != null) {
            setWarningCallback(loadOptions.getWarningCallback());
            return;
        }

        if (getWarningCallback() != null) {
            loadOptions.setWarningCallback(getWarningCallback());
        }
    }


    /**
     * Saves the document to a stream in the specified format.
     *
     * @param stream     The stream to save to.
     * @param saveFormat Specifies the format in which the stream will be saved.
     */
    public SaveOutputParameters save(OutputStream stream, int saveFormat) throws Exception {
        // The whole document is first written to memory and then copied from offset 0 to the
        // target. If saving throws, nothing reaches the target, and the full output is held in
        // memory at once.
        ByteBuffer2 memoryStream = new ByteBuffer2();

        SaveOutputParameters saveOutputParameters =
                saveToFormat(memoryStream, saveFormat);

        memoryStream.seek(0L);
        CharUtils.copyStream(memoryStream, stream);
        return saveOutputParameters;
    }

    private SaveOutputParameters saveToFormat(OutputSink stream, int saveFormat) throws Exception {
        return saveTo(stream, SaveOptions.createSaveOptions(saveFormat));
    }

    /**
     * Saves the document to a stream using the specified save options.
     *
     * @param stream      The stream to save to.
     * @param saveOptions The save options.
     */
    public SaveOutputParameters save(OutputStream stream, SaveOptions saveOptions) throws Exception {
        ByteBuffer2 memoryStream = new ByteBuffer2();
        SaveOutputParameters saveOutputParameters = saveTo(memoryStream, saveOptions);
        memoryStream.seek(0L);
        CharUtils.copyStream(memoryStream, stream);
        return saveOutputParameters;
    }

    private SaveOutputParameters saveTo(OutputSink stream, SaveOptions saveOptions) throws Exception {
        // A null stream is accepted only for formats whose options support page layout.
        if (!saveOptions.supportsPageLayout() && stream == null) {
            throw new NullPointerException("stream");
        }
        return saveCore(stream, null, saveOptions);
    }

    /**
     * Ensures that all necessary children of the document are present, creating them if necessary.
     */

    public void ensureMinimum() throws Exception {
        // Styles come first, then a first section is created if missing, then that section's own
        // minimum content.
        getStyles().ensureMinimum();

        // Ensure the document has a first section.
        Section firstSection = getFirstSection();
        if (firstSection == null) {
            firstSection = (Section) appendChild(new Section(this));
        }

        firstSection.ensureMinimum();
    }

    /**
     * Accepts all tracked changes in the document.
     */
    public void acceptAllRevisions() throws Exception {
        getRevisions().acceptAll();
    }

    /**
     * Protects the document allowing only specified editing in the protected document.
     * No password is set for the protection.
     *
     * @param type The type of protection.
     */
    public void protect(int type) {
        // The type is set before the side effects and the tracking update, because both read the
        // new protection state.
        getThemeHolder().protectionSettings.setProtectionType(type);
        applyProtectionSideEffects(type);
        updateTrackRevisionsAfterProtect();
    }

    /**
     * Protects the document allowing only specified editing in the protected document,
     * and sets a password for the protection.
     *
     * @param type     Denotes the type of protection for the document.
     * @param password The password required to remove document protection.
     */
    public void protect(int type, String password) {
        getThemeHolder().protectionSettings.protect(type, password);
        applyProtectionSideEffects(type);
        updateTrackRevisionsAfterProtect();
    }

    /**
     * Removes document protection.
     */
    public void unprotect() {
        ProtectionSettings protection;
        (protection = (getThemeHolder().protectionSettings)).removeProtection(-1);
        updateTrackRevisionsAfterProtect();
    }

    /**
     * Removes document protection if the password is correct.
     *
     * @param password The password required to remove document protection.
     * @return true if the password was correct and the protection was removed.
     */
    public boolean unprotect(String password) {
        boolean flag;
        // Protection is removed only when the password validates. The return value is that
        // validation result.
        if (flag = (getThemeHolder().protectionSettings.validatePassword(password))) {
            unprotect();
        }
        return flag;
    }

    /**
     * This only ever switches tracking on, never off. When tracking is off, it becomes true
     * exactly when the protection type is now 0.
     */
    private void updateTrackRevisionsAfterProtect() {
        if (!getTrackRevisions()) {
            setTrackRevisions(getProtectionType() == 0);
        }
    }

    /**
     * Updates the word count related built-in document properties.
     */
    public void updateWordCount() throws Exception {
        updateWordCount(false);
    }

    /**
     * Updates the word count related built-in document properties and, optionally, the line count,
     * which requires building the page layout.
     */
    public void updateWordCount(boolean updateLinesCount) throws Exception {
        // Statistics come from a full document visit. The line count is filled in separately
        // below.
        accept(new StatisticsVisitor());

        if (updateLinesCount) {
            // The line count needs a page layout. The layout is marked dirty and the cached one
            // dropped, so the throwaway PDF save below builds a fresh layout.
            this.layoutCollector.markLayoutDirty(true);
            this.pageLayout = null;
            // The PDF output goes into a memory buffer and is discarded. Only the layout side
            // effect is wanted.
            saveTo(new ByteBuffer2(), new PdfSaveOptions());
            // Uses the layout that the save just built, or builds one if the save left none.
            getBuiltInDocumentProperties().setLines(getPageLayoutOrBuild(true).getLineCount());
            // Resets the dirty mark and drops the layout again, so the next consumer builds its
            // own.
            this.layoutCollector.markLayoutDirty(false);
            this.pageLayout = null;
        }
    }

    /**
     * Updates the layout of the tables in the document.
     */
    public void updateTableLayout() {
        // This is a deep search over nodes of type 5, cast to Table. Tables for which
        // isParentSection is true are skipped.
        NodeCollection tables = new NodeCollection<>(this, 5, true);
        for (Iterator it = tables.iterator();
             it.hasNext(); ) {
            Table table;
            if (!(table = (Table) it.next()).isParentSection()) {
                table.createLayout();
            }
        }
        this.layoutCollector.setShowComments(true);
    }

    /**
     * Updates list labels in the document.
     */
    public void updateListLabels() throws Exception {
        ListLabelVisitor.applyToDocument(this);
    }

    /**
     * Removes all macros from the document (if any).
     */
    public void removeMacros() {
        // Clears source, records, attachments, project and count, so hasMacroData and hasMacros
        // both return false afterwards. macroData, macroStream and macroSignature are kept.
        macroSourceBytes = null;
        macroRecords = null;
        macroAttachments = null;
        vbaProject = null;
        macroCount = 0;
    }

    /**
     * Updates the fields in this document.
     */
    public void updateFields() throws Exception {
        DocumentUpdateScope scope = new DocumentUpdateScope(this);

        // The update scope is disposed even when the field update throws.
        try {
            getRange().updateFields();
        } finally {
            scope.dispose();
        }
    }

    /**
     * Unlinks all fields in the document.
     */
    public void unlinkFields() throws Exception {
        DocumentUpdateScope scope = new DocumentUpdateScope(this);

        // The update scope is disposed even when unlinking throws.
        try {
            getRange().unlinkFields();
        } finally {
            scope.dispose();
        }
    }

    /**
     * Normalizes field types within the range of the document.
     */
    public void normalizeFieldTypes() {
        getRange().normalizeFieldTypes();
    }

    /**
     * Walks through all paragraphs of the document and joins runs with the same formatting.
     *
     * @return The number of runs joined together.
     */
    public int joinRunsWithSameFormatting() throws Exception {
        // This is a deep search over nodes of type 8, cast to Paragraph.
        Iterable<Paragraph> paragraphs = getChildNodes(8, true);

        // One buffer with a 1024-character starting capacity is reused for every paragraph, so it
        // is not reallocated each time.
        StringBuilder textBuilder = new StringBuilder(1024);

        int count = 0;
        for (Paragraph paragraph : paragraphs) {
            count += paragraph.joinRuns(textBuilder);
        }

        return count;
    }

    /**
     * Iterates through all tables in the document and expands their table style formatting
     * into direct formatting.
     */
    public void expandTableStylesToDirectFormatting() throws Exception {
        TableStyleVisitor visitor = new TableStyleVisitor();

        for (Iterator tableEnumerator = getChildNodes(5, true).iterator(); tableEnumerator.hasNext(); ) {
            Table table = (Table) tableEnumerator.next();
            visitor.processTable(table);
        }
    }

    /**
     * Cleans up the document using default cleanup options.
     */
    public void cleanup() throws Exception {
        cleanup(new CleanupOptions());
    }

    /**
     * Cleans up the document and its glossary document using the specified options.
     */
    public void cleanup(CleanupOptions options) throws Exception {
        UnusedStyleCleaner.clean(this, options);

        // The glossary document, when present, is cleaned with the same options.
        if (getGlossaryDocument() != null) {
            UnusedStyleCleaner.clean(getGlossaryDocument(), options);
        }
    }

    /**
     * Removes external schema references (if any) from the document.
     */
    public void removeExternalSchemaReferences() {
        getThemeHolder().externalSchemaRefs.clear();
        getThemeHolder().externalSchemaUris.clear();
    }

    private void startTrackingWith(String author, DateTimeValue dateTime) {
        // New edits are tracked only while the suspend depth is also 0, as
        // isRevisionTrackingActive checks.
        this.trackingRevisions = true;

        this.revisionAuthorInfo = new AuthorInfo(author, dateTime);
    }

    /**
     * Starts tracking changes made to the document; new changes are stamped with the specified
     * author and date.
     *
     * @param author   Author of the changes.
     * @param dateTime Date and time of the changes.
     */
    public void startTrackRevisions(String author, Date dateTime) {
        startTrackingWith(author, DateTimeValue.fromDate(dateTime));
    }

    /**
     * Starts tracking changes made to the document; new changes are stamped with the specified
     * author and the current time.
     *
     * @param author Author of the revisions in the document.
     */
    public void startTrackRevisions(String author) {
        startTrackingWith(author, DateTimeValue.now());
    }

    /**
     * Stops tracking changes made to the document.
     */
    public void stopTrackRevisions() {
        this.trackingRevisions = false;
    }

    private void compareInternal(Document target, String author, DateTimeValue dateTime) throws Exception {
        compareCore(target, author, dateTime, new CompareOptions());
    }

    /**
     * Compares this document with another document and records the differences as revisions
     * in this document, using default compare options.
     *
     * @param target   The document to compare.
     * @param author   The author of the changes.
     * @param dateTime The date and time stamp of the changes.
     */
    public void compare(Document target, String author, Date dateTime) throws Exception {
        compareInternal(target, author, DateTimeValue.fromDate(dateTime));
    }

    private void compareCore(Document target, String author, DateTimeValue dateTime, CompareOptions options) throws Exception {
        // An empty author is rejected. The author and date replace those used for tracked
        // revisions, and they stay in place after the comparison.
        CollectionUtil.checkNotEmpty(author, "author");

        this.revisionAuthorInfo = new AuthorInfo(author, dateTime);

        DocumentComparer.compare(this, target, options);
    }

    /**
     * Compares this document with another document and records the differences as revisions
     * in this document.
     *
     * @param target   The document to compare.
     * @param author   The author of the changes.
     * @param dateTime The date and time stamp of the changes.
     * @param options  The compare options that will be used for comparison.
     */
    public void compare(Document target, String author, Date dateTime, CompareOptions options) throws Exception {
        compareCore(target, author, DateTimeValue.fromDate(dateTime), options);
    }

    /**
     * Copies styles from the template at the specified location to the document.
     */
    public void copyStylesFromTemplate(String template) throws Exception {
        OutputSink inputStream = FontSources.fetchUrlContent(template);
        try {
            // The template is loaded without a usage report. The fetched stream is closed in the
            // finally block even if loading fails.
            Document templateDoc = new Document(inputStream, null, false);
            copyStylesFromTemplate(templateDoc);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Copies styles from the specified template document to the document.
     */
    public void copyStylesFromTemplate(Document template) {
        getStyles().copyStylesFrom(template.getStyles());
    }

    final AuthorInfo getRevisionAuthorInfo() {
        return revisionAuthorInfo;
    }

    final String resolveUri(String uri) throws Exception {
        // A null base URI is treated as empty, so the URI is combined with nothing and only
        // normalized.
        String baseUri = this.baseUri != null ? this.baseUri : "";
        return PathUtils.normalizePath(PathUtils.combineUri(baseUri, uri));
    }

    @Override
    final boolean canContain(Node child) {
        // Only children of type 2 are accepted. This is the same type getFirstSection and
        // getLastSection read as Section.
        if (child.getNodeType() == 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads content into this document from a stream the caller owns and closes. A stream with no
     * bytes yields the blank document instead, and the load options are then ignored, including
     * any warning callback.
     */
    final void loadFrom(OutputSink stream, LoadOptions loadOptions) throws Exception {
        // The blank document is itself loaded through this method, so the embedded blank resource
        // must be non-empty, or loading would recurse without end.
        if (stream.length() <= 0) {
            loadBlankDocument();
            return;
        }

        if (loadOptions == null) {
            loadOptions = new LoadOptions();
        }

        if (loadOptions.getWarningCallback() != null) {
            setWarningCallback(loadOptions.getWarningCallback());
        }

        // An explicit load format is tried first. If that attempt throws for any reason, its
        // exception is dropped and the load is retried with format detection.
        if (loadOptions.getLoadFormat() != 0) {
            // Records the start offset so a failed first attempt can be undone before detection
            // reads the stream again.
            long position = stream.getPosition();
            try {
                loadCore(stream, loadOptions);
                return;
            } catch (Exception ex) {
                // Retry with format detection if loading in the specified format failed.
                loadOptions = loadOptions.copy();
                loadOptions.setLoadFormat(0);
                stream.seek(position);
            }
        }

        // Reached when the format is 0 or the first attempt failed. An exception thrown here is
        // not caught again and reaches the caller.
        loadCore(stream, loadOptions);
    }

    /**
     * Performs one load pass: it picks the format, opens any encryption, then post-processes.
     * Every exception is passed through FileFormatUtil.wrapException, so callers see one wrapped
     * form.
     */
    private void loadCore(OutputSink stream, LoadOptions loadOptions) throws Exception {
        try {
            // Rewinds a stream that has already been read to its end. Zero-length streams never
            // get here, because loadFrom turns them into the blank document first.
            if (stream.getPosition() == stream.length()) {
                // Rewind a stream that has already been read to its end.
                stream.seek(0L);
            }

            propagateWarningCallback(loadOptions);

            LoadSettings settings = loadOptions.getSettings();
            loadSettings = settings;

            setResourceLoadingCallback(loadOptions.getResourceLoadingCallback());
            // Always replaces the document's font settings with those from the options, including
            // a null value. This is why getFontSettingsOrDefault exists.
            setFontSettings(loadOptions.getFontSettings());
            // A non-empty base URI in the options overrides the full path that the file-name
            // constructor stored.
            if (StringUtil.isNotNullOrEmpty(loadOptions.getBaseUri())) {
                baseUri = loadOptions.getBaseUri();
            }

            FileFormatInfo info = null;
            // With format 0 the detector picks the format. originalLoadFormat then holds the
            // detected format, not 0.
            originalLoadFormat = loadOptions.getLoadFormat();
            if (originalLoadFormat == 0) {
                FileFormatDetector det = new FileFormatDetector();
                info = det.detect(stream, loadOptions.getEncodingHolder());
                originalLoadFormat = info.getLoadFormat();
            }

            // The timer starts at the current stream offset and records again after unlock.
            // Together these give the ticks that the constructors pass to UsageReporter.
            timeTracker = new ElapsedTimer(stream.getPosition());
            EncryptedSource source =
                    NodeUtils.openEncrypted(stream, loadOptions, originalLoadFormat, info, this);

            // An encrypted source is loaded by a recursive pass over its decrypted stream with the
            // same options. That pass sets the format, timer and settings again.
            if (source.isEncrypted()) {
                loadCore(source.openStream(), loadOptions);
                return;
            }

            source.unlock();
            timeTracker.recordTime(stream.getPosition());
            DocumentPostProcessor documentPostProcessor = new DocumentPostProcessor();
            documentPostProcessor.process(this, loadOptions);
            // Dirty fields are updated only when asked, and only after post-processing has
            // finished the tree.
            if (loadOptions.getUpdateDirtyFields()) {
                FieldUpdater.updateNodeDirtyOnly(this);
            }
        } catch (Exception ex) {
            throw FileFormatUtil.wrapException(ex);
        }
    }

    final LoadSettings getSettings() {
        return loadSettings;
    }

    static OutputSink openSource(String resource, IResourceLoadingCallback callback)
            throws Exception {
        return openSource(resource, callback, true);
    }

    /**
     * A local path, when allowNonXmlStream is true, is opened as a file and the callback is never
     * consulted. Otherwise the callback decides: result 0 fetches the resource, result 2 uses the
     * data the callback supplied if it is non-empty, and any other result returns null. Callers
     * must handle a null stream.
     */
    static OutputSink openSource(String resource, IResourceLoadingCallback callback, boolean allowNonXmlStream)
            throws Exception {
        OutputSink stream = null;
        if (allowNonXmlStream && !FileNameUtils.isUrl(resource)) {
            stream = CollectionUtil.openFileStream(resource);
        } else if (callback != null) {
            ResourceLoadingArgs args = new ResourceLoadingArgs("", resource, 2);
            switch (callback.resourceLoading(args)) {
                case 0:
                    stream = FontSources.fetchUrlContent(resource);
                    break;

                case 2:
                    if (!args.isDataEmpty()) {
                        stream = new ByteBuffer2(args.getData());
                    }
                    break;

                default:
                    break;
            }
        } else {
            // Without a callback, a URL is fetched directly.
            stream = FontSources.fetchUrlContent(resource);
        }

        return stream;
    }

    // Loads a blank document from our resources.
    private void loadBlankDocument() throws Exception {
        hasChildNodes();

        String resourceName = "Aspose.Words.Resources.Blank.doc";
        {
            // The embedded blank resource is loaded with load format 10 set explicitly, so format
            // detection runs only if that load fails.
            OutputSink blankStream = FontSources.loadResource("Aspose.Words.Resources.Blank.doc", Document.class);
            try {
                LoadOptions options = new LoadOptions();
                options.setLoadFormat(10);
                loadFrom(blankStream, options);
            } finally {
                if ((blankStream) != null) {
                    blankStream.close();
                }
            }
        }

        // Clears identifying properties taken from the resource, so each new blank document starts
        // with empty author, company and times and revision number 1.
        getBuiltInDocumentProperties().setAuthor("");
        getBuiltInDocumentProperties().setCompany("");
        getBuiltInDocumentProperties().setRawCreatedTime(DateTimeValue.EMPTY);
        getBuiltInDocumentProperties().setLastSavedBy("");
        getBuiltInDocumentProperties().setRawLastSavedTime(DateTimeValue.EMPTY);
        getBuiltInDocumentProperties().setNameOfApplication("Aspose.Words");
        getBuiltInDocumentProperties().setRevisionNumber(1);
        getStyles().ensureDefaults();
        getThemeHolder().compatibilityOptions.setUICompat97To2003(false);
        getFontInfos().setEmbedSystemFonts(false);

        getThemeHolder().blankFlag = false;
    }


    private SaveOutputParameters saveInternal(ShapeSaver saver) throws Exception {
        SaveOptions saveOptions = saver.saveOptions;
        IPageSavingCallback callback = NodeUtils.getPageSavingCallback(saveOptions);
        if (saver.writer == null) {
            saveOptions.supportsPageLayout();
        }

        // Recorded before the save runs, so it changes even if saving later throws. For saves to a
        // stream it becomes whatever outputPath holds.
        this.savedFileName = saver.outputPath;
        if (saveOptions.getUpdateLastSavedTimeProperty()) {
            getBuiltInDocumentProperties().setRawLastSavedTime(DateTimeUtil.toLocal(DateTimeUtil.now()));
        }
        if (saveOptions.getUpdateLastPrintedProperty()) {
            getBuiltInDocumentProperties().setRawLastPrinted(DateTimeUtil.toLocal(DateTimeUtil.now()));
        }
        if (saveOptions.isPreserveBlankPages()) {
            getTheme();
        }
        this.layoutCollector.applyHtmlOptions(this, saveOptions);

        // Fields are refreshed here only for formats whose options do not support text flow, and
        // only when the options ask for it.
        if (!saveOptions.supportsTextFlow() && saveOptions.getUpdateFields()) {
            updateFieldsForSave();
        }

        Saver typedSaver = NodeUtils.getSaver(saveOptions.getSaveFormat());
        Saver timedSaver = new TimedSaver(typedSaver);
        // With a page saving callback the result comes from the callback path, and the layout
        // writing step below is skipped.
        if (callback != null) {
            return NodeUtils.saveWithCallback(callback, saver, timedSaver);
        }

        SaveOutputParameters saveOutputParameters = timedSaver.save(saver);

        FixedPageSaveOptions fixedPageSaveOptions;
        // The layout is written only when one was already built and the options are fixed-page
        // options. No layout is built here for this step.
        if (this.pageLayout != null
                && (fixedPageSaveOptions = CollectionUtil.castTo(saveOptions, FixedPageSaveOptions.class)) != null) {
            (new LayoutWriter(this.pageLayout.getLayoutRoot())).writeLayout(fixedPageSaveOptions.getFixedPageOptions());
        }

        return saveOutputParameters;
    }

    private void updateFieldsForSave() throws Exception {
        DocumentUpdateScope scope = new DocumentUpdateScope(this);
        try {
            FieldUpdater.updateNodePreserving(this);
        } finally {
            scope.dispose();
        }
    }

    @Override
    final void suspendRevisionTracking() {
        // This is a nesting counter, so every suspend needs a matching resume. Tracking counts as
        // active only at depth 0. The counter is not clamped, so an unmatched resume drives it
        // negative and keeps tracking inactive until it is balanced.
        revisionSuspendDepth++;
    }

    @Override
    final void resumeRevisionTracking() {
        revisionSuspendDepth--;
    }

    final void updateStylesFromTemplate(SaveOptions saveOptions) throws Exception {
        // A non-empty default template in the save options wins over the attached template. When
        // both are empty, a warning is emitted and the styles are left as they are.
        String attachedTemplate = StringUtil.isNotNullOrEmpty(saveOptions.getDefaultTemplate()) ? saveOptions.getDefaultTemplate() : getThemeHolder().attachedTemplate;
        if (!StringUtil.isNotNullOrEmpty(attachedTemplate)) {
            NodeUtils.emitWarning(getWarningCallback(), 1, 17, "Attached template path is empty, styles were not updated.");
            return;
        }

        Document templateDocument = null;
        try {
            OutputSink templateData;
            IResourceLoadingCallback resourceLoadingCallback = getResourceLoadingCallback();
            String uri = attachedTemplate;
            templateData = openSource(uri, resourceLoadingCallback, true);
            try {
                // The template is loaded without a usage report. Any failure, including a null
                // stream from openSource, only produces a warning, and the styles stay untouched.
                templateDocument = new Document(templateData, null, false);
            } finally {
                if ((templateData) != null) {
                    templateData.close();
                }
            }
        } catch (Exception e) {
            NodeUtils.emitWarning(getWarningCallback(), 1, 17,
                    "Attached template could not be loaded at {0}.", new Object[]{attachedTemplate});
        }

        if (templateDocument != null) {
            getStyles().applyTemplate(templateDocument);
        }
    }

    @Override
    final boolean isRevisionTrackingActive() {
        if (this.revisionSuspendDepth == 0 && this.trackingRevisions) {
            return true;
        }

        return false;
    }

    final SaveCompliance getCompliancePolicy() {
        return this.compliance;
    }

    final void setCompliancePolicy(SaveCompliance policy) {
        this.compliance = policy;
    }

    /**
     * Forces each section's internal data to load. This runs only when a blank document is
     * created.
     */
    private void ensureSectionsLoaded() {
        Iterator iterator = this.getSections().iterator();

        while (iterator.hasNext()) {
            Section section = (Section) iterator.next();
            section.getSectionInternal().ensureLoaded();
        }
    }

    /**
     * Acts only for protection type 2 on a document with exactly one section. It removes attribute
     * 2390 from that section.
     */
    private void applyProtectionSideEffects(int type) {
        if (type != 2) {
            return;
        }

        if (this.getSections().getCount() == 1) {
            this.getFirstSection().getSectionInternal().remove(2390);
        }
    }

    final PageList getPageLayoutOrBuild(boolean build) throws Exception {
        // A layout is built only when none exists and build is true. Otherwise this may return
        // null.
        if (!this.hasPageLayout() && build) {
            this.updatePageLayout();
        }

        return this.pageLayout;
    }

    final void clearPageLayout() {
        this.pageLayout = null;
    }

    final boolean hasPageLayout() {
        if (this.pageLayout != null) {
            return true;
        } else {
            return false;
        }
    }

    final PageList getPageLayout() throws Exception {
        return this.getPageLayoutOrBuild(true);
    }

    final SaveLayoutState getLayoutCollector() {
        return this.layoutCollector;
    }

    final Map<ShapeBase, StyleContext2> getShapeLayoutMap() {
        // Created on first access. updatePageLayout and cloneInternal reset it.
        if (this.shapeLayoutMap == null) {
            this.shapeLayoutMap = new HashMap<>();
        }

        return this.shapeLayoutMap;
    }

    final ExtensionList<Object> getResourceCache() {
        // Created on first access.
        if (this.resourceCache == null) {
            this.resourceCache = new ExtensionList<>();
        }

        return this.resourceCache;
    }

    /**
     * Gets the number of pages in the document, building the page layout if needed.
     */
    public int getPageCount() throws Exception {
        // May build the whole page layout, which is costly for large documents.
        PageList list = getPageLayoutOrBuild(true);
        return list.getCount();
    }

    /**
     * Allows to work with the revisions (tracked changes) in the document.
     */
    public RevisionCollection getRevisions() {
        // Created on first access and dropped on clone. hasRevisions creates it as a side effect.
        if (revisions == null) {
            revisions = new RevisionCollection(this);
        }

        return revisions;
    }

    public LayoutOptions getLayoutOptions() {
        return layoutOptions;
    }

    public int getRevisionsView() {
        return revisionsView;
    }

    public void setRevisionsView(int value) {
        revisionsView = value;
    }

    /**
     * Builds the page layout of the document.
     *
     * @throws IllegalStateException if a page layout build is already running.
     */
    public void updatePageLayout() throws Exception {
        // A build state of 1 means a build is already running on this list, and starting another
        // is refused.
        if (this.pageLayout != null && this.pageLayout.getBuildState() == 1) {
            throw new IllegalStateException("Page layout build is running");
        }

        // The shape layout cache belongs to the old layout, so it is cleared before the new build.
        this.shapeLayoutMap = null;

        this.layoutCollector.readLayoutOptions(this);

        PageList newLayout = new PageList(this, this.layoutCollector);
        // The new list is assigned before build(), so any call reached during the build sees it
        // and its running state, and the guard above applies.
        this.pageLayout = newLayout;
        this.pageLayout.build();
        this.pageLayout = newLayout;
    }

    private long renderPageToScale(int pageIndex, Graphics2D graphics, float x, float y, float scale)
            throws Exception {
        checkPageIndex(pageIndex, 1);
        PageContext layout = this.getPageSurface(pageIndex);
        ChildList renderer = new ChildList(new WarningCallbackAdapter(this.getWarningCallback()),
                this.getDocumentProperties());
        return renderer.render(layout, layout.getSize(), graphics, x, y, scale);
    }

    /**
     * Renders a page of the document to a graphics object at the specified scale.
     *
     * @param pageIndex The 0-based index of the page.
     * @param graphics  The graphics object to render the page on.
     * @param x         The horizontal position of the page.
     * @param y         The vertical position of the page.
     * @param scale     The scale of the rendered page.
     */
    public Point2D.Float renderToScale(int pageIndex, Graphics2D graphics, float x, float y, float scale) throws Exception {
        // The renderer returns the size packed into one long, which is unpacked into a point here.
        return PackedFloatPair.unpackPoint(renderPageToScale(pageIndex, graphics, x, y, scale));
    }

    /**
     * Renders a page of the document to a graphics object at the specified size.
     */
    public float renderToSize(int pageIndex, Graphics2D graphics, float x, float y,
                              float width, float height)
            throws Exception {
        checkPageIndex(pageIndex, 1);
        PageContext layout = this.getPageSurface(pageIndex);
        ChildList renderer = new ChildList(new WarningCallbackAdapter(this.getWarningCallback()),
                this.getDocumentProperties());
        return renderer.render(layout, layout.getSize(), graphics, x, y, width, height);
    }

    /**
     * Adds the watermark shape to the headers of all sections.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void add(Shape watermark) throws Exception {
        // Assumes at least one section. The first section is called with true, and every later
        // one, from index 1, with false.
        getFirstSection().applyWatermark(watermark, true);

        for (int i = 1; i < getSections().getCount(); i++) {
            getSections().get(i).applyWatermark(watermark, false);
        }
    }

    /**
     * Gets the watermark shape from the header of the first section, or null if there is none.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Shape get() {
        // Reads shapes from the first section's header of type 1 and returns the first one flagged
        // as a header watermark, or null.
        ShapeCollection shapes = getFirstSection().getHeadersFooters().getByHeaderFooterType(1).getShapeCollection();
        Shape resultShape = null;
        {
            Iterator it = shapes.iterator();
            while (it.hasNext()) {
                Shape shape = (Shape) it.next();
                if (shape.isHeaderWatermark()) {
                    resultShape = shape;
                    break;
                }
            }
        }

        return resultShape;

    }

    /**
     * Removes the watermark from all sections.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void remove() {
        Iterator iter = getSections().iterator();

        while (iter.hasNext()) {
            Section section = (Section) iter.next();
            section.removeWatermark();
        }
    }

    final float renderRegionToSize(DocumentVariables regionInfo, long trampLength, int targetArea, Graphics2D graphics,
                                   float x, float y, float width, float height)
            throws Exception {
        PageContext graphicsSurface = this.regionContext(regionInfo, trampLength, targetArea);
        ChildList renderer = new ChildList(new WarningCallbackAdapter(this.getWarningCallback()),
                this.getDocumentProperties());
        return renderer.render(graphicsSurface, graphicsSurface.getSize(), graphics, x, y, width, height);
    }

    private PageContext getPageSurface(int pageIndex) throws Exception {
        return this.buildPageContext(pageIndex, new PageSurfaceBuilder());
    }

    final PageContext buildPageContext(int pageIndex, PageSurfaceBuilder surfaceBuilder)
            throws Exception {
        PageList pageCollection = getPageLayoutOrBuild(true);
        Page page = pageCollection.getPage(pageIndex);
        return surfaceBuilder.renderPage(page, this.layoutCollector);
    }

    private PageContext regionContext(DocumentVariables regionInfo, long trampLength, int targetArea)
            throws Exception {
        return this.regionContextWith(regionInfo, trampLength, targetArea, new PageSurfaceBuilder());
    }

    final PageContext regionContextWith(DocumentVariables regionInfo, long trampLength, int targetArea,
                                        PageSurfaceBuilder surfaceBuilder) throws Exception {
        Page rightTemplate;
        // A page index at or beyond the page count yields a null template. Each getPageCount call
        // may build the layout.
        if (regionInfo.getPageX() < this.getPageCount()) {
            rightTemplate = getPageLayoutOrBuild(true).getPage(regionInfo.getPageX());
        } else {
            rightTemplate = null;
        }

        Page downTemplate;
        if (regionInfo.getPageY() < this.getPageCount()) {
            downTemplate = getPageLayoutOrBuild(true).getPage(regionInfo.getPageY());
        } else {
            downTemplate = null;
        }

        return surfaceBuilder.layoutColumns(rightTemplate, downTemplate, trampLength, targetArea, this.layoutCollector);
    }

    /**
     * Gets page information for specified page index.
     *
     * @param pageIndex Zero based index of the page.
     * @throws IllegalArgumentException When argument is out of range of valid values
     */
    public PageInfo getPageInfo(int pageIndex) throws Exception {
        checkPageIndex(pageIndex, 1);
        PageList list = getPageLayoutOrBuild(true);
        Page page = list.getPage(pageIndex);
        return new PageInfo(page);
    }

    final PageInfo getPageInfoForLayout() {
        long packedPageSize = NodeUtils.getPackedPageSize(this);
        return new PageInfo(packedPageSize, getFirstSection().getPageSetup().getOtherPagesTray());
    }

    /**
     * Valid indices are 0 to count-1; for a 3-page document that is 0, 1 and 2. Each getPageCount
     * call may build the layout.
     */
    private void checkPageIndex(int pageIndex, int pageCount) throws Exception {
        if (pageIndex < 0 || pageIndex > this.getPageCount() - 1) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: pageIndex");
        }
        if (pageIndex + 1 > this.getPageCount()) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: pageCount");
        }
    }

    public void print() {
        printWith(new PrinterSettings());
    }

    public void print(String printerName) {
        // An empty printer name is rejected.
        CollectionUtil.checkNotEmpty(printerName, "printerName");

        PrinterSettings printerSettings = new PrinterSettings();
        printerSettings.setPrinterName(printerName);
        printWith(printerSettings);

    }

    private void printWith(PrinterSettings printerSettings) {
        if (printerSettings == null) {
            throw new NullPointerException("printerSettings");
        }
        // With a null name, the print document keeps its own default name.
        printWithName(printerSettings, (String) null);
    }

    /**
     * Prints the document using the specified printer attributes.
     */
    public void print(AttributeSet printerSettings) {
        printWith(PrinterSettings.fromAttributes(printerSettings));
    }

    private void printWithName(PrinterSettings printerSettings, String documentName) {
        if (printerSettings == null) {
            throw new NullPointerException("printerSettings");
        } else {
            AsposeWordsPrintDocument asposeWordsPrintDocument = new AsposeWordsPrintDocument(this);
            if (documentName != null) {
                asposeWordsPrintDocument.setDocumentName(documentName);
            }

            asposeWordsPrintDocument.setPrinterSettings(printerSettings);
            asposeWordsPrintDocument.print();
        }
    }

    public void print(AttributeSet printerSettings, String documentName) {
        printWithName(PrinterSettings.fromAttributes(printerSettings), documentName);
    }

    /**
     * Updates document thumbnail.
     */
    public void updateThumbnail(ThumbnailGeneratingOptions options) throws Exception {
        NodeUtils.updateThumbnailImpl(this, options);
    }

    /**
     * Updates document thumbnail using default thumbnail generating options.
     */
    public void updateThumbnail() throws Exception {
        updateThumbnail(new ThumbnailGeneratingOptions());
    }

    /**
     * Extracts the specified page range into a new document.
     *
     * @param index The 0-based index of the first page to extract.
     * @param count Number of pages to extract.
     * @return New instance of document containing the specified pages.
     */
    public Document extractPages(int index, int count) throws Exception {
        // Turns the 0-based index into a 1-based inclusive range. For example, index 2 with count
        // 3 gives pages 3 to 5.
        int startPageNumber = index + 1;
        int endPageNumber = startPageNumber + count - 1;
        // The extractor is created once per document and reused. Clones drop it.
        if (pageExtractor == null) {
            pageExtractor = new PageExtractor(this);
        }

        return pageExtractor.extractPages(startPageNumber, endPageNumber);
    }

    /**
     * Specifies options that control the appearance of footnotes in the document.
     */
    public FootnoteOptions getFootnoteOptions() {
        // Created on first access and dropped on clone.
        if (footnoteOptions == null) {
            footnoteOptions = new FootnoteOptions(this);
        }

        return footnoteOptions;
    }

    /**
     * Specifies options that control the appearance of endnotes in the document.
     */
    public EndnoteOptions getEndnoteOptions() {
        // Created on first access and dropped on clone.
        if (endnoteOptions == null) {
            endnoteOptions = new EndnoteOptions(this);
        }

        return endnoteOptions;
    }

    /**
     * Gets a section attribute set directly on the document.
     */

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object getDirectSectionAttr(int key) {
        return getThemeHolder().sectionAttributes.getDirectSectionAttr(key);
    }

    /**
     * Gets the default value of a section attribute.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedSectionAttr(int key) {
        return SectionProperties.getDefaultAttr(key);
    }

    /**
     * Returns local value first. If null, uses inherited.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchSectionAttr(int key) {
        // A value set directly on the document wins. The default is used only when that value is
        // null.
        Object attr = getDirectSectionAttr(key);

        if (attr != null) {
            return attr;
        } else {
            return fetchInheritedSectionAttr(key);
        }
    }

    /**
     * Sets a section attribute on the document and on all its sections.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setSectionAttr(int key, Object value) {
        // The value is stored at document level and also pushed into every section, so the
        // sections see it too.
        getThemeHolder().sectionAttributes.setSectionAttr(key, value);
        for (Iterator it = getSections().iterator(); it.hasNext(); ) {
            ((Section) it.next()).setSectionAttr(key, value);
        }
    }

    /**
     * Removes all section attributes from the document and from all its sections.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void clearSectionAttrs() {
        // Attributes are removed at document level and from every section.
        getThemeHolder().sectionAttributes.clearSectionAttrs();
        for (Iterator it = getSections().iterator(); it.hasNext(); ) {
            ((Section) it.next()).clearSectionAttrs();
        }
    }

    /**
     * Gets the options that control field handling in the document.
     */
    public FieldOptions getFieldOptions() {
        // Created on first access.
        if (fieldOptions == null) {
            fieldOptions = new FieldOptions(this);
        }

        return fieldOptions;
    }

    /**
     * Specifies whether personal information should be removed when saving the document.
     */
    public boolean getRemovePersonalInformation() {
        return getThemeHolder().removePersonalInformation;
    }

    public void setRemovePersonalInformation(boolean value) {
        getThemeHolder().removePersonalInformation = value;
    }


    /**
     * Returns VBA project or null if it does not exist.
     */
    public VbaProject getVbaProject() {
        return vbaProject;
    }

    /**
     * Sets VBA project. May be null.
     */
    public void setVbaProject(VbaProject value) {
        vbaProject = value;
    }

    final void setVbaProjectFrom(ContentSource projectSource, byte[] signature) throws Exception {
        // A null source leaves the current project unchanged.
        if (projectSource != null) {
            vbaProject = new VbaProject(projectSource);
            vbaProject.setSignature(signature);
        }
    }

    final FieldResult getFieldResult(FieldStart fieldStart) {
        // Before the first put there is no map, so every lookup returns null.
        if (fieldStartMap == null) {
            return null;
        }

        FieldResult info = CollectionUtil.getFromMap(fieldStartMap, fieldStart);
        return info;
    }

    final void putFieldResult(FieldStart fieldStart, FieldResult info) {
        if (fieldStartMap == null) {
            fieldStartMap = new HashMap<>();
        }

        fieldStartMap.put(fieldStart, info);
    }

    final void clearFieldStartMap() {
        fieldStartMap = null;
    }

    final DateTimeValue getRevisionDate() {
        // The date is fixed on first request. Later revisions in this instance reuse the same
        // timestamp.
        if (DateTimeValue.sameAs(revisionDate, DateTimeValue.EMPTY)) {
            revisionDate = DateTimeUtil.now();
        }

        return revisionDate;
    }

    private BuiltInDocumentProperties builtInProperties = new BuiltInDocumentProperties();

    private CustomDocumentProperties customProperties;
    private GlossaryDocument glossaryDocument;

    private Theme theme;
    private CustomXmlPartCollection customXmlParts = new CustomXmlPartCollection();

    private CustomPartCollection packageCustomParts = new CustomPartCollection();

    private DigitalSignatureCollection digitalSignatures = new DigitalSignatureCollection();

    private VbaSigner vbaSigner;

    private byte[] macroData;
    private ByteBuffer2 macroStream;
    private byte[] macroSignature;

    private byte[] macroSourceBytes;
    private ArrayList<AutoNumHelper> macroRecords; // will be null if unspecified
    private ArrayList<KeyMapInfo> macroAttachments; // will be null if unspecified
    private int macroCount;
    private VbaProject vbaProject;

    private String originalFileName;
    private String savedFileName;
    private int originalLoadFormat;

    private String baseUri;
    private LoadSettings loadSettings;

    private SaveLayoutState layoutCollector = new SaveLayoutState();

    private LayoutOptions layoutOptions = new LayoutOptions();

    private SectionCollection sections;
    private MailMerge mailMerge;

    private PageList pageLayout;

    private Map<ShapeBase, StyleContext2> shapeLayoutMap;

    private ExtensionList<Object> resourceCache;

    private FootnoteOptions footnoteOptions;

    private EndnoteOptions endnoteOptions;

    private RevisionCollection revisions;

    private HashMap<FieldStart, FieldResult> fieldStartMap;

    /**
     * This is the first value nextUniqueId returns.
     */
    private int uniqueIdCounter = 256000000;

    private FieldOptions fieldOptions;

    private FontInfo2 styleSheetRef;

    private SaveCompliance compliance;

    private boolean trackingRevisions;

    private int revisionSuspendDepth;

    private AuthorInfo revisionAuthorInfo;

    private DateTimeValue revisionDate = DateTimeValue.EMPTY;

    private FontSettings fontSettings;

    private FontResolver fontFactory;

    private int revisionsView = 0;

    private TaskPaneCollection taskPanes = new TaskPaneCollection();

    private Watermark watermark;

    private PageExtractor pageExtractor;

    private ElapsedTimer timeTracker;
}
