/*
 * Builds the document's background shape from a background element and its optional color and
 * theme attributes. parseShape reads the attributes, steps back to the element and hands the
 * children to parseShapeBody, which takes a shape from a background, drawing or AlternateContent
 * child. parseAlternateContent merges a Choice read by parseChoice with a Fallback read by
 * parseShapeBody again. All methods move the one XmlReader cursor the reader shares, reading an
 * element's attributes before its children.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class ShapeParser {
   /**
    * Attribute values wait in locals because the shape exists only after the body is read; they
    * are applied after it becomes the background, and absent ones are not set at all.
    */
   static void parseShape(AbstractDocumentReader reader) throws Exception {
      XmlReader xmlDocumentReader = reader.getNodeBuilder();
      Color2 color = null;
      String themeColor = null;
      String themeShade = null;
      String themeTint = null;

      Shape shape;
      while(xmlDocumentReader.moveToNextAttribute()) {
         // Only positions 0 to 3 of tagIndex have cases here, so any other attribute, even one
         // named like a later entry, is ignored.
         switch (tagIndex.indexOf(xmlDocumentReader.getLocalName())) {
            case 0:
               color = ColorConverter.parseColor(xmlDocumentReader.getValue());
               if (Color2.areEqual(color, Color2.EMPTY)) {
                  color = null;
               }
               break;
            case 1:
               themeColor = xmlDocumentReader.getValue();
               break;
            case 2:
               themeShade = xmlDocumentReader.getValue();
               break;
            case 3:
               themeTint = xmlDocumentReader.getValue();
         }
      }

      // Moves the cursor from the attributes back to the element, so parseShapeBody reads the
      // element's own name as the end tag for its loop.
      xmlDocumentReader.moveToElement();
      // With no usable child the body yields null, and a new shape is made so the attributes still
      // have a target.
      if ((shape = parseShapeBody(reader)) == null) {
         shape = createShape(reader.getDocument());
      }

      reader.getDocument().setBackgroundShapeDirect(shape);
      if (color != null) {
         shape.setShapeAttr(385, color);
      }

      if (themeColor != null) {
         shape.setShapeAttr(4147, themeColor);
      }

      if (themeShade != null) {
         shape.setShapeAttr(4148, themeShade);
      }

      if (themeTint != null) {
         shape.setShapeAttr(4149, themeTint);
      }

   }

   private static Shape createShape(DocumentBase doc) {
      return new Shape(doc, 1);
   }

   /**
    * Loops until the end of the element named at entry; if several recognised children appear the
    * last one's shape wins, and any other child is passed to skip.
    */
   private static Shape parseShapeBody(AbstractDocumentReader reader) throws Exception {
      XmlReader xmlDocumentReader = reader.getNodeBuilder();
      Shape shape = null;
      String terminalTag = xmlDocumentReader.getLocalName();

      while(xmlDocumentReader.moveToNextChild(terminalTag)) {
         switch (tagIndex.indexOf(xmlDocumentReader.getLocalName())) {
            case 4:
               shape = createShape(reader.getDocument());
               ShapeReader.readShapeBody(reader, shape);
               break;
            case 5:
               shape = parseAlternateContent(reader);
               break;
            case 6:
               new RunAttrCollection();
               shape = (Shape)reader.createShape();
               reader.getDocument().removeChild(shape);
               break;
            default:
               xmlDocumentReader.skip();
         }
      }

      return shape;
   }

   private static Shape parseAlternateContent(AbstractDocumentReader reader) throws Exception {
      Shape resultShape = null;
      Shape fallbackShape = null;
      XmlReader xmlDocumentReader = reader.getNodeBuilder();

      while(xmlDocumentReader.moveToNextChild("AlternateContent")) {
         switch (tagIndex.indexOf(xmlDocumentReader.getLocalName())) {
            case 7:
               resultShape = parseChoice(reader);
               break;
            case 8:
               fallbackShape = parseShapeBody(reader);
               break;
            default:
               xmlDocumentReader.emitWarning(16777216, 14, com.drarorel.tika.asp.words.internal.MessageFormatter.format(
                     "Unexpected element '{0}' is occurred while reading document, ignored.", xmlDocumentReader.getLocalName()));
         }
      }

      // Outcomes: Fallback alone returns the fallback itself when its markup language is 1, else
      // an empty placeholder holding it; both keep the Choice shape with the fallback attached;
      // Choice alone drops run attribute 790; neither returns null.
      if (fallbackShape != null) {
         if (resultShape == null) {
            if (fallbackShape.getMarkupLanguage() == 1) {
               return fallbackShape;
            }

            resultShape = createShape(reader.getDocument());
            // parseChoice always sets a choice on the shape it returns, so the placeholder needs
            // one too before the fallback is attached below.
            resultShape.getRunAttrs().setAlternateContent(new AlternateContentChoice());
         }

         // The fallback shape is kept in a paragraph attached to the choice.
         AlternateContentChoice root = resultShape.getRunAttrs().getAlternateContent();
         Paragraph fallbackParagraph = new Paragraph(reader.getDocument());
         fallbackParagraph.appendChild(fallbackShape);
         root.setNode(fallbackParagraph);
      } else if (resultShape != null) {
         resultShape.getRunAttrs().remove(790);
      }

      return resultShape;
   }

   private static Shape parseChoice(AbstractDocumentReader reader) throws Exception {
      boolean xmlAttributesAreValid = false;
      AlternateContentChoice choice = new AlternateContentChoice();
      XmlReader xmlDocumentReader = reader.getNodeBuilder();

      while(xmlDocumentReader.moveToNextAttribute()) {
         switch (tagIndex.indexOf(xmlDocumentReader.getLocalName())) {
            case 9:
               String rawXmlFragment = xmlDocumentReader.getValue();
               // The Requires value counts only if non-empty and its prefix resolves to an
               // ignorable namespace; when several valid ones appear, the last names the choice.
               if (StringUtil2.isNotEmpty(rawXmlFragment) && DocxContentReader.isIgnorableNamespace(xmlDocumentReader.lookupNamespace(rawXmlFragment))) {
                  xmlAttributesAreValid = true;
                  choice.setName(rawXmlFragment);
               }
               break;
            default:
               xmlDocumentReader.emitWarning(16777216, 14, com.drarorel.tika.asp.words.internal.MessageFormatter.format(
                     "Unexpected attribute '{0}' is occurred while reading document, ignored.", xmlDocumentReader.getLocalName()));
         }
      }

      xmlDocumentReader.moveToElement();
      Shape shape;
      if (xmlAttributesAreValid) {
         if ((shape = parseShapeBody(reader)) == null) {
            shape = createShape(reader.getDocument());
         }

         shape.getRunAttrs().setAlternateContent(choice);
         return shape;
      } else {
         // The unsupported Choice is skipped rather than read, and null lets a Fallback, if
         // present, decide the result.
         xmlDocumentReader.skip();
         return null;
      }
   }

   /**
    * Case labels in all four switches are positions in this array, so reordering or inserting
    * names shifts every later case.
    */
   private static final KeywordTable tagIndex = new KeywordTable(new String[]{"color", "themeColor", "themeShade", "themeTint", "background", "AlternateContent", "drawing", "Choice", "Fallback", "Requires"});
}
