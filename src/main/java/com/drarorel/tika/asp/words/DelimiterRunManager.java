/*
 * Coordinates strong emphasis, emphasis and strikethrough tokens and one code span writer over a
 * stream of runs that all write into one LineBuilderStack. Each processRun lets every token and
 * the code span compare the run's formatting with the previous run. It then closes the code span
 * or tokens that have ended, reorders adjacent delimiters and finally opens a code span when
 * inline code begins. Newly styled tokens stay pending until openPendingItems is called, which
 * callers do before writing non-whitespace text. The document of the first non-null run receives
 * warnings for delimiters that cannot be written.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.ArrayList;

// Tracks character styles of Word documents
final class DelimiterRunManager {

	DelimiterRunManager( LineBuilderStack buffer ) {
		this( buffer, null );
	}

	DelimiterRunManager( LineBuilderStack buffer, Run run ) {
		// Insertion order here is the order every later pass visits the tokens in.
		NodeUtils.addItem( tokens, new StrongEmphasisMarker( buffer, run ) );
		NodeUtils.addItem( tokens, new EmphasisMarker( buffer, run ) );
		NodeUtils.addItem( tokens, new Strikethrough( buffer, run ) );
		codeSpan = new CodeSpanWriter( buffer, run );
	}

	final void openPendingItems() {
		for ( DelimiterToken token : tokens ) {
			if ( token.isPending() )
				token.openDelimiter();
		}
	}

	final void processRun( Run run ) {
		if ( document == null && run != null )
			document = run.getDocument();

		applyRun( run );
		finishDelimiters();

		// Pending emphasis delimiters are written before the opening backticks, so they sit
		// outside the code span.
		if ( codeSpan.getState() == 1 ) {
			openPendingItems();
			codeSpan.openSpan();
		}
	}

	// Lets each delimiter processes the run
	private void applyRun( Run run ) {
		for ( DelimiterToken token : tokens )
			token.applyRun( run );

		codeSpan.applyRun( run );
	}

	// Closes and resolves all delimiters if emphasis span ends
	private void finishDelimiters() {

		// The code span closes before the emphasis tokens, so their closing markers are inserted
		// after the backticks.
		if ( codeSpan.getState() == 2 )
			codeSpan.close();

		closeUnmatched();

		resolvePairs();

		emitPending();
	}

	private void closeUnmatched() {

		boolean cont;

		// Phase 1: Close unmatched delimiters
		do {
			cont = false;
			for ( DelimiterToken token : tokens ) {
				// A token that left its style and has no buffered token after it is closed at
				// once. Closing clears its buffer position, which can change other tokens'
				// findOpener results, so the whole pass repeats until nothing closes.
				if ( token.getState() != 2 || findOpener( token ) != null )
					continue;
				token.close();
				cont = true;
			}

		} while ( cont );
	}

	private void resolvePairs() {
		for ( DelimiterToken token : tokens ) {
			if ( token.getState() != 2 )
				continue;
			DelimiterToken opener;
			// Each successful swap moves the token past an adjacent delimiter that opened later,
			// so closers come out properly nested. The loop stops when the next one is not
			// adjacent or none is left.
			do {
				opener = findOpener( token );
			} while ( token.swapWith( opener ) );

			if ( opener == null )
				token.close();
		}
	}

	private void emitPending() {
		for ( DelimiterToken token : tokens ) {
			if ( token.getState() != 2 )
				continue;
			resolveDelimiter( token );
		}
	}

	private boolean resolveDelimiter( DelimiterToken token ) {
		if ( !token.isInBuffer() )
			return true;

		DelimiterToken opener = findOpener( token );
		// The following delimiter is resolved first, recursively, and a failure there stops this
		// one too.
		if ( opener != null && !resolveDelimiter( opener ) )
			return false;

		// To determine whether this delimiter can ends an emphasis
		if ( token.getState() == 2 )
			return tryClose( token );

		// Otherwise, close it and keep it pending
		token.close();
		token.reset( true );
		return true;
	}

	// Tries close the token
	private boolean tryClose( DelimiterToken token ) {

		boolean isInBuf = token.isInBuffer();
		DelimiterToken opener = findOpener( token );
		for ( DelimiterToken closed : tokens ) {
			if ( !closed.isPending() )
				continue;

			// A matching pending delimiter makes the pending ones unwritable
			if ( token.matches( closed ) && !token.canCloseWith() ) {
				token.close();
				discardPending();
				return false;
			}
		}

		token.close();
		return true;
	}

	// Discards pending delimiters
	private void discardPending() {
		for ( DelimiterToken token : tokens ) {
			if ( token.isPending() ) {
				// reset(false) clears the pending state, so openPendingItems never writes this
				// token.
				token.reset( false );
				warnUnwritable( token );
			}
		}
	}

	// Finds the nearest buffered delimiter that follows the token
	private DelimiterToken findOpener( DelimiterToken token ) {
		DelimiterToken match = null;
		for ( DelimiterToken item : tokens ) {
			// Only tokens positioned after the given one qualify, and the nearest of those wins.
			if ( !item.isInBuffer() || item.comparePosition( token ) <= 0 )
				continue;

			if ( match == null || item.comparePosition( match ) < 0 )
				match = item;
		}
		return match;
	}

	// Warns this token cannot be written into Markdown
	private void warnUnwritable( DelimiterToken token ) {
		if ( document == null )
			return;

		String message = MessageFormatter.format( "The ({0}) cannot be properly written into Markdown.", token.describe() );
		document.addWarning( 256, 23, message );
	}

	final boolean isInCodeSpan() {
		return codeSpan.getState() == 1;
	}

	final boolean isCodeSpanOpen() {
		return codeSpan.isOpen();
	}

	private ArrayList<DelimiterToken> tokens = new ArrayList<DelimiterToken>( 3 );
	private CodeSpanWriter codeSpan;
	private DocumentBase document;
}
