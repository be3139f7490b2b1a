package com.drarorel.tika.asp.words.internal;

/**
 * An OLE property set: a format identifier, the code page its strings use and its properties.
 */
public final class PropertySet
{
	/** FMTID_SummaryInformation. */
	public static final ClassId SUMMARY_FORMAT_ID = new ClassId("F29F85E0-4FF9-1068-AB91-08002B27B3D9");

	/** FMTID_DocSummaryInformation. */
	public static final ClassId DOC_SUMMARY_FORMAT_ID = new ClassId("D5CDD502-2E9C-101B-9397-08002B2CF9AE");

	/** FMTID_UserDefinedProperties, the second set of the DocumentSummaryInformation stream. */
	public static final ClassId USER_DEFINED_FORMAT_ID = new ClassId("D5CDD505-2E9C-101B-9397-08002B2CF9AE");

	/** The title an unnamed document has; a reader replaces it with the first title of parts. */
	public static final String DEFAULT_TITLE = "";

	/** Creates an empty set whose strings are written in the given code page. */
	public PropertySet(ClassId formatId, int codePage)
	{
		this.formatId = formatId;
		this.codePage = codePage;
	}

	public final ClassId getFormatId()
	{
		return this.formatId;
	}

	/** The code page of the set's strings (property 1); 1200 is UTF-16LE. */
	public final int getCodePage()
	{
		return this.codePage;
	}

	final void setCodePage(int codePage)
	{
		this.codePage = codePage;
	}

	/**
	 * The properties of the set. The code page (property 1), the dictionary (property 0) and the
	 * locale and behaviour properties are kept apart and are not listed.
	 */
	public final PropertyList getProperties()
	{
		return this.properties;
	}

	private ClassId formatId;
	private int codePage;
	private PropertyList properties = new PropertyList();
}
