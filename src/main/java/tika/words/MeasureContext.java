/*
 * Holds the paragraph-level formatting used while measuring: a default or override format table,
 * lazily created borders, a list of runs, and a first run. Every run made here, by buildRun or
 * getFirstRun, takes the class-wide defaultOptions as its property parent, so all instances share
 * one defaults object. getFirstRun resolves to the first listed run, or to a new standalone run
 * when the list is empty, and caches it.
 */
package tika.words;

import java.util.ArrayList;

import tika.words.internal.CollectionUtil;

final class MeasureContext implements Cloneable
{
	MeasureContext()
	{
	}
	
	final ParagraphStyle buildRun()
	{
		ParagraphStyle r;
		
		r = new ParagraphStyle();
		r.getProperties().setParent(defaultOptions);
		
		CollectionUtil.add(runs, r);
		
		return r;
	}
	
	final MeasureContext copy()
	{
		MeasureContext result;
		
		result = (MeasureContext)memberwiseClone();
		
		if (overrideFormat != null)
			result.overrideFormat = overrideFormat.copy();
		
		result.defaultFormat = defaultFormat.copy();
	
		if (borders != null)
			result.borders = borders.copy();
		result.runs = new ArrayList<ParagraphStyle>();
		
		for (ParagraphStyle r : runs)
		{
			CollectionUtil.add(result.runs, r.deepCopy());
		}
		
		// When runs exist, firstRun is left null so that getFirstRun on the copy resolves to the
		// copy's own first run rather than to the original's.
		result.firstRun = ((runs.size() == 0) && (firstRun != null)) ? firstRun.deepCopy() : null;
		return result;
	}
	
	final VheaTable getFormat()
	{
		if (overrideFormat == null)
			return defaultFormat;
		else
			return overrideFormat;
	}
	
	final void setOverrideFormat(VheaTable value)
	{
  		overrideFormat = value;
	}
	
	final Borders getBorders()
	{
		if (borders == null)
			borders = new Borders();
		return borders;
	}
	
	final FontKey getFont()
	{
		return this.getFirstRun().getProperties().getFontKey();
	}
	
	final ParagraphStyle getFirstRun()
	{
		// Once resolved, firstRun is cached, and runs added later by buildRun do not change it.
		if (firstRun == null)
		{
			if (runs.size() > 0)
				firstRun = runs.get(0);
			else
			{
				firstRun = new ParagraphStyle();
				firstRun.getProperties().setParent(defaultOptions);
			}
		}
		
		return firstRun;
	}
	
	final boolean isEmpty()
	{
		if ((overrideFormat != null) || (runs.size() > 0))
			return false;
		
		if (firstRun == null)
			return true;
		
		if (!firstRun.getProperties().isEmpty())
			return false;
	
		if (firstRun.getNumbering() != null)
		{
			if (!firstRun.getNumbering().getPropertySet().isEmpty())
				return false;
		}
		
		if (!firstRun.getLayout().isEmpty())
			return false;
			
		return true;
	}
	
	private Object memberwiseClone()
	{
		try
		{
			return this.clone();
		}
		catch (CloneNotSupportedException cnse)
		{
			throw new IllegalStateException(cnse);
		}
	}
	
	private VheaTable defaultFormat = new VheaTable();
	private VheaTable overrideFormat;
	private Borders borders;
	private ArrayList<ParagraphStyle> runs = new ArrayList<ParagraphStyle>();
	private ParagraphStyle firstRun; 
	
	private static ChildHolder defaultOptions;
	static
	{
		ItemList2 defaults  = ParagraphDefaults.getInstance().copy();
		defaults.setItem(1, 1);
		
		defaultOptions = new StyleHolder(defaults);
	}
}
