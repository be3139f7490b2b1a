/*
 * Turns VML markup, read through the context's XmlReader, into shape nodes and their numbered
 * shape attributes. collectShapes and readBackground are the entry points. Both hand each element
 * to readShapeElement or readShapeBody, which first maps the element's attributes and then sends
 * each child element to a dedicated reader that writes further keys. Every switch picks its branch
 * by the position of a name in the shared attributeNames table, so case numbers must stay in step
 * with that list's order. The context carries state across calls: style references registered by
 * shapetype elements and looked up by later shapes, named shapes, and a flag that is on while
 * nested shape elements are read and changes how lengths are converted.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.Matcher2;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.StreamUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import java.util.ArrayList;

/**
 * Holds no instance state: every reader except collectShapes is static, and they share only the
 * context passed in and the static tables at the end of the class.
 */
final class ShapeReader extends VmlAttributeHelper implements ShapeProvider {
   ShapeReader() {
   }

   /**
    * Reads the dxaOrig and dyaOrig attributes of the current element, then each child through
    * readShapeElement. A returned shape is added only if the list does not already contain it.
    * Children that yield null, such as shapetype definitions or skipped elements, add nothing, so
    * the list can be empty.
    */
   @Override
   public final ArrayList<ShapeBase> collectShapes(VmlReaderContext context) throws Exception {
      XmlReader xmlReader = context.getNodeBuilder();
      ArrayList<ShapeBase> shapes = new ArrayList<ShapeBase>();
      int docDxa = 0;
      int docDya = 0;

      // Attributes are read before moveToContent leaves the attribute list; an absent or zero
      // value leaves the matching size adjustment below switched off.
      while(xmlReader.moveToNextAttribute()) {
         switch(attributeNames.indexOf(xmlReader.getLocalName())) {
         case 0:
            docDxa = xmlReader.getIntValue();
            break;
         case 1:
            docDya = xmlReader.getIntValue();
         }
      }

      xmlReader.moveToContent();

      // The element's own name is taken first so moveToNextChild can recognise when the reader
      // reaches that element's end.
      for(String localName = xmlReader.getLocalName(); xmlReader.moveToNextChild(localName); ) {
         ShapeBase shapeBase;
         if ((shapeBase = com.drarorel.tika.asp.words.ShapeReader.readShapeElement(context)) != null && !shapes.contains(shapeBase)) {
            NodeUtils.addToList(shapes, shapeBase);
         }
      }

      // Only the first shape is adjusted. Its width is snapped to a multiple of docDxa/20000
      // points. For width 100 and docDxa 30000: 100*20/30000*1000 = 66.67, rounded by
      // MathUtil.round to 67, then 67*30000/1000/20 = 100.5; the change of 0.5 exceeds 0.1, so the
      // width becomes 100.5. With docDxa 3000 the result is 100.05, within 0.1, so the width stays
      // 100.
      if (shapes.size() > 0) {
         ShapeBase firstShape = shapes.get(0);
         double newWidth;
         if (docDxa > 0 && Math.abs((newWidth = MathUtil.round(firstShape.getWidth() * 20.0D / (double)docDxa * 1000.0D) * (double)docDxa / 1000.0D / 20.0D) - firstShape.getWidth()) > 0.1D) {
            firstShape.setWidthPoints(newWidth);
         }

         // Height is snapped the same way against docDya.
         double newHeight;
         if (docDya > 0 && Math.abs((newHeight = MathUtil.round(firstShape.getHeight() * 20.0D / (double)docDya * 1000.0D) * (double)docDya / 1000.0D / 20.0D) - firstShape.getHeight()) > 0.1D) {
            firstShape.setHeightPoints(newHeight);
         }
      }

      return shapes;
   }

   /**
    * Reads the element into a throwaway Shape and returns only its attribute set. The Shape node
    * itself is discarded, so nothing is added to the document tree.
    */
   static PropertySource readShapeAttributes(VmlReaderContext context) throws Exception {
      context.getNodeBuilder().getLocalName();
      Shape shape = new Shape(context.getDocument());
      readShapeBody(context, shape);
      return shape.getShapeAttrs();
   }

   /**
    * Creates the background Shape with type argument 1 and attaches it to the document before any
    * child is read, so it is set even when bgPict has no usable child. A background child is read
    * as picture attributes under the w prefix or as a full shape body under the v prefix; with any
    * other prefix neither branch runs.
    */
   static void readBackground(VmlReaderContext context) throws Exception {
      Shape shape = new Shape(context.getDocument(), 1);
      context.getDocument().setBackgroundShape(shape);
      XmlReader xmlReader = context.getNodeBuilder();

      while(xmlReader.moveToNextChild("bgPict")) {
         switch(attributeNames.indexOf(xmlReader.getLocalName())) {
         case 2:
            context.finishDocument();
            break;
         case 3:
            if ("w".equals(xmlReader.getPrefix())) {
               readPictureAttributes(context, shape);
            } else if ("v".equals(xmlReader.getPrefix())) {
               readShapeBody(context, shape);
            }
            break;
         default:
            xmlReader.skipElement();
         }
      }

   }

   /**
    * Only background and bgcolor count here; other attributes fall into no case and are ignored
    * without a warning. background is resolved to image bytes by the context for key 4110. bgcolor
    * is parsed into key 385 unless it is exactly "white", which leaves the key as it was.
    */
   private static void readPictureAttributes(VmlReaderContext context, ShapeBase shape) throws Exception {
      XmlReader xmlReader = context.getNodeBuilder();

      while(xmlReader.moveToNextAttribute()) {
         String value = xmlReader.getValue();
         switch(attributeNames.indexOf(xmlReader.getLocalName())) {
         case 3:
            shape.setShapeAttr(4110, context.getImageBytes(value));
            break;
         case 4:
            if (!"white".equals(value)) {
               shape.setShapeAttr(385, ColorConverter.parseColor(value));
            }
         }
      }
   }

   static ShapeBase readShapeElement(VmlReaderContext context) throws Exception {
      ShapeBase shape = null;
      XmlReader xmlReader = context.getNodeBuilder();
      switch(attributeNames.indexOf(xmlReader.getLocalName())) {
      case 2:
         context.finishDocument();
         break;
      case 5:
         // The id is read before readShapeAttributes walks the attributes. The resulting set is
         // registered under it, so a later shape can reach it through getStyleRef in
         // readShapeBody.
         String shapeId = xmlReader.getAttribute("id", (String)null);
         PropertySource shapeAttrs;
         dropMismatchedPath(shapeAttrs = readShapeAttributes(context));
         context.registerStyleRef(shapeId, shapeAttrs);
         break;
      case 6:
         shape = new GroupShape(context.getDocument());
         readShapeBody(context, shape);
         break;
      case 7:
      case 8:
      case 9:
         shape = new Shape(context.getDocument());
         readShapeBody(context, shape);
         break;
      case 10:
         shape = new Shape(context.getDocument(), 1);
         readShapeBody(context, shape);
         break;
      case 11:
         shape = new Shape(context.getDocument(), 2);
         readShapeBody(context, shape);
         break;
      case 12:
         shape = new Shape(context.getDocument(), 20);
         readShapeBody(context, shape);
         break;
      case 13:
         shape = new Shape(context.getDocument(), 3);
         readShapeBody(context, shape);
         break;
      case 14:
         shape = readScriptAnchorShape(context);
         break;
      case 15:
      case 16:
         xmlReader.skipElement();
         break;
      case 17:
         shape = OleShapeReader.readOleShape(context);
         break;
      case 18:
         shape = OleShapeReader.readOleControl(context);
         break;
      case 19:
         OleShapeReader.readOleObject(context);
         break;
      default:
         xmlReader.skipElement();
      }

      return shape;
   }

   /**
    * Removes key 4155 from a read attribute set when two conditions hold: the registry has a
    * definition for that key, and both sets carry a key-325 point array whose lengths differ. For
    * example, a registry array of 4 points against 6 read points removes the key. When either
    * array is missing, or the key has no registry definition, the set is left unchanged.
    */
   static void dropMismatchedPath(PropertySource shapeAttrs) {
      Object shapeTypeObj = shapeAttrs.get(4155);
      PropertySource typeAttrs = null;
      if (shapeTypeObj != null) {
         typeAttrs = ShapeTypeRegistry.getShapeType((Integer)shapeTypeObj);
      }

      if (typeAttrs == null) {
         return;
      }

      ShapePoint[] typePath = (ShapePoint[])typeAttrs.getValueOrDefault(325);
      ShapePoint[] instancePath = (ShapePoint[])shapeAttrs.getValueOrDefault(325);
      if (typePath != null && instancePath != null && typePath.length != instancePath.length) {
         shapeAttrs.remove(4155);
      }

   }

   /**
    * Builds a shape for a scriptAnchor element. Shape index 75 and a fixed group of attribute keys
    * are preset. The language, args and scriptText children then fill keys 922, 919 and 910. Key
    * 920 is written only when parseScriptLanguage returns something other than -1 for the language
    * text.
    */
   private static Shape readScriptAnchorShape(VmlReaderContext context) {
      Shape shape = new Shape(context.getDocument());
      shape.setShapeIndex(75);
      shape.setShapeAttr(959, false);
      shape.setShapeAttr(508, false);
      shape.setShapeAttr(4097, 0);
      shape.setShapeAttr(127, true);
      shape.setShapeAttr(4096, 0);
      shape.setShapeAttr(4103, "Normal");
      shape.setShapeAttr(958, true);
      shape.setShapeAttr(951, false);
      shape.setShapeAttr(952, true);
      XmlReader xmlReader = context.getNodeBuilder();

      while(xmlReader.moveToNextChild("scriptAnchor")) {
         String textValue = xmlReader.readElementText();
         switch(attributeNames.indexOf(xmlReader.getLocalName())) {
         case 20:
            shape.setShapeAttr(922, textValue);
            int index;
            if ((index = AttributeValueParser.parseScriptLanguage(textValue)) != -1) {
               shape.setShapeAttr(920, index);
            }
            break;
         case 21:
            shape.setShapeAttr(919, textValue);
            break;
         case 22:
            shape.setShapeAttr(910, textValue);
            break;
         default:
            xmlReader.skipElement();
         }
      }

      return shape;
   }

   /**
    * Fills a shape in three phases. First come the element's attributes. Next come decisions that
    * need several attributes at once: line endpoints, the shape type from spt or type, and the
    * name and key 4124. Last come the child elements, read until the element's end. Callers must
    * leave the reader on the element itself, because its name is taken as the end marker.
    */
   static void readShapeBody(VmlReaderContext context, ShapeBase shape) throws Exception {
      XmlReader xmlReader = context.getNodeBuilder();
      // Taken before the attribute loop, because while the reader is on an attribute, getLocalName
      // returns the attribute's name.
      String endElement = xmlReader.getLocalName();
      String name = null;
      String title = null;
      String imageName = null;
      String fillName = null;
      // from and to are kept until all attributes are read. applyPolygonBounds also needs the
      // left, top, width and height that the style attribute may set later in the attribute order.
      VmlLengthValue[] path1 = null;
      VmlLengthValue[] path2 = null;

      while(xmlReader.moveToNextAttribute()) {
         String value = xmlReader.getValue();
         switch(attributeNames.indexOf(xmlReader.getLocalName())) {
         case 23:
            name = value;
            break;
         case 24:
            title = value;
            break;
         case 25:
            imageName = value;
            break;
         case 26:
            fillName = value;
            break;
         case 27:
            shape.setShapeAttr(1280, AttributeValueParser.parseSmartArtLayout(value));
            break;
         case 28:
            shape.setShapeAttr(897, value);
            break;
         case 29:
            applyStyleDeclarations(shape, value, context, xmlReader);
            break;
         // ole is accepted and ignored, so it raises no warning.
         case 30:
            break;
         case 31:
            shape.setShapeAttr(4106, parseBorder(value));
            break;
         case 32:
            shape.setShapeAttr(4107, parseBorder(value));
            break;
         case 33:
            shape.setShapeAttr(4108, parseBorder(value));
            break;
         case 34:
            shape.setShapeAttr(4109, parseBorder(value));
            break;
         case 35:
            setBooleanAttr(shape, 944, value);
            break;
         case 36:
            setBooleanAttr(shape, 950, value);
            break;
         case 37:
            // Missing parts default to 0: "10" packs (10, 0), and "10,20" packs (10, 20).
            if (StringUtil2.isNotEmpty(value)) {
               int[] coordOrigin;
               shape.setCoordOriginPacked(NodeUtils.packCoordinates((coordOrigin = VmlValueFormatter.parseIntArray(value)).length > 0 ? coordOrigin[0] : 0, coordOrigin.length > 1 ? coordOrigin[1] : 0));
            }
            break;
         case 38:
            // An empty value stores the packed size 1000 by 1000; a single value such as "500"
            // gives 500 by 0.
            long coordSize;
            if (StringUtil2.isNotEmpty(value)) {
               int[] coordSizeParts;
               coordSize = StreamUtil.packSize((coordSizeParts = VmlValueFormatter.parseIntArray(value)).length > 0 ? coordSizeParts[0] : 0, coordSizeParts.length > 1 ? coordSizeParts[1] : 0);
            } else {
               coordSize = StreamUtil.packSize(1000, 1000);
            }

            shape.setCoordSizeRaw(coordSize);
            break;
         case 39:
            // Each adj value lands on key 327 plus its position; see parsePathOffsets.
            parsePathOffsets(shape, value);
            break;
         case 40:
            setPathData(shape, value);
            break;
         case 41:
            setPathSegments(shape, value);
            break;
         case 42:
            setBooleanAttr(shape, 827, value);
            break;
         // fill and filled both write key 443, so when both appear the later one wins.
         case 43:
         case 44:
            setBooleanAttr(shape, 443, value);
            break;
         case 45:
            shape.setShapeAttr(385, ColorConverter.parseColor(value));
            break;
         case 46:
            shape.setShapeAttr(777, xmlReader.getIntValue());
            break;
         case 47:
            shape.setShapeAttr(778, xmlReader.getIntValue());
            break;
         case 48:
            shape.setShapeAttr(771, AttributeValueParser.parseConnectorShape(value));
            break;
         case 49:
            setBooleanAttr(shape, 508, value);
            break;
         case 50:
            shape.setShapeAttr(448, ColorConverter.parseColor(value));
            break;
         case 51:
            setPercentSize(shape, value);
            break;
         case 52:
            setBooleanAttr(shape, 505, value);
            break;
         case 53:
            shape.setShapeAttr(898, value);
            break;
         case 54:
            shape.setShapeAttr(4120, value);
            break;
         case 55:
            shape.setShapeAttr(909, value);
            break;
         case 56:
            setBooleanAttr(shape, 945, value);
            break;
         case 57:
            setBooleanAttr(shape, 956, value);
            break;
         case 58:
            setBooleanAttr(shape, 826, value);
            break;
         case 59:
            shape.setShapeAttr(772, AttributeValueParser.parseImageColor(value));
            break;
         case 60:
            shape.setShapeAttr(773, AttributeValueParser.parseImageColor(value));
            break;
         case 61:
            shape.setShapeAttr(774, AttributeValueParser.parseImageColor(value));
            break;
         case 62:
            setBooleanAttr(shape, 948, value);
            break;
         case 63:
            setBooleanAttr(shape, 946, value);
            break;
         case 64:
            setBooleanAttr(shape, 947, value);
            break;
         case 65:
            setEncodedAttr(shape, 915, value);
            break;
         case 66:
            shape.setShapeAttr(916, AttributeValueParser.parseParagraphAlign(value));
            break;
         case 67:
            // from and to count only on type-20 shapes, the ones readShapeElement builds for line;
            // on any other shape they are dropped.
            if (shape.getShapeType() == 20) {
               path1 = splitValues(value);
            }
            break;
         case 68:
            if (shape.getShapeType() == 20) {
               path2 = splitValues(value);
            }
            break;
         // arcsize writes key 327, the same key the first adj value fills, so of the two
         // attributes the later one wins.
         case 69:
            setOpacity(shape, value);
            break;
         case 70:
            // Integer pairs become the wrap polygon. A value with fewer than two numbers yields
            // null and leaves key 899 unset.
            ShapePoint[] wrapCoords;
            if ((wrapCoords = parsePoints(xmlReader.getValue())) != null) {
               shape.setShapeAttr(899, wrapCoords);
            }
            break;
         case 71:
            // The raw attribute text is stored as the bytes of the Unicode encoding that Encodings
            // supplies.
            shape.setShapeAttr(780, Encodings.getUnicode().getBytes(value));
            break;
         case 72:
            setGfxData(shape, value, xmlReader);
            break;
         default:
            // An unknown attribute is not fatal: a warning is emitted and the loop goes on with
            // the next attribute.
            xmlReader.emitWarning(65536, 4, MessageFormatter.format("Import of element '{0}' is not supported upon VML import by Aspose.Words.", new Object[]{xmlReader.getLocalName()}));
         }
      }

      // Runs only after all attributes, so both the endpoints and the style position are known; it
      // does nothing unless the shape type is 20.
      applyPolygonBounds(path1, path2, shape, context.isFlagSet());
      // spt takes precedence: the type reference is considered only when spt is absent or empty.
      if (StringUtil2.isNotEmpty(imageName)) {
         setImageOrReference(shape, imageName);
      } else if (StringUtil2.isNotEmpty(fillName)) {
         PropertySource imageRefSource;
         // A referenced style whose type key has a shipped definition only passes on that key, as
         // the writer writes that definition. Otherwise all of the style's attributes (its path,
         // formulas and adjustments among them) are merged under the shape's own: the style is
         // copied first and the shape second, so the shape's values override it.
         if ((imageRefSource = context.getStyleRef(fillName)) != null && imageRefSource.hasLocal(4155)
               && ShapeTypeRegistry.getShapeType((Integer)imageRefSource.get(4155)) != null) {
            shape.setShapeAttr(4155, imageRefSource.get(4155));
         } else {
            if (imageRefSource != null) {
               PropertySource mergedAttrs = new PropertySource();
               imageRefSource.copyAllWithDefaultsTo(mergedAttrs);
               shape.getShapeAttrs().copyAllWithDefaultsTo(mergedAttrs);
               shape.setShapeAttrs(mergedAttrs);
            }

            // Even after a merge, the type value is still parsed for a trailing number, which can
            // set key 4155 if the registry knows it.
            setImageOrReference(shape, fillName);
         }
      }

      // With spid present, its number goes to key 4124 and id becomes the shape's name. Without
      // spid, id's number goes to key 4124 and no name is set here.
      if (StringUtil2.isNotEmpty(title)) {
         setIntAttribute(shape, 4124, title);
         if (StringUtil2.isNotEmpty(name)) {
            shape.setName(name);
         }
      } else if (StringUtil2.isNotEmpty(name)) {
         setIntAttribute(shape, 4124, name);
      }

      // The shape is registered under id whenever id is present, even when spid supplied key 4124.
      if (StringUtil2.isNotEmpty(name)) {
         context.registerShape(name, shape);
      }

      // When readExtraAttributes returns true, the next pass skips moveToNextChild and dispatches
      // on the node the reader already stands on, so that node is not stepped over.
      boolean isNextRead = false;
      boolean breakLoop = true;

      while(true) {
         if (!isNextRead) {
            breakLoop = xmlReader.moveToNextChild(endElement);
         }

         // At the element's end, a shape for which isEmptyWrapper is true has its wrap polygon
         // normalised before returning.
         if (!breakLoop) {
            if (shape.isEmptyWrapper()) {
               shape.normalizeWrapPolygon();
            }

            return;
         }

         isNextRead = false;
         // Children go by name to their readers: path (40) to readFillAttributes, fill (43) to
         // VmlFillImporter, ink (73) to readTextFlags, stroke (74) to readImageAttributes,
         // textpath (81) to readStrokeAttributes, lock (83) to readTextPathAttributes, textbox
         // (84) to readExtraAttributes, callout (86) to readLayoutAttributes, wrap (87) to
         // readPositionAttributes.
         switch(attributeNames.indexOf(xmlReader.getLocalName())) {
         case 2:
            context.finishDocument();
            break;
         case 40:
            readFillAttributes(shape, xmlReader);
            break;
         case 43:
            VmlFillImporter.readShapeData(shape, context);
            break;
         // Any other child is read as a nested shape only when getShapeType returns -1. The
         // context flag is on during that read, so nested lengths are converted in the flagged
         // mode, and it is switched off afterwards. Shapes of other types skip unknown children.
         default:
            if (shape.getShapeType() == -1) {
               context.setFlagSet(true);
               ShapeBase subShape;
               if ((subShape = readShapeElement(context)) != null) {
                  shape.appendNode(subShape);
               }

               context.setFlagSet(false);
            } else {
               xmlReader.skipElement();
            }
            break;
         case 73:
            readTextFlags(shape, context);
            break;
         case 74:
            readImageAttributes(shape, context);
            break;
         case 75:
         case 76:
            // Image data is ignored on groups. When it yields an image on a shape of type 0, key
            // 4155 becomes 100, the value setImageOrReference uses for "#image" names.
            if (!shape.isGroup()) {
               readImageElement((Shape)shape, context);
               if (((Shape)shape).hasImage() && shape.getShapeType() == 0) {
                  shape.setShapeAttr(4155, 100);
               }
            }
            break;
         case 77:
            readSignatureAttributes(shape, xmlReader);
            break;
         case 78:
            VmlShapeParser.parseShapeAttributes(shape, xmlReader);
            break;
         case 79:
            ExtrusionReader.readExtrusion(shape, xmlReader);
            break;
         case 80:
            readFormulas(shape, xmlReader);
            break;
         case 81:
            readStrokeAttributes(shape, xmlReader);
            break;
         case 82:
            readHandles(shape, xmlReader);
            break;
         case 83:
            readTextPathAttributes(shape, xmlReader);
            break;
         case 84:
            isNextRead = readExtraAttributes(context, shape);
            break;
         case 85:
            VmlDiagramReader.readShape(shape, xmlReader);
            break;
         case 86:
            readLayoutAttributes(shape, xmlReader);
            break;
         case 87:
            readPositionAttributes(shape, xmlReader);
            break;
         case 88:
            // The element's presence alone sets key 4099; its attributes are not read.
            shape.setShapeAttr(4099, Boolean.TRUE);
            break;
         case 89:
            readBorder(shape, 4106, xmlReader);
            break;
         case 90:
            readBorder(shape, 4107, xmlReader);
            break;
         case 91:
            readBorder(shape, 4108, xmlReader);
            break;
         case 92:
            readBorder(shape, 4109, xmlReader);
         }
      }
   }

   /**
    * The trimmed value must parse as a long. On a NumberFormatException a warning is emitted and
    * key 781 keeps its previous value.
    */
   private static void setGfxData(ShapeBase shape, String value, XmlReader xmlReader) {
      try {
         shape.setShapeAttr(781, Long.parseLong(value.trim()));
      } catch (NumberFormatException e) {
         xmlReader.emitWarning(65536, 4, "GFX data is corrupted, ignored.");
      }
   }

   /**
    * A strokeweight with a unit is handed to setAttrValue as a VmlLengthValue. A unitless one is
    * converted with toPoints and cast to int for key 459, so 2.7 becomes 2.
    */
   private static void setPercentSize(ShapeBase shape, String value) {
      VmlLengthValue rsValue;
      if (!(rsValue = new VmlLengthValue(value)).isUnitless()) {
         setAttrValue(shape, 459, rsValue);
      } else {
         shape.setShapeAttr(459, (int)rsValue.toPoints());
      }

   }

   /**
    * For type-20 shapes, this derives position and size from the two endpoints and records the
    * direction in a two-point path. Example without the flag: points (100,0) and (0,200) give left
    * 0, top 0, bx -100 and by 200. Dividing by 20 gives width 5 and height 10. The path becomes
    * (21600,0) to (0,21600) and, since bx is negative, is stored under key 325. With the flag set,
    * the values are used undivided. When both differences are non-negative, no path is stored.
    */
   private static void applyPolygonBounds(VmlLengthValue[] path1, VmlLengthValue[] path2, ShapeBase shape, boolean isFlagSet) {
      if (shape.getShapeType() != 20) {
         return;
      } else {
         ShapePoint[] path;
         // A missing stored path, or one with fewer than two points, is replaced by a fresh
         // two-element array.
         if ((path = (ShapePoint[])shape.getDirectShapeAttr(325)) == null || path.length < 2) {
            path = new ShapePoint[2];
         }

         ShapePoint pt1 = computePathPoint(path1, true, isFlagSet, shape);
         ShapePoint pt2 = computePathPoint(path2, false, isFlagSet, shape);
         int top = pt1.getY().getValue() < pt2.getY().getValue() ? pt1.getY().getValue() : pt2.getY().getValue();
         int left = pt1.getX().getValue() < pt2.getX().getValue() ? pt1.getX().getValue() : pt2.getX().getValue();
         shape.setLeft(isFlagSet ? (double)left : (double)left / 20.0D);
         shape.setTop(isFlagSet ? (double)top : (double)top / 20.0D);
         int bx = pt2.getX().getValue() - pt1.getX().getValue();
         shape.setWidthPoints(Math.abs(isFlagSet ? (double)bx : (double)bx / 20.0D));
         int by = pt2.getY().getValue() - pt1.getY().getValue();
         shape.setHeightPoints(Math.abs(isFlagSet ? (double)by : (double)by / 20.0D));
         path[0] = new ShapePoint(bx < 0 ? 21600 : 0, by < 0 ? 21600 : 0);
         path[1] = new ShapePoint(bx >= 0 ? 21600 : 0, by >= 0 ? 21600 : 0);
         if (bx < 0 || by < 0) {
            shape.setShapeAttr(325, path);
         }

      }
   }

   /**
    * Returns the from point when isFirst is true and the to point otherwise. The fallback d is
    * 1000 with the flag set, else NodeUtils.toIntValue(50.0). The first point falls back to 0 and
    * the second to d in both coordinates, because the same value feeds getLeftCoord and
    * getTopCoord. Position keys on the shape override the fallback, and a distance in segments
    * overrides both.
    */
   private static ShapePoint computePathPoint(VmlLengthValue[] segments, boolean isFirst, boolean isFlagSet, ShapeBase shape) {
      int top = isFlagSet ? 1000 : NodeUtils.toIntValue(50.0D);
      int left = isFirst ? 0 : top;
      int left1 = getLeftCoord(isFirst, shape, left, isFlagSet);
      int top1 = getTopCoord(isFirst, shape, left, isFlagSet);
      FlaggedInt x = pathComponent(segments, left1, 0, isFlagSet);
      FlaggedInt y = pathComponent(segments, top1, 1, isFlagSet);
      return new ShapePoint(x, y);
   }

   /**
    * The first point uses the shape's left when key 4129 is set. The second point uses left plus
    * width only when both 4129 and 4131 are set. Otherwise size is returned.
    */
   private static int getLeftCoord(boolean isFirst, ShapeBase shape, int size, boolean isFlagSet) {
      int leftSize;
      if (isFirst) {
         PropertySource shapeAttrs = shape.getShapeAttrs();
         if (shapeAttrs.containsKey(4129)) {
            leftSize = toCoordinate(shape.getLeft(), isFlagSet);
         } else {
            leftSize = size;
         }
      } else if ((shape.getShapeAttrs().containsKey(4129) && shape.getShapeAttrs().containsKey(4131))) {
         leftSize = toCoordinate(shape.getLeft() + shape.getWidth(), isFlagSet);
      } else {
         leftSize = size;
      }

      return leftSize;
   }

   /**
    * Vertical counterpart of getLeftCoord: key 4130 gates the top, and 4130 together with 4132
    * gate top plus height.
    */
   private static int getTopCoord(boolean isFirst, ShapeBase shape, int size, boolean isFlagSet) {
      int topSize;
      if (isFirst) {
         PropertySource shapeAttrs = shape.getShapeAttrs();
         if (shapeAttrs.containsKey(4130)) {
            topSize = toCoordinate(shape.getTop(), isFlagSet);
         } else {
            topSize = size;
         }
      } else if ((shape.getShapeAttrs().containsKey(4130) && shape.getShapeAttrs().containsKey(4132))) {
         topSize = toCoordinate(shape.getTop() + shape.getHeight(), isFlagSet);
      } else {
         topSize = size;
      }

      return topSize;
   }

   /**
    * With the flag set, the position is rounded up by DoubleUtil.roundUpToInt; otherwise it is
    * converted by NodeUtils.toIntValue, the same conversion used for the unflagged fallback in
    * computePathPoint.
    */
   private static int toCoordinate(double position, boolean isFlagSet) {
      return isFlagSet ? DoubleUtil.roundUpToInt(position) : NodeUtils.toIntValue(position);
   }

   /**
    * componentIndex 0 reads x and 1 reads y. A null array, one too short, or a value that is not a
    * distance gives valueIfNoPath. With the flag set, a distance is converted to points and
    * rounded; otherwise toPointLength supplies the value.
    */
   private static FlaggedInt pathComponent(VmlLengthValue[] path, int valueIfNoPath, int componentIndex, boolean isFlagSet) {
      if (path != null && componentIndex <= path.length - 1) {
         VmlLengthValue pathValue;
         if (!(pathValue = path[componentIndex]).isDistance()) {
            return new FlaggedInt(valueIfNoPath);
         } else {
            return isFlagSet ? new FlaggedInt(DoubleUtil.roundToInt(pathValue.toPoints())) : path[componentIndex].toPointLength();
         }
      } else {
         return new FlaggedInt(valueIfNoPath);
      }
   }

   /**
    * Key 1980 is set to true before any attribute is read, so it becomes false only through an
    * explicit showsigndate value. ext is accepted with no effect. Other names draw a warning with
    * a different code from the one the shape readers use.
    */
   private static void readSignatureAttributes(ShapeBase shape, XmlReader xmlReader) {
      shape.setShapeAttr(1980, true);

      while(xmlReader.moveToNextAttribute()) {
         switch(attributeNames.indexOf(xmlReader.getLocalName())) {
         case 23:
            shape.setShapeAttr(1921, xmlReader.getValue());
            break;
         case 93:
            shape.setShapeAttr(1927, xmlReader.getValue());
            break;
         case 94:
            shape.setShapeAttr(1981, xmlReader.getValueAsBoolean());
            break;
         case 95:
            break;
         case 96:
            shape.setShapeAttr(1983, xmlReader.getValueAsBoolean());
            break;
         case 97:
            shape.setShapeAttr(1922, xmlReader.getValue());
            break;
         case 98:
            shape.setShapeAttr(1980, xmlReader.getValueAsBoolean());
            break;
         case 99:
            shape.setShapeAttr(1926, xmlReader.getValue());
            break;
         case 100:
            shape.setShapeAttr(1982, xmlReader.getValueAsBoolean());
            break;
         case 101:
            shape.setShapeAttr(1928, xmlReader.getValue());
            break;
         case 102:
            shape.setShapeAttr(1923, xmlReader.getValue());
            break;
         case 103:
            shape.setShapeAttr(1924, xmlReader.getValue());
            break;
         case 104:
            shape.setShapeAttr(1925, xmlReader.getValue());
            break;
         default:
            xmlReader.emitWarning(16777216, 4, MessageFormatter.format("Tag or attribute with name '{0}' is unexpected.", new Object[]{xmlReader.getLocalName()}));
         }
      }

   }

   /**
    * Collects every signed integer run in the text, ignoring all other characters, and pairs the
    * runs into points. Example: "0,0 10,-5 7" yields (0,0) and (10,-5), and the unpaired 7 is
    * dropped. Returns null when fewer than two numbers are found.
    */
   private static ShapePoint[] parsePoints(String value) {
      Matcher2 matcher;
      String[] splitValues = new String[(matcher = (new RegexPattern("-?\\d+")).matchAll(value)).getCount()];

      for(int i = 0; i < matcher.getCount(); ++i) {
         splitValues[i] = matcher.getMatch(i).getValue();
      }

      ShapePoint[] points = new ShapePoint[splitValues.length / 2];

      for(int i = 0; i < splitValues.length / 2; ++i) {
         points[i] = new ShapePoint(ValueListParser.parseLength(splitValues[2 * i]), ValueListParser.parseLength(splitValues[2 * i + 1]));
      }

      return points.length != 0 ? points : null;
   }

   /**
    * Stores the number that parseTrailingNumber finds at the end of value. Integer.MIN_VALUE from
    * it means no number, and nothing is written. For key 4155 the number must also have a name in
    * ShapeTypeRegistry, otherwise it is dropped.
    */
   private static void setIntAttribute(ShapeBase shape, int key, String value) throws Exception {
      int index;
      if ((index = SdtLockMode.parseTrailingNumber(value)) != Integer.MIN_VALUE && (key != 4155 || ShapeTypeRegistry.getShapeName(index) != null)) {
         shape.setShapeAttr(key, index);
      }
   }

   /**
    * Applies each declaration in order, then settles key 4097: 3 when position:absolute appears,
    * else 0. A style attribute therefore always leaves key 4097 set. The position declaration also
    * reaches applyStyleProperty, where it changes nothing.
    */
   private static void applyStyleDeclarations(ShapeBase shape, String value, VmlReaderContext context, XmlReader xmlReader) {
      StyleDeclaration[] styleDeclarationList = parseStyleDeclarations(value);
      boolean isRelative = true;

      for(int i = 0; i < styleDeclarationList.length; ++i) {
         String name = styleDeclarationList[i].getName();
         String styleValue = styleDeclarationList[i].getValue();
         if ("position".equals(name) && "absolute".equals(styleValue)) {
            shape.setShapeAttr(4097, 3);
            isRelative = false;
         }

         applyStyleProperty(shape, name, styleValue, context, xmlReader);
      }

      if (isRelative) {
         shape.setShapeAttr(4097, 0);
      }

   }

   /**
    * Maps one style declaration to shape state. top, left, width and height use parseLength, which
    * treats unitless values as px unless the context flag is on. A value that is not a distance
    * falls back to 0 for position and 50.25 for size. text-align returns at once, and unknown
    * names draw a warning.
    */
   private static void applyStyleProperty(ShapeBase shape, String name, String value, VmlReaderContext context, XmlReader xmlReader) {
      switch(attributeNames.indexOf(name)) {
      case 105:
         return;
      case 106:
      case 107:
         shape.setTop(parseLength(value, 0.0D, !context.isFlagSet()));
         break;
      case 108:
      case 109:
         shape.setLeft(parseLength(value, 0.0D, !context.isFlagSet()));
         break;
      case 110:
         shape.setWidthPoints(parseLength(value, 50.25D, !context.isFlagSet()));
         break;
      case 111:
         shape.setHeightPoints(parseLength(value, 50.25D, !context.isFlagSet()));
         break;
      case 112:
         shape.setShapeAttr(4, parseIntValue(value));
         break;
      case 113:
         // Flip bits accumulate: the parsed bits are ORed into any value already held in key 4096,
         // so an earlier flip is kept.
         int wrapFlags;
         if (shape.getDirectShapeAttr(4096) != null) {
            wrapFlags = (Integer)shape.getDirectShapeAttr(4096);
         } else {
            wrapFlags = 0;
         }

         shape.setShapeAttr(4096, wrapFlags | AttributeValueParser.parseWrapSide(value));
         break;
      case 114:
         setEnumAttr(shape, 958, "hidden", "visible", value);
         break;
      case 115:
         // "auto" counts as 0, and a negative order also sets key 954. The order is stored raw for
         // a WordMlDocumentParser context and adjusted for the behind-text state otherwise. Then
         // the shape is handed to the context with addShape.
         int zOrder;
         if ((zOrder = MessageFormatter.areEqual(value, "auto") ? 0 : IntParser.parseInt(value)) < 0) {
            shape.setShapeAttr(954, true);
         }

         shape.setZOrder(context instanceof WordMlDocumentParser ? zOrder : ZOrderUtil.adjustForBehindText(zOrder, shape.getBehindText()));
         context.addShape(shape);
         break;
      case 116:
         setBooleanAttr(shape, 953, value);
         break;
      case 117:
         setNumericAttr(shape, 900, value);
         break;
      case 118:
         setNumericAttr(shape, 901, value);
         break;
      case 119:
         setNumericAttr(shape, 902, value);
         break;
      case 120:
         setNumericAttr(shape, 903, value);
         break;
      case 121:
         shape.setShapeAttr(911, EnumParser.parseVmlPositionHorizontal(value));
         break;
      case 122:
         shape.setShapeAttr(912, EnumParser.parseVmlPositionHorizontalRelative(value));
         break;
      case 123:
         shape.setShapeAttr(913, EnumParser.parseVmlPositionVertical(value));
         break;
      case 124:
         shape.setShapeAttr(914, EnumParser.parseVmlPositionVerticalRelative(value));
         break;
      case 125:
         shape.setShapeAttr(133, AttributeValueParser.parseBlockType(value));
         break;
      case 126:
         break;
      case 127:
         shape.setShapeAttr(135, AttributeValueParser.parseTextAnchor(value));
         break;
      case 128:
         shape.setShapeAttr(1986, IntParser.parseIntStrict(value));
         break;
      case 129:
         shape.setShapeAttr(1987, IntParser.parseIntStrict(value));
         break;
      case 130:
         shape.setShapeAttr(1984, IntParser.parseIntStrict(value));
         break;
      case 131:
         shape.setShapeAttr(1985, IntParser.parseIntStrict(value));
         break;
      case 132:
         shape.setShapeAttr(1988, EnumParser.parseVmlWidthRelative(value));
         break;
      case 133:
         shape.setShapeAttr(1989, EnumParser.parseVmlHeightRelative(value));
         break;
      default:
         xmlReader.emitWarning(65536, 4, MessageFormatter.format("Import of element '{0}' is not supported upon VML import by Aspose.Words.", new Object[]{xmlReader.getLocalName()}));
      }

   }

   /**
    * Reads an ink element. i is trimmed and parsed with Long.parseLong; unlike in setGfxData, a
    * NumberFormatException is not caught here and leaves this method. annotation is true only for
    * exactly "t". Other attributes are ignored without a warning.
    */
   private static void readTextFlags(ShapeBase shape, VmlReaderContext context) {
      XmlReader xmlReader = context.getNodeBuilder();

      while(xmlReader.moveToNextAttribute()) {
         String value = xmlReader.getValue();
         switch(attributeNames.indexOf(xmlReader.getLocalName())) {
         case 134:
            shape.setShapeAttr(1792, Long.parseLong(value.trim()));
            break;
         case 135:
            shape.setShapeAttr(1855, "t".equals(value));
         }
      }

   }

   /**
    * Reads a stroke element's attributes into line keys. id and src both load image bytes into key
    * 4111. title fills key 454 only when getOwn finds no value there yet, so an earlier value is
    * kept. Start and end arrows share the parseArrowType, parseLineWidth and parseArrowLength
    * parsers but write separate keys.
    */
   private static void readImageAttributes(ShapeBase shape, VmlReaderContext context) throws Exception {
      XmlReader xmlReader = context.getNodeBuilder();

      while(xmlReader.moveToNextAttribute()) {
         String value = xmlReader.getValue();
         switch(attributeNames.indexOf(xmlReader.getLocalName())) {
         case 23:
         case 136:
            shape.setShapeAttr(4111, context.getImageBytes(value));
            break;
         case 55:
            if (shape.getShapeAttrs().getOwn(454) == null) {
               shape.setShapeAttr(454, value);
            }
            break;
         case 137:
            shape.setShapeAttr(470, AttributeValueParser.parseLineJoin(value));
            break;
         case 138:
            shape.setShapeAttr(462, AttributeValueParser.parseDashStyle(value));
            break;
         case 139:
            shape.setShapeAttr(461, AttributeValueParser.parseCompoundLine(value));
            break;
         case 140:
            shape.setShapeAttr(471, AttributeValueParser.parseLineCap(value));
            break;
         case 141:
            shape.setShapeAttr(464, AttributeValueParser.parseArrowType(value));
            break;
         case 142:
            shape.setShapeAttr(466, AttributeValueParser.parseLineWidth(value));
            break;
         case 143:
            shape.setShapeAttr(467, AttributeValueParser.parseArrowLength(value));
            break;
         case 144:
            shape.setShapeAttr(465, AttributeValueParser.parseArrowType(value));
            break;
         case 145:
            shape.setShapeAttr(468, AttributeValueParser.parseLineWidth(value));
            break;
         case 146:
            shape.setShapeAttr(469, AttributeValueParser.parseArrowLength(value));
            break;
         case 147:
            setStringAttr(shape, 449, value);
            break;
         case 148:
            shape.setShapeAttr(448, ColorConverter.parseColor(value));
            break;
         case 149:
            shape.setShapeAttr(450, ColorConverter.parseColor(value));
            break;
         case 150:
            shape.setShapeAttr(452, AttributeValueParser.parseFillType(value));
            break;
         case 151:
            shape.setShapeAttr(508, xmlReader.getValueAsBoolean());
            break;
         default:
            xmlReader.emitWarning(65536, 4, MessageFormatter.format("Import of element '{0}' is not supported upon VML import by Aspose.Words.", new Object[]{xmlReader.getLocalName()}));
         }
      }

   }

   /**
    * id and src are looked up before the loop because attributes arrive in document order. This
    * way pict is used as the image source only when neither id nor src exists, whatever its
    * position. id counts only with the r prefix.
    */
   private static void readImageElement(Shape shape, VmlReaderContext context) throws Exception {
      XmlReader xmlReader = context.getNodeBuilder();
      boolean hasId = xmlReader.getAttribute("id", (String)null) != null;
      boolean hasSrc = xmlReader.getAttribute("src", (String)null) != null;

      while(xmlReader.moveToNextAttribute()) {
         String value = xmlReader.getValue();
         switch(attributeNames.indexOf(xmlReader.getLocalName())) {
         case 23:
            if ("r".equals(xmlReader.getPrefix())) {
               setImageSource(context, value, shape);
            }
            break;
         case 53:
            // href stores a resolved name under key 4104, the same key setImageSource uses for
            // external targets.
            shape.setShapeAttr(4104, context.resolveName(value));
            break;
         case 55:
            shape.setShapeAttr(4103, value);
            break;
         case 136:
            setImageSource(context, value, shape);
            break;
         case 152:
            if (!hasId && !hasSrc) {
               setImageSource(context, value, shape);
            }
            break;
         case 153:
            setStringAttr(shape, 256, value);
            break;
         case 154:
            setStringAttr(shape, 257, value);
            break;
         case 155:
            setStringAttr(shape, 258, value);
            break;
         case 156:
            setStringAttr(shape, 259, value);
            break;
         case 157:
            shape.setShapeAttr(263, ColorConverter.parseColor(value));
            break;
         case 158:
            setStringAttr(shape, 264, value);
            break;
         case 159:
            setStringAttr(shape, 265, value);
            break;
         case 160:
            setStringAttr(shape, 266, value);
            break;
         case 161:
            setBooleanAttr(shape, 317, value);
            break;
         case 162:
            setBooleanAttr(shape, 318, value);
            break;
         case 163:
            shape.setShapeAttr(268, ColorConverter.parseColor(value));
            break;
         case 164:
            Color2 c;
            // recolortarget is packed as red<<16 + green<<8 + blue; red 0x12, green 0x34 and blue
            // 0x56 give 0x123456.
            shape.setShapeAttr(282, ((c = ColorConverter.parseColor(value)).getRed() << 16) + (c.getGreen() << 8) + c.getBlue());
            break;
         default:
            xmlReader.emitWarning(65536, 4, MessageFormatter.format("Import of element '{0}' is not supported upon VML import by Aspose.Words.", new Object[]{xmlReader.getLocalName()}));
         }
      }

   }

   /**
    * An external target stores the resolved name under key 4104 and loads no bytes; otherwise the
    * bytes fetched for rId become the shape's image data.
    */
   private static void setImageSource(VmlReaderContext context, String rId, Shape shape) throws Exception {
      if (context.isExternalTarget(rId)) {
         shape.setShapeAttr(4104, context.resolveName(rId));
      } else {
         shape.getImageData().setImageBytes(context.getImageBytes(rId));
      }

   }

   /**
    * Collects the eqn of each f child in order, skipping f elements whose eqn is empty or missing.
    * Key 342 is always written, as an empty array when nothing was found. The outer loop runs
    * once, ended by the return.
    */
   private static void readFormulas(ShapeBase shape, XmlReader xmlReader) {
      ArrayList formulasArrayList = new ArrayList();

      while(true) {
         while(xmlReader.moveToNextChild("formulas")) {
            final String name;
            switch(attributeNames.indexOf(xmlReader.getLocalName())) {
            case 165:
               if (StringUtil2.isNotEmpty(name = xmlReader.getAttribute("eqn", ""))) {
                  NodeUtils.addToList(formulasArrayList, parseFormula(name));
               }
               break;
            default:
               xmlReader.skipElement();
            }
         }

         ShapeFormula[] formulas = new ShapeFormula[0];
         shape.setShapeAttr(342, (ShapeFormula[])formulasArrayList.toArray(formulas));
         return;
      }
   }

   private static ShapeFormula parseFormula(String value) {
      String[] splitted = MessageFormatter.split(value, ' ');
      ShapeFormula newFormula;
      (newFormula = new ShapeFormula()).sizeA = AttributeValueParser.parseFormulaFunction(splitted[0]);
      String arg;
      if (splitted.length > 1) {
         if (!IntParser.isNumeric(arg = splitted[1])) {
            newFormula.flags |= 32;
            newFormula.sizeB = parseOperand(arg);
         } else {
            newFormula.sizeB = IntParser.parseNumber(arg);
         }
      }

      if (splitted.length > 2) {
         if (!IntParser.isNumeric(arg = splitted[2])) {
            newFormula.flags |= 64;
            newFormula.sizeC = parseOperand(arg);
         } else {
            newFormula.sizeC = IntParser.parseNumber(arg);
         }
      }

      if (splitted.length > 3) {
         if (!IntParser.isNumeric(arg = splitted[3])) {
            newFormula.flags |= 128;
            newFormula.sizeD = parseOperand(arg);
         } else {
            newFormula.sizeD = IntParser.parseNumber(arg);
         }
      }

      return newFormula;
   }

   private static int parseOperand(String value) {
      String lowerCaseValue = value.toLowerCase();
      switch(attributeNames.indexOf(lowerCaseValue)) {
      case 110:
         return 322;
      case 111:
         return 323;
      case 166:
         return 320;
      case 167:
         return 321;
      case 168:
         return 339;
      case 169:
         return 340;
      case 170:
         return 508;
      case 171:
         return 1271;
      case 172:
         return 1272;
      case 173:
         return 1273;
      case 174:
         return 1276;
      case 175:
         return 1277;
      case 176:
         return 1278;
      case 177:
         return 1279;
      default:
         if (lowerCaseValue.startsWith("@")) {
            return IntParser.parseInt(MessageFormatter.substringAfter(lowerCaseValue, '@')) + 1024;
         } else if (lowerCaseValue.startsWith("#")) {
            return IntParser.parseInt(MessageFormatter.substringAfter(lowerCaseValue, '#')) + 327;
         } else {
            throw new IllegalStateException("Unrecognized operand value in the formula.");
         }
      }
   }

   /**
    * Reads a path child element (readShapeBody case 40). The ...ok attributes set boolean keys,
    * and limo fills keys 339 and 340. connecttype, connectlocs, connectangles and textboxrect go
    * to keys 344, 337, 338 and 343. v is parsed into the same keys as the shape's own path
    * attribute.
    */
   private static void readFillAttributes(ShapeBase shape, XmlReader xmlReader) {
      while(xmlReader.moveToNextAttribute()) {
         String value = xmlReader.getValue();
         switch(attributeNames.indexOf(xmlReader.getLocalName())) {
         case 178:
            setBooleanAttr(shape, 507, value);
            break;
         case 179:
            setBooleanAttr(shape, 383, value);
            break;
         case 180:
            setBooleanAttr(shape, 380, value);
            break;
         case 181:
            setBooleanAttr(shape, 378, value);
            break;
         case 182:
            setBooleanAttr(shape, 379, value);
            break;
         case 183:
            setBooleanAttr(shape, 382, value);
            break;
         case 184:
            setBooleanAttr(shape, 381, value);
            break;
         case 185:
            int[] origin;
            // "100" gives x 100 and y 0; missing parts default to 0.
            int x = (origin = VmlValueFormatter.parseIntArray(value)).length > 0 ? origin[0] : 0;
            int y = origin.length > 1 ? origin[1] : 0;
            shape.setShapeAttr(339, x);
            shape.setShapeAttr(340, y);
            break;
         case 186:
            shape.setShapeAttr(344, AttributeValueParser.parseShapeGeometry(value));
            break;
         case 187:
            setPathVertices(shape, value);
            break;
         case 188:
            setPathIntList(shape, value);
            break;
         case 189:
            setPathRects(shape, value);
            break;
         case 190:
            setPathData(shape, value);
            break;
         default:
            xmlReader.emitWarning(65536, 4, MessageFormatter.format("Import of element '{0}' is not supported upon VML import by Aspose.Words.", new Object[]{xmlReader.getLocalName()}));
         }
      }

   }

   /**
    * Splits on ',' or ';' and pairs the values into points for key 337. "0,0;10,20" yields (0,0)
    * and (10,20), and an odd last value is dropped.
    */
   private static void setPathVertices(ShapeBase shape, String value) {
      String[] values = MessageFormatter.split(value, listSeparators);
      ShapePoint[] path = new ShapePoint[values.length / 2];

      for(int i = 0; i < values.length / 2; ++i) {
         path[i] = new ShapePoint(ValueListParser.parseLength(values[2 * i]), ValueListParser.parseLength(values[2 * i + 1]));
      }

      shape.setShapeAttr(337, path);
   }

   /**
    * Each comma-separated entry becomes an int through parseIntValue. Entries that are not angles
    * become 0 but keep their place in the array.
    */
   private static void setPathIntList(ShapeBase shape, String value) {
      String[] listParts = MessageFormatter.split(value, ',');
      int[] intValues = new int[listParts.length];

      for(int i = 0; i < listParts.length; ++i) {
         intValues[i] = parseIntValue(listParts[i]);
      }

      shape.setShapeAttr(338, intValues);
   }

   /**
    * Each ';'-separated rectangle needs exactly four comma parts; any other count leaves a default
    * QuadFlags in that slot. The array length therefore always equals the number of ';' pieces.
    */
   private static void setPathRects(ShapeBase shape, String value) {
      String[] rectsList = MessageFormatter.split(value, ';');
      QuadFlags[] rects = new QuadFlags[rectsList.length];

      for(int i = 0; i < rects.length; ++i) {
         String[] rectCoords = MessageFormatter.split(rectsList[i], ',');
         QuadFlags q = new QuadFlags();
         if (rectCoords.length == 4) {
            q.minX = ValueListParser.parseLength(rectCoords[0]);
            q.minY = ValueListParser.parseLength(rectCoords[1]);
            q.maxX = ValueListParser.parseLength(rectCoords[2]);
            q.maxY = ValueListParser.parseLength(rectCoords[3]);
         }

         rects[i] = q;
      }

      shape.setShapeAttr(343, rects);
   }

   /**
    * Reads a textpath child (readShapeBody case 81). Keys 241 and 245 are set to true first, so
    * they stay true unless on or fitshape say otherwise. style goes to applyFontProperties, and
    * string is stored as given in key 192.
    */
   private static void readStrokeAttributes(ShapeBase shape, XmlReader xmlReader) {
      shape.setShapeAttr(241, true);
      shape.setShapeAttr(245, true);

      while(xmlReader.moveToNextAttribute()) {
         String value = xmlReader.getValue();
         switch(attributeNames.indexOf(xmlReader.getLocalName())) {
         case 29:
            applyFontProperties(shape, value);
            break;
         case 151:
            setBooleanAttr(shape, 241, value);
            break;
         case 191:
            setBooleanAttr(shape, 245, value);
            break;
         case 192:
            setBooleanAttr(shape, 246, value);
            break;
         case 193:
            setBooleanAttr(shape, 247, value);
            break;
         case 194:
            setBooleanAttr(shape, 249, value);
            break;
         case 195:
            shape.setShapeAttr(192, value);
            break;
         default:
            xmlReader.emitWarning(65536, 4, MessageFormatter.format("Import of element '{0}' is not supported upon VML import by Aspose.Words.", new Object[]{xmlReader.getLocalName()}));
         }
      }

   }

   /**
    * Reads font declarations from a textpath style. Unknown names fall into no case and are
    * ignored silently. font-family has surrounding double and single quotes trimmed.
    */
   private static void applyFontProperties(ShapeBase shape, String styleValue) {
      StyleDeclaration[] styleDeclarationList = parseStyleDeclarations(styleValue);

      for(int i = 0; i < styleDeclarationList.length; ++i) {
         String value = styleDeclarationList[i].getValue();
         switch(attributeNames.indexOf(styleDeclarationList[i].getName())) {
         case 196:
            shape.setShapeAttr(197, MessageFormatter.trim(value, new char[]{'"', '\''}));
            break;
         case 197:
            // font-size falls back to 36 when the value is not a distance, and unitless values get
            // no px unit here; the points are converted with NodeUtils.toFixedPoint.
            shape.setShapeAttr(195, NodeUtils.toFixedPoint(parseLength(value, 36.0D, false)));
            break;
         case 198:
            setEnumAttr(shape, 251, "italic", "normal", value);
            break;
         case 199:
            setEnumAttr(shape, 250, "bold", "normal", value);
            break;
         case 200:
            setEnumAttr(shape, 254, "small-caps", "normal", value);
            break;
         case 201:
            // Only underline and line-through are recognised, setting keys 252 and 255; any other
            // decoration leaves both unchanged.
            switch(attributeNames.indexOf(value)) {
            case 210:
               shape.setShapeAttr(252, Boolean.TRUE);
               break;
            case 211:
               shape.setShapeAttr(255, Boolean.TRUE);
            }
            break;
         case 202:
            setEnumAttr(shape, 253, "auto", "normal", value);
            break;
         case 203:
            shape.setShapeAttr(194, AttributeValueParser.parseTextAlign(value));
            break;
         case 204:
            setEnumAttr(shape, 244, "tightening", "tracking", value);
            break;
         case 205:
            setStringAttr(shape, 196, value);
            break;
         case 206:
            setBooleanAttr(shape, 243, value);
            break;
         case 207:
            setBooleanAttr(shape, 240, value);
            break;
         case 208:
            setBooleanAttr(shape, 248, value);
            break;
         case 209:
            setBooleanAttr(shape, 242, value);
         }
      }
   }

   /**
    * Gathers one handle per h child, skipping other children. Key 341 is always written, as an
    * empty array when no h was found.
    */
   private static void readHandles(ShapeBase shape, XmlReader xmlReader) {
      ArrayList handleArrayList = new ArrayList();

      while(true) {
         while(xmlReader.moveToNextChild("handles")) {
            switch(attributeNames.indexOf(xmlReader.getLocalName())) {
            case 212:
               NodeUtils.addToList(handleArrayList, readHandle(xmlReader));
               break;
            default:
               xmlReader.skipElement();
            }
         }

         ShapeHandle[] handles = new ShapeHandle[0];
         shape.setShapeAttr(341, (ShapeHandle[])handleArrayList.toArray(handles));
         return;
      }
   }

   /**
    * italicSet and strikeSet start at Integer.MIN_VALUE, and boldSet and hiddenSet at
    * Integer.MAX_VALUE; these stay unless a range attribute replaces them. switch only sets
    * flagBit2, and its value is never read. polar and map fill the same pair (shadowSet,
    * underlineSet), as do radiusrange and xrange (italicSet, boldSet). If both of a pair appear,
    * the later values remain while both flags stay set.
    */
   private static ShapeHandle readHandle(XmlReader xmlReader) {
      ShapeHandle newHandle;
      (newHandle = new ShapeHandle()).italicSet = new FlaggedInt(Integer.MIN_VALUE);
      newHandle.boldSet = new FlaggedInt(Integer.MAX_VALUE);
      newHandle.strikeSet = new FlaggedInt(Integer.MIN_VALUE);
      newHandle.hiddenSet = new FlaggedInt(Integer.MAX_VALUE);

      while(xmlReader.moveToNextAttribute()) {
         String value = xmlReader.getValue();
         switch(attributeNames.indexOf(xmlReader.getLocalName())) {
         case 126:
            CompressedInt[] ocx;
            newHandle.valueX = (ocx = parseHandlePointPair(value))[0];
            newHandle.valueY = ocx[1];
            break;
         case 213:
            newHandle.flagBit2 = true;
            break;
         case 214:
            newHandle.flagBit3 = true;
            ShapePoint polar;
            newHandle.shadowSet = (polar = parseHandlePoint(value)).getX();
            newHandle.underlineSet = polar.getY();
            break;
         case 215:
            newHandle.flagBit4 = true;
            ShapePoint map;
            newHandle.shadowSet = (map = parseHandlePoint(value)).getX();
            newHandle.underlineSet = map.getY();
            break;
         case 216:
            newHandle.flagTop = true;
            ShapePoint radiusrange;
            newHandle.italicSet = (radiusrange = parseHandlePoint(value)).getX();
            newHandle.boldSet = radiusrange.getY();
            break;
         case 217:
            newHandle.flagBit5 = true;
            ShapePoint xrange;
            newHandle.italicSet = (xrange = parseHandlePoint(value)).getX();
            newHandle.boldSet = xrange.getY();
            break;
         case 218:
            newHandle.flagBit5 = true;
            ShapePoint yrange;
            newHandle.strikeSet = (yrange = parseHandlePoint(value)).getX();
            newHandle.hiddenSet = yrange.getY();
         }
      }

      return newHandle;
   }

   /**
    * The value must contain two comma-separated parts; the result holds the x and the y operand.
    */
   private static CompressedInt[] parseHandlePointPair(String value) {
      String[] handlePoint = MessageFormatter.split(value, ',');
      return new CompressedInt[] { parseHandleOperand(handlePoint[0]), parseHandleOperand(handlePoint[1]) };
   }

   /**
    * The value needs at least two comma-separated parts; with fewer, indexing the split array
    * throws.
    */
   private static ShapePoint parseHandlePoint(String value) {
      String[] handleRangePoint = MessageFormatter.split(value, ',');
      return new ShapePoint(parseHandleCoordinate(handleRangePoint[0]), parseHandleCoordinate(handleRangePoint[1]));
   }

   private static FlaggedInt parseHandleCoordinate(String value) {
      switch(attributeNames.indexOf(value)) {
      case 219:
         return new FlaggedInt(0, true);
      case 220:
         return new FlaggedInt(1, true);
      case 221:
         return new FlaggedInt(2, true);
      default:
         if (value.startsWith("@")) {
            return new FlaggedInt(IntParser.parseInt(MessageFormatter.substringAfter(value, '@')) + 3, true);
         } else {
            return value.startsWith("#") ? new FlaggedInt(IntParser.parseInt(MessageFormatter.substringAfter(value, '#')) + 256, true) : new FlaggedInt(IntParser.parseInt(value), false);
         }
      }
   }

   private static CompressedInt parseHandleOperand(String value) {
      switch(attributeNames.indexOf(value)) {
      case 219:
         return new CompressedInt(1, 0);
      case 220:
         return new CompressedInt(2, 0);
      case 221:
         return new CompressedInt(3, 0);
      default:
         if (value.startsWith("@")) {
            return new CompressedInt(4, IntParser.parseInt(MessageFormatter.substringAfter(value, '@')));
         } else {
            return value.startsWith("#") ? new CompressedInt(5, IntParser.parseInt(MessageFormatter.substringAfter(value, '#'))) : new CompressedInt(6, IntParser.parseInt(value));
         }
      }
   }

   /**
    * Reads a lock child element. shapetype, aspectratio, verticies, text and grouping each set one
    * boolean key (828, 120, 124, 125, 127). Any other attribute is ignored without a warning.
    */
   private static void readTextPathAttributes(ShapeBase shape, XmlReader xmlReader) {
      while(xmlReader.moveToNextAttribute()) {
         String value = xmlReader.getValue();
         switch(attributeNames.indexOf(xmlReader.getLocalName())) {
         case 5:
            setBooleanAttr(shape, 828, value);
            break;
         case 222:
            setBooleanAttr(shape, 120, value);
            break;
         case 223:
            setBooleanAttr(shape, 124, value);
            break;
         case 224:
            setBooleanAttr(shape, 125, value);
            break;
         case 225:
            setBooleanAttr(shape, 127, value);
         }
      }

   }

   /**
    * Reads a textbox element's style and inset attributes, then lets the context read its content.
    * The boolean from context.readTextbox is returned unchanged, and readShapeBody takes true to
    * mean the reader already stands on the next child.
    */
   private static boolean readExtraAttributes(VmlReaderContext context, ShapeBase shape) throws Exception {
      XmlReader xmlReader = context.getNodeBuilder();

      while(xmlReader.moveToNextAttribute()) {
         switch(attributeNames.indexOf(xmlReader.getLocalName())) {
         case 29:
            applyTextDirection(shape, xmlReader.getValue());
            break;
         case 226:
            setTextInsets(shape, xmlReader.getValue());
         }
      }

      return context.readTextbox(shape);
   }

   /**
    * Declarations are collected first, so their order within the style does not matter.
    * layout-flow decides key 136 through parseTextDirection, except that vertical combined with
    * mso-layout-flow-alt bottom-to-top sets 2 directly. The alt value without layout-flow changes
    * nothing. mso-next-textbox is stored with '#' trimmed.
    */
   private static void applyTextDirection(ShapeBase shape, String styleValue) {
      StyleDeclaration[] styleDeclarationList = parseStyleDeclarations(styleValue);
      String value = null;
      String styleMsoRotateText = null;

      for(int i = 0; i < styleDeclarationList.length; ++i) {
         String propertyValue = styleDeclarationList[i].getValue();
         switch(attributeNames.indexOf(styleDeclarationList[i].getName())) {
         case 227:
            value = propertyValue;
            break;
         case 228:
            styleMsoRotateText = propertyValue;
            break;
         case 229:
            setBooleanAttr(shape, 190, propertyValue);
            break;
         case 230:
            shape.setShapeAttr(142, MessageFormatter.trim(propertyValue, '#'));
         }
      }

      if (value != null) {
         if ("vertical".equals(value) && "bottom-to-top".equals(styleMsoRotateText)) {
            shape.setShapeAttr(136, 2);
         } else {
            shape.setShapeAttr(136, AttributeValueParser.parseTextDirection(value));
         }
      }

   }

   /**
    * Reads a callout element. type is parsed by parseConnector into key 832, and ext is accepted
    * with no effect. gap, distance and length go through setNumericAttr, and each flag attribute
    * sets its own boolean key. Unknown names draw a warning.
    */
   private static void readLayoutAttributes(ShapeBase shape, XmlReader xmlReader) {
      while(xmlReader.moveToNextAttribute()) {
         String value = xmlReader.getValue();
         switch(attributeNames.indexOf(xmlReader.getLocalName())) {
         case 26:
            shape.setShapeAttr(832, AttributeValueParser.parseConnector(value));
            break;
         case 95:
            break;
         case 151:
            setBooleanAttr(shape, 889, value);
            break;
         case 231:
            setNumericAttr(shape, 833, value);
            break;
         case 232:
            shape.setShapeAttr(834, AttributeValueParser.parseRotation(value));
            break;
         case 233:
            shape.setShapeAttr(835, AttributeValueParser.parseVerticalAlign(value));
            break;
         case 234:
            setNumericAttr(shape, 836, value);
            break;
         case 235:
            setNumericAttr(shape, 837, value);
            break;
         case 236:
            setBooleanAttr(shape, 890, value);
            break;
         case 237:
            setBooleanAttr(shape, 891, value);
            break;
         case 238:
            setBooleanAttr(shape, 892, value);
            break;
         case 239:
            setBooleanAttr(shape, 893, value);
            break;
         case 240:
            setBooleanAttr(shape, 894, value);
            break;
         case 241:
            setBooleanAttr(shape, 895, value);
            break;
         default:
            xmlReader.emitWarning(65536, 4, MessageFormatter.format("Import of element '{0}' is not supported upon VML import by Aspose.Words.", new Object[]{xmlReader.getLocalName()}));
         }
      }

   }

   /**
    * Reads a wrap element: type goes to key 4097, and side goes through parseTabAlign to 4098.
    * anchorx and anchory fall into no case and are ignored without a warning.
    */
   private static void readPositionAttributes(ShapeBase shape, XmlReader xmlReader) {
      while(xmlReader.moveToNextAttribute()) {
         String value = xmlReader.getValue();
         switch(attributeNames.indexOf(xmlReader.getLocalName())) {
         case 26:
            int borderDirection;
            // A type that parses to 0 does not replace a key 4097 already held locally, while a
            // nonzero type always replaces it. Since a style attribute always leaves 4097 set, a
            // type parsing to 0 changes nothing on a shape that had a style.
            if ((borderDirection = AttributeValueParser.parseFloatingWrap(value)) == 0 && shape.getShapeAttrs().hasLocal(4097)) {
               break;
            }

            shape.setShapeAttr(4097, borderDirection);
            break;
         case 242:
            shape.setShapeAttr(4098, AttributeValueParser.parseTabAlign(value));
         }
      }

   }

   /**
    * When getOwn returns a Border for this key, that Border is changed in place, so values set
    * earlier on it are kept. Otherwise a new Border is stored first. width is divided by 8, so
    * "12" gives 1.5, and shadow is true only for exactly "t".
    */
   private static void readBorder(ShapeBase shape, int borderIndex, XmlReader xmlReader) {
      PropertySource shapeAttrs;
      Border border;
      if ((border = (Border)(shapeAttrs = shape.getShapeAttrs()).getOwn(borderIndex)) == null) {
         border = new Border();
         shapeAttrs.setLocal(borderIndex, border);
      }

      while(xmlReader.moveToNextAttribute()) {
         String value = xmlReader.getValue();
         switch(attributeNames.indexOf(xmlReader.getLocalName())) {
         case 26:
            border.setLineStyleRaw(AttributeValueParser.parseBorderStyle(value));
            break;
         case 78:
            border.setShadow("t".equals(value));
            break;
         case 110:
            border.setLineWidthUnchecked(IntParser.parseDoubleValue(value) / 8.0D);
         }
      }

   }

   /**
    * Only the color is set, taken from ColorConverter.parseColor; the Border's other properties
    * keep their defaults.
    */
   private static Border parseBorder(String value) {
      Border border;
      (border = new Border()).setColorValue(ColorConverter.parseColor(value));
      return border;
   }

   /**
    * Each comma-separated adj value n goes to key 327+n, so "10800,5400" sets 327 to 10800 and 328
    * to 5400. An empty part, when split returns one, sets nothing but still advances the key.
    * ",5400" therefore sets only 328.
    */
   private static void parsePathOffsets(ShapeBase shape, String attrValue) {
      if (!StringUtil2.isNotEmpty(attrValue)) {
         return;
      } else {
         String[] values = MessageFormatter.split(attrValue, ',');

         for(int i = 0; i < values.length; ++i) {
            String value;
            if (!"".equals(value = values[i])) {
               shape.setShapeAttr(i + 327, IntParser.parseInt(value));
            }
         }

      }
   }

   /**
    * ValueListParser reads the path text once; its commands go to key 326 and its points to 325,
    * so both keys always come from the same text. An empty value changes neither.
    */
   private static void setPathData(ShapeBase shape, String attrValue) {
      if (!StringUtil2.isNotEmpty(attrValue)) {
         return;
      } else {
         ValueListParser parser = new ValueListParser(attrValue);
         shape.setShapeAttr(326, parser.getTokens());
         shape.setShapeAttr(325, parser.getRanges());
      }
   }

   /**
    * Values are taken in pairs as points for key 325, and an odd last value is dropped. Key 326
    * gets 2n+1 commands: (2,0) first, then (172,0) and (0,1) alternating, then (4,0). For three
    * points: (2,0),(172,0),(0,1),(172,0),(0,1),(172,0),(4,0). With no complete pair, the single
    * slot ends as (4,0), because the last write overwrites the first.
    */
   private static void setPathSegments(ShapeBase shape, String attrValue) {
      if (!StringUtil2.isNotEmpty(attrValue)) {
         return;
      } else {
         VmlLengthValue[] lengthValues = splitValues(attrValue);
         ShapePoint[] modifiedPath = new ShapePoint[lengthValues.length / 2];

         for(int i = 0; i < modifiedPath.length; ++i) {
            modifiedPath[i] = new ShapePoint(lengthValues[2 * i].toPointLength(), lengthValues[2 * i + 1].toPointLength());
         }

         shape.setShapeAttr(325, modifiedPath);
         PathCommand[] modifiedTokens;
         (modifiedTokens = new PathCommand[(modifiedPath.length << 1) + 1])[0] = new PathCommand(2, 0);

         for(int i = 1; i < modifiedTokens.length - 1; ++i) {
            if (DoubleUtil.isOdd(i)) {
               modifiedTokens[i] = new PathCommand(172, 0);
            } else {
               modifiedTokens[i] = new PathCommand(0, 1);
            }
         }

         modifiedTokens[modifiedTokens.length - 1] = new PathCommand(4, 0);
         shape.setShapeAttr(326, modifiedTokens);
      }
   }

   /**
    * Stops after the last listed value: "0.1in,0.05in" sets only keys 129 and 130, and values
    * beyond the fourth are never read.
    */
   private static void setTextInsets(ShapeBase shape, String textValue) {
      String[] aspectValues = MessageFormatter.split(textValue, ',');
      int index = 0;
      int limit = aspectValues.length - 1;

      // The values are applied in order to the keys 129 to 132.
      for(int key = 129; key <= 132; ++key) {
         setNumericAttr(shape, key, aspectValues[index]);
         if (++index > limit) {
            return;
         }
      }

   }

   /**
    * Returns the value in points, or the fallback when the text is not a distance. When isFlagSet
    * is true, a value without a unit gets px first, so "96" is read as 96 pixels before
    * conversion.
    */
   private static double parseLength(String textValue, double fontSize, boolean isFlagSet) {
      VmlLengthValue lengthValue = new VmlLengthValue(textValue);
      if (isFlagSet && !StringUtil2.isNotEmpty(lengthValue.getUnit())) {
         lengthValue.setUnit("px");
      }

      return lengthValue.isDistance() ? lengthValue.toPoints() : fontSize;
   }

   /**
    * Returns the angle of an angle value and 0 for anything else; rotation and the connectangles
    * list use it.
    */
   private static int parseIntValue(String value) {
      VmlLengthValue length;
      return (length = new VmlLengthValue(value)).isAngle() ? length.getAngle() : 0;
   }

   /**
    * Splits on ';' and parses each piece. Entries for which StyleDeclaration.parse returns null
    * are removed, so callers never meet a null declaration.
    */
   private static StyleDeclaration[] parseStyleDeclarations(String value) {
      String[] styleDeclarations = MessageFormatter.split(value, ';');
      StyleDeclaration[] styleDeclarationList = new StyleDeclaration[styleDeclarations.length];

      for(int i = 0; i < styleDeclarations.length; ++i) {
         styleDeclarationList[i] = StyleDeclaration.parse(styleDeclarations[i]);
      }

      return removeNullDeclarations(styleDeclarationList);
   }

   /**
    * Moves the non-null entries to the front of the input array, modifying it, then copies that
    * prefix to an exact-length array. [a, null, b] becomes [a, b, b] in place, and the result is
    * [a, b].
    */
   private static StyleDeclaration[] removeNullDeclarations(StyleDeclaration[] styleDeclarationList) {
      int val;
      int idx = 0;
      for(val = 0; val < styleDeclarationList.length; ++val) {
         if (styleDeclarationList[val] != null) {
            styleDeclarationList[idx++] = styleDeclarationList[val];
         }
      }

      StyleDeclaration[] nonNullStyleDeclarationList = new StyleDeclaration[idx];

      for(val = 0; val < nonNullStyleDeclarationList.length; ++val) {
         nonNullStyleDeclarationList[val] = styleDeclarationList[val];
      }

      return nonNullStyleDeclarationList;
   }

   /**
    * A percentage is divided by 100, and a fixed value by 65536, so 32768 gives 0.5. The fraction
    * is multiplied by getPictureTypeAttr and rounded into key 327. Any other form leaves the key
    * untouched.
    */
   private static void setOpacity(ShapeBase shape, String value) {
      VmlLengthValue opacity;
      double percentageValue;
      if ((opacity = new VmlLengthValue(value)).isPercent()) {
         percentageValue = opacity.getPercent() / 100.0D;
      } else {
         if (!opacity.isFixed()) {
            return;
         }

         int fixedValue;
         percentageValue = (double)(fixedValue = opacity.getFixedValue()) / 65536.0D;
      }

      shape.setShapeAttr(327, DoubleUtil.roundToInt(percentageValue * shape.getPictureTypeAttr()));
   }

   /**
    * A name beginning "#image" sets key 4155 to 100 directly. Any other name goes through
    * setIntAttribute, which keeps its trailing number only if the registry has a name for it.
    */
   private static void setImageOrReference(ShapeBase shape, String imageName) throws Exception {
      if (imageName.startsWith("#image")) {
         shape.setShapeAttr(4155, 100);
      } else {
         setIntAttribute(shape, 4155, imageName);
      }

   }

   /**
    * Both ',' and ';' separate the vertex values split in setPathVertices.
    */
   private static char[] listSeparators = {',', ';'};
   /**
    * Every switch in this class selects by a name's position in this table, so case numbers are
    * positions: 0 is dxaOrig and 23 is id. Inserting or reordering a name shifts every case after
    * it. One entry can serve several readers in different roles: fill is both an attribute and a
    * child element, and width and height are also formula operands.
    */
   private static final KeywordTable attributeNames = new KeywordTable("dxaOrig", "dyaOrig", "binData", "background", "bgcolor", "shapetype", "group", "shape", "polyline", "image", "rect", "roundrect", "line", "oval", "scriptAnchor", "arc", "curve", "ocx", "control", "OLEObject", "language", "args", "scriptText", "id", "spid", "spt", "type", "editas", "alt", "style", "ole", "bordertopcolor", "borderleftcolor", "borderbottomcolor", "borderrightcolor", "allowincell", "allowoverlap", "coordorigin", "coordsize", "adj", "path", "points", "preferrelative", "fill", "filled", "fillcolor", "dgmlayout", "dgmnodekind", "connectortype", "stroked", "strokecolor", "strokeweight", "insetpen", "href", "target", "title", "bullet", "button", "oleicon", "bwmode", "bwpure", "bwnormal", "hr", "hrstd", "hrnoshade", "hrpct", "hralign", "from", "to", "arcsize", "wrapcoords", "equationxml", "gfxdata", "ink", "stroke", "imagedata", "imageData", "signatureline", "shadow", "extrusion", "formulas", "textpath", "handles", "lock", "textbox", "diagram", "callout", "wrap", "anchorlock", "bordertop", "borderleft", "borderbottom", "borderright", "addlxml", "allowcomments", "ext", "issignatureline", "provid", "showsigndate", "signinginstructions", "signinginstructionsset", "sigprovurl", "suggestedsigner", "suggestedsigner2", "suggestedsigneremail", "text-align", "top", "margin-top", "left", "margin-left", "width", "height", "rotation", "flip", "visibility", "z-index", "mso-wrap-edited", "mso-wrap-distance-left", "mso-wrap-distance-top", "mso-wrap-distance-right", "mso-wrap-distance-bottom", "mso-position-horizontal", "mso-position-horizontal-relative", "mso-position-vertical", "mso-position-vertical-relative", "mso-wrap-style", "position", "v-text-anchor", "mso-left-percent", "mso-top-percent", "mso-width-percent", "mso-height-percent", "mso-width-relative", "mso-height-relative", "i", "annotation", "src", "joinstyle", "dashstyle", "linestyle", "endcap", "startarrow", "startarrowwidth", "startarrowlength", "endarrow", "endarrowwidth", "endarrowlength", "opacity", "color", "color2", "filltype", "on", "pict", "croptop", "cropbottom", "cropleft", "cropright", "chromakey", "gain", "blacklevel", "gamma", "grayscale", "bilevel", "embosscolor", "recolortarget", "f", "xcenter", "ycenter", "xlimo", "ylimo", "linedrawn", "pixellinewidth", "pixelwidth", "pixelheight", "emuwidth", "emuheight", "emuwidth2", "emuheight2", "arrowok", "fillok", "strokeok", "shadowok", "extrusionok", "gradientshapeok", "textpathok", "limo", "connecttype", "connectlocs", "connectangles", "textboxrect", "v", "fitshape", "trim", "fitpath", "xscale", "string", "font-family", "font-size", "font-style", "font-weight", "font-variant", "text-decoration", "mso-text-shadow", "v-text-align", "v-text-spacing-mode", "v-text-spacing", "v-text-kern", "v-text-reverse", "v-same-letter-heights", "v-rotate-letters", "underline", "line-through", "h", "switch", "polar", "map", "radiusrange", "xrange", "yrange", "topLeft", "bottomRight", "center", "aspectratio", "verticies", "text", "grouping", "inset", "layout-flow", "mso-layout-flow-alt", "mso-fit-shape-to-text", "mso-next-textbox", "gap", "angle", "drop", "distance", "length", "accentbar", "textborder", "minusx", "minusy", "dropauto", "lengthspecified", "side", "anchorx", "anchory");
}
