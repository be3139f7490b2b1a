/*
 * Turns a field formula into a postfix queue of ValueSource nodes. parse builds a one-use parser.
 * tokenize splits the text into StackEntry operators and ValueSource operands, and
 * collapseSeparators drops paired NegateOffsetOp entries. The resolver may then rewrite the list,
 * and toPostfix reorders it with an operator stack; while a unary sign is held, operands wait in a
 * side queue. A function name starts an argument scan that splits on parentheses, quotes and the
 * locale separator, and rejoins digit groups when the decimal and thousands characters match. Any
 * stage that rejects the text makes the result null.
 */
package tika.words;

import java.util.ArrayList;

final class FormulaParser
{
    /**
     * One instance serves one parse call, because the tokenizer, stack, queues and pending flag
     * are per-parse fields.
     */
    private FormulaParser(FieldHandle context, ExpressionVisitor resolver)
    {
        this.context = context;
        this.resolver = resolver;
    }

    static TokenQueue parse(FieldHandle context, String expression, ExpressionVisitor resolver) throws Exception
    {
        FormulaParser parser = new FormulaParser(context, resolver);
        return parser.parseText(expression);
    }

    private TokenQueue parseText(String expression) throws Exception
    {
        ArrayList tokens;

        // Null here means the text was only a leading '='.
        if ((tokens = tokenize(expression)) == null) return null;

        ArrayList normalized = collapseSeparators(tokens);
        tokens = normalized;

        TokenQueue postfix;

        if ((postfix = toPostfix(resolver.transformList(tokens, context))) == null) return null;

        return resolver.transformNode(postfix, context, expression);
    }

    // copies the items, dropping each pair of consecutive separators.
    // separators are defined as any nodes implementing NegateOffsetOp
    private static ArrayList<Object> collapseSeparators(ArrayList<Object> items)
    {
        ArrayList<Object> result = new ArrayList(items.size());
        int i = 0;
        while (i < items.size())
        {
            boolean currentIsSep = isSeparatorAt(items, i);
            boolean nextIsSep = isSeparatorAt(items, i + 1);
            // With three in a row the first two are dropped and the third is kept, so - - - 5
            // becomes - 5.
            if (currentIsSep && nextIsSep)
            {
                // consecutive separators; skip both
                i += 2;
                continue;
            }

            tika.words.internal.CollectionUtil.add(result, items.get(i));
            i++;
        }
        return result;
    }

    // returns true if the node at the given index is a separator
    private static boolean isSeparatorAt(ArrayList<Object> items, int index)
    {
        Object node;
        // An index past the end yields null, which fails instanceof, so the last item never pairs
        // with anything.
        node = (index < items.size()) ? items.get(index) : null;

        // separators are operators of type NegateOffsetOp
        return node instanceof NegateOffsetOp;
    }

    private ArrayList<Object> tokenize(String expression) throws Exception
    {
        tokenizer = new Tokenizer(expression);

        ArrayList result = new ArrayList();
        // Starts true so that a '-' at the very start becomes a NegateOffsetOp.
        boolean unary = true;

        do
        {
            if (tokenizer.isAtEnd()) break;

            // Only a '=' at offset 0 is skipped; a later '=' is read as an EqualityOperator.
            if (tokenizer.getPosition() == 0 && tokenizer.peekChar() == '=')
            {
                tokenizer.advance(); // skip leading '='

                if (tokenizer.isAtEnd()) return null;
            }

            tokenizer.skipSpaces();

            if (tokenizer.isAtEnd()) break;

            // A backslash ends the formula, and the remaining text is left unread.
            if (tokenizer.peekChar() == '\\') break;

            StackEntry op;

            // Operators are tried first, so text that starts with an operator character never
            // reaches readOperand.
            if ((op = readOperator(unary)) != null)
            {
                tika.words.internal.CollectionUtil.add(result, op);
                // After a floating operator, a following '-' is read as a MaxSizeCombiner; after
                // any other operator it is read as a NegateOffsetOp.
                unary = !op.isFloating();
            }
            else
            {
                tika.words.internal.CollectionUtil.add(result, readOperand());
                unary = false;
            }
        } while (true);

        return result;
    }

    private TokenQueue toPostfix(ArrayList<Object> tokens)
    {
        // The queues, stack and flag are made fresh on each call, so no state carries over between
        // conversions.
        output = new TokenQueue();
        pending = new TokenQueue();
        operators = new StateStack2();
        pendingUnary = false;

        if (tokens.size() > 0)
        {
            StackEntry first;

            // Rejects a list whose first item is both an operator and an operand, unless that item
            // reports isTable.
            if ((first = tika.words.internal.CollectionUtil.safeCast(tokens.get(0), StackEntry.class)) != null && tokens.get(0) instanceof ValueSource && !first.isTable())
                return null;
        }

        for (Object token : tokens)
        {
            StackEntry op;
            if ((op = tika.words.internal.CollectionUtil.safeCast(token, StackEntry.class)) != null)
            {
                if (!pushOperator(op)) return null;
            }
            else
            {
                ValueSource node;
                if ((node = tika.words.internal.CollectionUtil.safeCast(token, ValueSource.class)) != null) appendOperand(node);
            }
        }

        // A unary sign still held at the end has nothing left to release it, so the parse fails.
        if (pendingUnary) return null;

        while (operators.getCount() > 0)
        {
            StackEntry op;
            ValueSource binaryOp;
            // Every entry left on the stack must be a ValueSource; anything else fails the whole
            // parse.
            if ((binaryOp = tika.words.internal.CollectionUtil.safeCast(op = operators.pop(), ValueSource.class)) == null) return null;

            emit(binaryOp);
        }

        return output;
    }

    // try to read an operator
    private StackEntry readOperator(boolean unary)
    {
        // Two-character tokens >=, <= and <> are tried before their one-character prefixes. Trying
        // '=' ahead of them does no harm, because none of them starts with '='.
        if (tokenizer.consumeToken("+")) return new MergeRule();

        // The same character gives two node kinds, chosen by whether the previous token left the
        // parser expecting an operand.
        if (tokenizer.consumeToken("-")) return unary ? (StackEntry)new NegateOffsetOp() : (StackEntry)new MaxSizeCombiner();

        if (tokenizer.consumeToken("%")) return new ScaledOffsetOp();

        if (tokenizer.consumeToken("*")) return new MaxLengthCombiner();

        if (tokenizer.consumeToken("/")) return new DivideOperator();

        if (tokenizer.consumeToken("^")) return new PowerOperator();

        if (tokenizer.consumeToken("=")) return new EqualityOperator();

        if (tokenizer.consumeToken(">=")) return new GreaterEqualOperator();

        if (tokenizer.consumeToken(">")) return new GreaterThanOperator();

        if (tokenizer.consumeToken("<=")) return new LessEqualCondition();

        if (tokenizer.consumeToken("<>")) return new NotEqualsOperator();

        if (tokenizer.consumeToken("<")) return new LessThanCondition();

        if (tokenizer.consumeToken("(")) return new NineLevelSpec();

        if (tokenizer.consumeToken(")")) return new EightBitFlag();

        return null;
    }

    private boolean pushOperator(StackEntry op)
    {
        // handle unary operations
        if (op.isInline())
        {
            // A second inline entry that arrives while a sign is held first releases the held
            // values to output, and the flag stays set.
            if (pendingUnary) { flushPending(); }
            else
            {
                pendingUnary = true;
            }
        }

        // An inline entry is always pushed and never pops anything; later it serves as the barrier
        // that a floating entry pops back to.
        if (operators.getCount() == 0 || op.isInline())
        {
            operators.push(op);
            return true;
        }

        // Emits everything above the nearest inline entry, then discards that entry.
        if (op.isFloating())
        {
            while (operators.getCount() > 0)
            {
                StackEntry current;
                if ((current = operators.pop()).isInline())
                {
                    if (pendingUnary)
                    {
                        // Clearing the flag before emit makes emit flush the held values and then
                        // append NegateOffsetOp(true), so the sign lands after its operands in
                        // postfix.
                        pendingUnary = false;
                        emit(new NegateOffsetOp(true));
                    }

                    return true;
                }

                ValueSource binaryOp;
                if ((binaryOp = tika.words.internal.CollectionUtil.safeCast(current, ValueSource.class)) != null) emit(binaryOp);
                else
                {
                    // A non-ValueSource met before the barrier fails the parse.
                    return false;
                }
            }

            return true;
        }

        // reset the pending unary state
        if (pendingUnary && (!op.isTable() || op.isParagraph())) pendingUnary = false;

        // Lower node types bind tighter, and equal types pop, which makes them left-associative.
        // For example, pushing a second PowerOperator (type 2) over the first emits the first, so
        // 2^3^2 becomes (2^3)^2.
        while (operators.getCount() > 0 && op.getNodeType() >= operators.peek().getNodeType())
        {
            StackEntry current = operators.pop();
            emit((ValueSource)current);
        }

        operators.push(op);
        return true;
    }

    private ValueSource readOperand() throws Exception
    {
        String token;

        FormulaGroup function;
        // Function names are checked before numbers and names, and they match case-insensitively.
        if ((function = createFunction(token = readToken())) != null)
        {
            tokenizer.skipSpaces();

            // Arguments are read only when '(' follows, possibly after spaces; otherwise no
            // arguments are added here.
            if (!tokenizer.isAtEnd() && tokenizer.peekChar() == '(') parseFunctionArgs(function);

            return function;
        }

        FormattedNumber numLit;
        if ((numLit = FormattedNumber.parse(token)) != null) return numLit;

        return new FieldNameResult(token);
    }

    private void appendOperand(ValueSource node)
    {
        // A number keeps a held sign pending, so the number queues behind it; any other operand
        // cancels the hold and goes straight to output.
        if (pendingUnary && !(node instanceof FormattedNumber)) pendingUnary = false;

        emit(node);
    }

    private void emit(ValueSource value)
    {
        // While a sign is held, values wait in pending in arrival order.
        if (pendingUnary)
        {
            pending.enqueue(value);
            return;
        }

        // Held values go out ahead of this one and keep their original order.
        flushPending(); // push pending unaries
        output.enqueue(value);
    }

    private void flushPending()
    {
        while (pending.getCount() != 0)
        {
            output.enqueue(pending.dequeue());
        }
    }

    private static FormulaGroup createFunction(String name)
    {
        FormulaGroup result;

        // The case numbers follow the order of the names in FUNCTION_NAMES, so the two must change
        // together. For example, "sum" becomes "SUM", which is index 16 and yields ShiftTransform.
        switch (FUNCTION_NAMES.indexOf(name.toUpperCase()))
        {
            case 0:
                result = new MathShapeFactory();
                break;
            case 1:
                result = new PairRule();
                break;
            case 2:
                result = new ScaleMetrics();
                break;
            case 3:
                result = new DefaultBufferFactory();
                break;
            case 4:
                result = new NotFunction();
                break;
            case 5:
                result = new DefaultFieldHandler();
                break;
            case 6:
                result = new ChildSelector();
                break;
            case 7:
                result = new UnaryEvaluator();
                break;
            case 8:
                result = new NumericDefaults();
                break;
            case 9:
                result = new ValueClamp();
                break;
            case 10:
                result = new ModFunction();
                break;
            case 11:
                result = new RefFactory();
                break;
            case 12:
                result = new EitherOperandRule();
                break;
            case 13:
                result = new ValueScaler();
                break;
            case 14:
                result = new RoundFunction();
                break;
            case 15:
                result = new SignFunction();
                break;
            case 16:
                result = new ShiftTransform();
                break;
            case 17:
                result = new NullSpanFilter();
                break;
            // An unknown name gives null, so readOperand tries the token as a number next.
            default:
                result = null;
                break;
        }

        return result;
    }

    private void parseFunctionArgs(FormulaGroup function) throws Exception
    {
        // Flips on every quote and starts true. While it is false, only another quote is searched
        // for, so parentheses and separators inside quotes are ignored.
        boolean inQuote = true;
        int parenDepth = 0;

        final char decimalChar = tika.words.internal.NumberParser.getDecimalChar();
        final char thousandsChar = tika.words.internal.NumberParser.getThousandsChar();

        // At depth zero, the character from getDecimalChar splits one argument from the next.
        char[] normalDelimiters = new char[] { '"', '(', ')', decimalChar };
        // When the two characters match, a separator may also be digit grouping, so segments go
        // through readArgument to be rejoined; otherwise each segment is one argument.
        final boolean decimalEqualsThousands = (decimalChar == thousandsChar);
        char[] quotedDelimiters = new char[] { '"' };
        char[] delimiters = normalDelimiters;

        tokenizer.advance(); // skip '('

        int segStart = tokenizer.getPosition();
        String accumulator = "";

        // Each pass jumps to the next delimiter, and the advance at the bottom steps past it.
        while (!tokenizer.isAtEnd() && tokenizer.seekDelimiter(delimiters))
        {
            switch (tokenizer.peekChar())
            {
                case '"':
                    delimiters = inQuote ? quotedDelimiters : normalDelimiters;
                    inQuote = !inQuote;
                    break;

                case '(':
                    parenDepth++;
                    break;

                case ')':
                    // The ')' that matches the function's own '(' closes the last argument; any
                    // number still being joined is added before returning.
                    if (parenDepth == 0)
                    {
                        if (decimalEqualsThousands)
                            accumulator = readArgument(function, segStart, accumulator);
                        else
                            addRange(function, segStart);

                        tokenizer.advance();
                        if (tika.words.internal.StringUtil.hasText(accumulator)) addLiteral(function, accumulator);

                        return;
                    }

                    parenDepth--;
                    break;

                default:
                    // A separator inside nested parentheses stays part of the current argument.
                    if (parenDepth == 0)
                    {
                        if (decimalEqualsThousands)
                            accumulator = readArgument(function, segStart, accumulator);
                        else
                            addRange(function, segStart);

                        // The next argument starts just after the separator.
                        segStart = tokenizer.getPosition() + 1;
                    }
                    break;
            }

            tokenizer.advance();
        }

        // Reached only when the text ends with no closing ')'. The unfinished number is added
        // first, then the trailing text.
        if (tika.words.internal.StringUtil.hasText(accumulator)) addLiteral(function, accumulator);

        addRange(function, segStart);
    }

    private String readArgument(FormulaGroup function, int segStart, String carry) throws Exception
    {
        // The segment runs from segStart up to the delimiter at the current position, not
        // including it.
        String rawToken = tokenizer.getExpression().substring(segStart, segStart + (tokenizer.getPosition() - segStart));
        NumericToken token;

        if (!(token = new NumericToken(rawToken)).isComplete())
        {
            // A three-digit incomplete segment is taken as a group that continues the number being
            // built.
            if (token.isSpecial() && token.getDigitCount() == 3)
            {
                carry = joinSegments(carry, token);
                return carry;
            }

            // Any other incomplete segment ends the number, and the carry and this text are added
            // as separate arguments.
            if (tika.words.internal.StringUtil.hasText(carry)) addLiteral(function, carry);

            addLiteral(function, token.getText());
            carry = "";
            return carry;
        }

        String merged;
        // A segment with a leading space, a prefix, a sign or fewer than three integer digits
        // starts a new number. For example, with ',' as both characters, 1,234,567 starts at 1 and
        // then appends 234 and 567.
        boolean needsFlush = token.isLeadingSpace() || token.hasPrefix() || token.isNegative() || (token.getIntegerLength() < 3);

        if (needsFlush)
        {
            if (tika.words.internal.StringUtil.hasText(carry)) addLiteral(function, carry);

            merged = token.getText();
        }
        else merged = joinSegments(carry, token);

        // A suffix, a decimal part or a trailing space ends the number, so it is added now and the
        // carry is cleared; otherwise it is carried over to join the next segment.
        boolean carryOut = token.hasSuffix() || token.isDecimal() || token.isTrailingSpace();
        carry = carryOut ? "" : merged;

        if (carryOut) addLiteral(function, merged);

        return carry;
    }

    private static String joinSegments(String accumulated, NumericToken token)
    {
        // No separator goes next to an empty side, so joining onto an empty carry returns just the
        // segment text.
        String separator = (tika.words.internal.StringUtil.isNullOrEmpty(accumulated) || tika.words.internal.StringUtil.isNullOrEmpty(token.getText())) ? "" : Character.toString(tika.words.internal.NumberParser.getThousandsChar());

        return tika.words.internal.MessageFormatter.concat(accumulated, separator, token.getText());
    }

    private void addRange(FormulaGroup result, int segStart) throws Exception
    {
        // When the separators differ, the trimmed text is added even when it is empty, as for
        // "()".
        String rawToken = tokenizer.getExpression().substring(segStart, segStart + (tokenizer.getPosition() - segStart));
        addLiteral(result, tika.words.internal.MessageFormatter.trim(rawToken));
    }

    private void addLiteral(FormulaGroup group, String value) throws Exception
    {
        ValueSource arg;
        ResultValue literal;

        // Optional groups first try FieldResolver.create on the text, and fall back to a plain
        // result only when that returns null.
        if (group.isOptional() && (arg = FieldResolver.create(context, value, true)) != null)
            group.getChildren().add(arg);
        else
        {
            literal = NodeUtils.createResult(context, value);
            group.getChildren().add(literal);
        }
    }

    private String readToken()
    {
        StringBuilder token = new StringBuilder();
        // Set once a space follows token text; after that, the next ordinary character ends the
        // token instead of joining it.
        boolean expectingSign = false;
        boolean hasDigit = false;

        while (tokenizer.getPosition() < tokenizer.getExpression().length())
        {
            char cn = tokenizer.peekChar();
            int action = classifyChar(cn, token);
            boolean stop = false;

            switch (action)
            {
                case 0:
                    // hasDigit is set by any class 0 character, not only by digits.
                    if (!expectingSign)
                    {
                        hasDigit = true;
                        token.append(cn);
                        break;
                    }
                    stop = true;
                    break;
                case 1:
                    // Spaces are consumed but never appended, and spaces before any text are
                    // simply skipped.
                    if (hasDigit) expectingSign = true;

                    break;
                case 2:
                    // Stops without consuming the delimiter, so tokenize reads it next as an
                    // operator.
                    stop = true;
                    break;
                case 3:
                    token.append(cn);
                    break;
                default:
                    throw new IllegalArgumentException();
            }

            if (stop) break;
            tokenizer.advance();
        }

        // For example, "12 34" gives "12" and leaves the position on '3'.
        return tika.words.internal.MessageFormatter.trim(token.toString());
    }

    private int classifyChar(char cn, StringBuilder token)
    {
        if (tika.words.internal.CharUtils.isWhitespace(cn)) return 1;
        if (isDelimiter(cn, token)) return 2;

        String localeDecimalStr = tika.words.internal.NumberParser.getDecimalString();
        // Only a one-character decimal string is recognised here.
        if (localeDecimalStr.length() == 1 && cn == localeDecimalStr.charAt(0)) return 3;

        return 0;
    }

    private boolean isDelimiter(char cn, StringBuilder builder)
    {
        switch (cn)
        {
            case '\\':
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
            case '^':
                return true;

            default:
                if (resolver.scanChar(cn, tokenizer.getExpression(), tokenizer.getPosition(), builder))
                {
                    // Steps past the character the resolver claimed, because readToken stops on a
                    // delimiter without advancing.
                    tokenizer.advance();
                    return true;
                }
                return false;
        }
    }

    private ExpressionVisitor resolver;
    private FieldHandle context;
    private StateStack2 operators;
    private Tokenizer tokenizer;
    private TokenQueue output;
    /**
     * Output held back while a unary sign is pending, then moved to output in FIFO order.
     */
    private TokenQueue pending;
    private boolean pendingUnary;

    /**
     * The position of each name here is its case number in createFunction.
     */
    private static final tika.words.internal.KeywordTable FUNCTION_NAMES = new tika.words.internal.KeywordTable("ABS", "AND", "AVERAGE", "COUNT", "DEFINED", "FALSE", "IF", "INT", "MAX", "MIN", "MOD", "NOT", "OR", "PRODUCT", "ROUND", "SIGN", "SUM", "TRUE");
}
