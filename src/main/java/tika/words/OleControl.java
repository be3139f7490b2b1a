/*
 * Represents an OLE control with an optional name. The storage-based constructor sets the name
 * only when the storage's object info marks it as a form control and a name record can be read;
 * otherwise the name is left null.
 */
package tika.words;

import tika.words.internal.ContentSource;

public class OleControl
{
	protected OleControl()
	{
	}

	protected OleControl(String name)
	{
		this.name = name;
	}

	OleControl(ContentSource storage) throws Exception
	{

		if (isFormControl(storage))
		{
			OcxNameRecord nameRec;
			if ((nameRec = OcxNameRecord.read(storage)) != null)
			{
				name = nameRec.getValue();
			}
		}
	}

	/** 
	Returns true if this OLE control is a Forms2 OLE control.
	*/
	public boolean isForms2OleControl()
	{
		return false;
	}

	/** 
	Returns true for controls supported by the library.
	*/
	boolean isSupported()
	{
		return false;
	}

	/**
	 * Yields true only when an ObjectInfoRecord can be read and bit 0x1000 of its flags is set; a
	 * missing record yields false.
	 */
	static boolean isFormControl(ContentSource storage) throws Exception
	{
		ObjectInfoRecord record;
		if ((record = ObjectInfoRecord.read(storage)) != null)
			if ((record.getFlags() & 0x1000) != 0) return true;

		return false;
	}

	/** 
	Returns name of the ActiveX control (can be empty).
	*/
	public String getName()
	{
		return name;
	}

	private String name;
}
