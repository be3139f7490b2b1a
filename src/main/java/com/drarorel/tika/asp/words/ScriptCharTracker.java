/*
 * Keeps two sticky flags over a stream of chars: one is set when CharClasses.getScriptType gives
 * 1, the other when it gives 2, and only reset clears them.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CharClasses;

/**
 * Notes which scripts the chars of a text belong to while it is read, so that only the shapers
 * the text needs are run (see RunIterator).
 */
final class ScriptCharTracker
{
	final void track(char ch)
	{
		switch (CharClasses.getScriptType(ch))
		{
		case 1:
			hebrew = true;
			break;
		case 2:
			arabic = true;
			break;
		// Any other script type leaves both flags as they were.
		default:
			break;
		}
	}

	final boolean hasHebrew()
	{
		return hebrew;
	}

	final boolean hasArabic()
	{
		return arabic;
	}

	final void reset()
	{
		hebrew = false;
		arabic = false;
	}

	private boolean hebrew;
	private boolean arabic;
}
