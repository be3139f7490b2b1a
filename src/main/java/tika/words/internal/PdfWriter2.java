package tika.words.internal;

/**
 * Writes PDF documents.
 */
public final class PdfWriter2
{

    /**
     * Initializes a new instance of the PdfWriter2 class.
     * @param stream Stream to write to.
     * @param options PDF generator options.
     * @throws Exception 
     */
    public PdfWriter2(OutputSink stream, PdfOptionsBuilder options) throws Exception
    {
        // The caller keeps ownership of the stream: init always sets closeOnFinish to false,
        // whatever is passed here, so finish leaves the stream open.
        this.init(stream, options, false);
    }
    
    /**
     * Finishes writing the PDF file.
     * @throws Exception 
     */
    public final void finish() throws Exception
    {
        // A second call to finish returns at once, so the trailer and %%EOF are written only once.
        if (this.finished)
        {
            return;
        }
        
        // Write metadata.
        this.writeMetadata();
        

        // Write annotations.
        this.objectRegistry.writeAnnotations(this.output);


        // Write document information.
        this.infoWriter.writeTo(this.output);

        // Write document catalog.
        this.catalog.writeTo(this.output);
        
        // Write objects.
        this.objectWriter.writeBody(this.output);

        // Write cross reference data and trailer.
        this.writeObjects();
        
        // Write EOF
        this.output.writeLine("%%EOF");
        
        // Sign after writing the file.
        if (this.signature != null)
        {
            // The signature is created only when signature options and a certificate exist, so
            // getSignatureOptions() is non-null here. Signing runs after %%EOF, when the whole
            // file is in the stream.
            CollectionUtil.sign(this.output.getStream(), this.signature.getDictionary().getId(), this.context.getOptions().getSignatureOptions().getCertificate(), this.context.getOptions().getSignatureOptions().getHashAlgorithm(), this.context.getOptions().getSignatureOptions().getServer());
        }

        if (this.closeOnFinish)
        {
            this.output.close();
        }
        // Set last, so a finish that throws part way leaves the flag false.
        this.finished = true;
    }
    
    /**
     * Write metadata into catalog.
     */
    private void writeMetadata()
    {
        // Without metadata in the options, no struct tree is set on the catalog.
        if (!this.context.hasMetadata())
        {
            return;
        }
        
        // Create an object for metadata.
        MetadataBuilder builder = new MetadataBuilder(this.context);
        
        // This changes the catalog, so finish must call it before catalog.writeTo.
        this.catalog.setStructTree(builder.build(this.metadata));
    }
    
    /**
     * Begins writing a page.
     * @param width Page width.
     * @param height Page height.
     * @throws Exception 
     */
    private void beginPage(float width, float height) throws Exception
    {
        // Do not support nested pages.
        if (this.currentPage != null)
        {
            // Pages cannot nest: endPage must clear currentPage before the next startPage.
            throw new IllegalStateException("Cannot start a new page while another page is not finished.");
        }
        
        // Start a new page.
        this.currentPage = new PdfDocument(this.context, width, height);
        
        // Add page to page tree.
        this.catalog.getPages().addKid(this.currentPage.getAliasName());
        
        // Init encryption.
        this.initEncryption();
        
        // Init signatures.
        this.initSignature();
        
        // Remember the height of the first page.
        if (this.context.getPageHeight() == -Float.MAX_VALUE)
        {
            // -Float.MAX_VALUE is the unset marker from WriterContext, so only the first page's
            // height is stored. Later pages of other sizes leave it unchanged.
            this.context.setPageHeight(height);
        }
    }
    
    /**
     * Begins writing a page. If it is nested, throws an exception.
     * @param widthAndHeight Page width and height packed into one value.
     * @throws Exception 
     */
    public final void startPage(long widthAndHeight) throws Exception
    {
        // The low 32 bits are the raw float bits of the width; for example, a low word of
        // 0x44190000 gives 612.0. The height comes from PackedFloatPair.unpackY.
        float width = Float.intBitsToFloat((int)widthAndHeight);
        float height = PackedFloatPair.unpackY(widthAndHeight);
    	
    	beginPage(width, height);
    }
    
    /**
     * Ends writing a page. If the page is not started, throws an exception.
     * @throws Exception 
     */
    public final void endPage() throws Exception
    {
        // Page is not started.
        if (this.currentPage == null)
        {
            // Calling endPage without startPage, or twice in a row, throws.
            throw new IllegalStateException("No page to end.");
        }
        
        // Finish page.
        this.currentPage.endPage();
        
        // Write page with content and subobjects.
        this.currentPage.writeTo(this.output);
        // Cleared only after writeTo succeeds. If writing throws, the page stays current and the
        // next startPage throws.
        this.currentPage = null;
    }
    
    /**
     * Initializes the writer and writes the PDF header.
     * @param stream Stream to write to.
     * @param options PDF generator options.
     * @param closeOnFinish Ignored; the output is not closed on finish.
     * @throws Exception 
     */
    private void init(OutputSink stream, PdfOptionsBuilder options, boolean closeOnFinish) throws Exception
    {
        // Both checks run before any byte reaches the stream.
        if (stream == null)
        {
            throw new NullPointerException("stream");
        }
        
        if (options == null)
        {
            throw new NullPointerException("options");
        }
       

        // The options are prepared before WriterContext and the compliance level read them.
        options.prepare();
        // The closeOnFinish argument is ignored here.
        this.closeOnFinish = false;

        // Init fields.
        this.context = new WriterContext(this, options);
        this.objectWriter = new ObjectWriter(this.context);
        // PdfOutput shares the context's xref table, the same table that writeXref and XrefStream
        // read in finish.
        this.output = new PdfOutput(stream, this.context.getXrefTable());
        this.objectRegistry = new AnnotationList();
        this.infoWriter = new InfoWriter(this.context);

        // Init document catalog.
        this.catalog = new Catalog(this.context);

        // Write header.
        this.output.writeLine(this.context.getComplianceLevel().getVersionHeader());

        // Write PDF/A identification bytes.
        if (this.context.getComplianceLevel().isPdfA())
        {
            // Levels 2 and 3 add a second line of these five bytes, in this order, directly after
            // the version header. writeLine("") ends that line.
            this.output.writeByte((byte)0x25);
            this.output.writeByte((byte)0xc8);
            this.output.writeByte((byte)0xc9);
            this.output.writeByte((byte)0xca);
            this.output.writeByte((byte)0xcb);
            this.output.writeLine("");
        }
        
        // Only a true option is copied; false leaves the viewer preferences untouched.
        if (this.context.getOptions().getDisplayDocTitle())
        {
            this.catalog.getViewerPreferences().setDisplayDocTitle(true);
        }
    }
    
    /**
     * Writes objects.
     * @throws Exception 
     */
    private void writeObjects() throws Exception
    {
        // Write objects.
        ShapeFormulas trailer = new ShapeFormulas(this.infoWriter, this.catalog, this.context.getOptions().isEncrypted() ? this.encryption : null, this.getFileId(), this.context.getXrefTable());
        
        // This is the offset where the xref section starts, taken before it is written. The int
        // cast limits offsets to 2^31-1 bytes.
        int startXref = (int)this.output.getStream().getPosition();
        
        // Levels 0 and 1 write a cross reference stream. PDF/A levels 2 and 3 write a classic xref
        // table followed by the trailer. The trailer gets the encryption handler only when the
        // options say the file is encrypted.
        if (this.context.getComplianceLevel().isPrimaryCompliance())
        {
            // Create a cross reference stream.
            XrefStream xrefStream = new XrefStream(this.context, this.context.getXrefTable(), trailer);
            
            // Write the stream.
            xrefStream.writeTo(this.output);
            
            // Write startxref.
            ShapeFormulas.writeStartXref(this.output, startXref);
        }
        else
        {
            // Prepare and write the xref.
            this.writeXref();
            
            // Write trailer.
            trailer.writeTo(this.output, startXref);
        }
    }
    
    /**
     * Writes xref.
     * @throws Exception 
     */
    private void writeXref() throws Exception
    {
        XrefTable xref = this.context.getXrefTable();
        XrefEntry entry;
        this.output.writeLine("xref");
        // The count includes free object 0; a table with 3 entries writes "0 3".
        this.output.writeFormatted("0 {0}", NumberParser.formatInt(xref.getEntries().getCount()));
        // Object 0 is written literally as the free head with generation 65535, so the loop starts
        // at 1.
        this.output.writeLine("0000000000 65535 f");
        for (int i = 1, l = xref.getEntries().getCount(); i < l; i++)
        {
            entry = xref.getEntries().get(i);
            // Every entry after 0 is written as in use with generation 0, using only its offset.
            this.output.writeFormatted("{0} 00000 n", NumberParser.formatOffset(entry.getOffset()));
        }
    }
    
    /**
     * Gets file ID.
     * @return Returns file ID.
     */
    private byte[] getFileId()
    {
        // The ID is created once and cached, so the encryption dictionary and the trailer use the
        // same bytes.
        if (this.fileId != null)
        {
            return this.fileId;
        }
        this.fileId = IdGenerator.create("PdfFileId").toByteArray();
        return this.fileId;
    }
    
    /**
     * Gets document information.
     * @return Returns document information.
     */
    public final ByteCopies getDocumentInfo()
    {
        return this.documentInfo;
    }
    
    /**
     * Sets document information.
     * @param value Document information to set.
     */
    public final void setDocumentInfo(ByteCopies value)
    {
        this.documentInfo = value;
    }
    
    /**
     * Gets encryption handler.
     * @return Returns encryption handler.
     */
    final Encryption getEncryption()
    {
        return this.encryption;
    }

    /**
     * Gets resources context.
     * @return Returns resources context.
     */
    public final WriterContext getContext()
    {
        return this.context;
    }
    
    /**
     * Gets title.
     * @return Returns title.
     */
    public final String getTitle()
    {
    	return this.catalog.getTitle();
    }
    
    /**
     * Sets title.
     * @param value Title to set.
     */
    public final void setTitle(String value)
    {
        this.catalog.setTitle(value);
    }
    
    /**
     * Sets metadata code table.
     * @param table Metadata code table to set.
     */
    public final void setMetadata(Sink table)
    {
        this.metadata = table;
    }
    
    /**
     * Gets annotations for the current document.
     * @return Returns annotations for the current document.
     */
    final AcroForm getAnnotations()
    {
        return this.catalog.getAcroForm();
    }
    
    /**
     * Gets current page and its contents.
     * @return Returns current page and its contents.
     */
    public final PdfDocument getCurrentPage()
    {
        return this.currentPage;
    }
    
    /**
     * Gets object registry.
     * @return Returns object registry.
     */
    final AnnotationList getObjectRegistry()
    {
        return this.objectRegistry;
    }
    
    /**
     * Gets resources.
     * @return Returns resources.
     */
    final OutlineTree getResources()
    {
        return this.catalog.getOutlines();
    }
    
    /**
     * Gets pages root node of the page tree node.
     * @return Returns root node of the page tree node.
     */
    public final PageTree getPages()
    {
    	return this.catalog.getPages();
    }
    
    /**
     * Gets object writer.
     * @return Returns object writer.
     */
    final ObjectWriter getObjectWriter()
    {
    	return this.objectWriter;
    }
    
    
    /**
     * Inits encryption dictionary.
     * @throws Exception 
     */
    private void initEncryption() throws Exception
    {
        // Encryption is set up only when the options ask for it.
        if (!this.context.getOptions().isEncrypted())
        {
            return;
        }
        
        // Create the encryption dictionary only on the first page.
        if (this.catalog.getPages().getCount() != 1)
        {
            // beginPage adds the page to the tree before calling this, so the count is 1 only for
            // the first page. Later pages skip this step.
            return;
        }
        
        // The encryption dictionary is written at once, at the first page, using the same file ID
        // as the trailer.
        this.encryption = new Encryption(this.context, this.getFileId());
        this.encryption.writeTo(this.output);
    }
    
    /**
     * Inits signature.
     * @throws Exception 
     */
    private void initSignature() throws Exception
    {
        SignatureOptions options = this.context.getOptions().getSignatureOptions();
        
        // With no options or no certificate, no signature is created and finish skips signing.
        if (options == null || options.getCertificate() == null)
        {
            return;
        }
        
        // Create the signature only on the first page.
        if (this.catalog.getPages().getCount() != 1)
        {
            // Only the first page carries the signature, for the same page-count reason as in
            // initEncryption.
            return;
        }
        
        // Init signature data.
        this.signature = new SignatureAnnotation(this.context, Rect.DEFAULT, this.currentPage.getAliasName());
        
        this.currentPage.addAnnotation(this.signature);
        
        // Contents is reserved as 32000 '0' characters and ByteRange as a zero placeholder. Both
        // are set before the file is written; signing happens later, in finish.
        this.signature.getDictionary().setContentsSize(MessageFormatter.repeat('0', 32000));
        this.signature.getDictionary().setFilter("Adobe.PPKMS");
        this.signature.getDictionary().setSubFilter("adbe.pkcs7.sha1");
        this.signature.getDictionary().setByteRange("[0 0 0 0]");
        this.signature.getDictionary().setSigner(options.getCertificate().get(CellSpanKeys.SIGNER));
        this.signature.getDictionary().setCertificateName(options.getCertificate().get(CellSpanKeys.CERTIFICATE_NAME));
        this.signature.getDictionary().setReason(options.getReason());
        this.signature.getDictionary().setLocation(options.getLocation());
        // The signing date is the DateTimeValue that SignatureOptions keeps in its algorithm
        // field.
        this.signature.getDictionary().setSignDate(options.getAlgorithm());
        
        // Registered so finish writes it through writeAnnotations, and referenced from the
        // AcroForm.
        this.objectRegistry.register(this.signature);
        
        this.catalog.getAcroForm().setSignature(this.signature);
    }
    
    /**
     * Resource context.
     */
    private WriterContext context;
    
    /**
     * File ID.
     */
    private byte[] fileId;
    
    /**
     * Document info.
     */
    private InfoWriter infoWriter;
    
    /**
     * Current page to be processed.
     */
    private PdfDocument currentPage;
    
    /**
     * Output the PDF file is written to.
     */
    private PdfOutput output;
    
    /**
     * Document catalog.
     */
    private Catalog catalog;
    
    /**
     * Document information.
     */
    private ByteCopies documentInfo = new ByteCopies();
    
    /**
     * Code table of metadata as plain text.
     */
    private Sink metadata;
    
    /**
     * Annotation registry for annotations.
     */
    private AnnotationList objectRegistry;
    
    /**
     * Encryption handler.
     */
    private Encryption encryption;
    /**
     * True to close the file on finish.
     */
    private boolean closeOnFinish;
    
    /**
     * Set true when the File is finished.
     */
    private boolean finished;
    
    /**
     * Object writer.
     */
    private ObjectWriter objectWriter;
    
    /**
     * Current signature.
     */
    private SignatureAnnotation signature;
}
