/*
 * Collects the settings for building a document outline: how many heading levels and expanded
 * levels to use, a default bookmark level, per-bookmark level mappings, and flags for missing
 * levels and for headings in tables. The three level setters reject values outside 0 to 9 with
 * IllegalArgumentException, which keeps the stored values in range. toNative copies these settings
 * into a new OutlineSettings object.
 */
package tika.words;

import java.util.Map;
import tika.words.internal.OutlineLevelMap;
import tika.words.internal.OutlineSettings;

/**  Describes how headings, bookmarks and missing levels are mapped to
outline levels of the document outline.
Level values must be between 0 and 9.
*/
public class OutlineOptions 
{ 
	private boolean createMissingLevels; 
	private boolean createOutlinesForTables;
	
	private int headingsLevels;
	private int expandedLevels;
	private int defaultBookmarksLevel;
	/**
	 * Created eagerly and returned by reference, so callers fill it in place rather than replacing
	 * it.
	 */
	private BookmarksOutlineLevelCollection bookmarksOutlineLevels = new BookmarksOutlineLevelCollection(); 

	/**  If true, outline levels are created for levels that are missing.*/ 
	public boolean getCreateMissingOutlineLevels() 
	{ 
		return createMissingLevels; 
	} 
	public void setCreateMissingOutlineLevels(boolean value) 
	{ 
		createMissingLevels = value; 
	}
	
	/**  Specifies how many outline levels are assigned to headings. Value is between 0 and 9.*/ 
	public int getHeadingsOutlineLevels() 
	{ 
		return headingsLevels; 
	} 
	public void setHeadingsOutlineLevels(int value) 
	{ 
		// The bounds are inclusive: 0 and 9 are accepted, while -1 and 10 throw and the old value
		// is kept.
		if (value < 0 || value > 9) throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value"); 
		headingsLevels = value; 
	}
	
	/**  Specifies how many outline levels are expanded. Value is between 0 and 9.*/ 
	public int getExpandedOutlineLevels() 
	{ 
		return expandedLevels;
	} 
	public void setExpandedOutlineLevels(int value) 
	{ 
		if (value < 0 || value > 9) throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value"); 
		expandedLevels = value; 
	}
	/**  Specifies the default outline level for bookmarks. Value is between 0 and 9.*/ 
	public int getDefaultBookmarksOutlineLevel() 
	{ 
		return defaultBookmarksLevel; 
	} 
	public void setDefaultBookmarksOutlineLevel(int value) 
	{ 
		if (value < 0 || value > 9) throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value"); 
		defaultBookmarksLevel = value; 
	}
	
	/**  Collection of values that map bookmark names to outline levels.*/ 
	public BookmarksOutlineLevelCollection getBookmarksOutlineLevels() 
	{ 
		return bookmarksOutlineLevels; 
	}
	
	/**
	Specifies whether outlines are created for headings in tables.
	*/
	public boolean getCreateOutlinesForHeadingsInTables()
	{
		return createOutlinesForTables;
	}
	public void setCreateOutlinesForHeadingsInTables( boolean value )
	{
		createOutlinesForTables = value;
	}

	/**
	 * Builds a new OutlineSettings on every call, so later changes to these options do not alter a
	 * result already returned.
	 */
	final OutlineSettings toNative()
	{
		OutlineSettings nativeObject;
		(nativeObject = new OutlineSettings()).setHeadingsOutlineLevels(headingsLevels);
		nativeObject.setExpandedOutlineLevels(expandedLevels);
		nativeObject.setDefaultBookmarksOutlineLevel(defaultBookmarksLevel);
		nativeObject.setCreateMissingOutlineLevels(createMissingLevels);

		// Each bookmark entry is copied into the level mappings, which are cast to
		// OutlineLevelMap, in the order the collection iterates.
		for( Map.Entry entry : bookmarksOutlineLevels )
			((OutlineLevelMap) nativeObject.getLevelMappings()).put(entry.getKey(), entry.getValue());
		
		return nativeObject;
	}
}
