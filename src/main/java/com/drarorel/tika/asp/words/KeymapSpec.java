/*
 * Mutable keymap entry; each kind fills only some fields.
 */
package com.drarorel.tika.asp.words;

final class KeymapSpec {
	int     flags;
	int     mainIndex;
	int     subIndex;
	String  name;
	int     code;
	int     level;
	int     reserved;
	int     kind;
	int     value;
	int     index;
}
