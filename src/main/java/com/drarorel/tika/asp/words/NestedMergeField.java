package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;

/**
 * A field that merges several data fields through placeholders in a format (such as GREETINGLINE
 * and ADDRESSBLOCK): the format, the map from placeholder names to data field names, the value of
 * each placeholder and the data field names the field uses.
 */
public interface NestedMergeField
{
    /**
     * Gets the names of the data fields merged by the field.
     */
    String[] getFieldNames() throws Exception;

    /**
     * Do not use. This method is for internal use only: the document of the field.
     */
    Document iFormattableMergeField_FetchDocument();

    /**
     * Do not use. This method is for internal use only: the text that replaces the placeholder.
     */
    String getPlaceholderValue(NameResolver context, NameWithAffixes placeholder) throws Exception;

    /**
     * Do not use. This method is for internal use only: placeholder names mapped to data field
     * names.
     */
    EndMarkerMap<String> getPlaceholdersToFieldsMap();

    /**
     * Do not use. This method is for internal use only: the format of the merged text.
     */
    String getMergeFormat() throws Exception;
}
