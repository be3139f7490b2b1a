/*
 * Resolves group indexes from a mail merge region and switches to a fallback resolver when the
 * region has no group index.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.MergeValue;
import com.drarorel.tika.asp.words.internal.Resolver;

final class SourceWithFallback implements com.drarorel.tika.asp.words.internal.Resolver
{
    SourceWithFallback(MailMergeRegion source, Resolver fallback)
    {
        mSource = source;
        mFallback = fallback;
    }

    @Override
    public final int resolve(ArrayList<MergeValue> record, String propertyPath) throws Exception {
        // An empty record asks the region for its group index, and -1 makes this call and later
        // ones use the fallback; otherwise a non-empty record gets 0, which also happens before
        // any empty record has been seen.
        if (record.size() == 0)
        {
            int res = mSource.getGroupIndex();
            mIgnoreSource = res == -1;
            return mIgnoreSource ? mFallback.resolve(record, propertyPath) : res;
        }

        return mIgnoreSource ? mFallback.resolve(record, propertyPath) : 0;
    }

    private Resolver mFallback;
    private MailMergeRegion mSource;
    private boolean mIgnoreSource;
}
