package com.drarorel.tika.asp.words;

/** 
 Encapsulates field result update.
*/
final class FieldUpdater implements Finalizable
{
	private Field field;

	/** 
	Initializes an instance of field updater.
	*/
	FieldUpdater(Field field)
	{
		this.field = field;
	}

	/** 
	Prepares the field for update.
	*/
	@Override
	public final void finish() throws Exception
	{
		// The field is prepared only when the owner calls finish, not at construction.
		field.prepareUpdate();
	}
}
