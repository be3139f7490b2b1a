/*
 * Converts a shape's geometry into the draw:enhanced-geometry element, with its attributes and its
 * draw:handle children. writeEnhancedGeometry is the only entry point. It first stores a scale
 * factor on the shared ExportContext and then fills glueIndexMap; every helper that scales or maps
 * coordinates reads those two, so they must be set before anything is written. Shapes of type 2
 * get a fixed rounded-corner path built from one modifier. Every other shape gets its modifiers,
 * view box, path, text areas, mirroring, extrusion and glue points read from its property source,
 * followed by one handle element per handle entry.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;

/**
 * Keeps per-call state in glueIndexMap, so one instance should not be used for two shapes at the
 * same time.
 */
final class ShapeGeometryWriter {
  private XmlWriter2 writer;
  private PendingHandle[] pendingHandles;

  private ExportContext context;
  /**
   * Result of NodeUtils.evaluateFormulas for the shape being written, or null for type 2 shapes.
   * mapGlueIndex looks marked coordinates up in it and falls back to the raw value when it is null
   * or the index is out of range.
   */
  private int[] glueIndexMap;

  /**
   * Takes the XML writer from the context once, so all output from this object goes to the
   * context's writer at construction time.
   */
  ShapeGeometryWriter(ExportContext context) {
    this.context = context;
    writer = this.context.getXmlWriter();
    pendingHandles = null;
  }

  /**
   * The scale factor comes from the coordinate width and height and is stored on the context
   * before the element opens. writeModifiers, writeViewBox, formatPathPoint and
   * writeNonPrimitiveShape all read it back through getDefaultScale.
   */
  final void writeEnhancedGeometry(Shape shape) {
    ExportContext context = this.context;
    int w = shape.getShapeProps().getCoordWidth(),
        h = shape.getShapeProps().getCoordHeight();
    float scaleFactor = FieldUtils.getScaleFactor(w, h);
    context.setDefaultScale(scaleFactor);

    writer.writeStartElement("draw:enhanced-geometry");
    if (shape.getShapeType() == 2) {
      // Clearing the map makes every mapGlueIndex call fall back to its raw value, so a map left
      // over from an earlier shape cannot leak into this one.
      this.glueIndexMap = null;
      writeNonPrimitiveShape(shape);
    } else {
      // The map must be in place before any attribute or handle is written, because path points,
      // glue points and handle positions are resolved through it.
      this.glueIndexMap = NodeUtils.evaluateFormulas(shape);

      // Write out all enhanced geometry attributes.
      writeGeometryAttributes(shape);

      // Write out explicit handles
      writeHandles(shape);
    }
    writer.writeEndElement("draw:enhanced-geometry");
  }

  /**
   * Writes attributes in a fixed order. It runs before writeHandles because attributes have to be
   * written before the first draw:handle child element is started.
   */
  private void writeGeometryAttributes(Shape shape) {
    writer.writeAttribute("draw:type", "non-primitive");

    writeTextPath(shape);
    writeModifiers(shape);
    writeViewBox(shape);
    writeEnhancedPath(shape);
    writeTextAreas(shape);
    writeMirrorAttribute(shape.getFlipOrientation(), 1, "draw:mirror-horizontal");
    writeMirrorAttribute(shape.getFlipOrientation(), 2, "draw:mirror-vertical");
    writeExtrusion(shape.getPropertySource());
    writeGluePointType(shape);
    writeGluePoints(shape.fetchShapeAttr(337));
    writeGlueLeavingDirections(shape.fetchShapeAttr(338));
  }

  private void writeGluePointType(Shape shape) {
    Object value;
    // Property 344 is optional; when it is absent the glue-point-type attribute is left out
    // entirely.
    if ((value = shape.getPropertySource().fetchValue(344)) == null) return;

    int type = (Integer) value;
    String flag = ValueParser.glueTypeToString(type);
    writer.writeAttribute("draw:glue-point-type", flag);
  }

  private void writeTextPath(Shape shape) {
    Object value;
    if ((value = shape.getPropertySource().fetchValue(241)) == null) return;

    // A false value writes nothing, so only a true text-path flag appears in the output.
    if ((Boolean) value) writer.writeAttribute("draw:text-path", "true");
  }

  private void writeMirrorAttribute(int flipOrientation, int i, String attr) {
    // Flip value 1 sets only the horizontal mirror, 2 sets only the vertical one, and 3 sets both
    // because each of the two calls matches it. Any other value writes neither.
    if (flipOrientation == i || flipOrientation == 3) writer.writeAttribute(attr, "true");
  }

  /**
   * Each point is appended as " x y" onto the growing string. Two points give " x1 y1 x2 y2", and
   * the final trim removes the leading space. Points are not control points, so they are scaled
   * rather than divided.
   */
  private void writeGluePoints(Object value) {
    if (value == null) return;

    Point2[] pointlist = (Point2[]) value;
    String string = "";
    for (Point2 point : pointlist) {
      String x = formatPathPoint(point.getX(), false);
      String y = formatPathPoint(point.getY(), false);
      string = MessageFormatter.format("{0} {1} {2}", new Object[] {string, x, y});
    }
    writer.writeAttribute("draw:glue-points", MessageFormatter.trim(string, ' '));
  }

  private void writeGlueLeavingDirections(Object value) {
    if (value == null) return;

    int[] values = (int[]) value;
    String string = "";
    // Builds ", a" and then ", a, b". trimChars strips the leading comma and space, so three
    // values end up as "a, b, c".
    for (int num : values) string = MessageFormatter.format("{0}, {1}", string, FieldUtils.fixedToString(num));

    string = MessageFormatter.trimChars(string, ", ".toCharArray());
    writer.writeAttribute("draw:glue-point-leaving-directions", string);
  }

  /**
   * Extrusion attributes are written only when property 700 is present and true. A missing or
   * false value leaves the element without any extrusion attributes.
   */
  private void writeExtrusion(PropertySource properties) {
    Object value;
    if ((value = properties.fetchValue(700)) == null) return;

    if (!(Boolean) value) return;

    // Obtain all extrusion shape properties.
    DefaultSettings2 params = parseExtrusionProperties(properties);

    writer.writeAttribute("draw:extrusion", "true");

    writeExtrusionRotationCenter(params);
    writeExtrusionLight(params);
    writeExtrusionOrigin(params);

    String x = context.formatTwips(params.maxOffset),
        y = context.formatTwips(params.minOffset),
        z = context.formatTwips(params.maxSize);
    writeTripleAttribute("draw:extrusion-viewpoint", x, y, z);

    // Several attributes below are written with an empty string when their setting is at its plain
    // value, rather than being left out.
    String value1 = params.counter == 1 ? "draft" : "";
    writer.writeAttribute("dr3d:shade-mode", value1);

    String value2 = params.flagC ? "" : "perspective";
    writer.writeAttribute("dr3d:projection", value2);
    writeExtrusionRotationAngle(params);

    String angle1 = NumberParser.formatInt(params.defaultZoom),
        angle2 = FieldUtils.fixedToString(params.defaultWidth);
    writePairAttribute("draw:extrusion-skew", angle1, angle2);
    writeExtrusionDepth(params);

    String value3 = params.flagB ? "true" : "";
    writer.writeAttribute("draw:extrusion-color", value3);

    String value4 = params.offsetX == 0 ? "" : FieldUtils.fixedToPercent(params.offsetX);
    writer.writeAttribute("draw:extrusion-specularity", value4);

    String value5 = params.scaleFactor == 1 ? "" : FieldUtils.fixedToPercent(params.scaleFactor);
    writer.writeAttribute("draw:extrusion-diffusion", value5);

    String value6 = params.flagA ? "true" : "";
    writer.writeAttribute("draw:extrusion-metal", value6);

    String value7 = FieldUtils.fixedToPercent(params.fillAmount);
    writer.writeAttribute("draw:extrusion-brightness", value7);
    writeExtrusionShininess(params);
  }

  private void writeExtrusionShininess(DefaultSettings2 params) {
    // A lineCount of 5 writes nothing. Any other count is multiplied by ten, so 3 becomes "30%".
    if (params.lineCount == 5) return;

    String shininess = NumberParser.formatInt(params.lineCount * 10);
    shininess = MessageFormatter.format("{0}%", shininess);
    writer.writeAttribute("draw:extrusion-shininess", shininess);
  }

  private void writeExtrusionDepth(DefaultSettings2 params) {
    // The attribute is skipped only when both values match this exact pair. Otherwise the second
    // number is "0.5" when defaultRotation exceeds defaultInset, or defaultRotation / 12700.0, so
    // 6350 gives 0.5.
    if (params.defaultInset == 457200 && params.defaultRotation == 0) return;

    String num_1 = context.formatTwips(params.defaultInset),
        num_2 =
            params.defaultRotation > params.defaultInset
                ? "0.5"
                : NumberParser.formatDouble(params.defaultRotation / 12700.0);
    writePairAttribute("draw:extrusion-depth", num_1, num_2);
  }

  private void writeExtrusionRotationAngle(DefaultSettings2 params) {
    // Skipped only when both angles are zero; a single non-zero angle still writes both.
    if (params.defaultX == 0 && params.defaultY == 0) return;

    String axisX = FieldUtils.fixedToString(params.defaultX),
        axisY = FieldUtils.fixedToString(params.defaultY);
    writePairAttribute("draw:extrusion-rotation-angle", axisX, axisY);
  }

  private void writeExtrusionOrigin(DefaultSettings2 params) {
    if (isDefaultExtrusionOrigin(params)) return;

    String value1 = FieldUtils.fixedToString(params.maxShort),
        value2 = FieldUtils.fixedToString(params.minShort);
    writePairAttribute("draw:extrusion-origin", value1, value2);
  }

  private static boolean isDefaultExtrusionOrigin(DefaultSettings2 params) {
    // The origin attribute is omitted only when both fields hold exactly these two values.
    return params.maxShort == 32768 && params.minShort == -32768;
  }

  /**
   * Both light sources are always written in full. Only the light-face value depends on flagD,
   * becoming "false" when flagD is false.
   */
  private void writeExtrusionLight(DefaultSettings2 params) {
    String light = params.flagD ? "" : "false";
    writer.writeAttribute("draw:extrusion-light-face", light);

    String first = params.flagE ? "true" : "false",
        level = FieldUtils.fixedToString(params.upperBound);
    writer.writeAttribute("draw:extrusion-first-light-harsh", first);
    writer.writeAttribute("draw:extrusion-first-light-level", level);

    first = FieldUtils.fixedToString(params.fullPercent);
    String second = FieldUtils.fixedToString(params.lowerBound),
        third = FieldUtils.fixedToString(params.tenPercent);
    writeTripleAttribute("draw:extrusion-first-light-direction", first, second, third);

    String second1 = params.flagF ? "true" : "false",
        third1 = FieldUtils.fixedToString(params.upperLimit);
    writer.writeAttribute("draw:extrusion-second-light-harsh", second1);
    writer.writeAttribute("draw:extrusion-second-light-level", third1);

    first = FieldUtils.fixedToString(params.negativeHalf);
    second = FieldUtils.fixedToString(params.baseOffset);
    third = FieldUtils.fixedToString(params.step);
    writeTripleAttribute("draw:extrusion-second-light-direction", first, second, third);
  }

  private void writePairAttribute(String attr, String a, String b) {
    String value = MessageFormatter.format("{0} {1}", a, b);
    writer.writeAttribute(attr, value);
  }

  private void writeTripleAttribute(String attr, String a, String b, String c) {
    // Wraps the three values in parentheses, for example "(1 2 3)", which is the form the
    // direction, center and viewpoint attributes use.
    String value = MessageFormatter.format("({0} {1} {2})", new Object[] {a, b, c});
    writer.writeAttribute(attr, value);
  }

  private void writeExtrusionRotationCenter(DefaultSettings2 params) {
    if (!hasRotationCenter(params)) return;

    String x = FieldUtils.fixedToString(params.startIndex),
        y = FieldUtils.fixedToString(params.padding),
        z = FieldUtils.fixedToString(params.count);
    writeTripleAttribute("draw:extrusion-rotation-center", x, y, z);
  }

  private static boolean hasRotationCenter(DefaultSettings2 params) {
    // A true flagG suppresses the center even when coordinates are set. Otherwise at least one of
    // the three coordinates must be non-zero.
    return !params.flagG && (params.startIndex != 0 || params.padding != 0 || params.count != 0);
  }

  /**
   * Walks every property entry once and skips null values. Each key goes to the first helper that
   * claims it, and otherwise to the switch. If a key appears twice, the later entry overwrites the
   * earlier one. Fields whose keys never appear keep the initial values of DefaultSettings2. A
   * value of the wrong boxed type makes the cast throw ClassCastException.
   */
  private static DefaultSettings2 parseExtrusionProperties(PropertySource properties) {
    int i;
    Object value;
    DefaultSettings2 defaultsettings2 = new DefaultSettings2();
    for (i = 0; i < properties.getCount(); i++) {
      int opcode = properties.getKey(i);
      if ((value = properties.getValueAt(i)) == null) continue;

      if (applyRotationProperty(defaultsettings2, opcode, value)) continue;

      if (applyFirstLightProperty(defaultsettings2, opcode, value)) continue;

      if (applySecondLightProperty(defaultsettings2, opcode, value)) continue;

      switch (opcode) {
        case 642:
          defaultsettings2.lineCount = (Integer) value;
          break;
        case 644:
          defaultsettings2.defaultRotation = (Integer) value;
          break;
        case 645:
          defaultsettings2.defaultInset = (Integer) value;
          break;
        case 640:
          defaultsettings2.offsetX = (Integer) value;
          break;
        case 641:
          defaultsettings2.scaleFactor = (Integer) value;
          break;
        case 705:
          defaultsettings2.defaultX = (Integer) value;
          break;
        case 704:
          defaultsettings2.defaultY = (Integer) value;
          break;
        case 715:
          defaultsettings2.maxOffset = (Integer) value;
          break;
        case 716:
          defaultsettings2.minOffset = (Integer) value;
          break;
        case 717:
          defaultsettings2.maxSize = (Integer) value;
          break;
        case 718:
          defaultsettings2.maxShort = (Integer) value;
          break;
        case 719:
          defaultsettings2.minShort = (Integer) value;
          break;
        case 713:
          defaultsettings2.counter = (Integer) value;
          break;
        case 720:
          defaultsettings2.defaultWidth = (Integer) value;
          break;
        case 721:
          defaultsettings2.defaultZoom = (Integer) value;
          break;
        case 765:
          defaultsettings2.flagC = (Boolean) value;
          break;
        case 701:
          defaultsettings2.flagA = (Boolean) value;
          break;
        case 647:
          // flagB is set whenever key 647 has any non-null value, without reading that value.
          defaultsettings2.flagB = true;
          break;
        case 722:
          defaultsettings2.fillAmount = (Integer) value;
          break;
        default:
          // An unknown key is simply ignored. The continue here has the same effect as a break,
          // because nothing follows the switch in the loop.
          continue;
      }
    }
    return defaultsettings2;
  }

  /**
   * Returns true when it consumed the key, which tells the caller to move to the next property.
   */
  private static boolean applySecondLightProperty(
      DefaultSettings2 defaultsettings2, int opcode, Object value) {
    switch (opcode) {
      case 730:
        defaultsettings2.upperLimit = (Integer) value;
        return true;
      case 727:
        defaultsettings2.negativeHalf = (Integer) value;
        return true;
      case 728:
        defaultsettings2.baseOffset = (Integer) value;
        return true;
      case 729:
        defaultsettings2.step = (Integer) value;
        return true;
      case 767:
        defaultsettings2.flagF = (Boolean) value;
        return true;
    }
    return false;
  }

  private static boolean applyFirstLightProperty(
      DefaultSettings2 defaultsettings2, int opcode, Object value) {
    switch (opcode) {
      case 703:
        defaultsettings2.flagD = (Boolean) value;
        return true;
      case 723:
        defaultsettings2.fullPercent = (Integer) value;
        return true;
      case 724:
        defaultsettings2.lowerBound = (Integer) value;
        return true;
      case 725:
        defaultsettings2.tenPercent = (Integer) value;
        return true;
      case 726:
        defaultsettings2.upperBound = (Integer) value;
        return true;
      case 766:
        defaultsettings2.flagE = (Boolean) value;
        return true;
    }
    return false;
  }

  private static boolean applyRotationProperty(
      DefaultSettings2 defaultsettings2, int opcode, Object value) {
    switch (opcode) {
      case 710:
        defaultsettings2.startIndex = (Integer) value;
        return true;
      case 711:
        defaultsettings2.padding = (Integer) value;
        return true;
      case 712:
        defaultsettings2.count = (Integer) value;
        return true;
      case 764:
        defaultsettings2.flagG = (Boolean) value;
        return true;
    }
    return false;
  }

  /**
   * Writes one draw:handle element per entry, in array order. The local writer and this.writer are
   * the same object.
   */
  private void writeHandles(Shape shape) {
    BitFlags[] handles;
    if ((handles = shape.getEffectList()) == null) return;

    XmlWriter2 writer = this.writer;
    for (int i = 0; i < handles.length; i++) {
      writer.writeStartElement("draw:handle");

      BitFlags handle = handles[i];
      String position = formatHandlePosition(shape, handle.leftIndent, handle.rightIndent);
      this.writer.writeAttribute("draw:handle-position", position);

      if (handle.hidden)
        this.writer.writeBooleanAttribute("draw:handle-mirror-horizontal", handle.hidden);

      if (handle.smallCaps)
        this.writer.writeBooleanAttribute("draw:handle-mirror-vertical", handle.smallCaps);

      if (handle.strike)
        this.writer.writeBooleanAttribute("draw:handle-switched", handle.strike);

      // Range attributes are written only for handles with bold set. Within those, a bound equal
      // to Integer.MIN_VALUE or Integer.MAX_VALUE means no limit, so that side is omitted.
      if (handle.bold) {
        if (handle.frameRule.getValue() != Integer.MIN_VALUE)
          writeHandleRange("draw:handle-range-x-minimum", shape, handle.frameRule, true);

        if (handle.numberRule.getValue() != Integer.MAX_VALUE)
          writeHandleRange("draw:handle-range-x-maximum", shape, handle.numberRule, true);

        if (handle.bulletRule.getValue() != Integer.MIN_VALUE)
          writeHandleRange("draw:handle-range-y-minimum", shape, handle.bulletRule, false);

        if (handle.listRule.getValue() != Integer.MAX_VALUE)
          writeHandleRange("draw:handle-range-y-maximum", shape, handle.listRule, false);
      }
      writer.writeEndElement("draw:handle");
    }
  }

  private void writeHandleRange(String attribute, Shape shape, FlaggedValue2 bounds, boolean isX) {
    String value = formatHandleCoordinate(shape, bounds, isX);
    writer.writeAttribute(attribute, value);
  }

  /**
   * Despite the parameter names, min is formatted as the x part and max as the y part of "x y".
   */
  private String formatHandlePosition(Shape shape, PackedNumber min, PackedNumber max) {
    String minStr = formatHandleValue(shape, min, /*isX*/ true),
        maxStr = formatHandleValue(shape, max, /*isX*/ false),
        string = MessageFormatter.format("{0} {1}", minStr, maxStr);
    return string;
  }

  /**
   * An unmarked bound is printed as its raw integer. A marked one is decoded instead: 0 is the
   * near edge, 1 is the far edge, and 2 is the centre, so an origin of 0 with a width of 21600
   * gives 10800.
   */
  private String formatHandleCoordinate(Shape shape, FlaggedValue2 bounds, boolean isX) {
    int value = bounds.getValue();
    if (!bounds.isMarked()) return NumberParser.formatInt(value);

    switch (value) {
      case 0: return isX ? "left" : "top";

      case 1: return isX ? "right" : "bottom";

      case 2:
        {
          int coord =
              isX
                  ? shape.getShapeProps().getCoordOriginX()
                      + shape.getShapeProps().getCoordWidth() / 2
                  : shape.getShapeProps().getCoordOriginY()
                      + shape.getShapeProps().getCoordHeight() / 2;
          return NumberParser.formatInt(coord);
        }

      default:
        // Marked values of 256 and above become equation references, so 258 becomes "$2".
        if (value >= 256) return MessageFormatter.format("${0}", NumberParser.formatInt(value - 256));
        if (shape.getTextPathStyles() == null) return null;
        // Values from 3 up to 3 plus the number of text path styles are shifted down by 3 and
        // mapped, so 5 looks up map entry 2. Values outside that range keep their raw number.
        value = (value - 3 >= 0 && value - 3 < shape.getTextPathStyles().length) ? mapGlueIndex(value - 3, value) : value;
        return NumberParser.formatInt(value);
    }
  }

  /**
   * Same idea as formatHandleCoordinate, but the kind of value comes from getType. 1 is the near
   * edge, 2 the far edge, 3 the centre, 4 a mapped index and 5 an equation reference. Any other
   * type is printed raw.
   */
  private String formatHandleValue(Shape shape, PackedNumber value, boolean isX) {
    switch (value.getType()) {
      case 1: return isX ? "left" : "top";

      case 2: return isX ? "right" : "bottom";

      case 3:
        {
          int coord =
              isX
                  ? shape.getShapeProps().getCoordOriginX()
                      + shape.getShapeProps().getCoordWidth() / 2
                  : shape.getShapeProps().getCoordOriginY()
                      + shape.getShapeProps().getCoordHeight() / 2;
          return NumberParser.formatInt(coord);
        }

      case 4: return NumberParser.formatInt(mapGlueIndex(value.getValue(), value.getValue()));

      case 5: return MessageFormatter.format("${0}", NumberParser.formatInt(value.getValue()));

      default: return NumberParser.formatInt(value.getValue());
    }
  }

  private void writeTextAreas(Shape shape) {
    PaddingSet[] pathList;
    if ((pathList = shape.getPathList()).length <= 0) return;

    // With a single entry the first one is used; with more than one, the second is used. The four
    // margins are written in the order top, left, bottom, right.
    PaddingSet path = pathList[pathList.length == 1 ? 0 : 1];
    String string = MessageFormatter.format("{0} {1} {2} {3}", new Object[] {formatPathPoint(path.topMargin, false), formatPathPoint(path.leftMargin, false), formatPathPoint(path.bottomMargin, false), formatPathPoint(path.rightMargin, false)});
    writer.writeAttribute("draw:text-areas", string);
  }

  private void writeModifiers(Shape shape) {
    Object value;
    PropertySource defaults;

    String modifiers = "";
    // Reads the ten consecutive keys starting at 327. A key missing from the shape falls back to
    // the registry defaults for its shape type. Keys that are missing from both are skipped, so
    // the list can be shorter than ten.
    for (int i = 0; i < 10; i++) {
      if ((value = shape.getPropertySource().fetchValue(327 + i)) == null)
        if ((defaults = ShapeTypeRegistry.getDefaultProperties(shape.getShapeType())) != null) value = defaults.fetchValue(327 + i);

      if (value != null) {
        int modifier = (Integer) value;
        modifier = FieldUtils.scaleInt(modifier, context.getDefaultScale());
        modifiers = MessageFormatter.format("{0} {1}", modifiers, NumberParser.formatInt(modifier));
      }
    }
    // Every value was appended with a leading space, which this removes. The attribute is written
    // even when no modifier was found.
    modifiers = MessageFormatter.trimWhitespace(modifiers);
    writer.writeAttribute("draw:modifiers", modifiers);
  }

  /**
   * The box always starts at 0 0. Its size is the coordinate width and height passed through the
   * same scale used for modifiers and path points.
   */
  private void writeViewBox(ShapeBase base) {
    String string =
        MessageFormatter.format(
            "{0} {1} {2} {3}",
            new Object[] {
              0,
              0,
              FieldUtils.scaleInt(base.getShapeProps().getCoordWidth(), context.getDefaultScale()),
              FieldUtils.scaleInt(base.getShapeProps().getCoordHeight(), context.getDefaultScale())
            });
    writer.writeAttribute("svg:viewBox", string);
  }

  private void writeEnhancedPath(Shape shape) {
    Point2[] allPoints;
    if ((allPoints = shape.getGeometryPaths()) == null) return;

    PathCommand[] pathList = shape.getCustomPaths();
    String pathStr = "";

    int cmdOpcode;
    String cmdStr, prevCmdStr = "";

    String x;
    String y;
    boolean isControlPoint;

    int pointIndex = 0;
    // Points are taken in order from the shared allPoints array, and pointIndex marks where the
    // current command's points begin. Commands with type -1 or an empty name are skipped without
    // moving pointIndex.
    for (int idx = 0; idx < pathList.length; idx++) {
      PathCommand cmd = pathList[idx];
      if ((cmdOpcode = cmd.getPathType()) == -1) continue;

      if (!StringUtil.isNotEmpty(cmdStr = ValueParser.pathCommandToString(cmdOpcode))) continue;

      int numPoints = cmd.totalPoints();

      // A command letter is written only when it differs from the previous one. An X following a
      // Y, or the reverse, is also not repeated, so points run on after the first letter.
      if (!MessageFormatter.areEqual(prevCmdStr, cmdStr) && !isAxisPair(cmdStr, prevCmdStr))
        pathStr = MessageFormatter.format("{0} {1}", pathStr, cmdStr);

      // The loop also stops at the end of allPoints, so a command that claims more points than
      // remain writes fewer. pointIndex still advances by the full claimed count.
      for (int i = pointIndex; i >= 0 && i < allPoints.length && i < pointIndex + numPoints; i++) {
        Point2 point = allPoints[i];
        isControlPoint = isCurveControlPoint(cmdOpcode, i, pointIndex);
        x = formatPathPoint(point.getX(), isControlPoint);
        y = formatPathPoint(point.getY(), isControlPoint);
        pathStr = MessageFormatter.format("{0} {1} {2}", new Object[] {pathStr, x, y});
      }
      pointIndex += numPoints;
      prevCmdStr = cmdStr;
    }
    pathStr = MessageFormatter.trimWhitespace(pathStr);
    writer.writeAttribute("draw:enhanced-path", pathStr);
  }

  /**
   * For commands 161 and 162, every third point of the command's run is a control point. With
   * pointIndex 4, point 6 gives (6 - 4 + 1) % 3 == 0 and therefore counts.
   */
  private static boolean isCurveControlPoint(int cmdOpcode, int i, int pointIndex) {
    var expr = cmdOpcode;
    var flag = true;
    if ((expr != 162 && expr != 161)
        || (i - pointIndex + 1) % 3 != 0)
      flag = false;

    return flag;
  }

  private static boolean isAxisPair(String a, String b) {
    return ("X".equals(a) || "Y".equals(a)) && ("X".equals(b) || "Y".equals(b));
  }

  /**
   * A marked value is first mapped through glueIndexMap. A control point is then divided by 65536,
   * so 131072 becomes 2, while any other point is scaled by the context factor.
   */
  private String formatPathPoint(FlaggedValue2 ctrl_pt_ref, boolean isControlPoint) {
    int pathPoint;
    pathPoint = ctrl_pt_ref.isMarked() ? mapGlueIndex(ctrl_pt_ref.getValue(), ctrl_pt_ref.getValue()) : ctrl_pt_ref.getValue();

    if (isControlPoint) pathPoint = pathPoint / 65536;
    else pathPoint = FieldUtils.scaleInt(pathPoint, context.getDefaultScale());

    return NumberParser.formatInt(pathPoint);
  }

  /**
   * Returns map[index] only when the map exists and index is within it; otherwise returns fallback
   * unchanged.
   */
  private int mapGlueIndex(int index, int fallback) {
    int[] map = this.glueIndexMap;
    return (map != null && index >= 0 && index < map.length) ? map[index] : fallback;
  }

  private void writeNonPrimitiveShape(Shape shape) {
    Object value;
    // arg is the scaled size of a 21600-unit square, and Q is the scaled property 327, which
    // defaults to 0 when that property is absent.
    int Q = 0, arg = FieldUtils.scaleInt(21600, context.getDefaultScale());
    if ((value = shape.getPropertySource().fetchValue(327)) != null)
      Q = FieldUtils.scaleInt((Integer) value, context.getDefaultScale());

    // Uses Q, arg - Q and arg as the three placeholders. With arg 21600 and Q 3600, the path
    // starts "M 3600 0 X 0 3600 L 0 18000", so every corner is cut in by Q.
    String m = MessageFormatter.format(
            "M {0} 0 X 0 {0} L 0 {1} Y {0} {2} L {1} {2} X {2} {1} L {2} {0} Y {1} 0 Z N",
            Q, arg - Q, arg);

    writer.writeAttribute("draw:type", "non-primitive");
    writer.writeIntAttribute("draw:modifiers", Q);
    // The view box is a square of side arg, matching the coordinates used in the path above.
    writer.writeAttribute("svg:viewBox", MessageFormatter.format("0 0 {0} {0}", arg));
    writer.writeAttribute("draw:enhanced-path", m);
    writeTextAreas(shape);
  }
}
