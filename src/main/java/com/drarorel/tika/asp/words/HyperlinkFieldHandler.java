/*
 * Assembles a Markdown link from a field of type 88. Fields of any other type are ignored. Runs
 * between the field start and the separator are instruction code parsed into a HyperlinkSpec. Runs
 * between the separator and the end are result text, escaped and passed through a
 * DelimiterRunManager so emphasis markers land inside the brackets. Callers need onFieldStart,
 * onFieldSeparator and onFieldEnd in that order before getText. handleRun returns false outside a
 * field so the caller handles the run itself.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.CharMapper;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StreamUtil;
import com.drarorel.tika.asp.words.internal.StringComparisons;

final class HyperlinkFieldHandler {
	
	final void onFieldStart( FieldStart fieldStart ) {
		if ( fieldStart.getFieldType() != 88 )
			return;

		// The first run after the field start becomes the manager's styling baseline, so styling
		// it already has does not open delimiters.
		this.delimiters = new DelimiterRunManager( text, (Run) fieldStart.getNextSiblingOfType( NodeType.RUN ) );
		text.clear();
		inInstruction = true;
		inResult = false;
	}
		
	final void onFieldSeparator( FieldSeparator fieldSeparator ) {
		if ( fieldSeparator.getFieldType() != 88 )
			return;

		inInstruction = false;
		inResult = true;
	}
	
	// Handles field end node
	final boolean onFieldEnd( FieldEnd fieldEnd ) {
		if ( fieldEnd.getFieldType() != 88 )
			return false;

		inInstruction = false;
		inResult = false;
		// The run from getPreviousSiblingOfType closes delimiters still open when the field ends.
		delimiters.processRun( (Run) fieldEnd.getPreviousSiblingOfType( NodeType.RUN ) );
		return true;
	}
		
	final boolean handleRun( Run run ) {
		if ( !inInstruction && !inResult )
			return false;

		String txt = TextExporterBase.getRunText( run );
		if ( inInstruction ) {
			// Each instruction run is parsed on its own and replaces the previous spec.
			this.hyperlink = HyperlinkSpec.parseCode( txt );
		} else if ( inResult ) {
			delimiters.processRun( run );
			appendText( txt );
		}
		return true;
	}
	
	private void appendText( String value ) {
		if ( value == null )
			return;
		
		for ( int i = 0; i < value.length(); i++ ) {	
			char c;
			// Pending emphasis opens only before a non-whitespace character, so markers do not sit
			// against whitespace.
			if ( !StringUtil2.isWhitespace( ( c = value.charAt( i ) ) ) )
				delimiters.openPendingItems();
			text.ensureCurrentBuilder().append( CharMapper.escape( c ) );
		}
	}

	final String getText() {
		if ( isAutolink() )
			return MessageFormatter.format( "{0}{1}{2}", '<', text.ensureCurrentBuilder(), '>' );
		String txt = MarkdownUtils.escapeSquareBrackets( text.ensureCurrentBuilder().toString() );
		String href = MarkdownUtils.escapeAngleBrackets( hyperlink.getHRef() );
		String title = hyperlink.getScreenTip().length() > 0 ?
			MessageFormatter.format( " \"{0}\"", MarkdownUtils.escapeDoubleQuotes( hyperlink.getScreenTip() ) ) : "";
		// Example: text "site", href "page.html" and screen tip "Home" give [site](page.html
		// "Home"). An empty screen tip omits the quoted title.
		return MessageFormatter.format( "{0}{1}{2}{3}{4}{5}{6}", '[', txt, ']', '(', href, title, ')' );
	}
	
	private boolean isAutolink() {
		// Requirements: URI must be valid, and matches autolink candidate.
		String txt = text.ensureCurrentBuilder().toString();
		String href = hyperlink.getHRef();
		// Matches when the text equals the href, or when the href is "mailto:" (any case, seven
		// characters) followed by exactly the text.
		if ( MessageFormatter.areEqual( href, txt ) 
				|| ( MessageFormatter.startsWith( href, "mailto:", StringComparisons.INVARIANT_CULTURE_IGNORE_CASE ) && MessageFormatter.areEqual( href.substring( 7 ), txt ) ) )
			return AutoHyperlink.isValidAddress( href, 0, href.length() - 1 );
		return false;
	}
	
	private DelimiterRunManager delimiters;
	private HyperlinkSpec hyperlink; 
	private LineBuilderStack text = new LineBuilderStack();
	private boolean inInstruction;
	private boolean inResult;
}
