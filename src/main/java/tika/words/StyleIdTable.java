package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.ItemCollection;
import tika.words.internal.RegexPattern;
import tika.words.internal.StringUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringSet;

/**
 * Builds one unique identifier for every style in the collection, plus unique identifiers for the
 * names each style is based on.
 */
final class StyleIdTable
{
	/** Creates a table and registers all style identifiers to it. */
	StyleIdTable(StyleCollection styles)
	{
		int count = styles.getCount();
		styleIds = new FloatArrayMap<String>(count);
		basedOnIds = new FloatArrayMap<String[]>();
		usedIds = new StringSet();
		// Styles are registered in collection order, so the earlier style keeps the plain id and
		// later clashes get numeric suffixes.
		for (int i = 0; i < count; i++)
			addStyle(styles.get(i));
	}


	/** Assigns and registers a unique identifier. */
	private void addStyle(Style style)
	{
		String name;
		if (style.getBuiltIn())
		{
			String lcName = RtfCodeLookup.getBuiltInStyleName(style.getStyleIdentifier(), style.getName());
			name = RtfCodeLookup.toStyleIdName(lcName);
		}
		else
			name = style.getName();
		int id = style.getInternalId();
		// The style's own id is registered before its based-on names, so those names can never
		// take it. It is also their fallback prefix.
		String styleId = registerStyleId("a", name);
		styleIds.set(id, styleId);
		String basedOnString = style.getStyles().getDisplayName(style, false);
		if (StringUtil.isNotEmpty(basedOnString))
		{
			String[] basedOnIds = MessageFormatter.split(basedOnString, ',');
			int len = basedOnIds.length;
			// Entries are replaced in place by their registered ids, so the stored array holds ids
			// rather than the split display names.
			while (--len >= 0)
			{
				String id2 = basedOnIds[len];
				basedOnIds[len] = registerStyleId(styleId, id2);
			}
			this.basedOnIds.set(id, basedOnIds);
		}
	}


	/** Adjusts a string so it can be used as a style identifier, appends a unique number if required, registers the identifier and returns
	 * it. */
	private String registerStyleId(String prefix, String id)
	{
		// Every character except '-', ASCII letters and digits is dropped, so "Heading 1" becomes
		// "Heading1". A name that strips to nothing falls back to the prefix, which is then made
		// unique like any other id.
		String preValid = invalidIdPattern.replace(id, "");
		if (MessageFormatter.areEqual(preValid, ""))
			preValid = prefix;
		String uniqueId = makeUniqueId(preValid);
		usedIds.add(uniqueId);
		return uniqueId;
	}


	/** Appends a unique number to the specified string if not unique. Does not register the string. */
	private String makeUniqueId(String id)
	{
		CollectionUtil.checkNotNull(id, "styleId");
		String uniqueId = id;
		int numberToAdd = 0;
		// Suffixes start at 0 and are appended to the whole string. If "Heading1" is taken, the
		// next request yields "Heading10", then "Heading11".
		while (usedIds.contains(uniqueId))
		{
			uniqueId = id + numberToAdd;
			++numberToAdd;
		}
		return uniqueId;
	}


	/// <summary>Gets a style identifier for the specified style.</summary>
	final String getStyleId(int styleId)
	{
		return styleIds.get(styleId);
	}


	final String[] getBasedOnIds(int styleId)
	{
		return basedOnIds.get(styleId);
	}

	private FloatArrayMap<String> styleIds;
	private FloatArrayMap<String[]> basedOnIds;
	private ItemCollection<String> usedIds;
	private static RegexPattern invalidIdPattern = new RegexPattern("[^-a-zA-Z0-9]*", 0);
}
