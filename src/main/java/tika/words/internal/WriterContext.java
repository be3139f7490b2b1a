package tika.words.internal;

import java.util.HashMap;

/**
 * PDF resources context.
 */
public final class WriterContext
{

    /**
     * Initializes a new instance of the WriterContext class.
     * @param writer Writer of the PDF file.
     * @param options PDF generator options.
     */
    public WriterContext(PdfWriter2 writer, PdfOptionsBuilder options)
    {
        // PdfWriter2.init builds the context before its own other fields are set. The getters that
        // delegate to the writer must not run until init has finished.
        this.writer = writer;
        this.cache = new GraphicsStateWriter();
        this.options = options;
        this.fieldNames = new HashMap<String, Object>();
    }
    
    /**
     * Gets next reference ID for PDF object.
     * @return Returns next reference ID for PDF object.
     */
    final int nextId()
    {
        // Pre-increment makes the first ID 1, leaving 0 for the free xref entry.
        return ++this.counter;
    }
    
    /**
     * Creates a unique field name on the specified reference ID.
     * @param fieldName Original field name.
     * @param referenceId PDF object ID for the field.
     * @return Returns the name available now.
     */
    final String uniqueFieldName(String fieldName, int referenceId)
    {
        // A null or empty name falls back to "AcroFormField".
        if (!StringUtil.hasText(fieldName))
        {
            fieldName = "AcroFormField";
        }
        
        // Try to get field name for the specified key.
        if (this.fieldNames.containsKey(fieldName))
        {
            // Found. Change the field name.
            return MessageFormatter.format("{0}_{1}", fieldName, referenceId);
        }
        
        // Not found. Add field name for the specified key.
        CollectionUtil.put(this.fieldNames, fieldName, null);
        
        // The first use of a name returns it unchanged and records it. Later uses get "_" plus the
        // ID, so a second "Name" with ID 12 becomes "Name_12". Suffixed names are not recorded, so
        // their uniqueness rests on the IDs being distinct.
        return fieldName;
    }
    
    /**
     * Adds a field entry to the field table of the options.
     * @param referenceId PDF object ID for the field; not used.
     * @param fieldName Field name.
     */
    final void addFieldEntry(int referenceId, String fieldName)
    {
        // referenceId is unused; the name is added with the constants 2 and 5.
        this.options.getFieldTable().add(2, 5, fieldName);
    }

    /**
     * Gets PDF generator options.
     * @return Returns PDF generator options.
     */
    public final PdfOptionsBuilder getOptions()
    {
        return this.options;
    }

    /**
     * Gets object writer.
     * @return Returns object writer.
     */
    final ObjectWriter getObjectWriter()
    {
        // This and the following getters delegate to the writer's live objects, so they reflect
        // its current state.
        return this.writer.getObjectWriter();
    }

    /**
     * Gets root node of the page tree node.
     * @return Returns root node of the page tree node.
     */
    final PageTree getPages()
    {
        return this.writer.getPages();
    }

    /**
     * Gets annotation registry.
     * @return Returns annotation registry.
     */
    final AnnotationList getObjectRegistry()
    {
        return this.writer.getObjectRegistry();
    }

    /**
     * Gets resources.
     * @return Returns resources.
     */
    final OutlineTree getResources()
    {
        return this.writer.getResources();
    }

    /**
     * Gets document information.
     * @return Returns document information.
     */
    final ByteCopies getDocumentInfo()
    {
        return this.writer.getDocumentInfo();
    }

    /**
     * Gets AcroForm.
     * @return Returns AcroForm.
     */
    final AcroForm getAnnotations()
    {
        return this.writer.getAnnotations();
    }

    /**
     * Gets encryption handler.
     * @return Returns encryption handler.
     */
    final Encryption getEncryption()
    {
        return this.writer.getEncryption();
    }

    /**
     * Gets cache for compare by existing settings.
     * @return Returns cache for compare by existing settings.
     */
    final GraphicsStateWriter getCache()
    {
        return this.cache;
    }

    /**
     * Gets PDF compliance level to generate.
     * @return Returns PDF compliance level to generate.
     */
    final PdfCompliance getComplianceLevel()
    {
        return this.options.getComplianceLevel();
    }

    /**
     * Gets a value indicating whether the writer has metadata tree containing tagged PDF elements.
     * @return Returns True if the writer has metadata tree containing tagged PDF elements.
     */
    final boolean hasMetadata()
    {
        return this.options.hasMetadata();
    }
    
    /**
     * Gets title.
     * @return Returns title.
     */
    final String getTitle()
    {
            return this.writer.getTitle();
    }
    

    /**
     * Gets resources of the current page.
     * @return Returns resources of the current page.
     */
    final PageResources getPageResourcesHolder()
    {
        // One PageResources instance, created with the context, is shared for its whole life.
        return this.pageResources;
    }
    
    /**
     * Gets value containing height of the first page.
     * @return Returns value containing height of the first page.
     */
    final float getPageHeight()
    {
        // Stays -Float.MAX_VALUE until the first beginPage sets it.
        return this.pageHeight;
    }
    
    final void setPageHeight(float height)
    {
    	this.pageHeight = height;
    }
    
    /**
     * Xref table of compressed and uncompressed objects.
     */
    public final XrefTable getXrefTable()
    {
        // This is the same table that PdfOutput records into and that finish reads for the xref
        // section.
        return this.xrefTable;
    }
    
    /**
     * Writer of the PDF file.
     */
    private PdfWriter2 writer;
    
    /**
     * Writer's cache.
     */
    private GraphicsStateWriter cache;
    
    /**
     * PDF generator options.
     */
    private PdfOptionsBuilder options;
    
    /**
     * Counter to use for the new reference ID.
     */
    private int counter;
    
    /**
     * Field names already in use.
     */
    private HashMap<String, Object> fieldNames;
    
    /**
     * Resources of the current page.
     */
    private PageResources pageResources = new PageResources();
    
    /**
     * Height of the first page; -Float.MAX_VALUE until set.
     */
    private float pageHeight = -Float.MAX_VALUE;
    
    /**
     * Xref table of compressed and uncompressed objects.
     */
    private XrefTable xrefTable = new XrefTable();
}
