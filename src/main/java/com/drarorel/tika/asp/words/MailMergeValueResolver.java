package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Matcher2;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.ref.Ref;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Provides access to merge values when resolving a merge field.
 */
final class MailMergeValueResolver implements NameResolver {
    /**
     * Creates new instance of the resolver.
     */
    MailMergeValueResolver(NestedMergeField mergeSource, DataSource fieldValues) {
        this.mergeSource = mergeSource;
        this.fieldValues = fieldValues;
    }

    /**
     * Gets the resolved merge values as string.
     */
    final String getMergedText() throws Exception {
        // Mappings are refreshed first so that field name lookups during resolution use the
        // current mapping.
        refreshFieldMap();

        StringBuilder builder = new StringBuilder();

        // Traverse the field value placeholders in the format string and replace them with their values.
        String mergeFormat = mergeSource.getMergeFormat();
        Matcher2 target = parseMergeFormat();

        int matchIndex = 0;
        int charIndex = 0;
        // Characters before the next match are copied one at a time. The match itself is replaced
        // by its resolved value and skipped over.
        while (matchIndex < target.getCount() && charIndex < mergeFormat.length()) {
            RegexMatcher match = target.getMatch(matchIndex);
            if (charIndex < match.getIndex()) {
                builder.append(mergeFormat.charAt(charIndex));
                charIndex++;
                continue;
            }

            String value = resolvePlaceholder(match);
            NodeUtils.append(builder, value);
            charIndex += match.getLength();
            matchIndex++;
        }

        // Literal text after the last match is copied as is.
        if (mergeFormat != null && charIndex < mergeFormat.length()) {
            builder.append(mergeFormat.substring(charIndex));
        }

        // Return values as a single string.
        return builder.toString();
    }

    /**
     * Gets the non-empty placeholder values joined by spaces.
     */
    final String getJoinedValues() throws Exception {
        refreshFieldMap();

        // Create list to output values.
        ArrayList<String> values = new ArrayList<String>();

        Iterator iterator = parseMergeFormat().iterator();
        while (iterator.hasNext()) {
            // Evaluate the placeholder expression and get the value.
            String value = resolvePlaceholder((RegexMatcher) iterator.next());
            // Empty values are skipped, so they leave no double spaces. Kept values are trimmed.
            if (StringUtil2.isNotEmpty(value)) {
                // Output the value directly into collection.
                NodeUtils.addItem(values, MessageFormatter.trim(value));
            }
        }

        StringBuilder result = new StringBuilder();
        // Example: values "A" and "B" give "A B", with no separator after the last value.
        for (int i = 0; i < values.size(); i++) {
            NodeUtils.append(result, values.get(i));
            if (i < values.size() - 1) {
                // Separate values by whitespace.
                NodeUtils.append(result, " ");
            }
        }

        // Join all values into the result string.
        return result.toString();
    }

    /**
     * Gets names of field evaluated by merge.
     */
    final String[] getFieldNames() throws Exception {
        ArrayList<String> names = new ArrayList<String>();

        Iterator iterator;
        for (iterator = parseMergeFormat().iterator(); iterator.hasNext();) {
            RegexMatcher match;
            match = (RegexMatcher) iterator.next();

            // Names of fields are encoded in the format string so keep the list of fields here.
            String placeholderName = match.getGroups().getGroup(2).getValue();

            String fieldName;
            // Placeholders that have no mapped field are left out. Mapped names are translated
            // through findFieldName.
            if (!MessageFormatter.isNullOrEmpty(fieldName = mergeSource.getPlaceholdersToFieldsMap().get(placeholderName))) {
                NodeUtils.addItem(names, findFieldName(fieldName));
            }
        }

        String[] outputNames = new String[names.size()];
        NodeUtils.copyTo(names, outputNames, 0);
        return outputNames;
    }

    /**
     * Gets matches of field value place holders in the merge format string.
     */
    private Matcher2 parseMergeFormat() throws Exception {
        // A null merge format is treated as empty and yields no matches.
        String mergeFormat = mergeSource.getMergeFormat() != null ? mergeSource.getMergeFormat() : "";

        // Example: "<<Mr. _Name_ >>" gives prefix "Mr. ", name "Name" and suffix " ". Prefix and
        // suffix cannot contain '_'.
        return mergeFieldPattern.matchAll(mergeFormat);
    }

    /**
     * Refreshes the field map data of the document when mail merge settings are present.
     */
    private void refreshFieldMap() {
        Document doc = mergeSource.iFormattableMergeField_FetchDocument();

        MailMergeSettings mailMerge = doc.getMailMergeSettings();
        // The mappings are refreshed only when mail merge settings are present.
        if (!mailMerge.isEmpty()) {
            mailMerge.getOdso().getFieldMapDatas().normalizeMappings();
        }
    }

    /**
     * Evaluates place holder script resulting in the value.
     */
    private String resolvePlaceholder(RegexMatcher expr) throws Exception {
        // Group 2 is the name, group 1 the prefix and group 3 the suffix.
        NameWithAffixes expression = new NameWithAffixes(expr.getGroups().getGroup(2).getValue(),
                expr.getGroups().getGroup(1).getValue(), expr.getGroups().getGroup(3).getValue());

        return mergeSource.getPlaceholderValue(this, expression);
    }

    /**
     * Finds field name if a mapped one was specified.
     */
    private String findFieldName(String mappedName) {
        Document doc = mergeSource.iFormattableMergeField_FetchDocument();

        // The first entry whose mapped name matches wins. With no match, the name is returned
        // unchanged.
        for (OdsoFieldMapData fieldData : doc.getMailMergeSettings().getOdso().getFieldMapDatas()) {
            if (MessageFormatter.areEqual(fieldData.getMappedName(), mappedName)) {
                return fieldData.getName();
            }
        }

        return mappedName;
    }

    @Override
    public final String resolve(String name) throws Exception {
        String fieldName;
        // An unmapped placeholder and a value the reader does not find both give "".
        if ((fieldName = mergeSource.getPlaceholdersToFieldsMap().get(name)) != null) {
            fieldName = findFieldName(fieldName);

            Ref value = new Ref(null);
            boolean result = fieldValues.getValue(fieldName, value);

            Object v = value.get();
            return result ? v.toString() : "";
        } else {
            return "";
        }
    }

    /**
     * Source of the merge format and of the placeholder to field mappings.
     */
    private NestedMergeField mergeSource;

    /**
     * Values to be mapped into MERGEFIELD.
     */
    private DataSource fieldValues;

    /**
     * Helps to parse format of MERGEFIELD. (Note: Encodes the found tokens as groups: prefix, name, suffix.)
     */
    private static RegexPattern mergeFieldPattern = new RegexPattern("<<([^_]*)_(\\w+)_([^_]*)>>",
            66);
}
