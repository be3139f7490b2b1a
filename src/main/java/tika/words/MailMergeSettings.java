package tika.words;

import tika.words.internal.CollectionUtil;

/**
Contains mail merge settings that are stored in the document.
You can use property setters to quickly set up a Document for mail merge.
*/
public class MailMergeSettings implements Cloneable
{
	/**
	 * Not empty only when both a main document type and a data type are set. If either still holds
	 * its cleared value, the settings count as empty.
	 */
	final boolean isEmpty()
	{
		if (getMainDocumentType() != MailMergeMainDocumentType.NOT_A_MERGE_DOCUMENT && getDataType() != MailMergeDataType.NONE)
		{
			return false;
		}

		return true;
	}

	/**
	 * Resets exactly the two values isEmpty checks, so isEmpty returns true afterwards; every
	 * other setting keeps its value.
	 */
	public void clear()
	{
		setMainDocumentType(MailMergeMainDocumentType.NOT_A_MERGE_DOCUMENT);
		setDataType(MailMergeDataType.NONE);
	}

	public MailMergeSettings deepClone()
	{
		// The shallow copy shares every field. Odso is replaced by its own deep copy so that
		// changes through one object's Odso do not reach the other. Strings are immutable and need
		// no copy.
		MailMergeSettings clone = (MailMergeSettings)memberwiseClone();
		clone.mOdso = mOdso.deepClone();
		return clone;
	}

	/**
	Specifies the active record in the mail merge data source.
	*/
	public int getActiveRecord()
	{
		return mActiveRecord;
	}
	/**
	Specifies the active record in the mail merge data source.
	*/
	public void setActiveRecord(int value)
	{
		mActiveRecord = value;
	}

	/**
	Indicates the merge field name that contains the recipient.
	*/
	public String getAddressFieldName()
	{
		return mAddressFieldName;
	}
	/**
	Indicates the merge field name that contains the recipient.
	*/
	public void setAddressFieldName(String value)
	{
		// The string setters reject null. Together with the "" defaults, this means the string
		// getters never return null.
		CollectionUtil.checkNotNull(value, "value");
		mAddressFieldName = value;
	}

	/**
	Specifies the check-errors setting of the mail merge.
	*/
	public int getCheckErrors()
	{
		return mCheckErrors;
	}
	/**
	Specifies the check-errors setting of the mail merge.
	*/
	public void setCheckErrors(int value)
	{
		mCheckErrors = value;
	}

	/**
	Specifies the connection string of the mail merge data source.
	*/
	public String getConnectString()
	{
		return mConnectString;
	}
	/**
	Specifies the connection string of the mail merge data source.
	*/
	public void setConnectString(String value)
	{
		CollectionUtil.checkNotNull(value, "value");
		mConnectString = value;
	}

	/**
	Specifies the mail merge data source.
	*/
	public String getDataSource()
	{
		return mDataSource;
	}
	/**
	Specifies the mail merge data source.
	*/
	public void setDataSource(String value)
	{
		CollectionUtil.checkNotNull(value, "value");
		mDataSource = value;
	}

	/**
	Specifies the mail merge data source type.

	@see MailMergeDataType 
	*/
	public int getDataType()
	{
		return mDataType;
	}
	/**
	Specifies the mail merge data source type.

	@see MailMergeDataType 
	*/
	public void setDataType(int value)
	{
		// Any int is stored unchecked, including values not defined in MailMergeDataType.
		mDataType = value;
	}

	/**
	Specifies the mail merge destination.

	@see MailMergeDestination 
	*/
	public int getDestination()
	{
		return mDestination;
	}
	/**
	Specifies the mail merge destination.

	@see MailMergeDestination 
	*/
	public void setDestination(int value)
	{
		mDestination = value;
	}

	/**
	Specifies whether a space or line should be removed for merge fields with no data when
	performing mail merge.

	If {@code true}, spaces and lines will not be removed.
	If {@code false}, spaces and lines will be removed.
	*/
	public boolean getDoNotSupressBlankLines()
	{
		return mDoNotSupressBlankLines;
	}
	/**
	Specifies whether a space or line should be removed for merge fields with no data when
	performing mail merge.

	If {@code true}, spaces and lines will not be removed.
	If {@code false}, spaces and lines will be removed.
	*/
	public void setDoNotSupressBlankLines(boolean value)
	{
		mDoNotSupressBlankLines = value;
	}

	/**
	Specifies the path to the mail merge header source.
	*/
	public String getHeaderSource()
	{
		return mHeaderSource;
	}
	/**
	Specifies the path to the mail merge header source.
	*/
	public void setHeaderSource(String value)
	{
		CollectionUtil.checkNotNull(value, "value");
		mHeaderSource = value;
	}

	/**
	Indicates whether the mail merge data from the active document is linked to the query.

	If {@code true}, the field data from the active document is linked to the query.
	If {@code false}, the field data from the active document is not linked to the query.
	*/
	public boolean getLinkToQuery()
	{
		return mLinkToQuery;
	}
	/**
	Indicates whether the mail merge data from the active document is linked to the query.

	If {@code true}, the field data from the active document is linked to the query.
	If {@code false}, the field data from the active document is not linked to the query.
	*/
	public void setLinkToQuery(boolean value)
	{
		mLinkToQuery = value;
	}

	/**
	Indicates whether mail should be merged as an attachment.

	If {@code true}, mail merge is merged as an attachment.
	If {@code false}, mail merge is not merged as an attachment.
	*/
	public boolean getMailAsAttachment()
	{
		return mMailAsAttachment;
	}
	/**
	Indicates whether mail should be merged as an attachment.

	If {@code true}, mail merge is merged as an attachment.
	If {@code false}, mail merge is not merged as an attachment.
	*/
	public void setMailAsAttachment(boolean value)
	{
		mMailAsAttachment = value;
	}

	/**
	Indicates the subject for e-mail messages that are produced from merging data from the active document.
	*/
	public String getMailSubject()
	{
		return mMailSubject;
	}
	/**
	Indicates the subject for e-mail messages that are produced from merging data from the active document.
	*/
	public void setMailSubject(String value)
	{
		CollectionUtil.checkNotNull(value, "value");
		mMailSubject = value;
	}

	/**
	Specifies the mail merge main document type.

	@see MailMergeMainDocumentType 
	*/
	public int getMainDocumentType()
	{
		return mMainDocumentType;
	}
	/**
	Specifies the mail merge main document type.

	@see MailMergeMainDocumentType 
	*/
	public void setMainDocumentType(int value)
	{
		mMainDocumentType = value;
	}

	/**
	ODSO settings that are stored with the mail merge settings.

	see Odso
	*/
	public Odso getOdso()
	{
		return mOdso;
	}
	/**
	ODSO settings that are stored with the mail merge settings.

	see Odso
	*/
	public void setOdso(Odso value)
	{
		// Null is rejected and mOdso starts non-null, so deepClone can always call
		// mOdso.deepClone().
		CollectionUtil.checkNotNull(value, "value");
		mOdso = value;
	}

	/**
	Specifies the query that records are filtered by.
	*/
	public String getQuery()
	{
		return mQuery;
	}
	/**
	Specifies the query that records are filtered by.
	*/
	public void setQuery(String value)
	{
		CollectionUtil.checkNotNull(value, "value");
		mQuery = value;
	}

	/**
	Specifies whether to view the mail merge results.

	If {@code true}, temporarily replaces field codes with merge results.
	If {@code false}, the field codes are not merged.
	*/
	public boolean getViewMergedData()
	{
		return mViewMergedData;
	}
	/**
	Specifies whether to view the mail merge results.

	If {@code true}, temporarily replaces field codes with merge results.
	If {@code false}, the field codes are not merged.
	*/
	public void setViewMergedData(boolean value)
	{
		mViewMergedData = value;
	}

	/**
	 * These four are package-private, unlike the settings above, and are not reachable from
	 * outside tika.words.
	 */
	final int getRecordsPerPage()
	{
		return mRecordsPerPage;
	}
	final void setRecordsPerPage(int value)
	{
		mRecordsPerPage = value;
	}

	final int getMaxRetries()
	{
		return mMaxRetries;
	}
	final void setMaxRetries(int value)
	{
		mMaxRetries = value;
	}

	final int getPrefetchCount()
	{
		return mPrefetchCount;
	}
	final void setPrefetchCount(int value)
	{
		mPrefetchCount = value;
	}

	final int getBufferSize()
	{
		return mBufferSize;
	}
	final void setBufferSize(int value)
	{
		mBufferSize = value;
	}

	/**
	 * With these defaults isEmpty is true and the destination is a new document.
	 */
	private int mActiveRecord = 1;
	private String mAddressFieldName = "";
	private int mCheckErrors = 2;
	private String mConnectString = "";
	private String mDataSource = "";
	private int mDataType = MailMergeDataType.NONE;
	private int mDestination = MailMergeDestination.NEW_DOCUMENT;
	private boolean mDoNotSupressBlankLines = false;
	private String mHeaderSource = "";
	private boolean mLinkToQuery = false;
	private boolean mMailAsAttachment = false;
	private String mMailSubject = "";
	private int mMainDocumentType = MailMergeMainDocumentType.NOT_A_MERGE_DOCUMENT;
	private Odso mOdso = new Odso();
	private String mQuery = "";
	private boolean mViewMergedData = false;
	private int mRecordsPerPage = 24;
	private int mMaxRetries = 2;
	private int mPrefetchCount = 6;
	private int mBufferSize = 2;

	/**
	Creates a shallow copy of the object.
	*/
	protected Object memberwiseClone()
	{
		// clone() cannot fail here because the class implements Cloneable; the catch only turns
		// the checked exception into an unchecked one.
		try
		{
			// Object.clone copies fields without running a constructor, so initializers such as
			// new Odso() do not run again for the copy.
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
