/*
 * Builds a function node from an integer type code and evaluates it at once, and also offers two
 * static helpers: one compares two ints under an operator code, and one turns a text token into an
 * int code. Type codes 0 to 6 build functions that select diagram points from the current node
 * using the params, with the context's text metrics as their navigator. Type 7 instead reads a
 * shape property chosen by the name code.
 */
package tika.words;

final class FunctionFactory {

    private RenderContext2 context;

    public FunctionFactory(RenderContext2 context) {
        this.context = context;
    }

    /**
     * The created node is used for a single evaluate call and then dropped, so no function state
     * carries over between calls.
     */
    public final int calculate(int type, int name, SolverArrays params, DiagramPart currentNode,
                               ShapeProperties shapeProperties) {
        return createFunction(type, name, params, currentNode, shapeProperties).evaluate();
    }

    private FunctionNode createFunction(int type, int name, SolverArrays params,
                                        DiagramPart currentNode, ShapeProperties shapeProperties) {
        switch (type) {
            case 0:
                // Each point-based function gets a fresh navigator from context.getTextMetrics()
                // at construction, so the context must be ready before calculate is called.
                return new CountFunction(context.getTextMetrics(), currentNode, params);
            case 1:
                return new MinFunction(context.getTextMetrics(), currentNode, params);
            case 2:
                return new SpanFunction(context.getTextMetrics(), currentNode, params);
            case 3:
                return new FirstPositionFunction(context.getTextMetrics(), currentNode, params);
            case 4:
                return new IsEvenPositionFunction(context.getTextMetrics(), currentNode, params);
            case 5:
                return new IsOddPositionFunction(context.getTextMetrics(), currentNode, params);
            case 6:
                return new LastPositionFunction(context.getTextMetrics(), currentNode, params);
            case 7:
                // Only this case uses name, as the property code; params and currentNode are
                // ignored here.
                return new PropertyFunction(name, shapeProperties);

            default:
                // Any code outside 0 to 7 throws, including negative codes.
                throw new IllegalStateException("Unexpected function type.");
        }
    }

    /**
     * Operator codes run 0 to 5 for ==, >, >=, <, <= and !=; for example compare(2, 5, 5) checks 5
     * >= 5 and returns true.
     */
    public static boolean compare(int op, int value1, int value2) {
        switch (op) {
            case 0:
                return value1 == value2;
            case 1:
                return value1 > value2;
            case 2:
                return value1 >= value2;
            case 3:
                return value1 < value2;
            case 4:
                return value1 <= value2;
            case 5:
                return value1 != value2;
            default:
                throw new IllegalStateException("Unexpected function operator.");
        }
    }

    /**
     * Tries each format in a fixed order and returns on the first match: integer, then boolean
     * mapped through FunctionNode.asInt, then five enum kinds. A token that several parsers accept
     * therefore takes the earliest one's value, and a token that none accepts throws.
     */
    public static int parseFunctionType(String input) {
        if (tika.words.internal.NumberParser.isInteger(input)) {
            return tika.words.internal.NumberParser.parseInteger(input);
        }
        if (tika.words.internal.NumberParser.isBoolean(input)) {
            return FunctionNode.asInt(tika.words.internal.NumberParser.parseBoolean(input));
        }
        if (EnumParser.isKindOne(input)) {
            return EnumParser.parseKindOne(input);
        }
        if (EnumParser.isKindTwo(input)) {
            return EnumParser.parseKindTwo(input);
        }
        if (EnumParser.isKindThree(input)) {
            return EnumParser.parseKindThree(input);
        }
        if (EnumParser.isKindFour(input)) {
            return EnumParser.parseKindFour(input);
        }
        if (EnumParser.isKindFive(input)) {
            return EnumParser.parseKindFive(input);
        }
        throw new IllegalStateException("Unexpected function value.");
    }
}
