/*
 * Declares one getter that returns a CompositeNode2 as the holder's collection.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CompositeNode2;

interface CollectionHolder {
	CompositeNode2 getCollection();
}
