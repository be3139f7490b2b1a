package tika.words;

import java.util.ArrayList;
import java.util.Collection;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.RegexMatcher;
import tika.words.internal.RegexPattern;
import tika.words.internal.StringUtil;
import tika.words.internal.CollectionUtil;

/**
 * Represents the EQ "equation" field that inserts an office math object.
 */
public class FieldEQ extends Field
{
    /// <summary>
    /// Holds detected run properties of the field piece.
    /// </summary>
    private RunProperties2 runProperties;

    /// <summary>
    /// Creates result node(s) for the EQ field.
    /// </summary>
    /// <returns>The field result.</returns>
    @Override
    final NodeRange2 buildResult() throws Exception
    {
        // Build the formulas from the first argument.
        Text2 formulas = getArgs().get(0) != null ? getArgs().get(0).getValue() : Text2.EMPTY;
        // A missing first argument is treated as empty text, so the field then produces an empty
        // run and not a math object.
        Node math = buildMath(formulas);

        // Create another paragraph to hold math text output.
        Paragraph outputPara = new Paragraph(getStart().getDocument(), (ParagraphProperties2)getStart().getParentParagraph().getParagraphProperties().copy(), new RunProperties2());
        // The returned range holds only the math node. The paragraph just gives it a parent that
        // carries a copy of the start paragraph's formatting.
        outputPara.appendChild(math);

        // Return math text.
        return new NodeRange2(math, math);
    }

    /// <summary>
    /// Builds math text from the supplied formulas.
    /// </summary>
    private Node buildMath(Text2 formulas) throws Exception
    {
        // Any exception while parsing or building turns into a bold "Error!" run. Examples are an
        // unmatched ')', an unknown function switch, or too few arguments.
        try
        {
            // Surrounding whitespace is dropped first, so a script of only spaces counts as empty.
            formulas = formulas.trim();

            // Handle the special-case of an empty string.
            if (formulas.getLength() <= 0)
                return new Run(getStart().getDocument());

            // Grab the starting run properties.
            runProperties = (RunProperties2) getStart().getRunPr().copy();

            // runProperties is assigned just above and every build method reads it, so no builder
            // may run before this point.
            final OfficeMath math = new OfficeMath(getStart().getDocument(), new MathGroupNode(), runProperties); 
            final OfficeMath field = new OfficeMath(getStart().getDocument(), new MathPlainFilter(), runProperties);
            math.appendChild(field);
            // Top-level tokens go into the inner node, which sits inside the outer one.
            appendAllNodes(field, parseElements(formulas));
            math.setMathDirty(true);
            return math;
        }
        catch (Exception ex)
        {
            Run error = new Run(getStart().getDocument(), "Error!");
            error.setRunPr((RunProperties2)getStart().getRunPr().copy());
            error.getFont().setBold(true);
            return error;
        }
    }

    /// <summary>
    /// Converts field script into individual math tokens.
    /// </summary>
    private ArrayList<Node> parseElements(Text2 script) throws Exception
    {
        // A null or empty script yields an empty list, not an exception.
        ArrayList<Node> results = new ArrayList<Node>();
        if (script != null && script.getLength() != 0)
        {
            StringBuilder scratch = new StringBuilder();
            TextBuilder2 groupContent = new TextBuilder2();
            ArrayList<String> tokens = new ArrayList<String>();
            ArrayList<Text2> content = new ArrayList<Text2>();
            ArrayList<StyledChar> groups = new ArrayList<StyledChar>();
            // State: scratch holds the switch being read, groups is a stack of open '('
            // characters, tokens collects switches, and content collects the top-level arguments
            // of the current group.
            for (int i = 0; i < script.getLength(); i++)
            {
                final StyledChar styledChar = script.charAt7(i);
                // A backslash starts a switch only outside any group. Inside a group it stays in
                // the text, so the recursive parse of that argument sees it.
                if (isEscape(styledChar.getCharacter()) && groups.size() == 0)
                {
                    if (scratch.length() != 0)
                    {
                        tokens.add(MessageFormatter.format(scratch.toString()));
                        scratch.setLength(0);
                    }
                    scratch.append(styledChar.getCharacter());
                }
                else if (isOpenParen(styledChar.getCharacter()))
                {
                    // A backslash directly followed by '(' forms a literal switch such as "\(",
                    // which is used as a bracket argument, as in "\bc\(".
                    if (scratch.length() == 1)
                    {
                        scratch.append(styledChar.getCharacter());
                        continue;
                    }
                    // A pending switch is closed off before its argument group opens.
                    if (scratch.length() != 0 && groups.size() == 0)
                    {
                        tokens.add(MessageFormatter.format(scratch.toString()));
                        scratch.setLength(0);
                    }
                    // Nested '(' characters are kept in the argument text so the argument's own
                    // parse can rebuild the inner function.
                    if (groups.size() > 0)
                        groupContent.append(styledChar);
                    groups.add(styledChar);
                }
                else if (isCloseParen(styledChar.getCharacter()))
                {
                    if (scratch.length() == 1)
                    {
                        scratch.append(styledChar.getCharacter());
                        continue;
                    }
                    // Only the outermost ')' ends a function. The last segment is always added
                    // here, so content holds one more entry than the top-level separators, and at
                    // least one.
                    if (groups.size() == 1)
                    {
                        content.add(groupContent.toText().trim());
                        groupContent.clear();
                        scratch.setLength(0);
                        // With no switch before it, the group is plain text and is emitted as "(",
                        // its characters, and ")".
                        if (tokens.size() != 0)
                            results.add(buildFunction(tokens, content));
                        else
                            addBracketedRun(groups.get(0), content.get(0), styledChar, results);
                        tokens.clear();
                        content.clear();
                    }
                    // A ')' with no open group throws here, which buildMath reports as the Error!
                    // run.
                    groups.remove(groups.size() - 1);
                    if (groups.size() > 0)
                        groupContent.append(styledChar);
                }
                else if (isSeparator(styledChar.getCharacter()) && groups.size() > 0)
                {
                    // Separators split arguments only at the outermost level of a function. Deeper
                    // ones, and those in a plain group, remain in the text.
                    if (groups.size() == 1 && tokens.size() != 0)
                    {
                        content.add(groupContent.toText().trim());
                        groupContent.clear();
                    }
                    else
                        groupContent.append(styledChar);
                }
                else if (groups.size() > 0)
                    groupContent.append(styledChar);
                else if (scratch.length() != 0)
                    scratch.append(styledChar.getCharacter());
                else
                    addCharRun(styledChar, results);
            }
        }
        // An unclosed group or a trailing switch left when the loop ends produces no node.
        return results;
    }

    /// <summary>
    /// Adds the specified text to a run.
    /// </summary>
    private void addCharRun(StyledChar styledChar, Collection<Node> results)
    {
        // Each character becomes its own run with its own formatting, so mixed formatting inside
        // the script is kept.
        Run text = new Run(getStart().getDocument(), Character.toString(styledChar.getCharacter()));
        text.setRunPr(styledChar.getStyle());
        results.add(text);
    }

    /// <summary>
    /// Adds the bracketed text as one run per character.
    /// </summary>
    private void addBracketedRun(StyledChar open, Text2 content, StyledChar close, Collection<Node> results)
    {
        // The original bracket characters and their formatting are reused, not fixed '(' and ')'.
        addCharRun(open, results);
        for (int i = 0; i < content.getLength(); i++)
            addCharRun(content.charAt7(i), results);
        addCharRun(close, results);
    }

    /// <summary>
    /// Assembles a set of tokens into a function.
    /// </summary>
    private OfficeMath buildFunction(ArrayList<String> tokens, ArrayList<Text2> content) throws Exception
    {
        // Only the function name is lowercased before lookup. Later switches are compared by each
        // builder on its own.
        final String funcName = tokens.get(0);
        // The indices follow switchWords: 0 "\a", 1 "\b", 2 "\d", 3 "\f", 4 "\i", 5 "\l", 6 "\o",
        // 7 "\r", 8 "\s", 9 "\x". Any other name throws.
        switch (switchWords.indexOf(funcName.toLowerCase()))
        {
            case 0:
                return buildArray(tokens, content);
            case 1:
                return buildBox(tokens, content);
            case 2:
                return buildDisplacement();
            case 3:
                return buildFraction(content);
            case 4:
                return buildIntegral(tokens, content);
            case 5:
                return buildList(content);
            case 6:
                return buildOverstrike(content);
            case 7:
                return buildRadical(content);
            case 8:
                return buildScript(tokens, content);
            case 9:
                return buildBorderBox(tokens, content);
            default:
                throw new IllegalArgumentException("Unexpected token.");
        }
    }

    /// <summary>
    /// Builds an \a function from the supplied field tokens.
    /// </summary>
    private OfficeMath buildArray(ArrayList<String> tokens, ArrayList<Text2> content) throws Exception
    {
        final MathContainer2 container = new MathContainer2();
        final OfficeMath array = new OfficeMath(getStart().getDocument(), container, runProperties);

        AlignmentProperties alignmentOptions = new AlignmentProperties();
        // This is the column count. It stays at least 1 even if no "\co" is given or "\co0" is
        // given.
        int maxColumnFills = 1;
        for (String token : tokens)
        {
            final RegexMatcher matcher = fieldPattern.matcher(token);
            final String tok = MessageFormatter.format(matcher.getGroups().getGroup(1).getValue());
            // For example, "\co3" splits into "\co" and 3. A switch without digits gives 0.
            final int options = StringUtil.hasValue(matcher.getGroups().getGroup(2).getValue())? NumberParser.parseInt(matcher.getGroups().getGroup(2).getValue()) : 0; 
            // The cases are 13 "\co", 10 "\al", 11 "\ac", 12 "\ar", 15 "\hs" and 14 "\vs". The
            // last alignment switch wins, and it is copied to every column.
            switch (switchWords.indexOf(tok))
            {
                case 13:
                    // Using the maximum means repeated "\co" switches keep the largest count.
                    maxColumnFills = Math.max(maxColumnFills, options);
                    break;
                case 10:
                    alignmentOptions.setHorizontalAlignment(1);
                    break;
                case 11:
                    alignmentOptions.setHorizontalAlignment(2);
                    break;
                case 12:
                    alignmentOptions.setHorizontalAlignment(3);
                    break;
                case 15:
                    container.setTopGap(3);
                    container.setBottomGap(CollectionUtil.toPoints(options));
                    break;
                case 14:
                    container.setColumnGap(3);
                    container.setRowGap(CollectionUtil.toPoints(options));
                    break;
            }
        }

        // Add the specified number of column specs to the container.
        for (int i = 0; i < maxColumnFills; i++)
            container.getProperties().addCopies(alignmentOptions.copy(), 1);

        container.setMaxWidth(25);

        OfficeMath item = appendMathGroup(array, runProperties, false);

        // Insert work into each column, one at a time.
        int workAdded = 0;
        // Entries fill rows left to right. For example, "\co2" with 5 entries gives rows of 2, 2
        // and 1.
        for (Text2 work : content)
        {
            // Create new item once the previous item has reached capacity.
            if (workAdded >= maxColumnFills)
            {
                item = appendMathGroup(array, runProperties, false);
                workAdded = 0;
            }
            final OfficeMath node = new OfficeMath(getStart().getDocument(), new MathRun(8), runProperties);
            appendAllNodes(node, parseElements(work));
            item.appendChild(node);
            workAdded += 1;
        }
        return array;
    }

    /// <summary>
    /// Builds a \b function from the supplied field tokens.
    /// </summary>
    private OfficeMath buildBox(ArrayList<String> tokens, ArrayList<Text2> content) throws Exception
    {
        final MathDelimiter box = new MathDelimiter();
        // Holds the last "\b", "\lc", "\rc" or "\bc" switch, which decides what a following
        // bracket token sets.
        String last = "";
        for (String token : tokens)
        {
            // The raw token is compared, so a digit suffix or different case does not match a
            // keyword here.
            switch (switchWords.indexOf(token))
            {
                // Configuration tokens.
                case 1:
                    last = token;
                    break;
                // Both brackets are reset to '\0' only when this switch directly follows "\b". For
                // example, "\b\lc\[" gives '[' on the left and '\0' on the right.
                case 16:                            
                case 17:
                case 18:
                    // Clear the parentheses when switching strategies.
                    if ("\\b".equals(last))
                        box.setOpenChar('\0');
                    if ("\\b".equals(last))
                        box.setCloseChar('\0');
                    last = token;
                    break;
                // General arguments
                default:
                    // Add the bracket to the group.   
                    switch (switchWords.indexOf(last))
                    {
                        // A bracket token looks like "\[", so charAt(1) is the bracket. Tokens are
                        // ignored until one of these three switches has been seen.
                        case 17:
                            box.setOpenChar(token.charAt(1));
                            break;
                        case 16:
                            box.setCloseChar(token.charAt(1));
                            break;
                        case 18:
                            box.setOpenChar(token.charAt(1));
                            // For example, "\bc\{" sets '{' and '}'.
                            box.setCloseChar(matchingBracket(token.charAt(1)));
                            break;
                    }
                    break;
            }
        }

        // Spot to hold the operator result.
        OfficeMath field = new OfficeMath(getStart().getDocument(), box, runProperties);

        // Read the first argument into a local formula, then append it as a group.
        final OfficeMath node = new OfficeMath(getStart().getDocument(), new MathRun(8), runProperties);
        // Only the first argument is used, and any further ones are ignored.
        appendAllNodes(node, parseElements(content.get(0)));
        field.appendChild(node);
        return field;
    }

    /// <summary>
    /// Builds a \d function from the supplied field tokens.
    /// </summary>
    private OfficeMath buildDisplacement()
    {
        // Tokens and arguments are not used, so this always yields an empty node.
        return new OfficeMath(getStart().getDocument(), new MathBorderFilter(), runProperties);
    }

    /// <summary>
    /// Builds an \f function from the supplied field tokens.
    /// </summary>
    private OfficeMath buildFraction(ArrayList<Text2> content) throws Exception
    {
        // Spot to hold the operator result.
        final OfficeMath field = new OfficeMath(getStart().getDocument(), new MathEquationArray(), runProperties);

        // Read numerator formula into a math node group.
        final OfficeMath numerator = new OfficeMath(getStart().getDocument(), new MathRun(12), runProperties);
        final OfficeMath denominator = new OfficeMath(getStart().getDocument(), new MathRun(11), runProperties);
        field.appendChild(numerator);
        field.appendChild(denominator);
        // Two arguments are required. Without a separator, get(1) throws and the field shows
        // Error!.
        appendAllNodes(numerator, parseElements(content.get(0)));
        appendAllNodes(denominator, parseElements(content.get(1)));
        return field;
    }

    /// <summary>
    /// Builds an \i function from the supplied field tokens.
    /// </summary>
    private OfficeMath buildIntegral(ArrayList<String> tokens, ArrayList<Text2> content) throws Exception
    {
        final MathIntegral moper = new MathIntegral();
        // Defaults are slot index 1 and a hidden character. "\in" sets slot index 0.
        moper.setSlotIndex(1);
        String last = "";
        moper.setHidden(true);
        for (String token : tokens)
        {
            switch (switchWords.indexOf(token))
            {
                // 20 is "\pr" (U+220F) and 19 is "\su" (U+2211). A later "\fc" or "\vc" bracket
                // token overrides the character.
                case 20:
                    moper.setCharacter('\u220F');
                    break;
                case 19:
                    moper.setCharacter('\u2211');
                    break;
                case 21:
                    moper.setSlotIndex(0);
                    break;
                case 22:                       
                case 23:
                    last = token;
                    break;
                default:
                    switch (switchWords.indexOf(last))
                    {
                        // "\fc" shows the given character and "\vc" hides it. The character is
                        // charAt(1) of the following token, for example "\fc\|".
                        case 22:
                            moper.setCharacter(token.charAt(1));
                            moper.setHidden(false);
                            break;
                        case 23:
                            moper.setCharacter(token.charAt(1));
                            moper.setHidden(true);
                            break;
                    }
                    break;
            }
        }

        // Spot to hold the operator result.
        final OfficeMath operator = new OfficeMath(getStart().getDocument(), moper, runProperties);

        // Read subscript formula into a math node group.
        final OfficeMath below = new OfficeMath(getStart().getDocument(), new MathRun(24), runProperties);
        final OfficeMath above = new OfficeMath(getStart().getDocument(), new MathRun(25), runProperties);
        final OfficeMath limit = new OfficeMath(getStart().getDocument(), new MathRun(8), runProperties);
        operator.appendChild(below);
        operator.appendChild(above);
        operator.appendChild(limit);
        // Three arguments are required in the order lower, upper and body. Fewer make get() throw,
        // which shows Error!.
        appendAllNodes(below, parseElements(content.get(0)));
        appendAllNodes(above, parseElements(content.get(1)));
        appendAllNodes(limit, parseElements(content.get(2)));
        return operator;
    }

    /// <summary>
    /// Builds an \l function from the supplied field tokens.
    /// </summary>
    private OfficeMath buildList(ArrayList<Text2> content) throws Exception
    {
        // Build the group node.
        MathDelimiter dlist = new MathDelimiter();
        // The list separator matches the one the parser split on, so a reparsed list keeps its
        // separator.
        dlist.setOpenChar(' ');
        dlist.setCloseChar(' ');
        dlist.setSeparatorChar(separatorChar());
        OfficeMath list = new OfficeMath(getStart().getDocument(), dlist, runProperties);

        // Read entries into individual groups.
        for (Text2 text : content)
        {
            final OfficeMath math = new OfficeMath(getStart().getDocument(), new MathRun(8), runProperties);
            list.appendChild(math);
            appendAllNodes(math, parseElements(text));
        }
        return list;
    }

    /// <summary>
    /// Builds an \o function from the supplied field tokens.
    /// </summary>
    private OfficeMath buildOverstrike(ArrayList<Text2> content) throws Exception
    {
        // Create the container and spec.
        MathContainer2 container = new MathContainer2();
        // The container starts with one spec and gains one per entry below, so n entries give n +
        // 1 specs.
        container.getProperties().addCopies(new AlignmentProperties(), 1);

        // Append the group that holds the overstruck items.
        OfficeMath overstrike = new OfficeMath(getStart().getDocument(), container, runProperties);
        // All entries share a single group; only this overstrike group is created with the flag
        // set.
        OfficeMath group = appendMathGroup(overstrike, runProperties, true);

        // Insert work into each column, one at a time.
        AlignmentProperties alignmentOptions = new AlignmentProperties();
        for (Text2 work : content)
        {
            final OfficeMath node = new OfficeMath(getStart().getDocument(), new MathRun(8), runProperties);
            group.appendChild(node);
            container.getProperties().addCopies(alignmentOptions.copy(), 1);
            appendAllNodes(node, parseElements(work));
        }
        return overstrike;
    }

    /// <summary>
    /// Builds an \r function from the supplied field tokens.
    /// </summary>
    private OfficeMath buildRadical(ArrayList<Text2> content) throws Exception
    {
        // Spot to hold the operator result.
        final OfficeMath field = new OfficeMath(getStart().getDocument(), new MathAccentFilter(), runProperties);
        // With one argument there is a single child. With two or more, the first goes to the
        // MathRun(7) child and the second to the MathRun(8) child, and the rest are ignored.
        if (content.size() == 1)
        {
            final OfficeMath num = new OfficeMath(getStart().getDocument(), new MathRun(8), runProperties);
            appendAllNodes(num, parseElements(content.get(0)));
            field.appendChild(num);
        }
        else
        {
            final OfficeMath rad = new OfficeMath(getStart().getDocument(), new MathRun(7), runProperties);
            appendAllNodes(rad, parseElements(content.get(0)));
            field.appendChild(rad);

            final OfficeMath num = new OfficeMath(getStart().getDocument(), new MathRun(8), runProperties);
            appendAllNodes(num, parseElements(content.get(1)));
            field.appendChild(num);
        }
        return field;
    }

    /// <summary>
    /// Builds a script from the supplied field tokens.
    /// </summary>
    private OfficeMath buildScript(ArrayList<String> tokens, ArrayList<Text2> content) throws Exception
    {
        // Create the container and spec.
        MathContainer2 container = new MathContainer2();
        container.setColumnGap(3);
        container.getProperties().addCopies(new AlignmentProperties(), 1);

        // Create a scaffold to write to.
        OfficeMath script = new OfficeMath(getStart().getDocument(), container, runProperties);
        OfficeMath stack = appendMathGroup(script, runProperties, false);
        OfficeMath top = new OfficeMath(getStart().getDocument(), new MathRun(8), runProperties);
        stack.appendChild(top);
        stack = appendMathGroup(script, runProperties, false);
        OfficeMath bottom = new OfficeMath(getStart().getDocument(), new MathRun(8), runProperties);
        stack.appendChild(bottom);

        // Apply the script options.
        for (String token : tokens)
        {
            final RegexMatcher matcher = fieldPattern.matcher(token);
            final String tok = MessageFormatter.format(matcher.getGroups().getGroup(1).getValue());
            final int options = StringUtil.hasValue(matcher.getGroups().getGroup(2).getValue())? NumberParser.parseInt(matcher.getGroups().getGroup(2).getValue()) : 0;
            switch (switchWords.indexOf(tok))
            {
                case 24:
                    appendAllNodes(top, parseElements(content.get(0)));
                    appendAllNodes(bottom, parseElements(Text2.of(" ", runPropertiesOf(top))));
                    container.setRowGap(CollectionUtil.toPoints(options));
                    break;
                case 25:
                    appendAllNodes(bottom, parseElements(content.get(0)));
                    appendAllNodes(top, parseElements(Text2.of(" ", runPropertiesOf(bottom))));
                    container.setRowGap(CollectionUtil.toPoints(options));
                    break;
            }
        }
        return script;
    }

    /// <summary>
    /// Gets the run properties of the first run in the node, or of the node itself.
    /// </summary>
    private static RunProperties2 runPropertiesOf(OfficeMath conditional)
    {
        // Falls back to the node's own properties when no descendant is found by this lookup.
        final Run test = (Run) conditional.getChild(21, 0, true);
        if (test != null)
            return test.getRunPr();
        return conditional.getRunPr();
    }

    /// <summary>
    /// Builds an EQField.\\x function from the supplied field tokens.
    /// </summary>
    private OfficeMath buildBorderBox(ArrayList<String> tokens, ArrayList<Text2> content) throws Exception
    {
        // All four styles start on, and each switch below turns one off.
        MathCharacterStyle fstyle = new MathCharacterStyle();
        fstyle.setBold(true);
        fstyle.setUnderlined(true);
        fstyle.setStruckThrough(true);
        fstyle.setItalic(true);

        for (String token : tokens)
        {
            switch (switchWords.indexOf(token))
            {
                // 31 "\ri" clears strike-through, 30 "\le" underline, 29 "\bo" bold, and 28 "\to"
                // italic.
                case 31:
                    fstyle.setStruckThrough(false);
                    break;
                case 30:
                    fstyle.setUnderlined(false);
                    break;
                case 29:
                    fstyle.setBold(false);
                    break;
                case 28:
                    fstyle.setItalic(false);
                    break;
            }
        }

        // Spot to hold the operator result.
        final OfficeMath field = new OfficeMath(getStart().getDocument(), fstyle, runProperties);

        // Read the first argument into a local formula, then append it as a group.
        final OfficeMath node = new OfficeMath(getStart().getDocument(), new MathRun(8), runProperties);
        appendAllNodes(node, parseElements(content.get(0)));
        field.appendChild(node);
        return field;
    }

    /// <summary>
    /// Appends a new math group to the specified node and returns it.
    /// </summary>
    private static OfficeMath appendMathGroup(OfficeMath group, RunProperties2 props, boolean suprsBefore) throws Exception
    {
        // The flag is stored on the group's MathBlockStart. buildOverstrike passes true and the
        // other builders pass false.
        MathBlockStart node = new MathBlockStart();
        node.setFlagged(suprsBefore);
        OfficeMath newGroup =  new OfficeMath(group.getDocument(), node, props);
        group.appendChild(newGroup);
        return newGroup;
    }

    /// <summary>
    /// Appends the contents of the specified collection to the specified math node.
    /// </summary>
    private static void appendAllNodes(CompositeNode node, ArrayList<Node> content) throws Exception
    {
        // Nodes are appended in list order, so token order is preserved.
        for (Node i : content)
            node.appendChild(i);
    }

    /// <summary>
    /// Maps opening brackets to their closing counterparts.
    /// </summary>
    private static char matchingBracket(char bracket)
    {
        // Unknown characters, closing brackets included, map to themselves. For example, '|' gives
        // '|'.
        switch (bracket)
        {
            case '(':
                return ')';
            case '<':
                return '>';
            case '[':
                return ']';
            case '{':
                return '}';
            default:
                return bracket;
        }
    }

    /// <summary>
    /// Returns true if the supplied argument is an opening parenthesis.
    /// </summary>
    private static boolean isOpenParen(char ch)
    {
        return ch == '(';
    }

    /// <summary>
    /// Returns true if the supplied argument is a closing parenthesis.
    /// </summary>
    private static boolean isCloseParen(char ch)
    {
        return ch == ')';
    }

    /// <summary>
    /// Returns true if the supplied argument is the list separator.
    /// </summary>
    private static boolean isSeparator(char ch)
    {
        return ch == separatorChar();
    }

    /// <summary>
    /// Returns true if the supplied argument is an escape character.
    /// </summary>
    private static boolean isEscape(char ch)
    {
        return ch == '\\';
    }

    /// <summary>
    /// Returns the list separator, a semicolon when the decimal separator is a comma.
    /// </summary>
    private static char separatorChar()
    {
        // For example, when the decimal separator is ',' as in "1,5", arguments are split on ';'.
        return NumberParser.getDecimalSeparator() == ','? ';':',';
    }

    /**
     * Group 1 is the switch without trailing digits and group 2 the optional number. For example,
     * "\vs12" gives "\vs" and "12".
     */
    private static RegexPattern fieldPattern = new RegexPattern("(\\\\[^\\d]+)(\\d+)?", 0);
    /**
     * Case labels in this class are positions in this table, so inserting or reordering entries
     * shifts every one of them.
     */
    private final static KeywordTable switchWords = new KeywordTable("\\a", "\\b", "\\d", "\\f", "\\i", "\\l", "\\o", "\\r", "\\s", "\\x", "\\al", "\\ac", "\\ar", "\\co", "\\vs", "\\hs", "\\rc", "\\lc", "\\bc", "\\su", "\\pr", "\\in", "\\fc", "\\vc", "\\up", "\\do", "\\ai", "\\di", "\\to", "\\bo", "\\le", "\\ri");
}
