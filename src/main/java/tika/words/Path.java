/*
 * Wraps a geometry string as NumberText and holds an optional style pair. copy makes a shallow
 * clone, so geometry stays shared, and then gives the clone its own copy of the style.
 */
package tika.words;

final class Path implements Cloneable
{
	Path(String geometry)
	{
		this.geometry = new NumberText(geometry);
	}
	
	public final Path copy()
	{
		Path clone = (Path)this.memberwiseClone();
		if (this.style != null) clone.style = this.style.copy();
		
		return clone;
	}
	
	final NumberText getGeometry() { return geometry; }
	
	final NumberPair getStyle() { return style; }
	
	final void setStyle(NumberPair value) { style = value; }
	
	private Object memberwiseClone()
	{
		try
		{
			return this.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// Path implements Cloneable, so this is not expected; wrapping keeps copy free of
			// checked exceptions.
			throw new IllegalStateException(e);
		}
	}
	
	private NumberText geometry;
	private NumberPair style;
}
