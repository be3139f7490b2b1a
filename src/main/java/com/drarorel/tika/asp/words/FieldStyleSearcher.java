/*
 * Finds the paragraph range near a field whose paragraph or run style matches a requested style
 * name. search builds a matcher from the name, then searchFrom picks a strategy: inside a table
 * the ParagraphResolver base walks in the field's chosen direction, otherwise the field's
 * paragraph is searched backward and then forward. Candidate paragraphs pass through
 * convertParagraph, which stores the range in result. The searchForward field is state shared by
 * computeResult, canContinue and accepts, so both search paths set it before searching.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.SplitFlags;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.ref.RefBoolean;

import java.util.HashMap;

final class FieldStyleSearcher extends ParagraphResolver {
    /**
     * nameAlias and nameAliases hold StyleAliasUtil alternate names for the whole requested name
     * and for each separator-split part, at the same indexes as nameParts.
     */
    private String nameAlias, styleName;
    private String[] nameParts, nameAliases;
    /**
     * Holds the requested name parsed as a number; Integer.MIN_VALUE is the value that makes
     * matchesStyleId compare style names instead of ids.
     */
    private int styleId;
    private StyleCollection styles;

    private FieldStyleSearcher(String styleName, StyleCollection styles) {
        MessageFormatter.checkNotNull(styleName);

        this.styles = styles;
        this.styleName = styleName;
        this.nameAlias = StyleAliasUtil.getAlternateName(styleName);

        String delimiter = Character.toString(IntParser.getSeparatorChar());
        // Empty pieces are dropped, so repeated separators do not create empty parts for
        // matchesAllNames.
        nameParts = MessageFormatter.split(styleName, new String[] {delimiter}, SplitFlags.REMOVE_EMPTY_ENTRIES);
        nameAliases = new String[nameParts.length];
        for (int i = 0; i < nameParts.length; i++) {
            nameAliases[i] = StyleAliasUtil.getAlternateName(nameParts[i]);
        }

        styleId = IntParser.tryParseInt(styleName);
    }

    static ParagraphRange search(FieldStyleRef fr, String styleName)
            throws Exception {
        fr.hasOwner();
        return new FieldStyleSearcher(styleName, 
                fr.getStart().getDocument().getStyles()).searchFrom(fr);
    }

    private ParagraphRange searchFrom(FieldStyleRef fr) throws Exception {
        // Within a table the field's search-from-bottom flag fixes the direction; elsewhere
        // searchAll tries both directions.
        if (fr.isInsideTable())
            searchWithDirection(fr);
        else
            searchAll(fr);
        return result;
    }

    private void searchWithDirection(FieldStyleRef fr) throws Exception {
        searchForward = !fr.getSearchFromBottom();
        resolveParagraph(fr);
    }

    @Override
    protected final void onFinish() {
        searchForward = false;
    }

    @Override
    protected final void onFallback() {
        searchForward = true;
    }

    /**
     * Searches backward first and searches forward only when the backward search found nothing.
     */
    private void searchAll(Field f) throws Exception {
        if (!searchParagraph(f, false))
            searchParagraph(f, true);
    }

    private boolean searchParagraph(Field f, boolean forward)
            throws Exception {
        searchForward = forward;
        return findParagraph(f.getStart().getParentParagraph(), forward, false) != null;
    }

    /**
     * Records the range for p in result and hands back its paragraph, or null when p is null or no
     * range applies.
     */
    @Override
    final Paragraph convertParagraph(Paragraph p) {
        if (p == null)
            return null;
        result = computeResult(p);
        return result != null ? result.getParagraph() : null;
    }

    /**
     * Returns null for paragraphs outside the document body. When the paragraph style matches
     * (and, going forward, the paragraph is not empty), the whole paragraph is taken. Otherwise
     * runs are scanned in search order and the first contiguous block of matching runs is kept.
     * Example: forward over runs [no, yes, yes, no] gives paraStart 1 and paraEnd 2; backward
     * gives paraStart 2 and paraEnd 1, so the ends follow scan order.
     */
    private ParagraphRange computeResult(Paragraph p) {
        if (p.getAncestor(NodeType.BODY) == null)
            return null;

        boolean useParagraph, checkCell;
        int paraEnd = -1, paraStart = -1, count = p.getRuns().getCount();

        if (isSearchDisabled(p))
            return ParagraphRange.createForParagraph(p, searchForward);

        // Going backward, a paragraph-mark style match means the paragraph itself qualifies; with
        // checkCell also set, the scan stops at the first non-matching run counted from the last
        // run.
        useParagraph = checkCell = !searchForward && hasMatchingParent(p);
        checkCell = checkCell && isNotInTableCell(p);
        for (int i = 0; i < count; i++) {
            int idx = searchForward ? i : count - 1 - i;
            Run r = p.getRuns().get(idx);
            if (matchesRun(r)) {
                paraEnd = idx;
                if (paraStart < 0)
                    paraStart = idx;
            } else if (paraStart >= 0 || checkCell)
                break;
        }
        // Going forward the paragraph mark counts only when no run matched or the matching block
        // reaches the last run: with 4 runs, paraEnd 2 does not qualify and paraEnd 3 does.
        if (searchForward) {
            int pidx = Math.max(paraStart, paraEnd);
            useParagraph = checkCell = (pidx < 0 || pidx == count - 1) && hasMatchingParent(p);
            checkCell = checkCell && isNotInTableCell(p);
        }

        return ParagraphRange.create(p, paraStart, paraEnd, searchForward,
                checkCell, useParagraph);
    }

    /**
     * True when the paragraph style itself matches, except that going forward an empty paragraph
     * never counts.
     */
    private boolean isSearchDisabled(Paragraph p) {
        return allowsSearch(p) && matchesStyleId(p.getParagraphProperties(), true);
    }

    private boolean allowsSearch(Paragraph p) {
        return !searchForward || !isEmptyParagraph(p);
    }

    private static boolean isEmptyParagraph(Paragraph p) {
        return !p.hasNonBlankChild() && p.getRuns().getCount() == 0;
    }

    private boolean hasMatchingParent(Paragraph p) {
        return matchesStyleId(p.getParagraphBreakRunProperties(), false);
    }

    /**
     * True unless the paragraph sits directly in a cell that is not itself nested inside another
     * cell.
     */
    private static boolean isNotInTableCell(Paragraph p) {
        return p.getParentNode().getNodeType() != NodeType.CELL ||
                p.getParentNode().getAncestor(NodeType.CELL) != null;
    }

    private boolean matchesRun(Run r) {
        return matchesStyleId(r.getRunProperties(), false);
    }

    /**
     * A numeric requested name is compared directly to the style key. Otherwise the key is looked
     * up in styles, with a different fallback index for paragraph and run attributes, and the
     * resulting style's names are compared.
     */
    private boolean matchesStyleId(AttrCollection attrs, boolean paraMark) {
        // style key of the paragraph attributes or of the run attributes
        int id = (Integer)attrs.getValueOrDefault(
                paraMark ? 1000 : 50);
        if (styleId != Integer.MIN_VALUE)
            return styleId == id;

        else {
            int fallback = paraMark ? 0 : 10;
            Style s = styles.getByIndexOrFallback(id, fallback);
            return matchesStyle(s);
        }
    }

    /**
     * Tries the whole requested name (or its alternate) against the style's name, display name and
     * each alias; failing that, every separated part must match.
     */
    private boolean matchesStyle(Style s) {
        if (matchesName(s.getName()))
            return true;
        if (matchesName(s.getDisplayName()))
            return true;
        for (String name : s.splitAliases()) {
            if (matchesName(name))
                return true;
        }
        return matchesAllNames(s);
    }

    /**
     * Each part of the requested name, or its alternate, must equal the style's name or one of its
     * aliases; a single unmatched part rejects the style, and different parts may match different
     * names.
     */
    private boolean matchesAllNames(Style s) {
        String[] aliases = s.splitAliases();
        String name = s.getName();

        for (int i = 0; i < nameParts.length; i++) {
            String np = nameParts[i], alias = nameAliases[i];
            if (!matchesEither(name, np, alias) &&
                    !anyNameMatches(aliases, np, alias))
                return false;
        }
        return true;
    }

    private boolean matchesName(String pattern) {
        return matchesEither(pattern, styleName, nameAlias);
    }

    private boolean matchesEither(String pattern, String nameFirst, String nameSecond) {
        return matchesPattern(pattern, nameFirst) ||
               matchesPattern(pattern, nameSecond);
    }

    /**
     * A name that two or more styles share case-insensitively needs an exact, case-sensitive
     * match; otherwise case is ignored. Example: with styles Heading and heading both present, the
     * requested name heading no longer matches Heading.
     */
    private boolean matchesPattern(String pattern, String name) {
        if (name == null)
            return false;
        if (isAmbiguousName(name))
            return pattern.equals(name);
        else
            return MessageFormatter.equalsIgnoreCase(pattern, name);
    }

    private boolean anyNameMatches(String[] aliases, String name, String nameAlias) {
        for (String alias : aliases) {
            if (matchesEither(alias, name, nameAlias))
                return true;
        }
        return false;
    }

    /**
     * Continuation is allowed only while searching forward; going backward any paragraph is
     * accepted, and going forward only null is.
     */
    @Override
    final boolean canContinue() { return searchForward; }
    @Override
    final boolean accepts(Paragraph p) {
        return !searchForward || p == null;
    }

    /**
     * Memoises countMatches per name in matchCache, since each uncached call walks the whole style
     * collection.
     */
    private boolean isAmbiguousName(String name) {
        RefBoolean countResult = new RefBoolean(false);
        boolean cached = NodeUtils.tryGetValue(matchCache, name, countResult);
        boolean matches = countResult.get();
        if (cached)
            return matches;
        matches = countMatches(name);
        matchCache.put(name, matches);
        return matches;
    }

    /**
     * Stops at the second matching style, because two matches already make the name ambiguous.
     */
    private boolean countMatches(String name) {
        int count = 0;
        for (Style s : styles) {
            boolean matched = styleMatches(s, name);
            if (matched)
                count++;
            if (count > 1)
                return true;
        }
        return false;
    }

    private static boolean styleMatches(Style s, String name) {
        if (MessageFormatter.equalsIgnoreCase(name, s.getName()))
            return true;
        for (String alias : s.splitAliases())
            if (MessageFormatter.equalsIgnoreCase(name, alias))
                return true;
        return false;
    }

    /**
     * Range built by the latest convertParagraph call; searchFrom returns it.
     */
    private ParagraphRange result;
    private boolean searchForward;
    /**
     * Maps a requested name or part to whether more than one style matches it; it lasts as long as
     * this searcher, which search creates anew on each call.
     */
    private HashMap<String, Boolean> matchCache = new HashMap<String, Boolean>();
}
