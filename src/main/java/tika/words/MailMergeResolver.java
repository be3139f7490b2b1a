/*
 * Expands a merge field's format string, whose placeholders look like <<prefix_name_suffix>>, into
 * text. Each FIELD_PATTERN match becomes a MergeMarker of name, prefix and suffix. That marker
 * goes to the field's getPlaceholderValue along with this resolver as its NameMapper.
 * resolvePlaceholder turns a placeholder name into a value in several steps: first the field's
 * placeholders-to-fields map, then the document's ODSO field map data, and then the TableReader3
 * value source. getMergedText and getJoinedValues update the ODSO field map data before parsing;
 * getFieldNames does not.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MatchCollection;
import tika.words.internal.MessageFormatter;
import tika.words.internal.RegexMatcher;
import tika.words.internal.RegexPattern;
import tika.words.internal.StringUtil;
import gti.cn.tika.words.ref.Ref;

import java.util.ArrayList;

final class MailMergeResolver implements NameMapper
{
	MailMergeResolver(MergeFieldSource mergeField, TableReader3 valueSource)
	{
		this.mergeField = mergeField;
		this.valueSource = valueSource;
	}

	// Resolve each part of the merge format for this field
	final String getMergedText() throws Exception
	{
		refreshFieldMap();

		StringBuilder mergedText = new StringBuilder();

		// A null format is treated as empty, just as in parseMergeFormat, so match indexes refer
		// to this same string.
		String instructions = (mergeField.getMergeFormat() != null) ? mergeField.getMergeFormat() : "";
		MatchCollection matches = parseMergeFormat();
		// Literal text is copied one character at a time until the next match starts. Once
		// matches run out, the remaining text after the last placeholder is copied as well.
		for (int i = 0, lastEnd = 0; lastEnd < instructions.length();)
		{
			// Example: for "Dear <<_First_ >>!" the single match starts at 5. Characters 0 to 4
			// are copied one by one, the 12-character placeholder is rendered and lastEnd jumps to
			// 17, and then "!" is copied.
			RegexMatcher match = (i < matches.getCount()) ? matches.getMatch(i) : null;

			// If we are on plain text append one character, try to match next part
			if (match == null || lastEnd < match.getIndex()) 
			{
				mergedText.append(instructions.charAt(lastEnd));
				lastEnd += 1;
			} 
			else  
			{
				// Append the result of the placeholder and skip to test the next part
				CollectionUtil.append(mergedText, renderPlaceholder(match));
				// A match is rendered only when lastEnd equals its index, so adding its length
				// lands just past the closing ">>".
				lastEnd += match.getLength();
				i++;
			}
		}

		return mergedText.toString();
	}

	final String getJoinedValues() throws Exception
	{
		refreshFieldMap();

		ArrayList<String> values = new ArrayList<String>();

		MatchCollection matches = parseMergeFormat();
		for (RegexMatcher match : matches)
		{
			String value = renderPlaceholder(match);
			// Empty renderings are dropped, so values "A", "", "B" join as "A B" with no doubled
			// space.
			if (StringUtil.isNotEmpty(value)) 
			{
				CollectionUtil.addItem(values, MessageFormatter.normalize(value));
			}
		}

		// Join all of the detected values together with a single space
		StringBuilder joinedValues = new StringBuilder();
		for (int i = 0; i < values.size(); i++)
		{
			CollectionUtil.append(joinedValues, values.get(i));
			// The space goes only between items, never after the last one.
			if (i < values.size() - 1) CollectionUtil.append(joinedValues, " "); 
		}

		return joinedValues.toString();
	}

	final String[] getFieldNames() throws Exception
	{
		ArrayList<String> fieldNames = new ArrayList<String>();

		MatchCollection matches = parseMergeFormat();
		for (RegexMatcher match : matches)
		{
			// Group 2 is the word between the first and last underscore, that is, the placeholder
			// name.
			String fieldName = match.getGroups().getGroup(2).getValue();
			String mappedFieldName = mergeField.getPlaceholdersToFieldsMap().get(fieldName);
			// Placeholders with no mapping, or an empty one, are skipped, so the array can be
			// shorter than the number of matches.
			if (!MessageFormatter.isNullOrEmpty(mappedFieldName)) 
				CollectionUtil.addItem(fieldNames, mapFieldName(mappedFieldName));
		}

		String[] retval = new String[fieldNames.size()];
		CollectionUtil.copyTo(fieldNames, retval, 0);

		return retval;
	}

	private MatchCollection parseMergeFormat() throws Exception
	{
		String mergeFormat = (mergeField.getMergeFormat() != null) ? mergeField.getMergeFormat() : "";
		return MailMergeResolver.FIELD_PATTERN.matchAll(mergeFormat);
	}

	private void refreshFieldMap()
	{
		Document doc = mergeField.iFormattableMergeField_FetchDocument();
		MailMergeSettings mailMergeSettings = doc.getMailMergeSettings();
		// Field map data is updated only when the mail merge settings are not empty.
		if (!mailMergeSettings.isEmpty()) mailMergeSettings.getOdso().getFieldMapDatas().update();
	}

	private String renderPlaceholder(RegexMatcher match) throws Exception
	{
		// The marker is built from groups in the order name (2), prefix (1), suffix (3).
		MergeMarker marker = new MergeMarker(match.getGroups().getGroup(2).getValue(), match.getGroups().getGroup(1).getValue(), match.getGroups().getGroup(3).getValue());
		return mergeField.getPlaceholderValue(this, marker);
	}

	private String mapFieldName(String fieldName)
	{
		// The first ODSO entry whose mapped name matches under StringUtil.equalsText supplies its
		// own name. With no match, the name passes through unchanged.
		for (OdsoFieldMapData fieldMap : mergeField.iFormattableMergeField_FetchDocument().getMailMergeSettings().getOdso().getFieldMapDatas())
			if (StringUtil.equalsText(fieldMap.getMappedName(), fieldName)) return fieldMap.getName();

		return fieldName;
	}

	@Override
	public final String resolvePlaceholder(String placeholderName) throws Exception
	{
		String mappedFieldName = mergeField.getPlaceholdersToFieldsMap().get(placeholderName);
		// A placeholder missing from the map resolves to empty text without touching the value
		// source.
		if (mappedFieldName == null) return ""; 

		mappedFieldName = mapFieldName(mappedFieldName);

		Ref<Object> valueRef = new Ref<Object>(null);
		// getValue fills the Ref and reports through its result whether the name was found. Only
		// then is the value's string form returned.
		boolean hasName = this.valueSource.getValue(mappedFieldName, valueRef);
		Object value = valueRef.get();

		if (hasName) return value.toString();
		else return "";
	}

	private MergeFieldSource mergeField;
	private TableReader3 valueSource;

	/**
	 * Prefix and suffix cannot contain underscores, and the name is one or more word characters.
	 * For example, "<<Mr _Last_, >>" gives prefix "Mr ", name "Last" and suffix ", ".
	 */
	private static RegexPattern FIELD_PATTERN = new RegexPattern("<<([^_]*)_(\\w+)_([^_]*)>>", 66);
}
