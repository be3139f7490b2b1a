/*
 * Drives the writing of one PDF file to a stream. The constructor writes the header, callers then
 * bracket each page with startPageEncoded and endPage, and finish writes signature fields, catalog
 * objects, shared resources, cross-reference data and the trailer. Pages are written out as soon
 * as they end, and only one may be open at a time. Encryption and the signature widget are set up
 * when the first page starts, and signing runs after %%EOF, on the finished stream.
 */
package com.drarorel.tika.asp.words.internal;

public final class DocumentWriter
{
	public DocumentWriter(InputSource stream, PdfSaver options) throws Exception
	{
		initialize(stream, options, false);
	}
	
	/**
	 * A second call does nothing. Order matters: every object must be written before writeObjects
	 * takes the xref position, and signing runs last on the complete stream.
	 */
	final public void finish() throws Exception
	{
		if (closed)
			return;
		
		writeCatalogExtras();
		
		signatureFields.writeAll(output);
		catalogWriter.writeTo(output);
		objectRegistry.writeTo(output);
		
		elementFactory.writeResources(output);
		
		writeObjects();
		
		output.writeLine("%%EOF");
		
		if (signature != null)
		{
			NodeUtils.sign(output.getStream(),
				signature.getSignature().getId(),
				context.getOptions().getSignatureDetails().getSigner(),
				context.getOptions().getSignatureDetails().getHashAlgorithm(),
				context.getOptions().getSignatureDetails().getTimeServer());
		}

		if (closeStream)
			output.close();
		
		this.closed = true;
	}

	private void writeCatalogExtras()
	{
		if (!context.isTagged())
			return;
		
		StructTreeBuilder builder = new StructTreeBuilder(context);
		objectRegistry.setStructTree(builder.build(renderSettings));
	}

	/**
	 * The page is added to the page tree before the encryption and signature steps, which is why
	 * those steps check for a count of 1 to run only on the first page.
	 */
	private void startPage(float width, float height) throws Exception
	{
		if (currentPage != null)
			throw new IllegalStateException("Cannot start a new page while " +
				"another page is not finished.");
		
		currentPage = new PdfDocument(context, width, height);
		objectRegistry.getPageTree().addPage(currentPage.getLabel());
		
		writeEncryption();
		addSignature();
		
		if (context.getPageHeight() == -Float.MAX_VALUE)
			context.setPageHeight(height);
	}
	
	final public void startPageEncoded(long size) throws Exception
	{
		// Width is the float whose bits are the low 32 bits of size; FloatUtil.unpackY supplies
		// the height.
		startPage(Float.intBitsToFloat((int) size), FloatUtil.unpackY(size));
	}

	final public void endPage() throws Exception
	{
		if (currentPage == null)
			throw new IllegalStateException("No page to end.");
		
		// Clearing currentPage after writing is what lets the next startPage proceed.
		currentPage.end();
		currentPage.writeTo(output);
		currentPage = null;
	}

	private void writeEncryption() throws Exception
	{
		if (!context.getOptions().isEncrypted())
			return;
		
		if (objectRegistry.getPageTree().getCount() != 1)
			return;
		
		encryption = new PdfStandardEncryption(context, this.getFileId());
		encryption.writeTo(output);
	}

	private void addSignature() throws Exception
	{
		SignatureDetails signDetails = context.getOptions().getSignatureDetails();
		if (signDetails == null)
			return;
		
		if (signDetails.getSigner() == null)
			return;
		
		if (objectRegistry.getPageTree().getCount() != 1)
			return;
		
		// create a signature widget annotation to hold signature contents
		signature = new SignatureWidget(this.context, RectF.EMPTY, this.currentPage.getLabel());
		this.currentPage.addAnnotation(signature);
		
		// 32000 zero characters reserve space for the signature contents in the written file.
		signature.getSignature().setContents(MessageFormatter.repeat('0', 32000));
		
		signature.getSignature().setFilter("Adobe.PPKMS");
		signature.getSignature().setSubFilter("adbe.pkcs7.sha1"); // signature encoding format
		signature.getSignature().setByteRange("[0 0 0 0]");

		signature.getSignature().setName(signDetails.getSigner().getValue(SignatureKeys.NAME_KEY));
		signature.getSignature().setContactInfo(signDetails.getSigner().getValue(SignatureKeys.INFO_KEY));
		signature.getSignature().setReason(signDetails.getReason());
		signature.getSignature().setLocation(signDetails.getLocation());
		signature.getSignature().setSignDate(signDetails.getSignatureAlgorithm());
		
		// register signature widget as a signature field to be emitted into the
		// AcroForm
		this.signatureFields.register(signature);

		// add signature field reference to AcroForm
		this.objectRegistry.getAcroForm().setSignature(signature);
	}

	/**
	 * Both arguments are required. Options are prepared before the context reads them, and the
	 * context must exist before the other helpers, which take it in their constructors.
	 */
	private void initialize(InputSource stream, PdfSaver options, boolean flag) throws Exception
	{
		if (stream == null)
			throw new NullPointerException("stream");
		if (options == null)
			throw new NullPointerException("options");
		
		options.prepare();
		this.closeStream = false;
		this.context = new DocumentContext(this, options);
		this.elementFactory = new PdfResourceManager(this.context);
		this.output = new PdfOutput(stream, this.context.getXref());
		this.signatureFields = new DestinationRegistry();
		this.catalogWriter = new CatalogWriter(this.context);
		this.objectRegistry = new PdfCatalog(this.context);
		// The header version line comes from the compliance level, e.g. level 1 writes %PDF-1.5.
		this.output.writeLine(this.context.getCompliance().getHeaderVersion());
		
		if (this.context.getCompliance().isPdf14OrPdfA1())
		{
			// For PDF 1.4 and PDF/A-1 a second line follows: a percent byte and four bytes above
			// 127, the binary-marker comment PDF files commonly carry.
			this.output.writeByte((byte) 37);
			this.output.writeByte((byte) 200);
			this.output.writeByte((byte) 201);
			this.output.writeByte((byte) 202);
			this.output.writeByte((byte) 203);
			this.output.writeLine("");
		}
		
		if (this.context.getOptions().getDisplayDocTitle())
			this.objectRegistry.getViewerPreferences().setDisplayDocTitle(true);
	}

	private void writeObjects() throws Exception
	{
		CatalogWriter catalogWriter = this.catalogWriter;
		PdfCatalog objectRegistry = this.objectRegistry;
		// Encryption is handed to the trailer only when the options request it.
		PdfStandardEncryption encryption = this.context.getOptions().isEncrypted() ? this.encryption : null;
		byte[] fileId = getFileId();
		PdfTrailer trailer = new PdfTrailer(catalogWriter, objectRegistry, 
			encryption, fileId, this.context.getXref());

		// The position is taken before anything is written here, because startxref must point at
		// the start of the cross-reference section; it is cast to int.
		int xrefPosition = (int) this.output.getStream().position();
		
		// Levels 0 and 1 use a cross-reference stream; other levels write a classic xref table
		// followed by a trailer.
		if (this.context.getCompliance().isPdf15Or17Writer())
		{
			DocumentContext context = this.context;
			XRefTable xref = this.context.getXref();
			XRefStreamWriter streamWriter = new XRefStreamWriter(context, xref, trailer);
			streamWriter.writeTo(this.output);
			PdfTrailer.writeStartXref(this.output, xrefPosition);
		}
		else
		{
			writeXrefTable();
			trailer.writeTrailer(this.output, xrefPosition);
		}
	}

	private void writeXrefTable() throws Exception
	{
		XRefTable table = this.context.getXref();
		this.output.writeLine("xref");
		// The count includes entry 0, written as the free head with generation 65535; entries 1 to
		// count-1 follow as in-use with generation 0, their offsets formatted by
		// IntParser.formatOffset.
		this.output.writeFormat("0 {0}", IntParser.format(table.getEntries().getCount()));
		this.output.writeLine("0000000000 65535 f");
		
		for (int i = 1; i < table.getEntries().getCount(); i++)
		{
			XRefEntry entry = table.getEntries().get(i);
			int offset = entry.getOffset();
			entry.getType();
			this.output.writeFormat("{0} 00000 n", IntParser.formatOffset(offset));
		}
	}

	/**
	 * Created once and cached, so the encryption object and the trailer see the same id.
	 */
	private byte[] getFileId()
	{
		if (fileId != null)
			return fileId;
		
		fileId = ClassId.newId().toByteArray();
		return fileId;
	}

	final public ArrayCopies getDocumentInfo()
	{
		return this.documentInfo;
	}

	final public void setDocumentInfo(ArrayCopies value)
	{
		this.documentInfo = value;
	}
	
	final PdfStandardEncryption getEncryption()
	{
		return this.encryption;
	}

	final public DocumentContext getContext()
	{
		return this.context;
	}

	final public String getTitle()
	{
		return this.objectRegistry.getLanguage();
	}
	final public void setTitle(String replaced)
	{
		this.objectRegistry.setLanguage(replaced);
	}

	final public void setRenderSettings(Collector value)
	{
		this.renderSettings = value;
	}

	final AcroFormDictionary getAcroForm()
	{
		return this.objectRegistry.getAcroForm();
	}

	final public PdfDocument getCurrentPage()
	{
		return this.currentPage;
	}

	final DestinationRegistry getSignatureFields()
	{
		return this.signatureFields;
	}

	final CollectionCopier getPageTree()
	{
		return this.objectRegistry.getOutlines();
	}
	
	final public PageTree getPages()
	{
		return this.objectRegistry.getPageTree();
	}

	final PdfResourceManager getElementFactory()
	{
		return this.elementFactory;
	}

	private boolean closed;
	private PdfOutput output;
	private boolean closeStream;
	private ArrayCopies documentInfo = new ArrayCopies();
	private byte[] fileId;
	private CatalogWriter catalogWriter;
	private PdfCatalog objectRegistry;
	private PdfDocument currentPage;
	private DocumentContext context;
	private DestinationRegistry signatureFields;
	private PdfStandardEncryption encryption;
	private PdfResourceManager elementFactory;
	private SignatureWidget signature;
	private Collector renderSettings;
}
