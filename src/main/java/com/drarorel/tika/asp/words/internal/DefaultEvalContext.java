/*
 * Turns template expression text into trees of Compiled closures at compile time and evaluates
 * them later against the data sources given to init and the variables made by declare. compile
 * snapshots the declared variables, so an expression sees only those declared before it was
 * compiled, yet reads their current values each time it is evaluated. declare, getMark and release
 * must be used as a stack, with release(mark) dropping everything declared after getMark returned
 * mark. Member reads and calls share one resolution path: the scope registry's dispatcher first,
 * then reflection over public getters, fields and methods, with numeric arguments converted to
 * parameter types. Most failures, in the text or at evaluation, surface as PreconditionFailure.
 */
package com.drarorel.tika.asp.words.internal;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Map;

/**
 * The evaluation context of a template run. Expressions are compiled by a small recursive-descent
 * reader: literals (numbers, "strings", 'c', true, false, null), names, member reads a.b, calls
 * a.b(x, y), parentheses, unary ! and -, the operators * / % + - < <= > >= == != && || and the
 * conditional c ? a : b. A name is looked up, when evaluated, among the variables declared where
 * the expression stands (innermost first; an unnamed foreach item answers with its member of that
 * name), then among the named data sources, the members of an unnamed data source and the known
 * types. Member reads and calls ask the scope handlers first, then read a Map key, a public getter
 * (getX, isX, x()) or a public field.
 */
final class DefaultEvalContext implements EvalContext {
    /**
     * Kept when init is given a null context, so findType always has an InvocationContext to ask.
     */
    private InvocationContext context = new InvocationContext();
    /**
     * Parallel to names: names[i] names dataSources[i], and a null or empty name marks an unnamed
     * source whose members can be used as bare names.
     */
    private Object[] dataSources = new Object[0];
    private String[] names = new String[0];
    private boolean truncate;
    /**
     * Asked before reflection in hasMember, readMember and call; getScope hands out this same
     * registry, so handlers added through it affect every later evaluation.
     */
    private final HandlerRegistry scope = new HandlerRegistry(true);
    /**
     * Variables in scope, outermost first; compile copies this list, and lookup walks the copy
     * from the end so inner declarations shadow outer ones.
     */
    private final ArrayList<Variable> declared = new ArrayList<Variable>();

    @Override
    public void init(InvocationContext context, Object[] dataSources, String[] names, boolean reportDiagnostics,
            boolean truncate) {
        // A null context keeps the current one; null sources become an empty array and null names
        // become all-null names of the same length, so every source is then unnamed.
        if (context != null)
            this.context = context;
        this.dataSources = dataSources == null ? new Object[0] : dataSources;
        this.names = names == null ? new String[this.dataSources.length] : names;
        // Checked after the defaults are applied, so only two explicitly passed arrays of
        // different lengths are rejected.
        if (this.names.length != this.dataSources.length)
            throw new IllegalArgumentException("The number of data sources and names must match.");
        this.truncate = truncate;
        for (Object source : this.dataSources)
            if (source != null)
                BindingResolver.checkDataSource(source);
    }

    @Override
    public ScopeContext getScope() {
        return scope;
    }

    @Override
    public boolean isTruncate() {
        return truncate;
    }

    @Override
    public NamedValue declare(String name) {
        // Added even when a variable of the same name exists; the newer one shadows the older in
        // expressions compiled afterwards.
        Variable variable = new Variable(name);
        declared.add(variable);
        return variable;
    }

    @Override
    public int getMark() {
        // A mark is just the count of declared variables; pass it back to release to end a scope.
        return declared.size();
    }

    @Override
    public void release(int mark) {
        // Pops from the end down to mark: with five declared and mark 3, the last two go.
        // Expressions compiled earlier keep their own references to the removed variables.
        while (declared.size() > mark)
            declared.remove(declared.size() - 1);
    }

    @Override
    public EvaluableNode compile(String text) throws Exception {
        // The reader snapshots the declared variables now, not at evaluation time.
        ExpressionReader reader = new ExpressionReader(this, text);
        Expression result = reader.readConditional();
        reader.skipSpace();
        // Trailing text is an error: for "a b" the reader stops after a, and the failure names the
        // character b.
        if (!reader.atEnd())
            throw new PreconditionFailure(MessageFormatter.format("Character '{0}' is unexpected in expression '{1}'.",
                    text.charAt(reader.pos), text));
        return result;
    }

    /**
     * The value of a name for an expression compiled with the given variables in scope.
     */
    private Object lookup(String name, Variable[] scopeVariables) throws Exception {
        // Innermost first. A named variable answers for its exact name even when never set (its
        // value is then null); an unnamed one answers only when it holds a non-null value that has
        // the member.
        for (int i = scopeVariables.length - 1; i >= 0; i--) {
            Variable variable = scopeVariables[i];
            if (variable.name != null) {
                if (variable.name.equals(name))
                    return variable.value;
            } else if (variable.valueSet && variable.value != null && hasMember(variable.value, name))
                return readMember(variable.value, name);
        }
        // Named data sources match by exact, case-sensitive name, and all are tried before any
        // unnamed source.
        for (int i = 0; i < dataSources.length; i++)
            if (name.equals(names[i]))
                return dataSources[i];
        // Unnamed sources are searched in order, and the first that has the member wins.
        for (int i = 0; i < dataSources.length; i++)
            if ((names[i] == null || names[i].length() == 0) && dataSources[i] != null
                    && hasMember(dataSources[i], name))
                return readMember(dataSources[i], name);
        // Last resort: a type known to the invocation context, returned as its Class so that its
        // members can be read or called on it.
        Class<?> type = context.findType(name);
        if (type != null)
            return type;
        throw new PreconditionFailure(MessageFormatter.format("Can not resolve identifier '{0}'.", name));
    }

    private boolean hasMember(Object target, String name) {
        // Here a Map is judged by its keys alone, though readMember still asks the handlers before
        // reading the key.
        if (target instanceof Map)
            return ((Map) target).containsKey(name);
        // A non-null node from the dispatcher means a scope handler covers this member.
        if (scope.getDispatcher().dispatch(ConstantExpression.of(target), name) != null)
            return true;
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        return findGetter(type, name) != null || findField(type, name) != null;
    }

    /**
     * Reads the named member of a value: scope handlers first, then a Map key, a getter or a field.
     * A Class stands for its static members.
     */
    Object readMember(Object target, String name) throws Exception {
        if (target == null)
            throw new PreconditionFailure(MessageFormatter.format("Can not read member '{0}' of a null value.", name));
        EvaluableNode handled = scope.getDispatcher().dispatch(ConstantExpression.of(target), name);
        if (handled != null)
            return handled.evaluateValue();
        // A key that is not in the map yields null rather than an error.
        if (target instanceof Map)
            return ((Map) target).get(name);
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        // With a Class target the getter and field are looked up on that class itself, not on
        // java.lang.Class.
        Object instance = target instanceof Class ? null : target;
        Method getter = findGetter(type, name);
        if (getter != null)
            return getter.invoke(instance);
        Field field = findField(type, name);
        if (field != null)
            return field.get(instance);
        throw new PreconditionFailure(
                MessageFormatter.format("Can not resolve member '{0}' on type '{1}'.", name, type.getName()));
    }

    private static Method findGetter(Class<?> type, String name) {
        // An empty name has no first character to capitalise, so no getter is looked for.
        if (name.isEmpty())
            return null;
        // For name size the candidates are getSize(), isSize() and size(), tried in that order;
        // only public no-argument methods that return a value count.
        String capitalized = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String candidate : new String[] { "get" + capitalized, "is" + capitalized, name }) {
            try {
                // accessible returns null when no public type declares the method, and the
                // candidate is then skipped.
                Method method = accessible(type.getMethod(candidate));
                if (method != null && method.getReturnType() != void.class)
                    return method;
            } catch (NoSuchMethodException e) {
                // not this form
            }
        }
        return null;
    }

    /**
     * The method as declared by a public class or interface, so it can be invoked on an instance of
     * a non-public class (a list from Arrays.asList, say); null when no public type declares it.
     */
    private static Method accessible(Method method) {
        if (Modifier.isPublic(method.getDeclaringClass().getModifiers()))
            return method;
        // Breadth-first over the declaring class, its superclasses and its interfaces; the first
        // public one that declares the same signature supplies the Method. An interface reached
        // along several paths may be visited more than once.
        ArrayList<Class<?>> types = new ArrayList<Class<?>>();
        types.add(method.getDeclaringClass());
        for (int i = 0; i < types.size(); i++) {
            Class<?> type = types.get(i);
            if (Modifier.isPublic(type.getModifiers()))
                try {
                    return type.getMethod(method.getName(), method.getParameterTypes());
                } catch (NoSuchMethodException e) {
                    // not declared here
                }
            if (type.getSuperclass() != null)
                types.add(type.getSuperclass());
            for (Class<?> face : type.getInterfaces())
                types.add(face);
        }
        return null;
    }

    private static Field findField(Class<?> type, String name) {
        try {
            // Only public fields, declared or inherited, are found.
            return type.getField(name);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    /**
     * Calls the named method of a value with the arguments; the scope handlers are asked first.
     */
    Object call(Object target, String name, Object[] args) throws Exception {
        if (target == null)
            throw new PreconditionFailure(MessageFormatter.format("Can not call method '{0}' of a null value.", name));
        EvaluableNode[] argNodes = new EvaluableNode[args.length];
        for (int i = 0; i < args.length; i++)
            argNodes[i] = args[i] == null ? ConstantExpression.NULL_VALUE : ConstantExpression.of(args[i]);
        EvaluableNode handled = scope.getDispatcher().dispatch(ConstantExpression.of(target), name, argNodes);
        if (handled != null)
            return handled.evaluateValue();
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Object instance = target instanceof Class ? null : target;
        Method fallback = null;
        Object[] fallbackArgs = null;
        // Candidates must match name and argument count, and on a Class target only static methods
        // qualify.
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length)
                continue;
            if (instance == null && !Modifier.isStatic(method.getModifiers()))
                continue;
            Object[] converted = convertArguments(method.getParameterTypes(), args);
            Method callable = converted != null ? accessible(method) : null;
            if (callable != null) {
                // A conversion that keeps every number's value is taken at once; otherwise the
                // first lossy match is remembered. For f(int) and f(double) called with 2.5,
                // f(int) would get 2, so f(double) is chosen whatever order getMethods returns
                // them in.
                if (keepsValues(args, converted))
                    return callable.invoke(instance, converted);
                if (fallback == null) {
                    fallback = callable;
                    fallbackArgs = converted;
                }
            }
        }
        // Only a lossy match was found, so it is used; with none at all the call fails.
        if (fallback != null)
            return fallback.invoke(instance, fallbackArgs);
        throw new PreconditionFailure(
                MessageFormatter.format("Can not resolve method '{0}' on type '{1}'.", name, type.getName()));
    }

    private static boolean keepsValues(Object[] args, Object[] converted) {
        // Compares as doubles: 3 converted to the Long 3 keeps its value, 2.5 converted to 2 does
        // not. Non-numeric arguments always count as kept, and convertArguments never leaves a
        // numeric argument null.
        for (int i = 0; i < args.length; i++)
            if (args[i] instanceof Number && Double.compare(((Number) args[i]).doubleValue(),
                    ((Number) converted[i]).doubleValue()) != 0)
                return false;
        return true;
    }

    /**
     * The arguments converted to the parameter types (numbers widened or narrowed), or null when
     * one does not fit.
     */
    private static Object[] convertArguments(Class<?>[] types, Object[] args) {
        Object[] result = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = TypeUtil.unwrapType(types[i]);
            Object arg = args[i];
            if (arg == null) {
                // null fits any reference parameter but no primitive one.
                if (types[i].isPrimitive())
                    return null;
                result[i] = null;
            } else if (type.isInstance(arg))
                result[i] = arg;
            else if (arg instanceof Number && Number.class.isAssignableFrom(type))
                result[i] = convertNumber((Number) arg, type);
            else
                return null;
            // convertNumber gives null for number types it does not list, so an Integer passed to
            // a BigInteger parameter does not fit.
            if (result[i] == null && arg != null)
                return null;
        }
        return result;
    }

    private static Object convertNumber(Number value, Class<?> type) {
        // Narrowing follows Java's primitive conversions: 300 to Byte gives 44 and 2.9 to Integer
        // gives 2. A BigDecimal is built from the decimal text, so 0.1 stays exactly 0.1.
        if (type == Integer.class)
            return value.intValue();
        if (type == Long.class)
            return value.longValue();
        if (type == Double.class)
            return value.doubleValue();
        if (type == Float.class)
            return value.floatValue();
        if (type == Short.class)
            return value.shortValue();
        if (type == Byte.class)
            return value.byteValue();
        if (type == java.math.BigDecimal.class)
            return new java.math.BigDecimal(value.toString());
        // A Number parameter takes the value unchanged.
        if (type == Number.class)
            return value;
        return null;
    }

    /**
     * A variable of the template: a foreach item or a var tag's value.
     */
    static final class Variable extends Expression implements NamedValue {
        /**
         * A null name marks an unnamed item, whose members can be used as bare names.
         */
        private final String name;
        private Object value;
        /**
         * Tells a value set to null apart from no value at all; lookup and lookupCallTarget use an
         * unnamed item only once it is set.
         */
        private boolean valueSet;

        Variable(String name) {
            super(Object.class);
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void setValue(Object value) {
            this.value = value;
            this.valueSet = true;
        }

        @Override
        public void reset() {
            this.value = null;
            this.valueSet = false;
        }

        @Override
        public Object getConstantValue() {
            // Returns null whatever value is set.
            return null;
        }

        @Override
        public Object evaluateValue() {
            // Returns the current value, so an expression compiled once sees each later setValue.
            return value;
        }

        @Override
        String getRawName() {
            return name;
        }
    }

    interface Evaluator {
        Object evaluate() throws Exception;
    }

    /**
     * A compiled part of an expression.
     */
    static final class Compiled extends Expression {
        /**
         * Runs on every evaluateValue; nothing is cached, so member reads and calls repeat on each
         * evaluation.
         */
        private final Evaluator evaluator;

        Compiled(Evaluator evaluator) {
            super(Object.class);
            this.evaluator = evaluator;
        }

        @Override
        public Object evaluateValue() throws Exception {
            return evaluator.evaluate();
        }
    }

    /**
     * Reads one expression text into compiled parts.
     */
    private static final class ExpressionReader {
        private final DefaultEvalContext owner;
        private final String text;
        private final Variable[] scopeVariables;
        /**
         * Index of the next unread character; every read method advances it.
         */
        private int pos;

        ExpressionReader(DefaultEvalContext owner, String text) {
            this.owner = owner;
            this.text = text;
            // A copy, so declare or release calls made later do not change what this expression
            // sees.
            this.scopeVariables = owner.declared.toArray(new Variable[0]);
        }

        boolean atEnd() {
            return pos >= text.length();
        }

        void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
                pos++;
        }

        private boolean accept(String token) {
            // Leading space is skipped even when the token is not found, so pos may move on a
            // failed accept.
            skipSpace();
            if (!text.startsWith(token, pos))
                return false;
            // "=" must not take the start of "==", nor "<" the start of "<=", and so on.
            if (token.length() == 1 && pos + 1 < text.length() && "=<>!&|".indexOf(token.charAt(0)) >= 0
                    && (text.charAt(pos + 1) == '=' || text.charAt(pos + 1) == token.charAt(0)) && !"!".equals(token))
                return false;
            // "!" is refused only before "=", so "!=" is left for readEquality while !!a still
            // reads as two negations.
            if ("!".equals(token) && pos + 1 < text.length() && text.charAt(pos + 1) == '=')
                return false;
            pos += token.length();
            return true;
        }

        private PreconditionFailure unexpected() {
            if (atEnd())
                return new PreconditionFailure(MessageFormatter.format("Unexpected end of expression '{0}'.", text));
            return new PreconditionFailure(
                    MessageFormatter.format("Character '{0}' is unexpected in expression '{1}'.", text.charAt(pos), text));
        }

        Expression readConditional() throws Exception {
            Expression condition = readOr();
            if (!accept("?"))
                return condition;
            // Right-associative: a ? b : c ? d : e reads as a ? b : (c ? d : e). Only the chosen
            // branch is evaluated at run time.
            Expression whenTrue = readConditional();
            if (!accept(":"))
                throw unexpected();
            Expression whenFalse = readConditional();
            return new Compiled(() -> toBoolean(condition.evaluateValue()) ? whenTrue.evaluateValue()
                    : whenFalse.evaluateValue());
        }

        private Expression readOr() throws Exception {
            Expression left = readAnd();
            while (accept("||")) {
                // left is copied into l because a lambda may only capture effectively final
                // locals; a || b || c builds (a || b) || c and stops at the first true.
                Expression l = left, r = readAnd();
                left = new Compiled(() -> toBoolean(l.evaluateValue()) || toBoolean(r.evaluateValue()));
            }
            return left;
        }

        private Expression readAnd() throws Exception {
            Expression left = readEquality();
            while (accept("&&")) {
                Expression l = left, r = readEquality();
                // Java's && short-circuits, so r is not evaluated when l is false.
                left = new Compiled(() -> toBoolean(l.evaluateValue()) && toBoolean(r.evaluateValue()));
            }
            return left;
        }

        private Expression readEquality() throws Exception {
            Expression left = readRelation();
            for (;;) {
                Expression l = left;
                // The loop makes equality left-associative: a == b == c compares the Boolean from
                // a == b with c.
                if (accept("==")) {
                    Expression r = readRelation();
                    left = new Compiled(() -> valuesEqual(l.evaluateValue(), r.evaluateValue()));
                } else if (accept("!=")) {
                    Expression r = readRelation();
                    left = new Compiled(() -> !valuesEqual(l.evaluateValue(), r.evaluateValue()));
                } else
                    return left;
            }
        }

        private Expression readRelation() throws Exception {
            Expression left = readAdditive();
            for (;;) {
                Expression l = left;
                String op;
                // "<=" and ">=" are tried first; accept also refuses "<" before "=", so the order
                // is doubly guarded.
                if (accept("<="))
                    op = "<=";
                else if (accept(">="))
                    op = ">=";
                else if (accept("<"))
                    op = "<";
                else if (accept(">"))
                    op = ">";
                else
                    return left;
                Expression r = readAdditive();
                String o = op;
                left = new Compiled(() -> {
                    // Comparisons chain left to right, so 1 < 2 < 3 compares true with 3 and
                    // throws, since 3 is not an instance of Boolean.
                    int c = compare(l.evaluateValue(), r.evaluateValue());
                    switch (o) {
                    case "<":
                        return c < 0;
                    case "<=":
                        return c <= 0;
                    case ">":
                        return c > 0;
                    default:
                        return c >= 0;
                    }
                });
            }
        }

        private Expression readAdditive() throws Exception {
            Expression left = readMultiplicative();
            for (;;) {
                Expression l = left;
                if (accept("+")) {
                    Expression r = readMultiplicative();
                    left = new Compiled(() -> {
                        Object a = l.evaluateValue(), b = r.evaluateValue();
                        // Concatenation when either side is a String or both are Characters: 1 +
                        // "2" gives "12", 'a' + 'b' gives "ab", and a null on the other side
                        // becomes empty text. A Character with a number goes to arithmetic and
                        // fails.
                        if (a instanceof String || b instanceof String || a instanceof Character && b instanceof Character)
                            return String.valueOf(a == null ? "" : a) + (b == null ? "" : b);
                        return arithmetic('+', a, b);
                    });
                } else if (accept("-")) {
                    Expression r = readMultiplicative();
                    left = new Compiled(() -> arithmetic('-', l.evaluateValue(), r.evaluateValue()));
                } else
                    return left;
            }
        }

        private Expression readMultiplicative() throws Exception {
            Expression left = readUnary();
            for (;;) {
                Expression l = left;
                char op;
                if (accept("*"))
                    op = '*';
                else if (accept("/"))
                    op = '/';
                else if (accept("%"))
                    op = '%';
                else
                    return left;
                // Binds tighter than + and -, so 1 + 2 * 3 builds 1 + (2 * 3) and gives 7.
                Expression r = readUnary();
                char o = op;
                left = new Compiled(() -> arithmetic(o, l.evaluateValue(), r.evaluateValue()));
            }
        }

        private Expression readUnary() throws Exception {
            if (accept("!")) {
                // Recursive, so !!a and --a nest; minus is evaluated as 0 minus the operand, so -5
                // stays an Integer while -2147483648, whose digits parse to a Long, stays a Long.
                Expression operand = readUnary();
                return new Compiled(() -> !toBoolean(operand.evaluateValue()));
            }
            if (accept("-")) {
                Expression operand = readUnary();
                return new Compiled(() -> arithmetic('-', 0, operand.evaluateValue()));
            }
            // Postfix member reads and calls bind tighter than the unary operators, so -a.b
            // negates a.b.
            return readPostfix(readPrimary());
        }

        private Expression readPrimary() throws Exception {
            skipSpace();
            if (atEnd())
                throw unexpected();
            char c = text.charAt(pos);
            // Parentheses restart at the conditional level, so any expression may stand inside.
            if (c == '(') {
                pos++;
                Expression inner = readConditional();
                if (!accept(")"))
                    throw unexpected();
                return inner;
            }
            if (c == '"' || c == '\'')
                return readQuoted(c);
            // Only a digit starts a number, so .5 is rejected while 0.5 is read.
            if (Character.isDigit(c))
                return readNumber();
            if (Character.isJavaIdentifierStart(c)) {
                String name = readName();
                // Keywords are matched only as whole names, so nullable is still an identifier.
                switch (name) {
                case "true":
                    return ConstantExpression.of(Boolean.TRUE);
                case "false":
                    return ConstantExpression.of(Boolean.FALSE);
                case "null":
                    return ConstantExpression.NULL_VALUE;
                default:
                    break;
                }
                skipSpace();
                // A name followed, after optional spaces, by "(" is a call whose target
                // lookupCallTarget chooses at evaluation.
                if (pos < text.length() && text.charAt(pos) == '(') {
                    // A call without a target: a method of an unnamed data source or item.
                    Expression[] args = readArguments();
                    return new Compiled(() -> owner.call(owner.lookupCallTarget(name, scopeVariables), name,
                            evaluateAll(args)));
                }
                // The lambda keeps this reader's snapshot of the variables, not the owner's
                // current list.
                Variable[] variables = scopeVariables;
                return new Compiled(() -> owner.lookup(name, variables));
            }
            throw unexpected();
        }

        private Expression readPostfix(Expression target) throws Exception {
            for (;;) {
                // Applies after any primary, literals and parentheses included, so (a).b and
                // "x".length() both work.
                if (!accept("."))
                    return target;
                skipSpace();
                // A dot must be followed by an identifier, so a.5 fails here.
                if (atEnd() || !Character.isJavaIdentifierStart(text.charAt(pos)))
                    throw unexpected();
                String name = readName();
                skipSpace();
                Expression t = target;
                // Spaces between a name and "(" are allowed, so a.f (x) is still a call.
                if (pos < text.length() && text.charAt(pos) == '(') {
                    Expression[] args = readArguments();
                    target = new Compiled(() -> owner.call(t.evaluateValue(), name, evaluateAll(args)));
                } else
                    target = new Compiled(() -> owner.readMember(t.evaluateValue(), name));
            }
        }

        private Expression[] readArguments() throws Exception {
            // The caller has already seen "(" at pos, so it is skipped without a check.
            pos++; // '('
            ArrayList<Expression> args = new ArrayList<Expression>();
            if (accept(")"))
                return new Expression[0];
            // Each argument is a full conditional expression; a trailing comma, as in f(a,), fails
            // when the next read meets ")".
            do
                args.add(readConditional());
            while (accept(","));
            if (!accept(")"))
                throw unexpected();
            return args.toArray(new Expression[0]);
        }

        private String readName() {
            int start = pos;
            // Stops at the first character that cannot continue a Java identifier, so a-b reads a
            // and leaves -b.
            while (pos < text.length() && Character.isJavaIdentifierPart(text.charAt(pos)))
                pos++;
            return text.substring(start, pos);
        }

        private Expression readQuoted(char quote) {
            StringBuilder buffer = new StringBuilder();
            pos++;
            while (pos < text.length()) {
                char c = text.charAt(pos++);
                if (c == quote) {
                    String value = buffer.toString();
                    // In single quotes exactly one character gives a Character, while 'ab' and ''
                    // give Strings.
                    if (quote == '\'' && value.length() == 1)
                        return ConstantExpression.of(value.charAt(0));
                    return ConstantExpression.of(value);
                }
                // A backslash keeps the next character, turning n, r and t into newline, carriage
                // return and tab and any other character, such as a quote or a backslash, into
                // itself. A backslash as the last character is kept literally, and the unclosed
                // quote then fails.
                if (c == '\\' && pos < text.length()) {
                    char e = text.charAt(pos++);
                    switch (e) {
                    case 'n':
                        buffer.append('\n');
                        break;
                    case 'r':
                        buffer.append('\r');
                        break;
                    case 't':
                        buffer.append('\t');
                        break;
                    default:
                        buffer.append(e);
                        break;
                    }
                } else
                    buffer.append(c);
            }
            throw new PreconditionFailure(MessageFormatter.format("Unexpected end of expression '{0}'.", text));
        }

        private Expression readNumber() {
            int start = pos;
            while (pos < text.length() && Character.isDigit(text.charAt(pos)))
                pos++;
            boolean decimal = false;
            // A dot counts as a decimal point only when a digit follows, so 5.toString() reads 5
            // and then a call.
            if (pos + 1 < text.length() && text.charAt(pos) == '.' && Character.isDigit(text.charAt(pos + 1))) {
                decimal = true;
                pos++;
                while (pos < text.length() && Character.isDigit(text.charAt(pos)))
                    pos++;
            }
            String digits = text.substring(start, pos);
            // A d, f or m suffix, in either case, always gives a Double, so 1.5f is a Double, not
            // a Float.
            if (pos < text.length() && "dDfFmM".indexOf(text.charAt(pos)) >= 0) {
                pos++;
                return ConstantExpression.of(Double.parseDouble(digits));
            }
            if (decimal)
                return ConstantExpression.of(Double.parseDouble(digits));
            // For whole numbers an L suffix forces a Long; otherwise values up to
            // Integer.MAX_VALUE become Integers and larger ones Longs. Digits beyond
            // Long.MAX_VALUE make parseLong throw NumberFormatException.
            long value = Long.parseLong(digits);
            if (pos < text.length() && (text.charAt(pos) == 'L' || text.charAt(pos) == 'l')) {
                pos++;
                return ConstantExpression.of(value);
            }
            if (value <= Integer.MAX_VALUE)
                return ConstantExpression.of((int) value);
            return ConstantExpression.of(value);
        }
    }

    /**
     * The object a call without a target is made on: the innermost unnamed item or the unnamed
     * data source.
     */
    private Object lookupCallTarget(String name, Variable[] scopeVariables) {
        // The innermost unnamed item holding a non-null value comes first, then the first unnamed
        // data source. The target is not checked for the method, so call reports one it cannot
        // find.
        for (int i = scopeVariables.length - 1; i >= 0; i--)
            if (scopeVariables[i].name == null && scopeVariables[i].valueSet && scopeVariables[i].value != null)
                return scopeVariables[i].value;
        for (int i = 0; i < dataSources.length; i++)
            if ((names[i] == null || names[i].length() == 0) && dataSources[i] != null)
                return dataSources[i];
        throw new PreconditionFailure(MessageFormatter.format("Can not resolve method '{0}'.", name));
    }

    private static Object[] evaluateAll(Expression[] args) throws Exception {
        Object[] values = new Object[args.length];
        // Every argument is evaluated, left to right, before the call is resolved.
        for (int i = 0; i < args.length; i++)
            values[i] = args[i].evaluateValue();
        return values;
    }

    /**
     * The truth of a value: a Boolean, or any non-null value for other types.
     */
    static boolean toBoolean(Object value) {
        // Only a Boolean is a condition; null and every other type throw, so 1 ? a : b fails at
        // evaluation.
        if (value instanceof Boolean)
            return (Boolean) value;
        if (value == null)
            throw new PreconditionFailure("A null value can not be used as a condition.");
        throw new PreconditionFailure(MessageFormatter.format("A value of type '{0}' can not be used as a condition.",
                value.getClass().getName()));
    }

    private static boolean valuesEqual(Object a, Object b) {
        // Numbers compare by value across types, so 1 == 1.0 is true though Integer.equals(Double)
        // is false; a Character equals the String holding just that character.
        if (a instanceof Number && b instanceof Number)
            return compare(a, b) == 0;
        if (a instanceof Character && b instanceof String || a instanceof String && b instanceof Character)
            return a.toString().equals(b.toString());
        return a == null ? b == null : a.equals(b);
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        // Going through BigDecimal of the decimal text compares Integer, Long and Double values
        // exactly; a NaN or infinite double has no such text and throws NumberFormatException.
        if (a instanceof Number && b instanceof Number)
            return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
        // Otherwise b must be an instance of a's class, as with two Strings.
        if (a instanceof Comparable && b != null && a.getClass().isInstance(b))
            return ((Comparable<Object>) a).compareTo(b);
        throw new PreconditionFailure(MessageFormatter.format("Values of types '{0}' and '{1}' can not be compared.",
                a == null ? "null" : a.getClass().getName(), b == null ? "null" : b.getClass().getName()));
    }

    private static Object arithmetic(char op, Object a, Object b) {
        if (!(a instanceof Number) || !(b instanceof Number))
            throw new PreconditionFailure(MessageFormatter.format("Operator '{0}' can not be applied to '{1}' and '{2}'.",
                    op, a == null ? "null" : a.getClass().getName(), b == null ? "null" : b.getClass().getName()));
        Number x = (Number) a, y = (Number) b;
        // Integral only when both are Integer, Long, Short or Byte; anything else, such as a
        // Double or a BigDecimal, goes through double.
        boolean integral = isIntegral(x) && isIntegral(y);
        if (integral) {
            // Integral operations run in long, so 7 / 2 gives 3, and / or % by zero throws
            // ArithmeticException.
            long l = x.longValue(), r = y.longValue();
            long result;
            switch (op) {
            case '+':
                result = l + r;
                break;
            case '-':
                result = l - r;
                break;
            case '*':
                result = l * r;
                break;
            case '/':
                result = l / r;
                break;
            default:
                result = l % r;
                break;
            }
            // The result is an Integer unless a Long took part or it no longer fits:
            // Integer.MAX_VALUE + 1 gives the Long 2147483648.
            boolean bothInt = !(x instanceof Long) && !(y instanceof Long);
            return bothInt && result >= Integer.MIN_VALUE && result <= Integer.MAX_VALUE ? (Object) (int) result
                    : (Object) result;
        }
        // Mixed or fractional operands use double, so 7 / 2.0 gives 3.5 and division by zero gives
        // infinity or NaN instead of throwing.
        double l = x.doubleValue(), r = y.doubleValue();
        switch (op) {
        case '+':
            return l + r;
        case '-':
            return l - r;
        case '*':
            return l * r;
        case '/':
            return l / r;
        default:
            return l % r;
        }
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }
}
