/*
 * Reads 3D scene and 3D shape elements from a document's element reader into Scene3D and
 * EffectFormat objects. The two static entry points build a short-lived parser that works on the
 * same element stream. Each element is handled by reading its attributes, returning to the
 * element, then walking its children. Attribute and element names are both mapped through one
 * keyword table, and anything not expected at that spot is reported without stopping the read.
 */
package tika.words;

import tika.words.internal.KeywordTable;

final class Scene3DParser extends ShapeTagUtil {
   private Scene3DParser(DocumentReaderBase reader, SaveCompliance compliance) {
      this.reader = reader;
      this.streamReader = reader.getElementReader();
      this.theme = compliance;
   }

   static Scene3D readScene3D(DocumentReaderBase document, SaveCompliance compliance) throws Exception {
      // Overload that passes false as the scene's flag.
      return readScene3D(document, false, compliance);
   }

   static Scene3D readScene3D(DocumentReaderBase document, boolean flag, SaveCompliance compliance) throws Exception {
      ElementReader2 elementReader = document.getElementReader();
      Scene3DParser parser = new Scene3DParser(document, compliance);
      Scene3D scene = new Scene3D(flag);

      // Camera and light rig are filled in place on the objects the scene creates lazily, while
      // the backdrop is built fresh and set.
      while(elementReader.readToNextChild("scene3d")) {
         switch(elementNames.indexOf(elementReader.getLocalName())) {
         case 0:
            scene.setBackdrop(parser.readBackdrop());
            break;
         case 1:
            parser.readCamera(scene.getCamera());
            break;
         case 2:
            parser.readLightRig(scene.getLightRig());
            break;
         case 3:
            scene.setExtensions(ExtensionReader.read(document));
            break;
         default:
            // Other children are passed to reportUnexpectedTag, and the loop then moves on.
            reportUnexpectedTag(elementReader);
         }
      }

      return scene;
   }

   static EffectFormat readShape3D(DocumentReaderBase document, SaveCompliance compliance) throws Exception {
      return readShape3D(document, false, compliance);
   }

   static EffectFormat readShape3D(DocumentReaderBase document, boolean flag, SaveCompliance compliance) throws Exception {
      ElementReader2 elementReader = document.getElementReader();
      Scene3DParser parser = new Scene3DParser(document, compliance);
      // The element name is captured before the attribute loop because getLocalName then returns
      // attribute names, and the child loop needs the element's own name.
      String localName = elementReader.getLocalName();
      EffectFormat shape = new EffectFormat(flag);

      // Attributes first, then the child elements.
      while(elementReader.moveToNextAttribute()) {
         // Indices follow the keyword table, so z, extrusionH, contourW and prstMaterial are the
         // expected attributes; only z is read through the compliance-aware readPointsDouble.
         switch(elementNames.indexOf(elementReader.getLocalName())) {
         case 4:
            shape.setOffsetX(elementReader.readPointsDouble(compliance));
            break;
         case 5:
            shape.setBlurRadius(elementReader.getValueAsDouble());
            break;
         case 6:
            shape.setOffsetY(elementReader.getValueAsDouble());
            break;
         case 7:
            shape.setSizeFactor(BwModeParser.parsePresetMaterial(elementReader.getValue()));
            break;
         default:
            // Unknown attributes go to addUnexpectedTagError, while unknown child elements go to
            // reportUnexpectedTag.
            addUnexpectedTagError(elementReader);
         }
      }

      // Moves back from the last attribute to the element, so readToNextChild starts at its
      // children.
      elementReader.moveToElement();

      while(elementReader.readToNextChild(localName)) {
         switch(elementNames.indexOf(elementReader.getLocalName())) {
         case 3:
            shape.setExtensions(ExtensionReader.read(document));
            break;
         case 8:
            // bevelT goes to the first colour slot and bevelB to the second, each read by
            // readBevel.
            shape.setFirstColor(parser.readBevel());
            break;
         case 9:
            shape.setSecondColor(parser.readBevel());
            break;
         case 10:
            // Only the first valid colour is kept.
            while(elementReader.readToNextChild("extrusionClr")) {
               AbstractColor extrusionColor = ColorParser.parseElement(elementReader, compliance);
               if (shape.getSecondTransform() == null && extrusionColor != null) {
                  shape.setSecondTransform(extrusionColor);
               }
            }
            break;
         case 11:
            while(elementReader.readToNextChild("contourClr")) {
               // Same first-non-null rule as extrusionClr, stored as the first transform; later
               // colours are still parsed and discarded.
               AbstractColor contourColor = ColorParser.parseElement(elementReader, compliance);
               if (shape.getFirstTransform() == null && contourColor != null) {
                  shape.setFirstTransform(contourColor);
               }
            }
            break;
         default:
            reportUnexpectedTag(elementReader);
         }
      }

      return shape;
   }

   /**
    * Reads the dir and rig attributes into the light rig, then any rot child as its dash style.
    */
   private void readLightRig(StyleSpec lightRig) {
      while(this.streamReader.moveToNextAttribute()) {
         switch(elementNames.indexOf(this.streamReader.getLocalName())) {
         case 12:
            lightRig.setDirection(BwModeParser.parseLightDirection(this.streamReader.getValue()));
            break;
         case 13:
            lightRig.setWidth(BwModeParser.parseLightRigType(this.streamReader.getValue()));
            break;
         default:
            addUnexpectedTagError(this.streamReader);
         }
      }

      this.streamReader.moveToElement();

      while(this.streamReader.readToNextChild("lightRig")) {
         switch(elementNames.indexOf(this.streamReader.getLocalName())) {
         case 14:
            lightRig.setDashStyle(this.readRotation());
            break;
         default:
            reportUnexpectedTag(this.streamReader);
         }
      }

   }

   /**
    * Reads fov as an Angle, prst as a camera preset and zoom as a percent using the compliance
    * setting, then any rot child as the camera light.
    */
   private void readCamera(Scene3D2 camera) {
      while(this.streamReader.moveToNextAttribute()) {
         switch(elementNames.indexOf(this.streamReader.getLocalName())) {
         case 15:
            camera.setRotation(new Angle(this.streamReader.getValueAsDouble()));
            break;
         case 16:
            camera.setDepth(BwModeParser.parseCameraPreset(this.streamReader.getValue()));
            break;
         case 17:
            camera.setScale(PercentUtil.parseValue(this.streamReader.getValue(), this.theme));
            break;
         default:
            addUnexpectedTagError(this.streamReader);
         }
      }

      this.streamReader.moveToElement();

      while(this.streamReader.readToNextChild("camera")) {
         switch(elementNames.indexOf(this.streamReader.getLocalName())) {
         case 14:
            camera.setLight(this.readRotation());
            break;
         default:
            reportUnexpectedTag(this.streamReader);
         }
      }

   }

   /**
    * Builds a new backdrop from its children: anchor as a point, norm and up as dx/dy/dz offsets
    * into the upper and mid slots, plus extLst.
    */
   private ChartPosition readBackdrop() throws Exception {
      ChartPosition backdrop = new ChartPosition();

      while(this.streamReader.readToNextChild("backdrop")) {
         switch(elementNames.indexOf(this.streamReader.getLocalName())) {
         case 3:
            backdrop.setExtensions(ExtensionReader.read(this.reader));
            break;
         case 18:
            backdrop.setLower(this.readPoint());
            break;
         case 19:
            backdrop.setUpper(this.readOffset());
            break;
         case 20:
            backdrop.setMid(this.readOffset());
            break;
         default:
            reportUnexpectedTag(this.streamReader);
         }
      }

      return backdrop;
   }

   /**
    * Missing w and h attributes default to 76200.0 each, and a missing prst is parsed as an empty
    * string.
    */
   private ShapeSize readBevel() {
      ShapeSize bevel = new ShapeSize();
      bevel.setWidth(this.streamReader.getDoubleAttr("w", 76200.0));
      bevel.setHeight(this.streamReader.getDoubleAttr("h", 76200.0));
      bevel.setRevision(BwModeParser.parseBevelPreset(this.streamReader.getStringAttr("prst", "")));
      return bevel;
   }

   /**
    * Reads lat, lon and rev as angles, each 0 when absent.
    */
   private TripleKey readRotation() {
      TripleKey rotation = new TripleKey();
      rotation.setPrimary(new Angle(this.streamReader.getDoubleAttr("lat", 0.0)));
      rotation.setSecondary(new Angle(this.streamReader.getDoubleAttr("lon", 0.0)));
      rotation.setTertiary(new Angle(this.streamReader.getDoubleAttr("rev", 0.0)));
      return rotation;
   }

   /**
    * Reads x, y and z with the compliance setting, each 0 when absent; readOffset does the same
    * for dx, dy and dz.
    */
   private Point3D readPoint() {
      Point3D point = new Point3D();
      point.setXCoord(this.streamReader.readDoubleAttr("x", 0.0, this.theme));
      point.setYCoord(this.streamReader.readDoubleAttr("y", 0.0, this.theme));
      point.setZCoord(this.streamReader.readDoubleAttr("z", 0.0, this.theme));
      return point;
   }

   private Point3D readOffset() {
      Point3D offset = new Point3D();
      offset.setXCoord(this.streamReader.readDoubleAttr("dx", 0.0, this.theme));
      offset.setYCoord(this.streamReader.readDoubleAttr("dy", 0.0, this.theme));
      offset.setZCoord(this.streamReader.readDoubleAttr("dz", 0.0, this.theme));
      return offset;
   }

   /**
    * Kept for ExtensionReader, which takes the document reader rather than the element stream.
    */
   private DocumentReaderBase reader;
   private ElementReader2 streamReader;
   private SaveCompliance theme;
   /**
    * One table serves both attributes and elements, and the numeric cases in every switch are
    * positions in this array, so reordering or inserting names changes which branch each name
    * reaches.
    */
   private static final KeywordTable elementNames = new KeywordTable(new String[]{"backdrop", "camera", "lightRig", "extLst", "z", "extrusionH", "contourW", "prstMaterial", "bevelT", "bevelB", "extrusionClr", "contourClr", "dir", "rig", "rot", "fov", "prst", "zoom", "anchor", "norm", "up"});
}
