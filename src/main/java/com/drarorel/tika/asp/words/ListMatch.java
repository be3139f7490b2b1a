/*
 * Holds one list-label match: the label parts and the label text, which callers read back
 * unchanged. The single-marker constructor wraps its marker into a one-element parts array.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.StringUtil2;

final class ListMatch {
    private String[] parts;private String text;
    ListMatch(String[]parts, String label){MessageFormatter.checkNotNull(label);this.parts=parts;this.text=label;}
    ListMatch(String marker, String label){MessageFormatter.checkNotNull(marker);MessageFormatter.checkNotNull(label);this.parts=new String[1];this.parts[0]=marker;this.text=label;}
    final String[]getParts(){return this.parts;}
    final String getText(){return this.text;}
}
