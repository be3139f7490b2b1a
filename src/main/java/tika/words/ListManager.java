/*
 * Declares attaching a MathObjectBase with or without a CountProvider, starting and ending a list,
 * getting and setting the counter, and access to a builder and reader.
 */
package tika.words;

interface ListManager
{
	public abstract void attach(MathObjectBase namespaceUri);
	public abstract void attach(MathObjectBase languageId, CountProvider scriptCode);
	public abstract void startList() throws Exception;
	public abstract CountProvider currentCounter();
	public abstract void endList() throws Exception;
	public abstract void setCounter(CountProvider value) throws Exception;
	public abstract BaseDocumentBuilder getBuilder();
	public abstract ElementReader2 getReader();
}
