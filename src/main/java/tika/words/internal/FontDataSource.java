/*
 * Lists the files under a directory, optionally recursively, sorted by FontNameComparator and
 * wrapped as FontFile entries; a directory that StringUtil.isNotEmpty rejects, or any exception
 * while listing, gives an empty list. getFontDataInternal passes a null directory.
 */
package tika.words.internal;

import java.util.ArrayList;
import java.util.Collections;

public final class FontDataSource extends FontSourceBase
{
	@Override
	public final Iterable<FontData> getFontDataInternal() 
	{	
		return (listFonts(null, false));
	}
	
	public static Iterable<FontData> listFonts(String fallbackDirectory, boolean recursive)
	{
		try 
		{
			if (!StringUtil.isNotEmpty(fallbackDirectory))
			{
				return new ArrayList<FontData>();
			}
			
			ArrayList<String> files = CollectionUtil.listFiles(fallbackDirectory, recursive);
			
			Collections.sort(files, FontNameComparator.INSTANCE);
			
			ArrayList<FontData> res = new ArrayList<FontData>();
			
			for (String file : files)
			{
				CollectionUtil.addItem(res, new FontFile(file));
			}
			
			return res;
		}
		catch (Exception e)
		{
			return (new ArrayList<FontData>());
		}
	}
}
