package tika.words.internal;

/**
 * PDF standard resource manager.
 */
final class ResourceManager
{

    /**
     * Initializes a new instance of the 'ResourceManager' class.
     * @param context Resource context.
     */
    public ResourceManager(WriterContext context)
    {
        // Each manager keeps its own resource maps. The objects themselves are created by the
        // context's ObjectWriter.
        this.context = context;
    }
    
    /**
     * Creates a font with the specified setting.
     * @param font Unique key of the font setting.
     * @return Returns the created font.
     * @throws Exception 
     */
    public final SubsetFont createFont(SizedFont font) throws Exception
    {
        return this.createFont(font, null);
    }

    /**
     * Creates a font with the specified setting and name.
     * @param font Unique key of the font setting.
     * @param name Font alias name.
     * @return Returns the created font.
     * @throws Exception 
     */
    public final SubsetFont createFont(SizedFont font, String name) throws Exception
    {
        SubsetFont result = this.context.getObjectWriter().createFont(font, name);
        // Each resource is keyed by its primary name, which is the name written in the resource
        // dictionary.
        this.fonts.put(result.getPrimaryName(), result);
        return result;
    }
    
    /**
     * Creates a pattern.
     * @param brush Background color.
     * @param rect Unit rectangle.
     * @param bounds Rectangle boundary.
     * @return Returns the created pattern.
     * @throws Exception 
     */
    public final PdfPattern createPattern(FillStyle brush, Rect rect, Rect bounds) throws Exception
    {
        PdfPattern result = this.context.getObjectWriter().createPattern(brush, rect, bounds);
        // createPattern may return null. A null result is not registered and is returned as is, so
        // callers must check it.
        if (result != null)
        {
            this.patterns.put(result.getPrimaryName(), result);
        }
        return result;
    }

    /**
     * Creates a graphics state.
     * @param strokeOpacity Opacity for stroke operations.
     * @param fillOpacity Opacity for fill operations.
     * @return Returns the created graphics state.
     */
    public final TransparencyState createGraphicsState(float strokeOpacity, float fillOpacity)
    {
        TransparencyState result = this.context.getObjectWriter().createGraphicsState(strokeOpacity, fillOpacity);
        // Registered like fonts so writeResources lists it under /ExtGState.
        this.graphicsStates.put(result.getPrimaryName(), result);
        return result;
    }

    /**
     * Creates a image in the specified clip region.
     * @param source Pixmap to create image from.
     * @param clip Image clip region.
     * @return Returns the created image.
     * @throws Exception 
     */
    public final XObject createXObject(byte[] source, CropBox clip) throws Exception
    {
        XObject result = this.context.getObjectWriter().createXObject(source, clip);
        // Registered so writeResources lists the image under /XObject.
        this.xObjects.put(result.getPrimaryName(), result);
        return result;
    }

    /**
     * Writes resources for objects.
     * @param writer Writer to put resources.
     * @throws Exception 
     */
    public final void writeResources(PdfWriter writer) throws Exception
    {
        // Begin object.
        writer.write("<<");
        
        // Encode fonts.
        writeResourceSet(writer, "/Font", this.fonts);
        
        // Encode patterns.
        writeResourceSet(writer, "/Pattern", this.patterns);
        
        // Encode graphics states.
        writeResourceSet(writer, "/ExtGState", this.graphicsStates);
        
        // Encode images.
        writeResourceSet(writer, "/XObject", this.xObjects);
        
        // End object.
        writer.write(">>");
    }
    
    /**
     * Writes resource dictionaries.
     * @param writer Writer to put resources.
     * @param prefix Resource category name, for example "/Font", "/XObject", etc.
     * @param objects Ready resources.
     * @throws Exception 
     */
    private static void writeResourceSet(PdfWriter writer, String prefix, AttrMap<NameProvider> objects) throws Exception
    {
        // Check for empty collection.
        if (objects.getCount() == 0)
        {
            // Empty categories are left out, so a manager with no resources writes just "<<>>".
            return;
        }
        
        // Write prefix.
        writer.write(prefix);
        
        // Begin dictionary.
        writer.write("<<");
        
        // Write resource entries.
        for (NameProvider property : objects.values())
        {
            // The key is "/" plus the primary name; the value is the object's alias name.
            writer.writeEntry(MessageFormatter.format("/{0}", property.getPrimaryName()), property.getAliasName());
        }
        
        // End dictionary.
        writer.write(">>");
    }
    
    /**
     * Gets a value indicating whether the writer has any resources.
     * @return Returns True if the writer has any resources.
     */
    public final boolean hasResources()
    {
        // This is true exactly when writeResources writes more than "<<>>".
        return  this.fonts.getCount() > 0 || 
                this.patterns.getCount() > 0 || 
                 this.graphicsStates.getCount() > 0 || 
                 this.xObjects.getCount() > 0;
    }
    
    /**
     * Fonts by name.
     */
    private AttrMap<NameProvider> fonts = new AttrMap<NameProvider>();
    
    /**
     * Patterns by name.
     */
    private AttrMap<NameProvider> patterns = new AttrMap<NameProvider>();

    /**
     * Graphics states by name.
     */
    private AttrMap<NameProvider> graphicsStates = new AttrMap<NameProvider>();
    
    /**
     * XObjects by name.
     */
    private AttrMap<NameProvider> xObjects = new AttrMap<NameProvider>();
    
    /**
     * Resource context.
     */
    private WriterContext context;
}
