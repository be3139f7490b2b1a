/*
 * Prepares a document tree for saving and reports what the target format cannot hold.
 * processDocument sets the shared save context, picks a flag bitmask for the save format, builds
 * the helpers and walks the document and then its glossary as a visitor. The handlers normalize
 * attributes, record ids, bookmarks, fields, comments, shapes and content controls into the
 * context, and send warnings to the document's warning callback. A stack of story types is pushed
 * and popped by the body, header/footer, comment, footnote and shape handlers, and tells every
 * handler which story it is in. Per-document helpers are rebuilt at each document start and
 * flushed at each document end. finishProcessing must run after processDocument to apply pending
 * table style properties, convert math and remove inserted runs.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.RefInt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class DocumentSaveVisitor extends DocumentVisitor
{
    /**
     * Shared save context set by processDocument. Nearly every handler reads the options from it
     * and writes collected data back into it, so it must be assigned before any visit method runs.
     */
    private DocumentShapeState saveContext;

    /**
     * Passed to DocumentFixupVisitor.walkTable for each finished table. It is created once in the
     * constructor and reused across tables and documents.
     */
    private com.drarorel.tika.asp.words.internal.ObjectStack<Table> tableStack;

    /**
     * Holds an entry for each document or glossary that was loaded from a listed format, has flag
     * bit 1 and has a table style with properties. Each finished table of that document uses the
     * entry, and finishProcessing applies the pending properties of every entry.
     */
    private HashMap<DocumentBase, TableStyleVisitor> perDocumentFinalizers;

    /**
     * A plain flag rather than a counter. It is true between a header/footer's start and end,
     * drop-cap unwrapping is skipped while it is set, and it is passed to the shape handlers.
     */
    private boolean inHeaderFooter;

    /**
     * Decides which finished table, if any, gets the end-of-table work; a null result means none.
     */
    private TableGridAligner tableFrameTracker;

    /**
     * Refers to the main document's rsid set from its display settings. The glossary traversal
     * adds into this same set, and visitDocumentStart may clear it.
     */
    private RsidSet referencedStyleIds;

    /**
     * Created once per save over the main document's lists; process() is called at the end of
     * every story, so it can run twice when there is a glossary.
     */
    private ListFixupProcessor listProcessor;

    /**
     * Receives the document, section and paragraph start events after this visitor's own work on
     * each.
     */
    private IndentNormalizer delegateVisitor;

    /**
     * Its node map is exposed through getNodeMap and is only available after processDocument.
     */
    private ShapeSaveConverter nodeMapper;
    private MathShapeConverter officeMathMapper;

    /**
     * begin is called once per document or glossary, and finish once after both traversals.
     */
    private ShapeProcessor shapeProcessor;

    /**
     * Null unless needsFontTracking is true when a document starts; finishStory fills it and
     * copies the names into the font infos.
     */
    private com.drarorel.tika.asp.words.internal.ItemCollection<String> usedFontNames;

    /**
     * Bitmask looked up from the save format. hasSaveFlag tests bits of it to turn optional steps
     * on.
     */
    private int saveFlags;

    /**
     * This field and the next four are recreated by initializeProcessors, so each document and
     * glossary gets fresh instances that finishStory then flushes.
     */
    private BookmarkTracker bookmarkTracker;

    private CommentRangeResolver rangeProcessor;

    private FieldStackManager fieldProcessor;

    private NestedOfficeMathTracker officeMathProcessor;

    private TableProcessor tableProcessor;

    /**
     * Null unless flag bit 8 is set, and visitParagraphStart skips it when null.
     */
    private ListIndentAdjuster paragraphTracker;

    /**
     * The top of the stack is the story being visited, and currentStory peeks it. A new stack is
     * made per document, and every push has a matching pop in the end handlers.
     */
    private com.drarorel.tika.asp.words.internal.ObjectStack<Integer> storyTypeStack;

    /**
     * Open content controls, innermost on top, pushed and popped by the content control start and
     * end handlers.
     */
    private com.drarorel.tika.asp.words.internal.ObjectStack<StructuredDocumentTag> sdtStack;

    /**
     * Converts runs that carry attribute 885; finishProcessing asks it to remove the runs it
     * inserted.
     */
    private EquationFieldConverter runProcessor;

    /**
     * Shared cache for matching content control XML mappings, kept for the life of this visitor.
     */
    private DocumentCache xmlMappingResolver;

    private CustomXmlPartProcessor contentControlTracker;

    private CompatibilitySettingsWriter compatibilityProcessor;


    /**
     * Maps a save format code to its flag bitmask. getSaveFormatFlags throws for a code that has
     * no entry, so a new save format needs a row here.
     */
    private static HashMap<Integer, Integer> saveFormatFlagMap;

    static
    {
        // Several codes share one mask. For example, 2881 = 2048+512+256+64+1, so formats 10 and
        // 11 have bits 1 and 512 set but not 128. Likewise 961 = 512+256+128+64+1, so format 30
        // does get bit 128.
        saveFormatFlagMap = new HashMap<Integer, Integer>();

        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 10, 2881);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 11, 2881);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 20, 2080);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 22, 2080);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 21, 2080);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 23, 2080);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 24, 2080);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 25, 2080);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 26, 2080);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 27, 2080);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 30, 961);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 31, 2784);
        // 1769 = 1024+512+128+64+32+8+1, so these formats set bit 8 and visitParagraphStart
        // creates a ListIndentAdjuster for them.
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 40, 1769);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 41, 1769);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 46, 1769);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 42, 1769);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 44, 1769);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 45, 1769);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 47, 1769);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 48, 1769);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 100, 1769);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 101, 1769);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 102, 1769);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 103, 1769);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 104, 1769);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 105, 1769);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 50, 713);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 51, 713);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 52, 713);
        // 747 = 512+128+64+32+8+2+1, so formats 60 and 61 include bit 2, which turns on font name
        // tracking.
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 60, 747);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 61, 747);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 70, 713);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 71, 713);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 72, 713);
        com.drarorel.tika.asp.words.internal.NodeUtils.addEntry(saveFormatFlagMap, 73, 713);
    }

    /**
     * Creates only the helpers that live for the whole visitor. Everything else is made in
     * processDocument or initializeProcessors, so no visit method may run before processDocument.
     */
    public DocumentSaveVisitor()
    {
        tableFrameTracker = new TableGridAligner();
        tableStack = new com.drarorel.tika.asp.words.internal.ObjectStack<Table>();
        sdtStack = new com.drarorel.tika.asp.words.internal.ObjectStack<StructuredDocumentTag>();
        xmlMappingResolver = new DocumentCache();
    }

    /**
     * Runs the whole preparation pass. The order matters: the flags come before the converters
     * that take them, the main document is visited before the glossary, glossary placeholders are
     * merged after both traversals, and the macro check comes last.
     */
    final void processDocument(DocumentShapeState context) throws Exception
    {
        Document doc = context.document;

        // The scope is disposed in the finally block, so it ends even when the traversal or the
        // macro check throws.
        DocumentScope updateScope = new DocumentScope(doc);

        try
        {
            // Assigned first, because getWarningCallback and every helper built below read the
            // context.
            saveContext = context;

            compatibilityProcessor = new CompatibilitySettingsWriter(saveContext.saveOptions,
                    getWarningCallback(), doc.getComplianceInfo());

            // Throws IllegalArgumentException for an unmapped format before any node is touched.
            saveFlags = getSaveFormatFlags(saveContext.saveOptions.getSaveFormat());

            nodeMapper = new DrawingMlShapeConverter(context, saveFlags, this);

            shapeProcessor = new ShapeProcessor(context, saveFlags, nodeMapper, NodeUtils.getShapeSettings(), this);

            listProcessor = new ListFixupProcessor(doc.getLists(), saveContext, getWarningCallback());

            contentControlTracker = new CustomXmlPartProcessor(saveContext);

            delegateVisitor = new IndentNormalizer();

            officeMathMapper = NodeUtils.createMathConverter(saveContext.document,
                    saveContext.saveOptions);

            // A new map per call keeps finalizers from an earlier save out of this one.
            perDocumentFinalizers = new HashMap<DocumentBase, TableStyleVisitor>();

            runProcessor = new EquationFieldConverter(this, context);

            // An alias, not a copy. Clearing the settings' set in visitDocumentStart also empties
            // this field.
            referencedStyleIds = doc.getDisplaySettings().rsidSet;

            // accept drives visitDocumentStart, the node handlers and visitDocumentEnd; the end
            // handler flushes the per-document helpers.
            doc.accept(this);

            // The glossary start handler rebuilds the per-document helpers, while saveFlags,
            // listProcessor and shapeProcessor stay shared.
            if (doc.getGlossaryDocument() != null)
                doc.getGlossaryDocument().accept(this);

            mergeGlossaryPlaceholders(doc);

            // For example, format 30 (mask 961) runs ListFieldVisitor, but format 10 (mask 2881)
            // does not.
            if (hasSaveFlag(128))
            {
                ListFieldVisitor.apply(doc);
            }

            shapeProcessor.finish();

            // Read after finishStory has resolved the bookmarks.
            saveContext.itemNames = bookmarkTracker.getNames();

            validateAllocatedCommands(doc);

            // Throws after the whole traversal when a macro-free format is chosen for a document
            // with macros.
            checkMacroCompatibility();

            doc.getDisplaySettings().loadFontSettings(doc.getFontInfos());

            // Paired with AttributeDeduplicator.end in finishProcessing, which must follow when
            // memory optimization is on.
            if (saveContext.saveOptions.getMemoryOptimization())
                AttributeDeduplicator.begin(doc);
        }
        finally
        {
            updateScope.dispose();
        }
    }

    /**
     * Only DOCX, DOTX and FLAT_OPC are rejected, and only when the document has macros; every
     * other format returns without effect.
     */
    private void checkMacroCompatibility()
    {
        if (!saveContext.document.hasMacros())
            return;

        switch (saveContext.saveOptions.getSaveFormat())
        {
            case SaveFormat.DOCX:
            case SaveFormat.DOTX:
            case SaveFormat.FLAT_OPC:
                throw new IllegalStateException("This document contains macros (VBA project) and you are attempting " +
                        "to save it in a Macro-Free format. Such document will be invalid if created. You need to " +
                        "either save it in a Macro-Enabled format (.DOCM or .DOTM) or remove macros before saving " +
                        "using the Document.RemoveMacros method.");

            default:
                return;
        }
    }

    /**
     * Uses helpers created in processDocument, so it must be called after it. Order: end attribute
     * deduplication, apply table style finalizers, convert math, then remove inserted runs.
     */
    final void finishProcessing() throws Exception
    {
        DocumentScope updateScope = new DocumentScope(saveContext.document);

        try
        {
            if (saveContext.saveOptions.getMemoryOptimization())
                AttributeDeduplicator.end(saveContext.document);

            // Covers the main document and the glossary alike, with no particular order between
            // them.
            for (Map.Entry<DocumentBase, TableStyleVisitor> pair : perDocumentFinalizers.entrySet())
                pair.getValue().applyPendingProps();

            officeMathMapper.convertAll();

            runProcessor.removeInserted();
        }
        finally
        {
            updateScope.dispose();
        }
    }

    @Override
    public final int visitDocumentStart(Document doc) throws Exception
    {
        // Clears the shared rsid set before any handler adds to it, unless blank pages are
        // preserved.
        if (!saveContext.saveOptions.isPreserveBlankPages())
            saveContext.document.getDisplaySettings().rsidSet.clear();

        if (doc.getDisplaySettings().automaticallyUpdateStyles)
            doc.updateStylesFromTemplate(saveContext.saveOptions);

        // Runs before initializeProcessors, whose warnUnsupportedSettings reads the same settings.
        // Any setting reset here therefore cannot raise a warning.
        normalizeCompatibilityOptions(doc);

        // Must come before any node handler, because it creates the trackers and the story stack
        // that they use.
        initializeProcessors(doc);

        compatibilityProcessor.applyCompatibility(doc.getCompatibilityOptions());

        contentControlTracker.fixCustomXmlIds(doc);

        // Only warns; the signatures are not carried into the output.
        if (doc.getDigitalSignatures().getCount() > 0)
            addWarning(1, 17, "Document is digitally " +
                    "signed, export of digital signatures is not supported by Aspose.Words.");

        StyleUtils.normalize(doc);
        applyProtectionSettings();

        doc.getBuiltInDocumentProperties().updateAll();
        doc.ensureMinimum();
        doc.getStyles().ensureMinimum();

        // The layout context is reset only when the glossary is not missing;
        // mergeGlossaryPlaceholders reads it later.
        if (!doc.getLayoutContext().isGlossaryMissing())
            doc.getLayoutContext().reset();

        delegateVisitor.visitDocumentStart(doc);

        return VisitorAction.CONTINUE;
    }


    @Override
    public final int visitDocumentEnd(Document doc) throws Exception
    {
        // Flushes fields, ranges, bookmarks and lists before the compatibility mode check below.
        finishStory(doc);

        // Warns only when all four hold: compatibility mode is on, format group A is used,
        // compatibility level is 0 and the version is at least 14.
        if (doc.getCompatibilityOptions().isCompatMode() &&
                saveContext.isFormatGroupA() &&
                saveContext.getCompatibilityLevel() == 0 &&
                doc.getCompatibilityOptions().getMswVersion() >= 14)
        {
            addWarning(268435456, 17, "The OoxmlSaveOptions.Compliance property should be set " +
                    "to OoxmlCompliance.Iso29500_2008_Transitional or higher to remove the Compatibility Mode ribbon.");
        }


        return VisitorAction.CONTINUE;
    }


    @Override
    public final int visitGlossaryDocumentStart(GlossaryDocument glsDoc) throws Exception
    {
        // Unlike the main document, the glossary's layout context is reset unconditionally before
        // its helpers are rebuilt.
        glsDoc.getLayoutContext().reset();
        initializeProcessors(glsDoc);

        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitGlossaryDocumentEnd(GlossaryDocument glsDoc) throws Exception
    {
        finishStory(glsDoc);

        return VisitorAction.CONTINUE;
    }

    /**
     * Rebuilds the per-document helpers for the document or glossary that is starting, resets the
     * story stack and header/footer flag, and emits warnings about settings the target cannot
     * hold.
     */
    private void initializeProcessors(DocumentBase locador) throws Exception
    {
        bookmarkTracker = new BookmarkTracker(getWarningCallback(), saveContext);
        rangeProcessor = new CommentRangeResolver(locador, saveContext, getWarningCallback());
        fieldProcessor = new FieldStackManager(getWarningCallback(), saveContext.saveOptions.getSaveFormat());
        officeMathProcessor = new NestedOfficeMathTracker(locador);
        tableProcessor = new TableProcessor(saveFlags, getWarningCallback());

        // Hands the new bookmark tracker to the shape processor, so shape bookmarks land in the
        // same tracker that finishStory resolves.
        shapeProcessor.begin(locador, bookmarkTracker);

        paragraphTracker = hasSaveFlag(8) ? new ListIndentAdjuster() : null;

        usedFontNames = needsFontTracking() ? new com.drarorel.tika.asp.words.internal.ObjectSet<String>() : null;

        storyTypeStack = new com.drarorel.tika.asp.words.internal.ObjectStack<Integer>();
        inHeaderFooter = false;

        // Registers a table style finalizer only if all three hold: a listed load format, flag bit
        // 1, and at least one table style with properties.
        if (isCompatibleLoadFormat(saveContext.document.getOriginalLoadFormat()) &&
                hasSaveFlag(1) && hasTableStyles(locador))
        {
            perDocumentFinalizers.put(locador, new TableStyleVisitor());
        }

        // People information raises one warning per document, and only when compatibility mode is
        // needed.
        if (locador.getPeople().getCount() > 0 && saveContext.needsCompatibilityMode())
            addFormatWarning(1, "Contact information for authors of comments and revisions is not supported in the {0} file format.");

        SfntReader.warnTaskpanes(locador, saveContext, getWarningCallback());

        warnUnsupportedSettings(locador);
    }

    /**
     * Does nothing outside compatibility mode. With version 13 both branches run and five settings
     * are reset; with version 14 only the second branch runs and two are reset; from 15 up nothing
     * changes.
     */
    private static void normalizeCompatibilityOptions(Document doc)
    {
        if (!doc.getCompatibilityOptions().isCompatMode())
            return;

        int mswVer = doc.getCompatibilityOptions().getMswVersion();
        DocumentSettings settings = doc.getDisplaySettings();

        if (mswVer < 14)
        {
            settings.discardImageEditingData = false;
            settings.defaultImageDpi = 0;
            settings.w14DocId = null;
        }

        if (mswVer < 15)
        {
            settings.chartTrackingRefBased = false;
            settings.w15DocId = null;
        }
    }

    /**
     * The three groups are checked independently, so one setting can produce more than one
     * warning. Format 31 and format 30 use different message texts for the same two settings.
     */
    private void warnUnsupportedSettings(DocumentBase locador)
    {
        DocumentSettings settings = locador.getDisplaySettings();

        int format = saveContext.saveOptions.getSaveFormat();

        if (saveContext.needsCompatibilityMode())
        {
            if (settings.discardImageEditingData)
                addUnsupportedSettingWarning("discardImageEditingData");

            if (settings.defaultImageDpi > 0)
                addUnsupportedSettingWarning("defaultImageDpi");

            if (settings.chartTrackingRefBased)
                addUnsupportedSettingWarning("chartTrackingRefBased");

            if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(settings.w15DocId))
                addUnsupportedSettingWarning("w15:docId");

            if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(settings.w14DocId))
                addUnsupportedSettingWarning("w14:docId");
        }

        if (format == 31)
        {
            if (settings.doNotAutoCompressPictures)
                addUnsupportedSettingWarning("doNotAutoCompressPictures");

            if (settings.removeDateAndTime)
                addUnsupportedSettingWarning("removeDateAndTime");
        }
        else if (format == 30)
        {
            if (settings.doNotAutoCompressPictures)
                addDocumentSettingWarning("doNotAutoCompressPictures");

            if (settings.removeDateAndTime)
                addDocumentSettingWarning("removeDateAndTime");
        }

        if (saveContext.isLegacyCompound())
        {
            if (settings.updateFieldsOnOpen)
                addUnsupportedSettingWarning("updateFields");

            if (settings.forceUpgrade)
                addUnsupportedSettingWarning("forceUpgrade");
        }
    }

    /**
     * Closes one document or glossary: collects font names, normalizes mail merge field maps,
     * flushes the trackers in a fixed order and adds any missing note separators.
     */
    private void finishStory(DocumentBase docOrGlsDoc) throws Exception
    {
        boolean hasTheme = docOrGlsDoc.getThemeOrNull() != null;

        // The collector runs when a theme exists even if font tracking is off, but the names are
        // only copied into the font infos when tracking is on.
        if (needsFontTracking() || hasTheme)
        {
            FontNameCollector collector = new FontNameCollector();
            collector.collect(docOrGlsDoc, usedFontNames);
        }

        if (needsFontTracking())
        {
            FontInfoCollection info = docOrGlsDoc.getFontInfos();
            info.addFontNames(usedFontNames);
        }

        MailMergeSettings mms = docOrGlsDoc.getDisplaySettings().mailMergeSettings;

        if (!mms.isEmpty())
        {
            Odso odso = mms.getOdso();
            odso.getFieldMapDatas().normalizeMappings();
        }

        // Fields, ranges and bookmarks are flushed before the lists, and the shape lists last.
        fieldProcessor.flushFields();
        rangeProcessor.finishRanges();
        bookmarkTracker.resolveBookmarks();
        listProcessor.process();
        shapeProcessor.finishLists(docOrGlsDoc);

        // The footnote and endnote flags live in the shared context and are never reset here. Once
        // the main text has notes, the glossary also gets separators.
        if (saveContext.hasFootnotes)
        {
            appendFootnoteSeparator(docOrGlsDoc, 0);
            appendFootnoteSeparator(docOrGlsDoc, 1);
        }

        if (saveContext.hasEndnotes)
        {
            appendFootnoteSeparator(docOrGlsDoc, 3);
            appendFootnoteSeparator(docOrGlsDoc, 4);
        }
    }

    /**
     * Nine word-processing load formats qualify; any other load format returns false and no table
     * style finalizer is registered.
     */
    private static boolean isCompatibleLoadFormat(int loadFormat)
    {
        switch (loadFormat)
        {
            case LoadFormat.DOC:
            case LoadFormat.DOT:
            case LoadFormat.DOCX:
            case LoadFormat.DOCM:
            case LoadFormat.DOTX:
            case LoadFormat.DOTM:
            case LoadFormat.FLAT_OPC:
            case LoadFormat.RTF:
            case LoadFormat.WORD_ML:
                return true;

            default:
                return false;
        }
    }

    /**
     * Returns at the first table style with any properties, and returns false for an empty style
     * collection.
     */
    private static boolean hasTableStyles(DocumentBase docOrGlsDoc)
    {
        for (Iterator<Style> it = docOrGlsDoc.getStyles().iterator(); it.hasNext(); )
        {
            Style style = it.next();

            if (style instanceof TableStyle && style.hasAnyProperties())
                return true;
        }

        return false;
    }

    /**
     * Builds a bitmask for the security property. For example, read-only recommended (2) with
     * protection type 3 (8) gives 10. Types -1, 0 and 2 add nothing, and any other type throws.
     */
    private void applyProtectionSettings()
    {
        int type = saveContext.document.getProtectionType();

        int securityFlags = 0;
        if (saveContext.document.getDisplaySettings().writeProtection.getReadOnlyRecommended())
            securityFlags = securityFlags | 2;

        if (saveContext.document.getDisplaySettings().writeProtection.isWriteProtected())
            securityFlags = securityFlags | 4;

        switch (type)
        {
            case -1:
            case 0:
            case 2:
                break;
            case 1:
            case 3:
                securityFlags = securityFlags | 8;
                break;

            default:
                throw new IllegalStateException("Unknown protection type.");
        }

        saveContext.document.getBuiltInDocumentProperties().setSecurity(securityFlags);
    }


    @Override
    public final int visitSectionStart(Section section) throws Exception
    {
        // Ensures the minimum content before the page borders and delegate see the section.
        section.ensureMinimum();
        compatibilityProcessor.applyPageBorders(section);
        delegateVisitor.visitSectionStart(section);

        if (section.getSectionProperties().getFootnoteColumns() > 0 && saveContext.needsCompatibilityMode())
            addFormatWarning(65536, "Setting footnote columns is not supported by the {0} file format.");

        // Runs after the delegate has seen the section, so the delegate still sees the removed
        // attributes.
        removeDefaultPageMargins(section);

        return VisitorAction.CONTINUE;
    }

    private static void removeDefaultPageMargins(Section section)
    {
        // Attributes that equal their defaults are removed.
        for (int attrKey : new int[] {2180, 2400, 2120, 2110})
        {
            // getValueOrDefault makes an unset key compare equal to its default as well, so the
            // check covers stored and unset values alike.
            Object marginValue = section.getSectionProperties().getValueOrDefault(attrKey);
            Object defaultValue = SectionFormat.getDefaultAttr(attrKey);

            if (com.drarorel.tika.asp.words.internal.NodeUtils.isSame(marginValue, defaultValue))
                section.getSectionProperties().remove(attrKey);
        }
    }

    @Override
    public final int visitParagraphStart(Paragraph para) throws Exception
    {
        // Runs first so that the id check sees each paragraph before any later step can remove it.
        resetDuplicateListId(para);
        removeEmptyShading(para.getParagraphProperties(), 1460);

        if (paragraphTracker != null)
            paragraphTracker.adjustListIndent(para);

        // A paragraph goes to the list processor when it is a list item or carries attribute 1120
        // directly.
        if (para.isListItem() || para.getParagraphProperties().containsKey(1120))
            listProcessor.processParagraph(para);

        delegateVisitor.visitParagraphStart(para);

        // Paragraphs inside a shape lose their layout attributes.
        boolean frameParagraph = para.getAncestor(NodeType.SHAPE) != null;
        if (frameParagraph)
            para.getParagraphProperties().clearLayoutAttrs();

        // The flag is only ever set here, never cleared, so one paragraph with attribute 1585
        // marks the whole save.
        if (!saveContext.hasOfficeMath && para.getParagraphProperties().containsKey(1585))
            saveContext.hasOfficeMath = true;

        resetParagraphIndents(para);
        clampBorderDistances(para);

        // Header and footer paragraphs are never unwrapped as drop caps.
        if (!inHeaderFooter)
            unwrapDropCap(para);

        normalizeTabStops(para);

        if (para.getParagraphProperties().isOverflowPunct() && saveContext.needsCompatibilityMode())
            addFormatWarning(65536, "'Collapsed as default' property is not supported by the {0} file format.");

        // Values of three style id attributes are added to the shared rsid set for each paragraph,
        // including one that was just unwrapped and removed.
        referencedStyleIds.add(para.getParagraphProperties().get(1580));
        referencedStyleIds.add(para.getParagraphBreakRunProperties().get(40));
        referencedStyleIds.add(para.getParagraphBreakRunProperties().get(30));

        return VisitorAction.CONTINUE;
    }

    /**
     * Paragraph ids (w14:paraId) are unique per story. The first paragraph that uses an id keeps
     * it, and any later paragraph in the same story with that id gets 0. A paragraph with id 0 is
     * skipped and is not recorded.
     */
    private void resetDuplicateListId(Paragraph para)
    {
        if (para.getParaId() == 0)
            return;

        // The sets are indexed by the current story type and shared by the main document and the
        // glossary, so uniqueness holds across both for the same story type.
        com.drarorel.tika.asp.words.internal.ObjectSet listIds = (com.drarorel.tika.asp.words.internal.ObjectSet) saveContext.idSets[currentStory()];

        if (listIds.contains(para.getParaId()))
            para.setParaId(0);
        else
            listIds.add(para.getParaId());
    }

    /**
     * Same first-wins scheme as paragraph ids, but with one set for all comments regardless of
     * story. For example, two comments with level 5 leave the second at level 0, and level 0
     * itself is never recorded.
     */
    private void trackCommentId(Comment comment)
    {
        if (comment.getLevel() == 0)
            return;

        if (saveContext.ids.contains(comment.getLevel()))
            comment.setLevel(0);
        else
            saveContext.ids.add(comment.getLevel());
    }

    /**
     * A positive first-line character indent clears the left character indent, and a positive
     * start character indent clears the right character indent; zero or negative values change
     * nothing.
     */
    private static void resetParagraphIndents(Paragraph para)
    {
        ParagraphAttrCollection pf = para.getParagraphProperties();

        if (pf.getIndentFirstChars() > 0)
            pf.setIndentLeftChars(0);

        if (pf.getIndentStartChars() > 0)
            pf.setIndentRightChars(0);
    }

    private static void clampBorderDistances(Paragraph para)
    {
        ParagraphAttrCollection paraFormat = para.getParagraphProperties();

        clampBorderDistance(paraFormat.getLeftBorder());
        clampBorderDistance(paraFormat.getBottomBorder());
        clampBorderDistance(paraFormat.getRightBorder());
        clampBorderDistance(paraFormat.getTopBorder());
    }

    /**
     * For example, a distance of 40 becomes 8, while values 0 through 31 stay as they are. The
     * value is cast to int before masking, so any fraction is dropped.
     */
    private static void clampBorderDistance(Border border)
    {
        // Keeps only the low five bits of the distance.
        if (border != null)
            border.setDistanceFromText((int) border.getDistanceFromText() & 0x1F);
    }

    /**
     * Paragraphs without a parent section are left as they are.
     */
    private static void normalizeTabStops(Paragraph para)
    {
        if (para.getParentSection() == null)
            return;

        TabStopCollection tstops = para.getParagraphProperties().getTabStops();

        if (tstops != null)
            for (int i = 0; i < tstops.getCount(); i++)
                tstops.get(i).setPositionTwips((short) tstops.get(i).getPositionTwips());
    }

    @Override
    public final int visitBodyStart(Body body)
    {
        pushStory(body.getStoryType());
        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitBodyEnd(Body body)
    {
        popStory(body.getStoryType());
        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitHeaderFooterStart(HeaderFooter header)
    {
        // Set and cleared without counting, which works because header/footer nodes do not nest.
        inHeaderFooter = true;

        pushStory(header.getStoryType());
        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitHeaderFooterEnd(HeaderFooter header)
    {
        inHeaderFooter = false;

        popStory(header.getStoryType());
        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitCommentStart(Comment comment) throws Exception
    {
        // A comment outside the main text is removed with a warning and its subtree is skipped;
        // nothing is pushed, so the end handler is not expected to pop for it.
        if (rejectNonMainStoryNode(comment))
            return VisitorAction.SKIP_THIS_NODE;

        rangeProcessor.visitComment(comment);
        pushStory(comment.getStoryType());

        if (com.drarorel.tika.asp.words.internal.DateValue.areEqual(comment.getUtcDateTimeRaw(), com.drarorel.tika.asp.words.internal.DateValue.MIN_VALUE) && saveContext.document.getCompatibilityOptions().getMswVersion() >= 17)
            comment.setUtcDateTimeRaw(comment.getDateTimeRaw().toLocalTime());

        // Each condition only raises the compliance version. A resolved comment with a UTC date
        // ends at version 17 no matter which checks ran before.
        if (comment.getDone() || comment.getParentId() != -1)
            DocumentCompliance.applyVersion14Mode(saveContext.document);

        if (comment.getLevel() != 0)
            DocumentCompliance.setCompatibilityVersion(saveContext.document, 16);

        if (!com.drarorel.tika.asp.words.internal.DateValue.areEqual(comment.getUtcDateTimeRaw(), com.drarorel.tika.asp.words.internal.DateValue.MIN_VALUE) || comment.isResolved())
            DocumentCompliance.setCompatibilityVersion(saveContext.document, 17);

        trackCommentId(comment);
        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitCommentEnd(Comment comment)
    {
        popStory(comment.getStoryType());
        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitCommentRangeStart(CommentRangeStart commentRangeStart)
    {
        if (rejectNonMainStoryNode(commentRangeStart))
            return VisitorAction.SKIP_THIS_NODE;

        return rangeProcessor.visitCommentRangeStart(commentRangeStart);
    }

    @Override
    public final int visitCommentRangeEnd(CommentRangeEnd commentRangeEnd)
    {
        if (rejectNonMainStoryNode(commentRangeEnd))
            return VisitorAction.SKIP_THIS_NODE;

        return rangeProcessor.visitCommentRangeEnd(commentRangeEnd);
    }

    @Override
    public final int visitFootnoteStart(Footnote footnote) throws Exception
    {
        // Unlike comments, a footnote outside the main text is not removed but aborts the save
        // with an exception.
        if (currentStory() != StoryType.MAIN_TEXT)
            throw new IllegalStateException("Footnotes are only allowed inside the main text of the document.");

        // Any note that is not a footnote counts as an endnote.
        if (footnote.getFootnoteType() == FootnoteType.FOOTNOTE)
            saveContext.hasFootnotes = true;
        else
            saveContext.hasEndnotes = true;

        footnote.ensureMinimum();

        pushStory(footnote.getStoryType());
        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitFootnoteEnd(Footnote footnote)
    {
        popStory(footnote.getStoryType());
        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitCellStart(Cell cell) throws Exception
    {
        removeEmptyShading(cell.getCellAttributes(), 3170);

        return tableProcessor.visitCellStart(cell);
    }

    @Override
    public final int visitRowStart(Row row)
    {
        row.normalizeStyle();
        // The flag is only set, never reset, so one row with key 5015 enables paragraph groups for
        // the whole save.
        if (row.getRowProperties().containsKey(5015)) saveContext.paragraphGroupsEnabled = true;

        return tableProcessor.visitRowStart(row);
    }

    @Override
    public final int visitRowEnd(Row row)
    {
        return tableProcessor.visitRowEnd(row);
    }

    @Override
    public final int visitTableStart(Table table) throws Exception
    {
        // Runs before the nested table adjustment and before tableProcessor sees the table.
        validateTableAltText(table);
        table.adjustNestedTable();

        return tableProcessor.visitTableStart(table);
    }

    /**
     * Alt text is read from the first row's properties; a table with no rows is skipped.
     */
    private void validateTableAltText(Table table)
    {
        if (table.getFirstRow() == null)
            return;

        PropertyCollection rowProps = table.getFirstRow().getRowProperties();

        boolean hasAltText = com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(rowProps.getTitle()) ||
                com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(rowProps.getDescription());

        boolean shouldWarnForCompat = hasAltText && saveContext.needsCompatibilityMode();
        boolean shouldWarnForExport = hasAltText && saveContext.saveOptions.getSaveFormat() == SaveFormat.ODT;

        if (!shouldWarnForCompat && !shouldWarnForExport)
            return;

        // For a compound format without transitional OOXML options, compliance info is created if
        // needed and raised instead of warning. For example, a titled table saved in compatibility
        // mode to such a format gets no warning.
        if (saveContext.isCompoundFormat() && !usesOoxmlCompliance())
        {
            Document doc = saveContext.document;

            if (doc.getComplianceInfo() == null)
                doc.setComplianceInfo(new DocumentCompliance());

            doc.getComplianceInfo().ensureBasicCompliance();
            return;
        }

        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(rowProps.getTitle()))
            addFormatWarning(1, "Table title is not supported by the {0} file format.");

        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(rowProps.getDescription()))
            addFormatWarning(1, "Table description is not supported by the {0} file format.");
    }

    @Override
    public final int visitTableEnd(Table table) throws Exception
    {
        // A null result means this table gets none of the end-of-table work below.
        Table rendered = tableFrameTracker.collectTable(table);

        if (rendered != null)
        {
            // Looked up by the table's own document, so glossary tables use the glossary's
            // finalizer if it has one.
            TableStyleVisitor finalizer = com.drarorel.tika.asp.words.internal.NodeUtils.get(perDocumentFinalizers, rendered.getDocument());

            if (finalizer != null)
                finalizer.applyTo(rendered);

            DocumentFixupVisitor.walkTable(rendered, tableStack, false);

            // The helper paragraph is only added for legacy compound formats other than RTF.
            if (saveContext.isLegacyCompound() && saveContext.saveOptions.getSaveFormat() != SaveFormat.RTF)
                ensureParagraphBeforeTable(rendered);

            tableProcessor.visitTableEnd(rendered);
        }

        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitShapeStart(Shape shape) throws Exception
    {
        // Only shapes with markup language 0 record the enclosing content control.
        if (shape.getMarkupLanguage() == 0)
            recordCurrentSdt();

        int action = shapeProcessor.visitShape(shape, currentStory(), inHeaderFooter);

        // The shape's story is pushed only when its children will be visited, so nested handlers
        // see the shape's story type.
        if (action == VisitorAction.CONTINUE)
            pushStory(shape.getStoryType());

        referencedStyleIds.add(shape.getRunAttrs().getOwn(30));

        return action;
    }

    @Override
    public final int visitShapeEnd(Shape shape)
    {
        int action = shapeProcessor.visitShapeEnd(shape);
        popStory(shape.getStoryType());

        return action;
    }

    @Override
    public final int visitGroupShapeStart(GroupShape groupShape) throws Exception
    {
        referencedStyleIds.add(groupShape.getRunAttrs().getOwn(30));

        return shapeProcessor.visitGroupShape(groupShape, currentStory(), inHeaderFooter);
    }

    @Override
    public final int visitGroupShapeEnd(GroupShape groupShape)
    {
        return shapeProcessor.visitGroupShapeEnd(groupShape);
    }

    @Override
    public final int visitOfficeMathStart(OfficeMath officeMath) throws Exception
    {
        // When the converter returns SKIP_THIS_NODE, the nested math tracker is not told about the
        // node and the skip is returned.
        int action = officeMathMapper.convertMath(officeMath, this);

        if (action != VisitorAction.SKIP_THIS_NODE)
            return officeMathProcessor.visitOfficeMathStart(officeMath);

        return action;
    }

    @Override
    public final int visitOfficeMathEnd(OfficeMath officeMath) throws Exception
    {
        officeMathMapper.convertOther(officeMath, this);

        return officeMathProcessor.visitOfficeMathEnd(officeMath);
    }

    @Override
    public final int visitRun(Run run) throws Exception
    {
        // Runs carrying key 885 go to the equation converter. Otherwise a run with empty text is
        // removed, but the font fallback and rsid steps below still run on it.
        if (run.getRunProperties().containsKey(885))
            runProcessor.convertRun(run);
        else if ("".equals(run.getText()))
            run.remove();

        FontFallbackApplier.applyFontFallback(run);
        referencedStyleIds.add(run.getRunProperties().getOwn(30));
        referencedStyleIds.add(run.getRunProperties().getOwn(40));

        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitFieldStart(FieldStart fieldStart) throws Exception
    {
        // Only fields of type 88 record the enclosing content control.
        if (fieldStart.getFieldType() == 88)
            recordCurrentSdt();

        fieldProcessor.startField(fieldStart);
        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitFieldEnd(FieldEnd fieldEnd)
    {
        fieldProcessor.endField(fieldEnd);
        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitFieldSeparator(FieldSeparator fieldSeparator)
    {
        OleObjectExtractor oleObject = fieldSeparator.getOleObject();

        // An embedded object's storage is pooled under its resource key before the separator is
        // recorded.
        if (oleObject != null)
            saveContext.objectPool.addStorage(oleObject.getResourceKey(), oleObject.getStorage());

        fieldProcessor.addSeparator(fieldSeparator);

        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitFormField(FormField formField)
    {
        recordCurrentSdt();
        fieldProcessor.onFormField(formField);
        return VisitorAction.CONTINUE;
    }

    @Override
    final boolean isVisitable()
    {
        // This visitor itself reports as not visitable.
        return false;
    }

    @Override
    public final int visitBookmarkStart(BookmarkStart bookmarkStart)
    {
        recordCurrentSdt();
        return bookmarkTracker.addStart(bookmarkStart, currentStory());
    }

    @Override
    public final int visitBookmarkEnd(BookmarkEnd bookmarkEnd)
    {
        return bookmarkTracker.addEnd(bookmarkEnd, currentStory());
    }

    @Override
    public final int visitEditableRangeStart(EditableRangeStart editableRangeStart)
    {
        return rangeProcessor.visitEditableRangeStart(editableRangeStart);
    }

    @Override
    public final int visitEditableRangeEnd(EditableRangeEnd editableRangeEnd)
    {
        return rangeProcessor.visitEditableRangeEnd(editableRangeEnd);
    }

    @Override
    public final int visitSmartTagStart(SmartTag smartTag)
    {
        // A missing URI gets a default before registration, so the key below always includes a
        // URI.
        if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(smartTag.getUri()))
            smartTag.setUri("urn:schemas-microsoft-com:office:smarttags");

        registerSmartTag(smartTag);
        registerUri(smartTag.getUri(), false, true);
        registerCustomXmlProperties(smartTag.getProperties(), false, true);

        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitStructuredDocumentTagStart(StructuredDocumentTag sdt) throws Exception
    {
        // Mapping store ids are updated before the control is recorded against its parent and
        // pushed.
        contentControlTracker.updateMappingStoreIds(sdt);

        recordCurrentSdt();
        sdtStack.push(sdt);

        // Custom formatting in a compound format raises compliance to version 14 unless
        // transitional OOXML options are used. A mapped rich text control may also switch
        // optimization.
        if (saveContext.isCompoundFormat())
            if (sdt.hasCustomFormatting())
            {
                if (!usesOoxmlCompliance())
                    DocumentCompliance.applyVersion14Mode(saveContext.document);

                CompatibilityOptions options = saveContext.document.getCompatibilityOptions();

                if (sdt.getSdtType() == SdtType.RICH_TEXT && !sdt.getXmlMapping().isEmpty() && !options.isCompatMode() && options.getMswVersion() < 15)
                    options.optimizeFor(5);
            }

        if (saveContext.needsCompatibilityMode())
        {
            if (sdt.getSdtType() == SdtType.ENTITY_PICKER)
                addFormatWarning(1, "Entity Picker element of Structured Document Tag is not supported by the {0} " +
                        "file format.");

            if (sdt.getPosition() != 0)
                addFormatWarning(1, "Web Extensions are not supported by the {0} " +
                        "file format.");

            if (sdt.getCharScale() != 0)
                addFormatWarning(65536, "Appearance element of Structured Document Tag is not supported by the {0} " +
                        "file format.");
        }

        // Controls marked as deleted skip glossary updates, data binding and content refresh.
        if (sdt.getDeleteRevision() == null)
        {
            sdt.updateGlossaryEntry(false);

            // Binding is tried when bit 512 is set, the control is date-formatted, or the document
            // binds mappings. A match hides the placeholder; a failed match only warns.
            if (hasSaveFlag(512) || sdt.isDateTimeFormatted() || sdt.getDocument().getDisplaySettings().bindXmlMappings)
                if (!sdt.getXmlMapping().isEmpty())
                    if (sdt.getXmlMapping().matches(xmlMappingResolver))
                        sdt.isShowingPlaceholderText(false);
                    else
                        addWarning(1, 17, "Data binding failed for StructuredDocumentTag.");

            if (saveContext.saveOptions.getUpdateSdtContent())
                NodeUtils.refreshContent(sdt);
        }

        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitStructuredDocumentTagEnd(StructuredDocumentTag sdt)
    {
        sdtStack.pop();

        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitStructuredDocumentTagRangeStart(StructuredDocumentTagRangeStart sdtRangeStart) throws Exception
    {
        saveContext.sdtRangeStarts.put(sdtRangeStart.getId(), sdtRangeStart);
        // The range's control is processed as an immediate start and end. The control stack stays
        // balanced, and nodes between the range markers are not seen as inside it.
        visitStructuredDocumentTagStart(sdtRangeStart.getSdt());
        visitStructuredDocumentTagEnd(sdtRangeStart.getSdt());

        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitStructuredDocumentTagRangeEnd(StructuredDocumentTagRangeEnd sdtRangeEnd)
    {
        saveContext.sdtRangeEnds.put(sdtRangeEnd.getId(), sdtRangeEnd);

        return VisitorAction.CONTINUE;
    }


    private void registerSmartTag(SmartTag tag)
    {
        // The key is the URI followed by the element. A later tag with the same pair replaces the
        // earlier one.
        String key = tag.getUri() + tag.getElement();
        saveContext.smartTags.put(key, tag);
    }

    /**
     * Gives each new URI the next number, counting from 1 in first-seen order, and records its
     * required flag under that number. A repeated URI keeps its first number.
     */
    private void registerUri(String uri, boolean smartTagName, boolean required)
    {
        if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(uri))
            return;

        if (!saveContext.orderIndexes.containsKey(uri))
        {
            int nextUriKey = saveContext.orderIndexes.getCount() + 1;
            saveContext.orderIndexes.put(uri, nextUriKey);
            saveContext.namespaceIsStandard.put(nextUriKey, required);
        }

        if (smartTagName)
            saveContext.namesByKey.put(uri, uri);
    }

    private void registerCustomXmlProperties(CustomXmlPropertyCollection xmlProperties, boolean smartTagName, boolean required)
    {
        Iterator<CustomXmlProperty> iter = xmlProperties.iterator();
        while (iter.hasNext())
            registerUri((iter.next()).getUri(), false, true);
    }

    /**
     * Removes the node and warns when the current story is not the main text. A true result tells
     * the caller to skip the node.
     */
    private boolean rejectNonMainStoryNode(Node node)
    {
        if (currentStory() != StoryType.MAIN_TEXT)
        {
            node.remove();

            addWarning(1, 17, com.drarorel.tika.asp.words.internal.MessageFormatter.format("{0} is not in the main text story and shall be removed.", Node.nodeTypeToString(node.getNodeType())));
            return true;
        }

        return false;
    }

    private void pushStory(int storyType)
    {
        storyTypeStack.push(storyType);
    }

    private void popStory(int storyType)
    {
        currentStory();
        storyTypeStack.pop();
    }

    /**
     * Replaces empty allocated commands with an ApplyStyle Normal command.
     */
    private void validateAllocatedCommands(Document doc)
    {
        if (doc.getMacroModules() == null)
            return;

        for (Iterator<AutoNumHelper> iter = doc.getMacroModules().iterator(); iter.hasNext(); )
        {
            AutoNumHelper command = iter.next();

            // Every kind-0 entry is rewritten in place with kind 101 and a fixed six-byte payload,
            // with one warning per entry.
            if (command.kind == 0)
            {
                addWarning(1, 0, "Invalid allocated command changed to ApplyStyle Normal.");

                command.kind = 101;
                command.data = new byte[]{(byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
            }
        }
    }

    /**
     * Requires every bit of flag to be set. With mask 2881, flag 1 passes and flag 128 fails.
     */
    private boolean hasSaveFlag(int flag)
    {
        if ((saveFlags & flag) == flag)
            return true;
        else
            return false;
    }

    private void mergeGlossaryPlaceholders(Document doc)
    {
        PlaceholderBlockResolver resolver = doc.getLayoutContext();

        // Nothing is merged or removed when the main document's glossary is missing.
        if (resolver.isGlossaryMissing())
            return;

        GlossaryDocument glossary = doc.getGlossaryDocument();

        if (glossary != null && !glossary.getLayoutContext().isGlossaryMissing())
            resolver.registerAll(glossary.getLayoutContext().getRegisteredObjects());

        // Removal runs after the glossary's registered objects are merged, so placeholders used by
        // either traversal are kept.
        if (resolver.removeUnusedBlocks())
            addWarning(1, 17, "One or more unused StructuredDocumentTag placeholder blocks were removed from Document Glossary.");
    }

    private static void unwrapDropCap(Paragraph para) throws Exception
    {
        ParagraphAttrCollection pf = para.getParagraphProperties();

        if (pf.containsKey(1440))
        {
            // Only key 1440 with drop cap position 0 is unwrapped, and only when a following
            // paragraph exists.
            if (pf.getDropCapPosition() != 0)
                return;

            Paragraph nextParagraph = (Paragraph) para.getNextSiblingOfType(NodeType.PARAGRAPH);

            if (nextParagraph == null)
                return;

            // Moves children from last to first with prepend, so the order is kept: children A, B,
            // C end up as A, B, C ahead of the next paragraph's content. Each run gets the next
            // paragraph's break run properties, and then the emptied paragraph is removed.
            while (para.hasChildNodes())
            {
                Node lastChild = para.getLastChild();

                if (lastChild != null && lastChild.getNodeType() == NodeType.RUN)
                    ((Run) lastChild).setRunProperties(nextParagraph.getParagraphBreakRunProperties());

                nextParagraph.prependChild(lastChild);
            }

            para.remove();
        }
    }

    private static void removeEmptyShading(AttrCollection attrs, int attrKey)
    {
        Shading shading = (Shading) attrs.get(attrKey);

        // Shading whose texture is 65535 is dropped; other shading and absent shading are left as
        // they are.
        if (shading != null && shading.getTexture() == 65535)
            attrs.remove(attrKey);
    }

    private void addWarning(int warningType, int source, String message)
    {
        // Without a callback, warnings are dropped.
        if (getWarningCallback() != null)
            getWarningCallback().warning(new WarningInfo(warningType, source, message));
    }

    private void addFormatWarning(int source, String message)
    {
        String formatName = FileFormatUtil.saveFormatName(saveContext.saveOptions.getSaveFormat());

        // For compound formats the format name is replaced by the compliance level name; levels
        // other than 0, 1 and 2 keep the save format's name.
        if (saveContext.isCompoundFormat())
        {
            switch (saveContext.getCompatibilityLevel())
            {
                case 0:
                    formatName = "OOXML ECMA-376";
                    break;

                case 1:
                    formatName = "OOXML ISO/IEC 29500 Transitional";
                    break;

                case 2:
                    formatName = "OOXML ISO/IEC 29500 Strict";
                    break;
            }
        }

        addWarning(source, 17, com.drarorel.tika.asp.words.internal.MessageFormatter.format(message, formatName));
    }

    private void addUnsupportedSettingWarning(String setting)
    {
        addFormatWarning(1, com.drarorel.tika.asp.words.internal.MessageFormatter.format("The '{0}' document setting is not supported by the {0} file format.", setting));
    }

    private void addDocumentSettingWarning(String setting)
    {
        addFormatWarning(1, com.drarorel.tika.asp.words.internal.MessageFormatter.format("Aspose.Words does not support the '{0}' document setting for the {0} file format.", setting));
    }

    private void recordCurrentSdt()
    {
        // Records the innermost open content control, and nothing when none is open.
        if (sdtStack.size() > 0)
            saveContext.tags.add(sdtStack.peek());
    }

    private static void ensureParagraphBeforeTable(Table table) throws Exception
    {
        Row firstRow = table.getFirstRow();

        if (firstRow == null)
            return;

        // Applies only when the first row's relative vertical position is 2 and the previous
        // non-markup sibling exists and is not a paragraph. It then inserts a new empty paragraph
        // next to that sibling.
        if (firstRow.getRowProperties().getRelativeVerticalPosition() == 2)
        {
            Node sibling = table.getPreviousNonMarkupSibling();

            if (sibling == null || sibling.getNodeType() == NodeType.PARAGRAPH)
                return;

            Paragraph para = new Paragraph(table.getDocument());
            table.getParentNode().insertNodeInternal(para, sibling, true);
            // The helper paragraph's mark is hidden.
            para.getParagraphBreakRunProperties().setHidden(BoolEx.TRUE);
        }
    }

    /**
     * This accessor and the two below delegate to converters created in processDocument, so they
     * are valid only after it.
     */
    final HashMap<Node, Node> getNodeMap()
    {
        return nodeMapper.getNodeMap();
    }

    final Map<OfficeMath, Shape> getOfficeMathToShapes()
    {
        return officeMathMapper.getMathToShapeMap();
    }

    final Map<ShapeBase, OfficeMath> getShapeToOfficeMath()
    {
        return officeMathMapper.getShapeToMathMap();
    }


    private IWarningCallback getWarningCallback()
    {
        return saveContext.document.getWarningCallback();
    }

    private int currentStory()
    {
        // Peeks the stack pushed by the story handlers. Calls made before any body, header/footer,
        // comment, footnote or shape push have no story on the stack.
        return storyTypeStack.peek().intValue();
    }

    private boolean usesOoxmlCompliance()
    {
        // True only for OOXML save options marked transitional; any other options class gives
        // false.
        OoxmlSaveOptions options = com.drarorel.tika.asp.words.internal.NodeUtils.tryCast(saveContext.saveOptions, OoxmlSaveOptions.class);

        if (options != null && options.isTransitional())
            return true;
        else
            return false;
    }

    private boolean needsFontTracking()
    {
        // True when flag bit 2 is set, or for format group A documents that update fields on open.
        if (hasSaveFlag(2) || (saveContext.isFormatGroupA() && saveContext.document.getDisplaySettings().updateFieldsOnOpen))
            return true;
        return false;
    }

    private static void appendFootnoteSeparator(DocumentBase docOrGlsDoc, int separatorType) throws Exception
    {
        // An existing separator of the type is kept. Otherwise a group with one paragraph is
        // built, with zero space after, line spacing 240 and one special character. For example,
        // types 1 and 4 use character 4, and types 0 and 3 use character 3.
        if (docOrGlsDoc.getFootnoteSeparators().get(separatorType) != null)
            return;

        IndexedGroupNode separator = new IndexedGroupNode(docOrGlsDoc, separatorType);
        int separatorChar = separatorType == 1
                || separatorType == 4 ? 4 : 3;
        Paragraph para = (Paragraph) separator.appendChild(new Paragraph(docOrGlsDoc));

        para.getParagraphProperties().setSpaceAfter(0);
        para.getParagraphProperties().setLineSpacingValue(240);
        para.appendChild(new SpecialChar(docOrGlsDoc, (char) separatorChar, new RunAttrCollection()));


        docOrGlsDoc.getFootnoteSeparators().put(separatorType, separator);
    }

    /**
     * Looks up the save flags for a save format.
     */
    private static int getSaveFormatFlags(int saveFormat)
    {
        RefInt refFlags = new RefInt(0);

        // A format with no entry throws, so the traversal never starts for it.
        if (!com.drarorel.tika.asp.words.internal.NodeUtils.tryGetValue(saveFormatFlagMap, saveFormat, refFlags))
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: saveFormat");

        return refFlags.get();
    }
}
