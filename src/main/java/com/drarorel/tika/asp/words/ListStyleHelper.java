/*
 * Builds the CSS StyleBlocks used when exporting list items, section page breaks and page setup.
 * createListItemStyle sets the list-item padding and the list-style image or type. applyListStyle
 * copies the list label's font onto a style and can add -aw- round-trip properties. The other
 * methods turn numeric layout and break codes into CSS keywords.
 */
package com.drarorel.tika.asp.words;

final class ListStyleHelper {
   static StyleBlock createListItemStyle(HtmlSaveOptions options, Paragraph paragraph, String imageUrl) {
      ListLabelHelper label;
      (label = ListLabelHelper.forParagraph(paragraph)).isListItem();
      StyleBlock style;
      (style = new StyleBlock()).setPadding(0.0D, 0.0D, 0.0D, 0.0D);
      PaddingPrefixProperty padding;
      (padding = new PaddingPrefixProperty()).setLeft(0.0D);
      (padding = padding.withFlags(StyleValueHelper.getPageOrientation(paragraph), paragraph.getParagraphFormat().getBidi())).applyTo(style);
      // An image URL takes precedence. Without one, list-style-type is written only when the
      // options ask for updated layout or HTML5 output; otherwise no list-style property is set.
      if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(imageUrl)) {
         style.setUrl("list-style-image", imageUrl);
      } else if (options.isLayoutUpdated() || options.isHtml5Format()) {
         ListLevel level;
         CssListStyleType listStyle = CssListStyleType.fromLevel(level = label.getListLevel());
         style.setKeyword("list-style-type", listStyle.getCssName());
      }

      return style;
   }

   static boolean isBulletLevel(ListLevel level) {
      // Number styles 255 and 23 count as bullets.
      return level.getNumberStyle() == 255 || level.getNumberStyle() == 23;
   }

   static void applyListStyle(StyleBlock style, Paragraph paragraph, FontFamilyResolver fontResolver, ShadingStack shadings, ListIndent indent, boolean skipLabel, boolean exportRoundTripInfo) throws Exception {
      if (!skipLabel) {
         ListLabelHelper label = ListLabelHelper.forParagraph(paragraph);
         StyleBlock labelStyle = new StyleBlock();
         // The label font goes into a separate StyleBlock so its display, border and background
         // properties can be stripped before merging.
         FontStyles.applyFont(labelStyle, label.createLabelFont(), 3, 0, fontResolver, shadings, exportRoundTripInfo);
         String[] properties = removedListProperties;
         int count = properties.length;

         for(int i = 0; i < count; ++i) {
            labelStyle.remove(properties[i]);
         }

         style.merge(labelStyle);
         // This also drops any display value the target style already had before the merge.
         style.remove("display");
         ListLevel level;
         if (isBulletLevel(level = label.getListLevel())) {
            // Bullet labels get a generic serif family. With round-trip info, the real label font
            // name, weight and number format are kept in -aw- properties.
            style.setFontFamily("serif");
            if (exportRoundTripInfo) {
               style.setStringValue("-aw-font-family", paragraph.getListLabel().getFont().getName());
               style.setKeyword("-aw-font-weight", paragraph.getListLabel().getFont().getBold() ? "bold" : "normal");
               style.setStringValue("-aw-number-format", level.getNumberFormat());
            }
         }
      }

      if (exportRoundTripInfo && indent.getExtraWidth() > 0.0D) {
         style.setLength("-aw-list-padding-sml", indent.getExtraWidth(), 4);
      }

   }

   /**
    * For example, modes 1, 3 and 5 all give tb-rl, which parseLayoutMode maps to 5, so only 5 and
    * 0 survive a round trip unchanged.
    */
   static String layoutModeName(int mode) {
      String name;
      switch(mode) {
      case 1:
      case 3:
      case 5:
         name = "tb-rl";
         break;
      default:
         name = "lr-tb";
      }

      return name;
   }

   static int parseLayoutMode(String name) {
      return com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(name, "tb-rl") ? 5 : 0;
   }

   static void applyPageBreakBefore(int breakType, StyleBlock style) {
      switch(breakType) {
      case 0:
         style.setKeyword("page-break-before", "auto");
         break;
      case 1:
         style.setKeyword("mso-column-break-before", "always");
         break;
      case 2:
      // Type 2 and every unknown code both produce page-break-before: always.
      default:
         style.setKeyword("page-break-before", "always");
         break;
      case 3:
         style.setKeyword("page-break-before", "left");
         break;
      case 4:
         style.setKeyword("page-break-before", "right");
      }

      // These two properties are written for every break type, after the case-specific property.
      style.setKeyword("mso-break-type", "section-break");
      style.setKeyword("clear", "both");
   }

   static void applyPageSetup(PageSetup setup, StyleBlock style) {
      style.setSize(setup.getPageWidth(), setup.getPageHeight(), 4);
      // The arguments follow CSS shorthand order: top, right, bottom, left.
      style.setPadding(setup.getTopMargin(), setup.getRightMargin(), setup.getBottomMargin(), setup.getLeftMargin());
   }

   private static String[] removedListProperties = new String[]{"display", "border-top-style", "border-right-style", "border-bottom-style", "border-left-style", "border-top-width", "border-right-width", "border-bottom-width", "border-left-width", "border-top-color", "border-right-color", "border-bottom-color", "border-left-color", "background-color"};
}
