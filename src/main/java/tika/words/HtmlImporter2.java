package tika.words;

import tika.words.internal.ArrayUtil2;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.CharSource2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.DateTimeValue;
import tika.words.internal.EndRecordLocator;
import tika.words.internal.ExtensionList;
import tika.words.internal.FileNameUtils;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.FormatConverter;
import tika.words.internal.ImageParams;
import tika.words.internal.KeywordTable;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.ObjectStack;
import tika.words.internal.OutputSink;
import tika.words.internal.SizedFont;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;
import tika.words.internal.UnsupportedImageException;
import gti.cn.tika.words.ref.RefInt;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class HtmlImporter2 implements Transformer
{
    private StyleCollection2 vmlNamespaces;
    private Map<String, SvgNode> imageCache;
    private ResourceResolver resourceLoader;
    private int documentType;
    private Node pendingNode;
    private DocumentBuilder builder;
    private String baseUri;
    private int tableDepth;
    private ListStateStack listTracker;
    private boolean rightToLeft;
    private boolean hasPendingWidth;
    private double pendingWidth;
    private StyleTracker styleSheet;
    private StyleApplier cssState;
    private DisplayRules elementFilter;
    private ArrayList<RuleGroup> cssRules;
    private StyleContextTracker paragraphTracker;
    private boolean inCommentAnchor;
    private boolean inFootnoteAnchor;
    private Footnote currentFootnote;
    private FloatArrayMap<Comment> comments;
    private FloatArrayMap<CommentRangeEnd> commentRangeEnds;
    private ArrayList<Integer> closedCommentIds;
    private FloatArrayMap<Footnote> footnotes;
    private FloatArrayMap<Footnote> endnotes;
    private ArrayList<String> openBookmarks;
    private ExtensionList<BookmarkEnd> bookmarkEnds;
    private ArrayList<String> closedBookmarks;
    private boolean isTopLevel;
    private ToggleFlags conversionOptions;
    private FrameProperties defaultParagraphFormat;
    private double leftIndent;
    private PropertyCollection2 defaultFont;
    private BidiTextWriter textBuffer;
    private static String[] replacedElementNames;
    private boolean scriptWarningShown;
    private boolean pageBreakPending;
    private VmlShapeReader3 vmlHandler;
    private RubyBuilder textboxBuilder;
    private FontRunSplitter fontSplitter;
    private boolean preserveLayout;
    private int mswVersion;
    private FormFieldInserter elementHandler;
    private int preferredControlType;
    private ArrayList<TextValueEntry> selectOptions;
    private ParagraphBuilder flowController;
    private ObjectStack<Node> fieldStack;
    private boolean ignoreNoscript;
    private static final KeywordTable tagNames;
    
    HtmlImporter2(final HtmlLoadOptions options, final int docType, final ResourceResolver resolver) {
        this.vmlNamespaces = new StyleCollection2();
        this.selectOptions = new ArrayList<TextValueEntry>();
        this.documentType = docType;
        this.resourceLoader = resolver;
        this.tableDepth = 0;
        this.paragraphTracker = new StyleContextTracker();
        this.comments = new FloatArrayMap<Comment>();
        this.commentRangeEnds = new FloatArrayMap<CommentRangeEnd>();
        this.closedCommentIds = new ArrayList<Integer>();
        this.footnotes = new FloatArrayMap<Footnote>();
        this.endnotes = new FloatArrayMap<Footnote>();
        this.openBookmarks = new ArrayList<String>();
        this.bookmarkEnds = new ExtensionList<BookmarkEnd>();
        this.closedBookmarks = new ArrayList<String>();
        this.imageCache = new HashMap<String, SvgNode>();
        this.fieldStack = new ObjectStack<Node>();
        if (options.getSupportVml()) {
            this.vmlNamespaces.add(new StyleEntry("vml", 1, 0));
            this.vmlNamespaces.add(new StyleEntry("mso", 1, 0));
        }
        this.preserveLayout = options.getVmlDetected();
        this.preferredControlType = options.getPreferredControlType();
        this.mswVersion = options.getMswVersion();
        this.ignoreNoscript = options.getIgnoreNoscriptElements();
        this.listTracker = new ListStateStack();
    }
    
    final void convert(final OutputSink baseStream, final TextEncoding encoding, final Document document) throws Exception {
        this.convertInto(baseStream, encoding, new DocumentBuilder(document));
    }
    
    final void convertInto(final OutputSink baseStream, final TextEncoding encodingInfo, final DocumentBuilder documentBuilder) throws Exception {
        if (!this.preserveLayout) {
            documentBuilder.getDocument().getCompatibilityOptions().optimizeFor(this.mswVersion);
        }
        documentBuilder.getDocument().getImportCache().clear();
        documentBuilder.pushFontAttrs();
        TextEncoding encodingInfo2 = encodingInfo;
        if (encodingInfo == null) {
            final CharSource2 textReader = new CharSource2(baseStream, null);
            FileFormatInfo info = null;
            try {
                info = HtmlFormatDetector.detect(textReader);
            }
            finally {
                textReader.close();
            }
            encodingInfo2 = ((info == null || info.getEncodingInfo() == null) ? TextEncoding.getDefault() : info.getEncodingInfo());
        }
        final TextEncoding mappedEncoding = mapCodePage(encodingInfo2);
        final boolean hebrew = StringUtil.equalsIgnoreCase(mappedEncoding.getName(), "iso-8859-8");
        final ToggleFlags conversionOptions = new ToggleFlags();
        if (this.preserveLayout) {
            conversionOptions.setEnabled(true);
            conversionOptions.setVisible(true);
        }
        this.setUp(documentBuilder, true, conversionOptions, hebrew);
        final LanguageDetector parser = LanguageDetector.loadFromStream(baseStream, mappedEncoding, this.vmlNamespaces, this.ignoreNoscript);
        this.applyLayout(parser);
        this.walkChildren(parser.getRoot(), true);
        this.trimTrailingParagraphs();
        this.textBuffer.flush();
        documentBuilder.popFontAttrs();
        this.flowController.finish();
    }
    
    final void convertFragment(final String html, final DocumentBuilder documentBuilder, final ToggleFlags conversionOptions) throws Exception {
        final FrameProperties format = documentBuilder.createParagraphAttrs();
        final PropertyCollection2 collection = (PropertyCollection2)documentBuilder.getCurrentParagraph().getParagraphBreakRunAttrs().deepClone();
        documentBuilder.pushFontAttrs();
        this.setUp(documentBuilder, false, conversionOptions, false);
        final LanguageDetector parser = LanguageDetector.loadFromString(html, this.vmlNamespaces, this.ignoreNoscript);
        this.applyLayout(parser);
        this.walkChildren(parser.getRoot(), true);
        this.textBuffer.flush();
        this.flowController.restoreFormatting(format, collection);
        documentBuilder.popFontAttrs();
        this.flowController.finish();
    }
    
    private static TextEncoding mapCodePage(final TextEncoding info) {
        switch (HtmlImporter2.tagNames.indexOf(info.getName())) {
            case 0:
            case 1: {
                return TextEncoding.forName("windows-1252");
            }
            case 2: {
                return TextEncoding.forName("windows-1254");
            }
            default: {
                return info;
            }
        }
    }
    
    private void setUp(final DocumentBuilder documentBuilder, final boolean topLevel, final ToggleFlags options, boolean rtl) {
        this.builder = documentBuilder;
        this.baseUri = documentBuilder.getDocument().getBaseUri();
        if (this.baseUri == null) {
            this.baseUri = "";
        }
        this.isTopLevel = topLevel;
        this.conversionOptions = options;
        this.defaultFont = (this.conversionOptions.isEnabled() ? documentBuilder.getCurrentRunAttrs() : new PropertyCollection2());
        this.defaultParagraphFormat = (this.conversionOptions.isVisible() ? documentBuilder.createParagraphAttrs() : new FrameProperties());
        this.leftIndent = (this.conversionOptions.isVisible() ? documentBuilder.getParagraphFormat().getLeftIndent() : 0.0);
        this.rightToLeft = rtl;
        this.textBuffer = new BidiTextWriter(this.builder, rtl);
        this.vmlHandler = new VmlShapeReader3(documentBuilder, this.resourceLoader);
        this.fontSplitter = new FontRunSplitter(documentBuilder.getDocument().getDocumentProperties());
    }
    
    @Override
    public final void importContent(final Element4 root) throws Exception {
        this.walkChildren(root, false);
        final Cell currentCell = this.builder.getCurrentParagraph().getParentCell();
        final Paragraph lastParagraph = currentCell.getLastParagraph();
        if (lastParagraph.hasNoVisibleContent() && currentCell.getCellAttrs().isMarkHidden() && this.flowController.isMarked(lastParagraph)) {
            currentCell.getCellAttrs().setMarkHidden(false);
        }
        if (lastParagraph.getChildNodes().getCount() == 0 && lastParagraph.getPreviousSiblingSkippingMarkers() instanceof Paragraph && !this.flowController.isMarked(lastParagraph)) {
            this.builder.moveTo(lastParagraph.getPreviousSiblingSkippingMarkers());
            lastParagraph.remove();
        }
    }
    
    private void applyLayout(final LanguageDetector parser) throws Exception {
        int n = 0;
        if (this.conversionOptions.isEnabled()) {
            n = 1;
        }
        if (this.conversionOptions.isVisible()) {
            n |= 0x2;
        }
        final ColorValue color = this.conversionOptions.isEnabled() ? null : ColorValue.DEFAULT;
        final ParserFactory creator = new ParserFactory(CssValueUtils.normalizeDirection(parser.getDepth()), n, color, this.preserveLayout);
        final StylesheetCollector builder = creator.createParser(this.baseUri, this.resourceLoader);
        builder.collect(parser.getRoot());
        this.cssRules = builder.getRuleSets();
        final int n2 = (this.conversionOptions.isEnabled() || this.conversionOptions.isVisible()) ? this.builder.getParagraphFormat().getStyle().getStyleIndex() : 0;
        final int n3 = this.conversionOptions.isEnabled() ? this.builder.getFont().getStyle().getStyleIndex() : 10;
        this.styleSheet = creator.createStyleSheet(builder.getRuleSets());
        final Element4 el = parser.getRoot().findChildElement("html");
        final String htmlStyle = (el != null) ? el.getAttributes().getAttributeValue("style", "") : "";
        final Element4 bodyEl = (el != null) ? el.findChildElement("body") : null;
        final String bodyStyle = (bodyEl != null) ? bodyEl.getAttributes().getAttributeValue("style", "") : "";
        final LayoutContext context = creator.createResult(builder.getRuleSets(), builder.getFontFaces(), htmlStyle, bodyStyle, this.styleSheet, this.preserveLayout);
        if (this.preserveLayout) {
            this.cssState = new StyleApplier(this.builder.getDocument(), context);
        }
        else {
            this.cssState = new StyleApplier(this.builder.getDocument(), n2, n3, n, context);
        }
        this.elementHandler = ((this.preferredControlType == 1) ? new ContentControlInserter(this.builder, this.cssState) : new LegacyFormFieldInserter(this.builder, this.cssState));
        this.elementFilter = creator.createDocumentBuilder();
        if (this.isTopLevel) {
            this.cssState.runPending();
        }
        this.flowController = new ParagraphBuilder(this, this.textBuffer, this.builder, this.cssState, this.paragraphTracker, this.defaultParagraphFormat, this.listTracker);
    }
    
    private void walkChildren(final Element4 root, final boolean includeRoot) throws Exception {
        final NodeIterator3 treeWalker = new NodeIterator3(root);
        while (treeWalker.moveNext()) {
            if (treeWalker.getCurrent() instanceof Element4) {
                final Element4 el = (Element4)treeWalker.getCurrent();
                final int n = treeWalker.getCurrent() == root && !includeRoot ? 0 : 1;
                if (treeWalker.isEntering()) {
                    if (n != 0) {
                        this.cssState.pushElement(el, true);
                    }
                    if (this.classifyElement(el, true) != 1) {
                        treeWalker.skipChildren();
                        if (n != 0) {
                            this.cssState.reset();
                            continue;
                        }
                        continue;
                    }
                    else {
                        this.writeGeneratedContent(1);
                    }
                }
                else {
                    this.writeGeneratedContent(2);
                    this.classifyElement(el, false);
                    if (n == 0) {
                        continue;
                    }
                    this.cssState.reset();
                }
            }
            else {
                if (!(treeWalker.getCurrent() instanceof EscapedText)) {
                    continue;
                }
                treeWalker.isEntering();
                final EscapedText current = (EscapedText)treeWalker.getCurrent();
                if (current.getPreviousSibling() == null && this.cssState.isCompatible() && !this.isBlankText(current)) {
                    continue;
                }
                this.writeText(current.getText());
            }
        }
    }
    
    private void writeGeneratedContent(final int flag) throws Exception {
        final boolean b = "li".equals(this.cssState.getOptions().getPrefix()) && flag == 1;
        if (b) {
            return;
        }
        if (this.cssState.hasFlag(flag, true)) {
            this.writeText(this.cssState.getLocale());
            this.cssState.hasFlag(0, false);
        }
    }
    
    // Returns 1 when the element's children are to be processed, 2 when they are to be skipped.
    private int classifyElement(final Element4 element, final boolean entering) throws Exception {
        if (this.textboxBuilder != null && this.cssState.isCompatible()) {
            this.textboxBuilder.flush();
            this.textboxBuilder = null;
        }
        if (this.cssState.isCompatible() || isVmlElement(element)) {
            this.textBuffer.flush();
        }
        if (entering) {
            this.flushPendingPageBreak();
        }
        if ("urn:schemas-microsoft-com:vml".equals(element.getNamespace()) && this.cssState.getDepth() == 0) {
            if (element.getName().endsWith("textbox")) {
                if ("body".equals(element.getParent().getName()) && element.getParent().getChildren5().getCount() == 1) {
                    return 1;
                }
                return 2;
            }
            else {
                return this.vmlHandler.readShape(element);
            }
        }
        else {
            // Each handler returns 0 when it does not handle the element.
            final int handleByTag = this.handleByTag(element, entering, this.cssState.getPhase());
            if (handleByTag != 0) {
                return handleByTag;
            }
            final int handleListNode = this.handleListNode(element, entering);
            if (handleListNode != 0) {
                return handleListNode;
            }
            final int handleTableElement = this.handleTableElement(element, entering);
            if (handleTableElement != 0) {
                return handleTableElement;
            }
            final int handleAbsoluteElement = this.handleAbsoluteElement(element, entering);
            if (handleAbsoluteElement != 0) {
                return handleAbsoluteElement;
            }
            final int handleInlineContent = this.handleInlineContent(element, entering);
            if (handleInlineContent != 0) {
                return handleInlineContent;
            }
            if (this.isInsideControl()) {
                return 2;
            }
            return 1;
        }
    }
    
    private int handleByTag(final Element4 element, final boolean entering, final int phase) throws Exception {
        switch (HtmlImporter2.tagNames.indexOf(element.getName())) {
            case 3: {
                if (entering) {
                    this.vmlHandler.readRoot(element);
                }
                return 1;
            }
            case 4: {
                return 1;
            }
            case 5: {
                if (entering) {
                    this.builder.getDocument().getBuiltInDocumentProperties().get("Title").setStringValue(element.getNamespace2());
                }
                return 2;
            }
            case 6: {
                if (entering) {
                    this.readMeta(element);
                }
                return 2;
            }
            case 7: {
                if (entering) {
                    this.baseUri = getAttributeSafe(element, "href");
                }
                return 2;
            }
            case 8: {
                if (!this.scriptWarningShown) {
                    this.warn(16777216, "HTML client-side scripts are not supported. Scripts have been ignored.");
                    this.scriptWarningShown = true;
                }
                return 2;
            }
            case 9: {
                if (this.ignoreNoscript) {
                    return 2;
                }
                return 0;
            }
            case 10:
            case 11: {
                return 2;
            }
            case 12: {
                this.handleBody(entering);
                return 1;
            }
            case 13: {
                if (this.cssState.getDepth() != 0) {
                    return 1;
                }
                this.flowController.prepareInlineObject();
                if (entering) {
                    this.handleInput(element);
                }
                return 1;
            }
            case 14: {
                if (this.cssState.getDepth() != 0) {
                    return 1;
                }
                this.flowController.prepareInlineObject();
                this.handleTextArea(element, entering);
                return 1;
            }
            case 15: {
                if (this.isInsideControl() || this.cssState.getDepth() != 0) {
                    return 2;
                }
                this.handleOption(element, entering);
                return 2;
            }
            case 16: {
                if (this.isInsideControl()) {
                    return 2;
                }
                if (this.cssState.getDepth() == 0) {
                    this.handleAnchor(element, entering);
                }
                return 1;
            }
            case 17: {
                if (entering && this.cssState.getDepth() == 0) {
                    this.handleBreak(element);
                }
                return 1;
            }
            case 18: {
                if (this.cssState.getDepth() != 0) {
                    return 1;
                }
                this.flowController.prepareInlineObject();
                if (entering) {
                    this.handleImage(element);
                }
                return 1;
            }
            case 19: {
                if (this.isInsideControl() || phase == 12 || phase == 11 || phase == 14) {
                    return 2;
                }
                this.handleEmbeddedObject(element, this.cssState.getDepth() == 0);
                this.flowController.prepareInlineObject();
                return 2;
            }
            case 20: {
                if (this.isInsideControl() || phase == 12 || phase == 11 || phase == 14) {
                    return 2;
                }
                if (this.cssState.getDepth() == 0) {
                    this.handleMath(element);
                }
                this.flowController.prepareInlineObject();
                return 2;
            }
            case 21: {
                if (this.cssState.getDepth() != 0) {
                    return 1;
                }
                this.flowController.prepareInlineObject();
                if (entering) {
                    this.handleImageSrc(element);
                }
                return 1;
            }
            case 22: {
                if (this.cssState.getDepth() != 0) {
                    return 1;
                }
                this.flowController.prepareInlineObject();
                if (entering) {
                    return this.handleObjectData(element);
                }
                return 1;
            }
            case 23: {
                if (this.cssState.getDepth() != 0) {
                    return 2;
                }
                this.flowController.prepareInlineObject();
                if (entering) {
                    this.handleEmbedSrc(element);
                }
                this.flowController.prepareInlineObject();
                return 2;
            }
            case 24: {
                return 1;
            }
            case 25: {
                if (this.cssState.getDepth() != 0) {
                    return 2;
                }
                this.flowController.prepareInlineObject();
                this.handleTextBox(entering);
                this.flowController.prepareInlineObject();
                return 1;
            }
            case 26: {
                if (this.documentType == 53) {
                    this.warn(1, "HTML frames are not supported when loading a CHM document.");
                }
                else {
                    final FramesetReader2 framesetReader = new FramesetReader2(this.builder.getDocument(), this.baseUri, this.resourceLoader);
                    framesetReader.read(element);
                }
                return 2;
            }
            case 27: {
                if (this.cssState.getDepth() == 0) {
                    this.tryInsertTable(element);
                }
                return 2;
            }
            case 28:
            case 29:
            case 30:
            case 31:
            case 32: {
                return 2;
            }
            case 33:
            case 34:
            case 35: {
                if (this.cssState.getDepth() == 0) {
                    this.handleNestedTable(entering);
                }
                return 1;
            }
            case 36:
            case 37: {
                if (this.isInsideControl() || this.cssState.getDepth() != 0) {
                    return 2;
                }
                if (phase == 0 || phase == 8 || phase == 14 || phase == 12 || phase == 11) {
                    return 1;
                }
                this.handleListMarker(entering);
                return 1;
            }
            case 38: {
                if (this.textboxBuilder != null) {
                    this.textboxBuilder.flush();
                    this.textboxBuilder = null;
                }
                if (entering) {
                    this.textboxBuilder = new RubyBuilder(this.builder, this.cssState.getRules(), this.rightToLeft);
                }
                return 1;
            }
            case 39: {
                if (this.textboxBuilder == null) {
                    return 1;
                }
                return 2;
            }
            case 40: {
                if (this.textboxBuilder == null) {
                    return 1;
                }
                if (this.cssState.getDepth() == 2) {
                    return 2;
                }
                this.textboxBuilder.setRubyActive(entering);
                return 1;
            }
            case 41:
            case 42:
            case 43: {
                if (this.isInsideControl()) {
                    return 2;
                }
                if (this.cssState.isCompatible()) {
                    this.handleDefinitionListElement(entering);
                }
                return 1;
            }
            case 44: {
                if (entering && this.cssState.getDepth() == 0) {
                    this.applyRevision(this.cssState.getPrimaryFonts());
                }
                return 0;
            }
            case 45: {
                if (entering && this.cssState.getDepth() == 0) {
                    this.applyRevision(this.cssState.getFallbackFonts());
                }
                return 0;
            }
            case 46: {
                if (entering) {
                    this.builder.write(ControlChar.PAGE_BREAK);
                }
                return 1;
            }
            default: {
                return 0;
            }
        }
    }
    
    private int handleListNode(final Element4 element, final boolean entering) throws Exception {
        if (!this.isListContext()) {
            return 0;
        }
        if (this.cssState.getDepth() == 0) {
            this.handleListItem(element, entering);
        }
        return 1;
    }
    
    private int handleTableElement(final Element4 element, final boolean entering) throws Exception {
        if (!this.isTableContext()) {
            return 0;
        }
        if (this.cssState.getDepth() != 0) {
            return 2;
        }
        if (this.tryInsertTable(element)) {
            return 2;
        }
        if (this.cssState.getPhase() == 5) {
            this.handleBlockElement(entering);
        }
        else if (this.cssState.getPhase() == 6) {
            this.handleImportedNode(element, entering);
        }
        return 1;
    }
    
    private int handleAbsoluteElement(final Element4 element, final boolean entering) throws Exception {
        if (!this.isBlockContext() || this.isAbsolutelyPositioned()) {
            return 0;
        }
        switch (HtmlImporter2.tagNames.indexOf(element.getName())) {
            case 47: {
                if (this.isLinkedHeader(element)) {
                    return 2;
                }
                this.handleSpan(element, entering);
                return 1;
            }
            case 48: {
                if (entering && this.cssState.getDepth() == 0) {
                    this.handleRule(element);
                }
                return 1;
            }
            default: {
                this.handleBlockElement(entering);
                return 1;
            }
        }
    }
    
    private boolean isAbsolutelyPositioned() {
        return "absolute".equals(this.cssState.getRules().getIdentifier("position")) && MathUtil.isZero(this.cssState.getRules().getLength("height"));
    }
    
    private int handleInlineContent(final Element4 element, final boolean entering) throws Exception {
        if (!this.isInlineContext()) {
            return 0;
        }
        return this.handleImportedNode(element, entering);
    }
    
    private boolean isTableContext() {
        switch (this.cssState.getPhase()) {
            case 5:
            case 6: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    private boolean isBlockContext() {
        final String prefix = this.cssState.getOptions().getPrefix();
        switch (this.cssState.getPhase()) {
            case 1:
            case 3:
            case 4:
            case 7:
            case 8:
            case 11:
            case 12:
            case 14: {
                return true;
            }
            case 15: {
                return DisplayRules.isBlockTag(prefix);
            }
            default: {
                return false;
            }
        }
    }
    
    private boolean isInlineContext() {
        final String prefix = this.cssState.getOptions().getPrefix();
        switch (this.cssState.getPhase()) {
            case 0:
            case 2:
            case 13: {
                return true;
            }
            case 15: {
                return !DisplayRules.isBlockTag(prefix);
            }
            default: {
                return false;
            }
        }
    }
    
    private boolean isListContext() {
        final String name = this.cssState.getOptions().getPrefix();
        if (CssUtils.isBlockTag(name)) {
            final Declaration item = this.cssState.getRules().getDeclaration("-aw-import");
            if (item != null && item.getValue().contains(ItemSink.LIST_PARAGRAPH)) {
                return true;
            }
        }
        final int phase = this.cssState.getPhase();
        if (phase == 3) {
            final XmlNode next = this.cssState.getOptions().getNext();
            final boolean b = this.listTracker.current() != null && this.listTracker.current().getLevel() >= 0;
            final boolean b2 = "li".equals(name) && !(this.listTracker.current() != null && this.listTracker.current().getLevel() != -1) && isBodyContext(next);
            final boolean b3 = !"li".equals(name) && this.cssState.isEnabled() && !isBodyContext(next);
            return b || b2 || b3;
        }
        return "li".equals(name) && this.isBlockContext() && this.isCounterContent();
    }
    
    private boolean isInsideControl() {
        return this.cssState.getPhase() == 10 || this.cssState.getPhase() == 9;
    }
    
    private static boolean isBodyContext(final XmlNode next) {
        return next != null && "body".equals(next.getPrefix());
    }
    
    private boolean tryInsertTable(final Element4 root) throws Exception {
        this.textBuffer.isEmpty();
        this.flowController.closeParagraph();
        this.flowController.flushPendingBlock();
        ++this.tableDepth;
        final TableBuilder renderer = TableBuilder.build(root, this.cssState);
        if (renderer.getRowCount() == 0 || renderer.getColumnCount() == 0) {
            --this.tableDepth;
            return false;
        }
        this.listTracker.pushEmpty();
        final TableImporter tableImporter = new TableImporter(this.builder, this.cssState, this.paragraphTracker, this, this.preserveLayout);
        final Table table = tableImporter.importTable(renderer, this.openBookmarks, this.tableDepth == 1);
        this.listTracker.pop();
        if (table != null && table.getPreviousSiblingSkippingMarkers() != null && table.getPreviousSiblingSkippingMarkers().getNodeType() == 5) {
            final Table previous = (Table)table.getPreviousSiblingSkippingMarkers();
            final Paragraph paragraph = new Paragraph(this.builder.getDocument());
            paragraph.getParagraphBreakRunAttrs().setHidden(BoolEx.TRUE);
            previous.getParentNode().insertAfter(paragraph, previous);
        }
        --this.tableDepth;
        return true;
    }
    
    private boolean isCounterContent() {
        final Declaration item;
        if ((item = this.cssState.getStyleRules().getDeclaration("content")) == null) {
            return false;
        }
        final ItemSink first;
        if (!((first = item.getValue().getFirst()) instanceof CssFunction)) {
            return false;
        }
        final CssFunction function;
        if (!(function = (CssFunction)first).getName().equals("counter") && !function.getName().equals("counters")) {
            return false;
        }
        return true;
    }
    
    private void handleBody(final boolean entering) throws Exception {
        if (entering && this.isTopLevel) {
            this.cssState.applyBackground(this.builder.getDocument(), this.loadBackgroundImage());
            this.applyParagraphStyle();
        }
    }
    
    private byte[] loadBackgroundImage() throws Exception {
        byte[] loadResourceOrEmpty;
        final String url = this.cssState.getRules().getUrl("background-image");
        if (!StringUtil.hasChars(url)) {
            loadResourceOrEmpty = null;
        }
        else {
            loadResourceOrEmpty = this.resourceLoader.loadResourceOrEmpty(this.baseUri, url, false);
        }
        return loadResourceOrEmpty;
    }
    
    private void applyRevision(final InsertDeleteRevision insertDeleteRevision) {
        final String author;
        if (!MessageFormatter.areEqual(author = this.cssState.getRules().getString("-aw-revision-author"), "")) {
            insertDeleteRevision.setAuthor(author);
        }
        final DateTimeValue dateTime;
        if (!DateTimeValue.areEqual(dateTime = NumberParser.parseDateTime(this.cssState.getRules().getString("-aw-revision-datetime")), DateTimeValue.EMPTY)) {
            insertDeleteRevision.setDateTime(dateTime);
        }
    }
    
    private void handleInput(final Element4 element) throws Exception {
        this.textBuffer.isEmpty();
        this.flowController.ensureParagraph();
        final String type = MessageFormatter.toLower(element.getAttributes().getAttributeValue("type", "text"));
        if ("image".equals(type)) {
            this.handleImage(element);
            return;
        }
        this.elementHandler.insertInput(element, type);
    }
    
    private void handleTextArea(final Element4 element, final boolean entering) throws Exception {
        this.textBuffer.isEmpty();
        if (entering) {
            this.flowController.ensureParagraph();
            this.selectOptions.size();
        }
        else {
            this.elementHandler.insertSelect(element, this.selectOptions);
            this.selectOptions.clear();
        }
    }
    
    private void handleOption(final Element4 element, final boolean entering) {
        this.textBuffer.isEmpty();
        if (!entering) {
            return;
        }
        if (element.getAttributes().getAttribute("disabled") != null) {
            return;
        }
        final String label = element.getAttributes().getAttributeValue("label", "");
        final String s = StringUtil.hasChars(label) ? label : CssUtils.collapseWhitespace(element.getNamespace2(), true);
        final boolean b2 = element.getAttributes().getAttribute("selected") != null;
        final String attributeValue = element.getAttributes().getAttributeValue("value", "");
        CollectionUtil.add(this.selectOptions, new TextValueEntry(s, attributeValue, b2));
    }
    
    private void writeText(final String s) throws Exception {
        if (this.inCommentAnchor) {
            return;
        }
        if (this.inFootnoteAnchor) {
            this.writeFootnoteMark(s);
            return;
        }
        this.flushPendingPageBreak();
        if (!this.cssState.isTrackingOn() && !this.cssState.isHidden() && !this.cssState.isLocked()) {
            final String normalized;
            if (StringUtil.hasChars(normalized = CssUtils.normalizeWhitespace(s, this.needsLeadingSpace()))) {
                this.flowController.ensureParagraph();
                this.applyRunStyle(true);
                this.writeRun(normalized);
                if (this.hasPendingWidth) {
                    final SizedFont sizedFont = this.builder.getDocument().getDocumentProperties().getSizedFont(this.builder.getFont().getName(), (float)this.builder.getFont().getSize(), this.builder.getFont().getStyleBits());
                    final int spaceCount;
                    if ((spaceCount = MathUtil.toInt((this.pendingWidth - sizedFont.measureTextPoints(normalized)) / sizedFont.measureTextPoints(MessageFormatter.repeat(' ', 1)))) > 0) {
                        this.writeRun(MessageFormatter.repeat(' ', spaceCount));
                    }
                    this.hasPendingWidth = false;
                }
            }
            return;
        }
        this.flowController.ensureParagraph();
        this.applyRunStyle(true);
        final String[] lines = MessageFormatter.split(s, '\n');
        for (int k = 0; k < lines.length; ++k) {
            if (k > 0) {
                this.textBuffer.flush();
                this.flowController.breakParagraph();
                this.builder.getParagraphFormat().clearFormatting();
                this.applyParagraphStyle();
                this.paragraphTracker.applyContext(this.builder.getCurrentParagraph(), this.cssState.getRules());
            }
            if (k != 0) {
                this.builder.getParagraphFormat().setSpaceBefore(0.0);
            }
            if (k != lines.length - 1) {
                this.builder.getParagraphFormat().setSpaceAfter(0.0);
            }
            String normalizeWhitespace = lines[k];
            if (this.cssState.isHidden()) {
                normalizeWhitespace = CssUtils.normalizeWhitespace(normalizeWhitespace, this.needsLeadingSpace());
            }
            if (StringUtil.hasChars(normalizeWhitespace)) {
                this.writeRun(CssUtils.stripControlChars(normalizeWhitespace));
            }
        }
    }
    
    private void writeFootnoteMark(final String s) throws Exception {
        final Paragraph currentParagraph = this.builder.getCurrentParagraph();
        this.cssState.applyFont(this.builder.getFont(), currentParagraph.getInheritedRunAttrs(0));
        this.currentFootnote.setRunAttrs(this.builder.getCurrentRunAttrs());
        this.currentFootnote.getFont().setUnderline(0);
        this.currentFootnote.getFont().setColor(Color.BLACK);
        if (this.currentFootnote.isAuto()) {
            final SpecialChar specialChar = new SpecialChar(this.builder.getDocument(), '\u0002', (PropertyCollection2)this.currentFootnote.getRunPr().deepClone());
            specialChar.getFont().setStyleIdentifier(NodeUtils.getReferenceStyle(this.currentFootnote.getFootnoteType()));
            this.currentFootnote.getFirstParagraph().prependChild(specialChar);
        }
        else {
            final String collapseWhitespace = CssUtils.collapseWhitespace(s, this.needsLeadingSpace());
            this.currentFootnote.setReferenceMark(collapseWhitespace.substring(1, 1 + (collapseWhitespace.length() - 2)));
            final Run run = new Run(this.builder.getDocument(), this.currentFootnote.getReferenceMark(), (PropertyCollection2)this.currentFootnote.getRunPr().deepClone());
            run.getFont().setStyleIdentifier(NodeUtils.getReferenceStyle(this.currentFootnote.getFootnoteType()));
            this.currentFootnote.getFirstParagraph().prependChild(run);
        }
    }
    
    private void writeRun(String s) throws Exception {
        StringUtil.hasChars(s);
        boolean b = false;
        final Declaration importDeclaration;
        if ((importDeclaration = this.cssState.getRules().getDeclaration("-aw-import")) != null && importDeclaration.getValue().contains(ItemSink.SPACES) && isNbspPadding(s)) {
            s = MessageFormatter.repeat(' ', s.length());
            b = true;
        }
        final PropertyCollection2 currentRunAttrs = this.builder.getCurrentRunAttrs();
        s = MessageFormatter.replace(MessageFormatter.replace(s, '\u2011', '\u001e'), '\u00ad', '\u001f');
        for (final TextRun6 textRun : this.fontSplitter.split(s, this.builder.getFont())) {
            PropertyCollection2 runAttrs = currentRunAttrs;
            if (textRun.hasFallbackFont()) {
                runAttrs = (PropertyCollection2)runAttrs.deepClone();
                final Font font = new Font(runAttrs, this.builder.getDocument());
                font.setName(textRun.getFallbackFontName());
            }
            if (this.textboxBuilder != null) {
                this.textboxBuilder.addRubyText(textRun.getText(), runAttrs, this.cssState.getStyleMap(), b);
            }
            else {
                this.textBuffer.addRun(textRun.getText(), runAttrs, this.cssState.getStyleMap(), b);
            }
        }
    }
    
    private static boolean isNbspPadding(final String s) {
        if (s.length() == 1 && MessageFormatter.areEqual(s, ControlChar.NON_BREAKING_SPACE)) {
            return true;
        }
        if (s.charAt(s.length() - 1) != ' ') {
            return false;
        }
        for (int i = 0; i < s.length() - 1; ++i) {
            if (s.charAt(i) != '\u00a0') {
                return false;
            }
        }
        return true;
    }
    
    private void insertDirectionMark() {
        this.textBuffer.addDirectionMark(this.cssState.getStyleMap());
    }
    
    private boolean needsLeadingSpace() {
        if (this.textboxBuilder != null && !this.textboxBuilder.isEmpty()) {
            return this.textboxBuilder.endsWithWhitespace();
        }
        if (!this.textBuffer.isEmpty()) {
            return this.textBuffer.endsWithWhitespace();
        }
        return (this.textBuffer.isEmpty() && (this.textboxBuilder == null || this.textboxBuilder.isEmpty())) && (this.flowController.isInParagraph() || this.builder.isAtStartOfParagraph() || CssUtils.isFloatingOnly(this.builder.getCurrentParagraph()) || this.endsWithSpace());
    }
    
    private boolean endsWithSpace() {
        final Node currentNode = this.builder.getCurrentNode();
        final Paragraph currentParagraph = this.builder.getCurrentParagraph();
        Run lastRun = null;
        Node node = (this.pendingNode != null && currentParagraph == this.pendingNode.getParentNode()) ? this.pendingNode : currentParagraph.getFirstChild();
        Node node2 = null;
        while (node != currentNode) {
            node2 = node;
            if (node.getNodeType() == 21) {
                lastRun = (Run)node;
            }
            node = node.nextPreOrder(currentParagraph);
        }
        if (node2 != null && node2.getNodeType() == 18) {
            return false;
        }
        this.pendingNode = lastRun;
        boolean b = false;
        if (lastRun != null) {
            final String text;
            if (StringUtil.hasChars(text = lastRun.getText())) {
                final char lastChar;
                b = ((lastChar = text.charAt(text.length() - 1)) == ' ' || lastChar == '\u000b' || lastChar == '\f' || lastChar == '\u000e');
            }
        }
        return b;
    }
    
    private void handleSpan(final Element4 element, final boolean entering) throws Exception {
        if (this.isIgnored()) {
            return;
        }
        if (this.handleComment(element, entering)) {
            return;
        }
        if (this.handleNote(this.footnotes, "_ftn", element, entering)) {
            return;
        }
        if (this.handleNote(this.endnotes, "_edn", element, entering)) {
            return;
        }
        if (this.handleHeaderFooter(element, entering)) {
            return;
        }
        if (this.handleSdtTag(element, entering)) {
            return;
        }
        if (entering) {
            if (this.builder.getCurrentStory() != null) {
                this.cssState.applyPageSetup(this.builder.getCurrentSection().getPageSetup());
            }
            this.paragraphTracker.pushContext(this.cssState.getRules());
            this.flowController.startBlock();
            this.applyParagraphStyle();
            this.paragraphTracker.applyCurrent(this.builder.getCurrentParagraph());
            this.applyPageBreakBefore();
        }
        else {
            this.paragraphTracker.popContext();
            if (this.isSingleTextChild(element)) {
                final double max = Math.max(this.cssState.getRules().getLength("height"), this.cssState.getRules().getLength("min-height"));
                if (max > 0.0) {
                    this.builder.getFont().setSize(max);
                    this.flowController.breakParagraph();
                }
            }
            this.flowController.endBlock();
            this.applyPageBreakAfter();
        }
    }
    
    private boolean isSingleTextChild(final Element4 container) {
        if (container.getChildren5().getCount() == 0) {
            return true;
        }
        if (container.getChildren5().getCount() == 1 && container.getChildren5().get(0) instanceof EscapedText) {
            return MessageFormatter.isNullOrEmpty(CssUtils.normalizeWhitespace(((EscapedText)container.getChildren5().get(0)).getText(), this.needsLeadingSpace()));
        }
        return false;
    }
    
    private void handleDefinitionListElement(final boolean entering) throws Exception {
        if (entering) {
            this.paragraphTracker.pushContext(this.cssState.getRules());
            this.flowController.startBlock();
            this.applyParagraphStyle();
            this.paragraphTracker.applyCurrent(this.builder.getCurrentParagraph());
        }
        else {
            this.paragraphTracker.popContext();
            this.flowController.endBlock();
        }
    }
    
    private void applyPageBreakBefore() throws Exception {
        final Declaration item;
        if ((item = this.cssState.getRules().getDeclaration("page-break-before")) == null) {
            return;
        }
        if (item.getValue().contains(ItemSink.SECTION_BREAK)) {
            this.builder.insertBreakOfType(3, false);
            return;
        }
        if (item.getValue().contains(ItemSink.LEFT)) {
            this.builder.insertBreakOfType(6, false);
            return;
        }
        if (item.getValue().contains(ItemSink.RIGHT)) {
            this.builder.insertBreakOfType(7, false);
            return;
        }
        final Node previousSiblingSkippingMarkers;
        if (item.getValue().contains(ItemSink.AVOID) && (previousSiblingSkippingMarkers = this.builder.getCurrentParagraph().getPreviousSiblingSkippingMarkers()) instanceof Paragraph) {
            ((Paragraph)previousSiblingSkippingMarkers).getParagraphFormat().setKeepWithNext(true);
        }
    }
    
    private void applyPageBreakAfter() throws Exception {
        final Declaration item;
        if ((item = this.cssState.getRules().getDeclaration("page-break-after")) == null) {
            return;
        }
        if (item.getValue().contains(ItemSink.SECTION_BREAK)) {
            this.builder.insertBreakOfType(3, false);
        }
        if (item.getValue().contains(ItemSink.ALWAYS)) {
            this.pageBreakPending = true;
            return;
        }
        if (item.getValue().contains(ItemSink.LEFT)) {
            this.builder.insertBreakOfType(6, false);
            return;
        }
        if (item.getValue().contains(ItemSink.RIGHT)) {
            this.builder.insertBreakOfType(7, false);
        }
    }
    
    private void flushPendingPageBreak() throws Exception {
        if (this.pageBreakPending) {
            this.builder.insertBreakOfType(5, false);
            this.pageBreakPending = false;
        }
    }
    
    private boolean handleComment(final Element4 element, final boolean entering) throws Exception {
        final String attributeValue;
        if ((attributeValue = element.getAttributes().getAttributeValue("id", "")).startsWith("_cmnt")) {
            final int parseCommentId;
            if ((parseCommentId = parseCommentId(attributeValue)) <= 0) {
                if (entering) {
                    this.warn(256, MessageFormatter.format("Can't parse comment id from '{0}'. Positive integer is expected after prefix '{1}'. Comment's content has been treated as regular document's subtree.", attributeValue, "_cmnt"));
                }
                return true;
            }
            if (this.comments.get(parseCommentId) == null) {
                if (entering) {
                    this.warn(256, MessageFormatter.format("There is no comment with comment id '{0}'. Comment's content has been treated as regular document's subtree.", parseCommentId));
                }
                return true;
            }
            if (entering) {
                final Comment comment = this.comments.get(parseCommentId);
                String s = this.cssState.getRules().getString("-aw-comment-author");
                String s2 = this.cssState.getRules().getString("-aw-comment-initial");
                String dateTimeText = this.cssState.getRules().getString("-aw-comment-datetime");
                if (MessageFormatter.areEqual(s, "") && MessageFormatter.areEqual(s2, "") && MessageFormatter.areEqual(dateTimeText, "")) {
                    s = element.getAttributes().getAttributeValue("data-comment-author", "");
                    s2 = element.getAttributes().getAttributeValue("data-comment-initial", "");
                    dateTimeText = element.getAttributes().getAttributeValue("data-comment-datetime", "");
                }
                comment.setAuthor(s);
                comment.setInitial(s2);
                final DateTimeValue dateTime;
                if (!DateTimeValue.areEqual(dateTime = NumberParser.parseDateTime(dateTimeText), DateTimeValue.EMPTY)) {
                    comment.setRawDateTime(dateTime);
                }
                final int parseCommentId2;
                Comment value;
                if ((parseCommentId2 = parseCommentId(this.cssState.getRules().getIdentifier("-aw-comment-parent-id"))) > 0 && (value = this.comments.get(parseCommentId2)) != null && value.getId() != comment.getId()) {
                    comment.setParentId(value.getId());
                }
                comment.setDone("yes".equals(this.cssState.getRules().getIdentifier("-aw-comment-done")));
                this.flowController.enterContainer(comment.getFirstParagraph());
            }
            else {
                this.flowController.exitContainer();
            }
            return true;
        }
        return false;
    }
    
    private static int parseCommentId(final String s) {
        if (StringUtil.hasChars(s) && s.length() > 5) {
            final int id;
            if ((id = NumberParser.parseInt(s.substring(5))) > 0) {
                return id;
            }
        }
        return Integer.MIN_VALUE;
    }
    
    private boolean handleNote(final FloatArrayMap<Footnote> floatArrayMap, final String s, final Element4 element, final boolean entering) {
        final String attributeValue;
        if ((attributeValue = element.getAttributes().getAttributeValue("id", "")).startsWith(s)) {
            final int id;
            if ((id = NumberParser.parseInt(attributeValue.substring(s.length()))) == Integer.MIN_VALUE || id <= 0) {
                if (entering) {
                    this.warn(256, MessageFormatter.format("Can't parse footnote id from '{0}'. Positive integer is expected after prefix '{1}'. Footnotes's content has been treated as regular document's subtree.", attributeValue, s));
                }
                return true;
            }
            final Footnote value;
            if ((value = floatArrayMap.get(id)) == null) {
                if (entering) {
                    this.warn(256, MessageFormatter.format("There is no footnote with footnote id '{0}'. Footnote's content has been treated as regular document's subtree.", id));
                }
                return true;
            }
            if (entering) {
                this.currentFootnote = value;
                final double isAutoValue;
                int isAutoFlag;
                if (!MathUtil.isNaN(isAutoValue = this.cssState.getRules().getNumber("-aw-footnote-isauto"))) {
                    isAutoFlag = (int)isAutoValue;
                }
                else {
                    isAutoFlag = element.getAttributes().getIntValue("data-footnote-isauto", -1);
                }
                if (isAutoFlag == 0 || isAutoFlag == 1) {
                    this.currentFootnote.isAuto((isAutoFlag != 0));
                }
                else {
                    this.warn(65536, MessageFormatter.format("Can't determine if footnote with footnote id '{0}' is auto. Footnote has been treated as having custom mark.", id));
                    this.currentFootnote.isAuto(false);
                }
                this.flowController.enterContainer(this.currentFootnote.getFirstParagraph());
            }
            else {
                this.currentFootnote = null;
                this.flowController.exitContainer();
            }
            return true;
        }
        return false;
    }
    
    private boolean isLinkedHeader(final Element4 element) {
        String s;
        if (MessageFormatter.areEqual(s = this.cssState.getRules().getIdentifier("-aw-headerfooter-type"), "")) {
            s = element.getAttributes().getAttributeValue("data-headerfooter-type", "");
        }
        return "linked".equals(s);
    }
    
    private boolean handleHeaderFooter(final Element4 element, final boolean entering) throws Exception {
        String s;
        if (MessageFormatter.areEqual(s = this.cssState.getRules().getIdentifier("-aw-headerfooter-type"), "")) {
            s = element.getAttributes().getAttributeValue("data-headerfooter-type", "");
        }
        int allFirst = 0;
        switch (HtmlImporter2.tagNames.indexOf(s)) {
            case 49: {
                allFirst = 1;
                break;
            }
            case 50: {
                allFirst = 4;
                break;
            }
            case 51: {
                allFirst = 3;
                break;
            }
            case 52: {
                allFirst = 5;
                break;
            }
            default: {
                return false;
            }
        }
        if (entering) {
            final HeaderFooter headerFooter = new HeaderFooter(this.builder.getDocument(), allFirst);
            headerFooter.appendChild(new Paragraph(this.builder.getDocument()));
            final HeaderFooterCollection headersFooters;
            if ((headersFooters = this.builder.getCurrentSection().getHeadersFooters()).getByHeaderFooterType(allFirst) == null) {
                headersFooters.add(headerFooter);
            }
            if ("true".equals(this.cssState.getRules().getIdentifier("-aw-different-first-page")) || allFirst == 4 || allFirst == 5) {
                this.builder.getCurrentSection().getSectionAttrs().setDifferentFirstPageHeaderFooter(true);
            }
            this.flowController.enterContainer(headerFooter.getFirstParagraph());
        }
        else {
            this.flowController.exitContainer();
        }
        return true;
    }
    
    private void handleBlockElement(final boolean entering) throws Exception {
        if (entering) {
            this.flowController.startBlock();
            this.applyParagraphStyle();
            this.paragraphTracker.applyContext(this.builder.getCurrentParagraph(), this.cssState.getRules());
        }
        else {
            this.flowController.endBlock();
        }
    }
    
    final void applyRunStyle(final boolean keepDecorations) throws Exception {
        final PropertyCollection2 breakRunAttrs = (!this.builder.isAtEndOfParagraph() && !this.builder.getCurrentParagraph().hasOnlyMarkers()) ? null : ((PropertyCollection2)this.builder.getCurrentParagraph().getParagraphBreakRunAttrs().deepClone());
        this.builder.applyRunAttrs(this.defaultFont, true);
        if (this.cssState.getDefaultStyle() != null) {
            final PropertyCollection2 currentRunAttrs = this.builder.getCurrentRunAttrs();
            this.cssState.getDefaultStyle().getRunPr().copyTo(currentRunAttrs);
            this.builder.applyRunAttrs(currentRunAttrs, false);
        }
        this.cssState.applyFont(this.builder.getFont(), this.builder.getCurrentParagraph().getInheritedRunAttrs(0));
        if (this.cssState.getDepth() != 0) {
            this.builder.getFont().setHidden(true);
        }
        final InsertDeleteRevision primaryFonts;
        if ((primaryFonts = this.cssState.getPrimaryFonts()) != null) {
            this.builder.setRunAttr(14, primaryFonts);
        }
        final InsertDeleteRevision fallbackFonts;
        if ((fallbackFonts = this.cssState.getFallbackFonts()) != null) {
            this.builder.setRunAttr(12, fallbackFonts);
        }
        if (!keepDecorations) {
            this.builder.getFont().setUnderline(0);
            this.builder.getFont().setStrikeThrough(false);
        }
        if (!this.conversionOptions.isEnabled() && !this.preserveLayout && this.builder.getParagraphFormat().getStyleIdentifier() == 1) {
            this.builder.getFont().setKerning(18.0);
        }
        if (!this.conversionOptions.isEnabled() && !this.preserveLayout) {
            final PropertyCollection2 styleRunAttrs = this.builder.getParagraphFormat().getStyle().getRunAttrs(1);
            this.builder.getFont().getStyle().applyTo(styleRunAttrs, 0);
            final PropertyCollection2 currentRunAttrs2 = this.builder.getCurrentRunAttrs();
            currentRunAttrs2.removeDuplicates(styleRunAttrs);
            currentRunAttrs2.merge(styleRunAttrs, 50);
            this.builder.applyRunAttrs(currentRunAttrs2, false);
        }
        if (breakRunAttrs != null) {
            this.builder.getCurrentParagraph().setParagraphBreakRunAttrs(breakRunAttrs);
        }
    }
    
    final void applyParagraphStyle() throws Exception {
        if (this.listTracker.current() != null && !this.preserveLayout) {
            this.listTracker.current().applyToParagraph();
        }
        this.cssState.applyParagraph(this.builder.getCurrentParagraph());
        if (this.rightToLeft) {
            switch (this.builder.getParagraphFormat().getAlignment()) {
                case 0: {
                    this.builder.getParagraphFormat().setAlignment(2);
                    break;
                }
                case 2: {
                    this.builder.getParagraphFormat().setAlignment(0);
                    break;
                }
            }
            this.builder.getParagraphFormat().setBidi(true);
        }
        if (!this.conversionOptions.isVisible() && !this.preserveLayout) {
            final FrameProperties styleParagraphAttrs = this.builder.getParagraphFormat().getStyle().getParagraphAttrs(1);
            final FrameProperties paragraphAttrs = this.builder.createParagraphAttrs();
            paragraphAttrs.merge(styleParagraphAttrs, 1000);
            this.builder.getCurrentParagraph().setParagraphAttrs(paragraphAttrs);
        }
    }
    
    private void handleNestedTable(final boolean entering) throws Exception {
        this.textBuffer.isEmpty();
        if (this.tableDepth == 0) {
            return;
        }
        if (entering) {
            this.flowController.startBlock();
            this.applyParagraphStyle();
        }
        else {
            this.flowController.endBlock();
        }
    }
    
    private void handleAnchor(final Element4 element, final boolean entering) throws Exception {
        this.textBuffer.isEmpty();
        String s = getAttributeSafe(element, "href");
        if (!MessageFormatter.areEqual(s, "") && !s.startsWith("#")) {
            s = FileNameUtils.resolveUrl(this.baseUri, s);
        }
        String anchorName;
        if (!StringUtil.hasChars(anchorName = element.getAttributes().getAttributeValue("name", ""))) {
            anchorName = element.getAttributes().getAttributeValue("id", "");
        }
        if (this.handleAnchorTarget(anchorName, s, entering)) {
            return;
        }
        if (this.handleNoteAnchor(0, this.footnotes, "_ftnref", "#_ftn", "#_ftnref", anchorName, s, entering)) {
            return;
        }
        if (this.handleNoteAnchor(1, this.endnotes, "_ednref", "#_edn", "#_ednref", anchorName, s, entering)) {
            return;
        }
        if (this.isIgnored()) {
            return;
        }
        final boolean b2 = "p".equals(element.getParent().getName());
        if (entering) {
            if (this.cssState.isCompatible()) {
                this.flowController.startBlock();
                this.applyParagraphStyle();
            }
            if (StringUtil.hasChars(s)) {
                final String attributeSafe = getAttributeSafe(element, "target");
                String substring;
                if ((substring = element.getAttributes().getAttributeValue("title", "")).length() > 2048) {
                    substring = substring.substring(0, 2047) + "\u2026";
                }
                this.builder.createHyperlinkFieldFromUrl(s, attributeSafe, substring);
            }
            if (StringUtil.hasChars(anchorName) && !this.openBookmarks.contains(anchorName)) {
                this.startBookmark(anchorName, b2);
            }
        }
        else {
            if (this.cssState.isCompatible()) {
                this.flowController.endBlock();
            }
            if (StringUtil.hasChars(s)) {
                this.builder.endHyperlinkField();
            }
            if (StringUtil.hasChars(anchorName) && !this.closedBookmarks.contains(anchorName)) {
                this.endBookmark(anchorName, b2);
            }
        }
    }
    
    private boolean isIgnored() {
        return "true".equals(this.cssState.getRules().getIdentifier("-aw-ignore"));
    }
    
    private boolean handleAnchorTarget(final String s, final String s2, final boolean inCommentAnchor) throws Exception {
        if (s2.startsWith("#_cmnt") || s2.startsWith("#_cmntref")) {
            this.inCommentAnchor = inCommentAnchor;
            return true;
        }
        if (s.startsWith("_cmntref")) {
            final int id;
            if ((id = NumberParser.parseInt(s.substring(8))) == Integer.MIN_VALUE) {
                if (inCommentAnchor) {
                    this.warn(1, MessageFormatter.format("Can't parse comment id from '{0}' in anchor element. Positive integer is expected after prefix '{1}'. Comment possibly has been lost.", s, "_cmntref"));
                }
                return true;
            }
            if (inCommentAnchor) {
                if (!this.comments.containsKey(id)) {
                    this.startComment(id);
                }
            }
            else if (!this.closedCommentIds.contains(id)) {
                this.endComment(id);
            }
            return true;
        }
        else {
            return false;
        }
    }
    
    private boolean handleNoteAnchor(final int footnoteType, final FloatArrayMap<Footnote> floatArrayMap, final String s, final String s2, final String s3, final String s4, final String s5, final boolean inFootnoteAnchor) throws Exception {
        if (s5.startsWith(s3) && this.currentFootnote != null) {
            final int id;
            if ((id = NumberParser.parseInt(s5.substring(s3.length()))) != Integer.MIN_VALUE && floatArrayMap.get(id) != null) {
                this.inFootnoteAnchor = inFootnoteAnchor;
                return true;
            }
        }
        else if (s5.startsWith(s2)) {
            final int id;
            if ((id = NumberParser.parseInt(s5.substring(s2.length()))) != Integer.MIN_VALUE && floatArrayMap.get(id) != null) {
                this.inCommentAnchor = inFootnoteAnchor;
                return true;
            }
        }
        else if (s4.startsWith(s)) {
            final int id;
            if ((id = NumberParser.parseInt(s4.substring(s.length()))) == Integer.MIN_VALUE) {
                if (inFootnoteAnchor) {
                    this.warn(1, MessageFormatter.format("Can't parse footnote id from '{0}'. Positive integer is expected after prefix '{1}'. Footnote has been lost.", s4, s));
                }
                return true;
            }
            if (floatArrayMap.containsKey(id)) {
                this.warn(1, MessageFormatter.format("Document already contains footnote with footnote id '{0}'. Footnote has been lost.", id));
                return false;
            }
            if (!inFootnoteAnchor) {
                final Footnote footnote = new Footnote(this.builder.getDocument(), footnoteType);
                footnote.getFont().setStyleIdentifier(NodeUtils.getReferenceStyle(footnoteType));
                final Paragraph paragraph = new Paragraph(this.builder.getDocument());
                paragraph.getParagraphFormat().setStyleIdentifier(NodeUtils.getTextStyle(footnoteType));
                footnote.appendChild(paragraph);
                floatArrayMap.put(id, footnote);
                this.builder.getCurrentParagraph().appendChild(footnote);
            }
            return true;
        }
        return false;
    }
    
    private void startBookmark(final String s, final boolean b) throws Exception {
        if (!b && this.builder.getCurrentParagraph().getRawPreviousSibling() != null && !this.builder.getCurrentParagraph().hasChildNodes() && this.builder.getCurrentParagraph().getRawPreviousSibling().getNodeType() == 28) {
            final BookmarkStart node = new BookmarkStart(this.builder.getDocument(), s);
            final StructuredDocumentTag structuredDocumentTag;
            (structuredDocumentTag = (StructuredDocumentTag)this.builder.getCurrentParagraph().getRawPreviousSibling()).insertAfter(node, structuredDocumentTag.getLastChild());
        }
        else {
            this.builder.startBookmark(s);
        }
        CollectionUtil.add(this.openBookmarks, s);
    }
    
    private void endBookmark(final String name, final boolean b) throws Exception {
        if (!this.openBookmarks.contains(name)) {
            return;
        }
        if (this.bookmarkEnds.containsKey(name)) {
            final BookmarkEnd value;
            (value = this.bookmarkEnds.get(name)).remove();
            this.bookmarkEnds.remove(name);
        }
        BookmarkEnd bookmarkEnd;
        if (!b && this.builder.getCurrentParagraph().getRawPreviousSibling() != null && !this.builder.getCurrentParagraph().hasChildNodes() && this.builder.getCurrentParagraph().getRawPreviousSibling().getNodeType() == 28) {
            bookmarkEnd = new BookmarkEnd(this.builder.getDocument(), name);
            final StructuredDocumentTag structuredDocumentTag;
            (structuredDocumentTag = (StructuredDocumentTag)this.builder.getCurrentParagraph().getRawPreviousSibling()).insertAfter(bookmarkEnd, structuredDocumentTag.getLastChild());
        }
        else {
            bookmarkEnd = this.builder.endBookmark(name);
        }
        this.bookmarkEnds.put(name, bookmarkEnd);
    }
    
    private void startComment(final int n) throws Exception {
        final Comment comment = new Comment(this.builder.getDocument());
        this.comments.put(n, comment);
        final CommentRangeStart commentRangeStart = new CommentRangeStart(this.builder.getDocument(), comment.getId());
        this.builder.getCurrentParagraph().appendChild(commentRangeStart);
        comment.appendChild(new Paragraph(this.builder.getDocument()));
    }
    
    private void endComment(final int n) throws Exception {
        final Comment comment = this.comments.get(n);
        CommentRangeEnd commentRangeEnd;
        if (this.commentRangeEnds.containsKey(n)) {
            (commentRangeEnd = this.commentRangeEnds.get(n)).remove();
            comment.remove();
        }
        else {
            commentRangeEnd = new CommentRangeEnd(this.builder.getDocument(), comment.getId());
            this.commentRangeEnds.put(n, commentRangeEnd);
        }
        this.builder.getCurrentParagraph().appendChild(commentRangeEnd);
        this.builder.getCurrentParagraph().appendChild(comment);
    }
    
    private void readMeta(final Element4 element) {
        final String attributeValue = element.getAttributes().getAttributeValue("name", "");
        final String attributeValue2 = element.getAttributes().getAttributeValue("content", "");
        if (StringUtil.equalsIgnoreCase(attributeValue, "description")) {
            this.builder.getDocument().getBuiltInDocumentProperties().get("Subject").setStringValue(attributeValue2);
        }
        else if (StringUtil.equalsIgnoreCase(attributeValue, "keywords")) {
            this.builder.getDocument().getBuiltInDocumentProperties().get("Keywords").setStringValue(attributeValue2);
        }
    }
    
    private void handleBreak(final Element4 element) throws Exception {
        this.textBuffer.isEmpty();
        if (this.preserveLayout && this.isRedundantBreak(element)) {
            return;
        }
        final String pageBreakBefore = MessageFormatter.toLower(this.cssState.getRules().getIdentifier("page-break-before"));
        final String breakType = MessageFormatter.toLower(this.cssState.getRules().getIdentifier("mso-break-type"));
        final String columnBreakBefore = MessageFormatter.toLower(this.cssState.getRules().getIdentifier("mso-column-break-before"));
        int n;
        if ("section-break".equals(breakType)) {
            switch (HtmlImporter2.tagNames.indexOf(pageBreakBefore)) {
                case 53: {
                    n = 5;
                    break;
                }
                case 54: {
                    n = 6;
                    break;
                }
                case 55: {
                    n = 7;
                    break;
                }
                default: {
                    n = ("always".equals(columnBreakBefore) ? 4 : 3);
                    break;
                }
            }
        }
        else {
            switch (HtmlImporter2.tagNames.indexOf(pageBreakBefore)) {
                case 53: {
                    n = 1;
                    break;
                }
                default: {
                    n = ("always".equals(columnBreakBefore) ? 2 : 8);
                    break;
                }
            }
        }
        switch (n) {
            case 1:
            case 2: {
                this.flowController.ensureParagraph();
                this.builder.insertBreakOfType(n, false);
                break;
            }
            case 5: {
                final FrameProperties paragraphAttrs = this.builder.createParagraphAttrs();
                final Paragraph currentParagraph = this.builder.getCurrentParagraph();
                this.flowController.ensureParagraph();
                this.builder.insertBreakOfType(n, false);
                currentParagraph.setParagraphAttrs(paragraphAttrs);
                break;
            }
            case 8: {
                if (this.hasSignificantContent(element)) {
                    this.flowController.ensureParagraph();
                    if (this.isTopLevel && this.builder.getParagraphFormat().getAlignment() == 3) {
                        this.builder.getDocument().getCompatibilityOptions().setDoNotExpandShiftReturn(true);
                    }
                    this.applyClearBreak();
                    this.builder.insertBreakOfType(n, false);
                    this.resetClear();
                    break;
                }
                if (this.hasTextSibling(element)) {
                    this.flowController.ensureParagraph();
                    if (this.applyClearBreak()) {
                        final double size = this.builder.getFont().getSize();
                        final double sizeBi = this.builder.getFont().getSizeBi();
                        this.builder.getFont().setSize(0.5);
                        this.builder.getFont().setSizeBi(0.5);
                        this.builder.insertBreakOfType(n, false);
                        this.builder.getFont().setSize(size);
                        this.builder.getFont().setSizeBi(sizeBi);
                        this.builder.getCurrentParagraph().getParagraphBreakRunAttrs().setSize(CollectionUtil.toFontSizeUnits(size));
                        this.builder.getCurrentParagraph().getParagraphBreakRunAttrs().setSizeBi(CollectionUtil.toFontSizeUnits(sizeBi));
                        this.resetClear();
                        break;
                    }
                    this.flowController.breakParagraph();
                    break;
                }
                else {
                    if (element.getPreviousSibling() == null && element.getNextSibling() == null) {
                        this.flowController.markParagraph();
                        break;
                    }
                    break;
                }
            }
            default: {
                this.flowController.setInParagraph(false);
                this.builder.insertBreakOfType(n, false);
                break;
            }
        }
    }
    
    private boolean applyClearBreak() throws Exception {
        final String clear = MessageFormatter.toLower(this.cssState.getRules().getIdentifier("clear"));
        switch (HtmlImporter2.tagNames.indexOf(clear)) {
            case 54: {
                this.builder.setRunAttr(45, 1);
                return true;
            }
            case 55: {
                this.builder.setRunAttr(45, 2);
                return true;
            }
            case 56: {
                this.builder.setRunAttr(45, 3);
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    private void resetClear() throws Exception {
        this.builder.setRunAttr(45, 0);
    }
    
    private boolean hasTextSibling(final Node4 n0) {
        Node4 n2 = n0;
        while ((n2 = n2.getPreviousSibling()) != null) {
            if (this.isSignificantNode(n2)) {
                return false;
            }
            if (n2 instanceof Element4) {
                break;
            }
        }
        Node4 n3 = n0;
        while ((n3 = n3.getNextSibling()) != null) {
            if (this.isSignificantNode(n3)) {
                return false;
            }
            if (n3 instanceof Element4) {
                break;
            }
        }
        return n2 != null || n3 != null;
    }
    
    private boolean isSignificantNode(final Node4 n) {
        if (n instanceof EscapedText) {
            return this.isBlankText((EscapedText)n);
        }
        if (n instanceof Element4) {
            return this.isDisallowed((Element4)n);
        }
        return false;
    }
    
    private boolean hasSignificantContent(Element4 element) {
        while (true) {
            Node4 sibling = element;
            while ((sibling = sibling.getPreviousSibling()) != null) {
                if (!(sibling instanceof Element4)) {
                    if (sibling instanceof EscapedText && this.isBlankText((EscapedText)sibling)) {
                        return true;
                    }
                    continue;
                }
                final String name = ((Element4)sibling).getName();
                if ("style".equals(name) || "title".equals(name)) {
                    continue;
                }
                if (this.isDisallowed((Element4)sibling)) {
                    return true;
                }
                break;
            }
            final Element4 parent;
            if ((parent = element.getParent()) == null || !this.isDisallowed(parent) || this.cssState.getMode() == 2) {
                return false;
            }
            element = parent;
        }
    }
    
    private boolean isDisallowed(final Element4 element) {
        return !this.elementFilter.isAllowed(element, this.cssRules);
    }
    
    private boolean isRedundantBreak(final Element4 element) {
        if (this.cssState.getMode() == 0) {
            return false;
        }
        Node4 node4 = element;
        if (isBreakNode(element.getNextSibling())) {
            node4 = element.getNextSibling();
        }
        Node4 previous = element;
        if (isBreakNode(node4.getPreviousSibling())) {
            previous = node4.getPreviousSibling();
        }
        return node4.getNextSibling() != null && previous.getPreviousSibling() == null;
    }
    
    private static boolean isBreakNode(final Node4 node4) {
        Element4 element;
        return node4 != null && (element = CollectionUtil.safeCast(node4, Element4.class)) != null && "br".equals(element.getName());
    }
    
    private void handleListMarker(final boolean entering) throws Exception {
        if (entering) {
            this.ensureListContext();
            this.flowController.flushPendingBlock();
            this.listTracker.current().startList(this.cssState.getOptions().getPrefix());
            this.flowController.endBlock();
        }
        else {
            this.listTracker.current();
            this.listTracker.current().endList();
        }
    }
    
    private void handleListItem(final Element4 element, final boolean entering) throws Exception {
        if (entering) {
            this.cssState.hasFlag(1, true);
            this.cssState.hasFlag(0, false);
            this.ensureListContext();
            this.flowController.startListItem();
            this.listTracker.current().startItem(element);
            this.applyParagraphStyle();
            this.paragraphTracker.applyContext(this.builder.getCurrentParagraph(), this.cssState.getRules());
        }
        else {
            this.flowController.endBlock();
            this.listTracker.current();
            this.listTracker.current().endItem();
        }
    }
    
    private void ensureListContext() {
        if (this.listTracker.current() == null) {
            final boolean b = !this.conversionOptions.isVisible();
            this.listTracker.push(this.builder, this.cssState, this.resourceLoader, this.baseUri, this.leftIndent, b);
        }
    }
    
    private int handleImportedNode(final Element4 element, final boolean entering) throws Exception {
        final Declaration importDeclaration;
        if ((importDeclaration = this.cssState.getRules().getDeclaration("-aw-import")) != null && importDeclaration.getValue().contains(ItemSink.IGNORE)) {
            if (MessageFormatter.areEqual(element.getNamespace2(), ControlChar.NON_BREAKING_SPACE)) {
                this.flowController.markParagraph();
            }
            return 2;
        }
        if (this.handleSdtTag(element, entering)) {
            return 1;
        }
        if (entering) {
            if (this.handleBookmarkMarkers(element)) {
                return 2;
            }
            if (this.handleCommentMarkers()) {
                return 2;
            }
            if (this.handleTab(element)) {
                return 2;
            }
            if (this.handleFieldMarkers()) {
                return 2;
            }
            this.cssState.runFinal();
            this.recordPendingWidth(element);
        }
        else {
            if (this.getFixedWidth(element) >= 0.0) {
                this.textBuffer.flush();
            }
            this.applyUnicodeBidi(element);
            this.cssState.clearPending();
        }
        return 1;
    }
    
    private boolean handleSdtTag(final Element4 element, final boolean entering) throws Exception {
        final Declaration sdtTag;
        if ((sdtTag = this.cssState.getRules().getDeclaration("-aw-sdt-tag")) == null) {
            return false;
        }
        this.textBuffer.flush();
        if (entering) {
            StructuredDocumentTag structuredDocumentTag;
            if ("span".equals(element.getName())) {
                structuredDocumentTag = new StructuredDocumentTag(this.builder.getDocument(), 12, 1);
            }
            else {
                structuredDocumentTag = new StructuredDocumentTag(this.builder.getDocument(), 11, 2);
            }
            structuredDocumentTag.setTag(this.cssState.getRules().getString("-aw-sdt-tag"));
            structuredDocumentTag.setTitle(this.cssState.getRules().getString("-aw-sdt-title"));
            structuredDocumentTag.isShowingPlaceholderText("placeholder".equals(this.cssState.getRules().getIdentifier("-aw-sdt-content")));
            structuredDocumentTag.getChildNodes().clear();
            if (this.builder.getCurrentParagraph().hasChildNodes()) {
                int canBeMoved = 1;
                final Iterator iterator = this.builder.getCurrentParagraph().getChildNodes().iterator();
                while (iterator.hasNext()) {
                    final Node child;
                    if ((child = (Node)iterator.next()).getNodeType() != 9 && child.getNodeType() != 10) {
                        canBeMoved = 0;
                        break;
                    }
                }
                if (canBeMoved != 0) {
                    while (this.builder.getCurrentParagraph().hasChildNodes()) {
                        final Node firstChild;
                        (firstChild = this.builder.getCurrentParagraph().getFirstChild()).remove();
                        this.builder.getCurrentParagraph().getParentNode().insertBefore(firstChild, this.builder.getCurrentParagraph());
                    }
                }
            }
            if (structuredDocumentTag.getLevel() == 1) {
                final Node appendChild = structuredDocumentTag.appendChild(new Run(this.builder.getDocument()));
                this.builder.insertNode(structuredDocumentTag);
                this.flowController.enterContainer(appendChild);
            }
            else {
                this.flowController.ensureParagraph();
                structuredDocumentTag.appendChild(new Paragraph(this.builder.getDocument()));
                if (!this.builder.isAtStartOfParagraph()) {
                    this.textBuffer.isEmpty();
                    this.flowController.breakParagraph();
                }
                this.builder.getCurrentParagraph().getParentNode().insertBefore(structuredDocumentTag, this.builder.getCurrentParagraph());
                this.flowController.enterContainer(structuredDocumentTag);
            }
        }
        else {
            final StructuredDocumentTag structuredDocumentTag2;
            if ((structuredDocumentTag2 = CollectionUtil.safeCast(this.builder.getCurrentParagraph().getFirstChild(), StructuredDocumentTag.class)) != null) {
                while (structuredDocumentTag2.hasChildNodes()) {
                    final Node firstChild2;
                    if ((firstChild2 = structuredDocumentTag2.getFirstChild()).getNodeType() != 9 && firstChild2.getNodeType() != 10) {
                        break;
                    }
                    firstChild2.remove();
                    this.builder.getCurrentParagraph().getParentNode().insertBefore(firstChild2, this.builder.getCurrentParagraph());
                }
            }
            final StructuredDocumentTag structuredDocumentTag3;
            if ((structuredDocumentTag3 = CollectionUtil.safeCast(this.builder.getCurrentParagraph().getParentNode(), StructuredDocumentTag.class)) != null && structuredDocumentTag3.getFirstChild() != null && structuredDocumentTag3.getFirstChild().getNodeType() == 8) {
                final Paragraph paragraph = (Paragraph)structuredDocumentTag3.getFirstChild();
                while (paragraph.hasChildNodes()) {
                    final Node firstChild3;
                    if ((firstChild3 = paragraph.getFirstChild()).getNodeType() != 9 && firstChild3.getNodeType() != 10) {
                        break;
                    }
                    firstChild3.remove();
                    structuredDocumentTag3.getParentNode().insertBefore(firstChild3, structuredDocumentTag3);
                }
            }
            this.applyStructuredTagLocale();
            this.flowController.exitContainer();
        }
        return true;
    }
    
    private void applyUnicodeBidi(final Element4 element) {
        if ("embed".equals(this.cssState.getRules().getIdentifier("unicode-bidi")) && !element.isBlock()) {
            this.insertDirectionMark();
        }
    }
    
    private boolean handleBookmarkMarkers(final Element4 element) throws Exception {
        final boolean b = element.getParent() != null && "p".equals(element.getParent().getName());
        String bookmarkStart;
        if (!MessageFormatter.areEqual(bookmarkStart = this.cssState.getRules().getIdentifier("-aw-bookmark-start"), "")) {
            if (!this.openBookmarks.contains(bookmarkStart)) {
                this.textBuffer.flush();
                this.startBookmark(bookmarkStart, b);
            }
            return true;
        }
        String bookmarkEnd;
        if (!MessageFormatter.areEqual(bookmarkEnd = this.cssState.getRules().getIdentifier("-aw-bookmark-end"), "")) {
            if (this.openBookmarks.contains(bookmarkEnd)) {
                this.textBuffer.flush();
                this.endBookmark(bookmarkEnd, b);
                CollectionUtil.add(this.closedBookmarks, bookmarkEnd);
            }
            return true;
        }
        return false;
    }
    
    private boolean handleCommentMarkers() throws Exception {
        return this.handleCommentStart() || this.handleCommentEnd();
    }
    
    private boolean handleCommentStart() throws Exception {
        final String s;
        if (MessageFormatter.areEqual(s = this.cssState.getRules().getIdentifier("-aw-comment-start"), "")) {
            return false;
        }
        final int id;
        if ((id = NumberParser.parseInt(s.substring(8))) == Integer.MIN_VALUE) {
            this.warn(1, MessageFormatter.format("Can't parse comment id from '{0}' in span element. Positive integer is expected after prefix '{1}'. Original comment's start position possibly has been lost.", s, "_cmntref"));
        }
        else if (!this.comments.containsKey(id)) {
            this.textBuffer.flush();
            this.startComment(id);
        }
        return true;
    }
    
    private boolean handleCommentEnd() throws Exception {
        final String s;
        if (MessageFormatter.areEqual(s = this.cssState.getRules().getIdentifier("-aw-comment-end"), "")) {
            return false;
        }
        final int id;
        if ((id = NumberParser.parseInt(s.substring(8))) == Integer.MIN_VALUE) {
            this.warn(1, MessageFormatter.format("Can't parse comment id from '{0}' in span element. Positive integer is expected after prefix '{1}'. Original comment's end position possibly has been lost.", s, "_cmntref"));
        }
        else if (this.comments.containsKey(id)) {
            this.textBuffer.flush();
            this.endComment(id);
            CollectionUtil.add(this.closedCommentIds, id);
        }
        return true;
    }
    
    private boolean handleTab(final Element4 element) throws Exception {
        String text = "";
        if (element.getChildren5().getCount() == 1 && element.getChildren5().get(0) instanceof EscapedText) {
            text = ((EscapedText)element.getChildren5().get(0)).getText();
        }
        if ("\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0 ".equals(text)) {
            this.writeRun("\t");
            return true;
        }
        final Declaration display;
        if ((display = this.cssState.getRules().getDeclaration("display")) != null && display.getValue().contains(ItemSink.INLINE_BLOCK)) {
            final double width;
            if ((width = this.cssState.getRules().getLength("width")) < 0.0) {
                return false;
            }
            final String tabAlign = this.cssState.getRules().getIdentifier("-aw-tabstop-align");
            final double tabPosition = this.cssState.getRules().getLength("-aw-tabstop-pos");
            if (!MessageFormatter.areEqual(tabAlign, "") && tabPosition > 0.0) {
                final RefInt refInt = new RefInt(0);
                final boolean alignParsed = CssUtils.parseTabAlignment(tabAlign, refInt);
                final int alignment = refInt.get();
                if (alignParsed) {
                    final String tabLeader = this.cssState.getRules().getIdentifier("-aw-tabstop-leader");
                    final RefInt refInt2 = new RefInt(0);
                    final boolean leaderValid = MessageFormatter.areEqual(tabLeader, "") || CssUtils.parseTabLeader(tabLeader, refInt2);
                    final int leader = refInt2.get();
                    if (leaderValid) {
                        final FrameProperties paragraphAttrs;
                        if ((paragraphAttrs = this.builder.getCurrentParagraph().getOwnParagraphAttrs()).getTabStops() == null) {
                            paragraphAttrs.setTabStops(new TabStopCollection());
                        }
                        paragraphAttrs.getTabStops().add(tabPosition, alignment, leader);
                    }
                }
            }
            else if (!MessageFormatter.areEqual(text, ControlChar.NON_BREAKING_SPACE) && element.getChildren5().getCount() != 0) {
                return false;
            }
            this.cssState.applyFont(this.builder.getFont(), this.builder.getCurrentParagraph().getInheritedRunAttrs(0));
            this.writeRun("\t");
            return true;
        }
        return false;
    }
    
    private boolean handleFieldMarkers() throws Exception {
        if ("true".equals(this.cssState.getRules().getIdentifier("-aw-field-start"))) {
            this.textBuffer.flush();
            final FieldStart insertFieldStart = this.builder.insertFieldStart(33);
            this.fieldStack.push(insertFieldStart);
            return true;
        }
        final String fieldCode;
        if (StringUtil.hasChars(fieldCode = this.cssState.getRules().getString("-aw-field-code"))) {
            this.textBuffer.flush();
            this.builder.insertFieldCode(fieldCode);
            return true;
        }
        if ("true".equals(this.cssState.getRules().getIdentifier("-aw-field-separator"))) {
            this.textBuffer.flush();
            final FieldSeparator insertFieldSeparator = this.builder.insertFieldSeparator(0);
            this.fieldStack.push(insertFieldSeparator);
            return true;
        }
        if ("true".equals(this.cssState.getRules().getIdentifier("-aw-field-end"))) {
            this.textBuffer.flush();
            final FieldSpan fieldSpan = new FieldSpan();
            fieldSpan.setEnd(this.builder.insertFieldEnd(0, true));
            if (this.fieldStack.size() > 0 && this.fieldStack.peek() instanceof FieldSeparator) {
                fieldSpan.setSeparator((FieldSeparator)this.fieldStack.pop());
            }
            if (this.fieldStack.size() > 0 && this.fieldStack.peek() instanceof FieldStart) {
                fieldSpan.setStart((FieldStart)this.fieldStack.pop());
            }
            if (fieldSpan.getStart() != null && (fieldSpan.getSeparator() != null || fieldSpan.getEnd() != null)) {
                fieldSpan.setCharFormat(fieldSpan.computeFieldType());
            }
            return true;
        }
        return false;
    }
    
    private double getFixedWidth(final Element4 element) {
        if (!(element.getChildren5().getCount() == 1 && element.getChildren5().get(0) instanceof EscapedText)) {
            return -1.7976931348623157E308;
        }
        if (this.documentType != 51) {
            return -1.7976931348623157E308;
        }
        final int phase = this.cssState.getPhase();
        final double width = this.cssState.getRules().getLength("width");
        if ((phase == 0 || phase == 2) && width >= 0.0) {
            return width;
        }
        return -1.7976931348623157E308;
    }
    
    private void recordPendingWidth(final Element4 element) throws Exception {
        final double fixedWidth;
        if ((fixedWidth = this.getFixedWidth(element)) < 0.0) {
            return;
        }
        this.textBuffer.flush();
        this.hasPendingWidth = NodeUtils.needsPadding(this.cssState.getRules(), this.cssState.isBidi());
        this.pendingWidth = fixedWidth;
    }
    
    private void handleImage(final Element4 element) throws Exception {
        this.textBuffer.isEmpty();
        String s;
        if (MessageFormatter.isNullOrEmpty(s = element.getAttributes().getAttributeValue("src", ""))) {
            s = element.getAttributes().getAttributeValue("recindex", "");
        }
        this.insertImageFromSrc(s, element);
    }
    
    private void handleEmbeddedObject(final Element4 element, final boolean entering) throws Exception {
        this.textBuffer.isEmpty();
        final ResourceResolver resourceResolver = new ResourceResolver(this.builder.getDocument().getResourceLoadingCallback(), this.builder.getDocument().getWarningCallback());
        resourceResolver.setWebRequestTimeout(this.resourceLoader.getWebRequestTimeout());
        Dimensions currentDimension;
        if ((currentDimension = this.cssState.getFormats()) == null) {
            currentDimension = new Dimensions(this.builder.getPageSetup().getPageWidth(), this.builder.getPageSetup().getPageHeight());
        }
        final SvgContext ctx = new SvgContext(this.baseUri, resourceResolver, this.imageCache, this.cssRules, this.styleSheet, this.builder.getDocument().getWarningCallback(), this.builder.getDocument().getDocumentProperties());
        final SvgLoader svgLoader = new SvgLoader(element.getOuterXml(), ctx, element.getParent());
        final ElementContext build = svgLoader.build(currentDimension);
        if (!entering || !build.isVisible()) {
            return;
        }
        if (this.cssState.isInsideParagraph() || this.cssState.getPhase() == 4) {
            this.flowController.setInParagraph(true);
        }
        this.flowController.ensureParagraph();
        this.applyRunStyle(this.conversionOptions.isEnabled());
        final ByteBuffer2 byteStream = new ByteBuffer2();
        byte[] imageBytes;
        try {
            build.save(byteStream, 2);
            imageBytes = CollectionUtil.toByteArray(byteStream);
        }
        finally {
            byteStream.close();
        }
        this.builder.insertImage(imageBytes);
    }
    
    private void handleMath(final Element4 element) throws Exception {
        this.textBuffer.isEmpty();
        if (this.cssState.isInsideParagraph() || this.cssState.getPhase() == 4) {
            this.flowController.setInParagraph(true);
        }
        this.flowController.ensureParagraph();
        this.builder.insertNode(MathMlConverter.parse(element.getOuterXml(), this.builder.getDocument(), this.builder.getDocument().getWarningCallback()));
    }
    
    private void handleImageSrc(final Element4 element) throws Exception {
        this.textBuffer.isEmpty();
        final String attributeValue = element.getAttributes().getAttributeValue("src", "");
        if (this.isImageUrl(attributeValue)) {
            this.insertImageFromSrc(attributeValue, element);
        }
    }
    
    private int handleObjectData(final Element4 element) throws Exception {
        this.textBuffer.isEmpty();
        final String attributeValue = element.getAttributes().getAttributeValue("data", "");
        byte[] data;
        if (this.isImageUrl(attributeValue) && (data = this.resourceLoader.loadResourceOrEmpty(this.baseUri, attributeValue, false)) != null) {
            this.insertImageBytes(data, attributeValue, element);
            return 2;
        }
        return 1;
    }
    
    private void handleEmbedSrc(final Element4 element) throws Exception {
        this.textBuffer.isEmpty();
        final String attributeValue = element.getAttributes().getAttributeValue("src", "");
        if (this.isImageUrl(attributeValue)) {
            this.insertImageFromSrc(attributeValue, element);
        }
    }
    
    private void handleTextBox(final boolean entering) throws Exception {
        this.textBuffer.isEmpty();
        this.flowController.ensureParagraph();
        if (!entering) {
            this.flowController.exitContainer();
            return;
        }
        final Shape shape = new Shape(this.builder.getDocument(), 202);
        shape.setWrapType(0);
        final double paddingTop = this.cssState.getRules().getLength("padding-top");
        shape.getTextBox().setInternalMarginTop(MathUtil.isNaN(paddingTop) ? 2.0 : paddingTop);
        final double paddingRight = this.cssState.getRules().getLength("padding-right");
        shape.getTextBox().setInternalMarginRight(MathUtil.isNaN(paddingRight) ? 2.0 : paddingRight);
        final double paddingBottom = this.cssState.getRules().getLength("padding-bottom");
        shape.getTextBox().setInternalMarginBottom(MathUtil.isNaN(paddingBottom) ? 2.0 : paddingBottom);
        final double paddingLeft = this.cssState.getRules().getLength("padding-left");
        shape.getTextBox().setInternalMarginLeft(MathUtil.isNaN(paddingLeft) ? 2.0 : paddingLeft);
        final double width = this.cssState.getRules().getLength("width");
        shape.setWidth(MathUtil.areEqual(width, -1.7976931348623157E308) ? 144.0 : width);
        final double height = this.cssState.getRules().getLength("height");
        shape.setHeight(MathUtil.areEqual(height, -1.7976931348623157E308) ? 28.0 : height);
        if (this.hasBorderStyle("border-top-style") && this.hasBorderStyle("border-right-style") && this.hasBorderStyle("border-bottom-style") && this.hasBorderStyle("border-left-style")) {
            shape.setStroked(false);
        }
        final Paragraph paragraph = new Paragraph(this.builder.getDocument());
        shape.appendChild(paragraph);
        this.builder.insertNode(shape);
        this.flowController.enterContainer(paragraph);
    }
    
    private boolean hasBorderStyle(final String key) {
        final Declaration item;
        return (item = this.cssState.getRules().getDeclaration(key)) != null && (item.getValue().contains(ItemSink.NONE) || item.getValue().contains(ItemSink.HIDDEN));
    }
    
    private void insertImageFromSrc(final String s, final Element4 element) throws Exception {
        this.insertImageBytes(this.resourceLoader.loadResourceOrEmpty(this.baseUri, s, true), s, element);
    }
    
    private void insertImageBytes(byte[] array, final String s, final Element4 element) throws Exception {
        this.flowController.ensureParagraph();
        this.applyRunStyle(this.conversionOptions.isEnabled());
        Shape value;
        if (array != null) {
            try {
                value = this.builder.insertImage(array);
            }
            catch (UnsupportedImageException e) {
                array = EndRecordLocator.getPlaceholderImage();
                value = this.builder.insertImage(array);
            }
            if (EndRecordLocator.isPlaceholderImage(array)) {
                this.warn(1, "Image has been replaced with a placeholder.");
            }
            final ImageParams imageParams = EndRecordLocator.readImageParams(array);
            if (!MathUtil.areClose(imageParams.getHorizontalResolution(), 96.0, 1.0) || !MathUtil.areClose(imageParams.getVerticalResolution(), 96.0, 1.0)) {
                value.resizeTo(ConvertUtil.pixelToPoint(imageParams.getWidthPixels()), ConvertUtil.pixelToPoint(imageParams.getHeightPixels()));
            }
        }
        else {
            (value = new Shape(this.builder.getDocument(), 75)).setWrapType(0);
            value.getImageData().setSourceFullName(FileNameUtils.resolvePath(this.baseUri, s));
            this.builder.insertNode(value);
        }
        value.setShapeAttr(897, element.getAttributes().getAttributeValue("alt", ""));
        if (element.getAttributes().getAttribute("title") != null) {
            value.setShapeAttr(4103, element.getAttributes().getAttributeValue("title", ""));
        }
        this.cssState.applyShapeLayout(value);
        final String wrapType = this.cssState.getRules().getIdentifier("-aw-wrap-type");
        final RefInt refInt = new RefInt(0);
        final boolean wrapParsed = !MessageFormatter.areEqual(wrapType, "") && CssUtils.parseWrapType(wrapType, refInt);
        final int wrapValue = refInt.get();
        if (wrapParsed) {
            value.setWrapType(wrapValue);
            final String horizontalRelative = this.cssState.getRules().getIdentifier("-aw-rel-hpos");
            final RefInt refInt2 = new RefInt(0);
            final boolean horizontalParsed = !MessageFormatter.areEqual(horizontalRelative, "") && CssUtils.parseAnchorRelative(horizontalRelative, refInt2);
            final int horizontalValue = refInt2.get();
            if (horizontalParsed) {
                value.setRelativeHorizontalPosition(horizontalValue);
            }
            final String verticalRelative = this.cssState.getRules().getIdentifier("-aw-rel-vpos");
            final RefInt refInt3 = new RefInt(0);
            final boolean verticalParsed = !MessageFormatter.areEqual(verticalRelative, "") && CssUtils.parsePositionRelative(verticalRelative, refInt3);
            final int verticalValue = refInt3.get();
            if (verticalParsed) {
                value.setRelativeVerticalPosition(verticalValue);
            }
            final double top;
            if (!MathUtil.isNaN(top = this.cssState.getRules().getLength("-aw-top-pos"))) {
                value.setTop(top);
            }
            final double left;
            if (!MathUtil.isNaN(left = this.cssState.getRules().getLength("-aw-left-pos"))) {
                value.setLeft(left);
            }
        }
        if (!value.isInline()) {
            final Element4 parent;
            if ((parent = element.getParent()) != null && "a".equals(parent.getName())) {
                final String attributeValue;
                if (StringUtil.hasChars(attributeValue = parent.getAttributes().getAttributeValue("href", ""))) {
                    value.setHRef(attributeValue);
                }
            }
        }
        if (this.builder.getCurrentParagraph().isInCell() && MathUtil.isZero(this.builder.getCurrentParagraph().getParagraphFormat().getLineSpacing()) && this.builder.getCurrentParagraph().getParagraphFormat().getLineSpacingRule() == 2) {
            this.builder.getCurrentParagraph().getParagraphFormat().setLineSpacing(12.0);
        }
    }
    
    private boolean isImageUrl(final String s) {
        final int format;
        if ((format = FormatConverter.getFormatFromPath(FileNameUtils.getUriPath(this.baseUri, s))) == 0) {
            return false;
        }
        final String mimeType = FormatConverter.getMimeType(format);
        return mimeType.startsWith("image/");
    }
    
    private void handleRule(final Element4 element) throws Exception {
        if (this.isFootnoteSeparator(element)) {
            return;
        }
        this.cssState.reset();
        this.flowController.ensureParagraph();
        this.cssState.pushElement(element, false);
        final Shape horizontalRule = Shape.createHorizontalRule(this.builder.getDocument());
        this.builder.insertNode(horizontalRule);
        this.cssState.applyShape(horizontalRule);
        this.flowController.setInParagraph(true);
    }
    
    private boolean isFootnoteSeparator(final Element4 element) {
        final StyleDeclarations rules;
        if (MathUtil.areEqual((rules = this.cssState.getRules()).getPercent("width"), 33.0) && MathUtil.areEqual(rules.getLength("height"), 0.75) && "left".equals(rules.getIdentifier("text-align"))) {
            int n = -1;
            int n2 = -1;
            int n3 = -1;
            double footnoteType;
            if (!MathUtil.isNaN(footnoteType = rules.getNumber("-aw-footnote-type"))) {
                n = (int)footnoteType;
                double numberStyle;
                if (!MathUtil.isNaN(numberStyle = rules.getNumber("-aw-footnote-numberstyle"))) {
                    n2 = (int)numberStyle;
                    double startNumber;
                    if (!MathUtil.isNaN(startNumber = rules.getNumber("-aw-footnote-startnumber"))) {
                        n3 = (int)startNumber;
                    }
                }
            }
            if (n == -1 && n2 == -1 && n3 == -1) {
                n = element.getAttributes().getIntValue("data-footnote-type", -1);
                if (n != -1) {
                    n2 = element.getAttributes().getIntValue("data-footnote-numberstyle", -1);
                    if (n2 != -1) {
                        n3 = element.getAttributes().getIntValue("data-footnote-startnumber", -1);
                    }
                }
            }
            if (n != -1 && n2 != -1 && n3 != -1) {
                switch (n) {
                    case 0: {
                        this.builder.getDocument().getFootnoteOptions().setNumberStyle(n2);
                        this.builder.getDocument().getFootnoteOptions().setStartNumber(n3);
                        break;
                    }
                    case 1: {
                        this.builder.getDocument().getEndnoteOptions().setNumberStyle(n2);
                        this.builder.getDocument().getEndnoteOptions().setStartNumber(n3);
                        break;
                    }
                }
            }
            return true;
        }
        return false;
    }
    
    private void warn(final int n, final String s) {
        if (this.builder.getDocument().getWarningCallback() != null) {
            this.builder.getDocument().getWarningCallback().warning(new WarningInfo(n, 16, s));
        }
    }
    
    private static String getAttributeSafe(final Element4 element, final String s) {
        return element.getAttributes().getAttributeValue(s, "").replace("\"", "%22");
    }
    
    private boolean isBlankText(final EscapedText text) {
        if (!this.cssState.isTrackingOn() && !this.cssState.isLocked()) {
            if (this.cssState.isHidden()) {
                return CssUtils.hasSignificantChar(text.getText(), false);
            }
            return CssUtils.hasSignificantChar(text.getText(), true);
        }
        else {
            StringUtil.hasChars(text.getText());
            return true;
        }
    }
    
    private void trimTrailingParagraphs() {
        for (final Section next : this.builder.getDocument().getChildNodes(2, false)) {
            Paragraph paragraph;
            while ((paragraph = CollectionUtil.safeCast(next.getBody().getLastChild(), Paragraph.class)) != null && !paragraph.isFirstChild()) {
                final boolean b = paragraph.getPreviousSibling() != null && paragraph.getPreviousSibling().getNodeType() == 5;
                if (paragraph.hasChildNodes() || this.flowController.isMarked(paragraph) || b || paragraph.hasSectionBreak() || paragraph.isListItem()) {
                    break;
                }
                paragraph.remove();
            }
        }
    }
    
    private void applyStructuredTagLocale() {
        StructuredDocumentTag root;
        if ((root = CollectionUtil.safeCast(this.builder.getCurrentParagraph().getParentNode(), StructuredDocumentTag.class)) == null) {
            root = CollectionUtil.safeCast(this.builder.getCurrentParagraph().getFirstChild(), StructuredDocumentTag.class);
        }
        if (root == null) {
            return;
        }
        this.propagateLocale(root);
    }
    
    private void propagateLocale(final StructuredDocumentTag structuredDocumentTag) {
        if (structuredDocumentTag.getRunAttributes().getAttr(340) != null) {
            return;
        }
        final Node firstChild;
        if ((firstChild = structuredDocumentTag.getFirstChild()) == null) {
            return;
        }
        if (firstChild.getNodeType() == 28) {
            final StructuredDocumentTag childTag = (StructuredDocumentTag)firstChild;
            this.propagateLocale(childTag);
            copyLocale(structuredDocumentTag.getRunAttributes(), childTag.getRunAttributes());
        }
        else if (firstChild.getNodeType() == 8) {
            final Run firstRun;
            if ((firstRun = ((Paragraph)firstChild).getFirstRun()) != null) {
                copyLocale(structuredDocumentTag.getRunAttributes(), firstRun.getRunPr());
            }
        }
        else if (firstChild.getNodeType() == 21) {
            copyLocale(structuredDocumentTag.getRunAttributes(), ((Run)firstChild).getRunPr());
        }
    }
    
    private static void copyLocale(final PropertyCollection2 target, final PropertyCollection2 source) {
        if (!source.getBidi().toBool()) {
            return;
        }
        target.setBidi(BoolEx.TRUE);
        if (source.getLocaleIdBi() == 1037) {
            target.setLocaleIdBi(source.getLocaleIdBi());
        }
    }
    
    private static boolean isVmlElement(final Element4 element) {
        return "urn:schemas-microsoft-com:vml".equals(element.getNamespace()) || ArrayUtil2.indexOf(HtmlImporter2.replacedElementNames, element.getName(), 0, HtmlImporter2.replacedElementNames.length) >= 0;
    }
    
    static {
        HtmlImporter2.replacedElementNames = new String[] { "br", "input", "img", "svg", "math", "object", "embed", "iframe", "select", "option", "textarea", "a", "ruby", "table", "caption", "th", "td" };
        tagNames = new KeywordTable("us-ascii", "iso-8859-1", "iso-8859-9", "html", "head", "title", "meta", "base", "script", "noscript", "style", "link", "body", "input", "select", "option", "a", "br", "img", "svg", "math", "embed", "object", "iframe", "plaintext", "textarea", "frameset", "table", "thead", "tbody", "tfoot", "colgroup", "col", "th", "td", "caption", "ul", "ol", "ruby", "rp", "rt", "dl", "dt", "dd", "ins", "del", "mbp:pagebreak", "div", "hr", "header-primary", "header-first", "footer-primary", "footer-first", "always", "left", "right", "both");
    }
}
