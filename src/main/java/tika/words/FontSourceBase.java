package tika.words;

import java.util.ArrayList;

/** 
 Provides basic properties and behavior for font sources.
  
*/

abstract public class FontSourceBase implements tika.words.internal.FontSource
{
	/** 
	 Returns the type of the font source.
	 
	*/
	public abstract int getType();
	
	/** 
	 Priority of the font source.
	 
	*/
	private int priority;
	
	/** 
	 Initializes a new instance of <see cref="FontSourceBase">FontSourceBase</see> class with default properties.
	 
	*/
	protected FontSourceBase()
	{
            // The default priority is 0.
            this (0);
	}
	
	/** 
	 Initializes a new instance of <see cref="FontSourceBase">FontSourceBase</see> class with provided priority.
	 
	 <param name="priority">Default priority of font source.</param>
	 
	*/
	protected FontSourceBase(int priority)
	{
            this.priority = priority;
	}
	
	/** 
	 Returns the priority of the font source.
	 
	*/
	public int getPriority()
	{
            return priority;
	}
	
	/** 
	 Returns the fonts available from this source.
	 
	*/
	public ArrayList<PhysicalFontInfo> getAvailableFonts()
	{
            ArrayList<PhysicalFontInfo> result = new ArrayList<PhysicalFontInfo>();

            // This source is wrapped in a one-element array so only its own fonts are collected.
            // Each call builds a new list.
            for (tika.words.internal.FontInfo2 fontInfo : tika.words.internal.FontDataCollector.collectFontsArray(new tika.words.internal.FontSource[] { this }))
                    tika.words.internal.CollectionUtil.addItem(result, new PhysicalFontInfo(fontInfo.getFontFamilyName(), fontInfo.getFileName(), fontInfo.getVersion(), fontInfo.getSource().getFilePath()));
            
            return result;
	}

	@ReservedForInternalUse
	@Deprecated
        @Override
	public int getPriorityInternal()
	{
		// Returns the same value as getPriority.
		return priority;
	}

	/**
	 * The base class returns null here, so callers must handle a null result.
	 */
	@ReservedForInternalUse
	@Deprecated
        @Override
	public Iterable<tika.words.internal.FontData> getFontDataInternal()
	{
		return null;
	}
}
