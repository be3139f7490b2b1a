/*
 * Gets and sets a number format helper, and reports whether it is inherited.
 */
package com.drarorel.tika.asp.words;

interface NumberFormatHolder
{
    FormatCodeHelper getNumFmt_INumberFormatProvider();

    void setNumFmt_INumberFormatProvider(FormatCodeHelper value);

    boolean isInherited();
}
