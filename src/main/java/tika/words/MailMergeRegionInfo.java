package tika.words;

import java.util.ArrayList;

public class MailMergeRegionInfo
{
	/**
	 * Leaves name, start field, end field and parent null, and level 0.
	 */
	MailMergeRegionInfo() {}

	/**
	 * The name is read once here and not updated afterwards; a null start field throws
	 * NullPointerException.
	 */
	MailMergeRegionInfo(FieldMergeField startField)
	{
		mStartField = startField;
		mName = startField.getFieldNameNoPrefix();
	}

	/**
	Gets the parent region.
	*/
	final MailMergeRegionInfo getParentRegion()
	{
		return mParentRegion;
	}

	/**
	Sets the parent region.
	*/
	final void setParentRegion(MailMergeRegionInfo value)
	{
		mParentRegion = value;
	}

	/**
	Contains all the regions located in the merge region.
	*/
	public ArrayList<MailMergeRegionInfo> getRegions()
	{
		// Returns the internal list itself, as getFields does, so callers that add or remove
		// entries change this region.
		return mRegions;
	}

	/**
	Contains all the fields located in the merge region.
	*/
	public ArrayList<Field> getFields()
	{
		return mFields;
	}

	/**
	Gets the name of the MailMergeRegionInfo.
	*/
	public String getName()
	{
		return mName;
	}

	/**
	Gets the MergeField that represents the start of the region.
	*/
	public FieldMergeField getStartField()
	{
		return mStartField;
	}

	/**
	Gets the MergeField that represents the end of the region.
	*/
	public FieldMergeField getEndField()
	{
		// Null until setEndField is called.
		return mEndField;
	}
	/**
	Sets the MergeField that represents the end of the region.
	*/
	final void setEndField(FieldMergeField value)
	{
		mEndField = value;
	}

	/**
	Gets the depth of the region.
	*/
	public int getLevel()
	{
		return mLevel;
	}
	/**
	Sets the depth of the region.
	*/
	final void setLevel(int value)
	{
		mLevel = value;
	}

	/**
	Parent region that this region is located in.
	*/
	private MailMergeRegionInfo mParentRegion;
	private ArrayList<MailMergeRegionInfo> mRegions = new ArrayList<MailMergeRegionInfo>();
	private ArrayList<Field> mFields = new ArrayList<Field>();
	private String mName;
	private FieldMergeField mStartField;
	private FieldMergeField mEndField;
	private int mLevel;
}
