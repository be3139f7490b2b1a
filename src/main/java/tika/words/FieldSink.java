/*
 * Declares setting an index, matching a Field, and binding a FieldHost with an int type.
 */
package tika.words;

interface FieldSink
{
	public abstract void setIndex(int codepage) throws Exception;
	public abstract FieldMatch match(Field field, boolean matchAll) throws Exception;
	public abstract void bind(FieldHost p, int fieldType);
}
