/*
 * Turns a formula string into a postfix TokenQueue of Converter tokens. parse builds a single-use
 * instance that tokenizes the text into operator and operand objects, drops cancelling unary-minus
 * pairs and lets the resolver rework the list. It then orders the list with a shunting-yard pass
 * keyed on getType() and passes the queue to resolveTerm. The cursor, output, pending queue and
 * operator stack are fields shared by these stages, and a null from any stage rejects the formula.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class FormulaParser {
    /**
     * Set when a container operator is pushed; while it is set, emit parks tokens in pending
     * rather than output.
     */
    private boolean unaryPending;
    private FieldFormulaContext context;
    private ExpressionCursor tokenizer;
    private QueryEvaluator resolver;
    private TokenQueue output;
    /**
     * Tokens held back during an open unary span; flushPending moves them to output in their
     * original order.
     */
    private TokenQueue pending;
    /**
     * Operators awaiting output; an entry with a lower getType() binds tighter, since it is popped
     * before a higher-typed operator is pushed.
     */
    private com.drarorel.tika.asp.words.internal.ObjectStack<NodeState> operatorStack;

    private FormulaParser(FieldFormulaContext context, QueryEvaluator resolver) {
        this.context = context;
        this.resolver = resolver;
    }

    static TokenQueue parse(FieldFormulaContext context, String expr, QueryEvaluator resolver) throws Exception {
        FormulaParser expressionParser = new FormulaParser(context, resolver);
        return expressionParser.parseExpression(expr);
    }

    private TokenQueue parseExpression(String expr) throws Exception {
        ArrayList tokens;
        if ((tokens = this.tokenize(expr)) == null) {
            return null;
        }
        tokens = collapseSignPairs(tokens);
        ArrayList partList;
        TokenQueue queue;
        // What gets ordered is the resolver's evaluateList result, not the raw token list.
        if ((queue = this.buildOutput(partList = this.resolver.evaluateList(tokens, this.context))) == null) {
            return null;
        }
        // resolveTerm receives the original text as well as the ordered queue.
        return this.resolver.resolveTerm(queue, this.context, expr);
    }

    // Two consecutive unary minus signs cancel each other out.
    private static ArrayList<Object> collapseSignPairs(ArrayList<Object> list) {
        ArrayList<Object> items = new ArrayList<>(list.size());

        for (int i = 0; i < list.size(); ++i) {
            // A sign is dropped together with the sign after it, so [-, -, 5] becomes [5] and [-,
            // -, -, 5] becomes [-, 5], because the scan skips past both members of each pair.
            if (!isSignAt(list, i) || !isSignAt(list, i + 1)) {
                com.drarorel.tika.asp.words.internal.NodeUtils.add(items, list.get(i));
            } else {
                ++i;
            }
        }

        return items;
    }

    private static boolean isSignAt(ArrayList<Object> list, int index) {
        Object obj = index < list.size() ? list.get(index) : null;
        return obj instanceof NegatedOffsetOperator;
    }

    private ArrayList<Object> tokenize(String expr) throws Exception {
        this.tokenizer = new ExpressionCursor(expr);
        ArrayList<Object> tokens = new ArrayList<>();
        // True where an operand is expected: at the start and after an operator whose isSection()
        // is false. readOperator uses it to make '-' unary.
        boolean canBeOperator = true;

        while (!this.tokenizer.atEnd()) {
            // Only a '=' at position 0 is skipped, and only once; a formula that is just '=' gives
            // null.
            if (this.tokenizer.getPosition() == 0 && this.tokenizer.current() == '=') {
                this.tokenizer.advance();
                if (this.tokenizer.atEnd()) {
                    return null;
                }
            }

            this.tokenizer.skipSpaces();
            // A backslash ends tokenizing, and any text after it is left out of the token list.
            if (this.tokenizer.atEnd() || this.tokenizer.current() == '\\') {
                return tokens;
            }

            NodeState oldToken;
            // Operators are tried first, so an operand is read only where no operator symbol
            // matches.
            if ((oldToken = this.readOperator(canBeOperator)) != null) {
                com.drarorel.tika.asp.words.internal.NodeUtils.add(tokens, oldToken);
                canBeOperator = !oldToken.isSection();
            } else {
                com.drarorel.tika.asp.words.internal.NodeUtils.add(tokens, this.readOperand());
                canBeOperator = false;
            }
        }

        return tokens;
    }

    private TokenQueue buildOutput(ArrayList<Object> tokens) {
        this.output = new TokenQueue();
        this.pending = new TokenQueue();
        this.operatorStack = new com.drarorel.tika.asp.words.internal.ObjectStack<NodeState>();
        this.unaryPending = false;
        NodeState firstOperator;
        // Rejects a list whose first token is both an operator and a Converter, unless its
        // isParagraph() is true.
        if (tokens.size() > 0 && (firstOperator = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(tokens.get(0), NodeState.class)) != null
                && tokens.get(0) instanceof Converter && !firstOperator.isParagraph()) {
            return null;
        }

        Converter value;
        NodeState operatorState;
        // Tokens that are neither a NodeState nor a Converter are skipped; a NodeState is handled
        // as an operator even if it is also a Converter.
        for (Object token : tokens) {
            if ((operatorState = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(token, NodeState.class)) != null) {
                if (!this.pushOperator(operatorState)) {
                    return null;
                }
                continue;
            }

            if ((value = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(token, Converter.class)) != null) {
                this.addOperand(value);
            }
        }

        // A unary span still open after the last token fails the parse.
        if (this.unaryPending) {
            return null;
        }
        while (this.operatorStack.size() > 0) {
            // Every operator left on the stack must be a Converter; any other entry fails the
            // parse.
            if ((value = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(operatorState = this.operatorStack.pop(), Converter.class)) == null) {
                return null;
            }

            this.emit(value);
        }
        return this.output;
    }

    private NodeState readOperator(boolean beforeOperand) {
        // Order matters: '>=', '<=' and '<>' are tried before '>' and '<', or '>=' would be read
        // as '>' then '='.
        if (this.tokenizer.matchToken("+")) {
            return new MergeOperation();
        } else {
            if (this.tokenizer.matchToken("-")) {
                // In "-2" the '-' starts the formula and is unary; in "3-2" it follows an operand
                // and is binary.
                if (beforeOperand) {
                    return new NegatedOffsetOperator();
                }
                return new BaselineAligner();
            } else if (this.tokenizer.matchToken("%")) {
                return new ScaledOffsetOperator();
            } else if (this.tokenizer.matchToken("*")) {
                return new MultiplicativeCombiner();
            } else if (this.tokenizer.matchToken("/")) {
                return new DivideOperation();
            } else if (this.tokenizer.matchToken("^")) {
                return new PowerOperator();
            } else if (this.tokenizer.matchToken("=")) {
                return new EqualityOperator();
            } else if (this.tokenizer.matchToken(">=")) {
                return new GreaterOrEqualComparison();
            } else if (this.tokenizer.matchToken(">")) {
                return new GreaterThanComparison();
            } else if (this.tokenizer.matchToken("<=")) {
                return new AscendingComparer();
            } else if (this.tokenizer.matchToken("<>")) {
                return new InequalityOperator();
            } else if (this.tokenizer.matchToken("<")) {
                return new LessThanComparison();
            } else if (this.tokenizer.matchToken("(")) {
                return new LeafNode();
            } else {
                // No match leaves the cursor unmoved and returns null, so the caller reads an
                // operand instead.
                return this.tokenizer.matchToken(")") ? new ElementFlags() : null;
            }
        }
    }

    /**
     * Returns false only when a popped operator cannot be emitted as a Converter.
     */
    private boolean pushOperator(NodeState op) {
        // A container opens a unary span. A second container while a span is open flushes the
        // parked tokens and leaves the span open.
        if (op.isContainer()) {
            if (this.unaryPending) {
                this.flushPending();
            } else {
                this.unaryPending = true;
            }
        }

        if (this.operatorStack.size() != 0 && !op.isContainer()) {
            // A section operator is never pushed. It pops and emits up to the nearest container,
            // which is dropped; if a span was open, the parked tokens are flushed and then
            // NegatedOffsetOperator(true) is emitted.
            if (op.isSection()) {
                while (this.operatorStack.size() > 0) {
                    NodeState node;
                    if (!(node = this.operatorStack.pop()).isContainer()) {
                        Converter value;
                        if ((value = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(node, Converter.class)) != null) {
                            this.emit(value);
                        } else {
                            return false;
                        }
                    } else {
                        if (this.unaryPending) {
                            this.unaryPending = false;
                            this.emit(new NegatedOffsetOperator(true));
                        }

                        return true;
                    }
                }

                // Running out of stack without meeting a container still counts as success.
                return true;
            } else {
                // An operator closes the span when its isParagraph() is false or its isTable() is
                // true.
                if (this.unaryPending && (!op.isParagraph() || op.isTable())) {
                    this.unaryPending = false;
                }

                // Pops each stacked operator whose type is less than or equal to this one's, so
                // equal types group left. With stacked types 5 then 2 on top, pushing a 4 pops the
                // 2, stops at the 5 and leaves 5, 4.
                while (this.operatorStack.size() > 0 && op.getType() >= this.operatorStack.peek().getType()) {
                    this.emit((Converter) this.operatorStack.pop());
                }

                this.operatorStack.push(op);
                return true;
            }
        } else {
            // With an empty stack any operator, a section one included, is pushed; a container is
            // pushed whatever the stack holds.
            this.operatorStack.push(op);
            return true;
        }
    }

    private Converter readOperand() throws Exception {
        String word;
        AbstractCompositeNode operatorFunc;
        // A known function name becomes a function node, and its arguments are read only when '('
        // follows after optional spaces. Any other word becomes a NumberValue if NumberValue.parse
        // accepts it, else a StringResult.
        if ((operatorFunc = createFunction(word = this.readWord())) != null) {
            this.tokenizer.skipSpaces();
            if (!this.tokenizer.atEnd() && this.tokenizer.current() == '(') {
                this.readFunctionArgs(operatorFunc);
            }

            return operatorFunc;
        } else {
            String str = word;
            NumberValue number;
            return (Converter) ((number = NumberValue.parse(str)) != null ? number : new StringResult(str));
        }
    }

    private void addOperand(Converter token) {
        // Only a NumberValue keeps an open unary span going; any other operand closes it before
        // being emitted.
        if (this.unaryPending && !(token instanceof NumberValue)) {
            this.unaryPending = false;
        }

        this.emit(token);
    }

    private void emit(Converter token) {
        // Parked tokens always reach output ahead of the token being emitted, so their order is
        // kept.
        if (this.unaryPending) {
            this.pending.addLast(token);
        } else {
            this.flushPending();
            this.output.addLast(token);
        }

    }

    private void flushPending() {
        while (this.pending.getCount() != 0) {
            this.output.addLast(this.pending.removeFirst());
        }

    }

    private static AbstractCompositeNode createFunction(String name) {
        // The name is upper-cased, so matching ignores case. Each case number is the name's index
        // in FUNCTION_NAMES: "round" gives 14, and an unknown name gives null.
        return switch (FUNCTION_NAMES.indexOf(name.toUpperCase())) {
            case 0 -> new export();
            case 1 -> new BooleanAndFunction();
            case 2 -> new LengthScaling();
            case 3 -> new CountingWidthCombiner();
            case 4 -> new NegatedMatchRule();
            case 5 -> new NoOpCompositeStrategy();
            case 6 -> new OperandSelector();
            case 7 -> new FirstOperandFunction();
            case 8 -> new MaxAccumulator();
            case 9 -> new MinAggregate();
            case 10 -> new ModuloFunction();
            case 11 -> new ArgCountMatcherFactory();
            case 12 -> new OrConditionFilter();
            case 13 -> new FractionScaler();
            case 14 -> new RoundFunction();
            case 15 -> new SignFunction();
            case 16 -> new LengthOffsetter();
            case 17 -> new EmptyTable();
            default -> null;
        };
    }

    private void readFunctionArgs(AbstractCompositeNode func) throws Exception {
        // Starts true. A quote seen while it is true narrows the scan to quotes only, and the next
        // quote restores the full set, so parentheses and separators inside quoted text are not
        // acted on.
        boolean inQuotes = true;
        // Only a separator or ')' met at depth 0 ends an argument; deeper ones belong to a nested
        // call.
        int parenDepth = 0;
        char argSep = com.drarorel.tika.asp.words.internal.IntParser.getListSeparator();
        char groupSep = com.drarorel.tika.asp.words.internal.IntParser.getGroupSeparator();
        char[] delimiters = new char[]{'"', '(', ')', argSep};
        // When arguments and digit groups share a separator, number fragments have to be rejoined.
        boolean singleLoop;
        if (argSep == groupSep) {
            singleLoop = true;
        } else {
            singleLoop = false;
        }

        char[] quotesOnly = new char[]{'"'};
        this.tokenizer.advance();
        int tokenStart = this.tokenizer.getPosition();
        // In the shared-separator mode, this holds text carried from earlier fragments that may
        // join the next one into a grouped number.
        String trailingDigits = "";
        char[] scanDelimiters = delimiters;

        // seekAny returns false and moves to the end when no delimiter remains, which ends the
        // loop.
        while (!this.tokenizer.atEnd() && this.tokenizer.seekAny(scanDelimiters)) {
            switch (this.tokenizer.current()) {
                case '(':
                    ++parenDepth;
                    break;
                case ')':
                    // The ')' matching the function's '(' closes the last argument and leaves the
                    // cursor just after it.
                    if (parenDepth == 0) {
                        if (singleLoop) {
                            trailingDigits = this.appendRangeToken(func, tokenStart, trailingDigits);
                        } else {
                            this.addRangeArg(func, tokenStart);
                        }

                        this.tokenizer.advance();
                        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(trailingDigits)) {
                            this.addStringArg(func, trailingDigits);
                        }

                        return;
                    }

                    --parenDepth;
                    break;
                case '"':
                    if (inQuotes) {
                        scanDelimiters = quotesOnly;
                    } else {
                        scanDelimiters = delimiters;
                    }

                    inQuotes = !inQuotes;
                    break;
                default:
                    if (parenDepth == 0) {
                        if (singleLoop) {
                            trailingDigits = this.appendRangeToken(func, tokenStart, trailingDigits);
                        } else {
                            this.addRangeArg(func, tokenStart);
                        }

                        // The next argument starts after the separator, which the advance below
                        // steps over.
                        tokenStart = this.tokenizer.getPosition() + 1;
                    }
                    break;
            }

            this.tokenizer.advance();
        }

        // Reached only when the text ends without the closing ')'; carried text and the last
        // fragment are still added.
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(trailingDigits)) {
            this.addStringArg(func, trailingDigits);
        }

        this.addRangeArg(func, tokenStart);
    }

    /**
     * Returns the text to carry into the next fragment, or "" once everything carried has been
     * added as arguments.
     */
    private String appendRangeToken(AbstractCompositeNode func, int tokenStart, String trailingDigits) throws Exception {
        String rangeText = this.tokenizer.getExpression().substring(tokenStart, tokenStart + (this.tokenizer.getPosition() - tokenStart));
        ParsedNumber numberInfo;
        if (!(numberInfo = new ParsedNumber(rangeText)).isValid()) {
            // An invalid fragment with an operator and exactly three digits is joined to the
            // carried text instead of being added.
            if (numberInfo.hasOperator() && numberInfo.getDigitCount() == 3) {
                return joinParts(trailingDigits, numberInfo);
            }
            if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(trailingDigits)) {
                this.addStringArg(func, trailingDigits);
            }

            this.addStringArg(func, numberInfo.getText());
            return "";
        }

        String rangeOut;
        // A valid, non-negative fragment with no leading or prefix marker and a fraction length of
        // at least three also joins the carried text. Otherwise the carried text is added first
        // and the fragment stands alone.
        if (!numberInfo.hasLeadingMarker() && !numberInfo.hasPrefixMarker() && !numberInfo.isNegative() && numberInfo.getFractionLength() >= 3) {
            rangeOut = joinParts(trailingDigits, numberInfo);
        } else {
            if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(trailingDigits)) {
                this.addStringArg(func, trailingDigits);
            }

            rangeOut = numberInfo.getText();
        }

        // A suffix, decimal or trailing marker closes the number, so it is added now and nothing
        // is carried.
        if (numberInfo.hasSuffixMarker() || numberInfo.hasDecimal() || numberInfo.hasTrailingMarker()) {
            this.addStringArg(func, rangeOut);
            return "";
        } else {
            return rangeOut;
        }
    }

    private static String joinParts(String prefix, ParsedNumber number) {
        String sep = "";
        // The group separator goes between the parts only when both are non-empty: "1" and "234"
        // give "1", the separator, then "234", while "" and "234" give "234".
        if (!com.drarorel.tika.asp.words.internal.MessageFormatter.isNullOrEmpty(prefix)
                && !com.drarorel.tika.asp.words.internal.MessageFormatter.isNullOrEmpty(number.getText())) {
            sep = Character.toString(com.drarorel.tika.asp.words.internal.IntParser.getGroupSeparator());
        }

        return com.drarorel.tika.asp.words.internal.MessageFormatter.concat(prefix, sep, number.getText());
    }

    private void addRangeArg(AbstractCompositeNode func, int startPos) throws Exception {
        // Adds the trimmed text from startPos up to, but not including, the delimiter under the
        // cursor.
        this.addStringArg(func, com.drarorel.tika.asp.words.internal.MessageFormatter.trim(this.tokenizer.getExpression().substring(startPos, startPos + (this.tokenizer.getPosition() - startPos))));
    }

    private void addStringArg(AbstractCompositeNode op, String text) throws Exception {
        Converter value;
        // A deferred function takes a RowValueReader value when one is produced; otherwise
        // FieldResultFactory builds the argument.
        if (op.isDeferred() && (value = RowValueReader.createValue(this.context, text, true)) != null) {
            op.getChildren().add(value);
        } else {
            Value result;
            result = FieldResultFactory.create(this.context, text);
            op.getChildren().add(result);
        }

    }

    private String readWord() {
        StringBuilder word = new StringBuilder();
        // Set by whitespace once the word has content; the next ordinary character then ends the
        // word, so "ab cd" reads "ab" and leaves the cursor on 'c'.
        boolean inQuotes = false;
        // True once an ordinary character has been appended; whitespace before that is skipped.
        boolean copyNext = false;

        for (; this.tokenizer.getPosition() < this.tokenizer.getExpression().length(); this.tokenizer.advance()) {
            boolean shouldStop = false;
            char ch = this.tokenizer.current();
            switch (this.classifyChar(ch, word)) {
                case 0:
                    if (!inQuotes) {
                        copyNext = true;
                        word.append(ch);
                    } else {
                        shouldStop = true;
                    }
                    break;
                case 1:
                    if (copyNext) {
                        inQuotes = true;
                    }
                    break;
                case 2:
                    shouldStop = true;
                    break;
                case 3:
                    word.append(ch);
                    break;
                default:
                    throw new IllegalArgumentException();
            }

            // Breaking before the loop's advance leaves the cursor on the stopping character for
            // tokenize to read next.
            if (shouldStop) {
                break;
            }
        }

        return com.drarorel.tika.asp.words.internal.MessageFormatter.trim(word.toString());
    }

    private int classifyChar(char ch, StringBuilder word) {
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isWhitespace(ch)) {
            return 1;
        } else if (this.isOperatorOrDelimiter(ch, word)) {
            return 2;
        } else {
            String delim;
            // Code 3 is the decimal separator, which is appended even after whitespace, so it
            // never ends a word.
            return (delim = String.valueOf(com.drarorel.tika.asp.words.internal.IntParser.getDecimalSeparator())).length() == 1 && ch == delim.charAt(0) ? 3 : 0;
        }
    }

    private boolean isOperatorOrDelimiter(char ch, StringBuilder word) {
        // These symbols end a word and stay under the cursor for readOperator; the backslash also
        // ends tokenizing.
        switch (ch) {
            case '%':
            case '(':
            case ')':
            case '*':
            case '+':
            case '-':
            case '/':
            case '<':
            case '=':
            case '>':
            case '\\':
            case '^':
                return true;
            default:
                // When the resolver claims the character, the cursor steps past it before the word
                // ends.
                if (this.resolver.scanChar(ch, this.tokenizer.getExpression(), this.tokenizer.getPosition(), word)) {
                    this.tokenizer.advance();
                    return true;
                } else {
                    return false;
                }
        }
    }

    /**
     * Table order fixes the indices in createFunction's switch, so inserting a name shifts every
     * later case.
     */
    private static final com.drarorel.tika.asp.words.internal.KeywordTable FUNCTION_NAMES = new com.drarorel.tika.asp.words.internal.KeywordTable("ABS", "AND", "AVERAGE", "COUNT", "DEFINED", "FALSE", "IF", "INT", "MAX", "MIN", "MOD", "NOT", "OR", "PRODUCT", "ROUND", "SIGN", "SUM", "TRUE");
}
