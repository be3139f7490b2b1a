/*
 * Parses a MIME header block taken from a region of text into a MimeHeading. It finds where the
 * block ends, splits it into logical lines at line breaks not followed by whitespace, and splits
 * each line at its first colon. Header and parameter names are looked up in knownHeaders, and the
 * table index selects the handler. Content-Type and Content-Disposition are read as a leading
 * token followed by repeated paramPattern matches. A malformed field throws MimeParseException,
 * which parseHeading catches and turns into an invalid heading, or into IllegalStateException in
 * strict mode.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MatchGroup;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Utility for parsing MIME headings.
 */
final class MimeHeadingParser
{
	static MimeHeading parseHeading(String text, int startIndex, int length, boolean strict) throws Exception
	{
		// Ignore chunk if it is empty or starts with a line break.
		if (length == 0 || (startIndex < text.length() && (text.charAt(startIndex) == '\r' || text
				.charAt(startIndex) == '\n'))) {
			MimeHeading heading = new MimeHeading(0);
			heading.setValid(true);
			return heading;
		}

		RegexMatcher matcher = lineEndPattern.match(text).findRegion(text, startIndex, length);
		// The length runs through the blank line itself, so the caller can skip past it: for "A:
		// b\r\n\r\nbody" starting at 0, the match is at 4 with length 4, giving 8.
		int headerLength = matcher.getIndex() + matcher.getLength() - startIndex;
		MimeHeading heading = new MimeHeading(headerLength);
		boolean hasMime = true;
		String errMsg = "";
		int foundCount = 0;		
		String headerText = MessageFormatter.trim(text.substring(startIndex, startIndex + headerLength));
		String[] lines = foldPattern.split(headerText);
		for (String line : lines) {
			String[] parts = splitOnce(colonPattern, line);
			// A line without a colon is ignored instead of rejecting the heading.
			if (parts.length == 1) continue;
			if (parts.length < 2) {
				hasMime = false;
				break;
			}
			boolean foundKnown;
			try {
				foundKnown = applyHeaderField(parts[0], parts[1], heading);
			} catch (MimeParseException mpe) {
				hasMime = false;
				errMsg = mpe.getMessage();
				break;
			}
			if (foundKnown) foundCount++;
		}

		// Throws only when strict and a field failed; in non-strict mode the failure just leaves
		// the heading invalid.
		if (!(hasMime || !strict)) {
			throw new IllegalStateException("Unexpected format of MIME heading. " + errMsg);
		}
		// Valid needs at least one recognised header, so a block of only "X-Foo: 1" parses but is
		// invalid.
		heading.setValid(hasMime && foundCount > 0);
		return heading;
	}

	private static boolean applyHeaderField(String name, String rawValue, MimeHeading heading) throws Exception
	{
		// foldPattern left line breaks followed by a space or tab inside the value; each such
		// break becomes one space here.
		String value = continuationPattern.replace(rawValue, " ");		
		// Case labels are positions in knownHeaders, so reordering that table changes which
		// handler runs.
		switch (knownHeaders.indexOf(normalize(name))) {
		case 0:
			parseContentType(value, heading);
			return true;
		case 1:
			heading.setNameOfPart(normalize(value));
			return true;
		case 2:
			heading.setContentId(unquoteAngle(value));
			return true;
		case 3:
			// Surrounding quotes are stripped before decoding: "\"a b\"" becomes "a b".
			if (value.length() > 1 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') {
				value = value.substring(1, 1 + (value.length() - 2));
			}
			heading.setContentLocation(decodeFilename(value));
			heading.setLocation(value);
			return true;
		case 4:
			parseContentDisposition(value, heading);
			heading.markSigned(true);
			return true;
		}
		return false;
	}

	private static void parseContentType(String value, MimeHeading heading)
	{
		// Parse the Content-Type value and its parameters.

		RegexMatcher match = typePattern.match(value);
		if (!(match.isFound()))
			throw new MimeParseException("Bad Content-Type declaration.");
		// typePattern is anchored at the start, so its match length is also the index where the
		// parameters begin.
		heading.setContentType(normalize(match.getGroups().getGroup(1).getValue()));
		heading.setMultipartType(multipartKind(heading.getContentType()));
		int index = match.getLength();

		// Each pass matches one parameter at the current index and advances past it; the loop ends
		// at the first text that is not a parameter, and anything after it is ignored.
		for (match = paramPattern.matchAt(value, index); match.isFound(); match = paramPattern.matchAt(value, index)) {
			switch (knownHeaders.indexOf(normalize(match.getGroups().getGroup(1).getValue()))) {
			case 5:
				// For "multipart/related; boundary=xyz" the bare form fills group 4, so the
				// boundary is "xyz"; boundary is the only parameter kept without lowercasing.
				heading.setBoundary(firstValue(match));
				break;
			case 6:
				heading.setCharset(normalize(firstValue(match)));
				break;
			case 9:
				heading.setStart(unquoteAngle(normalize(firstValue(match))));
				break;
			case 7:
				normalize(firstValue(match));
				break;
			case 8:
				heading.setImageType(normalize(firstValue(match)));
				break;
			}

			index += match.getLength();
		}

		// A multipart type without a boundary is rejected, so "multipart/mixed" alone throws.
		if (heading.getBoundary().length() == 0 && heading.getMultipartType() != 0) {
			throw new MimeParseException(
					"Boundary is missing in MIME heading with multipart Content-Type.");
		}
	}

	private static String unquoteAngle(String value)
	{
		// Empty input gives "", which also keeps the charAt calls below in range.
		if (!StringUtil2.isNotEmpty(value))
			return "";
		// Only the brackets are removed: "<abc@x>" gives "abc@x" and the inner text is not
		// trimmed; a value without both brackets is only trimmed.
		if (value.charAt(0) == '<' && value.charAt(value.length() - 1) == '>')
			return value.substring(1, 1 + (value.length() - 2));
		else
			return MessageFormatter.trim(value);
	}

	private static int multipartKind(String contentType)
	{
		if (!contentType.startsWith("multipart/"))
			return 0;
		// Index 10 is the first character after "multipart/"; related and signed map to 1,
		// alternative to 2, and any other subtype, such as "mixed", to 3.
		switch (knownHeaders.indexOf(contentType.substring(10))) {
		case 10:
		case 11:
			return 1;
		case 12:
			return 2;
		default:
			return 3;
		}
	}

	private static void parseContentDisposition(String value, MimeHeading heading) throws Exception
	{
		// Parse the following syntax:
		// Content-Disposition: inline | attachment

		RegexMatcher match = typePattern.match(value);
		if (!(match.isFound()))
			return;
		switch (knownHeaders.indexOf(normalize(match.getGroups().getGroup(1).getValue()))) {
		// Only "attachment" is kept as such; any other token, known or not, is stored as inline.
		case 13:
			heading.setDisposition("attachment");
			break;
		default:
			heading.setDisposition("inline");
			break;
		}
		int index = match.getLength();

		for (match = paramPattern.matchAt(value, index); match.isFound(); match = paramPattern.matchAt(value, index)) {
			switch (knownHeaders.indexOf(normalize(match.getGroups().getGroup(1).getValue()))) {
			// Only the filename parameter is used; the rest are stepped over.
			case 14:
				heading.setFileName(decodeFilename(firstValue(match)));
				break;
			}

			index += match.getLength();
		}
	}

	private static String decodeFilename(String filename) throws Exception
	{
		// Whitespace around a slash or backslash collapses to one "/": "dir \\ a.txt" becomes
		// "dir/a.txt".
		String fileName = slashPattern.replace(filename, "/");
		RegexMatcher match = encodedWordPattern.match(fileName);
		if (match.isFound()) {
			StringBuilder sb = new StringBuilder();
			int pos = 0;
			do {
				// Text between encoded words is copied as is; the whitespace matched around each
				// encoded word is dropped, so adjacent words join with no space.
				sb.append(fileName, pos, pos + (match.getIndex() - pos));
				String encoding = normalize(match.getGroups().getGroup(1).getValue());
				String kind = match.getGroups().getGroup(2).getValue();
				// B selects base64 and Q selects quoted-printable, in either case.
				boolean isBase64 = "B".equals(kind) || "b".equals(kind);
				sb.append(decodeEncodedWord(match.getGroups().getGroup(3).getValue(), encoding, isBase64));
				pos = match.getIndex() + match.getLength();
				match = encodedWordPattern.matchAt(fileName, pos);
			} while (match.isFound());

			sb.append(fileName, pos, pos + (fileName.length() - pos));
			fileName = sb.toString();
		} else {
			// Unquote file name.
			fileName = quotedPattern.replace(fileName, "%$1");
		}
		return fileName;
	}

	private static String decodeEncodedWord(String value, String encoding, boolean base64) throws Exception
	{
		Encodings textEncoding = TransferEncodingWriter.tryGetEncoding(encoding);
		// An unknown charset makes the whole encoded word disappear from the result.
		if (textEncoding == null)
			return "";
		ByteBuffer2 temp = new ByteBuffer2();

		// The encoded word is decoded as a part body with that transfer encoding would be.
		TransferEncodingWriter.writeEncoded(temp, value, 0, value.length(), base64 ? "base64" : "quoted-printable");

		return textEncoding.getString(temp.toByteArray());
	}

	private static String firstValue(RegexMatcher match)
	{
		// These are paramPattern's three value forms; whichever one matched holds the value.
		int[] ids = { 2, 3, 4 };

		for (int id : ids) {
			MatchGroup group = match.getGroups().getGroup(id);
			if (group.isMatched()) {
				return group.getValue();
			}
		}

		throw new MimeParseException("Malformed MIME heading value.");
	}

	/**
	 * Header names and keywords compare case-insensitively, so they are looked up trimmed and in
	 * lower case.
	 */
	private static String normalize(String value)
	{
		return MessageFormatter.toLower(MessageFormatter.trim(value));
	}

	/**
	 * The text before the first match and the text after it; the whole text alone when there is
	 * no match.
	 */
	private static String[] splitOnce(RegexPattern pattern, String text)
	{
		RegexMatcher match = pattern.match(text);
		if (!match.isFound())
			return new String[] { text };
		// Splits at the first match only: "Content-Type : a:b" gives "Content-Type" and "a:b".
		return new String[] { text.substring(0, match.getIndex()), text.substring(match.getIndex() + match.getLength()) };
	}

	/**
	 * Ends the heading at the first blank line, with optional carriage returns, and falls back to
	 * $ when there is none.
	 */
	private static RegexPattern lineEndPattern = new RegexPattern("\\r?\\n\\r?\\n|$", 0);

	private static RegexPattern foldPattern = new RegexPattern("\\r?\\n(?=\\S)", 0);

	private static RegexPattern colonPattern = new RegexPattern("\\s*:\\s*", 0);

	private static RegexPattern continuationPattern = new RegexPattern("\\r?\\n[ \\t]", 0);

	private static RegexPattern slashPattern = new RegexPattern("\\s+[/\\\\]\\s*|[/\\\\]\\s+", 0);

	private static RegexPattern typePattern = new RegexPattern("\\A([^\\s;]+)\\s*;?\\s*", 0);

	/**
	 * Group 1 is the name; the value is group 2 (a quote followed by text without spaces or
	 * quotes), group 3 (text inside quotes, possibly after an unquoted prefix) or group 4 (a bare
	 * token that ends at whitespace or ';').
	 */
	private static RegexPattern paramPattern = new RegexPattern("([^\\s=]+)\\s*=\\s*(?:\"([^\"\\s]+)\\s*|(?:(?:[^\"\\s]*\\s*\")([^\"]*)\"|([^\"\\s;]+)))\\s*;?\\s*");

	/**
	 * Groups: 1 charset, 2 Q or B, 3 encoded text; surrounding whitespace is part of the match.
	 */
	private static RegexPattern encodedWordPattern = new RegexPattern("\\s*=\\?([^\\s\\(\\)<>@,;:\"/\\[\\]\\?\\.=]+)\\?([QqBb])"
			+ "\\?([^\\s\\?]*)\\?=\\s*", 0);

	private static RegexPattern quotedPattern = new RegexPattern("=([0-9A-F]{2})", 0);

	/**
	 * Positions 0 to 14 are the case labels used by applyHeaderField, parseContentType,
	 * multipartKind and parseContentDisposition.
	 */
	private static final KeywordTable knownHeaders = new KeywordTable(new String[] { "content-type",
			"content-transfer-encoding", "content-id", "content-location", "content-disposition", "boundary",
			"charset", "type", "name", "start", "related", "signed", "alternative", "attachment", "filename" });	

}
