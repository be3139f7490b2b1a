package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.Canvas;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.MemoryByteBuffer;
import tika.words.internal.MessageFormatter;
import tika.words.internal.Package;
import tika.words.internal.PackagePart;
import tika.words.internal.PartUtil;
import tika.words.internal.Rect;
import tika.words.internal.TextEncoding;

/**
 * Saves a document model to XAML using the given saver context.
 */
final class XamlSaver extends ContentWriter implements FontApplier, Saver
{
	/**
	 * Saves the document of the given context as XAML.
	 *
	 * @param context The context.
	 */
	@Override
	public final SaveOutputParameters save(ShapeSaver context) throws Exception
	{
		// The context is stored first because buildDocument reads the document, the save options
		// and the output stream from it.
		this.exportContext = context;

		// buildDocument writes the whole output; the returned parameters carry only the content
		// type.
		this.buildDocument();

		// XAML content type.
		return new SaveOutputParameters("application/xaml+xml");
	}
	
	@Override
	final int startFootnote(Footnote footnoteStart)
	{
		// A warning is raised on every footnote start. The 1 returned here, like the comment and
		// Office Math handlers, differs from the 0 returned by handlers that write content.
		warnings.warnAt(1, "FootNotes/EndNotes are not supported in XAML yet.");
		return 1;
	}
	
	@Override
	final void writeAbsolutePositionTab()
	{
		warnings.warnAt(65536, "Absolute position tabs are not supported in XAML, using regular tab character.");
	}

	@Override
	final int endFootnote(Footnote footnoteEnd)
	{
		return 0;
	}
	
	@Override
	final int writeInline(Inline inlineNode) throws Exception
	{
		inlineVisitor.writeInline(inlineNode);
		return 0;
	}
	
	@Override
	final void writeSpecialChar(SpecialChar specialChar)
	{
	}
	
	@Override
	final void writeFieldStart(FieldStart fieldStart)
	{
	}
	
	@Override
	final void writeTextFrame(OleEmbeddedControl frame)
	{
		this.xmlWriter.writeRaw(frame.getClsid());
	}
	
	@Override
	final int writeOfficeMath(OfficeMath officeMath)
	{
		return 1;
	}

	@Override
	final void writePosition(double width, double height)
	{
		// Opens a Canvas element that stays open until endShapeGroup closes it, so the two calls
		// must always pair up.
		this.xmlWriter.startElement("Canvas");
		this.xmlWriter.writeAttribute("Width", ListFormatting.withUnit(width, "pt"));
		this.xmlWriter.writeAttribute("Height", ListFormatting.withUnit(height, "pt"));
	}

	@Override
	final void endShapeGroup()
	{
		// Closes the Canvas opened in writePosition.
		this.xmlWriter.endElement();
	}
	
	@Override
	final void writeShape(Shape shape)
	{
		this.warnings.warnAt(1, "Horizontal rules are not supported in XAML yet.");
	}

	@Override
	final void writeLinkedShape(ShapeBase shape, boolean isImage, String imageUri, Rect scaledRect, Canvas children)
	{
		// Only non-inline shapes of node type 18 raise the warning. The image is still written,
		// without any positioning.
		if (shape.getNodeType() == 18 && !shape.isInline())
			this.warnings.warnAt(65536, "Floating shapes positioning is not supported in XAML yet.");

		this.xmlWriter.startElement("Image");
		this.xmlWriter.writeAttribute("Width", ListFormatting.withUnit(scaledRect.getWidth(), "pt"));
		this.xmlWriter.writeAttribute("Height", ListFormatting.withUnit(scaledRect.getHeight(), "pt"));

		this.xmlWriter.startElement("Image.Source");
		this.xmlWriter.startElement("BitmapImage");

		// The decode size is the displayed size converted to pixels and rounded, so the bitmap is
		// decoded at the size it is shown.
		this.xmlWriter.writeIntAttribute("DecodePixelWidth", MathUtil.roundToInt(CollectionUtil.pointToPixel(scaledRect.getWidth())));
		this.xmlWriter.writeIntAttribute("DecodePixelHeight", MathUtil.roundToInt(CollectionUtil.pointToPixel(scaledRect.getHeight())));
		this.xmlWriter.writeAttribute("UriSource", imageUri);
		// With OnLoad, WPF reads the whole image when it loads, so the image source is not held
		// open afterwards.
		this.xmlWriter.writeAttribute("CacheOption", "OnLoad");

		// Closes BitmapImage, Image.Source and Image, in reverse order of opening.
		this.xmlWriter.endElement();		
		this.xmlWriter.endElement();			
		this.xmlWriter.endElement();		
	}
	
	@Override
	final int startParagraph(Paragraph paragraph) throws Exception
	{
		FrameProperties frameProp = paragraph.getFrameProperties(3);
		// Both branches push one shading entry, and endParagraph pops it unconditionally, so every
		// push must stay matched.
		this.shadingState.pushShading(paragraph.getParagraphProps().getShading());
		// The list writer opens the Paragraph element itself, and endParagraph closes it in either
		// case.
		if (ListLabelInfo.forParagraph(paragraph).isListItem())
		{
			// Place the paragraph into the list
			this.listWriter.processParagraph(paragraph, frameProp, 0, true);
		}
		else
		{
			// Generate straight paragraph.
			this.listWriter.closeList();
			// The open list is closed first so that a plain paragraph never ends up nested inside
			// a List element.
			this.xmlWriter.startElement("Paragraph");
			NodeUtils.writeParagraphProps(this.xmlWriter, paragraph);
			Font paraMarkFont = paragraph.getParagraphBreakFont();
			// The paragraph-mark font's properties are written onto the Paragraph element itself.
			NodeUtils.writeFontProps(this.xmlWriter, paraMarkFont, 
				this.shadingState, true);
		}
	
		// Called after the Paragraph element is open, so anything it writes lands inside that
		// element.
		this.paragraphWriter.reemitLink();
	
		return 0;
	}

	@Override
	final void startSdt(StructuredDocumentTag sdt)
	{	
	}

	@Override
	final void endSdt()
	{
	}

	@Override
	final void writeShapeTarget(ShapeBase shape, String targetUrl, Rect scaledRect)
	{
	}

	@Override
	final int endParagraph(Paragraph paragraph) throws Exception
	{
		this.shadingState.pop();
		// The link is finished before the Paragraph element closes, so a Hyperlink opened inside
		// the paragraph is closed inside it too.
		this.paragraphWriter.finishLink();
		this.xmlWriter.endElement();

		// For list items, openList closes only the ListItem. The List stays open so that following
		// items of the same list and level can join it.
		if (ListLabelInfo.forParagraph(paragraph).isListItem())
			this.listWriter.openList();
		
		return 0;
	}
	
	@Override
	final void applyFont(Font font)
	{
	}
	
	@Override
	final int endComment(Comment comment)
	{
		return 1;
	}
	
	@Override
	final int startComment(Comment comment)
	{
		return 1;
	}

	@Override
	final int writeCommentRangeEnd(CommentRangeEnd rangeEnd)
	{
		return 1;
	}

	@Override
	final int writeCommentRangeStart(CommentRangeStart rangeStart)
	{
		return 1;
	}
	
	/** 
	 * Writes a new run wrapped in the appropriate XML tags.
	 * 
	 * @param font The font of the run.
	 * @param text The run text to write.
	 * @param symbolCharset The symbol charset.
	 */
	@Override
	public final void writeRun(Font font, String text, int symbolCharset)
	{
		this.runWriter.writeRun(font, text, symbolCharset);
	}
	
	/** 
	 * Writes a break character as a LineBreak element.
	 * 
	 * @param font The font currently in effect.
	 */
	@Override
	public final void writeBreak(Font font)
	{
		// Every kind of break ends up as the same empty LineBreak element.
		writeLineBreak();
	}
	
	/** 
	 * Writes a column break character as a line break.
	 * 
	 * @param font The font currently in effect.
	 */
	@Override
	public final void writeColumnBreak(Font font) throws Exception
	{
		// Column breaks reuse writeBreak and become a plain LineBreak.
		writeBreak(font);
	}
	
	/** 
	 * Writes a page break character as a LineBreak element.
	 * 
	 * @param font The font currently in effect.
	 */
	@Override
	public final void writePageBreak(Font font)
	{
		// Page breaks are written as a plain LineBreak, and no page-break element is produced.
		writeLineBreak();
	}
	
	/** 
	 * Writes a line break character as a LineBreak element.
	 * 
	 * @param font The font currently in effect.
	 */
	@Override
	public final void writeLineBreakRun(Font font)
	{
		writeLineBreak();
	}
	
	/** 
	 * Writes a tab character.
	 * 
	 * @param font The font currently in effect.
	 */
	@Override
	public final void writeTab(Font font)
	{
		// Goes through writeSymbol, so a tab in a hidden font is not written.
		this.runWriter.writeSymbol(font, ControlChar.TAB);
	}

	/** 
	 * Writes the non-breaking space character.
	 * 
	 * @param font The font currently in effect.
	 */
	@Override
	public final void writeNonBreakingSpace(Font font)
	{
		this.runWriter.writeSymbol(font, ControlChar.NON_BREAKING_SPACE);
	}
	
	/** 
	 * Writes the non-breaking hyphen character.
	 * 
	 * @param font The font currently in effect.
	 */
	@Override
	public final void writeUnicodeNonBreakingHyphen(Font font)
	{
		this.runWriter.writeSymbol(font, ControlChar.unicodeNonBreakingHyphen);
	}
	
	/** 
	 * Writes the soft hyphen character.
	 * 
	 * @param font The font currently in effect.
	 */
	@Override
	public final void writeSoftHyphen(Font font)
	{
		this.runWriter.writeSymbol(font, ControlChar.softHyphen);
	}
	
	@Override
	final boolean shouldVisit()
	{
		return true;
	}

	@Override
	public final void applyHidden(Font font, boolean hidden)
	{
	}
		
	// Private members.	
	/// <summary>
	/// Format-specific saving context.
	/// </summary>
	private ShapeSaver exportContext;
	/// <summary>
	/// Input document that was read and is being processed.
	/// </summary>
	private Document document;
	/// <summary>
	/// Output XAML writer
	/// </summary>
	private XmlWriter3 xmlWriter;
	/// <summary>
	/// Provides support for special list handling
	/// </summary>
	private ListWriter listWriter;
	/// <summary>
	/// The document visitor used to walk the document.
	/// </summary>
	private ContentVisitor visitor;
	/// <summary>
	/// The run writer used to write the contents of Run
	/// </summary>
	private RunTextWriter inlineVisitor;
	/// <summary>
	/// Writes hyperlinks around paragraph content.
	/// </summary>
	private ImageLinkHandler paragraphWriter;
	/// <summary>
	/// Raw stream where the XAML should be written.
	/// </summary>
	private ByteBuffer2 outputStream;
	/// <summary>
	/// One or more overlapping shading brushes
	/// </summary>
	private ShadingStack shadingState;
	/// <summary>
	/// The run writer used to write the contents of Run
	/// </summary>
	private RunWriter runWriter;
	/// <summary>
	/// Package containing the output parts.
	/// </summary>
	private Package outputPackage;

	/**
	 * The root element is the section element, not the flow document element, and
	 * parts get packed into an output package.
	 */
	private boolean useSectionRoot;
	/// <summary>
	/// Allows lazy saving of images.
	/// </summary>
	private ChildEntryList imageList;
	/// <summary>
	/// Outputs warnings depending on the type.
	/// </summary>
	private WarningReporter warnings;

	private void buildDocument() throws Exception
	{
		this.document = this.exportContext.document;

		// Save format 72 selects the packaged Section output. Any other format writes a
		// FlowDocument straight to the context stream.
		this.useSectionRoot = this.exportContext.saveOptions.getSaveFormat() == 72;
		this.outputStream = this.exportContext.outputStream;

		if (this.useSectionRoot)
		{
			// Pack the XAML as a part of an output package.
			this.outputPackage = new Package();
			PackagePart xamlPackagePart = new PackagePart("/Xaml/Document.xaml", "application/vnd.ms-wpf.xaml+xml");
			this.outputPackage.getParts().add(xamlPackagePart);
			// From here on the XAML goes into this part, and the context stream receives the whole
			// package at the end.
			this.outputStream = xamlPackagePart.getOutputStream();
			// The package-level relationship marks this part as the XAML entry point.
			this.outputPackage.getRelationships().addRelationship("DocPartRelId0",
				"http://schemas.microsoft.com/wpf/2005/10/xaml/entry",
				xamlPackagePart.getName(),
				false);
		}

		// The writer is created only after outputStream is settled, so in packaged mode it writes
		// into the part stream.
		this.xmlWriter = new XmlWriter3(this.outputStream,
			TextEncoding.getEncoding(),
			false,
			false);

		this.warnings = new WarningReporter(this.document);
		this.inlineVisitor = new RunTextWriter(this, this.document.getCompatibilityOptions(), 1);
		// The shading stack is created before the run writer and the content visitor, which share
		// the same instance.
		this.shadingState = new ShadingStack();
		this.paragraphWriter = new HyperlinkWriter(this.xmlWriter, this.warnings);
		this.runWriter = new RunWriter(this.document, this.xmlWriter, this.shadingState);
		this.listWriter = new ListWriter(this.xmlWriter, this.runWriter);

		// This cast fails with ClassCastException unless the options are XamlFlowSaveOptions.
		XamlFlowSaveOptions saveOptions = (XamlFlowSaveOptions)this.exportContext.saveOptions;
		// The image list exists only in packaged mode. writeResources reads it only in that mode,
		// so the null is never iterated.
		this.imageList = this.useSectionRoot ? new ChildEntryList() : null;
		CallbackImageSaver imageSaver = this.createImageSaver(this.exportContext.outputPath, saveOptions);
		ShapeImageWriter imageWriter = new ShapeImageWriter(this, 
			this.paragraphWriter, 
			saveOptions.getOptions(),
			imageSaver,
			this.document.getDocumentProperties(),
			null,
			false,
			false,
			saveOptions.getPrettyFormat());
		FormFieldWriter formFieldWriter = new FormFieldWriter(
			this.document,
			this.inlineVisitor,
			this.paragraphWriter,
			this.warnings);
		TableWriter tableWriter = new TableWriter(this.xmlWriter);
		BookmarkWarningVisitor markerVisitor = new BookmarkWarningVisitor(this.warnings);
		ShapeVisitor shapeVisitor = new ShapeVisitor(
			this,
			imageWriter,
			this.listWriter);
		this.visitor = new ContentVisitor(
			this.exportContext.document,
			this.listWriter,
			this,
			formFieldWriter,
			markerVisitor,
			tableWriter,
			this.shadingState,
			shapeVisitor,
			new RangeMarkerDispatcher(this, markerVisitor));
		
		// Order matters: root element, then the sections, then writeResources, which ends the
		// document before the image parts are added.
		this.writeRootElement();
		// Write the document body sections.
		this.writeSections();
		this.writeResources();
		
		if (this.useSectionRoot)
		{
			// Finalize the package and write it to the output.
			CollectionUtil.pruneParts(this.outputPackage, false);
			PartUtil.normalizeParts(this.outputPackage, false);
			// Written to the context stream, not to this.outputStream, which at this point is the
			// XAML part stream.
			this.outputPackage.writeTo(this.exportContext.outputStream);
		}
	}

	/**
	 * Writes the root of a Flow or Section document.
	 */
	private void writeRootElement()
	{
		// The root element name follows the output mode: Section when packaged, FlowDocument
		// otherwise.
		this.xmlWriter.startRootElement(this.useSectionRoot ? "Section" : "FlowDocument");
		this.xmlWriter.writeAttribute("xmlns", "http://schemas.microsoft.com/winfx/2006/xaml/presentation");
		this.xmlWriter.writeAttribute("xmlns:x", "http://schemas.microsoft.com/winfx/2006/xaml");
		// xml:space preserve keeps the spaces in run text, such as the indent spaces written after
		// list labels.
		this.xmlWriter.writeAttribute("xml:space", "preserve");
	}

	/**
	 * Ends the XAML document and packs the collected images.
	 */
	private void writeResources() throws Exception
	{
		// Ends the document, so the XAML part is complete before the image parts are added beside
		// it.
		this.xmlWriter.endDocument();
		if (this.useSectionRoot)
		{
			// This name must match the part name created in buildDocument.
			PackagePart documentPart = this.outputPackage.getParts().findPart("/Xaml/Document.xaml");
			for (ResourceEntry listEntry : this.imageList.getItems())
			{
				// For example, an entry URI of "image1.png" becomes "/Xaml/image1.png".
				String imageUri = MessageFormatter.format("/Xaml/{0}", listEntry.getUri());
				PackagePart imagePart = new PackagePart(imageUri, listEntry.getContentType());
				MemoryByteBuffer stream = listEntry.open();
				try
				{
					ByteBuffer2 partStream = imagePart.getOutputStream();
					// Only the first getLength bytes are copied, because the backing buffer may be
					// larger than the data.
					partStream.write(stream.getBuffer(), 0, (int)stream.getLength());
				}
				finally
				{
					// The entry stream is closed even if the copy fails.
					stream.close();
				}

				this.outputPackage.getParts().add(imagePart);
				// The image relationship is added to the document part, not to the package.
				documentPart.getRelationships().addRelationship("http://schemas.microsoft.com/wpf/2005/10/xaml/component",
					imageUri, 
					false);
			}
		}		
	}

	/**
	 * Iterates through and exports top-level sections.
	 */
	private void writeSections() throws Exception
	{
		// Every top-level child is cast to Section, so any other node type here throws
		// ClassCastException.
		for (Node child = this.document.getFirstChild(); child != null; child = child.getNextSibling())
		{
			Section section = (Section)child;
			this.writeSection(section);
		}
	}
	
	/**
	 * Write a section element.
	 *
	 * @param section The section.
	 */
	private void writeSection(Section section) throws Exception
	{
		this.xmlWriter.startElement("Section");

		Body body = section.getBody();
		body.accept(this.visitor);
		// A list still open at the end of the body is closed inside this Section element.
		this.listWriter.closeList();
		
		this.xmlWriter.endElement();
	}

	/** 
	 * Writes LineBreak element.
	 */
	private void writeLineBreak()
	{
		this.xmlWriter.startElement("LineBreak");
		this.xmlWriter.endElement();
	}
	
	/** 
	 * Helper to create a new image saver for the given document.
	 * 
	 * @param baseUriOrFileName The filename or url for the document being saved.
	 * @return The image saver.
	 */
	private CallbackImageSaver createImageSaver(String baseUriOrFileName, XamlFlowSaveOptions saveOptions) throws Exception
	{
		return new CallbackImageSaver(baseUriOrFileName,
			this.imageList, 
			saveOptions.getImagesFolder(), 
			saveOptions.getImagesFolderAlias(),
			"Image file cannot be written to disk. When saving the document to a stream either ImagesFolder should be specified or custom streams should be provided via ImageSavingCallback. Please see documentation for details.", 
			false, 
			saveOptions.getImageSavingCallback());
	}
}
