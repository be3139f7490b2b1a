package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.OutputSink;
import tika.words.internal.TableDataLoader;
import tika.words.internal.ValueSupplier;

/** 
 Data source backed by an XML file or stream.
 */
public class XmlDataSource implements ICoreDataSource
{
    /** 
     Creates a XmlDataSource object.

     @param xmlPath Xml path.
     */
    public XmlDataSource(String xmlPath) throws Exception
    {
        // Both null and empty paths are rejected before anything is loaded.
        CollectionUtil.checkNotNullOrEmpty(xmlPath, "xmlPath");
		this.xmlCore = new TableDataLoader(xmlPath);
    }

    /**
     * Internal entry point for the public InputStream constructor, which wraps its stream first.
     */
    private XmlDataSource(OutputSink xmlStream) throws Exception		
    {
        CollectionUtil.checkNotNull(xmlStream, "xmlStream");
		this.xmlCore = new TableDataLoader(xmlStream);
    }

    /** 
     Creates a XmlDataSource object.

     @param xmlStream Xml stream.
     */
    public XmlDataSource(java.io.InputStream xmlStream) throws Exception		
    {
        this(OutputSink.fromStream(xmlStream));
    }

    /** 
     Creates a XmlDataSource object.

     @param xmlPath Xml path.
     @param xmlSchemaPath Xsd path.
     */
    public XmlDataSource(String xmlPath, String xmlSchemaPath) throws Exception		
    {
        CollectionUtil.checkNotNullOrEmpty(xmlPath, "xmlPath");
        // Both paths are checked before loading, so neither file is read if either argument is
        // invalid.
        CollectionUtil.checkNotNullOrEmpty(xmlSchemaPath, "xmlSchemaPath");
		this.xmlCore = new TableDataLoader(xmlPath, xmlSchemaPath);
    }

    private XmlDataSource(OutputSink xmlStream, OutputSink xmlSchemaStream) throws Exception		
    {
        CollectionUtil.checkNotNull(xmlStream, "xmlStream");
        CollectionUtil.checkNotNull(xmlSchemaStream, "xmlSchemaStream");
		this.xmlCore = new TableDataLoader(xmlStream, xmlSchemaStream);
    }

    /** 
     Creates a XmlDataSource object.

     @param xmlStream Xml stream.
     @param xmlSchemaStream Xsd stream.
     */
    public XmlDataSource(java.io.InputStream xmlStream, java.io.InputStream xmlSchemaStream) throws
        Exception
    {
        // Both streams are wrapped before either null check runs in the private constructor.
        this(OutputSink.fromStream(xmlStream), OutputSink.fromStream(xmlSchemaStream));
    }

    private TableDataLoader xmlCore;

    @Override
    @ReservedForInternalUse
    @Deprecated
    public ValueSupplier toCore()
    {
        // Returns the loader itself, not a copy.
        return xmlCore;
    }
}
