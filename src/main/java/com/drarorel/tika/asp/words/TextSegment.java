/*
 * Pairs a piece of text with the run properties it came from.
 */
package com.drarorel.tika.asp.words;

final class TextSegment
{
    String text;

    @Override
    public final int hashCode()
    {
        // Null text or properties count as 0 in the hash.
        int result = this.text != null ? this.text.hashCode() : 0;
        return result * 397 ^ (this.runProperties != null ? this.runProperties.hashCode() : 0);
    }

    RunAttrCollection runProperties = new RunAttrCollection();
}
