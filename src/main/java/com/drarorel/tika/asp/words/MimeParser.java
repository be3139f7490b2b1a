package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Matcher2;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Parser for MIME format.
 */
final class MimeParser
{
    /**
     * Parse the MIME file to either document or archive.
     *
     * @param input The data to parse.
     */
    static MimePart parse(String input) throws Exception
    {
        // Parse the first heading to define the overall structure of whole input and determine the root container type.
        MimeHeading docHeader = MimeHeadingParser.parseHeading(input, 0, input.length(), true);

        // Check that the heading is relevant to MIME
        if (StringUtil2.isNotEmpty(docHeader.getContentType()) &&
            !supportedTypePattern.isMatch(docHeader.getContentType()))
            throw new UnsupportedOperationException(
                MessageFormatter.format("Specified content type is not supported: {0}.", docHeader.getContentType()));

        // The root part acts as a multipart container for the document part.
        MimeHeading rootHeader = new MimeHeading(0);
        // Synthetic container spanning the whole input. It only gives the first part a parent
        // whose kind lets parseChildren run. The root itself is never returned.
        rootHeader.setMultipartType(3);

        MimePart rootPart = new MimePart(input, null, rootHeader, 0, input.length());
        // Uses the same offset and length as the root, but its body starts after the document
        // heading.
        MimePart firstPart = new MimePart(input, rootPart, docHeader, 0, input.length());
        rootPart.getChildren().add(firstPart);

        firstPart.setName(docHeader.getContentLocation());
        // Parse nested parts of a multipart document.
        if (firstPart.getHeader().getMultipartType() != 0)
            parseChildren(input, firstPart);

        return firstPart;
    }

    /**
     * Parses the MIME part that represents a structured document.
     */
    private static void parseChildren(String input, MimePart part) throws Exception
    {
        // Nested parts are split only under a mixed or alternative parent, or an alternative part
        // inside a signed parent. Any other multipart part stays a leaf.
        boolean shouldParseChildren =
            part.getParent().getHeader().isMultipartMixed() ||
                part.getParent().getHeader().isMultipartAlternative() ||
                (part.getParent().getHeader().isMultipartRelated() && part.getHeader().isMultipartAlternative());

        if (!shouldParseChildren)
            return;

        RegexPattern pattern = boundaryPattern(part.getHeader().getBoundary());
        // Boundaries are searched from this part's body start to the end of the input.
        java.util.ArrayList<RegexMatcher> matches = new java.util.ArrayList<>();
        Matcher2 all = pattern.matchAll(input);
        for (int i = 0; i < all.getCount(); i++)
        {
            if (all.getMatch(i).getIndex() >= part.getStart())
                matches.add(all.getMatch(i));
        }
        for (int iMatch = 0; iMatch < matches.size(); iMatch++)
        {
            RegexMatcher match = matches.get(iMatch);
            if (!match.isFound())
                continue;

            // The group 2 defines suffix ending the terminating Boundary delimiter. Empty group means there is no a suffix.
            if (match.getGroups().getGroup(2).isMatched())
                break;

            int partStart = match.getIndex() + match.getLength();
            // A part runs until the next boundary match. Example: a boundary line ending at 50 and
            // the next match at 300 give a part of length 250. The last match extends to the end
            // of the input.
            int partEnd = iMatch < matches.size() - 1 ? matches.get(iMatch + 1).getIndex() : input.length();
            int partLenght = partEnd - partStart;

            MimeHeading header = MimeHeadingParser.parseHeading(input, partStart, partLenght, false);
            MimePart mimePart = new MimePart(input, part, header, partStart, partLenght);
            part.getChildren().add(mimePart);

            // Nesting continues only below parts whose heading parsed as valid.
            if (mimePart.getHeader().isValid())
            {
                if (mimePart.getHeader().getMultipartType() != 0)
                    parseChildren(input, mimePart);
            }
        }
    }

    /**
     * Returns regular expression pattern that matches MIME boundary.
     */
    private static RegexPattern boundaryPattern(String boundary)
    {
        // The mime boundary is a prefix for boundary's lines.
        String pattern = MessageFormatter.format("^\r*(--{0})(--)?(?:\r?\n)?", RegexPattern.escape(boundary));
        // The boundary is quoted so its characters match literally. Group 2 captures the trailing
        // "--" that marks the closing delimiter.
        return new RegexPattern(pattern, 8);
    }

    /**
     * Content types supported by current parser.
     */
    private static RegexPattern supportedTypePattern =
        new RegexPattern("^(?:multipart/[a-z0-9-]+|(?:text|image)(?:/[^/]*)?)?$", 0);
}
