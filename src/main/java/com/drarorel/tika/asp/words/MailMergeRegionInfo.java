package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
	Holds information about a mail merge region.
*/
public class MailMergeRegionInfo
{
	/**
	 * Leaves the name and the start field null.
	 */
	MailMergeRegionInfo()
	{

	}
	
	/**
	 * The name comes from the start field, so a null startField throws NullPointerException. The
	 * end field, parent and level are set afterwards through the package-private setters.
	 */
	MailMergeRegionInfo(FieldMergeField startField)
	{
		mStartField = startField;
		mName = startField.getFieldNameNoPrefix();
	}
	
	final MailMergeRegionInfo getParent()
	{
		return mParent;
	}
	
	final void setParent(MailMergeRegionInfo value)
	{
		mParent = value;
	}
	
	private MailMergeRegionInfo mParent;
	
	/** 
	 * @return Returns a list of all the regions in the mail merge region.
	 */
	public ArrayList<MailMergeRegionInfo> getRegions()
	{	
		// Returns the live list, not a copy, so changes made by a caller alter this region.
		return mRegions;
	}

	/**
	 * @return Returns a list of all the fields in the mail merge region.
	 */
	public ArrayList<Field> getFields()
	{
		return mFields;
	}
	
	public String getName()
	{
		return mName;
	}
	
	public FieldMergeField getStartField()
	{
		return mStartField;
	}
	
	public FieldMergeField getEndField()
	{
		return mEndField;
	}
	
	final void setEndField(FieldMergeField value)
	{
		mEndField = value;
	}
	
	/** 
	 * @return Gets the nesting level of the mail merge region.
	 */
	public int getLevel()
	{
		return mLevel;
	}
	
	final void setLevel(int value)
	{
		mLevel = value;
	}

	
	/**
	 * Both lists are created eagerly, so getRegions and getFields never return null.
	 */
	private ArrayList<MailMergeRegionInfo> mRegions = new ArrayList<MailMergeRegionInfo>();

	private ArrayList<Field> mFields = new ArrayList<Field>();

	private String mName;

	private FieldMergeField mStartField;

	private FieldMergeField mEndField;

	private int mLevel;
}
