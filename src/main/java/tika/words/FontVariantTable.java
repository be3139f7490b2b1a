package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FontSubsetter;
import tika.words.internal.ParsedFont;
import tika.words.internal.StringUtil;

/**
 * Holds entries per format (0 or 1) and style (0 to 3). It lazily parses them into one font per
 * style, merging styles that share a font.
 */
final class FontVariantTable
{
	FontVariantTable()
	{
		variants = new FontDataEntry[2][];

		for (int format = 0; format < 2; format++)
		{
			variants[format] = new FontDataEntry[4];
		}
	}

	final FontVariantTable copy()
	{
		FontVariantTable copy = new FontVariantTable();

		for (int i = 0; i < variants.length; i++)
		{
			FontDataEntry[] entries = variants[i];
			// Only the arrays are copied; the FontDataEntry objects stay shared with the original.
			FontDataEntry[] newEntries = new FontDataEntry[entries.length];
			System.arraycopy(entries, 0, newEntries, 0, entries.length);
			copy.variants[i] = newEntries;
		}

		copy.invalidateCache();

		return copy;
	}

	final void mergeFrom(FontVariantTable source)
	{
		for (int format = 0; format < 2; format++)
		{
			FontDataEntry[] styles = source.variants[format];

			for (int index = 0; index < 4; index++)
			{
				FontDataEntry entry = styles[index];

				if (entry == null)
				{
					continue;
				}

				FontDataEntry existing = variants[format][index];

				// Prefer a full font over a subset.
				if (existing == null || (existing.isSubset() && !entry.isSubset()))
				{
					variants[format][index] = entry;
				}
			}
		}

		invalidateCache();
	}

	final FontDataEntry[] getVariants(int format)
	{
		return variants[format];
	}

	final FontDataEntry getEntry(int format, int style)
	{
		return variants[format][style];
	}

	final void setEntry(FontDataEntry entry)
	{
		// The entry's own format and index pick the slot; values outside 2 × 4 throw.
		variants[entry.getFormat()][entry.getIndex()] = entry;
		invalidateCache();
	}

	final ParsedFont getMergedFont(int style)
	{
		buildMergedFonts();

		return mergedFonts[style];
	}

	final ParsedFont getFirstFont()
	{
		buildMergedFonts();

		for (ParsedFont font : mergedFonts)
		{
			if (font != null)
			{
				return font;
			}
		}

		return null;
	}

	private void invalidateCache()
	{
		cacheValid = false;
		for (int i = 0; i < 4; i++)
			mergedFonts[i] = null;
	}

	private void buildMergedFonts()
	{
		if (cacheValid)
		{
			return;
		}

		// The cache is marked valid before parsing, so failed parses stay null until the next
		// change invalidates it.
		cacheValid = true;
		ParsedFont[] fonts = new ParsedFont[4];
		fonts[0] = parseFont(getFontBytes(0));
		fonts[1] = parseFont(getFontBytes(1));
		fonts[2] = parseFont(getFontBytes(2));
		fonts[3] = parseFont(getFontBytes(3));

		// Style 0 can absorb styles 1, 2 and 3, and styles 1 and 2 can each absorb 3. Slots
		// already filled by a merge are skipped.
		if (fonts[0] != null)
		{
			mergedFonts[0] = fonts[0];
			mergeAlike(fonts, 0, 1, 2, 3);
		}

		if (mergedFonts[1] == null && fonts[1] != null)
		{
			mergedFonts[1] = fonts[1];
			mergeAlike(fonts, 1, 3);
		}

		if (mergedFonts[2] == null && fonts[2] != null)
		{
			mergedFonts[2] = fonts[2];
			mergeAlike(fonts, 2, 3);
		}

		if (mergedFonts[3] == null && fonts[3] != null)
		{
			mergedFonts[3] = fonts[3];
		}

		for (ParsedFont font : mergedFonts)
		{
			if (font != null)
			{
				font.markCached(true);
			}
		}
	}

	private static boolean isSameFont(ParsedFont[] fonts, int leftIndex, int rightIndex)
	{
		ParsedFont left = fonts[leftIndex];
		ParsedFont right = fonts[rightIndex];

		if ((left == null) || (right == null))
		{
			return false;
		}

		// Fonts match only on an equal full name and an equal style.
		return (StringUtil.areEqual(left.getFullFontName(), right.getFullFontName())) && (left.getStyle() == right.getStyle());
	}

	private void mergeAlike(ParsedFont[] fonts, int baseIndex, int... indices)
	{
		ArrayList<Integer> group = new ArrayList<Integer>();
		group.add(baseIndex);

		for (int index : indices)
		{
			if (isSameFont(fonts, baseIndex, index))
			{
				group.add(index);
			}
		}

		if (group.size() <= 1)
		{
			return;
		}

		ArrayList<ParsedFont> list = new ArrayList<ParsedFont>();
		for (int index : group)
		{
			list.add(fonts[index]);
		}
		ParsedFont merged = FontSubsetter.mergeFonts(list);
		mergedFonts[baseIndex] = merged;

		for (int index : group)
		{
			mergedFonts[index] = merged;
		}
	}

	final byte[] getFontBytes(int style)
	{
		// Format 1 data is returned as is, and format 0 data is decompressed first. Format 1 wins
		// when both exist.
		FontDataEntry entry = getEntry(1, style);

		if ((entry != null) && (entry.getData() != null))
		{
			return entry.getData();
		}

		entry = getEntry(0, style);

		if ((entry != null) && (entry.getData() != null))
		{
			return CollectionUtil.decompress(entry.getData());
		}

		return null;
	}

	private static ParsedFont parseFont(byte[] data)
	{
		if (data == null)
		{
			return null;
		}

		// Any parse exception yields null, which leaves that style empty instead of failing.
		try
		{
			FontSubsetter subsetter = new FontSubsetter();
			return subsetter.loadFontFromBytes(data, null);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private ParsedFont[] mergedFonts = new ParsedFont[4];

	private FontDataEntry[][] variants;
	private boolean cacheValid;
}
