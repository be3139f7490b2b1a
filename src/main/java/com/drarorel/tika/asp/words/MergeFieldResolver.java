/*
 * Works out a class of 0 or 1 for each data source column from the last classified character of
 * the column values before it. Results are cached for the data source given at construction.
 * resolveIndex maps a column name to its index, then findRecordIndex scans the earlier columns
 * backward until one yields a class, defaulting to 0.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.Ref;

final class MergeFieldResolver
{
    MergeFieldResolver(MailMerge mailMerge, DataSource dataSource) throws Exception {
        mailMerge.getDocument().getFieldOptions().isBidiTextSupportedOnUpdate();

        dataSource.isValid();

        int columnCount = dataSource.getFieldCount();
        if (columnCount < 0)
        {
            throwInvalidSource();
        }

        mDataSource = dataSource;
        // One cache slot per column except the last, each set to -1 meaning unresolved; with one
        // column or none there is no cache.
        mResolvedIndexes = columnCount > 1 ? new int[columnCount - 1] : null;
        resetIndexes();
    }

    private static void throwInvalidSource()
    {
        throw new IllegalStateException("Implementation of IMailMergeDataSourceCore is not valid.");
    }

    final void resetIndexes() {
        if (mResolvedIndexes == null) return;

        for (int i = 0; i < mResolvedIndexes.length; i++)
        {
            mResolvedIndexes[i] = -1;
        }
    }

    final int resolveIndex(DataSource dataSource, String text, boolean isMergeSpecified) throws Exception {
        dataSource.isValid();

        if (!isMergeSpecified) return -1;

        int beforeRecordIndex = dataSource.getFieldIndex(text);
        if (!NodeUtils.isValidFieldIndex(dataSource, beforeRecordIndex)) throwInvalidSource();

        return findRecordIndex(dataSource, beforeRecordIndex);
    }

    private int findRecordIndex(DataSource dataSource, int beforeIndex) throws Exception {
        int recordIndex = -1;
        int i = beforeIndex;

        // Stops at the first cached or classified column; for example, beforeIndex 3 with column 2
        // null and column 1 ending in a class-1 character returns 1 and caches slots 1 and 2.
        while (recordIndex == -1 && i != 0)
        {
            i--;

            if (dataSource == mDataSource)
            {
                recordIndex = mResolvedIndexes[i];
                if (recordIndex != -1) break;
            }

            Ref<Object> value = new Ref<Object>(null);
            if (!dataSource.getFieldValue(i, value)) throwInvalidSource();

            recordIndex = classifyLastChar(value.get());
        }

        if (recordIndex == -1) recordIndex = 0;

        if (dataSource == mDataSource && mResolvedIndexes != null)
        {
            for (int idx = i; idx < beforeIndex; idx++)
            {
                mResolvedIndexes[idx] = recordIndex;
            }
        }

        return recordIndex;
    }

    private static int classifyLastChar(Object value)
    {
        if (value == null || com.drarorel.tika.asp.words.internal.NodeUtils.isNullValue(value))
            return -1;

        String text = value.toString();
        // Scans from the end of the text: bidi categories 0 and 10 give 0, categories 1 and 2 give
        // 1, and characters of any other category are skipped.
        for (int i = text.length() - 1; i >= 0; i--)
        {
            char ch = text.charAt(i);
            switch (com.drarorel.tika.asp.words.internal.CharClasses.getBidiCategory(ch))
            {
                case 0:
                case 10:
                    return 0;
                case 1:
                case 2:
                    return 1;
            }
        }

        return -1;
    }

    private DataSource mDataSource;
    private int[] mResolvedIndexes;
}
