/*
 * Collects the named resources one page uses, namely fonts, patterns, graphics states and images,
 * and writes them as the page's resource dictionary. Each create method gets the document-wide
 * object from PdfResourceManager and records it under its type name in one of four ordered maps,
 * so the page dictionary lists only what was requested through this instance.
 */
package com.drarorel.tika.asp.words.internal;

final class PageResources
{
	public PageResources(DocumentContext context)
	{
		this.context = context;
	}
	
	final public FontDescriptorSettings create(ScaledFont font) throws Exception
	{
		return createNamed(font, (String) null);
	}
	
	final public FontDescriptorSettings createNamed(ScaledFont font, String name) throws Exception
	{
		FontDescriptorSettings cq = this.context.getElementFactory().getFont(font, name);
		this.fonts.put(cq.getTypeName(), cq);
		return cq;
	}
	
	/**
	 * The manager may return no pattern; then nothing is recorded and null goes back to the
	 * caller.
	 */
	final public PatternEntry createPattern(FillFormat2 value, RectF bounds,
		RectF renderBounds) throws Exception
	{
		PatternEntry bk = this.context.getElementFactory().getPattern(value, bounds, renderBounds);
		
		if (bk != null)
			this.patterns.put(bk.getTypeName(), bk);
		
		return bk;
	}
	
	final public PdfTransparencyState createOffset(float offget1, float offset2)
	{
		PdfTransparencyState d = this.context.getElementFactory().getGraphicsState(offget1, offset2);
		this.extGStates.put(d.getTypeName(), d);
		return d;
	}
	
	final public ImageResource createImage(byte[] source, ImageCrop crop) throws Exception
	{
		ImageResource c = this.context.getElementFactory().getImage(source, crop);
		this.xObjects.put(c.getTypeName(), c);
		return c;
	}
	
	/**
	 * Sub-dictionaries with no entries are left out, so a page with one font writes only
	 * /Font<</name label>> between the outer brackets.
	 */
	final public void writeResources(PdfOutput ar) throws Exception
	{
		ar.write("<<");
		writeResourceMap(ar, "/Font", this.fonts);
		writeResourceMap(ar, "/Pattern", this.patterns);
		writeResourceMap(ar, "/ExtGState", this.extGStates);
		writeResourceMap(ar, "/XObject", this.xObjects);
		ar.write(">>");
	}
	
	/**
	 * Entries come out in the map's iteration order, each as a slash-prefixed type name paired
	 * with the object's label.
	 */
	private static void writeResourceMap(PdfOutput reader, String entryName,
		OrderedMap<NamedValueInfo> map) throws Exception
	{
		if (map.getCount() == 0)
			return;
		
		reader.write(entryName);
		reader.write("<<");
		
		for (NamedValueInfo info : map.values())
		{
			String typeName = MessageFormatter.format("/{0}", info.getTypeName());
			String label = info.getLabel();
			reader.writeEntry(typeName, label);
		}

		reader.write(">>");
	}
	
	/**
	 * True when at least one of the four maps holds an entry.
	 */
	final public boolean hasResources() 
	{
	    if (fonts.getCount() > 0 || patterns.getCount() > 0 
	        || extGStates.getCount() > 0 || xObjects.getCount() > 0)
	    	return true;
	    return false;
	}
	
	private DocumentContext context;
	private OrderedMap<NamedValueInfo> fonts = new OrderedMap<NamedValueInfo>();
	private OrderedMap<NamedValueInfo> patterns = new OrderedMap<NamedValueInfo>();
	private OrderedMap<NamedValueInfo> extGStates = new OrderedMap<NamedValueInfo>();
	private OrderedMap<NamedValueInfo> xObjects = new OrderedMap<NamedValueInfo>();
}
