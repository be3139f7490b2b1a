package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.ConvertUtil;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.PackageUtils;
import com.drarorel.tika.asp.words.internal.PartHandle;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.OpcDocument;

/**
 * Saves the document as flow XAML. With save format 72 it builds a package: a
 * "/Xaml/Document.xaml" part rooted at 'Section', plus one part per image. Otherwise it writes a
 * 'FlowDocument' straight to the context stream.
 */
final class XamlSaver extends NodeVisitor implements FontWriter, SaveOptionsWriter {

    /**
     * XML writer.
     * This is the current target stream writer.
     */
    private WordXmlWriter xmlWriter;
    /**
     * Current style state
     */
    private ShadingStack styleState;
    /**
     * Save context.
     */
    private DocumentShapeState context;
    /**
     * Stream the XAML markup is written to.
     */
    private InputSource xamlStream;
    /**
     * Is the output file packaged.
     * True when the save format is 72.
     */
    private boolean isPackaged;
    /**
     * Current document worked.
     */
    private Document document;
    private XamlWarnings warnings;
    private TextRunWriter inlineWriter;
    private HyperlinkWriterBase hyperlinkWriter;
    private XamlRunWriter runWriter;
    private XamlListWriter listWriter;
    private OpcDocument zipPackage;
    private PartList imageResources;
    private ExportNodeDispatcher visitor;

    /**
     * Performs the actual document save.
     */
    @Override
    public final SaveOutputParameters save(DocumentShapeState context) throws Exception {
        // Must be assigned before setUp(), which reads every input from this field.
        this.context = context;

        setUp();

        return new SaveOutputParameters("application/xaml+xml");
    }

    /**
     * @param footnote footnote node
     * @return always 1
     */
    @Override
    final int visitFootnoteEnd(Footnote footnote) {
        return 1;
    }

    private void setUp() throws Exception {
        document = context.document;

        // Only format 72 produces a package; any other format writes markup directly to the output
        // stream.
        isPackaged = this.context.saveOptions.getSaveFormat() == SaveFormat.XAML_FLOW_PACK;
        // This defaults to the caller's stream and is replaced below by the part stream when
        // packaged.
        xamlStream = this.context.context;

        // Setup the output writers.
        if (isPackaged) {
            zipPackage = new OpcDocument();

            // writeResources looks this part up by the same name, so the two strings must stay
            // equal.
            PartHandle entry = new PartHandle("/Xaml/Document.xaml", "application/vnd.ms-wpf.xaml+xml");
            zipPackage.registerPart(entry);

            xamlStream = entry.getStream();

            // The package-level relationship is what points at the entry part.
            zipPackage.getRootRelationships().addRelationshipWithId("DocPartRelId0", "http://schemas.microsoft.com/wpf/2005/10/xaml/entry", entry.getName(),
                    false);
        }

        // Create the XML writer.
        xmlWriter = new WordXmlWriter(xamlStream, Encodings.getUtf8(), false, false);

        // Prepare to write the doc.
        warnings = new XamlWarnings(document);
        // These writers share one xmlWriter and one styleState. The paragraph visits push and pop
        // styleState, and runWriter reads it for every run.
        inlineWriter = new TextRunWriter(this, document.getCompatibilityOptions(), 1);
        styleState = new ShadingStack();
        hyperlinkWriter = new XamlHyperlinkWriter(xmlWriter, warnings);
        runWriter = new XamlRunWriter(document, xmlWriter, styleState);
        listWriter = new XamlListWriter(xmlWriter, runWriter);

        // This cast throws ClassCastException unless the save options are XamlFlowSaveOptions.
        final XamlFlowSaveOptions saveOptions = (XamlFlowSaveOptions) context.saveOptions;

        // Must be set before createImageSaver below, which reads this field. It stays null when
        // not packaged, and writeResources only reads it under isPackaged.
        imageResources = isPackaged
                ? new PartList()
                : null;

        final ShapeImageWriter shapeImages = new ShapeImageWriter(this,
                hyperlinkWriter, saveOptions.getImageSaveSettings(),
                createImageSaver(context.fileName, saveOptions),
                document.getCustomProperties(), null, false,
                false, saveOptions.getPrettyFormat());

        final XamlFlowVisitor flowVisitor = new XamlFlowVisitor(document,
                inlineWriter, hyperlinkWriter, warnings);

        final XamlTableWriter tableWriter = new XamlTableWriter(xmlWriter);
        final XamlBookmarkHandler bookmarkHandler = new XamlBookmarkHandler(warnings);
        final ShapeVisitor shapeVisitor = new ShapeVisitor(this,
                shapeImages, listWriter);

        visitor = new ExportNodeDispatcher(
                context.document, listWriter, this,
                flowVisitor, bookmarkHandler, tableWriter,
                styleState, shapeVisitor, new RangeMarkerDispatcher(this, bookmarkHandler));

        // Order matters: writeRootElement opens the root, the sections fill it, and writeResources
        // ends the document before adding image parts.
        writeRootElement();
        writeSections();
        writeResources();

        if (isPackaged) {
            // Relationships are fixed and the package post-processed only after all parts, images
            // included, have been added.
            ConvertUtil.fixRelationships(zipPackage, false);
            PackageUtils.postProcess(zipPackage, false);

            // The package goes to the caller's stream (context.context), not to xamlStream, which
            // is the entry part here.
            zipPackage.save(context.context);
        }
    }

    /**
     * Writes the root element ('Section' when packaged, otherwise 'FlowDocument').
     */
    private void writeRootElement() {
        // This root is never closed explicitly; endDocument in writeResources ends it.
        xmlWriter.startInlineElement(isPackaged ? "Section" : "FlowDocument");
        xmlWriter.writeAttributeIfNotEmpty("xmlns",
                "http://schemas.microsoft.com/winfx/2006/xaml/presentation");
        xmlWriter.writeAttributeIfNotEmpty("xmlns:x",
                "http://schemas.microsoft.com/winfx/2006/xaml");

        // Keeps whitespace inside runs, such as the space padding written after list labels.
        xmlWriter.writeAttributeIfNotEmpty("xml:space", "preserve");
    }

    /**
     * Ends the document and, when packaged, writes image resources.
     */
    private void writeResources() throws Exception {
        xmlWriter.endDocument();

        if (isPackaged) {
            PartHandle entry = zipPackage.getPart("/Xaml/Document.xaml");
            // imageResources holds every image part the image saver produced during the section
            // walk.
            for (PackagePart resource : imageResources.getParts()) {
                // For example, a resource URI of image1.png becomes the part name
                // "/Xaml/image1.png".
                String resId = MessageFormatter.format("/Xaml/{0}", resource.getUri());

                PartHandle resPart = new PartHandle(resId, resource.getContentType());
                ByteBuffer2 resourceStream = resource.openContent();
                try {
                    // Only the first size() bytes of the buffer are copied. The int cast assumes
                    // the resource fits in an int.
                    resPart.getStream().write(resourceStream.getBuffer(), 0, (int) resourceStream.length());
                } finally {
                    // Closed even when the write throws.
                    resourceStream.close();
                }

                zipPackage.registerPart(resPart);

                // Each image part is related from Document.xaml, not from the package root.
                entry.getRelationships().addRelationship("http://schemas.microsoft.com/wpf/2005/10/xaml/component", resId,
                        false);
            }
        }
    }


    /**
     * Writes document sections.
     *
     * @throws Exception
     */
    private void writeSections() throws Exception {
        // The cast assumes every top-level child is a Section; any other node type throws
        // ClassCastException.
        for (Section section = (Section) document.getFirstChild(); section != null; section = (Section) section.getNextSibling()) {
            writeSectionNode(section);
        }
    }

    /**
     * Writes section node.
     *
     * @param section section node to be written.
     */
    private void writeSectionNode(Section section) throws Exception {
        xmlWriter.writeStartElement("Section");
        section.getBody().accept(visitor);
        // Closes a List still open from the section's last paragraph, so a list never spans two
        // sections.
        listWriter.endListRun();
        xmlWriter.endElement();
    }

    /**
     * SDT nodes are not exported.
     */
    @Override
    final void visitSdtStart(StructuredDocumentTag sdt) {
    }

    @Override
    final void visitSdtEnd() {
    }

    /**
     * Shape text is not exported.
     */
    @Override
    final void visitShapeBaseText(ShapeBase shape, String shapeUri, RectF rect) {
    }

    /**
     * Writes a text run.
     */
    @Override
    public final void writeText(Font text, String rawText, int options) {
        runWriter.writeRun(text, rawText, options);
    }

    /**
     * Writes a line break.
     *
     * @param font TextAttributes
     */
    @Override
    public final void writeParagraphBreak(Font font) {
        writeLineBreak();
    }

    /**
     * Writes a soft break as a line break.
     *
     * @param font TextAttributes
     */
    @Override
    public final void writeLineBreak(Font font) throws Exception {
        // A soft break has the same output as a hard break.
        writeParagraphBreak(font);
    }

    /**
     * Writes a page break as a line break.
     *
     * @param font TextAttributes
     */
    @Override
    public final void writePageBreak(Font font) {
        // Page and column breaks both become a plain LineBreak, and the font is not used.
        writeLineBreak();
    }

    /**
     * Writes a column break as a line break.
     *
     * @param font TextAttributes
     */
    @Override
    public final void writeColumnBreak(Font font) {
        writeLineBreak();
    }

    /**
     * Writes a tab character run.
     *
     * @param font TextAttributes
     */
    @Override
    public final void writeTab(Font font) {
        runWriter.writeControlChar(font, ControlChar.TAB);
    }

    /**
     * Writes a non-breaking space run.
     *
     * @param font TextAttributes
     */
    @Override
    public final void writeNonBreakingSpace(Font font) {
        runWriter.writeControlChar(font, ControlChar.NON_BREAKING_SPACE);
    }

    /**
     * Writes a non-breaking hyphen run.
     *
     * @param font TextAttributes
     */
    @Override
    public final void writeNonBreakingHyphen(Font font) {
        runWriter.writeControlChar(font, ControlChar.UNICODE_NON_BREAKING_HYPHEN);
    }

    /**
     * Writes a soft hyphen run.
     *
     * @param font TextAttributes
     */
    @Override
    public final void writeOptionalHyphen(Font font) {
        runWriter.writeControlChar(font, ControlChar.SOFT_HYPHEN);
    }

    /**
     * Writes nothing.
     */
    @Override
    public final void writeDirectionMark(Font font, boolean rightToLeft) {
    }

    /**
     * Writes an empty LineBreak element with no attributes.
     */
    private void writeLineBreak() {
        xmlWriter.writeStartElement("LineBreak");
        xmlWriter.endElement();
    }

    /**
     * Opens the paragraph, or the list item if the paragraph is a list item.
     *
     * @param paragraph paragraph node
     * @return always 0
     */
    @Override
    final int visitParagraphStart(Paragraph paragraph) throws Exception {
        ParagraphAttrCollection paraProps = paragraph.buildParaProps(3);

        // This push is popped in visitParagraphEnd, so every start must reach its end or later
        // runs read the wrong shading.
        styleState.push(paragraph.getParagraphProperties().getShading());

        // List items go to the list writer, which may keep one List open across consecutive items.
        // A plain paragraph first closes any open List so it is not nested inside it.
        if (ListLabelHelper.forParagraph(paragraph).isListItem()) {
            listWriter.handleParagraph(paragraph, paraProps, 0, true);
        } else {
            listWriter.endListRun();

            xmlWriter.writeStartElement("Paragraph");
            NodeUtils.writeParagraphProps(xmlWriter, paragraph);

            NodeUtils.writeFontProps(xmlWriter, paragraph.getParagraphBreakFont(), styleState, true);
        }

        // Runs after the paragraph element is open, so any Hyperlink written here is a child of
        // that paragraph.
        hyperlinkWriter.reemitLink();

        return 0;
    }

    /**
     * Closes the paragraph, and the list item if the paragraph is a list item.
     *
     * @param paragraph paragraph node
     * @return always 0
     */
    @Override
    final int visitParagraphEnd(Paragraph paragraph) throws Exception {
        styleState.pop();

        // An open Hyperlink is closed before its Paragraph so the elements nest properly.
        hyperlinkWriter.endIfOpen();
        xmlWriter.endElement();

        // This test must match the one in visitParagraphStart, or ListItem elements are left open
        // or closed twice.
        if (ListLabelHelper.forParagraph(paragraph).isListItem()) {
            listWriter.endListItem();
        }

        return 0;
    }

    /**
     * Footnotes are not exported (skipped with their content); a warning is reported.
     *
     * @param footnote footnote node
     * @return always 1
     */
    @Override
    final int visitFootnoteStart(Footnote footnote) {
        warnings.reportWarning(1, "FootNotes/EndNotes are not supported in XAML yet.");
        return 1;
    }

    /**
     * Writes an inline node through the inline writer.
     *
     * @param inline inline node
     * @return always 0
     */
    @Override
    final int visitInline(Inline inline) throws Exception {
        inlineWriter.appendInline(inline);
        return 0;
    }

    /**
     * @param comment comment node
     * @return always 1
     */
    @Override
    final int visitCommentStart(Comment comment) {
        return 1;
    }

    /**
     * @param comment comment node
     * @return always 1
     */
    @Override
    final int visitCommentEnd(Comment comment) {
        return 1;
    }

    /**
     * @param rangeEnd range end node
     * @return always 1
     */
    @Override
    final int visitCommentRangeEnd(CommentRangeEnd rangeEnd) {
        return 1;
    }

    /**
     * @param rangeStart range start node
     * @return always 1
     */
    @Override
    final int visitCommentRangeStart(CommentRangeStart rangeStart) {
        return 1;
    }

    /**
     * Horizontal rules are not exported; a warning is reported.
     */
    @Override
    final void visitShape(Shape shape) {
        warnings.reportWarning(1, "Horizontal rules are not supported in XAML yet.");
    }

    /**
     * Fields are not exported.
     *
     * @param field fieldStart node
     */
    @Override
    final void visitFieldStart(FieldStart field) {
    }

    /**
     * Office math is not exported.
     *
     * @return always 1
     */
    @Override
    final int visitOfficeMath(OfficeMath officeMath) {
        return 1;
    }

    /**
     * Opens a 'Canvas' element of the given size.
     *
     * @param width  canvas width in points
     * @param height canvas height in points
     */
    @Override
    final void visitSize(double width, double height) {
        // Opens a Canvas that only visitLayoutStart closes; the two calls must come in pairs.
        xmlWriter.writeStartElement("Canvas");

        xmlWriter.writeAttributeIfNotEmpty("Width", FormatStrings.formatDimension(width, "pt"));
        xmlWriter.writeAttributeIfNotEmpty("Height", FormatStrings.formatDimension(height, "pt"));
    }

    /**
     * Absolute position tabs are written as regular tabs; a warning is reported.
     */
    @Override
    final void visitLayoutEnd() {
        warnings.reportWarning(65536, "Absolute position tabs are not supported in XAML, using regular tab character.");
    }

    /**
     * Closes the element opened by {@link #visitSize(double, double)}.
     */
    @Override
    final void visitLayoutStart() {
        xmlWriter.endElement();
    }

    /**
     * Writes the raw data of the object.
     */
    @Override
    final void visitDrawingObject(OleObjectEmbedding oleObject) {
        xmlWriter.writeRawString(oleObject.getEncodedData());
    }

    /**
     * Writes the shape as an 'Image' element.
     *
     * @param shape shape object.
     */
    @Override
    final void visitShapeBase(ShapeBase shape, boolean isDefaultMode, String shapeUri, RectF rect, DrawCanvas imageData) {
        // Only node type 18 that is not inline gets the warning; the image is written either way.
        if (shape.getNodeType() == NodeType.SHAPE && !shape.isInline())
            warnings.reportWarning(65536, "Floating shapes positioning is not supported in XAML yet.");

        int decodePixelWidth;
        int decodePixelHeight;

        xmlWriter.writeStartElement("Image");

        // Width and Height are in points, while the decode sizes below are pixels rounded to the
        // nearest integer.
        xmlWriter.writeAttributeIfNotEmpty("Width", FormatStrings.formatDimension(rect.getWidth(), "pt"));
        xmlWriter.writeAttributeIfNotEmpty("Height", FormatStrings.formatDimension(rect.getHeight(), "pt"));

        xmlWriter.writeStartElement("Image.Source");
        xmlWriter.writeStartElement("BitmapImage");

        decodePixelWidth = DoubleUtil.roundToInt(NodeUtils.pointToPixel(rect.getWidth()));
        xmlWriter.writeIntElement("DecodePixelWidth", decodePixelWidth);

        decodePixelHeight = DoubleUtil.roundToInt(NodeUtils.pointToPixel(rect.getHeight()));
        xmlWriter.writeIntElement("DecodePixelHeight", decodePixelHeight);

        xmlWriter.writeAttributeIfNotEmpty("UriSource", shapeUri);
        xmlWriter.writeAttributeIfNotEmpty("CacheOption", "OnLoad");
        // These close BitmapImage, Image.Source and Image, in that order.
        xmlWriter.endElement();
        xmlWriter.endElement();
        xmlWriter.endElement();
    }

    /**
     * Special characters are not exported.
     *
     * @param specialChar specialChar node
     */
    @Override
    final void visitSpecialChar(SpecialChar specialChar) {
    }

    /**
     * Writes nothing.
     *
     * @param font font node
     */
    @Override
    final void visitFont(Font font) {
    }

    /**
     * @return always true
     */
    @Override
    final boolean isOutputEnabled() {
        return true;
    }

    /**
     * Reads imageResources as set at the time of the call, so it must run after that field is
     * assigned.
     */
    private ImageFileSaver createImageSaver(String baseFileName, XamlFlowSaveOptions saveOptions) throws Exception {
        return new ImageFileSaver(baseFileName,
                imageResources,
                saveOptions.getImagesFolder(),
                saveOptions.getImagesFolderAlias(),
                "Image file cannot be written to disk. When saving the document to a stream either ImagesFolder should be specified or custom streams should be provided via ImageSavingCallback. Please see documentation for details.",
                false,
                saveOptions.getImageSavingCallback());
    }
}
