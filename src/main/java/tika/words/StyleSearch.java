/*
 * Finds the runs a STYLEREF field refers to by walking paragraphs through ParagraphFinder; for
 * each one, matchRuns checks the paragraph style, then a contiguous block of matching runs, then
 * the paragraph-mark style. Matching goes by style index when the name parses as an integer,
 * otherwise by name, alternate name, aliases, or by every list-separated name part. searchForward
 * is shared state: the entry points and the onReset and onFallback hooks set it, while matchRuns,
 * isEnabled and accepts read it. The latest match is kept in currentResult and returned by search.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.StringSplitOptions;
import tika.words.internal.StringUtil;
import gti.cn.tika.words.ref.RefBoolean;

import java.util.HashMap;

/**
 * 在段落和Run中查找匹配给定样式名称的内容,
 * 用于满足样式引用(STYLEREF)域的搜索需求.
 */
final class StyleSearch extends ParagraphFinder
{
    /**
     * 用指定的样式名称创建一个StyleSearch实例.
     */
    private StyleSearch(String styleName, StyleCollection styles)
    {
        // A null name fails here, before any splitting or parsing.
        StringUtil.checkNotNull(styleName);

        this.styles = styles;
        this.styleName = styleName;
        alternateName = StyleNameConverter.toAlternateName(styleName);

        // 按分隔符将样式名称拆分为多个部分, 每个部分可以分别与
        // 样式的名称或别名进行匹配.
        String separator =
            Character.toString(((NumberParser.getListSeparator())));

        this.nameParts =
            MessageFormatter.split(styleName, new String[] {separator}, StringSplitOptions.REMOVE_EMPTY_ENTRIES);

        this.nameAlternates = new String[nameParts.length];
        for (int i = 0; i < nameParts.length; i++)
            nameAlternates[i] = StyleNameConverter.toAlternateName(nameParts[i]);

        // 如果样式名称能够被解析为一个整数, 则只按样式ID进行比较;
        // 否则为 Integer.MIN_VALUE.
        styleIdFilter = NumberParser.tryParseInt(styleName);
    }

    /**
     * 在样式搜索后返回匹配的Run范围.
     *
     * @return
     *     匹配样式名称的Run范围. 如果第一个方向找不到匹配, 则换另一个方向再尝试.
     * @param elm STYLEREF 域对象
     * @param styleName 想要搜索的样式名称
     */
    static RunRange find(FieldStyleRef elm, String styleName) throws Exception
    {
        // The field is parsed first so its start node and search-from-bottom flag can be read;
        // styles come from the field's document.
        elm.ensureParsed();

        StyleSearch s;
        s = new StyleSearch(styleName, elm.getStart().getDocument().getStyles());
        return s.search(elm);
    }

    private RunRange search(FieldStyleRef elm) throws Exception
    {
        // In a header or footer the direction comes from the field; elsewhere the body is searched
        // backward first, then forward.
        if (elm.isInHeaderFooter())
            prepareSearch(elm);
        else
            searchBothDirections(elm);

        return currentResult;
    }

    private void prepareSearch(FieldStyleRef elm) throws Exception
    {
        searchForward = !elm.getSearchFromBottom();
        findParagraph(elm);
    }

    @Override
    protected final void onReset()
    {
        searchForward = false;
    }

    @Override
    protected final void onFallback()
    {
        searchForward = true;
    }

    private void searchBothDirections(Field elm) throws Exception
    {
        if (!tryParagraph(elm, false))
            tryParagraph(elm, true);
    }

    private boolean tryParagraph(Field elm, boolean value) throws Exception
    {
        searchForward = value;
        // searchForward is set before the walk because matchRuns reads it for every visited
        // paragraph.
        return findParagraphFrom(elm.getStart().getParentParagraph(), value, false) != null;
    }

    @Override
    final Paragraph process(Paragraph para)
    {
        if (para == null)
        {
            return null;
        }

        // Each call replaces currentResult, with null too when this paragraph has no match.
        currentResult = matchRuns(para);
        return (currentResult != null) ? currentResult.getParagraph() : null;
    }

    private RunRange matchRuns(Paragraph para)
    {
        if (para.getAncestor(3) == null)
            return null;

        int count = para.getRuns().getCount();
        boolean matchesPara = false;
        boolean matchesPrevPara = false;

        // A paragraph whose own style matches is taken whole, in the current direction, before any
        // run is examined.
        if (isStartCandidate(para))
        {
            return RunRange.forParagraph(para, searchForward);
        }

        int firstMatch = -1;
        int lastMatch = -1;

        // Searching backward, the paragraph mark is checked first; when it matches and the
        // paragraph is in top-level content, the loop below stops at the first non-matching run
        // even before any run has matched.
        matchesPara = (matchesPrevPara = !searchForward && matchesPreviousParagraph(para)) &&
            isInTopLevelContent(para);

        for (int i = 0; i < count; i++)
        {
            // Backward searches start at the last run, so firstMatch is then the higher index:
            // with four runs where runs 1 and 2 match, forward gives firstMatch 1 and lastMatch 2,
            // backward gives firstMatch 2 and lastMatch 1.
            int runIndex = searchForward ? i : count - 1 - i;
            if (matchesRun(para.getRuns().get(runIndex)))
            {
                lastMatch = runIndex;
                if (firstMatch < 0)
                    firstMatch = runIndex;
            }
            else if (firstMatch >= 0 || matchesPara)
            {
                // 在已有匹配之后遇到第一个不匹配的Run时退出.
                break;
            }
        }

        // 向前搜索时, 如果没有匹配或者匹配一直延续到段落末尾,
        // 再检查段落标记的样式.
        if (searchForward)
        {
            // Going forward lastMatch is the larger index: with four runs matching at 2 and 3 it
            // is 3 == count - 1, so the mark is checked; a value of -1 (no match) also leads to
            // the check.
            int runIndex = Math.max(firstMatch, lastMatch);
            boolean reachesEnd = runIndex < 0 || runIndex == count - 1;

            matchesPara = (matchesPrevPara = reachesEnd &&
                matchesPreviousParagraph(para)) &&
                isInTopLevelContent(para);
        }


        return RunRange.create(para, firstMatch, lastMatch, searchForward, matchesPara, matchesPrevPara);
    }

    private boolean isStartCandidate(Paragraph para)
    {
        if (allowsSearch(para))
        {
            if (matchesStyleId(para.getParaPr(), true))
                return true;
        }

        return false;
    }

    private boolean allowsSearch(Paragraph para)
    {
        // 向前搜索时, 跳过只有标记而没有Run的段落.
        if (searchForward && isEmptyMarkedParagraph(para))
            return false;
        else
            return true;
    }

    private static boolean isEmptyMarkedParagraph(Paragraph para)
    {
        if (para.hasMarkers())
        {
            if (para.getRuns().getCount() == 0)
                return true;
        }

        return false;
    }

    private boolean matchesPreviousParagraph(Paragraph para)
    {
        return matchesStyleId(para.getParagraphBreakRunPr(), false);
    }

    private static boolean isInTopLevelContent(Paragraph para)
    {
        // 父节点类型为 7 的段落, 只有在其后还有兄弟节点时才满足条件.
        if (para.getParentNode().getNodeType() != 7)
            return true;

        if (para.getNextSiblingSkippingMarkers() != null)
            return true;

        return false;
    }

    private boolean matchesRun(Run run)
    {
        return matchesStyleId(run.getRunPr(), false);
    }

    private boolean matchesStyleId(PropertyCollection ps, boolean isParaProperty)
    {
        // The fetched value is the style index later passed to getByIstd; paragraphs and runs keep
        // it under different keys.
        int styleId = (Integer) ps.fetchAttr(isParaProperty ? 1000 : 50);

        // 如果样式名称是一个数字, 只按样式ID进行比较.

        if (styleIdFilter != Integer.MIN_VALUE)
        {
            // For example, a name of "7" matches index 7 and nothing else, whatever that style is
            // called.
            if (styleIdFilter == styleId)
                return true;
            else
                return false;
        }

        int flags = isParaProperty ? 0 : 10;
        return matchesStyle(styles.getByIstd(styleId, flags));
    }

    private boolean matchesStyle(Style style)
    {
        // 依次检查样式名称、备用名称和所有别名.

        if (matchesName(style.getName()))
            return true;

        if (matchesName(style.getAlternateName()))
            return true;

        for (String name : style.getAliases())
        {
            if (matchesName(name))
                return true;
        }

        // 最后检查拆分后的每个名称部分是否都能在此样式的名称或别名中找到.

        return matchesAllNames(style);
    }

    /**
     * Each part may match the style name or any alias, so with parts "Heading 1" and "Title" a
     * style named Heading 1 carrying the alias Title passes. A part matched by neither rejects the
     * style, and with no parts the loop never runs and the result is true.
     */
    private boolean matchesAllNames(Style style)
    {
        String[] aliases =
            style.getAliases();
        String styleName =
            style.getName();

        for (int i = 0; i < nameParts.length; i++)
        {
            String namePart = nameParts[i];
            String altNamePart = nameAlternates[i];

            if (matchesEither(styleName, namePart, altNamePart) ||
                anyNameMatches(aliases, namePart, altNamePart))
            {
                // 继续检查下一个名称部分
                continue;
            }
            else
            {
                // 此样式中没有该名称部分
                return false;
            }
        }

        return true;
    }

    private boolean matchesName(String name)
    {
        return matchesEither(name, styleName, alternateName);
    }

    private boolean matchesEither(String name, String expected, String choice)
    {
        if (nameEquals(name, expected) || nameEquals(name, choice))
            return true;
        else
            return false;
    }

    private boolean nameEquals(String name, String expected)
    {
        if (expected == null)
            return false;

        // Ambiguity is judged on the expected name, so the same style name can compare
        // case-sensitively for one search term and case-insensitively for another.
        if (isAmbiguousName(expected))
        {
            // 文档中有多个样式匹配此名称时, 按大小写精确比较.
            return name.equals(expected);
        }
        else
        {
            return StringUtil.equalsIgnoreCase(name, expected);
        }
    }

    private boolean anyNameMatches(String[] aliases, String name, String altName)
    {
        for (String currentAlias : aliases)
        {
            if (matchesEither(currentAlias, name, altName))
                return true;
        }

        return false;
    }

    /**
     * isEnabled and accepts follow the current direction: accepts is true for every paragraph when
     * searching backward, but only for null when searching forward.
     */
    @Override
    final boolean isEnabled()
    {
        return searchForward;
    }

    @Override
    final boolean accepts(Paragraph para)
    {
        return !searchForward || (para == null);
    }

    /**
     * Computed once per name and then served from ambiguityCache for the rest of this search.
     */
    private boolean isAmbiguousName(String name)
    {
        RefBoolean out_value = new RefBoolean(false);
        boolean found = CollectionUtil.tryGetValue(ambiguityCache, name, out_value);

        if (found)
            return out_value.get();
        else
        {
            boolean ambiguous = countMatches(name);
            ambiguityCache.put(name, ambiguous);
            return ambiguous;
        }
    }

    /**
     * Counting stops at the second style whose name or alias equals the name ignoring case; zero
     * or one such style means not ambiguous.
     */
    private boolean countMatches(String name)
    {
        int count = 0;

        for (Style style : styles)
        {
            if (styleMatchesName(style, name))
                ++count;

            if (count > 1)
                return true;
        }

        return false;
    }

    private static boolean styleMatchesName(Style style, String name)
    {
        if (StringUtil.equalsIgnoreCaseOrdinal(name, style.getName()))
            return true;

        for (String aliase : style.getAliases())
        {
            if (StringUtil.equalsIgnoreCaseOrdinal(name, aliase))
                return true;
        }

        return false;
    }

    private StyleCollection styles;
    private HashMap<String, Boolean> ambiguityCache = new HashMap<String, Boolean>();

    private String styleName;
    private String alternateName;
    private String[] nameParts;
    private String[] nameAlternates;
    private int styleIdFilter;

    private boolean searchForward;
    /**
     * Holds the outcome of the most recent process call, and is null before any call.
     */
    private RunRange currentResult;
}
