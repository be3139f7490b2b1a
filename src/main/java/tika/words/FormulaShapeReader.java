/*
 * Reads one ODF drawing shape element (an enhanced-geometry custom shape, or a shape given by a
 * points attribute) from the reader's XML cursor into a new Shape appended to the parent node.
 * Attribute and child-element readers write into one shared property collection keyed by integer
 * ids, which parseShape copies onto the shape only after every reader has run. Path text is cut
 * into tokens that buildPathCommands later turns into command and coordinate lists, while equation
 * formulas are converted to postfix and evaluated on a string stack. Inside enhanced-geometry the
 * order is fixed: geometry attributes load the bounds and modifiers, equations are evaluated next,
 * and only then are handle positions, path commands, text areas and glue points resolved, since
 * those look up evaluated equation values.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.ObjectStack;
import tika.words.internal.StringUtil;
import gti.cn.tika.words.ref.Ref;
import gti.cn.tika.words.ref.RefBoolean;
import gti.cn.tika.words.ref.RefInt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

final class FormulaShapeReader
{
    /**
     * Equations in document order. readEquation puts the name in label and the formula text in
     * kind; evaluation fills items with postfix tokens, sets source to the result as number text,
     * and replaces kind with the rounded integer text. The list position matters, because
     * parseHandleCoordinate encodes a "?name" reference as its index plus 3.
     */
    private ArrayList<ImageRef> equations;
    /**
     * Identity set of equations whose evaluation is on the call stack. A "?name" reference to one
     * of these is not evaluated again but reads as "0", so a cycle such as f0 referring to f1 and
     * f1 referring to f0 ends instead of recursing without limit.
     */
    private final Set<ImageRef> equationsInProgress = Collections.newSetFromMap(new IdentityHashMap<ImageRef, Boolean>());
    // Raw handle-position text of each handle, parsed once the equations are evaluated.
    private final IdentityHashMap<PropertyFlags2, String> handlePositions = new IdentityHashMap<PropertyFlags2, String>();
    /**
     * Property values collected for the shape being read, keyed by integer ids; each parseShape
     * call makes a new collection, and loadShapeBounds reads the size values back out of it.
     */
    private ShapeLayout3 shapeProperties;
    /**
     * Handles read from the geometry's handle children; assigned only when at least one was read,
     * and attached to the shape attributes once the child elements are done.
     */
    private PropertyFlags2[] handles;
    /**
     * Characters of the token tokenizeFormula is building; flushToken moves them into tokens and
     * empties the buffer.
     */
    private StringBuilder textBuffer;
    /**
     * Path tokens in order: a Character for each character that ValueParser gives an operator
     * code, and a String for each number, name, "$n" or "?name" run. buildPathCommands reads them
     * by index.
     */
    private ArrayList<Object> tokens;
    /**
     * Split text-areas values, read by buildPathSegments in groups of four.
     */
    private String[] pathValues;
    /**
     * Split glue-points values, read by buildStretchPoints as x, y pairs.
     */
    private String[] stretchValues;
    /**
     * Split modifiers values; "$n" in an equation reads entry n as a number, with no limit on n.
     */
    private String[] adjustValues;
    /**
     * The four bounds here are copied from shapeProperties by loadShapeBounds after each
     * image-size computation and feed formula keywords and handle values.
     */
    private int shapeWidth;
    private int shapeHeight;
    private int rightInset;
    private int bottomInset;
    /**
     * True only when the tag is "polyline"; readPolylinePath then wraps the path in F ... N
     * instead of closing it with Z N.
     */
    private boolean isPolyline;
    /**
     * Set by the text-path attribute; when true the shape's text is moved into a property and its
     * child nodes are removed after the children are read.
     */
    private boolean hasText;
    private Shape shape;
    private OdtReader reader;

    FormulaShapeReader(OdtReader reader)
    {
        this.reader = reader;
        textBuffer = new StringBuilder();
        tokens = new ArrayList<Object>();
        equations = new ArrayList<ImageRef>();
        isPolyline = false;
    }

    /**
     * Reads the element at the reader's cursor: its attributes first, then graphic properties,
     * then the child elements; it then copies the collected properties onto the shape, applies the
     * graphic style found by the reader's style name and appends the shape to parent. The reader
     * is flagged as in a drawing for the duration of the call.
     */
    final void parseShape(CompositeNode parent, RunProperties2 runAttrs, String shapeTag)
        throws Exception
    {
        reader.setInDrawing(true);
        isPolyline = "polyline".equals(shapeTag);
        reader.setScale(1.0D);
        shape = new Shape(reader.getDocument());
        // The element's name is captured before its attributes are consumed; readShapeElements
        // reads children until the end of an element with this name.
        String shapeTagName = reader.getXmlReader().getLocalName();
        if (runAttrs != null)
            runAttrs.applyTo(shape.getRunAttrs());
        shapeProperties = new ShapeLayout3();
        // Starting value for this property; readHasText overwrites it with 136 when the geometry
        // carries text.
        shapeProperties.setProperty(4155, Integer.valueOf(0));
        readShapeAttributes(shapeTag);
        ShapeBuilder2.applyGraphicProps(reader, shape.getShapeAttrs());
        readShapeElements(shapeTagName);
        // Copying happens only after both the attribute and child readers ran, so every property
        // they set reaches the shape attributes.
        shapeProperties.copyTo(shape.getShapeAttrs());
        ShapeBuilder2.finishShape(shape, (DimensionStyle)reader.getStyleSheet().findStyle(reader.getStyleName(), "graphic", reader.isInHeading(), true));
        parent.appendChild(shape);
        reader.setInDrawing(false);
    }

    /**
     * Each child element is first offered to the reader's generic shape-element parser and then to
     * the description and title parser; only a child neither claims is looked at here.
     * enhanced-geometry runs the whole geometry pipeline, and names the reader lists as ignored
     * produce an unsupported-node warning.
     */
    private void readShapeElements(String shapeTagName)
        throws Exception
    {
        ElementReader xmlReader = reader.getXmlReader();
        while (xmlReader.nextNamedElement(shapeTagName))
            if (!OdtReader.parseShapeElement(reader, shape) && !reader.parseDescTitle(shapeProperties))
            {
                if ("enhanced-geometry".equals(xmlReader.getLocalName()))
                    processEnhancedGeometry();
                if (OdtReader.isIgnoredElement(xmlReader.getLocalName()))
                    reader.warnUnsupportedNode(1, true, shapeTagName);
            }
        // With text-path on, the shape's text is stored as a property and the child nodes that
        // held it are cleared, so the text is kept once, as the property.
        if (hasText)
        {
            shapeProperties.setProperty(192, shape.getText());
            shape.getChildNodes().clear();
        }
        if (handles != null && handles.length > 0)
            shape.getShapeAttrs().setProperty(341, handles);
    }

    /**
     * Reads the attributes of the shape element itself. Frame attributes are offered to the reader
     * first; a viewBox computes the image size and reloads the bounds, and a points list is
     * tokenized as a path.
     */
    private void readShapeAttributes(String shapeTag)
    {
        // Cleared before the attributes are read, so parseShape's later getStyleName sees only a
        // name set while reading this element.
        reader.setStyleName(null);
        ElementReader xmlReader = reader.getXmlReader();
        reader.processChildren(xmlReader, shapeProperties, shapeTag);
        boolean hasViewBox = false;
        boolean hasPoints = false;
        do
        {
            if (!xmlReader.nextElement())
                break;
            if (!reader.parseFrameAttr(reader, shapeProperties, shapeTag))
                switch (keywordIndex.indexOf(xmlReader.getLocalName()))
                {
                case 0: // 'viewBox'
                    reader.computeImageSize(xmlReader.getValue(), false, false, shapeProperties);
                    loadShapeBounds();
                    hasViewBox = true;
                    break;

                case 1: // 'points'
                    readPolylinePath(xmlReader.getValue());
                    hasPoints = true;
                    break;

                case 2: // 'data'
                case 3: // 'engine'
                    // data and engine attributes are reported as unsupported and otherwise
                    // ignored.
                    reader.warnUnsupportedNode(256, false, shapeTag);
                    break;

                default:
                    reader.warnUnexpectedTag(shapeTag, reader.getXmlReader().getLocalName());
                    break;
                }
        } while (true);
        // Commands are built after the loop, once both viewBox and points were seen, so the bounds
        // are loaded whichever of the two attributes came first.
        if (hasViewBox && hasPoints)
            buildPathCommands();
    }

    /**
     * Turns a points attribute into path text and tokenizes it. Example: "0,0 10,5 20,0" builds "M
     * 0 0 L 10 5 L 20 0"; for a polyline that becomes "F M 0 0 L 10 5 L 20 0 N", and for any other
     * tag "M 0 0 L 10 5 L 20 0 Z N".
     */
    private void readPolylinePath(String pointsAttr)
    {
        String segmentCommands = null;
        String coords[] = MessageFormatter.split(pointsAttr, ' ');
        int count = coords.length;
        for (int i = 0; i < count; i++)
        {
            String coordPair = coords[i];
            if (segmentCommands == null)
                segmentCommands = "M";
            else
                segmentCommands = MessageFormatter.format("{0} L", new Object[] {
                    segmentCommands
                });
            String parts[];
            // A pair that does not split into exactly two parts still adds its M or L letter, but
            // no coordinates.
            if ((parts = MessageFormatter.split(coordPair, ',')).length == 2)
                segmentCommands = MessageFormatter.format("{0} {1} {2}", new Object[] {
                    segmentCommands, parts[0], parts[1]
                });
        }

        if (segmentCommands != null)
            if (isPolyline)
                segmentCommands = MessageFormatter.format("F {0} N", new Object[] {
                    segmentCommands
                });
            else
                segmentCommands = MessageFormatter.format("{0} Z N", new Object[] {
                    segmentCommands
                });
        tokenizeFormula(segmentCommands);
    }

    /**
     * Runs the geometry steps in an order each later step depends on: attributes load the bounds,
     * modifiers, path tokens, text areas and glue points; the child equations and handles are read
     * next; equations are evaluated before handle positions, path commands, text areas and glue
     * points are resolved, since those read evaluated "?name" values.
     */
    private void processEnhancedGeometry()
    {
        readGeometryAttributes();
        readEquationsAndHandles();
        evaluateEquations();
        applyHandlePositions();
        buildPathCommands();
        buildPathSegments();
        buildStretchPoints();
    }

    /**
     * Equations already evaluated because an earlier one referenced them are skipped, so each is
     * evaluated at most once.
     */
    private void evaluateEquations()
    {
        for (ImageRef imgRef : equations)
            if (imgRef.source == null)
                evaluateEquation(imgRef);

    }

    // Converts the formula to postfix, resolves "?name" references and evaluates the result.
    private void evaluateEquation(ImageRef imgRef)
    {
        // The equation stays marked only while its body runs; removing it in finally keeps it from
        // staying marked if evaluation throws.
        equationsInProgress.add(imgRef);
        try
        {
            evaluateEquationBody(imgRef);
        }
        finally
        {
            equationsInProgress.remove(imgRef);
        }
    }

    /**
     * Converts kind to postfix, replaces each "?name" item by the referenced equation's result,
     * then evaluates the items on a string stack. Example: postfix items "?f0", "2", "+" with f0
     * evaluating to 3 become "3", "2", "+", which leaves 5; source becomes the text of 5 and kind
     * the rounded integer text. A name matching no equation stays as it is, and resolveValue later
     * reads it as 0 unless it parses as a number.
     */
    private void evaluateEquationBody(ImageRef imgRef)
    {
        imgRef.items = convertToPostfix(imgRef.kind);
        for (int i = 0; i < imgRef.items.length; i++)
        {
            String item;
            if ((item = imgRef.items[i]).startsWith("?"))
            {
                boolean match = false;
                // Only the first equation whose name matches is used.
                for (int n = 0; n < equations.size() && !match; n++)
                {
                    ImageRef other;
                    if (match = MessageFormatter.namesMatch((other = equations.get(n)).label, item.substring(1)))
                    {
                        // A referenced equation not yet evaluated is evaluated now, recursively,
                        // unless it is already in progress.
                        if (other.source == null && !equationsInProgress.contains(other))
                            evaluateEquation(other);
                        imgRef.items[i] = other.source != null ? other.source : "0";
                    }
                }

            }
        }

        // Operands are pushed as text; each operator reads them through resolveValue and pushes
        // its result back as formatted text.
        ObjectStack<String> operands = new ObjectStack<String>();
        String items[] = imgRef.items;
        int count = items.length;
        for (int k = 0; k < count; k++)
        {
            String item;
            if (isOperand(item = items[k]))
                operands.push(item);
            else
            if (isSingleOperator(item) || operatorArity(item) > 0)
                applyOperator(operands, item);
        }

        // Formatting and then parsing gives source and kind the same value; if that text doesn't
        // parse as a number, kind becomes "0".
        imgRef.source = NumberParser.formatNumber(resolveValue(operands.pop()));
        double value = NumberParser.parseDecimal(imgRef.source);
        imgRef.kind = Double.isNaN(value) ? "0" : NumberParser.formatInteger(MathUtil.roundValue(value));
    }

    /**
     * Applies one postfix operator to the operand stack. Binary operators pop the right operand
     * first, because postfix order pushes the left one first: for "10 4 -" the rhs is 4 and the
     * result 6. Every operand goes through resolveValue, so keywords, "$n" modifiers and numbers
     * are read the same way.
     */
    private void applyOperator(ObjectStack<String> operands, String operator)
    {
        switch (keywordIndex.indexOf(operator))
        {
        // "[-]" is the unary minus that normalizeSigns writes for a sign in prefix position.
        case 4: // '[-]'
            operands.push(NumberParser.formatNumber(-resolveValue(operands.pop())));
            break;

        case 5: // '+'
        {
            String rhs = operands.pop();
            operands.push(NumberParser.formatNumber(resolveValue(operands.pop()) + resolveValue(rhs)));
            break;
        }

        case 6: // '-'
        {
            String rhs = operands.pop();
            operands.push(NumberParser.formatNumber(resolveValue(operands.pop()) - resolveValue(rhs)));
            break;
        }

        case 7: // '*'
        {
            String rhs = operands.pop();
            operands.push(NumberParser.formatNumber(resolveValue(operands.pop()) * resolveValue(rhs)));
            break;
        }

        case 8: // '/'
        {
            String rhs = operands.pop();
            operands.push(NumberParser.formatNumber(resolveValue(operands.pop()) / resolveValue(rhs)));
            break;
        }

        case 9: // 'sin'
            operands.push(NumberParser.formatNumber(Math.sin(resolveValue(operands.pop()))));
            break;

        case 10: // 'cos'
            operands.push(NumberParser.formatNumber(Math.cos(resolveValue(operands.pop()))));
            break;

        // Pops the false branch, the true branch and then the condition; a condition above zero
        // picks the true branch, so zero or below picks the false one. Example: "if(?a,1,2)" with
        // a at -1 yields 2.
        case 11: // 'if'
        {
            String falseValue = operands.pop();
            String trueValue = operands.pop();
            operands.push(NumberParser.formatNumber(resolveValue(resolveValue(operands.pop()) > 0.0D ? trueValue : falseValue)));
            break;
        }

        case 12: // 'abs'
            operands.push(NumberParser.formatNumber(Math.abs(resolveValue(operands.pop()))));
            break;

        case 13: // 'sqrt'
            operands.push(NumberParser.formatNumber(Math.sqrt(resolveValue(operands.pop()))));
            break;

        case 14: // 'min'
        {
            double minRhs = resolveValue(operands.pop());
            double minLhs = resolveValue(operands.pop());
            operands.push(NumberParser.formatNumber(minLhs < minRhs ? minLhs : minRhs));
            break;
        }

        case 15: // 'max'
        {
            double maxRhs = resolveValue(operands.pop());
            double maxLhs = resolveValue(operands.pop());
            operands.push(NumberParser.formatNumber(maxLhs > maxRhs ? maxLhs : maxRhs));
            break;
        }

        // The top of the stack is the second argument, so "atan2(1,0)", in postfix "1 0 atan2",
        // computes Math.atan2(1, 0).
        case 16: // 'atan2'
        {
            double xval = resolveValue(operands.pop());
            double yval = resolveValue(operands.pop());
            operands.push(NumberParser.formatNumber(Math.atan2(yval, xval)));
            break;
        }

        // Operators containing a token from containsUnsupportedToken, such as "tan", are skipped
        // with the stack untouched; readEquation already warned about them. A unary "[+]" leaves
        // its operand as it is. Any other unknown name throws.
        default:
            if (!"[+]".equals(operator) && !containsUnsupportedToken(operator))
                throw new IllegalStateException(MessageFormatter.format("Unknown operation function of custom shape formula: '{0}'", operator));
            break;
        }
    }

    /**
     * Reads one operand as a number: empty gives 0, the five keywords are matched
     * case-insensitively, "$n" reads modifier n, and anything else is parsed as a decimal, with 0
     * when it doesn't parse. "left" and "top" return the loaded bounds fields; "right" and
     * "bottom" come from the reader's image extent, adjusted by the reader's scale factor when it
     * reports shrinking on that axis.
     */
    private double resolveValue(String val)
    {
        if (!StringUtil.isNotEmpty(val))
            return 0.0D;
        switch (keywordIndex.indexOf(val.toLowerCase()))
        {
        case 17: // 'pi'
            return 3.1415926535897931D;

        case 18: // 'left'
            return (double)shapeWidth;

        case 19: // 'top'
            return (double)shapeHeight;

        case 20: // 'right'
            boolean shrinkWidth = reader.isShrinkWidth();
            int imgRight = reader.getImageRight();
            double scale = reader.getScaleFactor();
            if (shrinkWidth)
                return (double)(imgRight * scale);
            return (double)imgRight;

        case 21: // 'bottom'
            boolean shrinkHeight = reader.isShrinkHeight();
            int imgBottom = reader.getImageBottom();
            double sc = reader.getScaleFactor();
            if (shrinkHeight)
                return (double)(imgBottom / sc);
            return (double)imgBottom;

        default:
            if (val.charAt(0) == '$')
            {
                int idx = NumberParser.parseInteger(val.substring(1));
                // An index outside the modifiers gives 0; a modifier that doesn't parse falls
                // through to parsing val itself.
                if (adjustValues == null || idx < 0 || idx > adjustValues.length - 1)
                    return 0.0D;
                double val2;
                if (!Double.isNaN(val2 = NumberParser.parseDecimal(adjustValues[idx])))
                    return val2;
            }
            double vl;
            if (!Double.isNaN(vl = NumberParser.parseDecimal(val)))
                return vl;
            break;
        }
        return 0.0D;
    }

    /**
     * Reads the child elements of enhanced-geometry: equations are appended in document order,
     * handles are collected into an array, and any other child is passed over without a warning.
     */
    private void readEquationsAndHandles()
    {
        ElementReader xmlReader = reader.getXmlReader();
        ArrayList<PropertyFlags2> handlesList = new ArrayList<PropertyFlags2>();
        while (xmlReader.nextNamedElement("enhanced-geometry")) 
            if ("equation".equals(xmlReader.getLocalName()))
                CollectionUtil.add(equations, readEquation(reader));
            else
            if ("handle".equals(xmlReader.getLocalName()))
                CollectionUtil.add(handlesList, readHandle(reader));
        if (handlesList.size() > 0)
            handles = (PropertyFlags2[])handlesList.toArray(new PropertyFlags2[0]);
    }

    /**
     * Builds a handle from the attributes of one handle element; attributes that are absent keep
     * createHandle's defaults, and handle-position is only stored raw here.
     */
    private PropertyFlags2 readHandle(OdtReader odtReader)
    {
        ElementReader xmlReader = odtReader.getXmlReader();
        PropertyFlags2 handle = createHandle();
        while (xmlReader.nextElement())
        {
            String attrVal = xmlReader.getValue();
            switch (keywordIndex.indexOf(xmlReader.getLocalName()))
            {
            case 22: // 'handle-position'
                readHandlePosition(handle);
                break;

            case 23: // 'handle-mirror-horizontal'
                handle.mirrorHorizontal = "true".equals(attrVal);
                break;

            case 24: // 'handle-mirror-vertical'
                handle.mirrorVertical = "true".equals(attrVal);
                break;

            case 25: // 'handle-switched'
                handle.switched = "true".equals(attrVal);
                break;

            // Any one range attribute sets hasRange; a bound that isn't given keeps its default
            // extreme.
            case 26: // 'handle-range-x-minimum'
                handle.hasRange = true;
                handle.rangeXMinimum = parseHandleCoordinate(attrVal, true);
                break;

            case 27: // 'handle-range-x-maximum'
                handle.hasRange = true;
                handle.rangeXMaximum = parseHandleCoordinate(attrVal, true);
                break;

            case 28: // 'handle-range-y-minimum'
                handle.hasRange = true;
                handle.rangeYMinimum = parseHandleCoordinate(attrVal, false);
                break;

            case 29: // 'handle-range-y-maximum'
                handle.hasRange = true;
                handle.rangeYMaximum = parseHandleCoordinate(attrVal, false);
                break;

            // Polar handles and radius ranges are reported as unsupported and ignored.
            case 30: // 'handle-polar'
            case 31: // 'handle-radius-range-maximum'
            case 32: // 'handle-radius-range-minimum'
                odtReader.warnUnsupportedNode(256, false, "draw:handle");
                break;

            default:
                reader.warnUnexpectedTag("handle", xmlReader.getLocalName());
                break;
            }
        }
        return handle;
    }

    /**
     * New handles start with range bounds at the int minimum and maximum until range attributes
     * replace them.
     */
    private static PropertyFlags2 createHandle()
    {
        PropertyFlags2 result;
        (result = new PropertyFlags2()).rangeXMinimum = new FlaggedValue2(0x80000000);
        result.rangeXMaximum = new FlaggedValue2(0x7fffffff);
        result.rangeYMinimum = new FlaggedValue2(0x80000000);
        result.rangeYMaximum = new FlaggedValue2(0x7fffffff);
        return result;
    }

    /**
     * The value is kept until the equations are evaluated; applyHandlePositions then stores only a
     * value of exactly two space-separated parts, such as "?f0 $1". Keyword values are warned
     * about but are still parsed when they come as a pair.
     */
    private void readHandlePosition(PropertyFlags2 handle)
    {
        String attrVal = reader.getXmlReader().getValue();
        if (isHandlePositionKeyword(attrVal))
            reader.warnUnsupportedValue(256, "draw:handle", "draw:handle-position", attrVal);
        handlePositions.put(handle, attrVal);
    }

    /**
     * Runs after equation evaluation so parseHandlePosition can turn "?name" parts into computed
     * values; the first part is the x coordinate and the second the y coordinate.
     */
    private void applyHandlePositions()
    {
        for (PropertyFlags2 handle : handlePositions.keySet())
        {
            String parts[];
            if ((parts = MessageFormatter.split(handlePositions.get(handle), ' ')).length == 2)
            {
                handle.positionX = parseHandlePosition(parts[0], true);
                handle.positionY = parseHandlePosition(parts[1], false);
            }
        }
        // Cleared so entries from this geometry are not applied again by a later one.
        handlePositions.clear();
    }

    private static boolean isHandlePositionKeyword(String attrVal)
    {
        // The whole value is looked up, so only a value that is exactly one of these keywords
        // triggers the warning.
        switch (keywordIndex.indexOf(attrVal))
        {
        case 33: // 'hasfill'
        case 34: // 'hasstroke'
        case 35: // 'height'
        case 36: // 'logheight'
        case 37: // 'logwidth'
        case 38: // 'width'
        case 39: // 'xstretch'
        case 40: // 'ystretch'
            return true;
        }
        return false;
    }

    /**
     * Encodes one range bound. The flag is true for keywords and references: "?name" becomes the
     * equation's list index plus 3 and "$n" becomes n plus 256, so "?f2" naming the third equation
     * gives 5 and "$1" gives 257. A plain integer is scaled by the reader's scale with the flag
     * false; empty or unparseable text gives 0 and false. The checks treat the int minimum as
     * parseInteger's not-a-number result.
     */
    private FlaggedValue2 parseHandleCoordinate(String val, boolean horizontal)
    {
        if (!StringUtil.isNotEmpty(val))
            return new FlaggedValue2(0, false);
        if ("left".equals(val))
            return new FlaggedValue2(horizontal ? 0 : shapeWidth + rightInset, true);
        if ("top".equals(val))
            return new FlaggedValue2(horizontal ? shapeHeight : 0, true);
        if ("right".equals(val))
            return new FlaggedValue2(horizontal ? 1 : shapeWidth + rightInset, true);
        if ("bottom".equals(val))
            return new FlaggedValue2(horizontal ? shapeHeight + bottomInset : 1, true);
        // A "?name" that matches no equation falls through to the integer parse below.
        if (val.charAt(0) == '?')
        {
            for (int n = 0; n < equations.size(); n++)
                if (MessageFormatter.namesMatch(equations.get(n).label, val.substring(1)))
                    return new FlaggedValue2(n + 3, true);

        }
        int index;
        if (val.charAt(0) == '$' && (index = NumberParser.parseInteger(val.substring(1))) != 0x80000000)
            return new FlaggedValue2(index + 256, true);
        int num;
        if ((num = NumberParser.parseInteger(val)) != 0x80000000)
            return new FlaggedValue2(ConversionUtil.scaleInt(num, reader.getScale()), false);
        else
            return new FlaggedValue2(0, false);
    }

    /**
     * Encodes one handle position coordinate as a kind and a value. Unlike a range bound, "?name"
     * is resolved to the equation's computed, scaled value with kind 6; "$n" keeps the modifier
     * index with kind 5 and a plain integer is scaled with kind 6. A "$" not followed by an
     * integer gives kind 6 with 0, and other unparseable text the default PackedNumber.
     */
    private PackedNumber parseHandlePosition(String attrVal, boolean horizontal)
    {
        if ("left".equals(attrVal))
            return new PackedNumber(horizontal ? 1 : 6, horizontal ? 0 : shapeWidth + rightInset);
        if ("top".equals(attrVal))
            return new PackedNumber(horizontal ? 6 : 1, horizontal ? shapeHeight : 0);
        if ("right".equals(attrVal))
            return new PackedNumber(horizontal ? 2 : 6, horizontal ? 0 : shapeWidth + rightInset);
        if ("bottom".equals(attrVal))
            return new PackedNumber(horizontal ? 6 : 2, horizontal ? shapeHeight + bottomInset : 0);
        if (attrVal.charAt(0) == '?')
            return new PackedNumber(6, resolveEquationValue(attrVal.substring(1)));
        if (attrVal.charAt(0) == '$')
        {
            int idx;
            if ((idx = NumberParser.parseInteger(attrVal.substring(1))) != 0x80000000)
                return new PackedNumber(5, idx);
            else
                return new PackedNumber(6, 0);
        }
        int value;
        if ((value = NumberParser.parseInteger(attrVal)) != 0x80000000)
            return new PackedNumber(6, ConversionUtil.scaleInt(value, reader.getScale()));
        else
            return new PackedNumber();
    }

    /**
     * Reads the name and formula attributes of one equation element, ignoring others, and warns at
     * once when the formula uses a token evaluation does not support.
     */
    private ImageRef readEquation(OdtReader odtReader)
    {
        ElementReader xmlReader = odtReader.getXmlReader();
        ImageRef equation = new ImageRef();
        while (xmlReader.nextElement()) 
            if ("name".equals(xmlReader.getLocalName()))
                equation.label = xmlReader.getValue();
            else
            if ("formula".equals(xmlReader.getLocalName()))
            {
                equation.kind = xmlReader.getValue();
                warnUnsupportedFormula(equation.kind);
            }
        return equation;
    }

    private void warnUnsupportedFormula(String formula)
    {
        // The formula is lowercased first, so tokens are found whatever their case.
        if (containsUnsupportedToken(formula.toLowerCase()))
            reader.emitWarning(256, "Import of hasfill, hasstroke, height, logheight, logwidth, width, xstretch, ystretch, tan(n) and atan(n) values for 'draw:equation' -> 'draw:formula' attribute are not supported for this format by Aspose.Words");
    }

    /**
     * Tokens are found as substrings anywhere in the formula, so logwidth and logheight match
     * through width and height, and atan through tan.
     */
    private static boolean containsUnsupportedToken(String formula)
    {
        if (formula.contains("height") || formula.contains("width"))
            return true;
        if (formula.contains("xstretch") || formula.contains("ystretch"))
            return true;
        return formula.contains("hasfill") || formula.contains("hasstroke") || formula.contains("tan");
    }

    /**
     * Reads the attributes of enhanced-geometry, then computes the image size from the final
     * viewBox and flags, reloads the bounds and stores the mirror mode. Without a viewBox
     * attribute the default text here is used.
     */
    private void readGeometryAttributes()
    {
        ElementReader xmlReader = reader.getXmlReader();
        int mirrorMode = 0;
        String viewBox = "0 0 21600 21600";
        boolean swapWidthHeight = false;
        boolean explicitSize = false;
        do
        {
            if (!xmlReader.nextElement())
                break;
            String attrName = xmlReader.getLocalName();
            String attrVal = xmlReader.getValue();
            // Fresh holders on each pass let readGeometryValue change the four locals; they are
            // copied back only if one of the three readers claimed the attribute. The readers are
            // tried in order, and the first that returns true stops the rest.
            Ref shapePropertiesB = new Ref(viewBox);
            RefInt refMirror = new RefInt(mirrorMode);
            RefBoolean refSwap = new RefBoolean(swapWidthHeight);
            RefBoolean refExplicit = new RefBoolean(explicitSize);
            if (readShapeProperty(attrName, attrVal) || readGeometryAttribute(attrName, attrVal) || readGeometryValue(reader, attrVal, shapePropertiesB, refMirror, refSwap, refExplicit))
            {
                viewBox = (String)shapePropertiesB.get();
                mirrorMode = refMirror.get();
                swapWidthHeight = refSwap.get();
                explicitSize = refExplicit.get();
            } else
            {
                // Attributes no reader claims are warned about: the listed ones as unsupported,
                // all others as unexpected.
                switch (keywordIndex.indexOf(xmlReader.getLocalName()))
                {
                case 41: // 'concentric-gradient-fill-allowed'
                case 42: // 'extrusion-allowed'
                case 43: // 'extrusion-color'
                case 44: // 'extrusion-number-of-line-segments'
                case 45: // 'text-path-allowed'
                case 46: // 'text-path-mode'
                case 47: // 'text-path-same-letter-heights'
                case 48: // 'text-path-scale'
                case 49: // 'text-rotate-angle'
                case 50: // 'type'
                    reader.warnUnsupportedNode(256, false, "draw:enhanced-geometry");
                    break;

                default:
                    reader.warnUnexpectedTag("draw:enhanced-geometry", xmlReader.getLocalName());
                    break;
                }
            }
        } while (true);
        // Done after the loop, so attribute order doesn't matter: viewBox, both flags and the
        // mirror mode are final here.
        reader.computeImageSize(viewBox, swapWidthHeight, explicitSize, shapeProperties);
        loadShapeBounds();
        shapeProperties.setProperty(4096, Integer.valueOf(mirrorMode));
    }

    /**
     * Handles the geometry attributes that change the viewBox, mirror mode or size flags through
     * the holders, plus the path, modifiers, text and shading attributes; it returns false for any
     * other name so the caller can warn.
     */
    private boolean readGeometryValue(OdtReader odtReader, String attrVal, Ref<String> viewBox, RefInt refModifiers, RefBoolean swapWidthHeight, RefBoolean explicitSize)
    {
        ElementReader xmlReader = odtReader.getXmlReader();
        switch (keywordIndex.indexOf(xmlReader.getLocalName()))
        {
        case 0: // 'viewBox'
            viewBox.set(attrVal);
            return true;

        case 51: // 'enhanced-path'
            // An enhanced-path with the drawooo prefix is claimed but not tokenized.
            if (!"drawooo".equals(xmlReader.getPrefix()))
                tokenizeFormula(attrVal);
            return true;

        case 52: // 'modifiers'
            readAdjustments(attrVal);
            return true;

        case 53: // 'text-path'
            readHasText(attrVal);
            return true;

        case 54: // 'text-areas'
            pathValues = MessageFormatter.split(MessageFormatter.normalizeSpace(attrVal), ' ');
            return true;

        // Mirroring combines: starting from 0, mirror-horizontal gives 1 and then mirror-vertical
        // gives mapRightSide(1) = 3; in the other order, 2 and then mapLeftSide(2) = 3.
        case 55: // 'mirror-horizontal'
            refModifiers.set(mapLeftSide(refModifiers.get()));
            return true;

        case 56: // 'mirror-vertical'
            refModifiers.set(mapRightSide(refModifiers.get()));
            return true;

        // path-stretchpoint-x sets the flag passed as computeImageSize's swap argument, and
        // path-stretchpoint-y the explicit-size argument.
        case 57: // 'path-stretchpoint-x'
            swapWidthHeight.set(true);
            return true;

        case 58: // 'path-stretchpoint-y'
            explicitSize.set(true);
            return true;

        case 59: // 'shade-mode'
            readShadeMode(attrVal);
            return true;

        // Only "perspective" sets the property; any other projection is claimed without a change.
        case 60: // 'projection'
            if ("perspective".equals(attrVal))
                shapeProperties.setProperty(765, Boolean.valueOf(false));
            return true;
        }
        return false;
    }

    /**
     * Gives 3 only when sides is 1; every other input, 3 included, gives 2.
     */
    private static int mapRightSide(int sides)
    {
        return sides != 1 ? 2 : 3;
    }

    /**
     * Gives 3 only when sides is 2; every other input, 3 included, gives 1.
     */
    private static int mapLeftSide(int sides)
    {
        return sides != 2 ? 1 : 3;
    }

    /**
     * Glue-point attributes: the type is parsed by ValueParser, the points are kept as text for
     * buildStretchPoints, and the leaving directions are stored as angles.
     */
    private boolean readGeometryAttribute(String attrName, String attrVal)
    {
        switch (keywordIndex.indexOf(attrName))
        {
        case 61: // 'glue-point-type'
            shapeProperties.setProperty(344, ValueParser.parseValue(attrVal));
            return true;

        case 62: // 'glue-points'
            stretchValues = MessageFormatter.split(MessageFormatter.normalizeSpace(attrVal), ' ');
            return true;

        case 63: // 'glue-point-leaving-directions'
            readPathCoordinates(attrVal);
            return true;
        }
        return false;
    }

    /**
     * Extrusion attributes. Each listed name returns true even when its value sets nothing, so the
     * caller won't warn; boolean ones write a property only for one literal value, "true" for some
     * and "false" for others, and leave it unset otherwise. Directions and centers go through
     * setOptionalValues, with -1 for an unused third slot.
     */
    private boolean readShapeProperty(String attrName, String attrVal)
    {
        switch (keywordIndex.indexOf(attrName))
        {
        case 64: // 'extrusion'
            if ("true".equals(attrVal))
                shapeProperties.setProperty(700, Boolean.valueOf(true));
            return true;

        case 65: // 'extrusion-brightness'
            shapeProperties.setProperty(722, ConversionUtil.parsePercent(attrVal));
            return true;

        case 66: // 'extrusion-shininess'
            readOpacity(attrVal);
            return true;

        case 67: // 'extrusion-specularity'
            shapeProperties.setProperty(640, ConversionUtil.parsePercent(attrVal));
            return true;

        case 68: // 'extrusion-diffusion'
            shapeProperties.setProperty(641, ConversionUtil.parsePercent(attrVal));
            return true;

        case 69: // 'extrusion-metal'
            if ("true".equals(attrVal))
                shapeProperties.setProperty(701, Boolean.valueOf(true));
            return true;

        case 70: // 'extrusion-rotation-angle'
            setOptionalValues(shapeProperties, 705, 704, -1, attrVal);
            return true;

        case 71: // 'extrusion-origin'
            setOptionalValues(shapeProperties, 718, 719, -1, attrVal);
            return true;

        case 72: // 'extrusion-first-light-direction'
            setOptionalValues(shapeProperties, 723, 724, 725, attrVal);
            return true;

        case 73: // 'extrusion-second-light-direction'
            setOptionalValues(shapeProperties, 727, 728, 729, attrVal);
            return true;

        case 74: // 'extrusion-rotation-center'
            setOptionalValues(shapeProperties, 710, 711, 712, attrVal);
            return true;

        case 75: // 'extrusion-skew'
            readPairWithUnit(attrVal);
            return true;

        case 76: // 'extrusion-depth'
            readPolarCoordinate(attrVal);
            return true;

        case 77: // 'extrusion-viewpoint'
            readLightDirection(attrVal);
            return true;

        case 78: // 'extrusion-first-light-level'
            shapeProperties.setProperty(726, ConversionUtil.parseLength(attrVal));
            return true;

        case 79: // 'extrusion-second-light-level'
            shapeProperties.setProperty(730, ConversionUtil.parseLength(attrVal));
            return true;

        case 80: // 'extrusion-first-light-harsh'
            if ("false".equals(attrVal))
                shapeProperties.setProperty(766, Boolean.valueOf(false));
            return true;

        case 81: // 'extrusion-second-light-harsh'
            if ("true".equals(attrVal))
                shapeProperties.setProperty(767, Boolean.valueOf(true));
            return true;

        case 82: // 'extrusion-light-face'
            if ("false".equals(attrVal))
                shapeProperties.setProperty(703, Boolean.valueOf(false));
            return true;
        }
        return false;
    }

    /**
     * Only "draft" is supported; any other value stores 0 and warns.
     */
    private void readShadeMode(String attrVal)
    {
        if ("draft".equals(attrVal))
        {
            shapeProperties.setProperty(713, Integer.valueOf(1));
        } else
        {
            shapeProperties.setProperty(713, Integer.valueOf(0));
            reader.warnUnsupportedValue(256, "draw:custom-shape", "dr3d:shade-mode", attrVal);
        }
    }

    /**
     * The percent sign is dropped and the integer divided by ten, so "55%" stores 5; a value that
     * isn't an integer sets nothing.
     */
    private void readOpacity(String val)
    {
        int value;
        if ((value = NumberParser.parseInteger(val.replace("%", ""))) != 0x80000000)
            shapeProperties.setProperty(642, Integer.valueOf(value / 10));
    }

    /**
     * Needs exactly two parts: the first is stored only when it parses as an integer, the second
     * is always stored through parseAngle. Example: "50 -135" stores 50 and the angle parsed from
     * "-135".
     */
    private void readPairWithUnit(String attrVal)
    {
        String parts[];
        if ((parts = MessageFormatter.split(attrVal, ' ')).length != 2)
            return;
        int angle;
        if ((angle = NumberParser.parseInteger(parts[0])) != 0x80000000)
            shapeProperties.setProperty(721, Integer.valueOf(angle));
        shapeProperties.setProperty(720, ConversionUtil.parseAngle(parts[1]));
    }

    /**
     * Needs exactly two parts: the first is converted to rounded points, the second parsed as a
     * long and narrowed to int.
     */
    private void readPolarCoordinate(String attrVal)
    {
        String parts[];
        if ((parts = MessageFormatter.split(attrVal, ' ')).length != 2)
            return;
        shapeProperties.setProperty(645, LengthUnits.toRoundedPoints(parts[0]));
        shapeProperties.setProperty(644, CollectionUtil.toInt(NumberParser.parseLongValue(parts[1])));
    }

    /**
     * Parentheses are removed and exactly three parts are required, so "(3.5cm -3.5cm 25cm)"
     * stores three rounded point values and any other count stores nothing.
     */
    private void readLightDirection(String attrVal)
    {
        String parts[];
        if ((parts = MessageFormatter.split(attrVal.replace("(", "").replace(")", ""), ' ')).length == 3)
        {
            shapeProperties.setProperty(715, LengthUnits.toRoundedPoints(parts[0]));
            shapeProperties.setProperty(716, LengthUnits.toRoundedPoints(parts[1]));
            shapeProperties.setProperty(717, LengthUnits.toRoundedPoints(parts[2]));
        }
    }

    /**
     * Takes the comma-separated entries and keeps only the first space-separated part of each,
     * parsed as an angle; for "90 a,180 b" the angles of 90 and 180 are stored.
     */
    private void readPathCoordinates(String val)
    {
        String entries[] = MessageFormatter.split(val, ',');
        int pathCommands[] = new int[entries.length];
        for (int i = 0; i < entries.length; i++)
            pathCommands[i] = ConversionUtil.parseAngle(MessageFormatter.firstPart(entries[i], ' '));

        shapeProperties.setProperty(338, pathCommands);
    }

    /**
     * Also sets the property parseShape started at 0 to 136 when text is present;
     * readShapeElements later moves the text into a property.
     */
    private void readHasText(String val)
    {
        hasText = "true".equals(val);
        shapeProperties.setProperty(241, Boolean.valueOf(hasText));
        if (hasText)
            shapeProperties.setProperty(4155, Integer.valueOf(136));
    }

    /**
     * Splits a value such as "(1cm 2cm 3cm)" into up to three parts and writes each to its
     * property id; -1 skips a slot, trailing parts that are absent leave their slots unset, and
     * setValue skips empty parts.
     */
    private static void setOptionalValues(PropertyCollection propertiesB, int outputProperty1, int outputProperty2, int outputProperty3, String val)
    {
        String parts[] = MessageFormatter.split(val.replace("(", "").replace(")", ""), ' ');
        if (outputProperty1 != -1)
            setValue(propertiesB, outputProperty1, parts[0]);
        if (parts.length > 1 && outputProperty2 != -1)
            setValue(propertiesB, outputProperty2, parts[1]);
        if (parts.length > 2 && outputProperty3 != -1)
            setValue(propertiesB, outputProperty3, parts[2]);
    }

    private static void setValue(PropertyCollection propertiesB, int outputProperty, String val)
    {
        if (StringUtil.isNotEmpty(val))
            propertiesB.setProperty(outputProperty, ConversionUtil.parseLength(val));
    }

    /**
     * Resolves one path, text-area or glue-point operand. "$n" for n from 0 to 9 returns the
     * stored modifier property with the flag true; "?name" returns the evaluated equation value; a
     * plain integer is scaled by the reader's scale unless force100pct is set. Anything
     * unresolved, including a "$n" with no stored modifier, gives the default FlaggedValue2.
     */
    private FlaggedValue2 resolveOperand(String val, boolean force100pct, boolean isHorizontal)
    {
        if (val.startsWith("$"))
        {
            int index;
            Object value;
            if ((index = NumberParser.parseInteger(val.substring(1))) >= 0 && index < 10 && (value = shapeProperties.getProperty(index + 327)) != null)
                return new FlaggedValue2(((Integer)value).intValue(), true);
        } else
        {
            if (val.startsWith("?"))
                return new FlaggedValue2(resolveEquationValue(val.substring(1)), false);
            int num = NumberParser.parseInteger(val);
            boolean shrinkWidth = reader.isShrinkWidth();
            boolean shrinkHeight = reader.isShrinkHeight();
            int imgRight = reader.getImageRight();
            int imgBottom = reader.getImageBottom();
            double scale = reader.getScaleFactor();
            // An integer equal to the image right edge on the horizontal axis is multiplied by the
            // scale factor when the reader shrinks width; one equal to the bottom edge on the
            // vertical axis is divided by it when the reader shrinks height.
            if (shrinkWidth && isHorizontal && num == imgRight)
                num = (int)((double)num * scale);
            if (shrinkHeight && !isHorizontal && num == imgBottom)
                num = (int)((double)num / scale);
            if (num != 0x80000000)
                return new FlaggedValue2(force100pct ? num : ConversionUtil.scaleInt(num, reader.getScale()));
        }
        return new FlaggedValue2();
    }

    /**
     * Each field is overwritten only when its property exists, so an absent one keeps the value
     * from an earlier computation.
     */
    private void loadShapeBounds()
    {
        Object property1 = shapeProperties.getProperty(4125);
        Object property2 = shapeProperties.getProperty(4126);
        Object property3 = shapeProperties.getProperty(4127);
        Object property4 = shapeProperties.getProperty(4128);
        if (property1 != null)
            shapeWidth = ((Integer)property1).intValue();
        if (property2 != null)
            shapeHeight = ((Integer)property2).intValue();
        if (property3 != null)
            rightInset = ((Integer)property3).intValue();
        if (property4 != null)
            bottomInset = ((Integer)property4).intValue();
    }

    /**
     * All modifiers are kept as text for "$n" in formulas, but only those among the first eight
     * that parse are rounded, scaled and stored as properties from 327 upward, which is where
     * resolveOperand reads them. Example: "5400 x 100" stores properties for indexes 0 and 2 and
     * none for 1.
     */
    private void readAdjustments(String attrVal)
    {
        adjustValues = MessageFormatter.split(MessageFormatter.normalizeSpace(attrVal), ' ');
        for (int i = 0; i < adjustValues.length && i < 8; i++)
        {
            double value;
            if (!Double.isNaN(value = NumberParser.parseDecimal(adjustValues[i])))
                shapeProperties.setProperty(i + 327, ConversionUtil.scaleInt(MathUtil.roundValue(value), reader.getScale()));
        }

    }

    /**
     * Splits path text into tokens. A character with an operator code ends the current token and
     * becomes a Character token; '$' and '?' end it and start a new one; digits, '-' and letters
     * extend it; anything else, such as a space or comma, just ends it. If ValueParser gives 'M'
     * and 'L' codes, "M 0 0 L 10 5" yields 'M', "0", "0", 'L', "10", "5".
     */
    private void tokenizeFormula(String path)
    {
        for (int i = 0; i < path.length(); i++)
        {
            char chr;
            int code = ValueParser.operatorCode(chr = path.charAt(i));
            if (code != -1)
            {
                flushToken();
                CollectionUtil.add(tokens, Character.valueOf(chr));
            } else
            if (chr == '$' || chr == '?')
            {
                flushToken();
                textBuffer.append(chr);
            } else
            if (Character.isDigit(chr) || chr == '-' || Character.isLetter(chr))
                textBuffer.append(chr);
            else
                flushToken();
        }

        // The last token is flushed after the loop, since no delimiter follows it.
        flushToken();
    }

    private void flushToken()
    {
        String value;
        if ((value = textBuffer.toString()).length() > 0)
            CollectionUtil.add(tokens, value);
        textBuffer.setLength(0);
    }

    /**
     * Builds the text areas from groups of four operands; the first and third of each group are
     * resolved on the horizontal axis, the second and fourth on the vertical one. Fewer than four
     * values set nothing.
     */
    private void buildPathSegments()
    {
        if (pathValues == null || pathValues.length < 4)
            return;
        PaddingSet segments[] = new PaddingSet[pathValues.length / 4];
        for (int i = 0; i < pathValues.length; i += 4)
        {
            PaddingSet segment;
            (segment = new PaddingSet()).topMargin = resolveOperand(pathValues[i], false, true);
            segment.leftMargin = resolveOperand(pathValues[i + 1], false, false);
            segment.bottomMargin = resolveOperand(pathValues[i + 2], false, true);
            segment.rightMargin = resolveOperand(pathValues[i + 3], false, false);
            segments[i / 4] = segment;
        }

        shapeProperties.setProperty(343, segments);
    }

    /**
     * Pairs glue-point values into points; an odd trailing value is dropped, so five values give
     * two points.
     */
    private void buildStretchPoints()
    {
        if (stretchValues == null)
            return;
        Point2[] points = new Point2[stretchValues.length / 2];
        for (int i = 0; i < points.length; i++)
        {
            FlaggedValue2 px = resolveOperand(stretchValues[i << 1], false, true);
            FlaggedValue2 py = resolveOperand(stretchValues[(i << 1) + 1], false, false);
            points[i] = new Point2(px, py);
        }

        shapeProperties.setProperty(337, points);
    }

    // Turns the tokenized path into command and coordinate lists.
    private void buildPathCommands()
    {
        // A command letter starts a new command through readCommandChar; the next non-letter token
        // starts a run in which processOperatorRun appends the command and reads its points.
        // firstNode is true only for the first run after a letter, so a later run is a repeat that
        // appendCommand may toggle. For a one-point letter, tokens 'L', "10", "5", "20", "0"
        // append L twice, with points (10,5) and (20,0).
        ArrayList<Point2> stretchPoints = new ArrayList<Point2>();
        ArrayList<PathCommand> segmentsList = new ArrayList<PathCommand>();
        int currentCommand = -1;
        int prevCommand = -1;
        PathCommand cmdInfo = new PathCommand();
        boolean firstNode = true;
        int i = 0;
        do
        {
            if (i >= tokens.size())
                break;
            if (isPathCommand(tokens.get(i)))
            {
                firstNode = true;
                RefInt refCurrentCommand = new RefInt(currentCommand);
                Ref refCmdInfo = new Ref(cmdInfo);
                readCommandChar(i, segmentsList, prevCommand, refCurrentCommand, refCmdInfo);
                currentCommand = refCurrentCommand.get();
                cmdInfo = (PathCommand)refCmdInfo.get();
                i++;
            } else
            {
                Ref refCmdInfo = new Ref(cmdInfo);
                RefInt refI = new RefInt(i);
                currentCommand = processOperatorRun(firstNode, segmentsList, stretchPoints, prevCommand, currentCommand, refCmdInfo, refI);
                cmdInfo = (PathCommand)refCmdInfo.get();
                i = refI.get();
                firstNode = false;
            }
            prevCommand = currentCommand;
        } while (true);
        setStretchPoints(stretchPoints);
        setPathSegments(segmentsList);
    }

    private void setPathSegments(ArrayList<PathCommand> segmentsList)
    {
        PathCommand segments[] = (PathCommand[])segmentsList.toArray(new PathCommand[0]);
        shapeProperties.setProperty(326, segments);
    }

    private void setStretchPoints(ArrayList<Point2> stretchPoints)
    {
        Point2 points[] = (Point2[])stretchPoints.toArray(new Point2[0]);
        shapeProperties.setProperty(325, points);
    }

    /**
     * Before any command letter, or after a letter with no points, tokens are skipped one at a
     * time; otherwise the command is appended once and all its points are read, leaving refI after
     * the last token used.
     */
    private int processOperatorRun(boolean isFirst, ArrayList<PathCommand> segmentsList, ArrayList<Point2> stretchPoints, int prevCommand, int currentCommand, Ref<PathCommand> cmdInfo, RefInt refI)
    {
        if (currentCommand == -1 || ((PathCommand)cmdInfo.get()).totalPoints() == 0)
        {
            refI.set(refI.get() + 1);
            return currentCommand;
        } else
        {
            RefInt refCurrent = new RefInt(currentCommand);
            appendCommand(isFirst, segmentsList, prevCommand, refCurrent, cmdInfo);
            currentCommand = refCurrent.get();
            addCoordinatePairs(stretchPoints, (PathCommand)cmdInfo.get(), refI);
            return currentCommand;
        }
    }

    /**
     * Each point takes the next two tokens as x and y. For path types 161 and 162 the third point
     * is read unscaled and both values are shifted left by 16 bits, so 5 becomes 327680.
     */
    private void addCoordinatePairs(ArrayList<Point2> stretchPoints, PathCommand cmdInfo, RefInt refI)
    {
        for (int j = 0; j < cmdInfo.totalPoints(); j++)
        {
            boolean isRadius = j == 2 && (cmdInfo.getPathType() == 162 || cmdInfo.getPathType() == 161);
            FlaggedValue2 px = resolveOperand((String)tokens.get(refI.set(refI.get() + 1) - 1), isRadius, true);
            FlaggedValue2 py = resolveOperand((String)tokens.get(refI.set(refI.get() + 1) - 1), isRadius, false);
            if (isRadius)
            {
                px = new FlaggedValue2(px.getValue() << 16);
                py = new FlaggedValue2(py.getValue() << 16);
            }
            CollectionUtil.add(stretchPoints, new Point2(px, py));
        }

    }

    /**
     * On a repeated run of command 167 or 168 the command toggles to the other code with the same
     * count, so successive runs alternate 167, 168, 167. Otherwise the same cmdInfo object is
     * appended again, so repeats share one object.
     */
    private static void appendCommand(boolean isFirst, ArrayList<PathCommand> segmentsList, int previousTokenType, RefInt tokenType, Ref<PathCommand> commandInfo)
    {
        if (!isFirst && tokenType.get() == previousTokenType && isSwapCommand(previousTokenType, tokenType.get()))
        {
            tokenType.set(tokenType.get() != 167 ? 167 : 168);
            commandInfo.set(new PathCommand(tokenType.get(), ((PathCommand)commandInfo.get()).getCount()));
        }
        CollectionUtil.add(segmentsList, commandInfo.get());
    }

    private static boolean isSwapCommand(int command1, int command2)
    {
        // True only when both codes are equal and are 167 or 168.
        if (command2 != 167 && command2 != 168)
            return false;
        return command2 == command1;
    }

    /**
     * Reads the command letter at index i; if it repeats the previous 167 or 168 command it
     * toggles as a repeated run does. A command with no points is appended here, since no run will
     * follow to append it.
     */
    private int readCommandChar(int i, ArrayList<PathCommand> segmentsList, int prevCommand, RefInt tokenType, Ref<PathCommand> cmdInfo)
    {
        tokenType.set(ValueParser.operatorCode(((Character)tokens.get(i)).charValue()));
        if (isSwapCommand(prevCommand, tokenType.get()))
            tokenType.set(tokenType.get() != 167 ? 167 : 168);
        cmdInfo.set(new PathCommand(tokenType.get(), commandArgCount(tokenType.get())));
        if (cmdInfo.get().totalPoints() == 0)
            CollectionUtil.add(segmentsList, cmdInfo.get());
        return tokenType.get();
    }

    /**
     * Number of points each command code takes: 0, 4 or 3 for the codes listed, and 1 for every
     * other code.
     */
    private static int commandArgCount(int command)
    {
        if (command == 3 || command == 4 || command == 2)
            return 0;
        if (command == 165 || command == 163 || command == 164)
            return 4;
        if (command == 162 || command == 161)
            return 3;
        return 1;
    }

    /**
     * Finds the first equation whose name matches and whose result parses, truncates that to int
     * and scales it; an unknown or unevaluated name gives 0. Example: a result of "12.7" is scaled
     * from 12.
     */
    private int resolveEquationValue(String id)
    {
        for (int n = 0; n < equations.size(); n++)
        {
            ImageRef imgRef;
            double val;
            if (MessageFormatter.namesMatch((imgRef = equations.get(n)).label, id) && !Double.isNaN(val = NumberParser.parseDecimal(imgRef.source)))
                return ConversionUtil.scaleInt((int)val, reader.getScale());
        }

        return 0;
    }

    // Converts an ODF equation formula into space separated postfix tokens.
    private static String[] convertToPostfix(String s)
    {
        // Output goes to sb while parenStack holds '(' and operator Characters plus String entries
        // for functions and "[-]" or "[+]". Example: "1+2*3" yields "1", "2", "3", "*", "+", and
        // "8-2-1" yields "8", "2", "-", "1", "-", which evaluates as (8-2)-1.
        ObjectStack<Object> parenStack = new ObjectStack<Object>();
        StringBuilder sb = new StringBuilder();
        // True while reading a "?name", so its letters and digits go to the output and keyword and
        // function detection is skipped.
        boolean isFormulaIndex = false;
        boolean isNumber = false;
        boolean isOperPrefix = true;
        s = normalizeSigns(s);
        for (int i = 0; i < s.length(); i++)
        {
            char ch = s.charAt(i);
            // The character length of a function or sign token starting here, or 0.
            int length = operatorArity(s.substring(i));
            if (isFormulaDelimiter(ch))
            {
                // A "[-]" waiting on the stack is emitted once the number after it ends, so "-5+2"
                // negates only the 5 and becomes "5 [-] 2 +".
                if (hasPendingNegation(parenStack, isNumber))
                    CollectionUtil.appendFormatted(sb, " {0}", new Object[] {
                        parenStack.pop()
                    });
                isNumber = false;
            }
            if (isFormulaNumberChar(ch, isFormulaIndex))
            {
                sb.append(ch);
                isNumber = true;
            }
            if (!isFormulaIndex)
                i = popOperatorSegment(s, i, sb, length, parenStack);
            isFormulaIndex = processFormulaChar(ch, i, parenStack, sb, isOperPrefix, isFormulaIndex);
            // A sign is in prefix position after '(', an operator, a function or sign token, or
            // spaces following any of these.
            isOperPrefix = ch == '(' || isOperatorChar(ch) || length != 0 || ch == ' ' && isOperPrefix;
        }

        drainOperators(sb, parenStack);
        return MessageFormatter.split(sb.toString(), ' ');
    }

    private static boolean isFormulaNumberChar(char ch, boolean isFormulaIndex)
    {
        // Outside a name, digits and '.' belong to a number; inside a "?name", letters and digits
        // do.
        if (!Character.isDigit(ch) && ch != '.' || isFormulaIndex)
            return Character.isLetterOrDigit(ch) && isFormulaIndex;
        else
            return true;
    }

    private static boolean isFormulaDelimiter(char ch)
    {
        // Characters that end a number, for the pending-negation check.
        if (ch == ' ' || ch == '?' || ch == ',' || ch == ')')
            return true;
        return Character.isLetter(ch) || isOperatorChar(ch);
    }

    private static boolean hasPendingNegation(ObjectStack<Object> parenStack, boolean isNumber)
    {
        if (parenStack.size() > 0 && (parenStack.peek() instanceof String) && "[-]".equals((String)parenStack.peek()))
            return isNumber;
        else
            return false;
    }

    private static int popOperatorSegment(String s, int position, StringBuilder sb, int length, ObjectStack<Object> parenStack)
    {
        // classifyKeyword and operatorArity both return a length, so the keyword text and the
        // function name are taken as substrings from position.
        int opLength;
        if ((opLength = classifyKeyword(s.substring(position))) != 0)
            CollectionUtil.appendText(sb, s.substring(position, position + opLength));
        if (length != 0)
        {
            parenStack.push(s.substring(position, position + length));
            position += length - 1;
        }
        return position;
    }

    private static boolean processFormulaChar(char ch, int position, ObjectStack<Object> parenStack, StringBuilder sb, boolean isOperPrefix, boolean isFormulaIndex)
    {
        // '(' is pushed; ')' and ',' flush operators back to the bracket, and ')' also emits a
        // function just closed; '$' and '?' are copied, '?' starting a name; a space ends a name.
        // Returns the new isFormulaIndex, which '(' and other characters leave unchanged.
        switch (ch)
        {
        case 40: // '('
            parenStack.push(Character.valueOf(ch));
            break;

        case 41: // ')'
        case 44: // ','
            flushUntilParen(parenStack, sb, ch);
            if (isClosingCall(ch, parenStack))
                CollectionUtil.appendFormatted(sb, " {0}", new Object[] {
                    parenStack.pop()
                });
            return false;

        case 36: // '$'
            sb.append(ch);
            return false;

        case 63: // '?'
            sb.append(ch);
            return true;

        case 32: // ' '
            return false;

        default:
            if (isOperatorChar(ch))
            {
                pushOperator(ch, sb, parenStack, position == 0, isOperPrefix);
                return false;
            }
            break;
        }
        return isFormulaIndex;
    }

    private static boolean isClosingCall(char ch, ObjectStack<Object> parenStack)
    {
        // After ')' has removed its '(', a function name on top of the stack is the call being
        // closed, so "sin(0)" yields "0", "sin".
        return ch == ')' && parenStack.size() > 0 && operatorArity(parenStack.peek().toString()) > 0;
    }

    /**
     * Marks each '+' or '-' in prefix position, meaning at the start, after '(', after an
     * operator, or after spaces following those, as "[+] " or "[-] ". Example: "-?a*2" becomes
     * "[-] ?a*2", while "3-1" is left as it is.
     */
    private static String normalizeSigns(String s)
    {
        StringBuilder sb = new StringBuilder();
        boolean isOperPrefix = true;
        for (int i = 0; i < s.length(); i++)
        {
            char ch;
            if ((ch = s.charAt(i)) == '+' || ch == '-')
            {
                if (isOperPrefix)
                {
                    CollectionUtil.appendText(sb, MessageFormatter.format("[{0}] ", new Object[] {
                        Character.valueOf(ch)
                    }));
                    isOperPrefix = false;
                } else
                {
                    sb.append(ch);
                }
            } else
            {
                sb.append(ch);
            }
            isOperPrefix = isOperatorContext(ch, isOperPrefix);
        }

        return sb.toString();
    }

    private static boolean isOperatorContext(char ch, boolean isOperPrefix)
    {
        return ch == '(' || isOperatorChar(ch) || ch == ' ' && isOperPrefix;
    }

    private static void pushOperator(char ch, StringBuilder sb, ObjectStack<Object> parenStack, boolean isParam, boolean isOperPrefix)
    {
        // Pops operators of equal or higher precedence to the output before pushing ch, so equal
        // operators group from the left; it stops at '(' or at a function or sign entry. A '+' or
        // '-' at the start or in prefix position first gets a 0 written before it, making it 0
        // minus the operand.
        if (needsLeadingZero(ch, isParam, isOperPrefix))
            CollectionUtil.appendText(sb, "0");
        sb.append(' ');
        boolean ok = true;
        do
        {
            if (parenStack.size() == 0 || !(parenStack.peek() instanceof Character) || !ok)
                break;
            char prevCh;
            if (ok = isOperatorChar(prevCh = ((Character)parenStack.peek()).charValue()) && operatorPrecedence(ch) <= operatorPrecedence(prevCh))
                CollectionUtil.appendFormatted(sb, "{0} ", new Object[] {
                    parenStack.pop()
                });
        } while (true);
        parenStack.push(Character.valueOf(ch));
    }

    private static boolean needsLeadingZero(char ch, boolean isParam, boolean isOperPrefix)
    {
        if (ch == '+' || ch == '-')
        {
            if (isParam)
                return true;
            if (isOperPrefix)
                return true;
        }
        return false;
    }

    private static void drainOperators(StringBuilder sb, ObjectStack<Object> parenStack)
    {
        // Emits everything left on the stack: operators directly, and for other entries the
        // function names collectCallTokens finds.
        while (parenStack.size() != 0) 
        {
            Object val;
            if (!isOperatorToken(val = parenStack.peek()))
                val = collectCallTokens(parenStack);
            else
                parenStack.pop();
            CollectionUtil.appendFormatted(sb, " {0}", new Object[] {
                val
            });
        }
    }

    /**
     * Pops entries down to the next operator, discarding '(' and other non-function entries and
     * joining function names; throws when none is found, as for an unclosed "(1".
     */
    private static StringBuilder collectCallTokens(ObjectStack<Object> parenStack)
    {
        StringBuilder sb;
        for (sb = new StringBuilder(); parenStack.size() != 0 && !isOperatorToken(parenStack.peek()); )
            if ((parenStack.peek() instanceof String) && operatorArity(parenStack.peek().toString()) != 0)
                CollectionUtil.appendValue(sb, parenStack.pop());
            else
                parenStack.pop();

        if (operatorArity(sb.toString()) == 0)
            throw new IllegalStateException("ODT formula is wrong");
        return sb;
    }

    /**
     * Anything that is neither a function or sign token nor a single operator character, such as
     * "3", "pi" or "$1", is an operand.
     */
    private static boolean isOperand(String val)
    {
        return operatorArity(val) == 0 && !isSingleOperator(val);
    }

    private static boolean isOperatorChar(char ch)
    {
        return ch == '+' || ch == '-' || ch == '*' || ch == '/';
    }

    private static boolean isSingleOperator(String value)
    {
        return value.length() == 1 && isOperatorChar(value.charAt(0));
    }

    private static boolean isOperatorToken(Object value)
    {
        // Accepts a Character or a String; only a single '+', '-', '*' or '/' counts.
        if (value instanceof Character)
            return isOperatorChar(((Character)value).charValue());
        String valStr;
        return (valStr = (String)CollectionUtil.castTo(value, String.class)) != null && isSingleOperator(valStr);
    }

    private static void flushUntilParen(ObjectStack<Object> parenStack, StringBuilder sb, char closedPar)
    {
        // For ')' pops and emits operators up to the matching '(' and drops it; for ',' emits them
        // but leaves '(' for the next argument and adds a space. Nothing happens when the top
        // entry is a function or sign String, and it throws when no '(' is found.
        if (!(parenStack.peek() instanceof Character))
            return;
        boolean returnValue;
        for (char lastPar = ((Character)((returnValue = closedPar == ',') ? parenStack.peek() : parenStack.pop())).charValue(); lastPar != '('; lastPar = ((Character)(returnValue ? parenStack.peek() : parenStack.pop())).charValue())
        {
            if (returnValue)
                parenStack.pop();
            CollectionUtil.appendFormatted(sb, " {0}", new Object[] {
                Character.valueOf(lastPar)
            });
            if (parenStack.size() == 0)
                throw new IllegalStateException("ODT formula is wrong");
        }

        if (returnValue)
            sb.append(' ');
    }

    private static int operatorPrecedence(char op)
    {
        // '*' and '/' bind tighter (2) than '+' and '-' (1); anything else, '(' included, is 0.
        if (op == '+' || op == '-')
            return 1;
        return op != '*' && op != '/' ? 0 : 2;
    }

    private static int classifyKeyword(String s)
    {
        // Returns the length of a position keyword the text starts with, case-insensitively, or 0;
        // "right" and "width" both give 5.
        String sl;
        if ((sl = s.toLowerCase()).startsWith("pi"))
            return 2;
        if (sl.startsWith("top"))
            return 3;
        if (sl.startsWith("left"))
            return 4;
        if (sl.startsWith("right") || sl.startsWith("width"))
            return 5;
        if (sl.startsWith("bottom") || sl.startsWith("height"))
            return 6;
        if (sl.startsWith("hasfill"))
            return 7;
        if (sl.startsWith("xstretch") || sl.startsWith("ystretch") || sl.startsWith("logwidth"))
            return 8;
        return !sl.startsWith("hasstroke") && !sl.startsWith("logheight") ? 0 : 9;
    }

    private static int operatorArity(String value)
    {
        // Returns the character length of the function or sign token the text starts with, or 0: 3
        // for "[-]", "sin" or "min", 2 for "if", 5 for "atan2", 4 for "sqrt" or "atan". "atan2" is
        // tested before "atan" so it gets its full length.
        String sl;
        if ((sl = value.toLowerCase()).startsWith("[-]"))
            return 3;
        if (sl.startsWith("[+]"))
            return 3;
        if (sl.startsWith("if"))
            return 2;
        boolean hasComplexArity = sl.startsWith("min") || sl.startsWith("max");
        if (sl.startsWith("abs") || sl.startsWith("sin") || sl.startsWith("cos") || sl.startsWith("tan") || hasComplexArity)
            return 3;
        if (sl.startsWith("atan2"))
            return 5;
        return sl.startsWith("sqrt") || sl.startsWith("atan") ? 4 : 0;
    }

    private static boolean isPathCommand(Object commandChar)
    {
        // Only Character tokens of the listed upper-case letters count as path commands; String
        // tokens never do.
        return (commandChar instanceof Character) && "ABCFLMNQSTUVWXYZ".indexOf(((Character)commandChar).charValue()) != -1;
    }

    /**
     * The position of each name in this table is the case number used by every switch on
     * keywordIndex.indexOf, so inserting or reordering names changes which case runs.
     */
    private static final KeywordTable keywordIndex = new KeywordTable("viewBox", "points", "data", "engine", "[-]", "+", "-", "*", "/", "sin", "cos", "if", "abs", "sqrt", "min", "max", "atan2", "pi", "left", "top", "right", "bottom", 
            "handle-position", "handle-mirror-horizontal", "handle-mirror-vertical", "handle-switched", "handle-range-x-minimum", "handle-range-x-maximum", "handle-range-y-minimum", "handle-range-y-maximum", "handle-polar", "handle-radius-range-maximum", 
            "handle-radius-range-minimum", "hasfill", "hasstroke", "height", "logheight", "logwidth", "width", "xstretch", "ystretch", "concentric-gradient-fill-allowed", 
            "extrusion-allowed", "extrusion-color", "extrusion-number-of-line-segments", "text-path-allowed", "text-path-mode", "text-path-same-letter-heights", "text-path-scale", "text-rotate-angle", "type", "enhanced-path", 
            "modifiers", "text-path", "text-areas", "mirror-horizontal", "mirror-vertical", "path-stretchpoint-x", "path-stretchpoint-y", "shade-mode", "projection", "glue-point-type", 
            "glue-points", "glue-point-leaving-directions", "extrusion", "extrusion-brightness", "extrusion-shininess", "extrusion-specularity", "extrusion-diffusion", "extrusion-metal", "extrusion-rotation-angle", "extrusion-origin", 
            "extrusion-first-light-direction", "extrusion-second-light-direction", "extrusion-rotation-center", "extrusion-skew", "extrusion-depth", "extrusion-viewpoint", "extrusion-first-light-level", "extrusion-second-light-level", "extrusion-first-light-harsh", "extrusion-second-light-harsh", 
            "extrusion-light-face");
}
