package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.print.attribute.AttributeSet;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.DateTimeHelper;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.FileCheck;
import com.drarorel.tika.asp.words.internal.FileDictionarySource;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.FontUtil;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.LayoutRenderer;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PageCanvas;
import com.drarorel.tika.asp.words.internal.PathUtil;
import com.drarorel.tika.asp.words.internal.PrintSettings;
import com.drarorel.tika.asp.words.internal.StreamUtil;
import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Represents a Word document. This is the root node of the document object tree.
 *
 * Use the <b>Document</b> class to load an existing document or to create a new one. You can
 * save a document to a file or a stream in various formats.
 */
public class Document extends DocumentBase<Node> implements ShapeSlot, SectionAttrSource
{
    /**
     * With isLoadBlank, the built-in blank template is loaded and the section caches filled during
     * that load are cleared. Without it the instance is left empty for a later load.
     */
    Document(boolean isLoadBlank) throws Exception
    {
        if (isLoadBlank)
        {
            loadBlankTemplate();
            // Section attribute caches filled while loading the template are cleared so they are
            // recomputed for the final document.
            clearSectionCaches();
        }
    }

    Document(InputSource stream, LoadOptions loadOptions, boolean increaseCredit) throws Exception
    {
        // Starts from an empty, template-free instance. All content comes from the stream.
        this(false);

        if (stream == null)
            throw new NullPointerException("stream");

        loadFromStream(stream, loadOptions);

        if (increaseCredit)
        {
            // Usage is counted only when the flag is set. Template loads pass false, so they are
            // never counted.
            UsageTracker.getInstance().addCountAndReport(this.documentSize.getTier(), true);
        }
    }

    /**
     * Initializes a new instance of the Document class. The new document is created from the built-in
     * blank template.
     */
    public Document() throws Exception
    {
        this(true);

        UsageTracker.getInstance().addCountAndReport(this.documentSize.getTier(), true);
    }

    /**
     * Opens an existing document from a file.
     *
     * @param fileName Filename of the document to be opened.
     */
    public Document(String fileName) throws Exception
    {
        this(fileName, null);
    }

    /**
     * Opens an existing document from a file.
     *
     * @param fileName Filename of the document to be opened.
     * @param loadOptions Allows you to specify additional options such as
     * the password for a document.
     */
    public Document(String fileName, LoadOptions loadOptions) throws Exception
    {
        this(false);

        NodeUtils.requireNotEmpty(fileName, "fileName");

        // The name is kept exactly as given. The base URI is normalized, and loadDocument replaces
        // it when the load options carry a base URI with text.
        this.originalFileName = fileName;
        this.baseUri = PathUtil.normalizePath(fileName);

        IResourceLoadingCallback callback = loadOptions != null ? loadOptions.getResourceLoadingCallback() : null;
        // opening is true, so a non-blank name is opened as a file. A blank name falls through to
        // the callback or URL loading.
        InputSource stream = openSource(fileName, callback, true);

        if (stream == null)
        {
            // With no source the constructor returns early. The document keeps only what
            // this(false) set up, and no usage is counted.
            return;
        }

        try
        {
            loadFromStream(stream, loadOptions);
        }
        finally
        {
            if (stream != null)
                stream.close();
        }

        UsageTracker.getInstance().addCountAndReport(this.documentSize.getTier(), true);
    }

    private Document(InputSource stream) throws Exception
    {
        this(stream, null);
    }

    /**
     * Opens an existing document from a stream.
     *
     * @param stream The stream to load the document from.
     */
    public Document(InputStream stream) throws Exception
    {
        this(InputSource.fromStream(stream));
    }

    private Document(InputSource stream, LoadOptions loadOptions) throws Exception
    {
        this(false);

        if (stream == null)
            throw new NullPointerException("stream");

        loadFromStream(stream, loadOptions);

        UsageTracker.getInstance().addCountAndReport(this.documentSize.getTier(), true);
    }

    /**
     * Opens an existing document from a stream using the specified load options.
     *
     * @param stream The stream to load the document from.
     * @param loadOptions Allows you to specify additional options such as
     * the password for a document.
     */
    public Document(InputStream stream, LoadOptions loadOptions) throws Exception
    {
        this(InputSource.fromStream(stream), loadOptions);
    }

    /**
     * Gets or sets the name of a file that the document template is attached to.
     */
    public String getAttachedTemplate()
    {
        return this.getDisplaySettings().attachedTemplate;
    }

    public void setAttachedTemplate(String value)
    {
        NodeUtils.requireNonNull((Object) value, "value");
        this.getDisplaySettings().attachedTemplate = value;
    }

    /**
     * Gets or sets a value that indicates whether to automatically update the style sheet
     * every time the document is opened.
     */
    public boolean getAutomaticallyUpdateStyles()
    {
        return this.getDisplaySettings().automaticallyUpdateStyles;
    }

    public void setAutomaticallyUpdateStyles(boolean value)
    {
        this.getDisplaySettings().automaticallyUpdateStyles = value;
    }

    /**
     * Gets or sets a value indicating whether form fields are shaded on the screen.
     */
    public boolean getShadeFormData()
    {
        // The settings field stores the inverse of this property. The getter and setter both
        // negate, so true in the field means shading is off.
        return ! this.getDisplaySettings().doNotShadeFormData;
    }

    public void setShadeFormData(boolean value)
    {
        this.getDisplaySettings().doNotShadeFormData = ! value;
    }

    /**
     * Gets or sets a value indicating whether changes in the document are marked as revisions.
     */
    public boolean getTrackRevisions()
    {
        return this.getDisplaySettings().trackRevisions;
    }

    public void setTrackRevisions(boolean value)
    {
        this.getDisplaySettings().trackRevisions = value;
    }

    /**
     * Gets or sets a value indicating whether grammatical errors in the document are marked.
     */
    public boolean getShowGrammaticalErrors()
    {
        // The stored flag is inverted, the same as doNotShadeFormData.
        return ! this.getDisplaySettings().hideGrammar;
    }

    public void setShowGrammaticalErrors(boolean value)
    {
        this.getDisplaySettings().hideGrammar = ! value;
    }

    /**
     * Gets or sets a value indicating whether spelling errors in the document are marked.
     */
    public boolean getShowSpellingErrors()
    {
        // The stored flag is inverted, the same as doNotShadeFormData.
        return ! this.getDisplaySettings().hideSpelling;
    }

    public void setShowSpellingErrors(boolean value)
    {
        this.getDisplaySettings().hideSpelling = ! value;
    }

    /**
     * Gets or sets a value indicating whether spelling errors in the document are checked.
     */
    public boolean getSpellingChecked()
    {
        // Stored as an int. Any nonzero value reads as true, and the setter only ever writes 0 or
        // 1.
        return this.getDisplaySettings().spellingChecked != 0;
    }

    public void setSpellingChecked(boolean value)
    {
        this.getDisplaySettings().spellingChecked = value ? 1 : 0;
    }

    /**
     * Gets or sets a value indicating whether grammatical errors in the document are checked.
     */
    public boolean getGrammarChecked()
    {
        return this.getDisplaySettings().grammarChecked != 0;
    }

    public void setGrammarChecked(boolean value)
    {
        this.getDisplaySettings().grammarChecked = value ? 1 : 0;
    }

    /**
     * Gets the type of this node.
     */
    @Override
    public int getNodeType()
    {
        return NodeType.DOCUMENT;
    }

    /**
     * Gets the built-in document properties, such as Author or Title.
     */
    public BuiltInDocumentProperties getBuiltInDocumentProperties()
    {
        return builtInDocumentProperties;
    }

    public TaskPaneCollection getWebExtensionTaskPanes()
    {
        return taskPanes;
    }

    /**
     * Gets the custom document properties.
     */
    public CustomDocumentProperties getCustomDocumentProperties()
    {
        if (this.customDocumentProperties == null)
        {
            this.customDocumentProperties = new CustomDocumentProperties(this);
        }

        return this.customDocumentProperties;
    }

    /**
     * Returns a MailMerge object for the document.
     */
    public MailMerge getMailMerge()
    {
        if (mailMerge == null)
        {
            mailMerge = new MailMerge(this);
        }
        return mailMerge;
    }

    /**
     * Gets the type of protection for the document.
     */
    public int getProtectionType()
    {
        return this.getDisplaySettings().protection.getType();
    }

    /**
     * The collection of <see cref="Section"/> nodes in the document.
     */
    public SectionCollection getSections()
    {
        if (sections == null)
        {
            sections = new SectionCollection(this);
        }
        return sections;
    }

    /**
     * Returns the first section in the document.
     */
    public Section getFirstSection()
    {
        // Returns the first Section child, or null when there is none.
        return (Section)this.getChild(NodeType.SECTION, 0, false);
    }

    /**
     * Returns the last section in the document.
     */
    public Section getLastSection()
    {
        // Index -1 is passed to pick the last Section child.
        return (Section)this.getChild(NodeType.SECTION, -1, false);
    }

    /**
     * Gets an object that controls how the document content is displayed in the word processor.
     */
    public ViewOptions getViewOptions()
    {
        return this.getDisplaySettings().viewOptions;
    }

    /**
     * Gets the write protection settings of the document.
     */
    public WriteProtection getWriteProtection()
    {
        return this.getDisplaySettings().writeProtection;
    }

    /**
     * Gets an object that controls different compatibility options with previous versions of MS Word.
     */
    public CompatibilityOptions getCompatibilityOptions()
    {
        return this.getDisplaySettings().compatibilityOptions;
    }

    /**
     * Gets or sets an object that controls how mail merge works in the document.
     */
    public MailMergeSettings getMailMergeSettings()
    {
        return this.getDisplaySettings().mailMergeSettings;
    }

    public void setMailMergeSettings(MailMergeSettings value)
    {
        NodeUtils.requireNonNull(value, "value");
        this.getDisplaySettings().mailMergeSettings = value;
    }

    public HyphenationOptions getHyphenationOptions()
    {
        return this.getDisplaySettings().hyphenationOptions;
    }

    /**
     * Returns true if the document contains at least one tracked change (revision).
     */
    public boolean hasRevisions()
    {
        return (this.getRevisions().getCount() != 0);
    }

    /**
     * Returns true if the document contains VBA macros.
     */
    public boolean hasMacros()
    {
        // True only when a VbaProject object is set. Raw macro storage alone makes hasMacroData
        // true but leaves this false.
        return this.vbaProject != null;
    }

    /**
     * Gets the watermark object of this document.
     */
    public Watermark getWatermark()
    {
        if (watermark == null)
        {
            watermark = new Watermark(this, this);
        }
        return watermark;
    }

    final boolean hasMacroData()
    {
        // True when any of the raw macro stores has data, independent of the VbaProject object.
        return hasVbaProjectBytes() || hasMacroModules() || hasMacroReferences();
    }

    final boolean hasVbaProjectBytes()
    {
        return vbaProjectBytes != null && vbaProjectBytes.length > 0;
    }

    final boolean hasMacroModules()
    {
        return macroModules != null && macroModules.size() > 0;
    }

    final boolean hasMacroReferences()
    {
        return macroReferences != null && macroReferences.size() > 0;
    }

    /**
     * Returns the version count of this document.
     */
    public int getVersionsCount()
    {
        return this.getDisplaySettings().versionsCount;
    }

    /**
     * Gets or sets the interval between the tab stops for the whole document
     * (in points).
     */
    public double getDefaultTabStop()
    {
        // Stored in twentieths of a point. For example, 720 gives 36.0 points.
        int twips = this.getDisplaySettings().defaultTabStop;
        return twips / 20.0d;
    }

    public void setDefaultTabStop(double value)
    {
        // Negative values are rejected. Zero is accepted.
        if (value < 0)
            throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: value");

        this.getDisplaySettings().defaultTabStop = NodeUtils.toTwips(value);
    }

    /**
     * Gets the directly applied theme, creating the default one if there is none.
     */
    public Theme getTheme() throws Exception
    {
        // A copy of the default theme is assigned, so the shared default is never bound to, or
        // changed through, this document.
        if (theme == null)
        {
            assignTheme(Theme.getDefaultTheme().copy());
        }

        return theme;
    }

    @Override
    final Theme getThemeOrNull()
    {
        // Unlike getTheme, this never creates a theme and may return null.
        return theme;
    }

    /**
     * value must not be null, because setDocument is called on it.
     */
    final void assignTheme(Theme value)
    {
        theme = value;
        theme.setDocument(this);
    }

    /**
     * Gets document custom XML parts collection.
     */
    public CustomXmlPartCollection getCustomXmlParts()
    {
        return customXmlParts;
    }

    public void setCustomXmlParts(CustomXmlPartCollection value)
    {
        NodeUtils.requireNonNull(value, "customXmlParts");
        customXmlParts = value;
    }

    /**
     * Gets document custom parts.
     */
    public CustomPartCollection getPackageCustomParts()
    {
        return packageCustomParts;
    }

    public void setPackageCustomParts(CustomPartCollection value)
    {
        NodeUtils.requireNonNull(value, "packageCustomParts");
        packageCustomParts = value;
    }

    private BuiltInDocumentProperties builtInDocumentProperties = new BuiltInDocumentProperties();

    private CustomDocumentProperties customDocumentProperties;

    private Theme theme;

    private CustomXmlPartCollection customXmlParts = new CustomXmlPartCollection();

    private CustomPartCollection packageCustomParts = new CustomPartCollection();

    private DigitalSignatureCollection digitalSignatures = new DigitalSignatureCollection();

    private byte[] rawBytes;

    private ByteBuffer2 memoryStream;

    private byte[] auxBytes;

    // VBA macros storage.
    private byte[] vbaProjectBytes;

    private ArrayList<AutoNumHelper> macroModules;

    private ArrayList<KeymapSpec> macroReferences;

    private int macroFlags;

    private VbaProject vbaProject;

    /**
     * The original filename of the loaded document.
     */
    private String originalFileName;

    /**
     * The last filename the document is saved to.
     */
    private String savedFileName;

    /**
     * Keeps the original load format.
     */
    private int originalLoadFormat;

    /**
     * The base URI used to resolve relative URI links in the document. This can be null.
     */
    private String baseUri;

    private Placeholder loadContext;

    /**
     * Keeps cached options affecting layout calculations.
     */
    private DocumentLayoutSettings layoutCollector = new DocumentLayoutSettings();

    private LayoutOptions layoutOptions = new LayoutOptions();

    /**
     * Contains all child sections of the document.
     */
    private SectionCollection sections;

    /**
     * The backing store for MailMerge property.
     */
    private MailMerge mailMerge;

    private DocumentPageLayout pageLayout;

    private Map<ShapeBase, ParseContext> shapeLayoutMap;

    private EndMarkerMap<Object> cacheStore;

    private FootnoteOptions footnoteOptions;

    private EndnoteOptions endnoteOptions;

    private RevisionCollection revisions;

    private HashMap<FieldStart, FieldResult> fieldEntries;

    /**
     * Source of ids handed out by nextIdValue.
     */
    private int nextId = 256000000;

    private FieldOptions fieldOptions2;

    private RoutingSlip routingSlip;

    private DocumentCompliance complianceInfo;

    /**
     * Indicates that changes in the document are recorded as tracked changes.
     */
    private boolean trackingRevisions;

    /**
     * Zero unless revision tracking is suspended.
     */
    private int revisionSuspendDepth;

    /**
     * Author name and date used when creating revisions.
     */
    private CommentAuthor revisionAuthorInfo;

    private DateValue lastSavedTime = DateValue.MIN_VALUE;

    private FontSettings fontSettings;

    private FontResolver renderContext;

    private int revisionsView = 0;

    private TaskPaneCollection taskPanes = new TaskPaneCollection();

    private Watermark watermark;

    private SubDocumentExtractor pageExtractor;

    private Stopwatch documentSize;

    final byte[] getRawBytes()
    {
        return rawBytes;
    }

    final void setRawBytes(byte[] value)
    {
        rawBytes = value;
    }

    final ByteBuffer2 getMemoryStream()
    {
        return memoryStream;
    }

    final void setMemoryStream(ByteBuffer2 value)
    {
        memoryStream = value;
    }

    final byte[] getAuxBytes()
    {
        return auxBytes;
    }

    final void setAuxBytes(byte[] value)
    {
        auxBytes = value;
    }

    final byte[] getVbaProjectBytes()
    {
        return vbaProjectBytes;
    }

    final void setVbaProjectBytes(byte[] value)
    {
        vbaProjectBytes = value;
    }

    final ArrayList<AutoNumHelper> getMacroModules()
    {
        return macroModules;
    }

    final void setMacroModules(ArrayList<AutoNumHelper> value)
    {
        macroModules = value;
    }

    final ArrayList<KeymapSpec> getMacroReferences()
    {
        return macroReferences;
    }

    final void setMacroReferences(ArrayList<KeymapSpec> value)
    {
        macroReferences = value;
    }

    final int getMacroFlags()
    {
        return macroFlags;
    }

    final void setMacroFlags(int value)
    {
        macroFlags = value;
    }

    /**
     * The variable collection of the document.
     */
    @Override
    public VariableCollection getVariables()
    {
        return super.getVariables();
    }

    /**
     * Returns a GlossaryDocument object that represents the document template containing
     * building block entries attached to the parent document.
     */
    private GlossaryDocument glossaryDocument;

    public GlossaryDocument getGlossaryDocument()
    {
        return glossaryDocument;
    }

    public void setGlossaryDocument(GlossaryDocument value)
    {
        // value must not be null, because attachTo is called on it.
        this.glossaryDocument = value;
        this.glossaryDocument.attachTo(this);
    }

    /**
     * The base URI used to resolve relative URI links in the document. This can be null.
     */
    final String getBaseUri()
    {
        return baseUri;
    }

    final void setBaseUri(String value)
    {
        baseUri = value;
    }

    /**
     * Gets the original filename this document was loaded from.
     */
    public String getOriginalFileName()
    {
        return originalFileName;
    }

    final String getSavedFileName()
    {
        return savedFileName;
    }

    public int getOriginalLoadFormat()
    {
        return originalLoadFormat;
    }

    /**
     * Indicates the PDF standard the document content complies with.
     */
    public int getCompliance()
    {
        if (this.complianceInfo == null)
            return 0;

        // Values 0, 1 and 2 pass through. Any other stored value, or no compliance info at all,
        // reports 0.
        switch (this.complianceInfo.getCompliance())
        {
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
     * Document digital signatures collection.
     */
    public DigitalSignatureCollection getDigitalSignatures()
    {
        return digitalSignatures;
    }

    /**
     * Get font settings associated with document.
     */
    public FontSettings getFontSettings()
    {
        return fontSettings;
    }

    public void setFontSettings(FontSettings value)
    {
        fontSettings = value;
    }

    final FontSettings getFontSettingsOrDefault()
    {
        // Falls back to the shared default instance when none is set. The field itself stays null.
        return (fontSettings != null) ? fontSettings : FontSettings.getDefaultInstance();
    }

    @Override
    final FontResolver getCustomProperties()
    {
        if (renderContext == null)
        {
            renderContext = new FontResolver(this);
        }

        return renderContext;
    }

    private Attachment compatState;

    final Attachment getCompatStateValue()
    {
        return compatState;
    }

    final void setCompatState(Attachment value)
    {
        compatState = value;
    }

    final RoutingSlip getRoutingSlip()
    {
        return routingSlip;
    }

    final void setRoutingSlip(RoutingSlip value)
    {
        routingSlip = value;
    }

    /**
     * Returns the next id and advances the counter.
     */
    final int nextIdValue()
    {
        // Post-increment, so the first call returns 256000000 and the next 256000001.
        return nextId++;
    }

    /**
     * Creates a duplicate of this node.
     *
     * @return Returns a new node that is a copy of this node.
     */
    @Override
    final Node deepCloneWith(boolean isCloneChildren, NodePairListener nodePairListener) {
        // The base clone copies the node tree. Everything below fixes up state that must not be
        // shared with the source document.
        Document destDoc = (Document) super.deepCloneWith(isCloneChildren, nodePairListener);
        destDoc.builtInDocumentProperties = (BuiltInDocumentProperties) builtInDocumentProperties.deepClone();

        // This creates the source's custom properties if needed, so the clone always gets its own
        // copy, rebound to the clone.
        destDoc.customDocumentProperties = (CustomDocumentProperties) getCustomDocumentProperties().deepClone();
        destDoc.customDocumentProperties.setDocument(destDoc);

        // The glossary document is not a child node, so it is cloned separately.
        if (glossaryDocument != null)
            destDoc.setGlossaryDocument((GlossaryDocument) glossaryDocument.deepCloneWith(true, nodePairListener));

        if (theme != null)
            destDoc.assignTheme(theme.copy());

        if (complianceInfo != null)
            destDoc.complianceInfo = complianceInfo.copy();

        destDoc.customXmlParts = customXmlParts.deepClone();
        destDoc.packageCustomParts = packageCustomParts.deepClone();

        if (this.vbaProject != null)
            destDoc.vbaProject = this.vbaProject.deepClone();

        destDoc.layoutOptions = layoutOptions.copy();
        destDoc.layoutCollector = layoutCollector.copy();

        // Lazily built, document-bound caches are cleared so the clone rebuilds them against
        // itself instead of reusing the source's.
        destDoc.sections = null;
        destDoc.mailMerge = null;
        destDoc.pageLayout = null;
        destDoc.shapeLayoutMap = null;
        destDoc.footnoteOptions = null;
        destDoc.endnoteOptions = null;
        destDoc.revisions = null;
        destDoc.pageExtractor = null;
        destDoc.renderContext = null;
        destDoc.fieldEntries = null;
        destDoc.watermark = null;
        destDoc.fieldOptions2 = null;

        if (revisionAuthorInfo != null)
        {
            // A new author object is built so the clone does not share the source's instance.
            destDoc.revisionAuthorInfo = new CommentAuthor(revisionAuthorInfo.getAuthor(), revisionAuthorInfo.getSettings());
        }

        // Custom XML mappings of the cloned tags are reset.
        destDoc.resetMappings();
        // Tracking settings are copied so changes on the clone do not reach the source.
        destDoc.getDisplaySettings().rsidSet = getDisplaySettings().rsidSet.copy();
        return destDoc;
    }

    public Document deepClone() {
        // true clones all child nodes as well.
        return (Document) deepClone(true);
    }

    private void resetMappings() {
        NodeCollection structuredTagColl = getChildNodes(NodeType.STRUCTURED_DOCUMENT_TAG, true);
        for (Object aStructuredTagObject : structuredTagColl) {
            StructuredDocumentTag sdt = (StructuredDocumentTag) aStructuredTagObject;
            sdt.getXmlMapping().resolvePart();
        }
    }

    @Override
    public boolean accept(DocumentVisitor visitor) throws Exception {
        return this.acceptCore(visitor);
    }

    /**
     * Called when the visitor visits this document instance.
     */
    @Override
    final int visitStart(DocumentVisitor visitor) throws Exception {
        return visitor.visitDocumentStart(this);
    }

    /**
     * Called when the visitor pops back to this document from visiting the document children.
     */
    @Override
    final int visitEnd(DocumentVisitor visitor) throws Exception {
        return visitor.visitDocumentEnd(this);
    }

    /**
     * Appends content of another document to the end of the current document.
     *
     * @param srcDoc         The document to append.
     * @param importFormatMode Specifies whether source document styles should override
     *                       destination document styles.
     */
    public void appendDocument(Document srcDoc, int importFormatMode) throws Exception {
        appendDocument(srcDoc, importFormatMode, null);
    }

    /**
     * Appends content of another document to the end of the current document.
     *
     * @param srcDoc               The document to append.
     * @param importFormatMode       Specifies whether source document styles should override
     *                             destination document styles.
     * @param importFormatOptions Additional import options.
     */
    public void appendDocument(Document srcDoc, int importFormatMode, ImportFormatOptions importFormatOptions) throws Exception {
        // Nested TOC fields are updated after the import so they reflect the appended content.
        NodeImporter importer = new NodeImporter(srcDoc, this, importFormatMode, importFormatOptions);
        importer.importChildren(srcDoc, this);
        FieldToc.updateNestedTocs(this);
    }

    /**
     * Saves the document to the specified file.
     */
    public SaveOutputParameters save(String fileName) throws Exception {
        return this.save(fileName, null);
    }

    /**
     * Saves the document to the file in the specified format.
     */
    public SaveOutputParameters save(String fileName, int saveFormat) throws Exception {
        return this.save(fileName, SaveOptions.createSaveOptions(saveFormat));
    }

    /**
     * Saves the document to the specified file with the specified save options.
     */
    public SaveOutputParameters save(String fileName, SaveOptions saveOptions) throws Exception {
        // The file name is checked here only when options are given. With null options, an empty
        // name is rejected inside saveInternal.
        if (saveOptions != null && !saveOptions.isStreamSave())
            NodeUtils.requireNotEmpty(fileName, "fileName");

        return saveInternal(null, fileName, saveOptions);
    }

    private SaveOutputParameters saveInternal(InputSource b, String s, SaveOptions options) throws Exception {

        if (options == null) {
            // With no options, the format is derived from the file name. With neither options nor
            // a name, DOC options are used.
            options = s == null ? new DocSaveOptions() : SaveOptions.createSaveOptions(s);
        }

        DocumentShapeState yqp = new DocumentShapeState(this, b, s, options);

        DocumentSaveVisitor saver = null;
        // The save visitor runs before writing and is finished only after writing succeeds. An
        // exception from saveDocument skips finishProcessing.
        if (options.supportsTextFlow()) {
            saver = new DocumentSaveVisitor();
            saver.processDocument(yqp);
            yqp.setMathMap(saver.getShapeToOfficeMath());
        }

        SaveOutputParameters output;
        if (options.isStreamSave()) {
            output = saveDocument(yqp);
        } else {
            if (b == null && !StringUtil2.isNotEmpty(s))
                throw new IllegalArgumentException("The arguments Stream and fileName cannot be null or empty string.");

            if (b == null) {
                String folder = PathUtil.normalizePath(s);

                // A missing target file is created at the normalized path before anything is
                // written.
                if (StringUtil2.isNotEmpty(folder) && !FileCheck.exists(folder)) {
                    FileCheck.createFile(folder);
                }

                // With a page-saving callback no file stream is opened here, and output goes
                // through the callback.
                if (DocumentUtil.getPageSavingCallback(options) != null) {
                    output = saveDocument(yqp);
                } else {
                    FileDictionarySource printStream = com.drarorel.tika.asp.words.internal.NodeUtils.createFile(s);
                    try {
                        yqp.context = printStream;
                        output = saveDocument(yqp);
                    }
                    finally {
                        // The file stream is closed even when writing fails.
                        printStream.close();
                    }
                }
            } else {
                output = saveDocument(yqp);
            }
        }


        if (saver != null) {
            saver.finishProcessing();
        }

        return output;
    }

    /**
     * A callback in the load options wins and is installed on the document. Otherwise the
     * document's callback is copied into the options. Either way the caller's LoadOptions object
     * may be modified.
     */
    private void applyWarningCallback(LoadOptions loadOptions) {
        if (loadOptions == null)
            return;

        if (loadOptions.getWarningCallback() != null) {
            this.setWarningCallback(loadOptions.getWarningCallback());
        } else {
            if (this.getWarningCallback() != null)
                loadOptions.setWarningCallback(this.getWarningCallback());
        }
    }

    /**
     * Saves the document into the stream in the specified format.
     *
     * @param stream The stream where the document is saved to.
     * @param saveFormat The format in which the document is saved.
     */
    public SaveOutputParameters save(OutputStream stream, int saveFormat) throws Exception {
        // The whole document is saved into memory first and then copied. The target stream
        // receives nothing if saving throws.
        ByteBuffer2 tempStream = new ByteBuffer2();
        SaveOutputParameters output = saveToStreamWithFormat(tempStream, saveFormat);
        // The buffer is rewound so the copy starts at its first byte.
        tempStream.setPosition(0L);
        StreamUtil.copy(tempStream, stream);
        return output;
    }

    private SaveOutputParameters saveToStreamWithFormat(InputSource b, int saveFormat) throws Exception {
        return saveToStream(b, SaveOptions.createSaveOptions(saveFormat));
    }

    /**
     * Saves the document into the stream with the specified save options.
     *
     * @param stream The stream where the document is saved to.
     * @param saveOptions Specifies the options which control the save operation.
     */
    public SaveOutputParameters save(OutputStream stream, SaveOptions saveOptions) throws Exception
    {
        ByteBuffer2 tempStream = new ByteBuffer2();
        SaveOutputParameters output = saveToStream(tempStream, saveOptions);
        tempStream.setPosition(0L);
        StreamUtil.copy(tempStream, stream);
        return output;
    }

    private SaveOutputParameters saveToStream(InputSource b, SaveOptions options) throws Exception {
        // A null stream is accepted only for options that report a stream save.
        if (!options.isStreamSave() && b == null) {
            throw new NullPointerException("stream");
        }
        return saveInternal(b, null, options);
    }

    /**
     * Ensures that the document has a minimal set of styles and at least one
     * complete section.
     */
    public void ensureMinimum() throws Exception {
        getStyles().ensureMinimum();
        Section firstSection = getFirstSection();
        // A document with no sections gets a new one appended before it is completed.
        firstSection = firstSection != null ? firstSection : (Section) appendChild(new Section(this));
        firstSection.ensureMinimum();
    }

    /**
     * Accepts all revisions in the document.
     */
    public void acceptAllRevisions() throws Exception {
        this.getRevisions().acceptAll();
    }

    /**
     * Enables write protection for the document.
     *
     * @param type Protection type.
     */
    public void protect(int type) {
        getDisplaySettings().protection.setProtection(type);
        // Only form-field protection can remove header and footer data, and only for
        // single-section documents.
        removeHeaderFootersIfNeeded(type);
        syncTrackRevisionsWithProtection();
    }

    public void protect(int type, String password) {
        getDisplaySettings().protection.protect(type, password);
        removeHeaderFootersIfNeeded(type);
        syncTrackRevisionsWithProtection();
    }

    public void unprotect() {
        ProtectionSettings protection = this.getDisplaySettings().protection;
        // Protection is cleared and tracking is resynced, which never turns tracking off.
        protection.clearProtection(-1);
        syncTrackRevisionsWithProtection();
    }

    public boolean unprotect(String password) {
        boolean result;
        // Protection is removed only when the password validates. The result tells the caller
        // whether it did.
        if (result = this.getDisplaySettings().protection.validatePassword(password))
            unprotect();

        return result;
    }

    private void syncTrackRevisionsWithProtection() {
        // This can only turn tracking on, never off. When tracking is already on it stays on, even
        // after unprotect(). Otherwise it becomes true only for ALLOW_ONLY_REVISIONS.
        if (!getTrackRevisions())
            setTrackRevisions(getProtectionType() == ProtectionType.ALLOW_ONLY_REVISIONS);
    }

    /**
     * Calculates the word count statistics for the document and stores them in the built-in document properties.
     */
    public void updateWordCount() throws Exception {
        this.updateWordCount(false);
    }

    /**
     * Calculates statistics for the document and stores them in the built-in document properties.
     *
     * @param updateLinesCount If true, the document layout is built and the number of lines is updated too.
     */
    public void updateWordCount(boolean updateLinesCount) throws Exception
    {
        // Word and character statistics are always recomputed. Line counting is the expensive
        // optional part.
        this.accept(new WordCounter());

        if (updateLinesCount)
        {
            // Compat mode is switched on and any cached layout dropped, so the layout built by the
            // throwaway save uses compat mode.
            layoutCollector.setCompatMode(true);
            pageLayout = null;
            // The save goes to a discarded in-memory buffer. It is used only for its side effect
            // of building the page layout.
            this.saveToStream(new ByteBuffer2(), new PdfSaveOptions());
            this.getBuiltInDocumentProperties().setLines(getPageLayout(true).getLineCount());
            // Compat mode is switched off and the layout dropped again, so later layouts are not
            // built with the counting settings. If the save above throws, these lines are skipped.
            layoutCollector.setCompatMode(false);
            pageLayout = null;
        }
    }

    /**
     * Updates the column layout of all tables in the document that are not nested.
     */
    public void updateTableLayout()
    {
        // Only tables that are not nested get their column layout computed. The layout is then
        // marked dirty.
        NodeCollection tables = new NodeCollection(this, NodeType.TABLE, true);

        for (Table table : (Iterable<Table>)tables)
        {
            if (!table.isNestedTable())
                table.computeColumnLayout();
        }

        layoutCollector.markDirty(true);
    }

    /**
     * Updates list labels for paragraphs that have list formatting applied.
     */
    public void updateListLabels() throws Exception {
        ListFieldVisitor.apply(this);
    }

    /**
     * Removes all VBA macros from the document.
     */
    public void removeMacros() {
        // Every macro store is cleared, so both hasMacros and hasMacroData return false
        // afterwards.
        vbaProjectBytes = null;
        macroModules = null;
        macroReferences = null;
        vbaProject = null;
        macroFlags = 0;
    }

    /**
     * Updates the fields in the whole document.
     */
    public void updateFields() throws Exception {
        DocumentScope scope = new DocumentScope(this);
        try {
            // The update scope is disposed even when updating fields throws.
            getRange().updateFields();
        }
        finally {
            scope.dispose();
        }
    }

    /**
     * Unlinks the fields in the whole document.
     */
    public void unlinkFields() throws Exception {
        DocumentScope scope = new DocumentScope(this);
        try {
            getRange().unlinkFields();
        }
        finally {
            scope.dispose();
        }
    }

    /**
     * Normalizes the field types in the whole document.
     */
    public void normalizeFieldTypes()
    {
        getRange().normalizeFieldTypes();
    }

    /**
     * Joins any runs of text found in the document if they have the same formatting.
     * Returns the number of joins performed.
     */
    public int joinRunsWithSameFormatting() throws Exception
    {
        Iterable paragraphs = (Iterable)this.getChildNodes(NodeType.PARAGRAPH, true);

        StringBuilder logBuilder = new StringBuilder(1024);
        int joinCount = 0;
        for (Paragraph para : (Iterable<Paragraph>)paragraphs)
        {
            joinCount += joinRuns(para, logBuilder);
        }

        return joinCount;
    }

    /**
     * Joins each run of the paragraph into the run before it when both have the same run
     * properties; textBuffer collects the text of a joined group. Returns the number of joins.
     */
    private static int joinRuns(Paragraph paragraph, StringBuilder textBuffer) throws Exception
    {
        int joins = 0;
        Node node = paragraph.getFirstChild();
        while (node != null)
        {
            if (node.getNodeType() != NodeType.RUN)
            {
                node = node.getNextSibling();
                continue;
            }

            Run first = (Run) node;
            textBuffer.setLength(0);
            textBuffer.append(first.getText());
            Node next = first.getNextSibling();
            while (next != null && next.getNodeType() == NodeType.RUN
                    && first.getRunProperties().equals(((Run) next).getRunProperties()))
            {
                textBuffer.append(((Run) next).getText());
                Node following = next.getNextSibling();
                next.remove();
                joins++;
                next = following;
            }
            if (textBuffer.length() != first.getText().length())
                first.setText(textBuffer.toString());
            node = next;
        }
        return joins;
    }

    /**
     * Applies table style formatting as direct formatting to all tables in the document.
     */
    public void expandTableStylesToDirectFormatting() throws Exception
    {
        TableStyleVisitor styleHelper = new TableStyleVisitor();

        NodeCollection tables = this.getChildNodes(NodeType.TABLE, true);
        for (Table table : (Iterable<Table>)tables)
        {
            styleHelper.applyTo(table);
        }
    }

    /**
     * Cleans up the document with default options.
     */
    public void cleanup() throws Exception {
        cleanup(new CleanupOptions());
    }

    /**
     * Cleans up the document and its glossary document, if any, with the specified options.
     */
    public void cleanup(CleanupOptions options) throws Exception
    {
        // The glossary document, when present, is cleaned with the same options.
        StyleListCleaner.cleanup(this, options);
        if (this.getGlossaryDocument() != null)
            StyleListCleaner.cleanup(this.getGlossaryDocument(), options);
    }


    /**
     * Removes all references to external XML schemas from the document.
     */
    public void removeExternalSchemaReferences()
    {
        getDisplaySettings().schemaCollection.clear();
    }

    /**
     * Each start replaces the author info. Stopping keeps it, so the last author stays available.
     */
    private void startTracking(String revisionAuthor, DateValue vBaseDate) {
        trackingRevisions = true;
        revisionAuthorInfo = new CommentAuthor(revisionAuthor, vBaseDate);
    }

    /**
     * Starts tracking document changes from now.
     * All further changes will be recorded as document revisions.
     *
     * @param author Author name of the revisions.
     */
    public void startTrackRevisions(String author, Date dateTime) {
        startTracking(author, DateValue.fromDate(dateTime));
    }

    public void startTrackRevisions(String author) {
        startTracking(author, DateValue.now());
    }

    /**
     * Stops recording document changes.
     */
    public void stopTrackRevisions() {
        trackingRevisions = false;
    }

    private void compareWith(Document document, String revisionAuthor, DateValue dateTime) throws Exception {
        compareWithOptions(document, revisionAuthor, dateTime, new CompareOptions());
    }

    public void compare(Document document, String author, Date dateTime) throws Exception {
        compareWith(document, author, DateValue.fromDate(dateTime));
    }

    private void compareWithOptions(Document document, String author, DateValue dateTime, CompareOptions options)
            throws Exception {
        // The author must be non-empty. It is stored before the comparison and remains set
        // afterwards.
        NodeUtils.requireNotEmpty(author, "author");

        revisionAuthorInfo = new CommentAuthor(author, dateTime);
        DocumentComparer.compare(this, document, options);
    }

    public void compare(Document document, String author, Date dateTime, CompareOptions options) throws Exception {
        compareWithOptions(document, author, DateValue.fromDate(dateTime), options);
    }

    /**
     * Copies styles from the specified template to this document.
     */
    public void copyStylesFromTemplate(String template) throws Exception
    {
        InputSource templateStream = FontUtil.loadUrlResource(template);
        try
        {
            // The template is loaded as a URL resource and does not count usage.
            copyStylesFromTemplate(new Document(templateStream, null, false));
        }
        finally
        {
            if (templateStream != null)
                templateStream.close();
        }
    }

    /**
     * Copies styles from the specified template document to this document.
     */
    public void copyStylesFromTemplate(Document template)
    {
        this.getStyles().copyFrom(template.getStyles());
    }

    final CommentAuthor getRevisionAuthorInfo()
    {
        return revisionAuthorInfo;
    }

    /**
     * Resolves the given URI against the base URI of the document.
     */
    final String resolveUri(String uri) throws Exception
    {
        // A null base URI is treated as empty, so the uri is combined with nothing before
        // conversion.
        String baseUri = this.baseUri != null ? this.baseUri : "";
        String combinedUri = PathUtil.combinePath(baseUri, uri);
        return PathUtil.toUri(combinedUri);
    }

    // Only Sections can be added to Document
    @Override
    final boolean isValidChild(Node child)
    {
        // Only Section nodes may be direct children of the document.
        return (child.getNodeType() == NodeType.SECTION);
    }

    final void loadFromStream(InputSource stream, LoadOptions loadOptions) throws Exception
    {
        // A zero or negative length loads the built-in blank template instead. Empty input
        // therefore yields a blank document, not an error.
        if (stream.length() <= 0)
        {
            loadBlankTemplate();
            return;
        }

        if (loadOptions == null)
            loadOptions = new LoadOptions();

        if (loadOptions.getWarningCallback() != null)
            this.setWarningCallback(loadOptions.getWarningCallback());

        // An explicitly requested format is tried first. If that load throws, any exception at all
        // switches to format detection, so the caller's format choice is only a first attempt. If
        // the detected load also fails, its exception is the one that propagates and the first is
        // lost.
        if (loadOptions.getLoadFormat() != LoadFormat.AUTO)
        {
            long oldPos = stream.position();
            try
            {
                this.loadDocument(stream, loadOptions);
                return;
            }
            catch (Exception e)
            {
                // Loading with the requested format failed, so retry with format detection.
                loadOptions = loadOptions.copy();
                loadOptions.setLoadFormat(LoadFormat.AUTO);
                // The stream is rewound to where the failed attempt started, because that attempt
                // may have consumed part of it.
                stream.setPosition(oldPos);
            }
        }

        this.loadDocument(stream, loadOptions);
    }

    private void loadDocument(InputSource b, LoadOptions loadOptions) throws Exception
    {
        try
        {
            // A stream left positioned at its end, for example one just written by the caller, is
            // read from the start. Any other position is used as is, so a stream can hold the
            // document after a prefix.
            if (b.position() == b.length())
                b.setPosition(0L);

            applyWarningCallback(loadOptions);
            loadContext = loadOptions.getLoadContext();
            setResourceLoadingCallback(loadOptions.getResourceLoadingCallback());
            setFontSettings(loadOptions.getFontSettings());

            if (StringUtil2.isNotEmpty(loadOptions.getBaseUri()))
                this.baseUri = loadOptions.getBaseUri();

            FileFormatInfo fileFormatInfo = null;

            this.originalLoadFormat = loadOptions.getLoadFormat();
            if (this.originalLoadFormat == LoadFormat.AUTO)
            {
                FileFormatDetector detector = new FileFormatDetector();

                fileFormatInfo = detector.detect(b, loadOptions.getEncodingHolder());
                this.originalLoadFormat = fileFormatInfo.getLoadFormat();
            }

            // The position before reading and the position after decrypting are recorded. Usage
            // tracking later reads its tier from this object.
            this.documentSize = new Stopwatch(b.position());

            Encryptable decryptor = DocumentUtil.createEncryptable(b, loadOptions, this.originalLoadFormat, fileFormatInfo, this);

            // For encrypted input the whole load reruns on the decrypted stream, including format
            // detection. The outer call then returns, so the fixup and field update below run only
            // once, inside the inner call.
            if (decryptor.isEncrypted())
            {
                // Load the decrypted data instead.
                loadDocument(decryptor.getDataStream(), loadOptions);
                return;
            }

            decryptor.decrypt();

            this.documentSize.recordElapsed(b.position());

            DocumentFixupVisitor fixupVisitor = new DocumentFixupVisitor();
            fixupVisitor.processDocument(this, loadOptions);

            if (loadOptions.getUpdateDirtyFields())
                FieldUpdater.updateNodeKeepingFields(this);
        }
        catch (Exception ex)
        {
            // Every failure during loading leaves through the format wrapper, so callers never see
            // the raw exception type.
            throw FileFormatUtil.wrapFormatException(ex);
        }
    }

    final Placeholder getLoadContext()
    {
        return loadContext;
    }

    static InputSource openSource(String fileName, IResourceLoadingCallback callback) throws Exception {
        return openSource(fileName, callback, true);
    }

    /**
     * With opening set and a non-blank name, the file is opened directly. Otherwise the resource
     * callback decides, and without a callback the name is loaded as a URL. A null result means
     * nothing was loaded.
     */
    static InputSource openSource(String src, IResourceLoadingCallback callback, boolean opening) throws Exception
    {
        InputSource answer = null;
        if (opening && !MessageFormatter.isBlank(src))
        {
            answer = NodeUtils.openFileStream(src);
        }
        else if (callback != null)
        {
            ResourceLoadingArgs args = new ResourceLoadingArgs("", src, ResourceType.DOCUMENT);
            switch (callback.resourceLoading(args))
            {
                case ResourceLoadingAction.DEFAULT:
                    answer = FontUtil.loadUrlResource(src);
                    break;
                // User-provided data is used only when it is non-empty. Empty data yields null.
                case ResourceLoadingAction.USER_PROVIDED:
                    if (!args.isDataEmpty())
                        answer = new ByteBuffer2(args.getData());
                    break;
                // Any other action, such as skipping, returns null.
                default:
                    break;
            }
        }
        else
        {
            answer = FontUtil.loadUrlResource(src);
        }
        return answer;
    }

    /**
     * The embedded template is always loaded as DOC, skipping format detection.
     */
    private void loadBlankTemplate() throws Exception
    {
        this.hasChildNodes();
        final String BlankTemplateFile = "Aspose.Words.Resources.Blank.doc";

        InputSource stream = FontUtil.loadResource(BlankTemplateFile, Document.class);

        try
        {
            LoadOptions loadOptions = new LoadOptions();
            loadOptions.setLoadFormat(LoadFormat.DOC);
            loadFromStream(stream, loadOptions);
        }
        finally
        {
            if (stream != null)
                stream.close();
        }

        // Properties inherited from the template are reset, so a new document starts with no
        // author, company or dates and with revision number 1.
        this.getBuiltInDocumentProperties().setAuthor("");
        this.getBuiltInDocumentProperties().setCompany("");
        this.getBuiltInDocumentProperties().setCreateTimeValue(DateValue.MIN_VALUE);
        this.getBuiltInDocumentProperties().setLastSavedBy("");
        this.getBuiltInDocumentProperties().setLastSavedTimeValue(DateValue.MIN_VALUE);
        this.getBuiltInDocumentProperties().setNameOfApplication("Aspose.Words");
        this.getBuiltInDocumentProperties().setRevisionNumber(1);

        // Styles, UI compatibility and font embedding are reset to defaults after the template
        // load.
        this.getStyles().clearTableAttributes();
        this.getDisplaySettings().compatibilityOptions.setUICompat97To2003(false);
        this.getFontInfos().setEmbedSystemFonts(false);
        this.getDisplaySettings().embedTrueTypeFonts = false;
    }

    private SaveOutputParameters saveDocument(DocumentShapeState yqp) throws Exception
    {
        SaveOptions saveOptions = yqp.saveOptions;
        IPageSavingCallback pageCallback = DocumentUtil.getPageSavingCallback(saveOptions);

        if (yqp.context == null)
            saveOptions.isStreamSave();

        // Null for stream saves, so this records only the last file name saved to.
        this.savedFileName = yqp.fileName;

        // Both timestamps are stored in UTC.
        if (saveOptions.getUpdateLastSavedTimeProperty())
            getBuiltInDocumentProperties().setLastSavedTimeValue(DateTimeHelper.toUniversalTime(DateTimeHelper.now()));

        if (saveOptions.getUpdateLastPrintedProperty())
            this.getBuiltInDocumentProperties().setLastPrintedValue(DateTimeHelper.toUniversalTime(DateTimeHelper.now()));

        // Called only for its side effect of creating a theme when there is none.
        if (saveOptions.isPreserveBlankPages())
        {
            // This may add a theme to the document if there isn't one.
            this.getTheme();
        }

        this.layoutCollector.applySaveOptions(this, saveOptions);

        // Fields are updated here only when the save visitor did not process the document.
        if ((!saveOptions.supportsTextFlow()) && (saveOptions.getUpdateFields()))
            this.updateAllFields();

        SaveOptionsWriter formatSaver = DocumentUtil.createWriter(saveOptions.getSaveFormat());
        SaveOptionsWriter decorator = new TimedSaver(formatSaver);
        if (pageCallback != null)
        {
            // The callback path returns early, so the layout export below never happens with page
            // callbacks.
            return DocumentUtil.saveWithCallback(pageCallback, yqp, decorator);
        }

        SaveOutputParameters output = decorator.save(yqp);
        FixedPageSaveOptions fixedPageSaveOptions;
        // Layout is exported only when a layout was already built and the options are fixed-page
        // options. This method never builds one for export.
        if ((this.pageLayout != null)
                && (fixedPageSaveOptions = NodeUtils.asType(saveOptions, FixedPageSaveOptions.class)) != null)
        {
            new LayoutWriter(this.pageLayout.getLayoutStream()).write(fixedPageSaveOptions.layoutExportStreamInternal());
        }

        return output;
    }

    private void updateAllFields() throws Exception
    {
        final DocumentScope usr = new DocumentScope(this);
        try
        {
            FieldUpdater.updateNodePreservingFields(this);
        }
        finally
        {
            usr.dispose();
        }
    }

    @Override
    final void prepareForSave()
    {
        // This is a depth counter, not a flag, so nested prepare and cleanup calls are allowed.
        // Every prepareForSave must be matched by one cleanupAfterSave, or isSaveReady stays
        // false.
        ++this.revisionSuspendDepth;
    }

    @Override
    final void cleanupAfterSave()
    {
        --this.revisionSuspendDepth;
    }

    /**
     * A default template in the save options takes precedence over the attached template.
     */
    final void updateStylesFromTemplate(SaveOptions saveOptions) throws Exception
    {
        String attachedTemplate;
        if (StringUtil2.isNotEmpty(saveOptions.getDefaultTemplate()))
            attachedTemplate = saveOptions.getDefaultTemplate();
        else
            attachedTemplate = getDisplaySettings().attachedTemplate;

        // An empty path only reports a warning and leaves styles unchanged.
        if (!StringUtil2.isNotEmpty(attachedTemplate))
        {
            com.drarorel.tika.asp.words.NodeUtils.reportWarning(this.getWarningCallback(), 1, 17,
                    "Attached template path is empty, styles were not updated.");
            return;
        }

        Document templateDoc = null;
        try
        {
            InputSource stream = Document.openSource(
                    attachedTemplate,
                    this.getResourceLoadingCallback(),
                    true);
            try
            {
                // Template loads do not count usage.
                templateDoc = new Document(stream, null, false);
            }
            finally
            {
                if (stream != null)
                    stream.close();
            }
        }
        catch (Exception ex)
        {
            // If the template cannot be loaded, the styles are left untouched.
            com.drarorel.tika.asp.words.NodeUtils.warning(this.getWarningCallback(), 1, 17,
                    "Attached template could not be loaded at {0}.", new Object[]{attachedTemplate});
        }

        if (templateDoc != null)
            this.getStyles().mergeFrom(templateDoc);
    }

    @Override
    final boolean isSaveReady()
    {
        // True only while tracking is on and no save is in progress.
        return ((this.revisionSuspendDepth == 0) && this.trackingRevisions);
    }

    final DocumentCompliance getComplianceInfo()
    {
        return complianceInfo;
    }

    final void setComplianceInfo(DocumentCompliance value)
    {
        complianceInfo = value;
    }

    private void clearSectionCaches()
    {
        for (Section sect : (Iterable<Section>)this.getSections())
        {
            sect.getSectionProperties().clearCaches();
        }
    }

    private void removeHeaderFootersIfNeeded(int type)
    {
        if (type != ProtectionType.ALLOW_ONLY_FORM_FIELDS)
            return;

        // Applies only when there is exactly one section. The attribute key is removed from that
        // section alone.
        if (getSections().getCount() == 1)
            getFirstSection().getSectionProperties().remove(2390);
    }

    /**
     * The layout is built only when it is missing and ensureBuilt is true. Otherwise this may
     * return null.
     */
    final DocumentPageLayout getPageLayout(boolean ensureBuilt) throws Exception
    {
        if (!this.hasPageLayout() && ensureBuilt)
            this.updatePageLayout();

        return this.pageLayout;
    }

    final void clearPageLayout()
    {
        this.pageLayout = null;
    }

    final boolean hasPageLayout()
    {
        return this.pageLayout != null;
    }

    final DocumentPageLayout getPageLayoutOrBuild() throws Exception {
        return this.getPageLayout(true);
    }

    final DocumentLayoutSettings getLayoutCollector()
    {
        return this.layoutCollector;
    }

    /**
     * Created on demand. Rebuilding the page layout discards it.
     */
    final Map<ShapeBase, ParseContext> getShapeLayoutMap()
    {
        if (shapeLayoutMap == null)
        {
            shapeLayoutMap = new HashMap<ShapeBase, ParseContext>();
        }
        return shapeLayoutMap;
    }

    final EndMarkerMap<Object> getCacheStore()
    {
        if (cacheStore == null)
            this.cacheStore = new EndMarkerMap<Object>();
        return cacheStore;
    }

    /**
     * Returns the number of pages in the document, building the page layout if needed.
     */
    public int getPageCount() throws Exception
    {
        // Builds the full page layout on first use, which can be costly.
        return this.getPageLayout(true).getCount();
    }

    /**
     * Returns the revision collection that stores all revisions for the document.
     */
    public RevisionCollection getRevisions()
    {
        if (revisions == null)
        {
            revisions = new RevisionCollection(this);
        }

        return revisions;
    }

    /**
     * Gets an object that controls layout related options for the document.
     */
    public LayoutOptions getLayoutOptions()
    {
        return layoutOptions;
    }

    /**
     * Gets or sets a value indicating how the revision marks appear in the document.
     */
    public int getRevisionsView()
    {
        return revisionsView;
    }

    public void setRevisionsView(int value)
    {
        revisionsView = value;
    }

    /**
     * Rebuilds the page layout of the document.
     */
    public void updatePageLayout() throws Exception
    {
        // The layout is assigned before building so that reentrant calls are detected.
        if (pageLayout != null && pageLayout.getStatus() == 1)
        {
            throw new IllegalStateException("Page layout build is running");
        }

        // Shape layout data belongs to the previous layout, so it is discarded before rebuilding.
        this.shapeLayoutMap = null;
        layoutCollector.applyLayoutOptions(this);

        DocumentPageLayout pageLayout = new DocumentPageLayout(this, this.layoutCollector);
        this.pageLayout = pageLayout;
        this.pageLayout.build();
        // The field is reassigned after the build, so it ends up holding this layout even if
        // build() changed it.
        this.pageLayout = pageLayout;
    }

    private long renderPage(
            final int pageNo,
            final Graphics2D dc,
            final float unitsX,
            final float unitsY,
            float scale) throws Exception
    {
        validatePageIndex(pageNo, 1);

        PageCanvas page = this.buildPageForIndex(pageNo);
        final LayoutRenderer renderer = new LayoutRenderer(
                new WarningCallbackAdapter(getWarningCallback()),
                this.getCustomProperties());

        return (renderer.render(page, page.getSize(), dc, unitsX, unitsY, scale));
    }

    public Point2D.Float renderToScale(int pageIndex, Graphics2D graphics, float x, float y, float scale)
            throws Exception
    {
        return FloatUtil.unpackPoint(this.renderPage(pageIndex, graphics, x, y, scale));
    }

    public float renderToSize(int pageIndex, Graphics2D graphics, float x, float y, float width, float height) throws Exception
    {
        validatePageIndex(pageIndex, 1);

        PageCanvas page = this.buildPageForIndex(pageIndex);
        final LayoutRenderer renderer = new LayoutRenderer(
                new WarningCallbackAdapter(getWarningCallback()),
                this.getCustomProperties());

        return renderer.render(page, page.getSize(), graphics, x, y, width, height);
    }

    /**
     * Adds the watermark shape to all sections; the first section gets it directly,
     * the rest get it linked.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void add(Shape watermark) throws Exception
    {
        // Requires at least one section. The loop starts at 1 because the first section already
        // received the direct copy.
        this.getFirstSection().addHeaderFooterShape(watermark, true);
        for (int i = 1; i < this.getSections().getCount(); i++)
            this.getSections().get(i).addHeaderFooterShape(watermark, false);
    }

    /**
     * Returns the watermark shape from the primary header of the first section, or null.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Shape get()
    {
        Shape shape;

        // The first section must have a primary header, because its shape collection is used
        // without a check.
        ShapeCollection shapes = this.getFirstSection()
                .getHeadersFooters()
                .getByHeaderFooterType(HeaderFooterType.HEADER_PRIMARY).getChildSelector();

        for (Object b : shapes)
        {
            shape = (Shape)b;

            if (shape.isInHeaderWatermark())
                return shape;
        }

        return null;
    }

    /**
     * Removes the watermarks from all sections.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void remove()
    {
        for (Object b : getSections())
        {
            Section section = (Section)b;
            section.removeFlaggedHeaderShapes();
        }
    }

    final float renderRange(PageRange edgePages, long pageVisuals, final int pageNo,
                            Graphics2D dc, float unitsX, float unitsY, float scaleX, float scaleY) throws Exception
    {
        PageCanvas page = this.getPageRangeLayout(edgePages, pageVisuals, pageNo);

        LayoutRenderer renderer = new LayoutRenderer(
                new WarningCallbackAdapter(this.getWarningCallback()),
                this.getCustomProperties());

        return renderer.render(page, page.getSize(), dc, unitsX, unitsY, scaleX, scaleY);
    }

    private PageCanvas buildPageForIndex(int pageIndex) throws Exception
    {
        underline renderer = new underline();
        return this.buildPageLayout(pageIndex, renderer);
    }

    final PageCanvas buildPageLayout(int pageIndex, underline renderer) throws Exception
    {
        return renderer.beginPage(this.getPageLayout(true).getPage(pageIndex), this.layoutCollector);
    }

    private PageCanvas getPageRangeLayout(PageRange edgePages, long pageVisuals, final int pageNo) throws Exception
    {
        underline renderer = new underline();
        return this.buildPageRangeLayout(edgePages, pageVisuals, pageNo, renderer);
    }

    final PageCanvas buildPageRangeLayout(PageRange edgePages, long pageVisuals, final int pageNo, underline renderer) throws Exception
    {
        CommentBalloonLayout p0 = null, p1 = null;
        // An edge page at or past the page count is left null.
        if (edgePages.getFirstPage() < this.getPageCount())
            p0 = this.getPageLayout(true).getPage(edgePages.getFirstPage());

        if (edgePages.getLastPage() < this.getPageCount())
            p1 = this.getPageLayout(true).getPage(edgePages.getLastPage());

        return renderer.beginSpanningPage(p0, p1, pageVisuals, pageNo, this.layoutCollector);
    }

    /**
     * Returns information about the specified page in the document.
     */
    public PageInfo getPageInfo(int pageIndex) throws Exception
    {
        validatePageIndex(pageIndex, 1);

        final CommentBalloonLayout page = this.getPageLayout(true).getPage(pageIndex);
        return (new PageInfo(page));
    }

    final PageInfo getDefaultPageInfo()
    {
        long visuals = DocumentUtil.computeDocumentSize(this);
        // Uses the first section's other-pages tray, so the document must have a section.
        return (new PageInfo(visuals, this.getFirstSection().getPageSetup().getOtherPagesTray()));
    }

    /**
     * The index must lie in 0 to pageCount-1, and checking it builds the layout. For example, with
     * 3 pages, 0 to 2 are valid.
     */
    private void validatePageIndex(int pageIndex, int count) throws Exception
    {
        if (pageIndex >= 0 && pageIndex <= getPageCount() - 1)
        {
            if (pageIndex + 1 > getPageCount())
                throw new IllegalArgumentException(
                        "Specified argument was out of the range of valid values.\r\nParameter name: pageCount");
            return;
        }
        throw new IllegalArgumentException(
                "Specified argument was out of the range of valid values.\r\nParameter name: pageIndex");
    }

    public void print()
    {
        PrintSettings settings = new PrintSettings();
        printWith(settings);
    }

    public void print(String printerName)
    {
        NodeUtils.requireNotEmpty(printerName, "printerName");
        PrintSettings settings = new PrintSettings();
        settings.setPrinterName(printerName);
        printWith(settings);
    }

    private void printWith(PrintSettings printerSettings)
    {
        if (printerSettings == null)
            throw new NullPointerException("printerSettings");

        printInternal(printerSettings, null);
    }

    public void print(AttributeSet printerSettings)
    {
        printWith(PrintSettings.fromAttributes(printerSettings));
    }

    private void printInternal(PrintSettings printerSettings, String documentName)
    {
        if (printerSettings == null)
            throw new NullPointerException("printerSettings");

        AsposeWordsPrintDocument printDocument = new AsposeWordsPrintDocument(this);
        if (documentName != null)
        {
            printDocument.setJobName(documentName);
        }

        printDocument.setPrintSettings(printerSettings);
        printDocument.print();
    }

    public void print(AttributeSet printerSettings, String documentName)
    {
        printInternal(PrintSettings.fromAttributes(printerSettings), documentName);
    }

    public void updateThumbnail(ThumbnailGeneratingOptions options) throws Exception
    {
        DocumentUtil.generateThumbnail(this, options);
    }

    public void updateThumbnail() throws Exception
    {
        this.updateThumbnail(new ThumbnailGeneratingOptions());
    }

    public Document extractPages(int index, int count) throws Exception
    {
        // Converts a 0-based start and a count into a 1-based inclusive range. For example, index
        // 0 and count 3 give pages 1 to 3.
        int startPageIndex = index + 1;
        final int endPageIndex = startPageIndex + count - 1;

        // The extractor is created once and reused for later extractions.
        if (pageExtractor == null)
            pageExtractor = new SubDocumentExtractor(this);
        return pageExtractor.extractPages(startPageIndex, endPageIndex);
    }

    /**
     * Gets an object that controls footnote formatting settings for the entire document.
     */
    public FootnoteOptions getFootnoteOptions()
    {
        if (this.footnoteOptions == null)
            footnoteOptions = new FootnoteOptions(this);

        return footnoteOptions;
    }

    /**
     * Gets an object that controls endnote formatting settings for the entire document.
     */
    public EndnoteOptions getEndnoteOptions()
    {
        if (this.endnoteOptions == null)
            endnoteOptions = new EndnoteOptions(this);
        return endnoteOptions;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object getDirectSectionAttr(int key)
    {
        return this.getDisplaySettings().sectionFormat.getOwn(key);
    }

    /** Looks for the inherited value of a section attribute*/
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedSectionAttr(int key)
    {
        return SectionFormat.getDefaultAttr(key);
    }

    /** Looks for the effective (direct else inherited) value of a section attribute*/
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchSectionAttr(int key)
    {
        // A direct value wins. Otherwise the section format default is returned.
        Object newValue = this.getDirectSectionAttr(key);
        if (newValue != null)
            return newValue;

        return this.fetchInheritedSectionAttr(key);
    }

    /**
     * Sets a direct value to a section attribute of the document and of all its sections.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setSectionAttr(int key, Object value)
    {
        // The value is written at document level and into every existing section.
        this.getDisplaySettings().sectionFormat.set(key, value);

        for (Object sect : this.getSections())
            ((Section)sect).setSectionAttr(key, value);
    }

    /** Removes the direct section attributes of the document and of all its sections.*/
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void clearSectionAttrs()
    {
        // Direct attributes are cleared at document level and in every section.
        this.getDisplaySettings().sectionFormat.clear();

        for (Object sect : this.getSections())
            ((Section)sect).clearSectionAttrs();
    }

    /** Controls options for field handling.*/
    public FieldOptions getFieldOptions()
    {
        if (fieldOptions2 == null)
            fieldOptions2 = new FieldOptions(this);
        return fieldOptions2;
    }

    /** Gets or sets whether personal information is removed from the document.*/
    public boolean getRemovePersonalInformation()
    {
        return this.getDisplaySettings().removePersonalInformation;
    }

    public void setRemovePersonalInformation(boolean value)
    {
        this.getDisplaySettings().removePersonalInformation = value;
    }

    /**
     * Gets the VBA project associated with the document.
     * This property can be null if the document does not contain VBA macros.
     */
    public VbaProject getVbaProject()
    {
        return vbaProject;
    }

    public void setVbaProject(VbaProject value)
    {
        this.vbaProject = value;
    }

    /**
     * A null compound file leaves any existing project in place.
     */
    final void setVbaProjectFrom(CompoundFile compoundFile, byte[] signature) throws Exception
    {
        if (compoundFile != null)
        {
            this.vbaProject = new VbaProject(compoundFile);
            this.vbaProject.setSignature(signature);
        }
    }

    final FieldResult getFieldEntry(FieldStart fieldStart)
    {
        // With no entries recorded yet, null is returned without creating the map.
        if (fieldEntries == null)
            return null;

        return NodeUtils.getFromMap(fieldEntries, fieldStart);
    }

    final void putFieldEntry(FieldStart fieldStart, FieldResult value)
    {
        if (this.fieldEntries == null)
            this.fieldEntries = new HashMap<FieldStart, FieldResult>();

        fieldEntries.put(fieldStart, value);
    }

    final void clearFieldEntries()
    {
        fieldEntries = null;
    }

    final DateValue getLastSavedTime()
    {
        // An empty time is replaced by the current time on the first call. Later calls return that
        // same value.
        if (DateValue.areEqual(lastSavedTime, DateValue.MIN_VALUE))
            lastSavedTime = DateTimeHelper.now();

        return lastSavedTime;
    }

}
