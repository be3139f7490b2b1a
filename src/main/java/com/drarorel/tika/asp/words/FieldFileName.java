/*
 * Resolves the file name shown by the field. It tries the field options' file name, then the
 * original file name, then the saved one. It keeps the full path only when the "\p" switch is
 * present. createResult and the factory share resolveFileName, and the full-path property reads
 * and writes the same switch.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.PathUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

public class FieldFileName extends Field implements SwitchedField
{

	@Override
	final FieldCommand createResult()throws Exception
	{
		return new TextFieldCommand(this,resolveFileName(getStart().getMainDocument(),this.getFieldCodeInfo()));
	}

	private static String resolveFileName(Document doc, FieldValueSource source)throws Exception
	{
		String text = doc.getFieldOptions().getFileName();
		if (!StringUtil2.isNotEmpty(text))
		{
			text = doc.getOriginalFileName();
		}
		if (!StringUtil2.isNotEmpty(text))
		{
			text = doc.getSavedFileName();
		}
		// Without "\p", PathUtil.getFileName reduces a path to its last part. If all three sources
		// are empty, the last one's value is returned unchanged.
		if (StringUtil2.isNotEmpty(text) && !source.isKnown("\\p"))
		{
			text = PathUtil.getFileName(text);
		}
		return text;
	}

	public boolean getIncludeFullPath()throws Exception
	{
		return this.getFieldCodeInfo().isKnown("\\p");
	}

	public void setIncludeFullPath(boolean value)throws Exception
	{
		this.getFieldCodeInfo().setSwitchValue("\\p", value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public int getSwitchType(String switchName)
	{
		return switchTypeOf(switchName);
	}

	/**
	 * "\p" reports switch type 1; every other name reports 0.
	 */
	static int switchTypeOf(String switchName)
	{
		switch (switchTable.indexOf(switchName))
		{
		case 0:
			return 1;
		default:
			return 0;
		}
	}

	static ResultFactory factory = new FileNameFactory();

	static final class FileNameFactory implements ResultFactory
	{
		private FileNameFactory()
		{
		}

		@Override
		public final Value build(Document doc, FieldValueSource options) throws Exception
		{
			return new StringResult(FieldFileName.resolveFileName(doc, options));
		}
	}

	private static final KeywordTable switchTable = new KeywordTable(new String[]
	{
		"\\p"
	});
}
