package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

abstract class DelimiterToken implements Comparable {

	// Initializes an instance of DelimiterToken class
	protected DelimiterToken( LineBuilderStack buffer ) {
		this.buffer = buffer;
	}

	// Compares the position of this DelimiterToken with another
	public final int comparePosition( DelimiterToken other ) {
		if ( !NodeUtils.referenceEquals( this, other ) ) {
			if ( bufferIndex < other.bufferIndex )
				return -1;
			if ( bufferIndex > other.bufferIndex )
				return 1;
			if ( position < other.position )
				return -1;
			if ( position > other.position )
				return 1;
		}
		return 0;
	}

	// Opens the delimiter
	final void openDelimiter() {
		if ( buffer.ensureCurrentBuilder().length() > 0 && StringUtil2.isWhitespace( buffer.ensureCurrentBuilder() ) ) {
			buffer.ensureCurrentBuilder().insert( 0, MARKER );
			buffer.ensureCurrentBuilder().append( MARKER );
		}
		appendDelimiter();
	}

	// Closes delimiter
	final void close() {
		int index = buffer.getIndex();
		StringBuilder builder = buffer.ensureCurrentBuilder();
		int pos = StringUtil2.lastNonWhiteSpaceIndex( builder );
		while ( pos == -1 && index > 0 ) {
			builder = buffer.getBuilder( --index );
			pos = StringUtil2.lastNonWhiteSpaceIndex( builder );
		}

		builder.insert( pos + 1, getDelimiter() );
		bufferIndex = -1;
		state = 0;
	}

	// Processes run
	final void applyRun( Run run ) {
		boolean isStyled = run != null && NodeUtils.fetchBoolAttr( run, this.getKind() );
		state = isStyled == styled && !isPending() ? 0 : isStyled ? 1 : 2;
		styled = isStyled;
	}

	// Opens with another delimiter
	final boolean swapWith( DelimiterToken opener ) {
		if ( opener == null )
			return false;

		if ( isInBuffer() && opener.isInBuffer() ) {
			if ( !isAdjacent( opener ) )
				return false;

			DelimiterToken first = comparePosition( opener ) < 0 ? this : opener;
			DelimiterToken second = first == this ? opener : this;

			StringBuilder builder = buffer.getBuilder( second.bufferIndex );
			builder.delete( second.position, second.position + second.getDelimiter().length() );
			builder.insert( second.position, first.getDelimiter() );
			builder.delete( first.position, first.position + first.getDelimiter().length() );
			builder.insert( first.position, second.getDelimiter() );
			// Swap position
			int temp = first.position;
			first.position = temp + second.getDelimiter().length();
			second.position = temp;
			return true;
		}
		return false;
	}

	// Whether this delimiter may close while a matching one is pending; false by default
	boolean canCloseWith() {
		return false;
	}

	// Checks if delimiters match
	final boolean matches( DelimiterToken other ) {
		if ( getDelimiter().charAt( 0 ) == other.getDelimiter().charAt( 0 ) )
			return true;

		return false;
	}

	// Describe the DelimiterToken
	final String describe() {
		return MessageFormatter.format( "{0}, {1}:{2}", getDelimiter(), buffer.getIndex(), buffer.ensureCurrentBuilder().length() );
	}

	// Replaces the text
	protected final void replaceText( String value ) {
		if ( isInBuffer() ) {
			StringBuilder builder = buffer.getBuilder( bufferIndex );
			builder.delete( position, position + value.length() );
			builder.insert( position, value );
		}
	}

	// Appends delimiter to buffer
	private void appendDelimiter() {
		bufferIndex = buffer.getIndex();
		position = buffer.ensureCurrentBuilder().length();
		NodeUtils.append( buffer.ensureCurrentBuilder(), getDelimiter() );
	}

	// Checks if this delimiter is adjacent to the other
	private boolean isAdjacent( DelimiterToken opener ) {
		if ( bufferIndex != opener.bufferIndex )
			return false;

		if ( position < opener.position )
			return position + getDelimiter().length() == opener.position;
		return opener.position + opener.getDelimiter().length() == position;
	}

	// Applies style from the run source
	protected final void setStyled( Run run ) {
		this.styled = run != null && NodeUtils.fetchBoolAttr( run, getKind() );
	}

	final boolean isInBuffer() {
		return bufferIndex != -1;
	}

	final boolean isPending() {
		return state == 1 && !isInBuffer();
	}

	final void reset( boolean isPending ) {
		bufferIndex = -1;
		state = isPending ? 1 : 0;
	}

	final int getState() {
		return state;
	}

	// Gets the flanking type
	protected final int getFlankingType() {
		isInBuffer();
		int prevPos = position - 1;
		int nextPos = position + getDelimiter().length();
		StringBuilder builder = buffer.getBuilder( bufferIndex );
		char prevChar = prevPos < 0 ? '\u000B' : builder.charAt( prevPos );
		char nextChar = nextPos < builder.length() ? builder.charAt( nextPos ) : '\u000B';
		return MarkdownUtils.getFlankingType( prevChar, nextChar );
	}

	protected abstract int getKind();

	protected abstract String getDelimiter();

	@Override
	public int compareTo( Object other ) {
		return comparePosition( (DelimiterToken) other );
	}

	private static final char MARKER = '`';

	private LineBuilderStack buffer;
	private int bufferIndex = -1;
	private int position;
	private int state;
	private boolean styled;
}
