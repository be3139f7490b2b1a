/*
 * Writes Border objects as CSS border properties through a CssStyleWriter, optionally adding -aw-
 * extensions and padding. Side codes 0 to 3 stand for bottom, left, right and top, matching the
 * order of every name array at the end. renderCollection and renderBorders pass each side its
 * code, renderBorder may mirror left and right, and writeBorderSide looks up all property names by
 * that code. The style, width and visibility helpers decide which values are written for each
 * side.
 */
package tika.words;

import tika.words.internal.MathUtil;

final class BorderRenderer {
   static boolean renderCollection(CssStyleWriter p, BorderCollection collection, boolean useConsumer, boolean isLeftBar, boolean writeAwStyles) throws Exception {
      // An invisible collection writes nothing and returns false without inspecting its four
      // sides.
      if(!collection.isVisible()) {
         return false;
      } else {
         return renderBorders(p, collection.getTop(), collection.getLeft(), collection.getBottom(), collection.getRight(), useConsumer, isLeftBar, writeAwStyles);
      }
   }

   static boolean renderBorders(CssStyleWriter p, Border topBorder, Border leftBorder, Border bottomBorder, Border rightBorder, boolean useConsumer, boolean isLeftBar, boolean writeAwStyles) {
      // Every side is rendered into its own local before the results are combined, so a visible
      // top does not stop the other three from being written, as a direct || chain would.
      boolean topVisible = renderBorder(p, topBorder, 3, useConsumer, isLeftBar, writeAwStyles);
      boolean leftVisible = renderBorder(p, leftBorder, 1, useConsumer, isLeftBar, writeAwStyles);
      boolean bottomVisible = renderBorder(p, bottomBorder, 0, useConsumer, isLeftBar, writeAwStyles);
      boolean rightVisible = renderBorder(p, rightBorder, 2, useConsumer, isLeftBar, writeAwStyles);
      return topVisible || leftVisible || bottomVisible || rightVisible;
   }

   static boolean renderBorder(CssStyleWriter p, Border border, int borderSide, boolean useConsumer, boolean isLeftBar, boolean writeAwStyles) {
      // A null or invisible side writes nothing and counts as not visible.
      if(border == null) {
         return false;
      } else if(!border.isVisible()) {
         return false;
      } else {
         int index = borderSide;
         // swap left (1) and right (2)
         if(isLeftBar) {
            switch(borderSide) {
            case 1:
               index = 2;
               break;
            case 2:
               index = 1;
            }
         }

         // Example: with isLeftBar set, a left border (code 1) is written under
         // border-right-style, -color and -width, and its padding under padding-left.
         writeBorderSide(p, border, index, writeAwStyles);
         // padding is written for the unswapped side
         if(useConsumer && border.getDistanceFromText() > 0.0D) {
            // Padding is added only when useConsumer is set and the distance from text is
            // positive, using the same scale argument 4 as the widths.
            p.addScaled(paddingNames[borderSide], border.getDistanceFromText(), 4);
         }

         return true;
      }
   }

   static boolean renderBorderSides(Border border, CssStyleWriter p, boolean writeAwStyles) {
      if(!border.isVisible()) {
         return false;
      } else {
         // The one border is written to all four sides in the order bottom, left, right, top, with
         // no padding and no left-right mirroring.
         writeBorderSide(p, border, 0, writeAwStyles);
         writeBorderSide(p, border, 1, writeAwStyles);
         writeBorderSide(p, border, 2, writeAwStyles);
         writeBorderSide(p, border, 3, writeAwStyles);
         return true;
      }
   }

   static boolean isSimpleLineStyle(int lineStyle) {
      // Returns true for codes 1, 2, 3, 5 to 9 and 22 to 25; 0, 4, 10 to 21 and every code above
      // 25 or below 0 return false.
      switch(lineStyle) {
      case 1:
      case 2:
      case 3:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 22:
      case 23:
      case 24:
      case 25:
         return true;
      case 4:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      default:
         return false;
      }
   }

   static float getMinimumWidth(Border b) {
      // A positive extent is raised to at least 0.75, so 0.25 becomes 0.75 and 1.5 stays 1.5; zero
      // or a negative extent gives 0.
      return b.getLineExtent() > 0.0F?Math.max(b.getLineExtent(), 0.75F):0.0F;
   }

   private static void writeBorderSide(CssStyleWriter p, Border border, int borderSide, boolean writeAwStyles) {
      int index = borderSide;
      p.addLiteral(styleNames[index], toCssStyle(border.getLineStyle()));
      p.addColor(colorNames[index], border.getColorValue());
      // The CSS width uses the raised minimum, while the -aw- width below writes getLineWidth()
      // unchanged.
      p.addScaled(widthNames[index], getMinimumWidth(border), 4);
      // Example: extent 0.5 with style 1, or extent 1.0 with style 2, still gets the -aw- style
      // and width; extent 1.0 with style 1 does not.
      if(writeAwStyles && !isWideOrSpecialStyle(border)) {
         p.addLiteral(awStyleNames[index], toAwStyle(border.getLineStyle()));
         p.addScaled(awWidthNames[index], border.getLineWidth(), 4);
      }

   }

   private static String toCssStyle(int lineStyle) {
      // Codes without a case here, such as 26, 27 or negative codes, fall to default and yield
      // "solid".
      switch(lineStyle) {
      case 0:
         return "none";
      case 1:
      case 2:
      case 4:
      case 5:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      default:
         return "solid";
      case 3:
      case 10:
      case 21:
         return "double";
      case 6:
      case 8:
      case 9:
         return "dotted";
      case 7:
      case 22:
      case 23:
         return "dashed";
      case 24:
         return "groove";
      case 25:
         return "ridge";
      }
   }

   private static String toAwStyle(int lineStyle) {
      // Code 4 and any code outside 0 to 27 map to "none", the same text as code 0.
      switch(lineStyle) {
      case 0:
         return "none";
      case 1:
         return "single";
      case 2:
         return "thick";
      case 3:
         return "double";
      case 4:
      default:
         return "none";
      case 5:
         return "hairline";
      case 6:
         return "dot";
      case 7:
         return "dash-large-gap";
      case 8:
         return "dot-dash";
      case 9:
         return "dot-dot-dash";
      case 10:
         return "triple";
      case 11:
         return "thin-thick-small-gap";
      case 12:
         return "thick-thin-small-gap";
      case 13:
         return "thin-thick-thin-small-gap";
      case 14:
         return "thin-thick-medium-gap";
      case 15:
         return "thick-thin-medium-gap";
      case 16:
         return "thin-thick-thin-medium-gap";
      case 17:
         return "thin-thick-large-gap";
      case 18:
         return "thick-thin-large-gap";
      case 19:
         return "thin-thick-thin-large-gap";
      case 20:
         return "wave";
      case 21:
         return "double-wave";
      case 22:
         return "dash-small-gap";
      case 23:
         return "dash-dot-stroker";
      case 24:
         return "emboss3d";
      case 25:
         return "engrave3d";
      case 26:
         return "outset";
      case 27:
         return "inset";
      }
   }

   // true when the width is at least 0.75 and the line style is one of 1, 3, 6, 22, 24, 25
   private static boolean isWideOrSpecialStyle(Border border) {
      return !(!MathUtil.approximatelyEqual(0.75F, border.getLineExtent()) && !(border.getLineExtent() > 0.75F) || border.getLineStyle() != 22 && border.getLineStyle() != 6 && border.getLineStyle() != 3 && border.getLineStyle() != 24 && border.getLineStyle() != 25 && border.getLineStyle() != 1);
   }

   /**
    * All six arrays share the index order bottom, left, right, top; reordering any one of them
    * would send that property to the wrong side.
    */
   private static String[] styleNames = new String[]{"border-bottom-style", "border-left-style", "border-right-style", "border-top-style"};
   private static String[] widthNames = new String[]{"border-bottom-width", "border-left-width", "border-right-width", "border-top-width"};
   private static String[] colorNames = new String[]{"border-bottom-color", "border-left-color", "border-right-color", "border-top-color"};
   private static String[] paddingNames = new String[]{"padding-bottom", "padding-left", "padding-right", "padding-top"};
   private static String[] awStyleNames = new String[]{"-aw-border-bottom-style", "-aw-border-left-style", "-aw-border-right-style", "-aw-border-top-style"};
   private static String[] awWidthNames = new String[]{"-aw-border-bottom-width", "-aw-border-left-width", "-aw-border-right-width", "-aw-border-top-width"};
}
