package tika.words.internal;

/**
 * Provides cross reference stream overload.
 */
final class XrefStream extends PdfObject
{

    /**
     * Initializes a new instance of the XrefStream class.
     * @param context Resources context.
     * @param xrefTable Xref table.
     * @param trailer Trailer.
     */
    public XrefStream(WriterContext context, XrefTable xrefTable, ShapeFormulas trailer)
    {
        super(context);
        
        // objectWriter holds the trailer passed in, not an ObjectWriter.
        this.xrefTable = xrefTable;
        this.objectWriter = trailer;
    }
    
    /**
     * Overrides base class implementation by writing contents of the cross reference stream.
     * @param writer Writer to use.
     * @throws Exception 
     */
    @Override
    protected final void writeContent(PdfWriter writer) throws Exception
    {
        // Build the entries.
        ByteBuffer2 data = this.buildEntries();
        
    	// The nested finally blocks close both buffers even if encoding or writing throws;
    	// outputBuffer closes before data.
    	try
    	{
            ByteBuffer2 outputBuffer = new ByteBuffer2();
            
    		try
    		{
        		// Choose filter.
        		StreamFilter filter = this.chooseFilter(data.getLength());
        		
        		// Encode data.
        		OutputSink encoder = filter != null ? filter.createFilter(outputBuffer) : outputBuffer;
    			// All raw entry bytes go through the encoder before outputBuffer's length is read
    			// for /Length.
    			encoder.write(data.getBytes(), 0, (int)data.getLength());
                
                // Write xref stream.
                writer.write("<<");
                writer.writeEntry("/Type", "/XRef");
                // The widths must match buildEntries: 1 byte type, 4 bytes offset, 2 bytes
                // generation, so 7 bytes per entry.
                writer.writeEntry("/W", "[1 4 2]");
                this.objectWriter.writeIndex(writer);
                
                if (filter != null)
                {
                    filter.writeFilter(writer);
                }
    			// /Length is the size after encoding, not the raw entry size.
    			writer.writeEntry("/Length", (int)outputBuffer.getLength());
                writer.write(">>");
                writer.writeLine("stream");
                writer.write(outputBuffer.getBytes(), 0, (int)outputBuffer.getLength());
                writer.write("\r\n");
                writer.write("endstream");
    		}
    		finally
    		{
        		outputBuffer.close();
    		}
    	}
    	finally
    	{
            data.close();
    	}
    }
    
    /**
     * Encodes xref table into stream.
     * @return Returns the data stream.
     * @throws Exception 
     */
    private ByteBuffer2 buildEntries() throws Exception
    {
        ByteBuffer2 data = new ByteBuffer2();
        
        BinaryWriter writer = new BinaryWriter(data);
        
        // Each entry: type (1 byte), offset (4 bytes), generation (2 bytes).
        for (int i = 0; i < this.xrefTable.getEntries().getCount(); i++)
        {
            XrefEntry entry = this.xrefTable.getEntries().get(i);
            writer.writeByte((byte)entry.getType());
            // The offset takes 4 bytes and the generation 2 bytes, so 65535 for object 0 fits. For
            // type 2 entries these slots hold the object stream number and the index.
            writer.writeInt(entry.getOffset());
            writer.writeUShort(entry.getGeneration());
        }
        
        return data;
    }
    
    /**
     * Chooses filters to use.
     * @param dataLength Length of source data.
     * @return Returns filter to use.
     */
    private StreamFilter chooseFilter(long dataLength)
    {
        // No compression for too short data.
        if (dataLength < 200)
        {
            // Under 200 bytes, which means fewer than 29 entries at 7 bytes each, the data stays
            // raw. For example, 28 entries give 196 bytes.
            return null;
        }
    	
        // Flate is used only when the text compression option is 3; any other value writes raw
        // bytes.
        if (this.getContext().getOptions().getTextCompression() == 3)
        {
        	return new FlateFilter();
        }
        
        // No compression.
        return null;
    }

    /**
     * Xref table.
     */
    private XrefTable xrefTable;
    
    /**
     * Trailer.
     */
    private ShapeFormulas objectWriter;
}
