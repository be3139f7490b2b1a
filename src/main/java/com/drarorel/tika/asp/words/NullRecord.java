/*
 * An ObjectList of Object constructed with 0 and no members of its own, so all its behaviour is
 * ObjectList's.
 */
package com.drarorel.tika.asp.words;

/**
 * A plex of the binary format whose ranges carry no data: only the character positions are kept,
 * such as the text ranges of the footnotes or endnotes of a document.
 */
final class NullRecord extends ObjectList<Object> {

    NullRecord() {
        super(0);
    }
}
