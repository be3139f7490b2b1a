package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
	The `MailMergeSettings` class allows you to specify settings that 
	control different aspects of mail merge.
*/
public class MailMergeSettings implements java.lang.Cloneable
{
	/** 
	 * @return Tests if the mail merge settings on a document contain empty values.
	 */
	final boolean isEmpty()
	{
		// True when either type is still at its default, not only when both are. The two defaults
		// differ: 0 for the main document type and -1 for the data type.
		return getMainDocumentType() == MailMergeMainDocumentType.DEFAULT ||
			getDataType() == MailMergeDataType.DEFAULT;
	};

	/**
	Clears the contents of the MailMergeSettings, and resets the main document type
	and the data type to their defaults.
	*/
	public void clear()
	{
		// Resets only these two values; the strings, flags and Odso keep their contents.
		// Afterwards isEmpty returns true.
		setMainDocumentType(MailMergeMainDocumentType.DEFAULT);
		setDataType(MailMergeDataType.DEFAULT);
	}

	/**
	Creates a duplicate copy of this instance of `MailMergeSettings`.
	
	@return Deep clone of this `MailMergeSettings` object.
	*/
	public MailMergeSettings deepClone()
	{
		// The memberwise clone shares every field. Only mOdso is replaced; the rest are primitives
		// or immutable Strings, so sharing them is harmless. mOdso is never null here, because it
		// is initialised and setOdso rejects null.
		MailMergeSettings clone = (MailMergeSettings)this.memberwiseClone();
		clone.mOdso = mOdso.deepClone();
		return clone;
	}
	
	/**
	 * @return Gets the active record setting. 
	 */
	public int getActiveRecord()
	{
		return mActiveRecord;
	}
	
	public void setActiveRecord(int value)
	{
		mActiveRecord = value;
	}

	/**
	 * @return Gets the name of a column containing the e-mail addresses. 
	 */
	public String getAddressFieldName()
	{
		return mAddressFieldName;
	}
	
	public void setAddressFieldName(String value)
	{
		// Every String setter rejects null, so with the "" defaults the String getters never
		// return null.
		NodeUtils.checkNotNull(value, "value");
		mAddressFieldName = value;
	}
	
	/**
	 * @return Gets a value specifying how Microsoft Word verifies merge items. 
	 */
	public int getCheckErrors()
	{
		return mCheckErrors;
	}
	
	public void setCheckErrors(int value)
	{
		mCheckErrors = value;
	}
	
	/**
	 * @return Gets a set of connection strings that establish an external connection to a data source.
	*/
	public String getConnectString()
	{
		return mConnectString;
	}
	
	public void setConnectString(String value)
	{
		NodeUtils.checkNotNull(value, "value");
		mConnectString = value;
	}
	
	/**
	 * @return Gets the name of the file that contains the mail merge data source.
	 */
	public String getDataSource()
	{
		return mDataSource;
	}
	
	public void setDataSource(String value)
	{
		NodeUtils.checkNotNull(value, "value");
		mDataSource = value;
	}
	
	/**
	 * @return Gets data type of the mail merge data source.
	 */
	public int getDataType()
	{
		return mDataType;
	}
	
	public void setDataType(int value)
	{
		mDataType = value;
	}
	
	/**
	 * @return Gets value specifying the destination for a mail merge. 
	 */
	public int getDestination()
	{
		return mDestination;
	}
	
	public void setDestination(int value)
	{
		mDestination = value;
	}
	
	/**
	 * @return Gets a Word-related content preservation setting. 
	 */
	public boolean getDoNotSupressBlankLines()
	{
		return mDoNotSupressBlankLines;
	}
	
	public void setDoNotSupressBlankLines(boolean value)
	{
		mDoNotSupressBlankLines = value;
	}
	
	public String getHeaderSource()
	{
		return mHeaderSource;
	}
	
	public void setHeaderSource(String value)
	{
		NodeUtils.checkNotNull(value, "value");
		mHeaderSource = value;
	}

	public boolean getLinkToQuery()
	{
		return mLinkToQuery;
	}
	
	public void setLinkToQuery(boolean value)
	{
		mLinkToQuery = value;
	}

	public boolean getMailAsAttachment()
	{
		return mMailAsAttachment;
	}
	
	public void setMailAsAttachment(boolean value)
	{
		mMailAsAttachment = value;
	}
	
	public String getMailSubject()
	{
		return mMailSubject;
	}
	
	public void setMailSubject(String value)
	{
		NodeUtils.checkNotNull(value, "value");
		mMailSubject = value;
	}
	
	/**
	 * @return Gets a value specifying the type of merge document. 
	 */
	public int getMainDocumentType()
	{
		return mMainDocumentType;
	}
	
	public void setMainDocumentType(int value)
	{
		mMainDocumentType = value;
	}
	
	public Odso getOdso()
	{
		return mOdso;
	}
	
	public void setOdso(Odso value)
	{
		// Null is rejected because deepClone calls mOdso.deepClone without a check.
		NodeUtils.checkNotNull(value, "value");
		mOdso = value;
	}
	
	public String getQuery()
	{
		return mQuery;
	}
	
	public void setQuery(String value)
	{
		NodeUtils.checkNotNull(value, "value");
		mQuery = value;
	}
	
	public boolean getViewMergedData()
	{
		return mViewMergedData;
	}
	
	public void setViewMergedData(boolean value)
	{
		mViewMergedData = value;
	}
	
	/**
	Creates a shallow memberwise clone of the object.
	
	@return Shallow clone of this object.
	*/
	protected Object memberwiseClone()
	{
		try 
		{
			// Relies on Object.clone, which works because this class implements Cloneable.
			return this.clone();
		} 
		catch (CloneNotSupportedException e) 
		{
			// Not reached: this class implements Cloneable.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The two 16-bit values the binary settings record stores with a data source of type 0;
	 * kept only to be written back.
	 */
	final int getDataWidth()
	{
		return mDataWidth;
	}

	final void setDataWidth(int value)
	{
		mDataWidth = value;
	}

	final int getDataHeight()
	{
		return mDataHeight;
	}

	final void setDataHeight(int value)
	{
		mDataHeight = value;
	}

	/**
	 * The same two values of the header source record.
	 */
	final int getHeaderWidth()
	{
		return mHeaderWidth;
	}

	final void setHeaderWidth(int value)
	{
		mHeaderWidth = value;
	}

	final int getHeaderHeight()
	{
		return mHeaderHeight;
	}

	final void setHeaderHeight(int value)
	{
		mHeaderHeight = value;
	}

	final int getRowHeight()
	{
		return mRowHeight;
	}

	final void setRowHeight(int rowHeight)
	{
		mRowHeight = rowHeight;
	}
	
	final int getColumnSpacing()
	{
		return mColumnSpacing;
	}
	
	final void setColumnSpacing(int columnSpacing)
	{
		mColumnSpacing = columnSpacing;
	}
	
	final int getMaxNestedLevel()
	{
		return mMaxNestedLevel;
	}
	
	final void setMaxNestedLevel(int maxNestedLevel)
	{
		mMaxNestedLevel = maxNestedLevel;
	}
	
	final int getMinRecordCount()
	{
		return mMinRecordCount;
	}
	
	final void setMinRecordCount(int minRecordCount)
	{
		mMinRecordCount = minRecordCount;
	}

	
	/**
	 * Starts at 1, not 0.
	 */
	private int mActiveRecord = 1;
	private String mAddressFieldName = "";
	private int mCheckErrors = 2;
	private String mConnectString = "";
	private String mDataSource = "";
	/**
	 * 0xffffffff is -1, equal to MailMergeDataType.NONE and DEFAULT. A new instance therefore
	 * reports isEmpty as true.
	 */
	private int mDataType = 0xffffffff; 	// MailMergeDataType.None;
	private int mDestination = 0x00;   		// MailMergeDestination.NewDocument;
	private boolean mDoNotSupressBlankLines = false;
	private String mHeaderSource = "";
	private boolean mLinkToQuery = false;
	private boolean mMailAsAttachment = false;
	private String mMailSubject = "";
	private int mMainDocumentType = 0x00;   	//MailMergeMainDocumentType.NotAMergeDocument;
	private Odso mOdso = new Odso();
	private String mQuery = "";
	private boolean mViewMergedData = false;
	
	private int mDataWidth;
	private int mDataHeight;
	private int mHeaderWidth;
	private int mHeaderHeight;

	private int mRowHeight = 24;

	private int mColumnSpacing = 2;

	private int mMaxNestedLevel = 6;

	private int mMinRecordCount = 2;
}
