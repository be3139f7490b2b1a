package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Cloneable is required by memberwiseClone: without it Object.clone throws
 * CloneNotSupportedException, which surfaces as IllegalStateException.
 */
final class MeasureContext implements Cloneable
{
	MeasureContext()
	{
	}
	
	/**
	 * Each new run takes the shared defaultOptions as parent and is appended to runs.
	 */
	final ShapeGroup buildRun()
	{
		ShapeGroup r;
		
		r = new ShapeGroup();
		r.getProperties().setHead(defaultOptions);
		
		NodeUtils.add(runs, r);
		
		return r;
	}
	
	/**
	 * The memberwise clone shares every field, so each mutable member is replaced and runs gets a
	 * fresh list of deep-copied runs.
	 */
	final MeasureContext copy()
	{
		MeasureContext result;
		
		result = (MeasureContext)memberwiseClone();
		
		if (overrideFormat != null)
			result.overrideFormat = overrideFormat.copy();
		
		result.defaultFormat = defaultFormat.copy();
	
		if (mBorders != null)
			result.mBorders = mBorders.copy();
		result.runs = new ArrayList<ShapeGroup>();
		
		for (ShapeGroup r : runs)
		{
			NodeUtils.add(result.runs, r.copy());
		}
		
		// With runs present, firstRun is left null so the copy's getFirstRun takes its own
		// runs.get(0) rather than an object copied apart from that list.
		result.firstRun = ((runs.size() == 0) && (firstRun != null)) ? firstRun.copy() : null;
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
	
	final BorderSet getBorders()
	{
		if (mBorders == null)
			mBorders = new BorderSet();
		return mBorders;
	}
	
	final FontKey getFont()
	{
		return this.getFirstParagraph().getProperties().getFontKey();
	}
	
	/**
	 * The result is cached on first call. A later buildRun does not change it, even if runs was
	 * empty when it was cached.
	 */
	final ShapeGroup getFirstParagraph()
	{
		if (firstRun == null)
		{
			if (runs.size() > 0)
				firstRun = runs.get(0);
			else
			{
				firstRun = new ShapeGroup();
				firstRun.getProperties().setHead(defaultOptions);
			}
		}
		
		return firstRun;
	}
	
	/**
	 * Only overrideFormat, runs and firstRun decide the result. A null firstRun counts as empty.
	 */
	final boolean isEmpty()
	{
		if ((overrideFormat != null) || (runs.size() > 0))
			return false;
		
		if (firstRun == null)
			return true;
		
		if (!firstRun.getProperties().isEmpty())
			return false;
	
		if (firstRun.getListFormat() != null)
		{
			if (!firstRun.getListFormat().getSectionProps().isEmpty())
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
	private BorderSet mBorders;
	private ArrayList<ShapeGroup> runs = new ArrayList<ShapeGroup>();
	private ShapeGroup firstRun; 
	
	private static ListNode defaultOptions;
	static
	{
		// The shared defaults are copied before item 1 is set, so the ParagraphDefaults instance
		// is not changed.
		NodeArrayList DEFAULTS  = ParagraphDefaults.getInstance().copy();
		DEFAULTS.setItem(1, 1);
		
		defaultOptions = new StyleHolder(DEFAULTS);
	}
}
