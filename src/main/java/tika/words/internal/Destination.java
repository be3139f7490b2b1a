package tika.words.internal;

/**
 * PDF destination.
 */
final class Destination
{

    /**
     * Reference to the page object.
     */
    private String pageRef;
    
    /**
     * Fit type for the page.
     */
    private int fitType;
    
    /**
     * Zoom factor.
     */
    private float zoom;
    
    /**
     * Left origin on the page to be shown in window.
     */
    private float left;
    
    /**
     * Top origin on the page to be shown in window.
     */
    private float top;
    
    /**
     * Initializes a new instance of the Destination class with fit type 0.
     * @param pageRef Reference to a page.
     */
    private Destination(String pageRef, int valueArgument)
    {
        // valueArgument is ignored. The fit type is always 0, and left, top and zoom stay 0 until
        // create sets them.
        this.pageRef = pageRef;
        this.fitType = 0;
    }
    
    /**
     * Initializes a new instance of the Destination class.
     * @param pageRef Destination page.
     * @param fitType Fit type.
     * @param top Top margin.
     */
    Destination(String pageRef, int fitType, float top)
    {
        this.pageRef = pageRef;
        this.fitType = fitType;
        this.top = top;
    }
    
    /**
     * Writes destination.
     * @param writer Writer to use.
     * @throws Exception 
     */
    final void writeTo(PdfWriter writer) throws Exception
    {
        // Write visible page.
        this.writeHeader(writer);
        
        // Write FitType parameters.
        this.writeFitParams(writer);
    }
    
    /**
     * Writes header of destination.
     * @param writer Writer to use.
     * @throws Exception 
     */
    private void writeHeader(PdfWriter writer) throws Exception
    {
        // The opening "[" is not closed here; writeFitParams writes the closing "]".
        writer.writeFormatted("[{0} {1}", this.pageRef, CollectionUtil.toText(this.fitType));
    }
    
    /**
     * Writes values of the fit type.
     * @param writer Writer to use.
     * @throws Exception 
     */
    private void writeFitParams(PdfWriter writer) throws Exception
    {
        // Left and top are truncated to int, so 72.9 is written as 72. Zoom keeps its fraction
        // through formatFloat.
        String left = NumberParser.formatInt((int)this.left);
        String lineHeight = NumberParser.formatInt(0);
        String w = NumberParser.formatInt(0);
        String top = NumberParser.formatInt((int)this.top);
        String zoom = PdfWriter.formatFloat(this.zoom);
        
        // The fit type decides which numbers follow the header. Values 1 and 5 take none.
        switch (this.fitType)
        {
            case 0:
                // left top zoom.
                writer.writeFormatted(" {0} {1} {2}", left, top, zoom);
                break;
                
            case 2:
            case 6:
                // top.
                writer.writeFormatted(" {0}", top);
                break;
                
            case 3:
            case 7:
                // left.
                writer.writeFormatted(" {0}", left);
                break;
                
            // Writes left, two zeros, then top.
            case 4:
                // left, 0, 0, top.
                writer.writeFormatted(" {0} {1}", left, lineHeight);
                writer.writeFormatted(" {0} {1}", w, top);
                break;
                
            case 1:
            case 5:
                // No parameters.
                break;
                
            default:
                // Only values 0 to 7 are accepted; any other value throws.
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: FitType");
        }
        writer.write("]");
    }
    
    /**
     * Creates a destination without zoom from packed left and top values.
     * @param pageRef Destination page.
     * @param leftAndTop Left and top packed into one value.
     * @return Returns the created Destination;
     */
    static Destination createFromBits(String pageRef, long leftAndTop)
    {
    	// The low 32 bits are the float bits of left, and top comes from PackedPoint.unpackY. Zoom
    	// is 0.
    	return create(pageRef, Float.intBitsToFloat((int)leftAndTop), PackedPoint.unpackY(leftAndTop), 0.0F);
    }
    
    /**
     * Creates a destination.
     * @param pageRef Destination page.
     * @param left Left origin.
     * @param top Top margin.
     * @param zoom Zoom factor.
     * @return Returns the created Destination;
     */
    static Destination create(String pageRef, float left, float top, float zoom)
    {
        // A negative zoom is rejected; a zoom of 0 is allowed.
        if (zoom < 0)
        {
            throw new IllegalArgumentException("ZoomFactor");
        }
        // Destinations made here always use fit type 0, which writes left, top and zoom.
        Destination result = new Destination(pageRef, 0);
        result.left = left;
        result.top = top;
        result.zoom = zoom;
        return result;
    }
}
