package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FileInfo;
import com.drarorel.tika.asp.words.internal.KeywordTable;

/** 
<para>Represents a FILESIZE field.</para>

<para>A FILESIZE field displays file size of a document.</para>

<para>The following is the syntax for this field:</para>

<para>{ FILESIZE [\k | \m] }</para>

<para>Switches and arguments are represented as properties.</para>

*/
public class FieldFileSize extends Field implements SwitchedField
{
	/** 
	 Creates the result of the field.
	 
	 @return The result of the field
	 
	*/
	@Override
	final FieldCommand createResult() throws Exception
	{
		IntegerValue value = computeFileSize(getStart().getMainDocument(), getFieldCodeInfo());

		return new TextFieldCommand(this, value);
	}

	/**
	 * Returns 0 when the document has no original file name or its length cannot be read. Units
	 * are decimal, so 1,234,567 bytes shows as 1 with \m and about 1235 with \k.
	 */
	private static IntegerValue computeFileSize(Document doc, FieldValueSource context) 
	{
		String fileName = doc.getOriginalFileName();

		int size = 0;
		if (fileName != null) 
		{
			try
			{
				FileInfo file = new FileInfo(fileName);
				size = (int)file.getLength();
				// \m is tested first, so when both switches are present the size is shown in
				// megabytes.
				if (context.isKnown("\\m"))
					size = DoubleUtil.roundToInt(size / 1000000.0d);
				else if (context.isKnown("\\k"))
					size = DoubleUtil.roundToInt(size / 1000.0d);

			} catch (Exception e)
			{
				// The size is left as it is when the file cannot be read.
			}
		}

			return new IntegerValue(size);
	}

	/** 
	 Gets the value indicating whether filesize is to be displayed in kilobytes.
	 
	*/
	public boolean isInKilobytes() throws Exception
	{
		return getFieldCodeInfo().isKnown("\\k");
	}
	/** 
	 Sets the value indicating whether filesize is to be displayed in kilobytes.
	 
	*/
	public void isInKilobytes(boolean value) throws Exception
	{
		getFieldCodeInfo().setSwitchValue("\\k", value);
	}

	/** 
	 Gets the value indicating whether filesize is to be displayed in megabytes.
	 
	*/
	public boolean isInMegabytes() throws Exception
	{
		return getFieldCodeInfo().isKnown("\\m");
	}
	/** 
	 Sets the value indicating whether filesize is to be displayed in megabytes.
	 
	*/
	public void isInMegabytes(boolean value) throws Exception
	{
		getFieldCodeInfo().setSwitchValue("\\m", value);
	}

	/** 
	 Gets type of field's switch argument: whether it may be followed by argument or does not take arguments.

	 @return Integer flag indicating switch's type.
	 
	*/
	@Override
	@ReservedForInternalUse
	@Deprecated
	public int getSwitchType(String switchName)
	{
		return resolveSwitchType(switchName);
	}

	static int resolveSwitchType(String textSwitch)
	{
		// Both known switches map to type 1; any other name, including an unknown one, maps to 0.
		switch (switches.indexOf(textSwitch))
		{
			case 1 : case 0 : 
				return 1;
			default : 
				return 0;
		}
	}

	/**
	 * Computes the size from a document and resolver alone, so no field instance is needed.
	 */
	static final class FileSizeFactory implements ResultFactory
	{
		@Override
		public final Value build(Document doc, FieldValueSource context)
		{
			return computeFileSize(doc, context);
		}
	}

	/**
	 * The index order is relied on by resolveSwitchType: 0 is \k and 1 is \m.
	 */
	private static final KeywordTable switches = new KeywordTable("\\k", "\\m");
	static ResultFactory factory = new FileSizeFactory();
}
