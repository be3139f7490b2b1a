/*
 * Tracks whether consecutive runs use an inline-code character style and writes backtick
 * delimiters into the current line builder when such a span starts or ends. applyRun compares each
 * run with the previous one and sets a state that the caller reads through getState: 0 means no
 * change, 1 means entering code and 2 means leaving it. The caller then calls openSpan or close.
 * Entering code also takes the backtick count from the style name.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class CodeSpanWriter {

	CodeSpanWriter( LineBuilderStack buffer, Run run ) {
		this.buffer = buffer;
		// The run given here sets the starting baseline, so the first applyRun reports a change
		// only relative to this run's style.
		this.inCode = run != null && run.getFont().getStyle().getName().contains( "InlineCode" );
	}
	
	// Opens delimiter
	final void openSpan() {
		addSpaceIfNeeded();
		// When the builder holds only whitespace, the delimiter is inserted at index 0, ahead of
		// that whitespace. Otherwise it is appended at the end.
		buffer.ensureCurrentBuilder().insert( StringUtil2.isWhitespace( buffer.ensureCurrentBuilder() ) ? 0 : buffer.ensureCurrentBuilder().length(), getDelimiter() );
		open = true;
	}
	
	// Closes delimiter
	final void close() {
		addSpaceIfNeeded();
		NodeUtils.append( buffer.ensureCurrentBuilder(), getDelimiter() );
		state = 0;
		open = false;
	}
	
	// Processes run
	final void applyRun( Run run ) {
		boolean isInCode = run != null && run.getFont().getStyle().getName().contains( "InlineCode" );
		// Example: previous false and current true gives 1, previous true and current false gives
		// 2, and equal values give 0.
		state = inCode == isInCode ? 0 : isInCode ? 1 : 2;
		if ( state == 1 )
			setDelimiterFor( run );
		inCode = isInCode;
	}
	
	private void addSpaceIfNeeded() {
		// A trailing character equal to the delimiter's backtick gets a space after it, so the two
		// backtick runs do not merge into one longer run.
		if ( buffer.ensureCurrentBuilder().length() > 0 && buffer.ensureCurrentBuilder().charAt( buffer.ensureCurrentBuilder().length() - 1 ) == getDelimiter().charAt( 0 ) )
			NodeUtils.append( buffer.ensureCurrentBuilder(), " " );
	}
	
	private void setDelimiterFor( Run run ) {
		// The count comes from the value parsed after "InlineCode" in the style name and is
		// floored at 1. For example, 3 gives "```", and 0 or a negative value gives a single
		// backtick.
		int itemId = run == null ? 1 : Math.max( MarkdownUtils.parseOrdinalAfterPrefix( run.getFont().getStyle().getName(), "InlineCode" ), 1 );
		delimiter = MessageFormatter.repeat( '`' , itemId );
	}
	
	final int getState() {
		return state;
	}
	
	final boolean isOpen() {
		return open;
	}
	
	private String getDelimiter() {
		// Before any span has set a delimiter, a single backtick is used.
		return StringUtil2.isNotEmpty( delimiter ) ? delimiter : Character.toString( '`' ); 
	}

	private int state;
    private LineBuilderStack buffer;
    private boolean inCode;
    private boolean open;
	private String delimiter;
}
