/*
 * Holds a name together with the text placed before and after it; all three are set once by the
 * constructor and exposed through getters.
 */
package com.drarorel.tika.asp.words;

final class NameWithAffixes
{
    NameWithAffixes(String name, String textBefore, String textAfter)
    {
        mName = name;
        mTextBefore = textBefore;
        mTextAfter = textAfter;
    }

    final String getName() { return mName; }

    final String getTextBefore() { return mTextBefore; }

    final String getTextAfter() { return mTextAfter; }

    private String mName;
    private String mTextBefore;
    private String mTextAfter;
}
