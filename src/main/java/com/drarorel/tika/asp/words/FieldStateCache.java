/*
 * Holds one ParagraphBinding per FieldStart, made on first request and kept in a map, so each
 * later call with the same start returns that instance.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;

import java.util.HashMap;

final class FieldStateCache
{
	final ParagraphBinding getOrCreateState(FieldStart start)
	{
		ParagraphBinding state = NodeUtils.lookup(this.stateByStart, start);
		
		if (state == null)
		{
			state = new ParagraphBinding();
			this.stateByStart.put(start, state);
		}
		
		return state;
	}
	
	private HashMap<FieldStart, ParagraphBinding> stateByStart = new HashMap<FieldStart, ParagraphBinding>();
}
