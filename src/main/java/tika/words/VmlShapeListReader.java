/*
 * Turns VML markup into document shapes, reading through the ElementReader2 cursor held by a
 * DocumentPartResolver and storing most settings as integer-keyed shape attributes. readShapes
 * walks a container's children and hands each to readShape, which picks a shape kind from the
 * element name and calls readShapeElement. That method applies the element's attributes, resolves
 * references to shapetype definitions registered earlier, registers the shape by id, and then
 * sends each child element (fill, stroke, path, textbox, nested group members and so on) to a
 * dedicated reader. Every switch looks names up in the one attributeNames table, so each case
 * number is an index into that table. The resolver is shared state across all calls: it holds
 * shape types, shape ids, z-orders, the in-group flag and the relative-coordinate mode that
 * changes how lengths are converted.
 */
package tika.words;

import tika.words.internal.CharUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.KeywordTable;
import tika.words.internal.MatchCollection;
import tika.words.internal.MathUtil;
import tika.words.internal.MathUtil2;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.RegexPattern;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;

import java.util.ArrayList;

/// <summary>
/// Reads VML shapes and their attributes.
/// </summary>
final class VmlShapeListReader extends ShapeAttributes2 implements ShapeCollector2 {

    /**
     * Reads the current container element. Its dxaOrig and dyaOrig attributes give reference
     * sizes, and its child elements are read as shapes in document order. The reference sizes are
     * used afterwards to snap the first shape's width and height. The returned list can be empty
     * when no child produces a shape.
     */
    @Override
    public final ArrayList<ShapeBase> readShapes(DocumentPartResolver residHolder) throws Exception {
        // The resolver owns the cursor, so every helper called below moves this same reader and
        // leaves it where the next step expects it.
        ElementReader2 reader = residHolder.getReader();

        // Receives only non-null shapes. The contains check keeps out a shape that is equal, under
        // equals, to one already collected.
        ArrayList<ShapeBase> shapes = new ArrayList<ShapeBase>();

        // Both stay 0 when their attribute is absent, and 0 turns off the matching size correction
        // further down.
        int w = 0;
        int h = 0;

        // Attribute pass over the container element itself. Attribute names that are not dxaOrig
        // or dyaOrig are ignored without a warning.
        while (reader.moveToNextAttribute()) {
            switch (attributeNames.getIndex(reader.getLocalName())) {
                case 0: // dxaOrig
                    w = reader.readIntValue();
                    break;
                case 1: // dyaOrig
                    h = reader.readIntValue();
                    break;
            }
        }

        // Returns the cursor from the attribute list to the element, so that the child walk starts
        // from the element. The element's local name is kept because moveToNextChild uses it as
        // the boundary that ends the loop.
        reader.moveToElement();
        String name = reader.getLocalName();
        // readShape returns null for binData, shapetype, OLEObject, skipped and unknown elements,
        // so those children add nothing to the list.
        while (reader.moveToNextChild(name)) {
            ShapeBase sh;
            if ((sh = readShape(residHolder)) != null && !shapes.contains(sh))
                CollectionUtil.addItem(shapes, sh);
        }

        // Only the first shape collected is corrected. Any later shapes keep the sizes their own
        // markup gave them.
        if (shapes.size() > 0) {
            ShapeBase sh = shapes.get(0);

            double fixW;

            // Snaps the width to the nearest thousandth of w, with the width scaled by 20 into w's
            // unit. Example: w=10000 and width 250.15 gives 5003/10000*1000 = 500.3, which rounds
            // to 500, and 500*10000/1000/20 = 250.0. The change of 0.15 is over 0.1, so the width
            // becomes 250.0. Smaller differences are left alone.
            if (w > 0 &&
                    Math.abs((fixW = (double) MathUtil2.round(
                            sh.getWidth() * 20.0 / w * 1000.0)
                            * w / 1000.0 / 20.0) - sh.getWidth()) > 0.1) {
                // The raw setter stores the snapped value directly. fixW is only assigned inside
                // the condition, so it is read only when w is positive.
                sh.setWidthRaw(fixW);
            }

            double fixH;

            // Same snapping for the height against h. For example, h=10000 and height 100.2 gives
            // 2004/10000*1000 = 200.4, which rounds to 200, so the height becomes 100.0 because
            // the change of 0.2 exceeds 0.1.
            if (h > 0 &&
                    Math.abs((fixH = (double) MathUtil2.round(
                            sh.getHeight() * 20.0 / h * 1000.0)
                            * h / 1000.0 / 20.0) - sh.getHeight()) > 0.1) {
                sh.setHeightRaw(fixH);
            }
        }

        return shapes;
    }

    /// <summary>
    /// Reads a &lt;v:shapetype/&gt; element and returns its properties.
    /// </summary>
    static PropertySource readProperties(DocumentPartResolver residHolder) throws Exception {
        // The local name is read here, but the result is not used.
        residHolder.getReader().getLocalName();

        // A temporary Shape with no kind argument, used only to collect properties.
        Shape shape = new Shape(residHolder.getDocument());

        // Reads the whole shapetype element, including its children, into the temporary shape.
        readShapeElement(residHolder, shape);

        // Only the attribute set leaves this method. The temporary shape itself is never added to
        // the document.
        return shape.getShapeAttrs();
    }

    /// <summary>
    /// Reads the page background from a bgPict element.
    /// </summary>
    static void readPict(DocumentPartResolver residHolder) throws Exception {
        // Kind 1 is the same kind that readShape gives to a rect element.
        Shape shape = new Shape(residHolder.getDocument(), 1);
        // The background shape is assigned before any child is read, so the document has a
        // background shape even when bgPict has no children.
        residHolder.getDocument().assignBackgroundShape(shape);

        // The cursor is expected to stand on the bgPict element when this method is called.
        ElementReader2 reader = residHolder.getReader();
        // Walks the direct children of bgPict. The literal name is the boundary that ends the
        // walk.
        while (reader.moveToNextChild("bgPict")) {
            switch (attributeNames.getIndex(reader.getLocalName())) {
                // Binary data inside the background goes to the resolver; nothing is set on the
                // shape here.
                case 2: // binData
                    residHolder.readBinData();
                    break;
                case 3: // background
                    // The prefix decides the path. A w:background element is read as fill
                    // attributes only, while a v:background element is read as a full shape
                    // element into the same background shape.
                    if ("w".equals(reader.getPrefix())) {
                        applyBackgroundFill(residHolder, shape);
                    } else if ("v".equals(reader.getPrefix())) {
                        readShapeElement(residHolder, shape);
                    }
                    break;
                default:
                    // Children other than binData and background are skipped along with their
                    // subtrees.
                    reader.skip();
                    break;
            }
        }
    }

    /**
     * Reads the attributes of a w:background element. The background attribute loads an image into
     * key 4110, and bgcolor sets the fill color key 385, which is also used by fillcolor. Any
     * other attribute is ignored without a warning.
     */
    private static void applyBackgroundFill(DocumentPartResolver residHolder, ShapeBase shape) throws Exception {
        ElementReader2 reader = residHolder.getReader();
        while (reader.moveToNextAttribute()) {
            String value = reader.getValue();
            switch (attributeNames.getIndex(reader.getLocalName())) {
                case 3: // background
                    shape.setShapeAttr(4110,
                            residHolder.loadImage(value));
                    break;
                case 4: // bgcolor
                    // The comparison is exact and case-sensitive. Only the literal "white" leaves
                    // 385 unset, so "White" or "#ffffff" is still parsed and stored.
                    if (!"white".equals(value))
                        shape.setShapeAttr(385,
                                ColorParser2.parseColor(value));
                    break;
            }
        }
    }

    /// <summary>
    /// Reads a single VML element and returns the shape it defines, or null.
    /// </summary>
    static ShapeBase readShape(DocumentPartResolver residHolder) throws Exception {
        // Stays null for every case that does not produce a shape. The caller relies on that null
        // to keep such elements out of its list.
        ShapeBase shape = null;
        ElementReader2 reader = residHolder.getReader();
        // Each branch reads or skips the whole current element, so the caller can move on to the
        // next sibling afterwards.
        switch (attributeNames.getIndex(reader.getLocalName())) {
            case 2: // binData
                residHolder.readBinData();
                break;
            case 5: // shapetype
            {
                // The id is read before readProperties moves the cursor into the attributes. It is
                // null when the attribute is missing, and it is the key later shapes use through
                // their type attribute.
                String id = reader.getAttribute("id", null);
                PropertySource props = readProperties(residHolder);
                // A shapetype's own type reference is checked against the registry before it is
                // stored, so that type lookups later see the cleaned property set.
                removeStaleGroupBounds(props);
                residHolder.registerShapeType(id, props);
                break;
            }
            case 6: // group
                // Group members are not read here. They arrive as unknown children in the default
                // branch of readShapeElement, which recurses back into this method.
                shape = new GroupShape(residHolder.getDocument());
                readShapeElement(residHolder, shape);
                break;
            case 7: // shape
            // Shape, polyline and image all start as a Shape with no kind argument. Their geometry
            // then comes from attributes such as path, points or type.
            case 8: // polyline
            case 9: // image
                shape = new Shape(residHolder.getDocument());
                readShapeElement(residHolder, shape);
                break;
            case 10: // rect
                // The kinds given to rect (1), roundrect (2), line (20) and oval (3) can be
                // replaced later when readShapeElement finds a type reference.
                shape = new Shape(residHolder.getDocument(), 1);
                readShapeElement(residHolder, shape);
                break;
            case 11: // roundrect
                shape = new Shape(residHolder.getDocument(), 2);
                readShapeElement(residHolder, shape);
                break;
            case 12: // line
                // Kind 20 is the only kind for which readShapeElement keeps the from and to
                // attributes and applyCoordinates runs.
                shape = new Shape(residHolder.getDocument(), 20);
                readShapeElement(residHolder, shape);
                break;
            case 13: // oval
                shape = new Shape(residHolder.getDocument(), 3);
                readShapeElement(residHolder, shape);
                break;
            case 14: // scriptAnchor
                // Builds a shape with fixed defaults from the scriptAnchor's child elements.
                shape = readScriptAnchor(residHolder);
                break;
            case 15: // arc
            case 16: // curve
                // Not supported.
                reader.skip();
                break;
            case 17: // ocx
                // ocx and control elements are handed to OleObjectReader, and the shape it returns
                // is passed back to the caller.
                shape = OleObjectReader.readImageElement(residHolder);
                break;
            case 18: // control
                shape = OleObjectReader.readObjectElement(residHolder);
                break;
            case 19: // OLEObject
                // The OLEObject link is read for its side effects and no shape is returned for it.
                OleObjectReader.readLinkElement(residHolder);
                break;
            default:
                // Unknown elements are consumed whole and produce no warning here.
                reader.skip();
                break;
        }

        return shape;
    }

    /**
     * Applied to a shapetype's properties before registration. It follows key 4155 to the
     * registry's properties and compares the lengths of the two vertex arrays under key 325.
     */
    private static void removeStaleGroupBounds(PropertySource props) {
        // Drops the shape type reference when its vertex count differs from the shape's own.
        Object typeRef = props.get(4155);
        PropertySource shapeType = null;
        if (typeRef != null)
            shapeType = ShapeTypeRegistry.getProperties((Integer) typeRef);
        if (shapeType == null)
            return;

        Point2[] gf = (Point2[]) shapeType.getAttr(325);
        Point2[] tgf = (Point2[]) props.getAttr(325);

        // If either vertex array is absent, or both have the same length, the reference is kept.
        if (gf != null && tgf != null && gf.length != tgf.length)
            props.remove(4155);
    }

    /**
     * Builds a shape for a scriptAnchor element. It fixes the layout order and a set of default
     * attributes, then reads the script's language, arguments and text from child elements. The
     * shape is returned even when no child element is present.
     */
    private static Shape readScriptAnchor(DocumentPartResolver residHolder) {
        Shape shape = new Shape(residHolder.getDocument());

        // Layout order 75 is set before any child is read and does not depend on the content.
        shape.setLayoutOrder(75);

        // These defaults are set before the children are read. Key 4097 (wrap type, also written
        // by applyStyle and readWrapAttrs) is set to 0, and key 4096 (the value a style flip ORs
        // into) is set to 0.
        shape.setShapeAttr(959, false);
        shape.setShapeAttr(508, false);
        shape.setShapeAttr(4097, 0);
        shape.setShapeAttr(127, true);
        shape.setShapeAttr(4096, 0);
        // The string written to key 4103 is the same key that readImageData fills from an image
        // title.
        shape.setShapeAttr(4103, "Normal");
        shape.setShapeAttr(958, true);
        shape.setShapeAttr(951, false);
        shape.setShapeAttr(952, true);

        ElementReader2 reader = residHolder.getReader();

        // Walks the direct children of scriptAnchor. The text is read before the name switch, so
        // it is also read for children that are then skipped.
        while (reader.moveToNextChild("scriptAnchor")) {
            String value = reader.readText();

            switch (attributeNames.getIndex(reader.getLocalName())) {
                case 20: // language
                    // The language text is always stored as written. The numeric id is added only
                    // when EnumMappings recognizes the name.
                    shape.setShapeAttr(922,
                            value);

                    int id;
                    // A result of -1 means the language name is not recognized, and key 920 is
                    // then left unset.
                    if ((id = EnumMappings.parseScriptLanguage(value)) != -1)
                        shape.setShapeAttr(920, id);
                    break;
                case 21: // args
                    shape.setShapeAttr(919,
                            value);
                    break;
                case 22: // scriptText
                    shape.setShapeAttr(910,
                            value);
                    break;
                default:
                    reader.skip();
                    break;
            }
        }

        return shape;
    }

    /**
     * Reads one shape element into shape. The first pass goes over the attributes. Values that
     * depend on each other (id, spid, spt, type and the raw from/to points) are only collected
     * during that pass and applied after it, because attributes can come in any order. Then come
     * line coordinates, the type reference, the id and registration. Last, the child elements are
     * read until the element ends, and an empty freeform is normalized.
     */
    static void readShapeElement(
            DocumentPartResolver residHolder,
            ShapeBase shape) throws Exception {
        // These four strings stay null unless their attribute appears, and the steps after the
        // loop test them with hasText.
        String id = null;
        String spid = null;
        String spt = null;
        String type = null;
        // The raw endpoints are kept only for kind-20 shapes. applyCoordinates needs the final
        // left, top, width and height from the style, and the style may come after from or to.
        VmlLength[] rawFrom = null;
        VmlLength[] rawVertices = null;

        ElementReader2 reader;
        // The element name is captured before the attribute walk, because the child loop needs it
        // as its boundary once the cursor has moved into the attributes.
        String elemName = (reader = residHolder.getReader()).getLocalName();

        while (reader.moveToNextAttribute()) {
            String value = reader.getValue();
            switch (attributeNames.getIndex(reader.getLocalName())) {
                case 23: // id
                    // The id is deferred. It becomes the shape id, or the shape name when spid is
                    // also present, and it is the registration key.
                    id = value;
                    break;
                case 24: // spid
                    spid = value;
                    break;
                case 25: // spt
                    spt = value;
                    break;
                case 26: // type
                    type = value;
                    break;
                case 27: // editas
                    shape.setShapeAttr(1280, EnumMappings.parseEditAs(value));
                    break;
                case 28: // alt
                    shape.setShapeAttr(897, value);
                    break;
                case 29: // style
                    // The style attribute carries position, size, rotation, flip, z-order,
                    // wrapping and placement.
                    applyStyle(shape, value, residHolder, reader);
                    break;
                case 30: // ole
                    // Ignored.
                    break;
                case 31: // bordertopcolor
                    // Each border color attribute stores a new Border holding only that color. A
                    // later bordertop, borderleft, borderbottom or borderright child then fills in
                    // that same Border object.
                    shape.setShapeAttr(4106,
                            parseBorderColor(value));
                    break;
                case 32: // borderleftcolor
                    shape.setShapeAttr(4107,
                            parseBorderColor(value));
                    break;
                case 33: // borderbottomcolor
                    shape.setShapeAttr(4108,
                            parseBorderColor(value));
                    break;
                case 34: // borderrightcolor
                    shape.setShapeAttr(4109,
                            parseBorderColor(value));
                    break;
                case 35: // allowincell
                    setBooleanAttr(
                            shape,
                            944, value);
                    break;
                case 36: // allowoverlap
                    setBooleanAttr(
                            shape,
                            950, value);
                    break;
                case 37: // coordorigin
                    // Example: "10,20" stores the pair (10,20), and "10" stores (10,0). A blank
                    // value leaves the origin as it was.
                    if (StringUtil.hasText(value)) {
                        int[] parts = WordArtFormat.parseIntegers(value);
                        shape.setCoordOrigin(CollectionUtil.packPair
                                (parts.length > 0 ? parts[0] : 0,
                                        parts.length > 1 ? parts[1] : 0));
                    }
                    break;
                case 38: // coordsize
                {
                    long size;
                    if (StringUtil.hasText(value)) {
                        int[] parts = WordArtFormat.parseIntegers(value);
                        // Missing parts default to 0, so "500" becomes a size of 500 by 0.
                        size = CharUtils.packSize(
                                parts.length > 0 ? parts[0] : 0,
                                parts.length > 1 ? parts[1] : 0);
                    } else {
                        size = CharUtils.packSize(1000, 1000);
                    }
                    shape.setCoordSize(size);
                    break;
                }
                case 39: // adj
                    // Adjust values are stored under consecutive keys starting at 327.
                    applyValueList(shape, value);
                    break;
                case 40: // path
                    // The path attribute and the v attribute of a path child share one parser, so
                    // whichever is read last replaces the vertices and segments.
                    applyPathData(shape, value);
                    break;
                case 41: // points
                    // A points list builds both vertex and command arrays, which replaces anything
                    // the path attribute produced earlier.
                    applyVertices(shape, value);
                    break;
                case 42: // preferrelative
                    setBooleanAttr(shape, 827, value);
                    break;
                case 43: // fill
                case 44: // filled
                    // The fill and filled attribute names both write key 443.
                    setBooleanAttr(shape, 443, value);
                    break;
                case 45: // fillcolor
                    shape.setShapeAttr(385,
                            ColorParser2.parseColor(value));
                    break;
                case 46: // dgmlayout
                    shape.setShapeAttr(777,
                            reader.readIntValue());
                    break;
                case 47: // dgmnodekind
                    shape.setShapeAttr(778,
                            reader.readIntValue());
                    break;
                case 48: // connectortype
                    shape.setShapeAttr(771,
                            EnumMappings.parseConnectorType(value));
                    break;
                case 49: // stroked
                    setBooleanAttr(shape, 508, value);
                    break;

                case 50: // strokecolor
                    // Stroke color key 448 is also written by the color attribute of a stroke
                    // child, so a child read later wins.
                    shape.setShapeAttr(448,
                            ColorParser2.parseColor(value));
                    break;
                case 51: // strokeweight
                    // A unitless stroke weight is handled differently from one with a unit.
                    applyStrokeWeight(shape, value);
                    break;
                case 52: // insetpen
                    setBooleanAttr(shape, 505, value);
                    break;
                case 53: // href
                    shape.setShapeAttr(898, value);
                    break;
                case 54: // target
                    shape.setShapeAttr(4120, value);
                    break;
                case 55: // title
                    shape.setShapeAttr(909, value);
                    break;
                case 56: // bullet
                    setBooleanAttr(shape, 945, value);
                    break;
                case 57: // button
                    setBooleanAttr(shape, 956, value);
                    break;
                case 58: // oleicon
                    setBooleanAttr(shape, 826, value);
                    break;
                case 59: // bwmode
                    shape.setShapeAttr(772,
                            EnumMappings.parseBlackWhiteMode(value));
                    break;
                case 60: // bwpure
                    shape.setShapeAttr(773,
                            EnumMappings.parseBlackWhiteMode(value));
                    break;
                case 61: // bwnormal
                    shape.setShapeAttr(774,
                            EnumMappings.parseBlackWhiteMode(value));
                    break;
                case 62: // hr
                    setBooleanAttr(shape, 948, value);
                    break;
                case 63: // hrstd
                    setBooleanAttr(shape, 946, value);
                    break;
                case 64: // hrnoshade
                    setBooleanAttr(shape, 947, value);
                    break;
                case 65: // hrpct
                    // hrpct goes through the inherited setEscapedAttr instead of being parsed
                    // here.
                    setEscapedAttr(shape, 915, value);
                    break;
                case 66: // hralign
                    shape.setShapeAttr(916,
                            EnumMappings.parseHorizontalRuleAlign(value));
                    break;
                case 67: // from
                    // The from point is kept only for line shapes (kind 20). On any other shape
                    // the attribute is dropped.
                    if (shape.getShapeType() == 20)
                        rawFrom = parseLengths(value);
                    break;
                case 68: // to
                    // Despite its name, rawVertices holds the to point, which applyCoordinates
                    // uses as the line's end.
                    if (shape.getShapeType() == 20)
                        rawVertices = parseLengths(value);
                    break;
                case 69: // arcsize
                    // arcsize is turned into the first adjust value (key 327) relative to the
                    // coordinate width, so it depends on coordsize having been read earlier in the
                    // attribute order.
                    applyRelativeSize(shape, value);
                    break;
                case 70: // wrapcoords
                {
                    Point2[] wrapDistances;
                    // parsePoints returns null when fewer than two numbers are found, and in that
                    // case key 899 is not touched.
                    if ((wrapDistances = parsePoints(reader.getValue())) != null)
                        shape.setShapeAttr(899, wrapDistances);
                }
                break;
                case 71: // equationxml
                    shape.setShapeAttr(780,
                            TextEncoding.getDefault().getBytes(value));
                    break;
                case 72: // gfxdata
                    applyGfxData(shape, value, reader);
                    break;
                default:
                    // An unrecognized attribute produces a warning, and reading continues with the
                    // next attribute.
                    reader.warn(
                            65536,
                            4,
                            MessageFormatter.format(
                                    "Import of element '{0}' is not supported upon VML import by Aspose.Words.",
                                    reader.getLocalName()));
            }
        }

        // Runs only after every attribute has been read, so left, top, width and height from the
        // style are already set. It has no effect unless the shape is of kind 20.
        applyCoordinates(rawFrom, rawVertices, shape, residHolder.isRelativeCoordinates());

        // spt takes precedence. When it has text, the type attribute is not looked at at all.
        if (StringUtil.hasText(spt)) {
            applyPictureRef(shape, spt);
        } else if (StringUtil.hasText(type)) {
            PropertySource shapeType;
            // A shape type that has its own type reference passes on only that reference. Its
            // other properties are not merged in.
            if ((shapeType = residHolder.findShapeType(type)) != null
                    && shapeType.contains(4155)) {
                shape.setShapeAttr(4155, shapeType.get(4155));
            } else {
                // Merge the shape type's properties under the shape's own.
                if (shapeType != null) {
                    // The type's properties are copied into the fresh set first and the shape's
                    // own properties second.
                    PropertySource existing = new PropertySource();
                    shapeType.copyTo(existing);
                    shape.getShapeAttrs().copyTo(existing);
                    shape.setShapeAttrs(existing);
                }

                // The type string is then tried as a numeric type reference as well, whether or
                // not a registered shape type was found.
                applyPictureRef(shape, type);
            }
        }

        // The shape id comes from spid, or from id when spid is missing.
        if (StringUtil.hasText(spid)) {
            // spid is parsed through setIntAttr, so a value with no number yields no id. The id
            // then becomes the shape's name instead of its id.
            setIntAttr(shape, 4124, spid);
            if (StringUtil.hasText(id))
                shape.setName(id);
        } else if (StringUtil.hasText(id))
            setIntAttr(shape, 4124, id);

        // Register the shape so it can be referenced later by its id.
        if (StringUtil.hasText(id))
            residHolder.registerShape(id, shape);

        // Starts true so the first loop test moves to the first child.
        boolean moveToNextElement = true;

        // When the textbox reader has already moved the cursor, the flag is false and the
        // condition is true without moving again, so the element the cursor now stands on is
        // dispatched next.
        while (moveToNextElement ? reader.moveToNextChild(elemName) : true) {
            // Reset on every pass, so only a textbox child can hold the cursor in place, and only
            // for one step.
            moveToNextElement = true;
            switch (attributeNames.getIndex(reader.getLocalName())) {
                case 2: // binData
                    residHolder.readBinData();
                    break;
                case 40: // path
                    readPathAttrs(shape, reader);
                    break;
                case 43: // fill
                    VmlShapeReader2.readFill(shape, residHolder);
                    break;
                case 73: // ink
                    readInk(shape, residHolder);
                    break;
                case 74: // stroke
                    readLineAttrs(shape, residHolder);
                    break;
                case 75: // imagedata
                case 76: // imageData
                    // Groups have no image data, so only non-group shapes, which are cast to
                    // Shape, read the imagedata element.
                    if (!shape.isGroup()) {
                        Shape s = (Shape) shape;
                        readImageData(s, residHolder);
                        // A shape with no kind that received an image gets type reference 100.
                        // applyPictureRef uses the same value for a "#image" reference.
                        if (s.hasImage() && shape.getShapeType() == 0)
                            shape.setShapeAttr(4155, 100);
                    }
                    break;
                case 77: // signatureline
                    readSignatureLine(shape, reader);
                    break;
                case 78: // shadow
                    VmlShapeReader.readShadow(shape, reader);
                    break;
                case 79: // extrusion
                    VmlExtrusionReader.readExtrusion(shape, reader);
                    break;
                case 80: // formulas
                    readFormulas(shape, reader);
                    break;
                case 81: // textpath
                    readFontProperties(shape, reader);
                    break;
                case 82: // handles
                    readHandles(shape, reader);
                    break;
                case 83: // lock
                    readLockAttrs(shape, reader);
                    break;
                case 84: // textbox
                    // readTextboxElement returns true when the cursor must not be advanced, and
                    // the negation turns that into the loop's flag.
                    moveToNextElement = !readTextboxElement(residHolder, shape);
                    break;
                case 85: // diagram
                    DiagramReader.readShape(shape, reader);
                    break;
                case 86: // callout
                    readCalloutAttrs(shape, reader);
                    break;
                case 87: // wrap
                    readWrapAttrs(shape, reader);
                    break;
                case 88: // anchorlock
                    // The anchorlock element sets its flag by being present; its attributes are
                    // not read.
                    shape.setShapeAttr(4099, true);
                    break;
                case 89: // bordertop
                    applyBorder(shape, 4106, reader);
                    break;
                case 90: // borderleft
                    applyBorder(shape, 4107, reader);
                    break;
                case 91: // borderbottom
                    applyBorder(shape, 4108, reader);
                    break;
                case 92: // borderright
                    applyBorder(shape, 4109, reader);
                    break;
                default:
                    // Other children of a group are read as nested shapes.
                    if (shape.getShapeType() == -1) {
                        // The in-group flag is on only while the nested element is read, so the
                        // resolver can tell group members from top-level shapes.
                        residHolder.setInGroup(true);
                        ShapeBase sh = readShape(residHolder);
                        if (sh != null)
                            shape.appendNode(sh);
                        residHolder.setInGroup(false);
                    } else {
                        // Unknown children of a shape that is not a group are skipped along with
                        // their subtrees.
                        reader.skip();
                    }
            }
        }

        // Runs after all children, once path or points data from either attributes or a path child
        // is in place.
        if (shape.isEmptyFreeform())
            shape.normalizeFreeform();
    }

    /**
     * Decodes the gfxdata text into key 781. When decoding throws NumberFormatException, a warning
     * is issued and the key stays unset.
     */
    private static void applyGfxData(ShapeBase obj, String gfxData, ElementReader2 reader) {
        try {
            obj.setShapeAttr(781, CollectionUtil.decodeData(gfxData));
        } catch (NumberFormatException ex) {
            // Corrupted GfxData is a non-critical problem.
            reader.warn(65536, 4, "GFX data is corrupted, ignored.");
        }
    }

    /**
     * A stroke weight with no unit is converted with toPoints, truncated to an int and stored
     * directly. A weight with a unit goes through the inherited setValueIfAvailable.
     */
    private static void applyStrokeWeight(ShapeBase shape, String rawWeight) {
        VmlLength weight = new VmlLength(rawWeight);
        if (weight.isUnitless()) {
            shape.setShapeAttr(459,
                    (int) weight.toPoints());
        } else {
            setValueIfAvailable(shape, 459, weight);
        }
    }

    /// <summary>
    /// Positions a line shape from its from/to points.
    /// </summary>
    private static void applyCoordinates(
            VmlLength[] rawFrom,
            VmlLength[] rawVertices,
            ShapeBase shape,
            boolean rel) {
        // We only support from and to if the shape is a line.
        if (shape.getShapeType() != 20)
            return;

        // Reuses the shape's own vertex array when it has at least two entries; otherwise a
        // two-slot array is made. Only the first two slots are rewritten.
        Point2[] freeformGeometry;
        if ((freeformGeometry = (Point2[]) shape.getDirectShapeAttr(325)) == null
                || freeformGeometry.length < 2) {
            freeformGeometry = new Point2[2];
        }

        // Each end falls back to the shape's edges when from or to is missing or not a valid
        // distance.
        Point2 pt1 = computeConnectionPoint(rawFrom, true, rel, shape);
        Point2 pt2 = computeConnectionPoint(rawVertices, false, rel, shape);

        // The top-left corner is the smaller coordinate on each axis, so the position does not
        // depend on which end comes first.
        int minY = pt1.getY().getValue() < pt2.getY().getValue()
                ? pt1.getY().getValue() : pt2.getY().getValue();
        int minX = pt1.getX().getValue() < pt2.getX().getValue()
                ? pt1.getX().getValue() : pt2.getX().getValue();

        // In relative mode the values are used as they are. Otherwise they are divided by 20.
        // Example: ends (200,400) and (2200,1400) give left 10, top 20, width 100 and height 50.
        shape.setLeft(rel ? minX : minX / 20.0);
        shape.setTop(rel ? minY : minY / 20.0);
        int width = pt2.getX().getValue() - pt1.getX().getValue();
        int height = pt2.getY().getValue() - pt1.getY().getValue();

        // The width and height are stored as absolute values, while their signs are kept to pick
        // the vertex order below.
        shape.setWidthRaw(Math.abs(rel ? width : width / 20.0));
        shape.setHeightRaw(Math.abs(rel ? height : height / 20.0));

        // Example: start (2200,400) and end (200,1400) give width -2000. The vertices become
        // (21600,0) and (0,21600), so a line drawn right to left runs from the top-right corner to
        // the bottom-left one.
        freeformGeometry[0] = new Point2(width < 0 ? 21600 : 0, height < 0 ? 21600 : 0);
        freeformGeometry[1] = new Point2(width >= 0 ? 21600 : 0, height >= 0 ? 21600 : 0);

        // With both deltas non-negative, the vertices would be (0,0) and (21600,21600), and the
        // array is not stored.
        if (width < 0 || height < 0)
            shape.setShapeAttr(325, freeformGeometry);
    }

    /**
     * Finds one end of a line from its raw from or to values, falling back to the shape's edges.
     * The start falls back to 0 on each axis, and the end to 1000 in relative mode or to 50 points
     * converted with pointsToTwips.
     */
    private static Point2 computeConnectionPoint(VmlLength[] rawVertices, boolean isStart, boolean rel, ShapeBase sh) {
        // An endpoint without from/to falls back to the shape's edges.
        int defaultPntDim = rel ? 1000 : CollectionUtil.pointsToTwips(50.0);
        defaultPntDim = isStart ? 0 : defaultPntDim;

        // An edge replaces the default only when the shape's own position keys are set; see
        // computeLeftEdge and computeTopEdge.
        int defaultPntX = computeLeftEdge(isStart, sh, defaultPntDim, rel);
        int defaultPntY = computeTopEdge(isStart, sh, defaultPntDim, rel);

        // Index 0 gives x and index 1 gives y from the same raw array.
        FlaggedValue2 x = computeCoordinate(rawVertices, defaultPntX, 0, rel);
        FlaggedValue2 y = computeCoordinate(rawVertices, defaultPntY, 1, rel);

        return new Point2(x, y);
    }

    /**
     * For the start, the left edge is used only when key 4129 is set. For the end, left plus width
     * is used only when keys 4129 and 4131 are both set; otherwise the default comes back.
     */
    private static int computeLeftEdge(boolean isStart, ShapeBase sh, int defaultPntDim, boolean rel) {
        PropertySource props = sh.getShapeAttrs();
        if (isStart) {
            if (props.isSet(4129))
                return toCoordinate(sh.getLeft(), rel);
            return defaultPntDim;
        }

        if (props.isSet(4129) && props.isSet(4131))
            return toCoordinate(sh.getLeft() + sh.getWidth(), rel);
        return defaultPntDim;
    }

    /**
     * The same rule vertically: the start needs key 4130, and the end needs keys 4130 and 4132 to
     * use top plus height.
     */
    private static int computeTopEdge(boolean isStart, ShapeBase sh, int defaultPntDim, boolean rel) {
        PropertySource props = sh.getShapeAttrs();
        if (isStart) {
            if (props.isSet(4130))
                return toCoordinate(sh.getTop(), rel);
            return defaultPntDim;
        }

        if (props.isSet(4130) && props.isSet(4132))
            return toCoordinate(sh.getTop() + sh.getHeight(), rel);
        return defaultPntDim;
    }

    /**
     * In relative mode the value is converted with MathUtil.toInt, otherwise with pointsToTwips.
     * This matches the division by 20 in applyCoordinates.
     */
    private static int toCoordinate(double value, boolean rel) {
        if (rel)
            return MathUtil.toInt(value);
        return CollectionUtil.pointsToTwips(value);
    }

    /**
     * Falls back to the default when the array is null, too short for index, or holds an invalid
     * distance at index. Example: a from value with one number has no y, so y falls back to its
     * default.
     */
    private static FlaggedValue2 computeCoordinate(VmlLength[] rawVertices, int defaultCoord, int index, boolean rel) {
        if (rawVertices == null || index > rawVertices.length - 1)
            return new FlaggedValue2(defaultCoord);

        VmlLength raw = rawVertices[index];
        if (!raw.isValidDistance())
            return new FlaggedValue2(defaultCoord);

        // Relative mode rounds the point value. Otherwise the length's own toMeasurement result is
        // returned as it is.
        if (rel)
            return new FlaggedValue2(
                    MathUtil
                            .round(raw.toPoints()));
        else
            return rawVertices[index].toMeasurement();
    }

    /// <summary>
    /// Reads all attributes of the &lt;o:signatureline&gt; element.
    /// </summary>
    private static void readSignatureLine(ShapeBase shape, ElementReader2 reader) {
        // Key 1980 is set to true before the attributes are read, so a missing showsigndate means
        // true. An explicit value overrides it.
        shape.setShapeAttr(1980, true);

        while (reader.moveToNextAttribute()) {
            switch (attributeNames.getIndex(reader.getLocalName())) {
                case 23: // id
                    shape.setShapeAttr(1921, reader.getValue());
                    break;
                case 93: // addlxml
                    shape.setShapeAttr(1927, reader.getValue());
                    break;
                case 94: // allowcomments
                    shape.setShapeAttr(1981, reader.readBoolValue());
                    break;
                case 95: // ext
                    // The ext attribute is consumed without effect.
                    break;
                case 96: // issignatureline
                    shape.setShapeAttr(1983, reader.readBoolValue());
                    break;
                case 97: // provid
                    shape.setShapeAttr(1922, reader.getValue());
                    break;
                case 98: // showsigndate
                    shape.setShapeAttr(1980, reader.readBoolValue());
                    break;
                case 99: // signinginstructions
                    shape.setShapeAttr(1926, reader.getValue());
                    break;
                case 100: // signinginstructionsset
                    shape.setShapeAttr(1982, reader.readBoolValue());
                    break;
                case 101: // sigprovurl
                    shape.setShapeAttr(1928, reader.getValue());
                    break;
                case 102: // suggestedsigner
                    shape.setShapeAttr(1923, reader.getValue());
                    break;
                case 103: // suggestedsigner2
                    shape.setShapeAttr(1924, reader.getValue());
                    break;
                case 104: // suggestedsigneremail
                    shape.setShapeAttr(1925, reader.getValue());
                    break;
                default:
                    // Unexpected signature attributes produce a warning with a different category
                    // code than the other readers use, and reading continues.
                    reader.warn(
                            16777216,
                            4, MessageFormatter.format(
                                    "Tag or attribute with name '{0}' is unexpected.", reader.getLocalName()));
            }
        }
    }

    /// <summary>
    /// Parses all integers of the string as point pairs; returns null when there are none.
    /// </summary>
    private static Point2[] parsePoints(String rawWrapPoints) {
        // Takes every run of digits with an optional minus sign. Any other characters act as
        // separators, so "1.5" gives the two numbers 1 and 5.
        RegexPattern coordRegex = new RegexPattern("-?\\d+");

        MatchCollection matches = coordRegex.matches(rawWrapPoints);
        String[] coords = new String[matches.getCount()];

        for (int i = 0; i < matches.getCount(); i++)
            coords[i] = matches.get(i).getValue();

        // Numbers are paired in order and an odd last number is dropped. Example: "0,0 100,-50 7"
        // gives (0,0) and (100,-50).
        Point2[] wrapDistances = new Point2[coords.length / 2];
        for (int i = 0; i < coords.length / 2; i++)
            wrapDistances[i] =
                    new Point2(
                            FontNameParser.parseCoordinate(coords[2 * i]),
                            FontNameParser.parseCoordinate(coords[2 * i + 1]));

        // A string with fewer than two numbers gives null rather than an empty array, and the
        // caller then leaves key 899 unset.
        return wrapDistances.length == 0 ? null : wrapDistances;
    }

    /**
     * Parses value with parseTrailingNumber and stores the result as an int under key. When the
     * parser returns Integer.MIN_VALUE, nothing is stored.
     */
    private static void setIntAttr(ShapeBase shape, int key, String value) throws Exception {
        int intValue;
        if ((intValue = StyleValues.parseTrailingNumber(value)) == Integer.MIN_VALUE)
            return;

        // A shape type reference must name a known shape type.
        if (key == 4155 && ShapeTypeRegistry.getDefinition(intValue) == null)
            return;

        shape.setShapeAttr(key, intValue);
    }

    /// <summary>
    /// Applies settings from the style attribute to the shape.
    /// </summary>
    private static void applyStyle(ShapeBase shape, String value, DocumentPartResolver residHolder, ElementReader2 reader) {
        // Parses the declarations and applies each one. Key 4097 is always written: 3 when
        // position:absolute appears, 0 otherwise. Because of that, readWrapAttrs later ignores a
        // wrap type that parses to 0 on any shape that had a style attribute.
        StyleEntry[] styles = parseCssDeclarations(value);

        boolean styleAbsenceOrInvalid = true;

        for (int i = 0; i < styles.length; i++) {
            String name = styles[i].getName();
            String rawValue = styles[i].getValue();

            // Only the exact lowercase pair position and absolute counts. "Absolute" leaves the
            // flag true.
            if ("position".equals(name) && "absolute".equals(rawValue)) {
                shape.setShapeAttr(4097, 3);
                styleAbsenceOrInvalid = false;
            }

            // Every declaration, including position, is also passed on; position is a no-op there.
            applyStyleProperty(shape, name, rawValue, residHolder, reader);
        }

        if (styleAbsenceOrInvalid)
            shape.setShapeAttr(4097, 0);
    }

    /**
     * Applies one CSS declaration from a shape's style. Lengths not in relative mode treat a
     * unitless number as pixels. An invalid top or left becomes 0, and an invalid width or height
     * becomes 50.25.
     */
    private static void applyStyleProperty(ShapeBase shape, String name, String value, DocumentPartResolver residHolder, ElementReader2 reader) {
        switch (attributeNames.getIndex(name)) {
            case 105: // text-align
                // text-align is accepted and ignored, so it produces no warning.
                break;
            case 106: // top
            case 107: // margin-top
                shape.setTop(parseLengthOrDefault(value, 0.0, !residHolder.isRelativeCoordinates()));
                break;
            case 108: // left
            case 109: // margin-left
                shape.setLeft(parseLengthOrDefault(value, 0.0, !residHolder.isRelativeCoordinates()));
                break;
            case 110: // width
                shape.setWidthRaw(parseLengthOrDefault(value, 50.25, !residHolder.isRelativeCoordinates()));
                break;
            case 111: // height
                shape.setHeightRaw(parseLengthOrDefault(value, 50.25, !residHolder.isRelativeCoordinates()));
                break;
            case 112: // rotation
                shape.setShapeAttr(4, parseAngle(value));
                break;
            case 113: // flip
            {
                int newFlipOrientation = EnumMappings.parseFlip(value);
                // The new flip value is ORed with any flip already stored directly, so repeated
                // flip declarations add up.
                if (shape.getDirectShapeAttr(4096) != null)
                    newFlipOrientation |=
                            ((Integer) shape.getDirectShapeAttr(4096)).intValue();

                shape.setShapeAttr(4096, newFlipOrientation);
            }
            break;
            case 114: // visibility
                setBoolFromMatch(shape, 958, "hidden", "visible", value);
                break;
            case 115: // z-index
            {
                // "auto" in any letter case becomes 0, and any other value is parsed as an int.
                int zorderVal = !StringUtil.equalsIgnoreCase(value, "auto")
                        ? NumberParser.parseInt(value) : 0;
                // A negative z-index also sets flag 954. The flag is not cleared for positive
                // values.
                if (zorderVal < 0)
                    shape.setShapeAttr(954, true);

                // WordXmlReader sources use the raw value. Other sources convert it with
                // computeZOrder and the shape's behind-text state, which depends on that state
                // having been set before.
                shape.setZOrder(residHolder instanceof WordXmlReader ? zorderVal : NodeUtils.computeZOrder(zorderVal, shape.getBehindText()));
                // Every z-index declaration registers the shape with the resolver, so the resolver
                // sees shapes in the order their z-index is read.
                residHolder.registerZOrder(shape);
            }
            break;
            case 116: // mso-wrap-edited
                setBooleanAttr(shape, 953, value);
                break;
            case 117: // mso-wrap-distance-left
                // The four wrap distances go through the inherited setValue into keys 900 to 903.
                setValue(shape, 900, value);
                break;
            case 118: // mso-wrap-distance-top
                setValue(shape, 901, value);
                break;
            case 119: // mso-wrap-distance-right
                setValue(shape, 902, value);
                break;
            case 120: // mso-wrap-distance-bottom
                setValue(shape, 903, value);
                break;
            case 121: // mso-position-horizontal
                shape.setShapeAttr(911, ValueParser.parseHorizontalPosition(value));
                break;
            case 122: // mso-position-horizontal-relative
                shape.setShapeAttr(912, ValueParser.parseHorizontalRelation(value));
                break;
            case 123: // mso-position-vertical
                shape.setShapeAttr(913, ValueParser.parseVerticalPosition(value));
                break;
            case 124: // mso-position-vertical-relative
                // Vertical relation parsing is given 2 as its extra argument, while the horizontal
                // relation uses a separate parser.
                shape.setShapeAttr(914, ValueParser.parseRelation(value, 2));
                break;
            case 125: // mso-wrap-style
                shape.setShapeAttr(133, EnumMappings.parseWrapStyle(value));
                break;
            case 126: // position, handled by the caller
                break;
            case 127: // v-text-anchor
                shape.setShapeAttr(135, EnumMappings.parseTextAnchor(value));
                break;
            case 128: // mso-left-percent
                // The four percent properties are parsed with NumberParser.parsePercent and stored
                // under keys 1984 to 1987.
                shape.setShapeAttr(1986, NumberParser.parsePercent(value));
                break;
            case 129: // mso-top-percent
                shape.setShapeAttr(1987, NumberParser.parsePercent(value));
                break;
            case 130: // mso-width-percent
                shape.setShapeAttr(1984, NumberParser.parsePercent(value));
                break;
            case 131: // mso-height-percent
                shape.setShapeAttr(1985, NumberParser.parsePercent(value));
                break;
            case 132: // mso-width-relative
                shape.setShapeAttr(1988, ValueParser.parseWidthRelation(value));
                break;
            case 133: // mso-height-relative
                shape.setShapeAttr(1989, ValueParser.parseHeightRelation(value));
                break;
            default:
                // A CSS property not in the table produces a warning, and the rest of the style is
                // still applied.
                reader.warn(
                        65536,
                        4, MessageFormatter.format(
                                "Import of element '{0}' is not supported upon VML import by Aspose.Words.",
                                reader.getLocalName()));
        }
    }

    /// <summary>
    /// Reads the attributes of the &lt;o:ink&gt; element.
    /// </summary>
    private static void readInk(ShapeBase shape, DocumentPartResolver residHolder) {
        // Reads an ink element's attributes. The i attribute is decoded into key 1792. annotation
        // is true only for the exact string "t"; any other value, including "true", stores false.
        ElementReader2 reader = residHolder.getReader();
        while (reader.moveToNextAttribute()) {
            String value = reader.getValue();
            switch (attributeNames.getIndex(reader.getLocalName())) {
                case 134: // i
                    shape.setShapeAttr(1792, CollectionUtil.decodeData(value));
                    break;
                case 135: // annotation
                    shape.setShapeAttr(1855, "t".equals(value));
                    break;
            }
        }
    }

    /// <summary>
    /// Reads the attributes of the &lt;v:stroke&gt; element.
    /// </summary>
    private static void readLineAttrs(ShapeBase shape, DocumentPartResolver residHolder) throws Exception {
        // Reads a stroke element's attributes into line keys. id and src both load an image into
        // key 4111. Unknown attributes produce warnings.
        ElementReader2 reader = residHolder.getReader();
        while (reader.moveToNextAttribute()) {
            String value = reader.getValue();
            switch (attributeNames.getIndex(reader.getLocalName())) {
                case 23: // id
                case 136: // src
                    shape.setShapeAttr(4111, residHolder.loadImage(value));
                    break;
                case 55: // title
                    // The title is written only when the shape has no key 454 of its own, so an
                    // existing value is kept.
                    if (shape.getShapeAttrs().getOwnAttr(454) == null)
                        shape.setShapeAttr(454, value);
                    break;
                case 137: // joinstyle
                    shape.setShapeAttr(470, EnumMappings.parseJoinStyle(value));
                    break;
                case 138: // dashstyle
                    shape.setShapeAttr(462, EnumMappings.parseDashStyle(value));
                    break;
                case 139: // linestyle
                    shape.setShapeAttr(461, EnumMappings.parseLineStyle(value));
                    break;
                case 140: // endcap
                    shape.setShapeAttr(471, EnumMappings.parseEndCap(value));
                    break;
                case 141: // startarrow
                    shape.setShapeAttr(464, EnumMappings.parseArrowType(value));
                    break;
                case 142: // startarrowwidth
                    shape.setShapeAttr(466, EnumMappings.parseArrowWidth(value));
                    break;
                case 143: // startarrowlength
                    shape.setShapeAttr(467, EnumMappings.parseArrowLength(value));
                    break;
                case 144: // endarrow
                    shape.setShapeAttr(465, EnumMappings.parseArrowType(value));
                    break;
                case 145: // endarrowwidth
                    shape.setShapeAttr(468, EnumMappings.parseArrowWidth(value));
                    break;
                case 146: // endarrowlength
                    shape.setShapeAttr(469, EnumMappings.parseArrowLength(value));
                    break;
                case 147: // opacity
                    // Opacity is kept as a string through setStringAttr rather than parsed.
                    setStringAttr(shape, 449, value);
                    break;
                case 148: // color
                    shape.setShapeAttr(448, ColorParser2.parseColor(value));
                    break;
                case 149: // color2
                    shape.setShapeAttr(450, ColorParser2.parseColor(value));
                    break;
                case 150: // filltype
                    shape.setShapeAttr(452, EnumMappings.parseFillType(value));
                    break;
                case 151: // on
                    // The on attribute writes key 508, the same key as the stroked attribute on
                    // the shape, so this later child value replaces it.
                    shape.setShapeAttr(508, reader.readBoolValue());
                    break;
                default:
                    reader.warn(
                            65536,
                            4, MessageFormatter.format(
                                    "Import of element '{0}' is not supported upon VML import by Aspose.Words.",
                                    reader.getLocalName()));
            }
        }
    }

    /// <summary>
    /// Reads the &lt;v:imagedata&gt; element and initializes the shape with the image.
    /// </summary>
    private static void readImageData(Shape shape, DocumentPartResolver residHolder) throws Exception {
        // Reads an imagedata element into the shape's image, link, crop and color-adjustment keys.
        // The id and src attributes are looked up before the walk, so the pict fallback does not
        // depend on attribute order.
        ElementReader2 reader;
        boolean hasRid = (reader = residHolder.getReader()).getAttribute("id", null) != null;
        boolean hasSrc = reader.getAttribute("src", null) != null;

        while (reader.moveToNextAttribute()) {
            String value = reader.getValue();

            switch (attributeNames.getIndex(reader.getLocalName())) {
                case 23: // id
                    // With the 'r' prefix the value is a relationship id.
                    if ("r".equals(reader.getPrefix()))
                        setImageSource(residHolder, value, shape);
                    break;
                case 53: // href
                    shape.setShapeAttr(4104, residHolder.resolveImageSource(value));
                    break;
                case 55: // title
                    shape.setShapeAttr(4103, value);
                    break;
                case 136: // src
                    setImageSource(residHolder, value, shape);
                    break;
                case 152: // pict
                    // pict is used only when the element has neither id nor src.
                    if (!hasRid && !hasSrc)
                        setImageSource(residHolder, value, shape);
                    break;
                case 153: // croptop
                    // The crop, gain, blacklevel and gamma values are kept as strings through
                    // setStringAttr.
                    setStringAttr(shape, 256, value);
                    break;
                case 154: // cropbottom
                    setStringAttr(shape, 257, value);
                    break;
                case 155: // cropleft
                    setStringAttr(shape, 258, value);
                    break;
                case 156: // cropright
                    setStringAttr(shape, 259, value);
                    break;
                case 157: // chromakey
                    shape.setShapeAttr(263, ColorParser2.parseColor(value));
                    break;
                case 158: // gain
                    setStringAttr(shape, 264, value);
                    break;
                case 159: // blacklevel
                    setStringAttr(shape, 265, value);
                    break;
                case 160: // gamma
                    setStringAttr(shape, 266, value);
                    break;
                case 161: // grayscale
                    setBooleanAttr(shape, 317, value);
                    break;
                case 162: // bilevel
                    setBooleanAttr(shape, 318, value);
                    break;
                case 163: // embosscolor
                    shape.setShapeAttr(268, ColorParser2.parseColor(value));
                    break;
                case 164: // recolortarget
                {
                    ColorValue colorAttrValue;
                    // Packs the parsed color as an RGB integer. Red 0x12, green 0x34 and blue 0x56
                    // give 0x123456.
                    shape.setShapeAttr(282,
                            ((colorAttrValue = ColorParser2.parseColor(value)).getRed() << 16) +
                                    ((colorAttrValue).getGreen() << 8) +
                                    ((colorAttrValue).getBlue()));
                }
                break;
                default:
                    reader.warn(
                            65536,
                            4, MessageFormatter.format(
                                    "Import of element '{0}' is not supported upon VML import by Aspose.Words.",
                                    reader.getLocalName()));
            }
        }
    }

    /**
     * A value the resolver reports as a linked image is stored as a resolved source under key
     * 4104, the same key used by href. Any other value is loaded and assigned to the shape's image
     * data.
     */
    private static void setImageSource(DocumentPartResolver residHolder, String value, Shape shape) throws Exception {
        if (residHolder.isLinkedImage(value))
            shape.setShapeAttr(4104, residHolder.resolveImageSource(value));
        else {
            shape.getImageData().assignImage(residHolder.loadImage(value));
        }
    }

    /// <summary>
    /// Reads the formulas of the shape from an &lt;v:formulas&gt; element.
    /// </summary>
    private static void readFormulas(ShapeBase shape, ElementReader2 reader) {
        // Collects formulas from f children. An f without a non-empty eqn attribute is dropped.
        // Key 342 is always written, even as an empty array when no formula was found.
        ArrayList<ShapeFormula> formulas = new ArrayList<ShapeFormula>();
        while (reader.moveToNextChild("formulas")) {
            switch (attributeNames.getIndex(reader.getLocalName())) {
                case 165: // f
                    String eqn;
                    if (StringUtil.hasText(eqn = reader.getAttribute("eqn", "")))
                        CollectionUtil.addItem(formulas, parseFormula(eqn));
                    break;
                default:
                    reader.skip();
                    break;
            }
        }

        shape.setShapeAttr(342, formulas.toArray(new ShapeFormula[]{}));
    }

    private static ShapeFormula parseFormula(String eqn) {
        String[] parts = MessageFormatter.split(eqn, ' ');

        ShapeFormula shapeFmla =
                new ShapeFormula();
        shapeFmla.operation = EnumMappings.parseFormulaType(parts[0]);

        if (parts.length > 1) {
            String token;
            if (!NumberParser.isNumber(token = parts[1])) {
                shapeFmla.flags |= 0x20;
                shapeFmla.operand1 = parseOperand(token);
            } else {
                shapeFmla.operand1 = NumberParser.parseNumber(token);
            }
        }

        if (parts.length > 2) {
            String token;

            if (!NumberParser.isNumber(token = parts[2])) {
                shapeFmla.flags |= 0x40;
                shapeFmla.operand2 = parseOperand(token);
            } else {
                shapeFmla.operand2 = NumberParser.parseNumber(token);
            }
        }

        if (parts.length > 3) {
            String token;
            if (!NumberParser.isNumber(token = parts[3])) {
                shapeFmla.flags |= 0x80;
                shapeFmla.operand3 = parseOperand(token);
            } else {
                shapeFmla.operand3 = NumberParser.parseNumber(token);
            }
        }

        return shapeFmla;
    }

    private static int parseOperand(String value) {
        // The operand is lowercased before lookup, so "Width" and "WIDTH" both match the width
        // entry.
        String lowered = value.toLowerCase();
        switch (attributeNames.getIndex(lowered)) {
            case 110: // width
                return 322;
            case 111: // height
                return 323;
            case 166: // xcenter
                return 320;
            case 167: // ycenter
                return 321;
            case 168: // xlimo
                return 339;
            case 169: // ylimo
                return 340;
            case 170: // linedrawn
                return 508;
            case 171: // pixellinewidth
                return 1271;
            case 172: // pixelwidth
                return 1272;
            case 173: // pixelheight
                return 1273;
            case 174: // emuwidth
                return 1276;
            case 175: // emuheight
                return 1277;
            case 176: // emuwidth2
                return 1278;
            case 177: // emuheight2
                return 1279;
        }

        if (lowered.startsWith("@"))
            return NumberParser.parseInt(MessageFormatter.trimStart(lowered, '@')) + 1024;
        else if (lowered.startsWith("#"))
            return NumberParser.parseInt(MessageFormatter.trimStart(lowered, '#')) + 327;
        else
            throw new IllegalStateException("Unrecognized operand value in the formula.");
    }

    /// <summary>
    /// Read the &lt;v:path&gt; element.
    /// </summary>
    private static void readPathAttrs(
            ShapeBase shape,
            ElementReader2 reader) {
        // Reads a path element's attributes. The ok flags go through setBooleanAttr. limo,
        // connection sites, connection angles and text rectangles are parsed by helpers, and v is
        // parsed like the shape's path attribute. Unknown attributes produce warnings.
        while (reader.moveToNextAttribute()) {
            String value = reader.getValue();
            switch (attributeNames.getIndex(reader.getLocalName())) {
                case 178: // arrowok
                    setBooleanAttr(shape, 507, value);
                    break;
                case 179: // fillok
                    setBooleanAttr(shape, 383, value);
                    break;
                case 180: // strokeok
                    setBooleanAttr(shape, 380, value);
                    break;
                case 181: // shadowok
                    setBooleanAttr(shape, 378, value);
                    break;
                case 182: // extrusionok
                    setBooleanAttr(shape, 379, value);
                    break;
                case 183: // gradientshapeok
                    setBooleanAttr(shape, 382, value);
                    break;
                case 184: // textpathok
                    setBooleanAttr(shape, 381, value);
                    break;
                case 185: // limo
                {
                    // Example: "100,200" stores 100 under key 339 and 200 under key 340. These are
                    // the keys parseOperand returns for xlimo and ylimo. Missing parts store 0.
                    int[] coords = WordArtFormat.parseIntegers(value);
                    int x = coords.length > 0 ? coords[0] : 0;
                    int y = coords.length > 1 ? coords[1] : 0;
                    shape.setShapeAttr(339, x);
                    shape.setShapeAttr(340, y);
                }
                break;
                case 186: // connecttype
                    shape.setShapeAttr(344, EnumMappings.parseConnectType(value));
                    break;
                case 187: // connectlocs
                    applyPointArray(shape, value);
                    break;
                case 188: // connectangles
                    applyIntArray(shape, value);
                    break;
                case 189: // textboxrect
                    applyInsetRects(shape, value);
                    break;
                case 190: // v
                    applyPathData(shape, value);
                    break;
                default:
                    reader.warn(
                            65536,
                            4, MessageFormatter.format(
                                    "Import of element '{0}' is not supported upon VML import by Aspose.Words.",
                                    reader.getLocalName()));
            }
        }
    }

    /// <summary>
    /// Reads point value list
    /// </summary>
    private static void applyPointArray(ShapeBase shape, String value) {
        // Splits on both commas and semicolons and pairs the parts in order. An odd last part is
        // dropped. Example: "0,0;10,10" gives (0,0) and (10,10).
        String[] parts = MessageFormatter.splitAny
                (value, separators);

        Point2[] points = new Point2[parts.length / 2];
        for (int i = 0; i < parts.length / 2; i++) {
            points[i] = new Point2(
                    FontNameParser.parseCoordinate(parts[2 * i]),
                    FontNameParser.parseCoordinate(parts[2 * i + 1])
            );
        }

        shape.setShapeAttr(337, points);
    }

    /// <summary>
    /// Reads a list of angles
    /// </summary>
    private static void applyIntArray(ShapeBase shape, String value) {
        // Each comma-separated part is read as an angle, and an invalid angle becomes 0 through
        // parseAngle.
        String[] parts = MessageFormatter.split
                (value, ',');
        int[] points = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            points[i] = parseAngle(parts[i]);
        }

        shape.setShapeAttr(338, points);
    }

    /// <summary>
    /// Reads insets list
    /// </summary>
    private static void applyInsetRects(ShapeBase shape, String value) {
        // Rectangles are separated by semicolons, and each one holds four comma-separated values
        // read in the order top, left, bottom, right. A rectangle without exactly four values
        // stays a default PaddingSet but still takes its place in the array.
        String[] insetRectList = MessageFormatter.split
                (value, ';');

        PaddingSet[] insets = new PaddingSet[insetRectList.length];

        for (int i = 0; i < insets.length; i++) {
            String[] fts = MessageFormatter.split(insetRectList[i], ',');
            PaddingSet pads = new PaddingSet();

            if (fts.length == 4) {
                pads.topMargin = FontNameParser.parseCoordinate(fts[0]);
                pads.leftMargin = FontNameParser.parseCoordinate(fts[1]);
                pads.bottomMargin = FontNameParser.parseCoordinate(fts[2]);
                pads.rightMargin = FontNameParser.parseCoordinate(fts[3]);
            }

            insets[i] = pads;
        }

        shape.setShapeAttr(343, insets);
    }

    /// <summary>
    /// Read the attributes of the &lt;v:textpath&gt; element.
    /// </summary>
    private static void readFontProperties(ShapeBase shape, ElementReader2 reader) {
        // Defaults before reading attributes
        shape.setShapeAttr(241, true);
        // The on flag (241) and the fitshape flag (245) default to true before the attributes are
        // read, so an explicit attribute overrides them.
        shape.setShapeAttr(245, true);

        while (reader.moveToNextAttribute()) {
            String value = reader.getValue();
            switch (attributeNames.getIndex(reader.getLocalName())) {
                case 29: // style
                    applyFontProperties(shape, value);
                    break;
                case 151: // on
                    setBooleanAttr(shape, 241, value);
                    break;
                case 191: // fitshape
                    setBooleanAttr(shape, 245, value);
                    break;
                case 192: // trim
                    setBooleanAttr(shape, 246, value);
                    break;
                case 193: // fitpath
                    setBooleanAttr(shape, 247, value);
                    break;
                case 194: // xscale
                    setBooleanAttr(shape, 249, value);
                    break;
                case 195: // string
                    shape.setShapeAttr(192, value);
                    break;
                default:
                    reader.warn(
                            65536,
                            4, MessageFormatter.format(
                                    "Import of element '{0}' is not supported upon VML import by Aspose.Words.",
                                    reader.getLocalName()));
            }
        }
    }

    /// <summary>
    /// Applies font settings from the style attribute to the shape.
    /// </summary>
    private static void applyFontProperties(ShapeBase shape, String value) {
        // Applies CSS declarations from a textpath style to font keys. Unlike applyStyleProperty,
        // unknown properties are ignored without a warning.
        StyleEntry[] styles = parseCssDeclarations(value);
        for (int i = 0; i < styles.length; i++) {
            String par = styles[i].getValue();
            switch (attributeNames.getIndex(styles[i].getName())) {
                case 196: // font-family
                    // Double and single quotes are trimmed from both ends, so "'Arial'" is stored
                    // as Arial.
                    shape.setShapeAttr(197, MessageFormatter.trimChars(par, new char[]{'"', '\''}));
                    break;
                case 197: // font-size
                    // Passes false, so a unitless size is not treated as pixels. An invalid size
                    // falls back to 36 before convertFontSize is applied.
                    shape.setShapeAttr(195, CollectionUtil.convertFontSize(parseLengthOrDefault(par, 36.0, false)));
                    break;
                case 198: // font-style
                    setBoolFromMatch(shape, 251, "italic", "normal", par);
                    break;
                case 199: // font-weight
                    setBoolFromMatch(shape, 250, "bold", "normal", par);
                    break;
                case 200: // font-variant
                    setBoolFromMatch(shape, 254, "small-caps", "normal", par);
                    break;
                case 201: // text-decoration
                    // Only the values underline and line-through set a flag, and other values
                    // leave both flags unchanged. Because the whole value is looked up, "underline
                    // line-through" matches neither.
                    switch (attributeNames.getIndex(par)) {
                        case 210: // underline
                            shape.setShapeAttr(252, true);
                            break;
                        case 211: // line-through
                            shape.setShapeAttr(255, true);
                            break;
                    }
                    break;
                case 202: // mso-text-shadow
                    setBoolFromMatch(shape, 253, "auto", "normal", par);
                    break;
                case 203: // v-text-align
                    shape.setShapeAttr(194, EnumMappings.parseTextPathAlign(par));
                    break;
                case 204: // v-text-spacing-mode
                    setBoolFromMatch(shape, 244, "tightening", "tracking", par);
                    break;
                case 205: // v-text-spacing
                    setStringAttr(shape, 196, par);
                    break;
                case 206: // v-text-kern
                    setBooleanAttr(shape, 243, par);
                    break;
                case 207: // v-text-reverse
                    setBooleanAttr(shape, 240, par);
                    break;
                case 208: // v-same-letter-heights
                    setBooleanAttr(shape, 248, par);
                    break;
                case 209: // v-rotate-letters
                    setBooleanAttr(shape, 242, par);
                    break;
            }
        }
    }

    /// <summary>
    /// Read list of handles
    /// </summary>
    private static void readHandles(ShapeBase shape, ElementReader2 reader) {
        // Collects a ShapeHandle from each h child and skips other children. Key 341 is always
        // written, as an empty array when there are no handles.
        ArrayList<ShapeHandle> handles = new ArrayList<ShapeHandle>();
        while (reader.moveToNextChild("handles")) {
            switch (attributeNames.getIndex(reader.getLocalName())) {
                case 212: // h
                    CollectionUtil.addItem(handles, readHandle(reader));
                    break;
                default:
                    reader.skip();
                    break;
            }
        }

        shape.setShapeAttr(341, handles.toArray(new ShapeHandle[]{}));
    }

    /**
     * Reads one h element into a ShapeHandle. The ranges start at the full int range and narrow
     * only when xrange, yrange or radiusrange appears.
     */
    private static ShapeHandle readHandle(ElementReader2 reader) {
        ShapeHandle shapeHandle =
                new ShapeHandle();

        shapeHandle.rangeXMin = new FlaggedValue2(Integer.MIN_VALUE);
        shapeHandle.rangeXMax = new FlaggedValue2(Integer.MAX_VALUE);
        shapeHandle.rangeYMin = new FlaggedValue2(Integer.MIN_VALUE);
        shapeHandle.rangeYMax = new FlaggedValue2(Integer.MAX_VALUE);

        while (reader.moveToNextAttribute()) {
            String value = reader.getValue();
            switch (attributeNames.getIndex(reader.getLocalName())) {
                case 126: // position
                {
                    // The position must be two comma-separated parts, because both pair[0] and
                    // pair[1] are read.
                    PackedPair positionPair = parseHandlePoint(value);

                    shapeHandle.positionX = positionPair.getFirst();
                    shapeHandle.positionY = positionPair.getSecond();
                }
                break;
                case 213: // switch
                    // The flag is set by the attribute being present, whatever its value.
                    shapeHandle.isSwitched = true;
                    break;
                case 214: // polar
                {
                    shapeHandle.isPolar = true;
                    // polar and map both write the center fields, so when both appear the later
                    // attribute's center is kept.
                    Point2 pt = parseHandleRange(value);
                    shapeHandle.centerX = pt.getX();
                    shapeHandle.centerY = pt.getY();
                }
                break;
                case 215: // map
                {
                    shapeHandle.isMapped = true;
                    Point2 pt = parseHandleRange(value);
                    shapeHandle.centerX = pt.getX();
                    shapeHandle.centerY = pt.getY();
                }
                break;
                case 216: // radiusrange
                {
                    shapeHandle.hasRadiusRange = true;
                    Point2 pt = parseHandleRange(value);
                    // radiusrange writes into the x range fields, the same fields xrange uses.
                    shapeHandle.rangeXMin = pt.getX();
                    shapeHandle.rangeXMax = pt.getY();
                }
                break;
                case 217: // xrange
                {
                    shapeHandle.hasRange = true;
                    Point2 pt = parseHandleRange(value);
                    shapeHandle.rangeXMin = pt.getX();
                    shapeHandle.rangeXMax = pt.getY();
                }
                break;
                case 218: // yrange
                {
                    shapeHandle.hasRange = true;
                    Point2 pt = parseHandleRange(value);
                    shapeHandle.rangeYMin = pt.getX();
                    shapeHandle.rangeYMax = pt.getY();
                }
                break;
            }
        }

        return shapeHandle;
    }

    /**
     * Builds a handle position from two comma-separated coordinates, each encoded as a kind code
     * plus a number by parseHandleCoord.
     */
    private static PackedPair parseHandlePoint(String value) {
        String[] pair = MessageFormatter.split(value, ',');
        return new PackedPair(parseHandleCoord(pair[0]), parseHandleCoord(pair[1]));
    }

    /**
     * Splits a range or center into two coordinates, encoded by parsePointCoord.
     */
    private static Point2 parseHandleRange(String value) {
        String[] pair = MessageFormatter.split(value, ',');
        return new Point2(parsePointCoord(pair[0]), parsePointCoord(pair[1]));
    }

    private static FlaggedValue2 parsePointCoord(String input) {
        switch (attributeNames.getIndex(input)) {
            case 219: // topLeft
                return new FlaggedValue2(0, true);
            case 220: // bottomRight
                return new FlaggedValue2(1, true);
            case 221: // center
                return new FlaggedValue2(2, true);
            default:
                if (input.startsWith("@"))
                    return new FlaggedValue2(NumberParser.parseInt(MessageFormatter.trimStart(input, '@')) + 3, true);
                else if (input.startsWith("#"))
                    return new FlaggedValue2(NumberParser.parseInt(MessageFormatter.trimStart(input, '#')) + 256, true);
                else
                    return new FlaggedValue2(NumberParser.parseInt(input), false);
        }
    }

    private static PackedNumber parseHandleCoord(String input) {
        switch (attributeNames.getIndex(input)) {
            case 219: // topLeft
                return new PackedNumber(1, 0);
            case 220: // bottomRight
                return new PackedNumber(2, 0);
            case 221: // center
                return new PackedNumber(3, 0);
            default:
                if (input.startsWith("@"))
                    return new PackedNumber(4, NumberParser.parseInt(MessageFormatter.trimStart(input, '@')));
                else if (input.startsWith("#"))
                    return new PackedNumber(5, NumberParser.parseInt(MessageFormatter.trimStart(input, '#')));
                else
                    return new PackedNumber(6, NumberParser.parseInt(input));
        }
    }

    /// <summary>
    /// Read the attributes of the &lt;o:lock&gt; element
    /// </summary>
    private static void readLockAttrs(ShapeBase shape, ElementReader2 reader) {
        // Maps lock attributes to flags. The grouping flag uses key 127, which readScriptAnchor
        // sets to true by default. Unknown lock attributes are ignored without a warning.
        while (reader.moveToNextAttribute()) {
            String value = reader.getValue();
            switch (attributeNames.getIndex(reader.getLocalName())) {
                case 5: // shapetype
                    setBooleanAttr(shape, 828, value);
                    break;
                case 222: // aspectratio
                    setBooleanAttr(shape, 120, value);
                    break;
                case 223: // verticies
                    setBooleanAttr(shape, 124, value);
                    break;
                case 224: // text
                    setBooleanAttr(shape, 125, value);
                    break;
                case 225: // grouping
                    setBooleanAttr(shape, 127, value);
                    break;
            }
        }
    }

    /// <summary>
    /// Read the &lt;v:textbox&gt; element.
    /// </summary>
    /// <returns>true if the reader must not be advanced to the next element afterwards</returns>
    private static boolean readTextboxElement(DocumentPartResolver residHolder, ShapeBase shape)
            throws Exception {
        // Applies the textbox element's style and inset attributes and ignores any others. It then
        // hands the content to the resolver, whose result tells readShapeElement whether the
        // cursor already stands on the next element.
        ElementReader2 reader = residHolder.getReader();
        while (reader.moveToNextAttribute()) {
            switch (attributeNames.getIndex(reader.getLocalName())) {
                case 29: // style
                    applyTextFlow(shape, reader.getValue());
                    break;
                case 226: // inset
                    applyInsets(shape, reader.getValue());
                    break;
                default:
                    break;
            }
        }

        return residHolder.readTextbox(shape);
    }

    /**
     * Collects both layout-flow values before deciding, since their order in the style can vary.
     * mso-layout-flow-alt on its own, without layout-flow, has no effect.
     */
    private static void applyTextFlow(ShapeBase shape, String value) {
        StyleEntry[] styles = parseCssDeclarations(value);
        String layoutFlow = null;
        String layoutFlowAlt = null;

        for (int i = 0; i < styles.length; i++) {
            String rawValue = styles[i].getValue();
            switch (attributeNames.getIndex(styles[i].getName())) {
                case 227: // layout-flow
                    layoutFlow = rawValue;
                    break;
                case 228: // mso-layout-flow-alt
                    layoutFlowAlt = rawValue;
                    break;
                case 229: // mso-fit-shape-to-text
                    setBooleanAttr(shape, 190, rawValue);
                    break;
                case 230: // mso-next-textbox
                    // Leading and trailing '#' characters are trimmed, so "#txt2" is stored as
                    // "txt2".
                    shape.setShapeAttr(142, MessageFormatter.trim(rawValue, '#'));
                    break;
            }
        }

        if (layoutFlow != null) {
            if ("vertical".equals(layoutFlow) &&
                    "bottom-to-top".equals(layoutFlowAlt)) {
                // The pair vertical and bottom-to-top maps straight to 2 and skips the general
                // layout-flow parsing.
                shape.setShapeAttr(136, 2);
                return;
            }

            shape.setShapeAttr(136,
                    EnumMappings.parseLayoutFlow(layoutFlow));
        }
    }

    /// <summary>
    /// Read the attributes of the &lt;o:callout&gt; element.
    /// </summary>
    private static void readCalloutAttrs(ShapeBase shape, ElementReader2 reader) {
        // Reads a callout element's attributes into callout keys. gap, distance and length go
        // through setValue, and the other values go through enum parsers or setBooleanAttr. ext is
        // ignored and unknown attributes produce warnings.
        while (reader.moveToNextAttribute()) {
            String value = reader.getValue();
            switch (attributeNames.getIndex(reader.getLocalName())) {
                case 26: // type
                    shape.setShapeAttr(832, EnumMappings.parseCalloutType(value));
                    break;
                case 95: // ext
                    break;
                case 151: // on
                    setBooleanAttr(shape, 889, value);
                    break;
                case 231: // gap
                    setValue(shape, 833, value);
                    break;
                case 232: // angle
                    shape.setShapeAttr(834, EnumMappings.parseCalloutAngle(value));
                    break;
                case 233: // drop
                    shape.setShapeAttr(835, EnumMappings.parseCalloutDrop(value));
                    break;
                case 234: // distance
                    setValue(shape, 836, value);
                    break;
                case 235: // length
                    setValue(shape, 837, value);
                    break;
                case 236: // accentbar
                    setBooleanAttr(shape, 890, value);
                    break;
                case 237: // textborder
                    setBooleanAttr(shape, 891, value);
                    break;
                case 238: // minusx
                    setBooleanAttr(shape, 892, value);
                    break;
                case 239: // minusy
                    setBooleanAttr(shape, 893, value);
                    break;
                case 240: // dropauto
                    setBooleanAttr(shape, 894, value);
                    break;
                case 241: // lengthspecified
                    setBooleanAttr(shape, 895, value);
                    break;
                default:
                    reader.warn(
                            65536,
                            4, MessageFormatter.format(
                                    "Import of element '{0}' is not supported upon VML import by Aspose.Words.",
                                    reader.getLocalName()));
            }
        }
    }

    private static void readWrapAttrs(ShapeBase shape, ElementReader2 reader) {
        while (reader.moveToNextAttribute()) {
            String rawAttrValue = reader.getValue();
            switch (attributeNames.getIndex(reader.getLocalName())) {
                case 26: // type
                    int value;
                    // Keep an already set wrap type when the new one is 0.
                    if ((value = EnumMappings.parseWrapType(rawAttrValue)) == 0
                            && shape.getShapeAttrs().contains(
                            4097))
                        break;

                    // A wrap type other than 0, or a 0 on a shape that has no 4097 yet, is stored.
                    shape.setShapeAttr(4097,
                            value);
                    break;
                case 242: // side
                    // The side is stored whether or not the type was kept.
                    shape.setShapeAttr(4098, EnumMappings.parseWrapSide(rawAttrValue));
                    break;
            }
        }
    }

    /// <summary>
    /// Reads a border element into the border attribute with the given id.
    /// </summary>
    private static void applyBorder(ShapeBase shape, int id, ElementReader2 reader) {
        // Reuses the Border created by the matching border color attribute when one exists, so the
        // color and the line settings end up in one object. Otherwise a new Border is stored
        // first.
        PropertySource props = shape.getShapeAttrs();
        Border border;
        if ((border = (Border) props.getOwnAttr(id)) == null) {
            border = new Border();
            props.set(id, border);
        }

        while (reader.moveToNextAttribute()) {
            String rawAttrValue = reader.getValue();
            switch (attributeNames.getIndex(reader.getLocalName())) {
                case 26: // type
                    border.assignLineStyle(EnumMappings
                            .parseBorderLineStyle(rawAttrValue));
                    break;
                case 78: // shadow
                    // Only the exact string "t" turns the shadow on.
                    border.setShadow("t".equals(rawAttrValue));
                    break;
                case 110: // width
                    // The width value is divided by 8 before clamping, so "6" becomes 0.75.
                    border.setLineWidthClamped(NumberParser.parseDouble(rawAttrValue) / 8.0);
                    break;
            }
        }
    }

    /**
     * Creates a Border that has only its color set, ready for a later border child to complete.
     */
    private static Border parseBorderColor(String value) {
        Border borderStroke;
        (borderStroke = new Border()).setColorValue(ColorParser2.parseColor(value));
        return borderStroke;
    }

    /**
     * Stores the nth comma-separated number under key 327+n. Empty entries are skipped but still
     * count for position: "100,,200" sets 327 and 329 and leaves 328 as it was.
     */
    private static void applyValueList(ShapeBase shape, String value) {
        if (!StringUtil.hasText(value))
            return;

        String[] numbers = MessageFormatter.split
                (value, ',');

        for (int i = 0; i < numbers.length; i++) {
            String num = numbers[i];
            if (!"".equals(num))
                shape.setShapeAttr(i + 327, NumberParser.parseInt(num));
        }
    }

    /**
     * A blank value changes nothing. Otherwise the parser's segments replace key 326 and its
     * vertices replace key 325 together.
     */
    private static void applyPathData(ShapeBase shape, String value) {
        if (!StringUtil.hasText(value)) return;

        FontNameParser pathParser = new FontNameParser(value);
        shape.setShapeAttr(326, pathParser.getSegments());
        shape.setShapeAttr(325, pathParser.getVertices());
    }

    private static void applyVertices(ShapeBase shape, String value) {
        if (!StringUtil.hasText(value)) return;

        // Values are paired into points and an odd last value is dropped.
        VmlLength[] vertices = parseLengths(value);

        Point2[] geometry = new Point2[vertices.length / 2];
        for (int i = 0; i < geometry.length; i++) {
            geometry[i] =
                    new Point2(
                            vertices[2 * i].toMeasurement(),
                            vertices[2 * i + 1].toMeasurement());
        }

        shape.setShapeAttr(325, geometry);
        // The command array has 2n+1 slots for n points. Example for 3 points: (2,0), (172,0),
        // (0,1), (172,0), (0,1), (172,0), (4,0).
        PathCommand[] path = new PathCommand[(geometry.length << 1) + 1];

        path[0] =
                new PathCommand(2, 0);

        for (int i = 1; i < path.length - 1; i++) {
            if (MathUtil.isOdd(i))
                path[i] =
                        new PathCommand(172, 0);
            else
                path[i] =
                        new PathCommand(0, 1);
        }

        // With no complete point, the array has one slot, and this overwrites the command placed
        // at index 0.
        path[path.length - 1] =
                new PathCommand(4, 0);

        shape.setShapeAttr(326, path);
    }

    /**
     * Applies up to four comma-separated inset values to keys 129 to 132 in order. "a,b" sets only
     * 129 and 130, and values after the fourth are ignored.
     */
    private static void applyInsets(ShapeBase shape, String value) {
        String[] inset = MessageFormatter.split
                (value, ',');

        int insetIdx = 0;
        for (int i = 129,
             idxLast = inset.length - 1; i <= 132; i++) {
            setValue(shape, i, inset[insetIdx]);
            insetIdx++;
            if (insetIdx > idxLast)
                break;
        }
    }

    /**
     * Reads a length in points. With useMap set, a value with no unit is treated as pixels. An
     * invalid distance returns defaultValue.
     */
    private static double parseLengthOrDefault(String input, double defaultValue, boolean useMap) {
        VmlLength vmlLength = new VmlLength(input);
        if (useMap && !StringUtil.hasText(vmlLength.getUnit())) {
            vmlLength.setUnit("px");
        }

        if (vmlLength.isValidDistance())
            return vmlLength.toPoints();
        else
            return defaultValue;
    }

    /**
     * Returns the angle value of a valid angle and 0 for any other input.
     */
    private static int parseAngle(String value) {
        VmlLength length = new VmlLength(value);
        if (length.isValidAngle())
            return length.toAngleValue();

        return 0;
    }

    /**
     * Splits a CSS-like style on semicolons and parses each declaration. Entries parsed as null
     * are dropped, so the result has only real declarations.
     */
    private static StyleEntry[] parseCssDeclarations(String value) {
        String[] declarations = MessageFormatter.split(value, ';');
        StyleEntry[] entries = new StyleEntry[declarations.length];

        for (int i = 0; i < declarations.length; i++)
            entries[i] = StyleEntry.parse(declarations[i]);

        return compactPairs(entries);
    }

    /**
     * Moves the non-null entries to the front of the input array, which changes the input, and
     * then copies that prefix. Example: [a, null, b] gives [a, b].
     */
    private static StyleEntry[] compactPairs(StyleEntry[] extendedPairs) {
        int count = 0;
        for (int i = 0; i < extendedPairs.length; i++)
            if (extendedPairs[i] != null) extendedPairs[count++] = extendedPairs[i];
        StyleEntry[] compactedPairs = new StyleEntry[count];
        for (int i = 0; i < compactedPairs.length; i++)
            compactedPairs[i] = extendedPairs[i];
        return compactedPairs;
    }

    /**
     * Turns an arcsize into the first adjust value (key 327). A percent is divided by 100 and a
     * fixed value by 65536, and the result is multiplied by the coordinate width and rounded.
     * Example: 10% with coordinate width 1000 gives 100.
     */
    private static void applyRelativeSize(ShapeBase shape, String value) {
        double scale;
        VmlLength length = new VmlLength(value);
        if (length.isValidPercent()) {
            scale = (double) length.toPercentValue() / 100.0;
        } else if (length.isValidFixed()) {
            // 16.16 fixed point value
            scale = (double) length.toFixedValue() / 65536.0;
        } else {
            // An arcsize that is neither a valid percent nor a valid fixed value leaves key 327
            // unchanged.
            return;
        }

        int newValue = MathUtil.round(scale * shape.getCoordWidth());

        shape.setShapeAttr(327, newValue);
    }

    /**
     * Any reference starting with "#image" sets type 100 directly. Other references must parse to
     * a number known to ShapeTypeRegistry.
     */
    private static void applyPictureRef(ShapeBase shape, String value) throws Exception {
        if (value.startsWith("#image")) {
            shape.setShapeAttr(4155, 100);
            return;
        }

        setIntAttr(shape, 4155, value);
    }

    /**
     * The separators applyPointArray splits on.
     */
    private static char[] separators = new char[]{',', ';'};

    /**
     * Every switch in this file looks names up in this one table, and each case label is an index
     * into it, so inserting or reordering an entry shifts every later case. Some entries serve
     * several contexts; for example, width is used for a style property, a formula operand and a
     * border attribute.
     */
    private static final KeywordTable attributeNames = new KeywordTable(
            /* 0*/      "dxaOrig",
            /* 1*/      "dyaOrig",
            /* 2*/      "binData",
            /* 3*/      "background",
            /* 4*/      "bgcolor",
            /* 5*/      "shapetype",
            /* 6*/      "group",
            /* 7*/      "shape",
            /* 8*/      "polyline",
            /* 9*/      "image",
            /* 10*/     "rect",
            /* 11*/     "roundrect",
            /* 12*/     "line",
            /* 13*/     "oval",
            /* 14*/     "scriptAnchor",
            /* 15*/     "arc",
            /* 16*/     "curve",
            /* 17*/     "ocx",
            /* 18*/     "control",
            /* 19*/     "OLEObject",
            /* 20*/     "language",
            /* 21*/     "args",
            /* 22*/     "scriptText",
            /* 23*/     "id",
            /* 24*/     "spid",
            /* 25*/     "spt",
            /* 26*/     "type",
            /* 27*/     "editas",
            /* 28*/     "alt",
            /* 29*/     "style",
            /* 30*/     "ole",
            /* 31*/     "bordertopcolor",
            /* 32*/     "borderleftcolor",
            /* 33*/     "borderbottomcolor",
            /* 34*/     "borderrightcolor",
            /* 35*/     "allowincell",
            /* 36*/     "allowoverlap",
            /* 37*/     "coordorigin",
            /* 38*/     "coordsize",
            /* 39*/     "adj",
            /* 40*/     "path",
            /* 41*/     "points",
            /* 42*/     "preferrelative",
            /* 43*/     "fill",
            /* 44*/     "filled",
            /* 45*/     "fillcolor",
            /* 46*/     "dgmlayout",
            /* 47*/     "dgmnodekind",
            /* 48*/     "connectortype",
            /* 49*/     "stroked",
            /* 50*/     "strokecolor",
            /* 51*/     "strokeweight",
            /* 52*/     "insetpen",
            /* 53*/     "href",
            /* 54*/     "target",
            /* 55*/     "title",
            /* 56*/     "bullet",
            /* 57*/     "button",
            /* 58*/     "oleicon",
            /* 59*/     "bwmode",
            /* 60*/     "bwpure",
            /* 61*/     "bwnormal",
            /* 62*/     "hr",
            /* 63*/     "hrstd",
            /* 64*/     "hrnoshade",
            /* 65*/     "hrpct",
            /* 66*/     "hralign",
            /* 67*/     "from",
            /* 68*/     "to",
            /* 69*/     "arcsize",
            /* 70*/     "wrapcoords",
            /* 71*/     "equationxml",
            /* 72*/     "gfxdata",
            /* 73*/     "ink",
            /* 74*/     "stroke",
            /* 75*/     "imagedata",
            /* 76*/     "imageData",
            /* 77*/     "signatureline",
            /* 78*/     "shadow",
            /* 79*/     "extrusion",
            /* 80*/     "formulas",
            /* 81*/     "textpath",
            /* 82*/     "handles",
            /* 83*/     "lock",
            /* 84*/     "textbox",
            /* 85*/     "diagram",
            /* 86*/     "callout",
            /* 87*/     "wrap",
            /* 88*/     "anchorlock",
            /* 89*/     "bordertop",
            /* 90*/     "borderleft",
            /* 91*/     "borderbottom",
            /* 92*/     "borderright",
            /* 93*/     "addlxml",
            /* 94*/     "allowcomments",
            /* 95*/     "ext",
            /* 96*/     "issignatureline",
            /* 97*/     "provid",
            /* 98*/     "showsigndate",
            /* 99*/     "signinginstructions",
            /*100*/     "signinginstructionsset",
            /*101*/     "sigprovurl",
            /*102*/     "suggestedsigner",
            /*103*/     "suggestedsigner2",
            /*104*/     "suggestedsigneremail",
            /*105*/     "text-align",
            /*106*/     "top",
            /*107*/     "margin-top",
            /*108*/     "left",
            /*109*/     "margin-left",
            /*110*/     "width",
            /*111*/     "height",
            /*112*/     "rotation",
            /*113*/     "flip",
            /*114*/     "visibility",
            /*115*/     "z-index",
            /*116*/     "mso-wrap-edited",
            /*117*/     "mso-wrap-distance-left",
            /*118*/     "mso-wrap-distance-top",
            /*119*/     "mso-wrap-distance-right",
            /*120*/     "mso-wrap-distance-bottom",
            /*121*/     "mso-position-horizontal",
            /*122*/     "mso-position-horizontal-relative",
            /*123*/     "mso-position-vertical",
            /*124*/     "mso-position-vertical-relative",
            /*125*/     "mso-wrap-style",
            /*126*/     "position",
            /*127*/     "v-text-anchor",
            /*128*/     "mso-left-percent",
            /*129*/     "mso-top-percent",
            /*130*/     "mso-width-percent",
            /*131*/     "mso-height-percent",
            /*132*/     "mso-width-relative",
            /*133*/     "mso-height-relative",
            /*134*/     "i",
            /*135*/     "annotation",
            /*136*/     "src",
            /*137*/     "joinstyle",
            /*138*/     "dashstyle",
            /*139*/     "linestyle",
            /*140*/     "endcap",
            /*141*/     "startarrow",
            /*142*/     "startarrowwidth",
            /*143*/     "startarrowlength",
            /*144*/     "endarrow",
            /*145*/     "endarrowwidth",
            /*146*/     "endarrowlength",
            /*147*/     "opacity",
            /*148*/     "color",
            /*149*/     "color2",
            /*150*/     "filltype",
            /*151*/     "on",
            /*152*/     "pict",
            /*153*/     "croptop",
            /*154*/     "cropbottom",
            /*155*/     "cropleft",
            /*156*/     "cropright",
            /*157*/     "chromakey",
            /*158*/     "gain",
            /*159*/     "blacklevel",
            /*160*/     "gamma",
            /*161*/     "grayscale",
            /*162*/     "bilevel",
            /*163*/     "embosscolor",
            /*164*/     "recolortarget",
            /*165*/     "f",
            /*166*/     "xcenter",
            /*167*/     "ycenter",
            /*168*/     "xlimo",
            /*169*/     "ylimo",
            /*170*/     "linedrawn",
            /*171*/     "pixellinewidth",
            /*172*/     "pixelwidth",
            /*173*/     "pixelheight",
            /*174*/     "emuwidth",
            /*175*/     "emuheight",
            /*176*/     "emuwidth2",
            /*177*/     "emuheight2",
            /*178*/     "arrowok",
            /*179*/     "fillok",
            /*180*/     "strokeok",
            /*181*/     "shadowok",
            /*182*/     "extrusionok",
            /*183*/     "gradientshapeok",
            /*184*/     "textpathok",
            /*185*/     "limo",
            /*186*/     "connecttype",
            /*187*/     "connectlocs",
            /*188*/     "connectangles",
            /*189*/     "textboxrect",
            /*190*/     "v",
            /*191*/     "fitshape",
            /*192*/     "trim",
            /*193*/     "fitpath",
            /*194*/     "xscale",
            /*195*/     "string",
            /*196*/     "font-family",
            /*197*/     "font-size",
            /*198*/     "font-style",
            /*199*/     "font-weight",
            /*200*/     "font-variant",
            /*201*/     "text-decoration",
            /*202*/     "mso-text-shadow",
            /*203*/     "v-text-align",
            /*204*/     "v-text-spacing-mode",
            /*205*/     "v-text-spacing",
            /*206*/     "v-text-kern",
            /*207*/     "v-text-reverse",
            /*208*/     "v-same-letter-heights",
            /*209*/     "v-rotate-letters",
            /*210*/     "underline",
            /*211*/     "line-through",
            /*212*/     "h",
            /*213*/     "switch",
            /*214*/     "polar",
            /*215*/     "map",
            /*216*/     "radiusrange",
            /*217*/     "xrange",
            /*218*/     "yrange",
            /*219*/     "topLeft",
            /*220*/     "bottomRight",
            /*221*/     "center",
            /*222*/     "aspectratio",
            /*223*/     "verticies",
            /*224*/     "text",
            /*225*/     "grouping",
            /*226*/     "inset",
            /*227*/     "layout-flow",
            /*228*/     "mso-layout-flow-alt",
            /*229*/     "mso-fit-shape-to-text",
            /*230*/     "mso-next-textbox",
            /*231*/     "gap",
            /*232*/     "angle",
            /*233*/     "drop",
            /*234*/     "distance",
            /*235*/     "length",
            /*236*/     "accentbar",
            /*237*/     "textborder",
            /*238*/     "minusx",
            /*239*/     "minusy",
            /*240*/     "dropauto",
            /*241*/     "lengthspecified",
            /*242*/     "side",
            /*243*/     "anchorx",
            /*244*/     "anchory"
    );
}
