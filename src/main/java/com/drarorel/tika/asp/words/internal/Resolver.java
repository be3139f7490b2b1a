/*
 * Declares the hook that picks one of a field's merge values and returns that value's index in the
 * given list.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * Chooses which of the values a field's source offers is used: resolve returns the index of the
 * chosen entry.
 */
public interface Resolver
{
	int resolve(ArrayList<MergeValue> entries, String keyName) throws Exception;
}
