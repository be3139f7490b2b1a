/*
 * Converts an ODF drawing shape, such as a polyline or a custom shape with enhanced geometry, into
 * a Shape node whose options come from the element's attributes and children. convertShape drives
 * the work: readGeometry reads the element's own attributes, readShapeAttributes walks its
 * children and hands enhanced-geometry to processGeometry, and every value read lands in
 * shapeOptions, which is copied onto the shape only at the end. Path text is first cut into
 * Character and String tokens. Equation formulas are turned into postfix token lists and evaluated
 * over a string stack. Handle and path coordinates are then resolved against the evaluated
 * equations, the adjust values and the size fields.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.ref.Ref;
import com.drarorel.tika.asp.words.ref.RefBoolean;
import com.drarorel.tika.asp.words.ref.RefInt;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * One instance carries all state for a conversion: the reader context, the option bag, the token
 * list, the equation list and the size fields that later steps read, so its methods must run in
 * the order convertShape and processGeometry call them.
 */
final class ShapeFormulaConverter {

    /**
     * Reader context supplying the XML cursor, warnings, zoom, scale and image-extent values used
     * throughout.
     */
    private OdfReaderContext context;
    /**
     * Handles read from enhanced-geometry; stays null when none appear, and is written to shape
     * attribute 341 only when non-empty.
     */
    private ShapeHandle[] handles;
    // Raw handle-position text of each handle, parsed once the equations are evaluated.
    private final IdentityHashMap<ShapeHandle, String> handlePositions = new IdentityHashMap<ShapeHandle, String>();
    /**
     * Option bag that every reader writes into by integer key; convertShape copies it onto the
     * shape's attributes after all reading is done.
     */
    private PropertySource shapeOptions;
    /**
     * Characters of the path token being assembled by tokenizeText; flushTextBuffer empties it.
     */
    private StringBuilder textBuffer;
    /**
     * Path tokens in order: Character objects for characters OdfValueMapper gives a code, and
     * String objects for numbers and $n or ?name references; buildPathSegments walks this list
     * with one shared index.
     */
    private ArrayList<Object> tokens;
    /**
     * Equations in document order; title holds the name, value first holds the formula text and
     * later the rounded result, and type stays null until evaluated and then holds the unrounded
     * result text.
     */
    private ArrayList<ShapeAttributes> equations;
    private Shape shape;
    /**
     * Filled by loadInsets from option 4125 and read as the value of 'left' in formulas and in
     * handle values.
     */
    private int shapeWidth;
    private int shapeHeight;
    /**
     * Filled by loadInsets from option 4127, as bottomInset is from 4128; both are used only when
     * building handle values for the left, right and bottom keywords.
     */
    private int rightInset;
    private int bottomInset;
    /**
     * Raw modifier values split from the modifiers attribute; a formula operand $n reads entry n,
     * and an index beyond the end reads as 0.
     */
    private String[] adjustValues;
    /**
     * Text-area coordinates, consumed four at a time by emitPathSegments.
     */
    private String[] pathCoordinates;
    /**
     * Glue-point coordinates, consumed in x and y pairs by emitGluePoints.
     */
    private String[] gluePointCoordinates;
    /**
     * Set from the tag name in convertShape; decides whether readPathData leaves the points as an
     * open path or closes it.
     */
    private boolean isPolyline;
    /**
     * Set by readTextEnabled; when true, readShapeAttributes moves the shape's text into an option
     * after reading the children.
     */
    private boolean hasTextBox;

    /**
     * The position of a name in this list is what keywordTable.indexOf returns, and every switch
     * in the class matches on those positions, e.g. 0 viewBox, 22 handle-position, 51
     * enhanced-path, 82 extrusion-light-face; inserting or reordering an entry shifts every later
     * case.
     */
    private static final KeywordTable keywordTable = new KeywordTable(
            "viewBox", "points", "data", "engine", "[-]", "+", "-", "*",
            "/", "sin", "cos", "if", "abs", "sqrt", "min", "max", "atan2",
            "pi", "left", "top", "right", "bottom",
            "handle-position", "handle-mirror-horizontal",
            "handle-mirror-vertical", "handle-switched",
            "handle-range-x-minimum", "handle-range-x-maximum",
            "handle-range-y-minimum", "handle-range-y-maximum",
            "handle-polar", "handle-radius-range-maximum",
            "handle-radius-range-minimum", "hasfill", "hasstroke",
            "height", "logheight", "logwidth", "width", "xstretch",
            "ystretch", "concentric-gradient-fill-allowed",
            "extrusion-allowed", "extrusion-color",
            "extrusion-number-of-line-segments", "text-path-allowed",
            "text-path-mode", "text-path-same-letter-heights",
            "text-path-scale", "text-rotate-angle", "type",
            "enhanced-path", "modifiers", "text-path", "text-areas",
            "mirror-horizontal", "mirror-vertical",
            "path-stretchpoint-x", "path-stretchpoint-y", "shade-mode",
            "projection", "glue-point-type", "glue-points",
            "glue-point-leaving-directions", "extrusion",
            "extrusion-brightness", "extrusion-shininess",
            "extrusion-specularity", "extrusion-diffusion",
            "extrusion-metal", "extrusion-rotation-angle",
            "extrusion-origin", "extrusion-first-light-direction",
            "extrusion-second-light-direction",
            "extrusion-rotation-center", "extrusion-skew",
            "extrusion-depth", "extrusion-viewpoint",
            "extrusion-first-light-level",
            "extrusion-second-light-level",
            "extrusion-first-light-harsh",
            "extrusion-second-light-harsh", "extrusion-light-face");

    /**
     * Only allocates the buffers and lists; the shape and option bag are created per call in
     * convertShape, and the size fields are filled later by loadInsets.
     */
    ShapeFormulaConverter(OdfReaderContext context) {
        this.context = context;
        this.textBuffer = new StringBuilder();
        this.tokens = new ArrayList<Object>();
        this.equations = new ArrayList<ShapeAttributes>();
        this.isPolyline = false;
    }

    /**
     * Builds one shape from the element under the cursor and appends it to parent. Attributes are
     * read by readGeometry before the children by readShapeAttributes, graphic properties are
     * applied in between, and shapeOptions is copied onto the shape only after both, because
     * children such as enhanced-geometry keep adding options.
     */
    final void convertShape(CompositeNode parent, RunAttrCollection propery, String tagName) throws Exception {
        context.setSkipContent(true);
        this.isPolyline = "polyline".equals(tagName);
        context.setZoom(1.0);
        this.shape = new Shape(context.getDocument());
        // The element's local name is taken before readGeometry moves the cursor across
        // attributes, which changes getLocalName; it serves as the end marker for the child walk.
        String tag = context.getXmlReader().getLocalName();
        if (propery != null)
            propery.copyAllWithDefaultsTo(this.shape.getRunAttrs());

        this.shapeOptions = new PropertySource();
        // Option 4155 starts at 0; readTextEnabled replaces it with 136 when the shape has a text
        // path.
        this.shapeOptions.set(4155, 0);

        this.readGeometry(tagName);
        OdfFrameConverter.applyGraphicProperties(context, this.shape.getShapeAttrs());
        this.readShapeAttributes(tag);

        this.shapeOptions.copyAllWithDefaultsTo(this.shape.getShapeAttrs());
        // The graphic style is looked up by whatever name the context holds at this point;
        // readGeometry set it to null before reading the element's attributes.
        MarginStyle style = (MarginStyle) this.context.getStyleTable().find(context.getStyleName(),
                "graphic", context.isUseAltStyles(), true);
        OdfFrameConverter.finishShape(this.shape, style);
        parent.appendChild(shape);

        context.setSkipContent(false);
    }

    /**
     * Walks the element's children until endTag. A child is first offered to the shared
     * shape-element parser, then to the description and title parser; only when both decline is it
     * checked for enhanced-geometry or warned about as ignored.
     */
    private void readShapeAttributes(String endTag) throws Exception {
        ReaderCursor reader = this.context.getXmlReader();

        while (reader.moveToNextChild(endTag)) {
            if (!OdfReaderContext.parseShapeElement(context, this.shape) &&
                    !this.context.parseDescAndTitle(this.shapeOptions)) {
                if ("enhanced-geometry".equals(reader.getLocalName()))
                    this.processGeometry();

                if (OdfReaderContext.isIgnoredElement(reader.getLocalName()))
                    this.context.warnImportCurrentTag(1, true, endTag);
            }
        }

        // Runs after the child walk because the shape's text is gathered from its children; with a
        // text path the text is stored as option 192 and the child nodes are removed, so the text
        // is kept only in that option.
        if (this.hasTextBox) {
            this.shapeOptions.set(192, this.shape.getText());
            this.shape.getChildNodes().clear();
        }

        if (this.handles != null && this.handles.length > 0)
            this.shape.getShapeAttrs().set(341, this.handles);

    }

    /**
     * Reads the element's own attributes: viewBox sets the image size and insets, and points
     * becomes path tokens. Path segments are built only when both were present, since the build
     * needs both the tokens and the sizes the viewBox step loaded.
     */
    private void readGeometry(String endTag) {
        // Cleared before reading, so convertShape looks up a style either by a name set while
        // reading this element or by null.
        this.context.setStyleName(null);
        ReaderCursor reader = this.context.getXmlReader();
        this.context.parseChildren(reader, this.shapeOptions, endTag);
        boolean viewBox = false;
        boolean path = false;
        while (reader.moveToNextAttribute()) {
            // Attributes consumed by the transform parser are skipped here.
            if (this.context.parseTransformChild(context, this.shapeOptions,
                    endTag))
                continue;

            String attr = reader.getLocalName();
            switch (keywordTable.indexOf(attr)) {
                case 0:// viewBox
                    context.applyImageSize(reader.getValue(), false, false,
                            this.shapeOptions);
                    this.loadInsets();
                    viewBox = true;
                    break;
                case 1:// points
                    this.readPathData(reader.getValue());
                    path = true;
                    break;
                case 2:// data
                case 3:// engine
                    // data and engine are reported as unsupported and otherwise ignored.
                    this.context.warnImportCurrentTag(256, false, endTag);
                    break;
                default:
                    this.context.warnUnexpectedTag(endTag, context.getXmlReader().getLocalName());
            }
        }

        if (viewBox != false && path != false)
            this.buildPathSegments();
    }

    /**
     * Turns an ODF points list into path text for tokenizeText. For '0,0 10,0 10,10' a polygon
     * gets 'M 0 0 L 10 0 L 10 10 Z N' and a polyline gets 'F M 0 0 L 10 0 L 10 10 N'. A pair
     * without exactly two comma-separated parts still adds its 'M' or 'L' but no coordinates.
     */
    private void readPathData(String pathData) {
        String path = null;

        String[] pairs = MessageFormatter.split(pathData, ' ');
        for (final String pair : pairs) {

            path = path == null ? "M" : MessageFormatter.format("{0} L", path);

            String[] t = MessageFormatter.split(pair, ',');
            if (t.length == 2)
                path = MessageFormatter.format("{0} {1} {2}", new Object[]{path, t[0], t[1]});
        }
        if (path != null) {
            path = this.isPolyline ? MessageFormatter.format("F {0} N", path)
                    : MessageFormatter.format("{0} Z N", path);
        }

        this.tokenizeText(path);
    }

    /**
     * Handles one enhanced-geometry element in a required order: readPathAttributes fills adjust
     * values, insets and path tokens; readEnhancedGeometry gathers equations and handles;
     * equations are evaluated before handle positions, path points, text areas and glue points are
     * resolved, since all of those read the evaluated results through resolveFormulaValue.
     */
    private void processGeometry() {
        this.readPathAttributes();
        this.readEnhancedGeometry();
        this.evaluateAllEquations();
        this.applyHandlePositions();
        this.buildPathSegments();
        this.emitPathSegments();
        this.emitGluePoints();
    }

    /**
     * Skips equations already evaluated as a dependency of an earlier one, so each is evaluated
     * once; evaluation overwrites value, so a second run would parse a result instead of the
     * formula.
     */
    private void evaluateAllEquations() {
        for (ShapeAttributes equation : this.equations) {
            if (equation.type == null)
                this.evaluateEquation(equation);
        }
    }

    /**
     * Converts the formula to postfix tokens, replaces each ?name token with the unrounded result
     * of the named equation (evaluating it first when needed), then runs the tokens over a string
     * stack. For '2+3*4' the tokens are 2 3 4 * +, the stack yields 14, type becomes the formatted
     * 14 and value becomes '14'.
     */
    private void evaluateEquation(ShapeAttributes equation) {
        // An equation that is referred back to while it is being evaluated reads as zero
        if (equation.type == null)
            equation.type = "0";
        equation.values = toPostfixTokens(equation.value);

        // Resolve references to other equations
        for (int i = 0; i < equation.values.length; i++) {
            String token = equation.values[i];
            // A name with no matching equation leaves the ?name token unchanged, and operandValue
            // then reads it.
            if (token.startsWith("?")) {
                boolean load = false;
                // The first equation whose title matches wins; the !load condition ends the search
                // there.
                for (int k = 0; k < this.equations.size() && !load; k++) {
                    ShapeAttributes innerEq = this.equations.get(k);
                    load = MessageFormatter.areEqual(innerEq.title, token.substring(1));
                    if (load) {
                        if (innerEq.type == null)
                            this.evaluateEquation(innerEq);
                        equation.values[i] = innerEq.type;
                    }
                }
            }
        }

        ObjectStack<String> stack = new ObjectStack<String>();

        // Evaluate the postfix expression
        for (final String currentString : equation.values) {
            // An operand is any token that neither starts with a function name nor is a single
            // operator character, so numbers, constants and $n references all go onto the stack
            // unchanged.
            if (isOperandToken(currentString))
                stack.push(currentString);

            else if (isOperatorToken(currentString) ||
                    formulaOperatorArity(currentString) > 0)
                applyFormulaOperator(stack, currentString);
        }

        // type keeps the unrounded result for ?name references in later equations, while value
        // becomes the rounded integer text; a result that does not parse as a number is stored as
        // value '0'.
        equation.type = IntParser.formatNumber(operandValue(stack.pop()));
        double values = IntParser.parseDouble(equation.type);
        equation.value = Double.isNaN(values) ? "0" : IntParser.formatInt(
                DoubleUtil.roundToInt(values));
    }

    /**
     * Applies one operator or function to the stack. Binary operators pop the right operand first,
     * so for '8 3 -' t1 is 3 and 5 is pushed. Every entry is stored as formatted text and parsed
     * again by operandValue each time it is used.
     */
    private void applyFormulaOperator(ObjectStack<String> stack, String token) {
        switch (keywordTable.indexOf(token)) {
            // Unary minus, written [-] by normalizeSigns, negates the top value.
            case 4:
                stack.push(IntParser.formatNumber(-operandValue(
                        stack.pop())));
                return;
            case 5:
                String t1 = stack.pop();
                stack.push(IntParser.formatNumber(
                        operandValue(stack.pop()) +
                                operandValue(t1)));
                return;
            case 6:
                t1 = stack.pop();
                stack.push(IntParser.formatNumber(
                        operandValue(stack.pop()) -
                                operandValue(t1)));
                return;
            case 7:
                t1 = stack.pop();
                stack.push(IntParser.formatNumber(
                        operandValue(stack.pop()) *
                                operandValue(t1)));
                return;
            case 8:
                t1 = stack.pop();
                stack.push(IntParser.formatNumber(
                        operandValue(stack.pop()) /
                                operandValue(t1)));
                return;
            case 9:
                stack.push(IntParser.formatNumber(Math.sin(
                        operandValue(stack.pop()))));
                return;
            case 10:
                stack.push(IntParser.formatNumber(Math.cos(
                        operandValue(stack.pop()))));
                return;
            // Pops else, then and condition in that order; 'a b c if' gives b when a is above zero
            // and c otherwise, so a condition of exactly 0 picks c.
            case 11:
                String elseValue = stack.pop();
                String thenValue = stack.pop();
                stack.push(IntParser.formatNumber(operandValue(
                        operandValue(stack.pop()) > 0 ? thenValue : elseValue)));
                return;
            case 12:
                stack.push(IntParser.formatNumber(Math.abs(
                        operandValue(stack.pop()))));
                return;
            case 13:
                stack.push(IntParser.formatNumber(Math.sqrt(
                        operandValue(stack.pop()))));
                return;
            // For 'min(3,4)' the tokens are 3 4 min: arg1 is 4, arg2 is 3 and 3 is pushed; max
            // mirrors this with the larger value.
            case 14:
                double arg1 = operandValue(stack.pop());
                double arg2 = operandValue(stack.pop());
                stack.push(IntParser.formatNumber(arg2 < arg1 ? arg2 : arg1));
                return;
            case 15:
                arg1 = operandValue(stack.pop());
                arg2 = operandValue(stack.pop());
                stack.push(IntParser.formatNumber(arg2 > arg1 ? arg2 : arg1));
                return;
            // The top value is the second written argument, so atan2(1,0) pops 0, then 1, and
            // pushes Math.atan2(1, 0), about 1.5708.
            case 16:
                arg1 = operandValue(stack.pop());
                stack.push(IntParser.formatNumber(Math.atan2(
                        operandValue(stack.pop()), arg1)));
                return;
            default:
                // Unary plus and tokens containing one of the unsupported names such as tan or
                // width leave the stack as it was; any other unknown token throws.
                if (!"[+]".equals(token) && !isUnsupportedFormula(token)) {
                    throw new IllegalStateException(
                            MessageFormatter.format(
                                    "Unknown operation function of custom shape formula: '{0}'", token));
                }
        }
    }

    /**
     * Turns one stack entry into a double. Empty text is 0, constants are matched
     * case-insensitively, $n reads an adjust value, and anything else is parsed as a number, with
     * text that does not parse giving 0.
     */
    private double operandValue(String operand) {
        if (!StringUtil2.isNotEmpty(operand))
            return 0;
        switch (keywordTable.indexOf(operand.toLowerCase())) {
            case 17:
                return Math.PI;
            // left and top read the shapeWidth and shapeHeight fields that loadInsets filled from
            // options 4125 and 4126.
            case 18:
                return this.shapeWidth;
            case 19:
                return this.shapeHeight;
            // right and bottom come from the context's image extent; only when the context reports
            // that axis as shrunk is right multiplied by the scale and bottom divided by it, e.g.
            // a right of 1000 with scale 0.5 gives 500.
            case 20:
                boolean shrinked = this.context.isShrunkWidth();
                int width = this.context.getImageRight();
                double scale = this.context.getScale();
                return shrinked ? width * scale : width;
            case 21:
                boolean shrinkHeight = this.context.isShrunkHeight();
                int height = this.context.getImageBottom();
                double scale2 = this.context.getScale();
                return shrinkHeight ? height / scale2 : height;
            default:
                // $n beyond the end of adjustValues, or with no modifiers read, gives 0; an entry
                // that does not parse falls through to parsing the operand text itself.
                if (operand.charAt(0) == '$') {
                    final int id = IntParser.parseInt(operand.substring(1));
                    if (this.adjustValues == null || id > this.adjustValues.length - 1) {
                        return 0;
                    }
                    double value = IntParser.parseDouble(this.adjustValues[id]);
                    if (!Double.isNaN(value))
                        return value;
                }

                double value = IntParser.parseDouble(operand);
                // value == value is false only for NaN.
                if (value == value)
                    return value;
                return 0;
        }
    }

    /**
     * Reads the equation and handle children of enhanced-geometry. Equations are appended to the
     * shared list in document order without being evaluated; the handle array is replaced only
     * when at least one handle was found.
     */
    private void readEnhancedGeometry() {
        ReaderCursor reader = this.context.getXmlReader();

        ArrayList<ShapeHandle> handles = new ArrayList<ShapeHandle>();
        while (reader.moveToNextChild("enhanced-geometry")) {
            if ("equation".equals(reader.getLocalName())) {
                NodeUtils.addItem(this.equations, readEquation(this.context));
            } else if ("handle".equals(reader.getLocalName())) {
                NodeUtils.addItem(handles, readHandle(this.context));
            }
        }

        if (handles.size() > 0)
            this.handles = handles.toArray(new ShapeHandle[0]);
    }

    /**
     * Builds a handle from its attributes. handle-position is only stored as text, because it may
     * refer to equations not yet evaluated; range values are converted at once by
     * parseHandleValue, and setting any of the four ranges also sets flagBit5.
     */
    private ShapeHandle readHandle(OdfReaderContext context) {
        ReaderCursor reader = context.getXmlReader();
        ShapeHandle handle = createDefaultHandle();
        while (reader.moveToNextAttribute()) {
            String value = reader.getValue();
            switch (keywordTable.indexOf(reader.getLocalName())) {
                case 22:
                    readHandlePosition(handle);
                    break;
                case 23:
                    handle.flagBit0 = "true".equals(value);
                    break;
                case 24:
                    handle.flagBit1 = "true".equals(value);
                    break;
                case 25:
                    handle.flagBit2 = "true".equals(value);
                    break;
                case 26:
                    handle.flagBit5 = true;
                    handle.italicSet = parseHandleValue(value, true);
                    break;
                case 27:
                    handle.flagBit5 = true;
                    handle.boldSet = parseHandleValue(value, true);
                    break;
                case 28:
                    handle.flagBit5 = true;
                    handle.strikeSet = parseHandleValue(value, false);
                    break;
                case 29:
                    handle.flagBit5 = true;
                    handle.hiddenSet = parseHandleValue(value, false);
                    break;
                // Polar and radius-range attributes are reported as unsupported and not stored.
                case 30:
                case 31:
                case 32:
                    context.warnImportCurrentTag(256,
                            false, "draw:handle");
                    break;
                default:
                    this.context.warnUnexpectedTag("handle", reader.getLocalName());
            }
        }

        return handle;
    }

    /**
     * Unset ranges keep sentinel values: the x and y minimum ranges hold Integer.MIN_VALUE and the
     * x and y maximum ranges Integer.MAX_VALUE.
     */
    private static ShapeHandle createDefaultHandle() {
        ShapeHandle handle = new ShapeHandle();
        handle.italicSet = new FlaggedInt(Integer.MIN_VALUE);
        handle.boldSet = new FlaggedInt(Integer.MAX_VALUE);
        handle.strikeSet = new FlaggedInt(Integer.MIN_VALUE);
        handle.hiddenSet = new FlaggedInt(Integer.MAX_VALUE);
        return handle;
    }

    /**
     * A value equal to one of the keywords hasfill to ystretch is warned about but still stored,
     * so applyHandlePositions parses it like any other text.
     */
    private void readHandlePosition(ShapeHandle handle) {
        String value = this.context.getXmlReader().getValue();
        if (isHandlePositionKeyword(value)) {
            this.context.warnImportAttributeValue(
                    256, "draw:handle",
                    "draw:handle-position", value);
        }

        this.handlePositions.put(handle, value);
    }

    /**
     * Converts the stored positions once equations are evaluated. Only a value of exactly two
     * space-separated parts is applied, the first as valueX and the second as valueY; the map is
     * then cleared so the next geometry starts empty.
     */
    private void applyHandlePositions() {
        for (ShapeHandle handle : this.handlePositions.keySet()) {
            String[] parts = MessageFormatter.split(this.handlePositions.get(handle), ' ');
            if (parts.length == 2) {
                handle.valueX = parseHandlePosition(parts[0], true);
                handle.valueY = parseHandlePosition(parts[1], false);
            }
        }
        this.handlePositions.clear();
    }

    /**
     * Positions 33 to 40 are hasfill, hasstroke, height, logheight, logwidth, width, xstretch and
     * ystretch.
     */
    private static boolean isHandlePositionKeyword(String text) {
        switch (keywordTable.indexOf(text)) {
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
                return true;
            default:
                return false;
        }
    }

    /**
     * Encodes a handle range value as a FlaggedInt whose boolean is true for keywords and
     * references and false for plain numbers. '$2' gives 258 (2 + 256); ?name gives the equation's
     * list position plus 3, searched among equations read so far, so the third gives 5; plain
     * integers are zoom-scaled; empty or unparsable text gives 0.
     */
    private FlaggedInt parseHandleValue(String text, boolean isHorizontal) {
        if (!StringUtil2.isNotEmpty(text)) {
            return new FlaggedInt(0, false);
        }

        // Each keyword gives a fixed value depending on isHorizontal and the size and inset
        // fields, e.g. top gives shapeHeight when isHorizontal is true and 0 otherwise.
        if ("left".equals(text)) {
            return new FlaggedInt(isHorizontal ? 0 : (this.shapeWidth +
                    rightInset), true);
        }
        if ("top".equals(text)) {
            return new FlaggedInt(isHorizontal ? this.shapeHeight : 0, true);
        }
        if ("right".equals(text)) {
            return new FlaggedInt(isHorizontal ? 1 : (this.shapeWidth +
                    rightInset), true);
        }
        if ("bottom".equals(text)) {
            return new FlaggedInt(isHorizontal ? (this.shapeHeight +
                    bottomInset) : 1, true);
        }
        if (text.charAt(0) == '?') {

            for (int i = 0; i < this.equations.size(); i++) {
                ShapeAttributes eq = this.equations.get(i);
                if (MessageFormatter.areEqual(eq.title, text.substring(1)))
                    return new FlaggedInt(i + (1 + 2), true);
            }
        }
        // A $ followed by non-numeric text falls through to the plain-integer parse of the whole
        // text.
        if (text.charAt(0) == '$') {
            int id = IntParser.parseInt(text.substring(1));
            if (id != Integer.MIN_VALUE)
                return new FlaggedInt(id + 256, true);
        }
        int value = IntParser.parseInt(text);
        if (value != Integer.MIN_VALUE) {
            return new FlaggedInt(
                    FieldUtils.scaleToInt(value, this.context.getZoom()), false);
        }
        return new FlaggedInt(0, false);
    }

    /**
     * Encodes one handle coordinate as a CompressedInt of a kind and a value: left or top on their
     * own axis give kind 1, right or bottom kind 2, $n kind 5 with n, and ?name or a plain integer
     * kind 6 with the resolved or zoom-scaled number. A keyword on the other axis gives kind 6
     * with a value from the size fields; anything else gives a default CompressedInt.
     */
    private CompressedInt parseHandlePosition(String text, boolean isHorizontal) {
        if ("left".equals(text)) {
            return new CompressedInt(isHorizontal ? 1 : 6,
                    isHorizontal ? 0 : (this.shapeWidth + rightInset));
        }
        if ("top".equals(text)) {
            return new CompressedInt(isHorizontal ? 6 : 1,
                    isHorizontal ? this.shapeHeight : 0);
        }
        if ("right".equals(text)) {
            return new CompressedInt(isHorizontal ? 2 : 6,
                    isHorizontal ? 0 : (this.shapeWidth + rightInset));
        }
        if ("bottom".equals(text)) {
            return new CompressedInt(isHorizontal ? 6 : 2,
                    isHorizontal ? (this.shapeHeight + bottomInset) : 0);
        } else if (text.charAt(0) == '?') {
            return new CompressedInt(6,
                    this.resolveFormulaValue(text.substring(1)));
        } else if (text.charAt(0) == '$') {
            int id;
            if ((id = IntParser.parseInt(text.substring(1))) != Integer.MIN_VALUE)
                return new CompressedInt(5, id);
            return new CompressedInt(6, 0);
        } else {
            int value = IntParser.parseInt(text);
            if (value != Integer.MIN_VALUE) {
                return new CompressedInt(6,
                        FieldUtils.scaleToInt(value, this.context.getZoom()));
            }
        }
        return new CompressedInt();
    }

    /**
     * Reads name into title and formula into value; type stays null, which marks the equation as
     * not yet evaluated.
     */
    private ShapeAttributes readEquation(OdfReaderContext context) {
        ReaderCursor reader = context.getXmlReader();

        ShapeAttributes equation = new ShapeAttributes();
        while (reader.moveToNextAttribute()) {
            if ("name".equals(reader.getLocalName())) {
                equation.title = reader.getValue();
            } else if ("formula".equals(reader.getLocalName())) {
                equation.value = reader.getValue();

                this.warnUnsupportedFormula(equation.value);

            }
        }

        return equation;
    }

    /**
     * Adds one general warning when the lowercased formula contains any unsupported name; the
     * formula itself is still kept and evaluated.
     */
    private void warnUnsupportedFormula(String formula) {
        String lowerValue = formula.toLowerCase();
        if (isUnsupportedFormula(lowerValue)) {
            this.context.addWarning(256,
                    "Import of hasfill, hasstroke, height, logheight, " +
                            "logwidth, width, xstretch, ystretch, " +
                            "tan(n) and atan(n) values for 'draw:equation' " +
                            "-> 'draw:formula' attribute are not supported " +
                            "for this format by Aspose.Words");
        }
    }

    /**
     * Substring tests: 'tan' also matches atan and atan2, and 'height' or 'width' also match
     * logheight and logwidth. The test is case-sensitive; warnUnsupportedFormula lowercases first,
     * while applyFormulaOperator passes the token as written.
     */
    private static boolean isUnsupportedFormula(String formula) {
        if (formula.contains("height") || formula.contains("width")) {
            return true;
        }
        if (formula.contains("xstretch") || formula.contains("ystretch")) {
            return true;
        }
        if (formula.contains("hasfill") || formula.contains("hasstroke") ||
                formula.contains("tan")) {
            return true;
        }
        return false;
    }

    /**
     * Reads the enhanced-geometry attributes. Each one is offered to the extrusion reader, then
     * the glue-point reader, then readPathAttribute, stopping at the first that accepts it; the
     * Ref wrappers let readPathAttribute change the local viewBox, flags and two booleans. Known
     * names at positions 41 to 50 are warned as unsupported, anything else as unexpected.
     */
    private void readPathAttributes() {
        ReaderCursor reader = this.context.getXmlReader();
        int flags = 0;
        // Used when no viewBox attribute is present.
        String viewBox = "0 0 21600 21600";
        boolean mirHor = false;
        boolean mirVer = false;
        while (reader.moveToNextAttribute()) {
            String attr = reader.getLocalName();
            String value = reader.getValue();

            Ref<String> p2 = new Ref<String>(viewBox);
            RefInt p3 = new RefInt(flags);
            RefBoolean p4 = new RefBoolean(mirHor);
            RefBoolean p5 = new RefBoolean(mirVer);
            boolean handled = this.readOptionAttribute(attr, value) ||
                    this.readPathOption(attr, value) ||
                    readPathAttribute(this.context, value, p2, p3, p4, p5);
            viewBox = p2.get();
            flags = p3.get();
            mirHor = p4.get();
            mirVer = p5.get();
            if (handled != false)
                continue;
            switch (keywordTable.indexOf(reader.getLocalName())) {
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 48:
                case 49:
                case 50:
                    this.context.warnImportCurrentTag(
                            256,
                            false, "draw:enhanced-geometry");
                    break;

                default:
                    this.context.warnUnexpectedTag("draw:enhanced-geometry", reader.getLocalName());
            }
        }

        // Applied after the loop so the final viewBox and booleans are used whatever the attribute
        // order; loadInsets must follow, since equations and handles read the size fields it sets.
        this.context.applyImageSize(viewBox, mirHor, mirVer, this.shapeOptions);
        this.loadInsets();
        this.shapeOptions.set(4096, flags);
    }

    /**
     * Handles the path-related attributes and returns false for any other, letting the caller
     * warn.
     */
    private boolean readPathAttribute(OdfReaderContext context, String value, Ref<String> viewBox, RefInt flags, RefBoolean mirHor, RefBoolean mirVer) {
        ReaderCursor reader = context.getXmlReader();

        switch (keywordTable.indexOf(reader.getLocalName())) {
            case 0: /* viewBox */
                viewBox.set(value);
                break;
            case 51: /* enhanced-path */
                // An enhanced-path under the drawooo prefix is skipped, so when both prefixes
                // carry a path only one is appended to tokens.
                if (!"drawooo".equals(reader.getPrefix()))
                    this.tokenizeText(value);
                break;
            case 52: /* modifiers */
                this.readAdjustValues(value);
                break;
            case 53: /* text-path */
                this.readTextEnabled(value);
                break;
            case 54: /* text-areas */
                this.pathCoordinates = MessageFormatter.split(MessageFormatter.normalizeSpaces(value), ' ');
                break;
            // mirror-horizontal and mirror-vertical combine in flags: from 0, horizontal alone
            // gives 1, vertical alone gives 2, and both in either order give 3.
            case 55: /* mirror-horizontal */
                flags.set(previousTextAreaFlag(flags.get()));
                break;
            case 56: /* mirror-vertical */
                flags.set(nextTextAreaFlag(flags.get()));
                break;
            // path-stretchpoint-x and path-stretchpoint-y only set the two booleans that are
            // passed to applyImageSize after the loop.
            case 57: /* path-stretchpoint-x */
                mirHor.set(true);
                break;
            case 58: /* path-stretchpoint-y */
                mirVer.set(true);
                break;
            case 59: /* shade-mode */
                this.readShadeMode(value);
                break;
            // Only 'perspective' is recorded, as option 765 set to false; other projections leave
            // it unset.
            case 60: /* projection */
                if ("perspective".equals(value))
                    this.shapeOptions.set(765, Boolean.FALSE);
                break;
            default:
                return false;
        }

        return true;
    }

    private static int nextTextAreaFlag(int flag)
    {
        return flag == 1 ? 3 : 2;
    }

    private static int previousTextAreaFlag(int flag)
    {
        return flag == 2 ? 3 : 1;
    }

    /**
     * Handles the three glue-point attributes and returns false for any other.
     */
    private boolean readPathOption(String attr, String value) {
        switch (keywordTable.indexOf(attr)) {
            case 61: /* glue-point-type */
                this.shapeOptions.set(344, OdfValueMapper.outlineModeCode(value));
                break;
            case 62: /* glue-points */
                this.gluePointCoordinates = MessageFormatter.split(MessageFormatter.normalizeSpaces(value), ' ');
                break;

            case 63: /* glue-point-leaving-directions */
                this.readIntArrayOption(value);
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Maps the extrusion attributes onto options and returns false for any other. The boolean ones
     * record only a single literal, e.g. extrusion only when 'true' and first-light-harsh only
     * when 'false'; every other value leaves the option unset.
     */
    private boolean readOptionAttribute(String attr, String value) {
        switch (keywordTable.indexOf(attr)) {
            case 64: /* extrusion */
                if ("true".equals(value)) {
                    this.shapeOptions.set(700, Boolean.TRUE);
                }
                break;
            case 65: /* extrusion-brightness */
                this.shapeOptions.set(722, FieldUtils.parsePercent(
                        value));
                break;
            case 66: /* extrusion-shininess */
                this.readOpacity(value);
                break;

            case 67: /* extrusion-specularity */
                this.shapeOptions.set(640, FieldUtils.parsePercent(value));
                break;
            case 68: /* extrusion-diffusion */
                this.shapeOptions.set(641, FieldUtils.parsePercent(value));
                break;
            case 69: /* extrusion-metal */
                if ("true".equals(value))
                    this.shapeOptions.set(701, Boolean.TRUE);
                break;

            // The pair fills 705 then 704; -1 as the third key means no third value is stored.
            case 70: /* extrusion-rotation-angle */
                ShapeFormulaConverter.setOptionTriple(this.shapeOptions,
                        705, 704, -1, value);

                break;
            case 71: /* extrusion-origin */
                ShapeFormulaConverter.setOptionTriple(this.shapeOptions,
                        718, 719, -1, value);

                break;

            case 72: /* extrusion-first-light-direction */
                ShapeFormulaConverter.setOptionTriple(this.shapeOptions,
                        723, 724,
                        725, value);
                break;
            case 73: /* extrusion-second-light-direction */
                ShapeFormulaConverter.setOptionTriple(this.shapeOptions,
                        727, 728,
                        729, value);
                break;

            case 74: /* extrusion-rotation-center */
                ShapeFormulaConverter.setOptionTriple(this.shapeOptions,
                        710, 711,
                        712, value);
                break;
            case 75: /* extrusion-skew */
                this.readAdjustHandle(value);
                break;
            case 76: /* extrusion-depth */
                this.readGlueOrigin(value);
                break;

            case 77: /* extrusion-viewpoint */
                this.readLightDirections(value);
                break;

            case 78: /* extrusion-first-light-level */
                this.shapeOptions.set(726, FieldUtils.parseLength(
                        value));

                break;

            case 79: /* extrusion-second-light-level */
                this.shapeOptions.set(730, FieldUtils.parseLength(
                        value));
                break;

            case 80: /* extrusion-first-light-harsh */
                if ("false".equals(value)) {
                    this.shapeOptions.set(766, Boolean.FALSE);
                }
                break;
            case 81: /* extrusion-second-light-harsh */
                if ("true".equals(value)) {
                    this.shapeOptions.set(767, Boolean.TRUE);
                }
                break;
            case 82: /* extrusion-light-face */
                if ("false".equals(value)) {
                    this.shapeOptions.set(703, Boolean.FALSE);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Only 'draft' maps to 1; every other value stores 0 and is reported as an unsupported value.
     */
    private void readShadeMode(String value) {
        if ("draft".equals(value)) {
            this.shapeOptions.set(713, 1);
            return;
        }

        this.shapeOptions.set(713, 0);
        this.context.warnImportAttributeValue(
                256, "draw:custom-shape",
                "dr3d:shade-mode", value);
    }

    /**
     * Strips every percent sign, parses an integer and stores a tenth of it with integer division,
     * so '85%' stores 8; unparseable text leaves option 642 unset.
     */
    private void readOpacity(String odfValue) {
        int value;
        if ((value = IntParser.parseInt(
                odfValue.replace("%", ""))) != Integer.MIN_VALUE) {
            this.shapeOptions.set(642, value / 10);
        }
    }

    /**
     * Expects exactly two space-separated parts; for '50 45' option 721 gets 50 and option 720
     * gets the angle parsed from 45. A first part that is not an integer skips 721, but 720 is
     * still set.
     */
    private void readAdjustHandle(String value) {
        String[] adj = MessageFormatter.split(value, ' ');
        int rect = 0;
        if (adj.length == 2) {
            if ((rect = IntParser.parseInt(adj[0])) != Integer.MIN_VALUE)
                this.shapeOptions.set(721, rect);
            this.shapeOptions.set(720, FieldUtils.parseAngle(adj[1]));
        }
    }

    /**
     * Expects exactly two parts: the first goes through LengthUnits.toIntPoints into option 645,
     * the second is parsed as a raw integer and passed through NodeUtils.toFixed into option 644;
     * any other count stores nothing.
     */
    private void readGlueOrigin(String odfValue) {
        String[] adj = MessageFormatter.split(odfValue, ' ');

        if (adj.length != 2)
            return;

        this.shapeOptions.set(645, LengthUnits.toIntPoints(adj[0]));
        this.shapeOptions.set(644, NodeUtils.toFixed(IntParser.parseRawInt(adj[1])));
    }

    /**
     * Brackets are stripped before splitting, so '(1 2 3)' gives three parts for options 715, 716
     * and 717; any count other than three stores nothing.
     */
    private void readLightDirections(String odfValue) {
        String[] adj = MessageFormatter.split(odfValue.replace("(", "")
                .replace(")", ""), ' ');
        if (adj.length == 3) {
            this.shapeOptions.set(715,
                    LengthUnits.toIntPoints(adj[0]));
            this.shapeOptions.set(716,
                    LengthUnits.toIntPoints(adj[1]));
            this.shapeOptions.set(717,
                    LengthUnits.toIntPoints(adj[2]));
        }
    }

    /**
     * Each comma-separated item contributes one entry, the angle parsed from its text before the
     * first space, and the array is stored as option 338.
     */
    private void readIntArrayOption(String pathData) {
        String[] points = MessageFormatter.split(pathData, ',');
        int[] x = new int[points.length];
        for (int i = 0; i < points.length; i++) {
            x[i] = FieldUtils.parseAngle(MessageFormatter.firstSegment(points[i], ' '));
        }
        this.shapeOptions.set(338, x);
    }

    /**
     * Also sets option 4155 to 136 when true; a false value leaves the 0 set in convertShape.
     */
    private void readTextEnabled(String odfValue) {
        this.hasTextBox = "true".equals(odfValue);
        this.shapeOptions.set(241, this.hasTextBox);
        if (this.hasTextBox) {
            this.shapeOptions.set(4155, 136);
        }
    }

    /**
     * Strips brackets, splits on spaces, then stores up to three parsed lengths under the given
     * keys in order; a key of -1 skips that slot and missing trailing parts are skipped. For '(1
     * 2)' with keys 705, 704 and -1, 705 gets the length of 1 and 704 that of 2.
     */
    private static void setOptionTriple(AttrCollection options, int type1, int type2, int type3, String odfValue) {
        odfValue = odfValue.replace("(", "");
        odfValue = odfValue.replace(")", "");
        String[] adj = MessageFormatter.split(odfValue, ' ');
        if (type1 != -1)
            ShapeFormulaConverter.setOptionValue(options, type1, adj[0]);
        if (adj.length > 1 && type2 != -1)
            ShapeFormulaConverter.setOptionValue(options, type2, adj[1]);
        if (adj.length > 2 && type3 != -1)
            ShapeFormulaConverter.setOptionValue(options, type3, adj[2]);
    }

    /**
     * Empty parts are not stored.
     */
    private static void setOptionValue(AttrCollection options, int token, String value) {
        if (StringUtil2.isNotEmpty(value))
            options.set(token, FieldUtils.parseLength(value));
    }

    /**
     * Resolves one coordinate token. $n for n from 0 to 9 reads adjust option 327+n, flagged; an
     * unset option or another n gives a default FlaggedInt. ?name gives the equation result,
     * unflagged. A number is rounded, adjusted when it equals a shrunk image extent, and
     * zoom-scaled unless resized is true.
     */
    private FlaggedInt parseCoordinate(String number, boolean resized, boolean horizontal) {
        if (number.startsWith("$")) {
            int id;
            Object geometryValue;
            // readAdjustValues stores only options 327 to 334, so $8 and $9 find nothing unless
            // another writer set 335 or 336.
            if ((id = IntParser.parseInt(number.substring(1))) >= 0 && id < 10 &&
                    (geometryValue = this.shapeOptions.get(id + 327)) != null) {
                return new FlaggedInt((int) geometryValue, true);
            }
        } else if (number.startsWith("?")) {
            return new FlaggedInt(this.resolveFormulaValue(number.substring(1)), false);
        } else {
            double value = IntParser.parseDouble(number);
            int coord = Double.isNaN(value) ? Integer.MIN_VALUE : DoubleUtil.roundToInt(value);
            boolean lastAreShrinked = this.context.isShrunkWidth();
            boolean isShrunkHeight = this.context.isShrunkHeight();
            int wImage = this.context.getImageRight();
            int hImage = this.context.getImageBottom();

            double scale = this.context.getScale();
            // Only a value exactly equal to the image's right or bottom extent is rescaled; the
            // compound assignment truncates back to int, so an extent of 999 with scale 0.5
            // becomes 499.
            if (lastAreShrinked && horizontal && coord == wImage)
                coord *= scale;

            if (isShrunkHeight && !horizontal && coord == hImage)
                coord /= scale;

            // Text that did not parse keeps Integer.MIN_VALUE and ends in the default FlaggedInt.
            if (coord != Integer.MIN_VALUE) {
                return new FlaggedInt(resized ? coord :
                        (FieldUtils.scaleToInt(coord, this.context.getZoom())));
            }
        }

        return new FlaggedInt();

    }

    /**
     * Called right after each applyImageSize; copies options 4125 to 4128 into shapeWidth,
     * shapeHeight, rightInset and bottomInset in that order, and a missing option keeps the
     * field's previous value.
     */
    private void loadInsets() {
        Object size = this.shapeOptions.get(4125);
        Object left = this.shapeOptions.get(4126);
        Object top = this.shapeOptions.get(4127);
        Object right = this.shapeOptions.get(4128);

        if (size != null)
            this.shapeWidth = (int) size;
        if (left != null)
            this.shapeHeight = (int) left;
        if (top != null)
            this.rightInset = (int) top;
        if (right != null)
            this.bottomInset = (int) right;
    }

    /**
     * Keeps every value as text for $n in formulas, and stores the first eight numeric ones,
     * rounded and zoom-scaled, as options 327 to 334 for $n in coordinates. A non-numeric value is
     * skipped but keeps its slot, so '5400 x 10800' sets 327 and 329 only.
     */
    private void readAdjustValues(String pathData) {
        pathData = MessageFormatter.normalizeSpaces(pathData);
        this.adjustValues = MessageFormatter.split(pathData, ' ');
        for (int i = 0; i < this.adjustValues.length && i < 8; ++i) {
            double v = IntParser.parseDouble(this.adjustValues[i]);
            if (Double.isNaN(v))
                continue;

            this.shapeOptions.set(327 + i, FieldUtils.scaleToInt(DoubleUtil.roundToInt(v),
                    this.context.getZoom()));
        }
    }

    /**
     * Cuts path text into tokens: a character OdfValueMapper gives a code becomes its own
     * Character token, $ and ? start a new String token, digits, '-', '.' and letters extend the
     * current one, and anything else only ends it. For example, '10,-5' gives '10' and '-5'.
     */
    private void tokenizeText(String pathData) {
        int code;
        char currentChar;
        for (int i = 0; i < pathData.length(); ++i) {
            currentChar = pathData.charAt(i);
            if ((code = OdfValueMapper.letterStyleCode(currentChar)) != -1) {
                this.flushTextBuffer();
                NodeUtils.addItem(this.tokens, currentChar);
            } else if (currentChar == '$' || currentChar == '?') {
                this.flushTextBuffer();
                this.textBuffer.append(currentChar);
            } else if (Character.isDigit(currentChar) ||
                    currentChar == '-' || currentChar == '.' ||
                    Character.isLetter(currentChar)) {
                this.textBuffer.append(currentChar);
            } else
                this.flushTextBuffer();
        }

        // Flushes the last token, which has no separator after it.
        this.flushTextBuffer();
    }

    private void flushTextBuffer() {
        String token = this.textBuffer.toString();
        if (token.length() > 0)
            NodeUtils.addItem(this.tokens, token);

        this.textBuffer.setLength(0);
    }

    /**
     * Turns text-area coordinates into groups of four (minX, minY, maxX, maxY) stored as option
     * 343; fewer than four values store nothing.
     */
    private void emitPathSegments() {
        if (this.pathCoordinates == null || this.pathCoordinates.length < 4)
            return;
        QuadFlags[] quads = new QuadFlags[this.pathCoordinates.length / 4];
        for (int i = 0; i < this.pathCoordinates.length; i += 4) {
            QuadFlags quad = new QuadFlags();
            quad.minX = this.parseCoordinate(this.pathCoordinates[i], false, true);
            quad.minY = this.parseCoordinate(this.pathCoordinates[i + 1], false, false);
            quad.maxX = this.parseCoordinate(this.pathCoordinates[i + 2], false, true);
            quad.maxY = this.parseCoordinate(this.pathCoordinates[i + 3], false, false);
            quads[i / 4] = quad;
        }
        this.shapeOptions.set(343, quads);
    }

    /**
     * Pairs glue-point values into points stored as option 337; with an odd count the last value
     * is dropped, e.g. five values give two points.
     */
    private void emitGluePoints() {
        if (this.gluePointCoordinates == null)
            return;

        ShapePoint[] points = new ShapePoint[this.gluePointCoordinates.length / 2];
        for (int i = 0; i < points.length; i++) {
            int j = i << 1;
            FlaggedInt minx = parseCoordinate(this.gluePointCoordinates[j], false, true);
            FlaggedInt miny = parseCoordinate(this.gluePointCoordinates[j + 1], false, false);

            points[i] = new ShapePoint(minx, miny);
        }
        this.shapeOptions.set(337, points);
    }

    /**
     * Walks the tokens once with one shared index: a command letter sets the current segment, and
     * each following group of coordinates appends that segment again and consumes its points. The
     * segments go to option 326 and every parsed point, in order, to option 325.
     */
    private void buildPathSegments() {
        PathCommand currentSegment;

        ArrayList<ShapePoint> gluePoints = new ArrayList<ShapePoint>();
        ArrayList<PathCommand> pathSegments = new ArrayList<PathCommand>();

        // i holds the current command code and prevCmd the code from the previous step; -1 means
        // no command yet, so arguments before the first command are skipped one token at a time.
        int i = -1, prevCmd = -1, index = 0;
        boolean firstCommand = true;

        currentSegment = new PathCommand();

        RefInt tempInt;
        Ref<PathCommand> tempRefPathCmd;
        while (index < this.tokens.size()) {
            if (isPathCommandChar(this.tokens.get(index))) {
                // firstCommand is true only for the first argument group after a command letter,
                // letting appendPathCommand tell implicit repetitions apart.
                firstCommand = true;
                tempInt = new RefInt(i);
                tempRefPathCmd = new Ref<PathCommand>(currentSegment);
                this.processPathCommand(index, pathSegments, prevCmd, tempInt, tempRefPathCmd);
                i = tempInt.get();
                currentSegment = tempRefPathCmd.get();
                ++index;
            } else {
                // processPathArguments moves index past everything it consumes, always at least
                // one token, so the loop keeps progressing.
                tempRefPathCmd = new Ref<PathCommand>(currentSegment);
                tempInt = new RefInt(index);
                i = this.processPathArguments(firstCommand, pathSegments, gluePoints, prevCmd, i, tempRefPathCmd,
                        tempInt);
                currentSegment = tempRefPathCmd.get();
                index = tempInt.get();
                firstCommand = false;
            }

            prevCmd = i;
        }

        // Both arrays are written even when empty.
        this.storeGluePoints(gluePoints);
        this.storePathSegments(pathSegments);
    }

    private void storePathSegments(ArrayList<PathCommand> pathSegments) {
        PathCommand[] segmentsArray = pathSegments.toArray(new PathCommand[0]);
        this.shapeOptions.set(326, segmentsArray);
    }

    private void storeGluePoints(ArrayList<ShapePoint> gluePoints) {
        ShapePoint[] gluePointsArray = gluePoints.toArray(new ShapePoint[0]);
        this.shapeOptions.set(325, gluePointsArray);
    }

    /**
     * Converts the letter to its code; a letter repeating command 167 or 168 switches to the other
     * one, so 167 twice in a row gives 167 then 168. A segment that reports no points is added at
     * once, because no argument group will add it.
     */
    private int processPathCommand(int index, ArrayList<PathCommand> pathSegments, int prevCmd, RefInt currentCmd,
            Ref<PathCommand> currentSegment) {
        currentCmd.set(OdfValueMapper.letterStyleCode(((Character) this.tokens.get(index))
                .charValue()));
        if (isFlipPair(prevCmd, currentCmd.get()))
            currentCmd.set(currentCmd.get() == 167 ? 168 : 167);

        currentSegment.set(new PathCommand(currentCmd.get(), pathCommandKind(currentCmd.get())));
        if (currentSegment.get().getTotalPoints() == 0)
            NodeUtils.addItem(pathSegments, currentSegment.get());

        return currentCmd.get();
    }

    private int processPathArguments(boolean isFirstSegment, ArrayList<PathCommand> pathSegments,
            ArrayList<ShapePoint> gluePoints, int prevCmd, int currentCmd, Ref<PathCommand> currentSegment,
            RefInt index) {
        // Without a current command, or for one taking no points, the token is skipped.
        if (currentCmd == -1 || currentSegment.get().getTotalPoints() == 0) {
            index.set(index.get() + 1);
            return currentCmd;
        }

        RefInt newCmd = new RefInt(currentCmd);
        appendPathCommand(isFirstSegment, pathSegments, prevCmd, newCmd, currentSegment);
        currentCmd = newCmd.get();

        this.addPathPoints(gluePoints, currentSegment.get(), index);
        return currentCmd;
    }

    /**
     * Consumes two tokens per point, x then y, advancing index by one for each token read.
     */
    private void addPathPoints(ArrayList<ShapePoint> gluePoints, PathCommand currentSegment, RefInt index) {
        for (int i = 0; i < currentSegment.getTotalPoints(); i++) {
            // The third point of commands 161 and 162 is kept unscaled and shifted by 16 bits
            boolean isAngle = i == 2 && (currentSegment.getType() == 162
                    || currentSegment.getType() == 161);
            FlaggedInt horizontal = parseCoordinate((String) this.tokens.get(index.set(index.get() + 1) - 1), isAngle, true);
            FlaggedInt vertical = parseCoordinate((String) this.tokens.get(index.set(index.get() + 1) - 1), isAngle, false);
            // e.g. a value of 90 becomes 5898240 (90 × 65536).
            if (isAngle) {
                horizontal = new FlaggedInt(horizontal.getValue() << 16);
                vertical = new FlaggedInt(vertical.getValue() << 16);
            }
            NodeUtils.addItem(gluePoints, new ShapePoint(horizontal, vertical));
        }
    }

    /**
     * Appends the current segment once per argument group; for later groups of a repeated 167 or
     * 168 command it first switches to the other code, keeping the count, so the groups alternate
     * 167, 168, 167.
     */
    private static void appendPathCommand(boolean isFirstSegment, ArrayList<PathCommand> pathSegments, int prevCmd, RefInt currentCmd, Ref<PathCommand> currentSegment) {
        if (!isFirstSegment && currentCmd.get() == prevCmd && isFlipPair(prevCmd, currentCmd.get())) {
            currentCmd.set(currentCmd.get() == 167 ? 168 : 167);
            currentSegment.set(new PathCommand(currentCmd.get(), currentSegment.get()
                    .getCount()));
        }

        NodeUtils.addItem(pathSegments, currentSegment.get());
    }

    /**
     * True only when both codes are equal and are 167 or 168.
     */
    private static boolean isFlipPair(int prv, int nxt) {
        if ((nxt == 167 || nxt == 168) && nxt == prv) {
            return true;
        }
        return false;
    }

    /**
     * Gives the count passed to PathCommand: 0 for codes 2, 3 and 4, 4 for 163 to 165, 3 for 161
     * and 162, and 1 for every other code.
     */
    private static int pathCommandKind(int hlipped) {
        if ((hlipped == 3 || hlipped == 4) || hlipped == 2)
            return 0;
        if ((hlipped == 165 ||
                hlipped == 163) ||
                hlipped == 164)
            return 4;
        if (hlipped == 162 || hlipped == 161)
            return 3;
        return 1;

    }

    /**
     * Looks up an evaluated equation by name and returns its unrounded result cut by the int cast
     * and zoom-scaled, so 2.9 gives 2 before scaling, unlike the rounded value field. A match
     * whose result does not parse is passed over; no usable match gives 0.
     */
    private int resolveFormulaValue(String string) {
        for (ShapeAttributes innerEq : this.equations) {
            if (MessageFormatter.areEqual(innerEq.title, string))
            {
                double value = IntParser.parseDouble(innerEq.type);
                if (!Double.isNaN(value))
                    return FieldUtils.scaleToInt((int) value, this.context.getZoom());
            }
        }

        return 0;
    }

    /**
     * Converts an infix formula to postfix tokens with an operator stack: numbers, constants and
     * references are written straight to the output, operators stay on the stack until an operator
     * of equal or lower precedence arrives, a bracket closes or the input ends, and a function
     * name is emitted at its closing bracket. '8-3-2' gives 8 3 - 2 -, and 'sin(pi)' gives pi sin.
     */
    private static String[] toPostfixTokens(String formula) {
        ObjectStack<Object> stack = new ObjectStack<Object>();
        // Compose the new string
        StringBuilder newValue = new StringBuilder();

        // inNumber is true only after '?', so the letters of a reference are not read as
        // functions; isOperand marks that an operand was just written; afterOperand is true where
        // a sign has nothing before it: at the start, after '(', an operator or a function name.
        boolean inNumber = false, isOperand = false, afterOperand = true;

        // Write unary minus and plus thru brackets: [-] and [+], so we can differentiate
        // these signs from the operators during further parsing.
        String initialText = normalizeSigns(formula);
        for (int i = 0; i < initialText.length(); i++) {
            char currentChar = initialText.charAt(i);
            // length of a function name starting at this position
            int index = formulaOperatorArity(initialText.substring(i));

            // At a delimiter right after an operand, a pending [-] on the stack is emitted so the
            // negation applies to that operand alone: '-3+4' becomes 3 [-] 4 +, which evaluates to
            // 1.
            if (isTokenDelimiter(currentChar)) {
                if (hasPendingUnaryMinus(stack, isOperand)) {
                    NodeUtils.appendFormatted(newValue, " {0}", new Object[]{stack.pop()});
                }

                isOperand = false;
            }
            // Digits or '.' start an operand; letters and digits continue one only inside a ?name
            // reference.
            if (isNumberChar(currentChar, inNumber)) {
                newValue.append(currentChar);
                isOperand = true;
            }
            if (!inNumber) // this is not a constant number
            {
                // appendToken copies a named constant and, when a function name starts here,
                // pushes it and moves i to the name's last character.
                i = appendToken(initialText, i, newValue, index, stack);
            }

            inNumber = handleFormulaChar(currentChar, i, stack, newValue, afterOperand, inNumber);

            afterOperand =
                    (currentChar == '(' || isOperatorChar(currentChar) || index != 0 || (currentChar == ' ' && afterOperand));
        }
        // pop from the stack and add to the buffer
        flushStack(newValue, stack);

        return MessageFormatter.split(newValue.toString(), ' ');
    }

    private static boolean isNumberChar(char currentChar, boolean inNumber) {
        if ((Character.isDigit(currentChar) || currentChar == '.') && !inNumber ||
                (Character.isLetterOrDigit(currentChar) && inNumber))
            return true;
        return false;
    }

    /**
     * Spaces, '?', ',', ')', letters and the four operator characters count here; the result only
     * drives the unary-minus check and the isOperand reset.
     */
    private static boolean isTokenDelimiter(char currentChar) {
        boolean boundary = (currentChar == ' ' || currentChar == '?' || currentChar == ',' || currentChar == ')');
        return boundary || Character.isLetter(currentChar) || isOperatorChar(currentChar);
    }

    /**
     * True when [-] is on top of the stack and the flag passed in, isOperand at the call site,
     * says an operand was just written.
     */
    private static boolean hasPendingUnaryMinus(ObjectStack<Object> stack, boolean inNumber) {
        if (stack.size() > 0 &&
                stack.peek() instanceof String &&
                "[-]".equals((String) stack.peek()) &&
                inNumber)
            return true;

        return false;
    }

    /**
     * Copies a constant such as pi or width to the output without moving startIndex, so its later
     * letters are still visited one by one; for a function name of length index it pushes the name
     * and returns the position of its last character.
     */
    private static int appendToken(String string, int startIndex, StringBuilder newValue, int index, ObjectStack<Object> stack) {
        {
            // Copy named constants (pi, left, width, ...) as they are
            int skipCount = leadingConstantLength(string.substring(startIndex));
            if (skipCount != 0)
            {
                NodeUtils.appendText(newValue, string.substring(startIndex, startIndex + skipCount));
            }

            // Push function names onto the stack and skip over them
            if (index != 0) {
                stack.push(string.substring(startIndex, startIndex + index));
                // Minus one because the caller's loop increments i after this returns.
                startIndex += index - 1;
            }
        }

        return startIndex;

    }

    /**
     * Handles the character found at the original position even when appendToken moved i, and
     * returns the new inNumber. '$' and '?' are copied as the start of a reference, '(' is pushed,
     * ')' and ',' release operators, and operator characters go through pushOperator.
     */
    private static boolean handleFormulaChar(char currentChar, int i, ObjectStack<Object> stack, StringBuilder newValue, boolean afterOperand, boolean inNumber) {
        switch (currentChar) {
            case '$':
                newValue.append(currentChar);
                inNumber = false;
                break;
            case '?':
                newValue.append(currentChar);
                inNumber = true;
                break;
            case '(':
                stack.push(currentChar);
                break;
            case ')':
            case ',':
                flushUntilOpen(stack, newValue, currentChar);
                // After ')' closes a function's argument list, the function name now on top is
                // emitted, e.g. 'min(3,4)' ends as 3 4 min.
                if (closesFunction(currentChar, stack)) {
                    NodeUtils.appendFormatted(newValue, " {0}", new Object[]{stack.pop()});
                }

                inNumber = false;
                break;
            case ' ':
                inNumber = false;
                break;
            default:
                if (isOperatorChar(currentChar)) {
                    pushOperator(currentChar, newValue, stack, i == 0, afterOperand);
                    inNumber = false;
                }
        }
        return inNumber;
    }

    private static boolean closesFunction(char currentChar, ObjectStack<Object> stack) {
        if (currentChar == ')' &&
                stack.size() > 0 &&
                formulaOperatorArity(stack.peek().toString()) > 0)
            return true;

        return false;
    }

    /**
     * Rewrites a '+' or '-' at the start, or after '(' or an operator with optional spaces
     * between, as '[+] ' or '[-] '. For '-3*(-2)' the output is '[-] 3*([-] 2)'.
     */
    private static String normalizeSigns(String formula) {
        StringBuilder output = new StringBuilder();
        boolean afterBracket = true;
        for (int i = 0; i < formula.length(); i++) {
            char currentChar = formula.charAt(i);
            // Write unary minus and plus thru brackets: [-] and [+], so we can differentiate
            // these signs from the operators during further parsing.
            if ((currentChar == '+' || currentChar == '-') && afterBracket) {
                NodeUtils.appendText(output,
                        MessageFormatter.format("[{0}] ", currentChar));
                afterBracket = false;
            } else {
                output.append(currentChar);
            }

            afterBracket = keepsSignState(currentChar, afterBracket);
        }

        return output.toString();
    }

    private static boolean keepsSignState(char currentChar, boolean afterBracket) {
        if (currentChar == '(' ||
                isOperatorChar(currentChar) ||
                (currentChar == ' ' && afterBracket))
            return true;

        return false;
    }

    /**
     * Writes a space, pops every operator on top whose precedence is equal to or higher than
     * currentChar, stopping at a bracket, a function name or a weaker operator, then pushes
     * currentChar; this evaluates '+' and '-' chains left to right. A sign with nothing before it
     * first gets a leading 0.
     */
    private static void pushOperator(char currentChar, StringBuilder newValue, ObjectStack<Object> stack, boolean b, boolean afterOperand) {
        // if this is a leading ('-' or '+') sign (e.g. '-3') - prepend 0 to make valid postfix expression

        if (needsLeadingZero(currentChar, b, afterOperand))
            NodeUtils.appendText(newValue, "0");

        newValue.append(' ');
        boolean processOps = true;
        // according to order operation rules in math
        while ((stack.size() != 0) && ((stack.peek() instanceof Character) && processOps)) {
            char castedOp = ((Character) stack.peek()).charValue();
            processOps = (isOperatorChar(castedOp) &&
                    (operatorPrecedence(currentChar) <= operatorPrecedence(
                            castedOp)));
            if (processOps)
                NodeUtils.appendFormatted(newValue, "{0} ", new Object[]{stack.pop()});
        }

        stack.push(currentChar);
    }

    private static boolean needsLeadingZero(char currentChar, boolean b, boolean afterOperand) {
        if ((currentChar == '-' || currentChar == '+') &&
                (b || afterOperand))
            return true;

        return false;
    }

    /**
     * Empties the stack at the end: operators are emitted as they are, while runs of other entries
     * go through collectOperand.
     */
    private static void flushStack(StringBuilder newValue, ObjectStack<Object> stack) {
        while (stack.size() != 0) {
            Object currentToken =
                    !isOperatorObject(stack.peek()) ? collectOperand(stack) : stack.pop();

            NodeUtils.appendFormatted(newValue, " {0}", new Object[]{currentToken});
        }
    }

    /**
     * Pops entries until an operator: function names are joined into one token and brackets are
     * dropped. If no function name was found, as with the unclosed bracket of '(3', the formula is
     * rejected.
     */
    private static StringBuilder collectOperand(ObjectStack<Object> stack) {
        StringBuilder operand = (new StringBuilder());
        while (stack.size() != 0 && !isOperatorObject(stack.peek())) {
            if (stack.peek() instanceof String && formulaOperatorArity(
                    stack.peek().toString()) != 0) {
                operand.append(stack.pop());
            } else
                stack.pop();
        }

        if (formulaOperatorArity(operand.toString()) == 0)
            throw new IllegalStateException(
                    "ODT formula is wrong");

        return operand;
    }

    private static boolean isOperandToken(String token) {
        if (formulaOperatorArity(token) == 0 && !isOperatorToken(token))
            return true;

        return false;
    }

    private static boolean isOperatorChar(char op) {
        if ((op == '+' || op == '-') ||
                op == '*' || op == '/')
            return true;
        return false;
    }

    private static boolean isOperatorToken(String op) {
        if (op.length() == 1 &&
                isOperatorChar(op.charAt(0)))
            return true;

        return false;
    }

    /**
     * Accepts a Character operator or a one-character String operator; a String such as [-] is not
     * treated as an operator here.
     */
    private static boolean isOperatorObject(Object op) {
        if (op instanceof Character)
            return isOperatorChar((Character) op);

        String casted2;
        if ((casted2 = NodeUtils.castTo(op, String.class)) != null &&
                isOperatorToken(casted2))
            return true;

        return false;
    }

    /**
     * Returns at once when the stack top is not a Character, e.g. a function name. For '3+4)' the
     * '+' is emitted, the stack runs empty before any '(' is found, and the formula is rejected.
     */
    private static void flushUntilOpen(ObjectStack<Object> stack, StringBuilder newValue, char currentChar) {
        if (!(stack.peek() instanceof Character))
            return;

        // A comma flushes the operators above the opening bracket and keeps the bracket;
        // a closing bracket removes the opening bracket as well.
        boolean expectArgument = currentChar == ',';
        char op = (Character) (expectArgument ? stack.peek() : stack.pop());
        // pop stacks until '(' is found
        while (op != '(') {
            if (expectArgument)
                stack.pop();

            NodeUtils.appendFormatted(newValue, " {0}", new Object[]{Character.valueOf(op)});
            if (stack.size() == 0)
                throw new IllegalStateException(
                        "ODT formula is wrong");

            op = (Character) (expectArgument ? stack.peek() : stack.pop());
        }

        // Insert a trailing space to comply with postfix notation rules
        if (expectArgument)
            newValue.append(' ');
    }

    /**
     * '(' and any other character rank 0, below '+' and '-' at 1 and '*' and '/' at 2.
     */
    private static int operatorPrecedence(char op) {
        // order of operation
        switch (op) {
            case '(':
                break;
            case '+':
            case '-':
                return 1;
            case '*':
            case '/':
                return 2;
        }
        return 0;
    }

    /**
     * Returns the length of the constant name the text starts with, case-insensitively, or 0; no
     * name here is a prefix of another, so the order of the tests does not change the result.
     */
    private static int leadingConstantLength(String currentString) {
        currentString = currentString.toLowerCase();
        if (currentString.startsWith("pi"))
            return 2;
        if (currentString.startsWith("top"))
            return 3;
        if (currentString.startsWith("left"))
            return 4;
        if (currentString.startsWith("right") ||
                currentString.startsWith("width"))
            return 5;
        if (currentString.startsWith("bottom") ||
                currentString.startsWith("height"))
            return 6;
        if (currentString.startsWith("hasfill"))
            return 7;
        if (currentString.startsWith("xstretch") ||
                currentString.startsWith("ystretch") ||
                currentString.startsWith("logwidth"))
            return 8;
        if (currentString.startsWith("hasstroke") ||
                currentString.startsWith("logheight"))
            return 9;

        return 0;
    }

    /**
     * Returns the length of the function name the text starts with, case-insensitively: 3 for [-],
     * [+], abs, sin, cos, tan, min and max, 2 for if, 5 for atan2, 4 for sqrt and atan, otherwise
     * 0. atan2 is tested before atan so the longer name wins, and callers use the result both to
     * detect a function and to skip its letters.
     */
    private static int formulaOperatorArity(String op) {
        op = op.toLowerCase();
        if (op.startsWith("[-]"))
            return 3;
        if (op.startsWith("[+]"))
            return 3;
        if (op.startsWith("if"))
            return 2;

        boolean minOrMax = op.startsWith("min") ||
                op.startsWith("max");

        if ((op.startsWith("abs") ||
                op.startsWith("sin") ||
                op.startsWith("cos") ||
                op.startsWith("tan")) ||
                minOrMax)
            return 3;

        if (op.startsWith("atan2"))
            return 5;

        if ((op.startsWith("sqrt") ||
                op.startsWith("atan")))
            return 4;

        return 0;
    }

    /**
     * Only Character tokens among these uppercase letters count as commands; String tokens and
     * other characters are treated as arguments.
     */
    private static boolean isPathCommandChar(Object token) {
        if (token instanceof Character &&
                "ABCFLMNQSTUVWXYZ".indexOf((Character) token) != -1)
            return true;

        return false;
    }
}
