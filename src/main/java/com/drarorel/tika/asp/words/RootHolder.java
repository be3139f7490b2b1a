/*
 * Declares one getter returning a RectF as the root node.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RectF;

interface RootHolder {
	RectF getRootNode();
}
