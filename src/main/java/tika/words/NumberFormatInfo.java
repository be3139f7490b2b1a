/*
 * Mutable record of a number format's id, format code and name.
 */
package tika.words;

final class NumberFormatInfo implements Cloneable
{
	private int numFmtId;
	
	/**
	 * A shallow clone is enough, because the fields are an int and immutable strings, so the copy
	 * shares nothing mutable with this instance.
	 */
	final NumberFormatInfo copy()
	{
		return (NumberFormatInfo)this.memberwiseClone();
	}
	
	final int getNumFmtId()
	{
		return numFmtId; 
	}
	
	final void setNumFmtId(int value)
	{
		numFmtId = value; 
	}
	
	private String formatCode;
	
	final String getFormatCode()
	{
		return formatCode; 
	}
	
	final void setFormatCode(String value)
	{
		formatCode = value; 
	}
	
	private String name;
	
	final String getName()
	{
		return name; 
	}
	
	final void setName(String value)
	{
		name = value; 
	}
	private Object memberwiseClone() {
		try { return this.clone(); } catch (CloneNotSupportedException e) { throw new IllegalStateException(e); }
	}
}
