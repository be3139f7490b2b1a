/*
 * Turns effect XML elements, read through the reader held by a DocumentReaderBase, into Effect
 * objects. parse reads a list element's attributes and then each child, parseEffect picks a read
 * method from the child's local name, and each method reads attributes and, for most effects, a
 * color child. Names are matched by their position in TAG_NAMES, so the case numbers depend on
 * that list's order. Distances and radii are made non-negative and capped, and scale ratios above
 * 2.0 are zeroed.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;

final class EffectParser extends ShapeTagUtil {
   private DocumentReaderBase reader;
   
   /**
    * Instances only carry the reader for the private read methods; parseEffect creates one per
    * element.
    */
   private EffectParser(DocumentReaderBase reader) {
      this.reader = reader;
   }
   
   static PropertyList parse(DocumentReaderBase reader, boolean lvl1, boolean markup) throws Exception {
      PropertyList effList = new PropertyList(lvl1, markup);
      ElementReader2 xReader = reader.getReader();
      String tag = xReader.getLocalName();
      
      while(xReader.moveToNextAttribute()) {
         // Position 0 is name and position 1 is type; any other attribute is reported through
         // addUnexpectedTagError and otherwise ignored.
         switch(TAG_NAMES.indexOf(xReader.getLocalName())) {
         case 0:
            effList.setName(xReader.getValue());
            break;
         case 1:
            effList.setLevel(BwModeParser.parseType(xReader.getValue()));
            break;
         default:
            addUnexpectedTagError(xReader);
         }
      }

      // Loops over child elements until moveToNextChild for the saved local name returns false.
      while(xReader.moveToNextChild(tag)) {
         Effect eff;
         // Children that parseEffect does not recognize give null and are left out, so the list
         // can end up empty.
         if ((eff = parseEffect(reader)) != null) {
            effList.add(eff);
         }
      }

      return effList;
   }

   static Effect parseEffect(DocumentReaderBase reader) throws Exception {
      EffectParser parser = new EffectParser(reader);
      // Dispatches on the current element's local name, e.g. softEdge at position 10 goes to
      // readSoftEdge.
      switch(TAG_NAMES.indexOf(reader.getReader().getLocalName())) {
      case 2:
         return parser.readBlur();
      case 3:
         return parser.readFillOverlay();
      case 4:
         return parser.readGlow();
      case 5:
         return parser.readInnerShadow();
      case 6:
      // shadow and outerShdw both produce a ReflectionParams from readOuterShadow.
      case 7:
         return parser.readOuterShadow();
      case 8:
         return parser.readPresetShadow();
      case 9:
         return parser.readReflection();
      case 10:
         return parser.readSoftEdge();
      default:
         // Unknown elements are reported and yield null.
         reportUnexpectedTag(reader.getReader());
         return null;
      }
   }

   private BlurEffect readBlur() {
      BlurEffect blur;
      (blur = new BlurEffect()).setRadius(CollectionUtil.convertRadius((int)this.reader.getReader().getDoubleAttribute("rad", 0.0D)));
      blur.setGrow(this.reader.getReader().getBooleanAttribute("grow", true));
      return blur;
   }

   private PropertyHolder readFillOverlay() throws Exception {
      PropertyHolder fill;
      (fill = new PropertyHolder()).setSpacing(BwModeParser.parseBlendMode(this.reader.getReader().getStringAttribute("blend", "")));

      // Each fill child at positions 11 to 16 (blipFill through solidFill) goes to FillParser and
      // is applied in document order; anything else is reported.
      while(this.reader.getReader().moveToNextChild("fillOverlay")) {
         switch(TAG_NAMES.indexOf(this.reader.getReader().getLocalName())) {
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
         case 16:
            fill.apply(FillParser.parseFill(this.reader));
            break;
         default:
            this.reportUnexpectedTag(this.reader.getReader());
         }
      }

      return fill;
   }

   private SoftEdgeParams readGlow() {
      SoftEdgeParams glow;
      (glow = new SoftEdgeParams()).setRadius(clampRadius(this.reader.getReader().getDoubleAttribute("rad", 0.0D), 1905000.0D));
      // Moves to the first child and parses it as the glow color.
      this.reader.getReader().moveToFirstChild();
      glow.setColor(ColorParser.parse(this.reader.getReader(), this.reader.getLoadContext()));
      return glow;
   }

   private Effect readInnerShadow() {
      InnerShadowParams inner = new InnerShadowParams();

      // blurRad (17) sets the distance capped at 1270000, dist (18) the radius capped at 2540000,
      // and dir (19) the angle; other attributes are reported.
      while(this.reader.getReader().moveToNextAttribute()) {
         switch(TAG_NAMES.indexOf(this.reader.getReader().getLocalName())) {
         case 17:
            inner.setDistance(clampRadius(this.reader.getReader().getValueAsDouble(), 1270000.0D));
            break;
         case 18:
            inner.setRadius(clampRadius(this.reader.getReader().getValueAsDouble(), 2540000.0D));
            break;
         case 19:
            inner.setAngle(new LineProperties(this.reader.getReader().getValueAsDouble()));
            break;
         default:
            this.addUnexpectedTagError(this.reader.getReader());
         }
      }

      // Attributes are consumed before moving to the first child, whose parsed color is stored as
      // returned.
      this.reader.getReader().moveToFirstChild();
      inner.setColor(ColorParser.parse(this.reader.getReader(), this.reader.getLoadContext()));
      return inner;
   }

   private ReflectionParams readOuterShadow() {
      AbstractColor color;
      ReflectionParams shadow = new ReflectionParams();

      // Handles positions 17 to 19 as readInnerShadow does; sx and sy pass clampRatio, kx and ky
      // become offsets, algn goes through parseAlignment and rotWithShape is read as a boolean.
      while(this.reader.getReader().moveToNextAttribute()) {
         switch(TAG_NAMES.indexOf(this.reader.getReader().getLocalName())) {
         case 17:
            shadow.setDistance(clampRadius(this.reader.getReader().getValueAsDouble(), 1270000.0D));
            break;
         case 18:
            shadow.setRadius(clampRadius(this.reader.getReader().getValueAsDouble(), 2540000.0D));
            break;
         case 19:
            shadow.setAngle(new LineProperties(this.reader.getReader().getValueAsDouble()));
            break;
         case 20:
            shadow.setScaleX(clampRatio(PercentUtil.parseValue(this.reader.getReader().getValue(), this.reader.getLoadContext())));
            break;
         case 21:
            shadow.setScaleY(clampRatio(PercentUtil.parseValue(this.reader.getReader().getValue(), this.reader.getLoadContext())));
            break;
         case 22:
            shadow.setOffsetX(new LineProperties(this.reader.getReader().getValueAsDouble()));
            break;
         case 23:
            shadow.setOffsetY(new LineProperties(this.reader.getReader().getValueAsDouble()));
            break;
         case 24:
            shadow.setAlignment(parseAlignment(this.reader.getReader().getValue()));
            break;
         case 25:
            shadow.setRotateWithShape(this.reader.getReader().getValueAsBoolean());
            break;
         default:
            this.addUnexpectedTagError(this.reader.getReader());
         }
      }

      this.reader.getReader().moveToFirstChild();
      // A null color falls back to AbstractColor.DEFAULT, unlike the glow, inner and preset
      // readers.
      shadow.setColor((color = ColorParser.parse(this.reader.getReader(), this.reader.getLoadContext())) == null ? AbstractColor.DEFAULT : color);
      return shadow;
   }

   private FillStyle readPresetShadow() {
      FillStyle preset = new FillStyle();

      // dist (18) feeds setOpacity capped at 2540000, dir (19) feeds setColor, and prst (26) is
      // mapped by parsePresetShadow.
      while(this.reader.getReader().moveToNextAttribute()) {
         switch(TAG_NAMES.indexOf(this.reader.getReader().getLocalName())) {
         case 18:
            preset.setOpacity(clampRadius(this.reader.getReader().getValueAsDouble(), 2540000.0D));
            break;
         case 19:
            preset.setColor(new LineProperties(this.reader.getReader().getValueAsDouble()));
            break;
         case 26:
            preset.setBlendMode(BwModeParser.parsePresetShadow(this.reader.getReader().getValue()));
            break;
         default:
            this.addUnexpectedTagError(this.reader.getReader());
         }
      }

      this.reader.getReader().moveToFirstChild();
      preset.setPaint(ColorParser.parse(this.reader.getReader(), this.reader.getLoadContext()));
      return preset;
   }

   private Effect readReflection() {
      ShapeProps reflection = new ShapeProps();

      // blurRad and dist set the x and y offsets, both capped at 1270000; stA, stPos, endA and
      // endPos are percentages parsed with the load context and stored without clamping; dir, kx,
      // ky and fadeDir become LineProperties.
      while(this.reader.getReader().moveToNextAttribute()) {
         switch(TAG_NAMES.indexOf(this.reader.getReader().getLocalName())) {
         case 17:
            reflection.setXOffset(clampRadius(this.reader.getReader().getValueAsDouble(), 1270000.0D));
            break;
         case 18:
            reflection.setYOffset(clampRadius(this.reader.getReader().getValueAsDouble(), 1270000.0D));
            break;
         case 19:
            reflection.setFillColor(new LineProperties(this.reader.getReader().getValueAsDouble()));
            break;
         case 20:
            reflection.setScaleX(clampRatio(PercentUtil.parseValue(this.reader.getReader().getValue(), this.reader.getLoadContext())));
            break;
         case 21:
            reflection.setScaleY(clampRatio(PercentUtil.parseValue(this.reader.getReader().getValue(), this.reader.getLoadContext())));
            break;
         case 22:
            reflection.setLineColor(new LineProperties(this.reader.getReader().getValueAsDouble()));
            break;
         case 23:
            reflection.setShadowColor(new LineProperties(this.reader.getReader().getValueAsDouble()));
            break;
         case 24:
            reflection.setAlignment(parseAlignment(this.reader.getReader().getValue()));
            break;
         case 25:
            // rotWithShape sets the visible flag here.
            reflection.setVisible(this.reader.getReader().getValueAsBoolean());
            break;
         case 27:
            reflection.setOpacity(PercentUtil.parseValue(this.reader.getReader().getValue(), this.reader.getLoadContext()));
            break;
         case 28:
            reflection.setBlur(PercentUtil.parseValue(this.reader.getReader().getValue(), this.reader.getLoadContext()));
            break;
         case 29:
            reflection.setSkewX(PercentUtil.parseValue(this.reader.getReader().getValue(), this.reader.getLoadContext()));
            break;
         case 30:
            reflection.setDepth(PercentUtil.parseValue(this.reader.getReader().getValue(), this.reader.getLoadContext()));
            break;
         case 31:
            reflection.setGlowColor(new LineProperties(this.reader.getReader().getValueAsDouble()));
            break;
         default:
            this.addUnexpectedTagError(this.reader.getReader());
         }
      }

      // Moves to the first child but reads no color from it.
      this.reader.getReader().moveToFirstChild();
      return reflection;
   }

   /**
    * Negatives are mirrored before the cap, e.g. -3000000 with max 2540000 becomes 3000000 and
    * then 2540000, while -500 becomes 500.
    */
   private static double clampRadius(double radius, double max) {
      if (radius < 0.0D) {
         radius = -radius;
      }

      if (radius > max) {
         radius = max;
      }

      return radius;
   }

   // Ratios above 2.0 are treated as zero.
   private static double clampRatio(double ratio) {
      // Example: 2.5 becomes 0, while 2.0, 0.5 and negative values pass through.
      if (ratio > 2.0D) {
         ratio = 0.0D;
      }

      return ratio;
   }

   private BlurEffectData readSoftEdge() {
      BlurEffectData softEdge;
      (softEdge = new BlurEffectData()).setRadius(this.reader.getReader().getDoubleAttribute("rad", 0.0D));
      return softEdge;
   }

   private static int parseAlignment(String val) {
      // tl through none (positions 32 to 41) map to 0 to 9, e.g. ctr at 36 gives 4. Unknown values
      // give 0, the same as tl.
      switch(TAG_NAMES.indexOf(val)) {
      case 32:
         return 0;
      case 33:
         return 1;
      case 34:
         return 2;
      case 35:
         return 3;
      case 36:
         return 4;
      case 37:
         return 5;
      case 38:
         return 6;
      case 39:
         return 7;
      case 40:
         return 8;
      case 41:
         return 9;
      default:
         return 0;
      }
   }

   /**
    * Positions 0 and 1 are list attributes, 2 to 10 effect elements, 11 to 16 fill elements, 17 to
    * 31 effect attributes and 32 to 41 alignment values.
    */
   private static final KeywordTable TAG_NAMES = new KeywordTable("name", "type", "blur", "fillOverlay", "glow", "innerShdw", "shadow", "outerShdw", "prstShdw", "reflection", "softEdge", "blipFill", "gradFill", "grpFill", "pattFill", "noFill", "solidFill", "blurRad", "dist", "dir", "sx", "sy", "kx", "ky", "algn", "rotWithShape", "prst", "stA", "stPos", "endA", "endPos", "fadeDir", "tl", "t", "tr", "l", "ctr", "r", "bl", "b", "br", "none");
}
