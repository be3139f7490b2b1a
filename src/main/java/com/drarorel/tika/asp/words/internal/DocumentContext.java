/*
 * Shared state for one PDF being written: it hands out object ids, keeps form field names unique,
 * and holds the cross-reference table, annotation store and resource cache. Everything else is
 * forwarded to the owning DocumentWriter and its PdfSaver options. It is built inside
 * DocumentWriter.initialize before the element factory and catalog exist, so the delegating
 * getters work only once initialization has finished.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.HashMap;

public final class DocumentContext
{
	public DocumentContext(DocumentWriter document, PdfSaver options)
	{
		this.document = document;
		this.resourceCache = new GraphicsStateWriter();
		this.options = options;
		this.fieldNames = new HashMap<String, Object>();
	}
	
	/**
	 * Pre-increments, so the first id handed out is 1.
	 */
	final int nextId()
	{
		return ++this.idCounter;
	}

	/**
	 * An empty name becomes AcroFormField; the first use of a name is kept and recorded, and a
	 * repeat gets the id appended, e.g. Name twice with id 7 gives Name, then Name_7.
	 */
	final String uniqueFieldName(String name, int id)
	{
		if (!StringUtil2.isNotEmpty(name))
			name = "AcroFormField";

		if (this.fieldNames.containsKey(name))
		{
			name = MessageFormatter.format("{0}_{1}", name, id);
		}
		else
		{
			NodeUtils.put(fieldNames, name, null);
		}

		return name;
	}
	
	final void addWarning(int type, String text)
	{
		this.options.getLog().drawText(2, 5, text);
	}
	
	final public PdfSaver getOptions()
	{
		return this.options;
	}
	
	final PdfResourceManager getElementFactory()
	{
		return this.document.getElementFactory();
	}
	
	final PageTree getPages()
	{
		return this.document.getPages();
	}
	
	final DestinationRegistry getSignatureFields()
	{
		return this.document.getSignatureFields();
	}
	
	final CollectionCopier getPageTree()
	{
		return this.document.getPageTree();
	}
	
	final ArrayCopies getDocumentInfo()
	{
		return this.document.getDocumentInfo();
	}
	
	final AcroFormDictionary getAcroForm()
	{
		return this.document.getAcroForm();
	}
	
	final PdfStandardEncryption getEncryption()
	{
		return this.document.getEncryption();
	}
	
	final GraphicsStateWriter getResourceCache()
	{
		return this.resourceCache;
	}
	
	final PdfCompliance getCompliance()
	{
		return this.options.getCompliance();
	}
	
	final boolean isTagged()
	{
		return this.options.isTagged();
	}
	
	final String getTitle()
	{
		return this.document.getTitle();
	}
	
	final ObjectRegistry getAnnotationStore()
	{
		return this.annotationStore;
	}
	
	final float getPageHeight()
	{
		return this.pageHeight;
	}
	
	final void setPageHeight(float pageHeight)
	{
		this.pageHeight = pageHeight;
	}
	
	final public XRefTable getXref()
	{
		return this.xref;
	}

	private PdfSaver options;
	private int idCounter;
	/**
	 * Sentinel meaning no page height is recorded yet; DocumentWriter.startPage replaces it with
	 * the first page's height.
	 */
	private float pageHeight = -Float.MAX_VALUE;
	private DocumentWriter document;
	private ObjectRegistry annotationStore = new ObjectRegistry();
	private GraphicsStateWriter resourceCache;
	private HashMap<String, Object> fieldNames;
	private XRefTable xref = new XRefTable();
}
