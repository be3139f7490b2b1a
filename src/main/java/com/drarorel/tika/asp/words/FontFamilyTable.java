/*
 * Keeps a 2 × 4 grid of FontEntry objects, indexed by format and style, plus a cache of parsed
 * fonts built from the grid on demand. addFont, mergeFrom and copy change the grid and clear the
 * cache. getFontSource and getDefaultFontSource rebuild the cache first: they read each style's
 * bytes through getFontData, parse them with FontSubsetter, and let a style share the font of a
 * lower style that matches it. Callers receive the cached FontFile objects themselves, so these
 * objects are shared between styles and marked synthesized.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.FontFile;
import com.drarorel.tika.asp.words.internal.FontSubsetter;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * The fonts embedded for one font: entries per format (0 compressed, 1 plain) and style (0 to 3).
 * It lazily reads them into one font per style, merging styles that share a font.
 */
final class FontFamilyTable
{
	FontFamilyTable()
	{
		// Two formats, each with four style slots, all empty at first.
		variants = new FontEntry[2][];

		for (int format = 0; format < 2; format++)
		{
			variants[format] = new FontEntry[4];
		}
	}

	final FontFamilyTable copy()
	{
		FontFamilyTable copy = new FontFamilyTable();

		for (int i = 0; i < variants.length; i++)
		{
			FontEntry[] entries = variants[i];
			// Only the arrays are copied; the FontEntry objects stay shared with the original.
			FontEntry[] newEntries = new FontEntry[entries.length];
			System.arraycopy(entries, 0, newEntries, 0, entries.length);
			copy.variants[i] = newEntries;
		}

		// The copy starts with an empty cache even though its entries match the source. It
		// therefore parses its own fonts instead of sharing the source's.
		copy.invalidateCache();

		return copy;
	}

	final void mergeFrom(FontFamilyTable source)
	{
		for (int format = 0; format < 2; format++)
		{
			FontEntry[] styles = source.variants[format];

			for (int index = 0; index < 4; index++)
			{
				// For example, if the existing entry is a subset and the incoming one is a full
				// font, the incoming one replaces it. A full font already in place is never
				// replaced, and an empty slot takes whatever comes.
				FontEntry entry = styles[index];

				if (entry == null)
				{
					continue;
				}

				FontEntry existing = variants[format][index];

				// Prefer a full font over a subset.
				if (existing == null || (existing.isFallback() && !entry.isFallback()))
				{
					variants[format][index] = entry;
				}
			}
		}

		invalidateCache();
	}

	/** The entries of one format, indexed by style. */
	final FontEntry[] getFonts(int format)
	{
		// This returns the array itself. Writing into it changes the table without clearing the
		// cache.
		return variants[format];
	}

	final FontEntry getFontAt(int format, int style)
	{
		return variants[format][style];
	}

	final void addFont(FontEntry entry)
	{
		// The entry's own format and index pick the slot; values outside 2 × 4 throw.
		variants[entry.getFormat()][entry.getIndex()] = entry;
		invalidateCache();
	}

	/** The font read for the style, shared with the styles it was merged with; null if none. */
	final FontFile getFontSource(int style)
	{
		buildMergedFonts();

		// style must be 0 to 3. Any other value throws ArrayIndexOutOfBoundsException.
		return mergedFonts[style];
	}

	/** The font of the first style that has one, or null. */
	final FontFile getDefaultFontSource()
	{
		buildMergedFonts();

		for (FontFile font : mergedFonts)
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
		// Each style is first parsed on its own. A style with no bytes, or bytes that fail to
		// parse, gives null.
		FontFile[] fonts = new FontFile[4];
		fonts[0] = parseFont(getFontData(0));
		fonts[1] = parseFont(getFontData(1));
		fonts[2] = parseFont(getFontData(2));
		fonts[3] = parseFont(getFontData(3));

		// Style 0 can absorb styles 1, 2 and 3, and styles 1 and 2 can each absorb 3. Slots
		// already filled by a merge are skipped.
		if (fonts[0] != null)
		{
			mergedFonts[0] = fonts[0];
			// For example, if styles 0 and 2 share a full name and style flags, both slots point
			// at one merged font, and style 2 is skipped below.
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

		// Style 3 has no higher style to absorb. It takes its own font only when no merge has
		// already filled its slot.
		if (mergedFonts[3] == null && fonts[3] != null)
		{
			mergedFonts[3] = fonts[3];
		}

		// Every font read from the embedded data gets the synthesized flag.
		for (FontFile font : mergedFonts)
		{
			if (font != null)
			{
				font.setSynthesized(true);
			}
		}
	}

	private static boolean isSameFont(FontFile[] fonts, int leftIndex, int rightIndex)
	{
		FontFile left = fonts[leftIndex];
		FontFile right = fonts[rightIndex];

		if ((left == null) || (right == null))
		{
			return false;
		}

		// Fonts match only on an equal full name and equal style flags.
		return (MessageFormatter.areEqual(left.getFullFontName(), right.getFullFontName())) && (left.getStyleFlags() == right.getStyleFlags());
	}

	private void mergeAlike(FontFile[] fonts, int baseIndex, int... indices)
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

		// A base with no matching style keeps the unmerged font that the caller already stored.
		if (group.size() <= 1)
		{
			return;
		}

		ArrayList<FontFile> list = new ArrayList<FontFile>();
		for (int index : group)
		{
			list.add(fonts[index]);
		}
		// The base index is part of the group, so the merged font also replaces the base's own
		// parsed font.
		FontFile merged = FontSubsetter.mergeFonts(list);
		mergedFonts[baseIndex] = merged;

		for (int index : group)
		{
			mergedFonts[index] = merged;
		}
	}

	/**
	 * The plain font bytes of the style: format 1 data as is, format 0 data decompressed first.
	 * Format 1 wins when both exist.
	 */
	final byte[] getFontData(int style)
	{
		FontEntry entry = getFontAt(1, style);

		if ((entry != null) && (entry.getData() != null))
		{
			return entry.getData();
		}

		entry = getFontAt(0, style);

		if ((entry != null) && (entry.getData() != null))
		{
			FontEntry plain = entry.decompress();
			// A format-0 entry whose bytes do not decompress gives null for the style, even though
			// bytes exist.
			return plain != null ? plain.getData() : null;
		}

		return null;
	}

	private static FontFile parseFont(byte[] data)
	{
		if (data == null)
		{
			return null;
		}

		// Any parse exception yields null, which leaves that style empty instead of failing.
		try
		{
			FontSubsetter subsetter = new FontSubsetter();
			return subsetter.readFont(data, null);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Parsed fonts per style. The array is valid only while cacheValid is true, and several slots
	 * may hold the same object.
	 */
	private FontFile[] mergedFonts = new FontFile[4];

	private FontEntry[][] variants;
	private boolean cacheValid;
}
